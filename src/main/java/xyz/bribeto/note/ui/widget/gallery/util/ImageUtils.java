/*
 * Reads the image's size in a first pass that loads no pixels, then decodes it once with a
 * power-of-two subsampling, so the bitmap stays at least the requested size in both directions.
 */
package xyz.bribeto.note.ui.widget.gallery.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap decoding for the gallery and the PDF export.
 */
public class ImageUtils {

    /**
     * Decodes the image file at path, subsampled by the largest power of two that keeps it at
     * least maxSize ({width, height}) where the source is that large. Returns null if the file
     * can't be decoded.
     */
    public static Bitmap loadScaledBitmap(String path, int[] maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        if (options.outWidth > 0 && options.outHeight > 0 && maxSize[0] > 0 && maxSize[1] > 0) {
            // Doubles only while both halved sides still reach the target. For example, 4000x3000
            // against {1000, 1000} passes at 2 (2000x1500) but fails at 4 (750 < 1000), so
            // sampleSize ends at 2.
            while (options.outWidth / (sampleSize * 2) >= maxSize[0]
                    && options.outHeight / (sampleSize * 2) >= maxSize[1]) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
