// Stand-in for ObservableScrollView's callbacks interface.
package com.github.ksoichiro.android.observablescrollview;

public interface ObservableScrollViewCallbacks {
    /**
     * @param scrollY     how far the content is scrolled from its top, in pixels
     * @param firstScroll true for the first scroll after a touch went down
     * @param dragging    true while a finger is on the view
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
