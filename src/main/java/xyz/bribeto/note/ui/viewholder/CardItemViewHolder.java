/*
 * Binds one note into a card-style list row. create inflates the card layout, and the constructor
 * looks up the child views once; bind then refills them each time RecyclerView reuses the holder.
 * bind reads the note at the given index, fills date, title and summary, hides the content line
 * when it is empty, picks one status icon and paints the selection overlay. getSelectionView hands
 * callers that overlay instead of the whole row.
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
import xyz.bribeto.note.extentions.ViewExKt;
import xyz.bribeto.note.model.Note;
import xyz.bribeto.note.util.ColorUtils;
import xyz.bribeto.note.util.PrettyDateUtils;
import xyz.bribeto.note.util.VectorDrawableUtils;

public class CardItemViewHolder extends BaseItemViewHolder<Note> {
    TextView dateView;
    TextView titleView;
    TextView contentView;
    ImageView thumbnailView;
    View selectionView;
    CardView cardView;

    public CardItemViewHolder(View itemView) {
        super(itemView);
        dateView = (TextView) itemView.findViewById(R.id.date);
        titleView = (TextView) itemView.findViewById(R.id.title);
        contentView = (TextView) itemView.findViewById(R.id.content);
        thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
        selectionView = itemView.findViewById(R.id.selection);
        cardView = itemView.findViewById(R.id.cardView);
    }

    /**
     * Inflating with attachToRoot false lets the parent supply layout parameters while
     * RecyclerView attaches the row itself later.
     */
    public static CardItemViewHolder create(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_note_card, parent, false);

        return new CardItemViewHolder(view);
    }

    @Override
    public void bind(List<Note> data, int index, boolean isSelect) {
        // The whole list arrives with an index, so an index outside the list throws here before
        // any view is touched.
        Note note = data.get(index);
        // The card colour is read from the current theme on every bind, so a recycled card follows
        // a theme change.
        cardView.setCardBackgroundColor(ColorUtils.INSTANCE.getThemeAttrColor(itemView.getContext(),
                R.attr.themeContentBackgroundColor));

        dateView.setText(PrettyDateUtils.formatDefault(note.updatedAt));

        titleView.setText(note.title.trim());

        // Locked notes show a fixed mask and getSummary is never called for them, so a locked
        // note's text never reaches the row.
        contentView.setText(note.lock ? "*****************************************"
                : NoteExKt.getSummary(note));

        // The check reads the text just set, not the summary, so a locked note always keeps its
        // content line, while an unlocked note with an empty summary collapses it.
        if (contentView.getText().toString().isEmpty()) {
            ViewExKt.hideView(contentView);
        } else {
            ViewExKt.showView(contentView);
        }

        selectionView.setSelected(isSelect);

        // At most one icon shows, in order lock, then pin (pinedTime above zero), then image; a
        // locked, pinned note with an image shows only the lock. Every branch sets visibility
        // because a recycled view keeps the previous note's state.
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

        // The colour is set after setSelected, so it replaces the overlay's background on every
        // bind; in day theme 0x00FFFFFF has zero alpha and leaves the row transparent.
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
