/*
 * Binds one note into a compact row showing only its date, title and one status icon, with no
 * summary. create inflates the row layout, and the constructor caches its views, including a mark
 * view that bind does not write to. bind reads the note at the given index each time RecyclerView
 * reuses the holder. getSelectionView returns the overlay, which bind marks as selected and
 * recolours.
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

public class MdItemViewHolder extends BaseItemViewHolder<Note> {
    TextView dateView;
    TextView titleView;
    ImageView thumbnailView;
    View selectionView;
    View markView;

    public MdItemViewHolder(View itemView) {
        super(itemView);
        dateView = (TextView) itemView.findViewById(R.id.date);
        titleView = (TextView) itemView.findViewById(R.id.title);
        thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
        selectionView = itemView.findViewById(R.id.selection);
        markView = itemView.findViewById(R.id.mark);
    }

    /**
     * Inflating with attachToRoot false leaves attaching to RecyclerView.
     */
    public static MdItemViewHolder create(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_note_md, parent, false);

        return new MdItemViewHolder(view);
    }

    @Override
    public void bind(List<Note> data, int index, boolean isSelect) {
        Note note = data.get(index);

        // No summary is shown in this row, so a locked note hides nothing beyond showing the lock
        // icon.
        dateView.setText(PrettyDateUtils.formatDefault(note.updatedAt));
        titleView.setText(note.title.trim());
        selectionView.setSelected(isSelect);

        // Icon precedence is lock, pin (pinedTime above zero), image, none; a locked pinned note
        // shows the lock. Visibility is set on every path because recycled holders keep earlier
        // state.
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

        // The colour is set after setSelected and replaces the overlay background on each bind;
        // 0x00FFFFFF has zero alpha, so unselected day rows stay transparent.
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
