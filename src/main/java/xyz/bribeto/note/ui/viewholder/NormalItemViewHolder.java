/*
 * Binds one note into the default list row: date, title, summary, a status icon, and a round badge
 * showing either an initial or a check mark. create inflates the layout, and the constructor
 * caches the views; bind refills every one of them from the note at the given index on each
 * RecyclerView reuse. The selected state drives both the badge and the overlay colour together.
 * getSelectionView returns that overlay, not the whole row.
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

public class NormalItemViewHolder extends BaseItemViewHolder<Note> {
    TextView dateView;
    TextView titleView;
    TextView detailView;
    TextView initialView;
    ImageView thumbnailView;
    View selectionView;

    public NormalItemViewHolder(View itemView) {
        super(itemView);
        dateView = (TextView) itemView.findViewById(R.id.date);
        titleView = (TextView) itemView.findViewById(R.id.title);
        detailView = (TextView) itemView.findViewById(R.id.tv_note_detail);
        // The badge is a TextView, so it shows a character rather than an image.
        initialView = (TextView) itemView.findViewById(R.id.iv_img);
        thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
        selectionView = itemView.findViewById(R.id.selection);
    }

    /**
     * attachToRoot is false because RecyclerView adds the inflated row itself.
     */
    public static NormalItemViewHolder create(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_note, parent, false);

        return new NormalItemViewHolder(view);
    }

    @Override
    public void bind(List<Note> data, int index, boolean isSelect) {
        Note note = data.get(index);
        dateView.setText(PrettyDateUtils.formatDefault(note.updatedAt));
        titleView.setText(NoteUtils.trimWhitespace(note.title));
        selectionView.setSelected(isSelect);

        // Icon order is lock, pin (pinedTime above zero), image, none. Every path sets visibility
        // because recycled rows keep the last note's state.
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

        // getSummary is skipped for locked notes; the fixed mask is shown in its place.
        detailView.setText(note.lock ? "*****************************************************************"
                : NoteExKt.getSummary(note));
        // Selected rows swap the badge to a check mark on the selected circle, so the initial is
        // rebuilt from the note when the row is unselected again.
        if (isSelect) {
            initialView.setText("√");
            initialView.setBackgroundResource(R.drawable.circle_backgroud_selected);
            selectionView.setBackgroundColor(0x22666666);
        } else {
            // The badge is "M" for any markdown note regardless of its title; otherwise it is the
            // first trimmed character upper-cased, so "hello" gives "H", and an empty trimmed
            // title gives the fixed fallback character.
            String title = NoteUtils.trimWhitespace(note.title);
            initialView.setText(note.markdown ? "M" : title.length() > 0 ?
                    title.substring(0, 1).toUpperCase() : "无");
            boolean night = ColorUtils.INSTANCE.isNightTheme();
            initialView.setBackgroundResource(R.drawable.circle_backgroud);
            // In day theme the unselected row takes the content background colour from ColorUtils
            // rather than turning transparent.
            selectionView.setBackgroundColor(night ? 0xFF303030 :
                    ColorUtils.INSTANCE.getContentBackgroundColor(itemView.getContext()));
        }


    }

    @Override
    public View getSelectionView() {
        return selectionView;
    }
}
