/*
 * Touch strip that takes every touch inside it and drags a separate view vertically, keeping that
 * view's translationY between minY and maxY. Progress is (translation - minY) / (maxY - minY),
 * reported to the listener on touch down, on each move and, after release, while the view animates
 * to whichever end is nearer; setMovableView has to be called before touches move anything.
 */
package xyz.bribeto.note.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

public class DragBar extends FrameLayout {

    private float touchStartY;
    private View movableView;
    private int maxY = 0;
    private int minY = 0;

    public interface OnMoveChangedListener {
        void onMoved(float startY, float progress);
    }

    private OnMoveChangedListener moveListener;

    public DragBar(Context context) {
        super(context);
    }

    public DragBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void notifyMoveChanged() {
        if (moveListener != null && movableView != null) {
            float translationY = movableView.getTranslationY();
            // For example, minY 0, maxY 600 and translation 150 give 0.25.
            moveListener.onMoved(0, (translationY - minY) * 1.0f / (maxY - minY));
        }

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true keeps child views from receiving any touch.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float currentY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                notifyMoveChanged();
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance is measured from the down point, not the last move, and added to
                // the current translation before clamping.
                float deltaY = currentY - touchStartY;
                if (movableView != null) {
                    float translationY = movableView.getTranslationY();
                    float tmpY = translationY + deltaY;
                    if (tmpY > maxY) {
                        tmpY = maxY;
                    }
                    if (tmpY < minY) {
                        tmpY = minY;
                    }
                    movableView.setTranslationY(tmpY);
                    notifyMoveChanged();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (movableView != null) {
                    ViewPropertyAnimator animator = movableView.animate();
                    float progress;
                    // With minY 0 and maxY 600, a release at 450 snaps to 600 over (600 - 450) *
                    // 300 / 600 = 75 ms, and one at 150 snaps to 0 over 150 * 300 / 600 = 75 ms.
                    if (movableView.getTranslationY() > (maxY - minY) * 0.5f) {
                        progress = 1.0f;
                        int duration = (int) ((maxY - movableView.getTranslationY()) * 300 / maxY);
                        animator.translationY(maxY).setDuration(duration).start();
                    } else {
                        progress = 0.0f;
                        int duration = (int) ((movableView.getTranslationY() - minY) * 300 / maxY);
                        animator.translationY(minY).setDuration(duration).start();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // From KitKat on, progress is reported on every animation frame; before
                        // that the listener only hears the end value, at once.
                        animator.setUpdateListener(animation -> notifyMoveChanged());
                    } else {
                        if (moveListener != null) {
                            moveListener.onMoved(0, progress);
                        }
                    }
                }
                performClick();
                break;
        }

        return true;
    }

    public void setOnMoveChangedListener(OnMoveChangedListener listener) {
        this.moveListener = listener;
    }

    public void setMovableView(View movableView, int minY, int maxY) {
        this.movableView = movableView;
        this.minY = minY;
        this.maxY = maxY;
    }
}
