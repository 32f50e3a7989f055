/*
 * Contract for showing the image at a file path in an ImageView.
 */
package xyz.bribeto.note.ui.widget.gallery;

import android.widget.ImageView;

public interface HImageLoader {
    void displayImage(ImageView imageView, String path);

    interface DisplayImageListener {

    }

    interface DownloadImageListener {

    }
}
