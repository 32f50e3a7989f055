/*
 * Backs a RecyclerView popup list of files, showing each file's name and a check mark on the row
 * at selectedPosition. The caller supplies the list at construction, moves the mark with
 * selectFileByName and reads it back with getSelectedPosition. Clicks and long clicks on a row go
 * to the registered listeners along with the holder's current adapter position.
 */
package xyz.bribeto.note.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import xyz.bribeto.note.R;
import xyz.bribeto.note.util.VectorDrawableUtils;

public class CssPopupAdapter extends RecyclerView.Adapter<CssPopupAdapter.CSSPopupHolder> {

    private List<File> files;
    /**
     * Index of the checked row; it starts at 0, so the first file is marked until selectFileByName
     * finds a match.
     */
    private int selectedPosition;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public CssPopupAdapter(List<File> files) {
        this.files = files;
    }

    /**
     * Scans in order and stops at the first file whose name equals the argument; if none matches,
     * the previous selection is kept. Every row is rebound either way, since the old and the new
     * rows both change their check icon.
     */
    public void selectFileByName(String name) {
        for (int i = 0; i < files.size(); i++) {
            if (name.equals(files.get(i).getName())) {
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CSSPopupHolder holder, int position) {
        File file = files.get(position);
        // Visibility is set in both directions because a recycled holder may still show the check
        // from the row it showed before.
        holder.checkedIcon.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
        holder.nameText.setText(file.getName());
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list is reported as empty rather than failing.
        return files != null ? files.size() : 0;
    }

    @Override
    public CSSPopupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Listeners are attached once per holder, and the position is read when the click happens,
        // so it matches whatever row the holder shows then.
        CSSPopupHolder holder = CSSPopupHolder.create(parent);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(v, holder.getAdapterPosition());
                }
                // Returning true consumes the long press even when no listener is set, so a normal
                // click does not also fire.
                return true;
            }
        });
        return holder;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public static class CSSPopupHolder extends RecyclerView.ViewHolder {

        ImageView checkedIcon;
        TextView nameText;
        ImageView icon;

        public CSSPopupHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            checkedIcon = itemView.findViewById(R.id.iv_checked);
            nameText = itemView.findViewById(R.id.tv_text);
            // The icon is set once per holder, not per file, so every row shows the same icon.
            icon.setImageDrawable(VectorDrawableUtils.getDescriptionIcon(itemView.getContext()));
        }

        public static CSSPopupHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup_css, parent, false);
            return new CSSPopupHolder(itemView);
        }
    }
}
