/*
 * A WebView that shares vertical drags with an enclosing nested-scrolling parent, so the parent
 * can take part of each drag before and after the page scrolls. Every NestedScrollingChild method
 * hands off to one NestedScrollingChildHelper built in the two-argument constructor. onTouchEvent
 * calls them in gesture order: start on down, pre-scroll and then scroll on each move, and stop on
 * up or cancel. lastTouchY and scrollOffsetY carry state from one event of a gesture to the next.
 */
package xyz.bribeto.note.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

public class NestedWebView extends WebView implements NestedScrollingChild {

    /**
     * Created in the two-argument constructor, which the one-argument constructor also reaches;
     * every nested-scrolling override uses it.
     */
    private NestedScrollingChildHelper childHelper;

    /**
     * Y of the previous event, corrected each time the parent moves this view in the window.
     */
    private int lastTouchY;
    /**
     * Total distance the parent has moved this view in the window during the current gesture;
     * reset on each ACTION_DOWN.
     */
    private int scrollOffsetY;
    /**
     * Reused out-arrays for the helper calls; index 1 holds the vertical value.
     */
    private int[] scrollConsumed = new int[2];
    private int[] scrollOffset = new int[2];

    @Override public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        boolean onTouchEvent = false;
        // Works on a copy, so the offsets applied below never change the caller's event.
        MotionEvent trackedEvent = MotionEvent.obtain(ev);
        int eventAction = MotionEventCompat.getActionMasked(trackedEvent);

        if (eventAction == MotionEvent.ACTION_DOWN) {
            scrollOffsetY = 0;
        }
        // Read before the offset is applied, so dy is measured in the view's own coordinates.
        int eventY = (int) trackedEvent.getY();

        // Shifts the event by the view's accumulated movement, so the WebView sees a steady finger
        // path while the parent moves it.
        trackedEvent.offsetLocation(0, scrollOffsetY);
        int dy = 0;
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                onTouchEvent = super.onTouchEvent(trackedEvent);
                lastTouchY = eventY;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;

            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up; for example, lastTouchY 300 and eventY 280
                // give dy 20.
                dy = lastTouchY - eventY;
                // The parent gets first claim on the drag; if it consumes 15 of 20, only 5 is left
                // for the page, and the view's movement is folded into lastTouchY and the offsets.
                if (dispatchNestedPreScroll(0, dy, scrollConsumed, scrollOffset)) {
                    dy -= scrollConsumed[1];
                    lastTouchY = eventY - scrollOffset[1];
                    trackedEvent.offsetLocation(0, -scrollOffset[1]);
                    scrollOffsetY += scrollOffset[1];
                }


                onTouchEvent = super.onTouchEvent(trackedEvent);

                // Reports the remaining dy to the parent as unconsumed, then records any further
                // movement of the view in the same way as above.
                if (dispatchNestedScroll(0, scrollOffset[1], 0, dy, scrollOffset)) {
                    trackedEvent.offsetLocation(0, scrollOffset[1]);
                    scrollOffsetY += scrollOffset[1];
                    lastTouchY -= scrollOffset[1];
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchEvent = super.onTouchEvent(trackedEvent);
                stopNestedScroll();
                break;
        }

        return onTouchEvent;
    }

    @Override public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    public NestedWebView(Context context) {
        this(context, null);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

}
