// Stand-in for ObservableScrollView's ObservableRecyclerView, over the androidx RecyclerView.
package com.github.ksoichiro.android.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Offers only setScrollViewCallbacks here; the library's class also implements Scrollable, with
 * getCurrentScrollY and scrollVerticallyTo, and keeps its scroll position in its saved instance
 * state.
 */
public class ObservableRecyclerView extends RecyclerView {
    private ObservableScrollViewCallbacks callbacks;
    /** Height of each adapter position laid out so far, to sum the rows above the first child. */
    private final SparseIntArray childHeights = new SparseIntArray();
    private int scrollY;
    private boolean firstScroll;
    private boolean dragging;
    private ScrollState scrollState = ScrollState.STOP;

    public ObservableRecyclerView(Context context) {
        super(context);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        callbacks = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    firstScroll = true;
                    dragging = true;
                    scrollState = ScrollState.STOP;
                    callbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    firstScroll = false;
                    dragging = false;
                    callbacks.onUpOrCancelMotionEvent(scrollState);
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * scrollY is the height of the rows above the first visible child (rows not laid out yet count
     * as high as that child) plus how far that child has gone above the top padding.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (callbacks == null || getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getChildAdapterPosition(child);
            if (position != NO_POSITION) {
                childHeights.put(position, child.getHeight());
            }
        }
        View firstChild = getChildAt(0);
        int firstPosition = getChildAdapterPosition(firstChild);
        if (firstPosition == NO_POSITION) {
            return;
        }
        int above = 0;
        for (int position = 0; position < firstPosition; position++) {
            above += childHeights.get(position, firstChild.getHeight());
        }
        int newScrollY = above + getPaddingTop() - firstChild.getTop();
        if (newScrollY > scrollY) {
            scrollState = ScrollState.UP;
        } else if (newScrollY < scrollY) {
            scrollState = ScrollState.DOWN;
        }
        scrollY = newScrollY;
        callbacks.onScrollChanged(scrollY, firstScroll, dragging);
        firstScroll = false;
    }
}
