/*
 * Implements the gallery widget's HImageLoader by passing each image path to Glide, which loads it
 * without an animation and center-crops it into the given ImageView.
 */
package xyz.bribeto.note.ui;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import xyz.bribeto.note.ui.widget.gallery.HImageLoader;

public class GlideImageLoader implements HImageLoader {

    @Override
    public void displayImage(ImageView imageView, String imgUrl) {
        if (imgUrl == null) imgUrl = "";

        // Plain paths are treated as local files
        if (!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://") && !imgUrl.startsWith("file://")) {
            imgUrl = "file://" + imgUrl;
        }

        Glide.with(imageView.getContext()).load(imgUrl)
                .dontAnimate()
                .centerCrop()
                .into(imageView);
    }

}
