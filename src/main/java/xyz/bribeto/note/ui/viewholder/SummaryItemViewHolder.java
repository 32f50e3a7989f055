/*
 * Fills one card of a note list from a Note: its title, a masked or summarized body, a single
 * status icon, a date line and a selection highlight. create inflates the card layout, and the
 * constructor looks up the child views once. bind then runs for each position and rewrites every
 * one of those views, so a recycled card keeps nothing from the note it showed before.
 * getSelectionView gives the selector overlay to the base class.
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

public class SummaryItemViewHolder extends BaseItemViewHolder<Note> {

    TextView titleText;
    TextView dateText;
    TextView contentText;
    ImageView imageView;
    View selectorView;
    CardView cardView;

    public SummaryItemViewHolder(View itemView) {
        super(itemView);
        dateText = itemView.findViewById(R.id.tv_update_time);
        titleText = itemView.findViewById(R.id.tv_note_title);
        contentText = itemView.findViewById(R.id.tv_note_summary);
        imageView = itemView.findViewById(R.id.iv_pin);
        selectorView = itemView.findViewById(R.id.selector_view);
        cardView = itemView.findViewById(R.id.cardView);
    }

    public static SummaryItemViewHolder create(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_note_summary, parent, false);
        return new SummaryItemViewHolder(itemView);
    }

    @Override
    public void bind(List<Note> data, int position, boolean isActive) {
        Note note = data.get(position);
        // The card color is read from the current theme on every bind, so a theme switch shows up
        // as cards are rebound.
        cardView.setCardBackgroundColor(ColorUtils.INSTANCE.getThemeAttrColor(itemView.getContext(), R.attr.themeContentBackgroundColor));
        titleText.setText(note.title.trim());
        // A locked note shows a fixed row of asterisks instead of its summary, so none of its
        // content appears in the list.
        contentText.setText(note.lock ? "*****************************************" : NoteExKt.getSummary(note));
        String contentTextString = contentText.getText().toString();
        // The check reads the text that was actually set, so a note whose summary is empty gets
        // its summary row collapsed.
        if (contentTextString.isEmpty()) {
            ViewExKt.hide(contentText);
        } else {
            ViewExKt.show(contentText);
        }
        selectorView.setSelected(isActive);
        // Only one icon shows, chosen in the order lock, pin, image. Every branch sets visibility,
        // so a reused card never keeps a stale icon. For example, a note that is both locked and
        // pinned shows the lock.
        if (note.lock) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(VectorDrawableUtils.getLockDrawable());
        } else if (note.pinedTime > 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(VectorDrawableUtils.getPinIcon());
        } else if (note.hasImage) {
            imageView.setImageResource(R.drawable.ic_image);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // These are ARGB colors. An active card gets a translucent grey wash. Otherwise the
        // overlay is opaque dark grey in night theme and fully transparent by day.
        if (isActive) {
            selectorView.setBackgroundColor(0x22666666);
        } else {
            boolean isNightTheme = ColorUtils.INSTANCE.isNightTheme();
            selectorView.setBackgroundColor(isNightTheme ? 0xff303030 : 0x00ffffff);
        }
        dateText.setText(PrettyDateUtils.formatCreatedUpdated(note.createdAt, note.updatedAt));
    }

    @Override
    public View getSelectionView() {
        return selectorView;
    }
}
