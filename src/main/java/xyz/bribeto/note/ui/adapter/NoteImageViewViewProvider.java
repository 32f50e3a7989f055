/*
 * Renders one image item in a multitype list. The image is sized to the window width minus 32dp,
 * and the surrounding layout height is rounded up to a whole number of grid units derived from the
 * editor font size. The image is loaded from the item name when that is an HTTP URL, otherwise
 * from a path built from the name. Tapping the blur overlay toggles delete and view buttons, whose
 * clicks reach the options listener with the holder's current position.
 */
package xyz.bribeto.note.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import me.drakeet.multitype.ItemViewProvider;

import xyz.bribeto.note.R;
import xyz.bribeto.note.extentions.ViewExKt;
import xyz.bribeto.note.model.NoteImageView;
import xyz.bribeto.note.ui.widget.gallery.HGallery;
import xyz.bribeto.note.ui.widget.gallery.HImageLoader;
import xyz.bribeto.note.util.FileUtils;
import xyz.bribeto.note.util.NoteUtils;
import xyz.bribeto.note.util.ScreenUtils;
import xyz.bribeto.note.util.StringUtils;

public class NoteImageViewViewProvider extends ItemViewProvider<NoteImageView, NoteImageViewViewProvider.ViewHolder> {

    private HImageLoader imageLoader;

    /**
     * Recomputed on each bind from the editor font size, so rows pick up font changes when they
     * are rebound.
     */
    private int gridUnit;

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {

        imageLoader = HGallery.getImageLoader(parent.getContext());

        final ViewHolder holder = ViewHolder.create(parent);
        // Positions are read when the click happens, so they follow the row the holder currently
        // shows.
        holder.deleteButton.setOnClickListener(view -> {
            if (optionsClickListener != null) {
                optionsClickListener.onDeleteClick(view, holder.getAdapterPosition());
            }
        });
        holder.seeButton.setOnClickListener(view -> {
            if (optionsClickListener != null) {
                optionsClickListener.onSeeClick(view, holder.getAdapterPosition());
            }
        });

        return holder;
    }

    private OnOptionsItemClickListener optionsClickListener;

    public void setOnOptionsItemClickListener(OnOptionsItemClickListener clickListener) {
        this.optionsClickListener = clickListener;
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull NoteImageView item) {

        holder.imageLayout.setVisibility(View.VISIBLE);

        // One grid unit is twice the editor font size, taken as dp and converted to pixels.
        gridUnit = ScreenUtils.dpToPx(NoteUtils.getEditorFontSize() * 2);
        int maxWidth = ScreenUtils.getWindowWidth() - ScreenUtils.dpToPx(32);
        // FileUtils.scaleValue derives the displayed height from the item's height and width and
        // the target width.
        int maxHeight = FileUtils.scaleValue(item.height, item.width, maxWidth);

        holder.imageView.getLayoutParams().width = maxWidth;
        holder.imageView.getLayoutParams().height = maxHeight;
        // The options overlay matches the image height so that it covers the whole image.
        holder.opLayout.getLayoutParams().height = maxHeight;

        // round the layout height up to a whole number of grid units
        int imageLayoutHeight = (maxHeight % gridUnit == 0 ? maxHeight / gridUnit : maxHeight / gridUnit + 1) * gridUnit;
        // For example, maxHeight 250 with gridUnit 48 gives 250 % 48 = 10, so 250/48 + 1 = 6
        // units, or 288; an exact multiple such as 240 stays 240.
        holder.imageLayout.getLayoutParams().height = imageLayoutHeight;
        if (StringUtils.isHttpUrl(item.name)) {
            // Remote URLs are passed through unchanged; both branches load with a 2dp corner
            // value.
            ViewExKt.loadImage(holder.imageView, item.name, ScreenUtils.dpToPx(2));
        } else {
            ViewExKt.loadImage(holder.imageView, FileUtils.getImagePath(item.name), ScreenUtils.dpToPx(2));
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        ImageView blurView;
        RelativeLayout imageLayout;
        ImageView deleteButton;
        ImageView seeButton;
        public View opLayout;

        ViewHolder(View itemView) {
            super(itemView);
            opLayout = itemView.findViewById(R.id.layout_img_op);
            imageView = itemView.findViewById(R.id.iv_img_item);
            deleteButton = itemView.findViewById(R.id.iv_img_del);
            seeButton = itemView.findViewById(R.id.iv_img_see);
            blurView = itemView.findViewById(R.id.iv_img_blur);
            imageLayout = itemView.findViewById(R.id.layout_img);
            // Tapping the blur overlay shows or hides the delete and view buttons.
            itemView.findViewById(R.id.iv_img_blur).setOnClickListener(v -> {
                toggleButtons();
            });
            // Delete starts disabled and only showButtons enables it, so the button cannot be
            // clicked until the controls have been revealed.
            deleteButton.setEnabled(false);
        }

        public static ViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_note_detail, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Shrinks both buttons to zero scale and fades the blur out, which also flips the state
         * that toggleButtons reads.
         */
        void hideButtons() {
            deleteButton.setEnabled(false);
            deleteButton.animate().scaleX(0).scaleY(0).start();
            seeButton.animate().scaleX(0).scaleY(0).start();
            blurView.animate().alpha(0).start();
        }

        void showButtons() {
            deleteButton.setEnabled(true);
            blurView.animate().alpha(0.9f).start();

            // Scale is reset to 0 before animating up to 1, so the buttons grow from nothing even
            // if a hide animation was still running.
            deleteButton.setScaleX(0);
            deleteButton.setScaleY(0);
            deleteButton.animate().scaleX(1).scaleY(1).start();

            seeButton.setScaleX(0);
            seeButton.setScaleY(0);
            seeButton.animate().scaleX(1).scaleY(1).start();
        }

        public void toggleButtons() {
            // The blur alpha serves as the shown or hidden state: showButtons targets 0.9 and
            // hideButtons targets 0, so a value above 0.5 means the controls are shown. During an
            // animation, the current alpha decides which way the toggle goes.
            if (blurView.getAlpha() > 0.5) {
                hideButtons();
            } else {
                showButtons();
            }
        }
    }

    /**
     * Callbacks for the two overlay buttons, each given the tapped view and the holder's adapter
     * position.
     */
    public interface OnOptionsItemClickListener {
        void onDeleteClick(View view, int position);

        void onSeeClick(View view, int position);
    }

}
