/*
 * Callback for a tap on a list row, with the row's view and position.
 */
package xyz.bribeto.note.ui.adapter;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View itemView, int pos);
}
