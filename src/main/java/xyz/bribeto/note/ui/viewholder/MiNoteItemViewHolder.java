/*
 * Binds one note into a list row showing its date, title and one status icon, without summary
 * text. create inflates the row layout, and the constructor looks up its views once; bind refills
 * them from the note at the given index on every reuse by RecyclerView. getSelectionView returns
 * the overlay view, which bind marks selected and recolours. A mark view is cached but bind leaves
 * it unchanged.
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

public class MiNoteItemViewHolder extends BaseItemViewHolder<Note> {
    TextView dateView;
    TextView titleView;
    ImageView thumbnailView;
    View selectionView;
    View markView;

    public MiNoteItemViewHolder(View itemView) {
        super(itemView);
        dateView = (TextView) itemView.findViewById(R.id.date);
        titleView = (TextView) itemView.findViewById(R.id.title);
        thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
        selectionView = itemView.findViewById(R.id.selection);
        markView = itemView.findViewById(R.id.mark);
    }

    /**
     * The parent supplies layout parameters only; RecyclerView performs the attach, so
     * attachToRoot is false.
     */
    public static MiNoteItemViewHolder create(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_note_mi_note, parent, false);

        return new MiNoteItemViewHolder(view);
    }

    @Override
    public void bind(List<Note> data, int index, boolean isSelect) {
        Note note = data.get(index);
        dateView.setText(PrettyDateUtils.formatDefault(note.updatedAt));
        // Titles are trimmed on display only; the note itself is not changed.
        titleView.setText(note.title.trim());
        selectionView.setSelected(isSelect);
        // The icon follows lock first, then pin (pinedTime above zero), then image; a pinned note
        // without an image still shows the pin. Each branch sets visibility so a reused row never
        // keeps a stale icon.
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

        // In day theme the unselected colour 0x00FFFFFF has zero alpha, so the row shows through;
        // in night theme it is opaque.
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
