/*
 * Binds one note into a daily-style row whose update time is split into a short date label and a
 * weekday label. create inflates the layout, and the constructor caches the child views; bind
 * refills them from the note at the given index whenever RecyclerView reuses the holder. The
 * content line is never hidden here, so an empty summary leaves it blank rather than collapsed.
 * getSelectionView exposes the selection overlay, so selection styling lands on it rather than on
 * the whole row.
 */
package xyz.bribeto.note.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.List;

import xyz.bribeto.note.R;
import xyz.bribeto.note.extentions.NoteExKt;
import xyz.bribeto.note.model.Note;
import xyz.bribeto.note.util.ColorUtils;
import xyz.bribeto.note.util.PrettyDateUtils;
import xyz.bribeto.note.util.VectorDrawableUtils;

public class DailyItemViewHolder extends BaseItemViewHolder<Note> {
    TextView titleView;
    TextView contentView;
    ImageView thumbnailView;
    TextView dayView;
    TextView weekView;
    View selectionView;
    CardView cardView;

    public DailyItemViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.title);
        contentView = (TextView) itemView.findViewById(R.id.content);
        thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
        dayView = (TextView) itemView.findViewById(R.id.tv_day);
        weekView = (TextView) itemView.findViewById(R.id.tv_week);
        selectionView = itemView.findViewById(R.id.selection);
        cardView = itemView.findViewById(R.id.cardView);
    }

    /**
     * The parent is passed only for layout parameters; attachToRoot is false because RecyclerView
     * adds the row itself.
     */
    public static DailyItemViewHolder create(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_note_daily, parent, false);

        return new DailyItemViewHolder(view);
    }

    @Override
    public void bind(List<Note> data, int index, boolean isSelect) {
        Note note = data.get(index);

        // The theme colour is read again on each bind, so reused cards pick up the current theme.
        cardView.setCardBackgroundColor(ColorUtils.INSTANCE.getThemeAttrColor(itemView.getContext(),
                R.attr.themeContentBackgroundColor));

        titleView.setText(note.title.trim());
        // Both labels derive from the same updatedAt value, so the day and weekday always describe
        // one moment.
        dayView.setText(PrettyDateUtils.formatShortDate(note.updatedAt));
        weekView.setText(PrettyDateUtils.formatWeekday(note.updatedAt));

        // A locked note gets a fixed mask, and its summary is not computed at all.
        contentView.setText(note.lock ? "*****************************************"
                : NoteExKt.getSummary(note));

        selectionView.setSelected(isSelect);

        // The icon follows lock, then pin (pinedTime above zero), then image; a pinned note with
        // an image shows the pin. Each branch sets visibility explicitly so a reused holder never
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

        // In day theme the colour 0x00FFFFFF has zero alpha, so an unselected row shows the card
        // beneath; night theme paints it opaque.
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
