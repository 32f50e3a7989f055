/*
 * Binds one note into a row showing its date, title and one status icon, with no summary. create
 * inflates the row layout, and the constructor caches its views so each bind only sets text, icons
 * and colours as RecyclerView reuses the holder. bind reads the note at the given index.
 * getSelectionView returns the selection overlay, which bind marks selected and recolours.
 */
package xyz.bribeto.note.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xyz.bribeto.note.R;
import xyz.bribeto.note.model.Note;
import xyz.bribeto.note.util.ColorUtils;
import xyz.bribeto.note.util.PrettyDateUtils;
import xyz.bribeto.note.util.VectorDrawableUtils;

public class SmartisanItemViewHolder extends BaseItemViewHolder<Note> {
    TextView dateView;
    TextView titleView;
    ImageView thumbnailView;
    View selectionView;

    public SmartisanItemViewHolder(View itemView) {
        super(itemView);
        dateView = (TextView) itemView.findViewById(R.id.date);
        titleView = (TextView) itemView.findViewById(R.id.title);
        thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
        selectionView = itemView.findViewById(R.id.selection);
    }

    /**
     * Passing the parent with attachToRoot false gives correct layout parameters without attaching
     * the row early.
     */
    public static SmartisanItemViewHolder create(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_note_smartisan, parent, false);

        return new SmartisanItemViewHolder(view);
    }

    @Override
    public void bind(List<Note> data, int index, boolean isSelect) {
        Note note = data.get(index);
        dateView.setText(PrettyDateUtils.formatDefault(note.updatedAt));
        // The title is trimmed only for display.
        titleView.setText(note.title.trim());
        selectionView.setSelected(isSelect);
        // Only one icon shows: lock, else pin when pinedTime is above zero, else image, else none.
        // Setting visibility on each path clears the previous note's icon on reuse.
        if (note.lock) {
            thumbnailView.setVisibility(View.VISIBLE);
            thumbnailView.setImageDrawable(VectorDrawableUtils.getLockDrawable());
        } else {
            if (note.pinedTime <= 0) {
                if (note.hasImage) {
                    thumbnailView.setImageResource(R.drawable.ic_image);
                    thumbnailView.setVisibility(View.VISIBLE);
                } else {
                    thumbnailView.setVisibility(View.GONE);
                }
            } else {
                thumbnailView.setVisibility(View.VISIBLE);
                thumbnailView.setImageDrawable(VectorDrawableUtils.getPinIcon());
            }
        }

        // The colour is applied after setSelected; 0x00FFFFFF has zero alpha, so unselected day
        // rows stay transparent, while night theme paints them opaque.
        if (isSelect) {
            selectionView.setBackgroundColor(0x22666666);
        } else {
            boolean night = ColorUtils.INSTANCE.isNightTheme();
            selectionView.setBackgroundColor(night ? 0xFF303030 : 0x00FFFFFF);
        }
    }

    @Override
    public View getSelectionView() {
        return selectionView;
    }
}
