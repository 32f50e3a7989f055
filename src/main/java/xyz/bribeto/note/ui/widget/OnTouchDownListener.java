/*
 * Callback that receives the y position of a touch-down.
 */
package xyz.bribeto.note.ui.widget;

public interface OnTouchDownListener {
    void onTouchDown(float y);
}
