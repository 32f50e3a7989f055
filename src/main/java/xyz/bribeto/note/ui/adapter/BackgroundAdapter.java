/*
 * Supplies the rows of a list drawn behind the editor. getView inflates a row only when there is
 * no recycled view to reuse, colours its line from the theme's secondary text colour with added
 * alpha, and sets the row height on every call. Example: an editor font size of 16 gives
 * dpToPx(16) * 2 pixels, that is 32 dp per row.
 */
package xyz.bribeto.note.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import xyz.bribeto.note.R;
import xyz.bribeto.note.util.ColorUtils;
import xyz.bribeto.note.util.NoteUtils;
import xyz.bribeto.note.util.ScreenUtils;

/**
 * The ruled paper behind the editor: rows as tall as one editor line (twice the editor font size
 * in dp, the same height the text and header items use), each with a faint line at its bottom.
 * EditFragment offsets the list by the editor's scroll, so the rows need to outnumber the lines of
 * any note.
 */
public class BackgroundAdapter extends BaseAdapter {

    private static final int ROW_COUNT = 10000;

    @Override
    public int getCount() {
        return ROW_COUNT;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no data, so the position serves as both item and id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_note_detail_background, parent, false);
            // Only newly inflated rows are coloured. Recycled rows keep the line colour they were
            // given when they were made.
            view.findViewById(R.id.line).setBackgroundColor(
                    ColorUtils.INSTANCE.withAlpha(ColorUtils.INSTANCE.getTextColorSecondary(parent.getContext())));
        }
        // Read on every call, so notifyDataSetChanged after a font size change resizes the rows.
        view.getLayoutParams().height = ScreenUtils.dpToPx((float) NoteUtils.getEditorFontSize()) * 2;
        return view;
    }
}
