/*
 * Base for note list rows: subclasses fill their views from one element of a list in bind, and may
 * choose which child view shows selection.
 */
package xyz.bribeto.note.ui.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseItemViewHolder<T> extends RecyclerView.ViewHolder {

    BaseItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(List<T> data, int index, boolean isSelect);

    public View getSelectionView() {
        return itemView;
    }
}
