/*
 * Default HImageLoader: hands each display request to the shared ImageLoader singleton from the
 * gallery util package.
 */
package xyz.bribeto.note.ui.widget.gallery;

import android.widget.ImageView;

import xyz.bribeto.note.ui.widget.gallery.util.ImageLoader;

public class DefalutImageLoader implements HImageLoader {

    @Override
    public void displayImage(ImageView imageView, String path) {
        ImageLoader.getInstance().displayImage(imageView, path);
    }
}
