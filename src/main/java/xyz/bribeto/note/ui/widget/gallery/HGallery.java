/*
 * Entry point for the picker: opens GridImageActivity for a result and holds the shared image
 * loader, which is created lazily as a DefalutImageLoader unless one was set.
 */
package xyz.bribeto.note.ui.widget.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class HGallery {

    private static HImageLoader imageLoader;

    public static void openGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, GridImageActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static HImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            synchronized (HGallery.class){
                if (imageLoader == null){
                    imageLoader = new DefalutImageLoader();
                }
            }
        }
        return imageLoader;
    }

    /**
     * Replaces the loader for later callers; GridImageActivity reads it when it is created.
     */
    public static void setImageLoader(HImageLoader imageLoader) {
        HGallery.imageLoader = imageLoader;
    }
}
