/*
 * Backs a popup list of folders in which one row carries a check mark, chosen by folder id through
 * selectFolderById and read back with getSelectedPosition. Row 0 is drawn with a different icon
 * from all the other rows. Clicks are forwarded with the holder's current adapter position.
 * Binding and selection print any exception instead of letting it propagate.
 */
package xyz.bribeto.note.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import xyz.bribeto.note.R;
import xyz.bribeto.note.model.Folder;
import xyz.bribeto.note.util.StringUtils;
import xyz.bribeto.note.util.VectorDrawableUtils;

public class FolderPopupAdapter extends RecyclerView.Adapter<FolderPopupAdapter.FolderPopupHolder> {

    private List<Folder> folders;
    private String selectedId;
    private int selectedPosition;
    private OnItemClickListener clickListener;

    public FolderPopupAdapter(List<Folder> folders) {
        this.folders = folders;
    }

    /**
     * Resets the selection to row 0 before searching, so an empty or unmatched id leaves the first
     * row checked. For example, id "b" against folders with ids a, b, c selects position 1. Null
     * entries are skipped, and the first match wins.
     */
    public void selectFolderById(String id) {
        try {
            this.selectedId = id;
            this.selectedPosition = 0;
            if (!StringUtils.isEmpty(id)) {
                for (int i = 0; i < folders.size(); i++) {
                    if (folders.get(i) != null && id.equals(folders.get(i).objectId)) {
                        selectedPosition = i;
                        break;
                    }
                }
            }
            // Rebinds every row, because both the previously checked row and the newly checked row
            // change.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(FolderPopupHolder holder, int position) {
        try {
            Folder folder = folders.get(position);
            // A null folder entry returns without touching the row's views.
            if (holder == null || folder == null) {
                return;
            }

            // The check is set or cleared on every bind so that recycled holders do not keep a
            // stale mark.
            holder.checkedIcon.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
            holder.nameText.setText(folder.name);
            // The icon depends only on position: row 0 gets the description icon and every later
            // row gets the folder icon, whatever the folder at that position holds.
            if (position == 0) {
                holder.icon.setImageDrawable(VectorDrawableUtils.getDescriptionIcon(holder.itemView.getContext()));
            } else {
                holder.icon.setImageDrawable(VectorDrawableUtils.getFolderIcon(holder.itemView.getContext()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return folders != null ? folders.size() : 0;
    }

    @Override
    public FolderPopupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FolderPopupHolder holder = FolderPopupHolder.create(parent);
        // The position is read when the click happens rather than captured at creation, so it
        // follows the row the holder currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public static class FolderPopupHolder extends RecyclerView.ViewHolder {

        ImageView checkedIcon;
        TextView nameText;
        ImageView icon;

        public FolderPopupHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            checkedIcon = itemView.findViewById(R.id.iv_checked);
            nameText = itemView.findViewById(R.id.tv_text);
        }

        public static FolderPopupHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup_folder, parent, false);
            return new FolderPopupHolder(itemView);
        }
    }

}
