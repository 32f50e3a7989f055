/*
 * Callback for a long press on a list row, with its view and position.
 */
package xyz.bribeto.note.ui.adapter;

import android.view.View;

public interface OnItemLongClickListener {
    void onItemLongClick(View itemView, int pos);
}
