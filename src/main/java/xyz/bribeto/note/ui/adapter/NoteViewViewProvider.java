/*
 * Supplies view holders for NoteView items. Each holder inflates the same editor header layout as
 * the note info header but binds no data, so the row shows the layout as it was inflated.
 */
package xyz.bribeto.note.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import me.drakeet.multitype.ItemViewProvider;

import xyz.bribeto.note.R;
import xyz.bribeto.note.model.NoteView;

public class NoteViewViewProvider extends ItemViewProvider<NoteView, NoteViewViewProvider.ViewHolder> {


    @Override
    @NonNull
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return ViewHolder.create(viewGroup);
    }

    /**
     * Nothing is bound here, so the views keep the text and images from the layout.
     */
    @Override
    protected void onBindViewHolder(@NonNull ViewHolder viewHolder, @NonNull NoteView noteView) {

    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView dateText;
        TextView numberText;
        ImageView markdownIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            // titleText points at the folder label view of the header layout.
            titleText = itemView.findViewById(R.id.tv_folder);
            dateText = itemView.findViewById(R.id.tv_date);
            numberText = itemView.findViewById(R.id.tv_number);
            markdownIcon = itemView.findViewById(R.id.iv_markdown);

        }

        public static ViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_editor_header, parent, false);
            return new ViewHolder(view);
        }

    }
}
