/*
 * Binds one note into a grid cell that shows its date, title, summary and one status icon. create
 * inflates the grid layout, and the constructor caches the child views, so bind only sets text,
 * icons and colours each time RecyclerView reuses the holder. The selection overlay returned by
 * getSelectionView is both marked selected and recoloured in bind. No card colour is set here.
 */
package xyz.bribeto.note.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xyz.bribeto.note.R;
import xyz.bribeto.note.extentions.NoteExKt;
import xyz.bribeto.note.model.Note;
import xyz.bribeto.note.util.ColorUtils;
import xyz.bribeto.note.util.NoteUtils;
import xyz.bribeto.note.util.PrettyDateUtils;
import xyz.bribeto.note.util.VectorDrawableUtils;

public class GridItemViewHolder extends BaseItemViewHolder<Note> {
    TextView dateView;
    TextView titleView;
    TextView detailView;
    ImageView thumbnailView;
    View selectionView;

    public GridItemViewHolder(View itemView) {
        super(itemView);
        dateView = (TextView) itemView.findViewById(R.id.date);
        titleView = (TextView) itemView.findViewById(R.id.title);
        detailView = (TextView) itemView.findViewById(R.id.tv_note_detail);
        thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
        selectionView = itemView.findViewById(R.id.selection);
    }

    /**
     * attachToRoot is false so RecyclerView, not the inflater, adds the cell to the parent.
     */
    public static GridItemViewHolder create(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_note_grid, parent, false);

        return new GridItemViewHolder(view);
    }

    @Override
    public void bind(List<Note> notes, int index, boolean isSelect) {
        Note note = notes.get(index);
        dateView.setText(PrettyDateUtils.formatDefault(note.updatedAt));
        // The title goes through NoteUtils.trimWhitespace rather than String.trim, matching the
        // normal row.
        titleView.setText(NoteUtils.trimWhitespace(note.title));
        selectionView.setSelected(isSelect);
        // One icon at most, in order lock, pin (pinedTime above zero), image; otherwise the icon
        // is GONE. Setting visibility in every branch clears whatever a recycled cell showed
        // before.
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

        // The ternary means getSummary runs only for unlocked notes; locked ones show this longer
        // fixed mask instead.
        detailView.setText(note.lock ? "*****************************************************************"
                : NoteExKt.getSummary(note));

        // The colour overrides any background the overlay had; in day theme 0x00FFFFFF has zero
        // alpha, so the cell shows through when not selected.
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
