/*
 * Binds one note into a diary-style row that shows the day and month of its last update, an
 * hour:minute time, the title, a status icon and a summary. The flow matches the summary card
 * holder: create inflates the row, the constructor caches the child views, and bind rewrites all
 * of them for each position. Here bind also reads the list size so it can style the last row
 * differently.
 */
package xyz.bribeto.note.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import xyz.bribeto.note.R;
import xyz.bribeto.note.extentions.NoteExKt;
import xyz.bribeto.note.model.Note;
import xyz.bribeto.note.util.ColorUtils;
import xyz.bribeto.note.util.VectorDrawableUtils;

public class WpsItemViewHolder extends BaseItemViewHolder<Note> {

    TextView dayText;
    TextView monthText;
    TextView timeText;
    TextView titleText;
    TextView contentText;
    ImageView imageView;
    View selectorView;
    View dividerView;

    public WpsItemViewHolder(View itemView) {
        super(itemView);
        timeText = itemView.findViewById(R.id.tv_update_time);
        dividerView = itemView.findViewById(R.id.divider_view);
        titleText = itemView.findViewById(R.id.tv_note_title);
        contentText = itemView.findViewById(R.id.tv_note_detail);
        dayText = itemView.findViewById(R.id.tv_day);
        monthText = itemView.findViewById(R.id.tv_month);
        imageView = itemView.findViewById(R.id.iv_pin);
        selectorView = itemView.findViewById(R.id.selector_view);
    }

    public static WpsItemViewHolder create(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_wps_note, parent, false);
        return new WpsItemViewHolder(itemView);
    }

    @Override
    public void bind(List<Note> data, int position, boolean isActive) {
        Note note = data.get(position);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(note.updatedAt);
        // Alpha 0 hides the divider under the final row while keeping its space in the layout.
        // With five notes, only position 4 gets alpha 0.
        dividerView.setAlpha(position == data.size() - 1 ? 0f : 1f);

        // Both fields are zero-padded to two digits. Calendar.MONTH counts from 0, so March (value
        // 2) prints as "03".
        dayText.setText(String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.DATE)));
        monthText.setText(String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.MONTH) + 1));

        // Calendar.HOUR is the 12-hour value 0–11, so an update at 14:05 prints as "02:05".
        timeText.setText(String.format(Locale.getDefault(), "%02d:%02d", calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE)));

        titleText.setText(note.title.trim());
        selectorView.setSelected(isActive);

        // Uses the same icon priority as the summary holder: lock, then pin, then image, otherwise
        // hidden. Every branch sets visibility because rows are reused.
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

        // Locked notes show asterisks in place of the summary. Unlike the summary holder, the row
        // is never hidden when the text is empty.
        contentText.setText(note.lock ? "*****************************************************************" : NoteExKt.getSummary(note));

        // ARGB highlight: translucent grey when active, otherwise opaque dark grey at night or
        // transparent white by day.
        if (isActive) {
            selectorView.setBackgroundColor(0x22666666);
        } else {
            boolean isNightTheme = ColorUtils.INSTANCE.isNightTheme();
            selectorView.setBackgroundColor(isNightTheme ? 0xff303030 : 0x00ffffff);
        }
    }

    @Override
    public View getSelectionView() {
        return selectorView;
    }
}
