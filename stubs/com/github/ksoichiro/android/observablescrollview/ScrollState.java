// Stand-in for ObservableScrollView's ScrollState: which way the last scroll of a touch went.
package com.github.ksoichiro.android.observablescrollview;

public enum ScrollState {
    /** No scroll since the touch began. */
    STOP,
    /** The content moved up (the scroll offset grew). */
    UP,
    /** The content moved down (the scroll offset shrank). */
    DOWN
}
