/*
 * Feeds the note list, building rows with one of ten holder types picked from the stored
 * "layout_type" preference, and tracks multi-selection by adapter position. setItemSelected and
 * toggleItemSelected update a SparseBooleanArray and rebind all rows, and each bind passes the
 * row's flag to the holder. Clicks and long clicks on each holder's selection view reach the
 * listeners with the current adapter position. While a "path_main_bg" preference is set, rows are
 * drawn at 80% opacity.
 */
package xyz.bribeto.note.ui.adapter;

import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import xyz.bribeto.note.model.Note;
import xyz.bribeto.note.ui.viewholder.BaseItemViewHolder;
import xyz.bribeto.note.ui.viewholder.BearNoteItemViewHolder;
import xyz.bribeto.note.ui.viewholder.CardItemViewHolder;
import xyz.bribeto.note.ui.viewholder.DailyItemViewHolder;
import xyz.bribeto.note.ui.viewholder.GridItemViewHolder;
import xyz.bribeto.note.ui.viewholder.MdItemViewHolder;
import xyz.bribeto.note.ui.viewholder.MiNoteItemViewHolder;
import xyz.bribeto.note.ui.viewholder.NormalItemViewHolder;
import xyz.bribeto.note.ui.viewholder.SmartisanItemViewHolder;
import xyz.bribeto.note.ui.viewholder.SummaryItemViewHolder;
import xyz.bribeto.note.ui.viewholder.WpsItemViewHolder;
import xyz.bribeto.note.util.Logs;
import xyz.bribeto.note.util.SpUtils;

public class NoteAdapter extends RecyclerView.Adapter<BaseItemViewHolder> {

    private List<Note> notes;

    /**
     * Holds only true entries, because deselecting deletes the key; its size therefore equals the
     * number of selected rows.
     */
    private SparseBooleanArray selectedItems;

    /**
     * Private, so instances come only from create.
     */
    private NoteAdapter(List<Note> notes) {
        this.notes = notes;
        selectedItems = new SparseBooleanArray();
    }

    public static NoteAdapter create(List<Note> notes) {
        return new NoteAdapter(notes);
    }

    /**
     * Each change triggers a full rebind rather than an update of the single affected row.
     */
    public void setItemSelected(int position, boolean isSelected) {
        if (isSelected) {
            selectedItems.put(position, isSelected);
        } else {
            selectedItems.delete(position);
        }
        notifyDataSetChanged();
    }

    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseItemViewHolder holder, int position) {
        try {
            // SparseBooleanArray.get returns false for positions that were never selected.
            holder.bind(notes, position, selectedItems.get(position));
            // Alpha is applied again on every bind, not only when the holder is created, so
            // recycled rows follow the current background preference.
            if (!TextUtils.isEmpty(SpUtils.get("path_main_bg", ""))) {
                holder.itemView.setAlpha(0.8f);
            } else {
                holder.itemView.setAlpha(1f);
            }
        } catch (Exception e1) {
            // Any exception from binding is logged and the row keeps whatever it showed before.
            Logs.logThrowable(e1);
        }
    }

    @Override
    public int getItemCount() {
        return notes == null ? 0 : notes.size();
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is ignored and the style is read each time a holder is built, so
        // holders created before a style change keep the old layout. Values outside 1–9, including
        // the default 0, fall through to the normal holder.
        int layoutStyle = SpUtils.get("layout_type", 0);
        BaseItemViewHolder holder;
        if (layoutStyle == 1) {
            holder = GridItemViewHolder.create(parent);
        } else if (layoutStyle == 2) {
            holder = SmartisanItemViewHolder.create(parent);
        } else if (layoutStyle == 3) {
            holder = WpsItemViewHolder.create(parent);
        } else if (layoutStyle == 4) {
            holder = MdItemViewHolder.create(parent);
        } else if (layoutStyle == 5) {
            holder = MiNoteItemViewHolder.create(parent);
        } else if (layoutStyle == 6) {
            holder = CardItemViewHolder.create(parent);
        } else if (layoutStyle == 7) {
            holder = DailyItemViewHolder.create(parent);
        } else if (layoutStyle == 8) {
            holder = SummaryItemViewHolder.create(parent);
        } else if (layoutStyle == 9) {
            holder = BearNoteItemViewHolder.Companion.create(parent);
        } else {
            holder = NormalItemViewHolder.create(parent);
        }
        registerItemActions(holder);
        if (!TextUtils.isEmpty(SpUtils.get("path_main_bg", ""))) {
            holder.itemView.setAlpha(0.8f);
        } else {
            holder.itemView.setAlpha(1f);
        }
        return holder;
    }

    private void registerItemActions(BaseItemViewHolder holder) {
        // Listeners go on the holder's selection view rather than on itemView, and any exception
        // thrown by a listener is printed instead of crashing the click.
        holder.getSelectionView().setOnClickListener(v -> {
            if (clickListener != null) {
                try {
                    clickListener.onItemClick(v, holder.getAdapterPosition());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });

        holder.getSelectionView().setOnLongClickListener(v -> {
            if (longClickListener != null) {
                try {
                    longClickListener.onItemLongClick(v, holder.getAdapterPosition());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // The long press is always consumed, even with no listener, so a click does not follow
            // it.
            return true;
        });
    }

    public void toggleItemSelected(int position) {
        // Flips the stored flag: an unselected position becomes selected, and a selected one is
        // removed.
        setItemSelected(position, !selectedItems.get(position));
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public SparseBooleanArray getSelectedItems() {
        // Returns the adapter's own array, so changes made by the caller affect selection without
        // triggering a rebind.
        return selectedItems;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

}
