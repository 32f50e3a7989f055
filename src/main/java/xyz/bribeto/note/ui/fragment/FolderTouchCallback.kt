/*
 * ItemTouchHelper callback for reordering folders by vertical drag, with up and down as drag
 * directions and no swipe directions. Each move the helper detects is handed to the constructor
 * lambda, and the lambda's result tells the helper whether the item really moved.
 */
package xyz.bribeto.note.ui.fragment

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import xyz.bribeto.note.annotation.ProguardKeep

/**
 * PACKAGE_NAME: xyz.bribeto.note.ui.fragment
 */
class FolderTouchCallback(private val onSwipeCallback: (recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) -> Boolean) : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
    /**
     * A long press does not start a drag, so drags must be started by calling startDrag on the
     * helper.
     */
    override fun isLongPressDragEnabled(): Boolean = false

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return onSwipeCallback.invoke(recyclerView, viewHolder, target)
    }

    /**
     * No swipe directions are enabled, so this is left empty.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        // A dragged row draws at 80% opacity, and any other state restores full opacity.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            viewHolder.itemView.alpha = 0.8f
        } else {
            viewHolder.itemView.alpha = 1f
        }
    }

    companion object {
        @ProguardKeep
        private const val warning = "\u8b66\u544a\uff01\u6839\u636e\u7f51\u7edc\u5b89\u5168\u6cd5\uff0c\u7834\u89e3\u3001\u76d7\u7248\u3001\u7f16\u8bd1\u91cd\u6253\u5305\u5e94\u7528\u5c5e\u4e8e\u8fdd\u6cd5\u884c\u4e3a\uff0c\u5df2\u7ecf\u6709\u591a\u8d77\u76f8\u5173\u7684\u72af\u7f6a\u6848\u4f8b\uff0c\u5207\u52ff\u4ee5\u8eab\u72af\u9669\uff01\uff01\uff01"
    }
}
