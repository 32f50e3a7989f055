/*
 * A process-wide singleton. displayImage tags the view with its path, then either shows a cached
 * bitmap at once or clears the view and decodes on a two-thread pool, posting the result back to
 * the main thread. Cache keys hold both path and target size, so the same file at two sizes is
 * cached twice.
 */
package xyz.bribeto.note.ui.widget.gallery.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The gallery's own loader for local image files: decodes them off the main thread at about the
 * size of the ImageView and keeps the bitmaps in a memory cache. A view that has been given
 * another path in the meantime (a recycled grid cell) is left alone.
 */
public class ImageLoader {

    private static ImageLoader instance;

    private final LruCache<String, Bitmap> cache;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader() {
        // an eighth of the heap, counted in kilobytes
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counted in KB to match the unit of the limit. A bitmap under 1 KB counts as 0.
                return value.getByteCount() / 1024;
            }
        };
    }

    /**
     * Synchronized, so two threads calling at once cannot create two instances.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void displayImage(final ImageView imageView, final String path) {
        // The tag is set before any early return, so even a null path stops a pending load from
        // landing in this view.
        imageView.setTag(path);
        if (path == null) {
            imageView.setImageDrawable(null);
            return;
        }
        // Before layout the measured size is 0 and a fallback is used, so the key can differ from
        // the one used after layout.
        final int width = targetSize(imageView.getWidth(), imageView.getLayoutParams() == null ? 0 : imageView.getLayoutParams().width, imageView);
        final int height = targetSize(imageView.getHeight(), imageView.getLayoutParams() == null ? 0 : imageView.getLayoutParams().height, imageView);
        final String key = path + "@" + width + "x" + height;
        Bitmap cached = cache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Cleared so a recycled view does not keep showing its previous image while this one
        // decodes.
        imageView.setImageDrawable(null);
        executor.execute(() -> {
            final Bitmap bitmap = ImageUtils.loadScaledBitmap(path, new int[]{width, height});
            if (bitmap == null) {
                // A failed decode leaves the view empty and caches nothing, so the next call tries
                // again.
                return;
            }
            // LruCache synchronises its operations, so the pool thread may fill it.
            cache.put(key, bitmap);
            mainHandler.post(() -> {
                // Runs on the main thread. If the view has been given another path since, the
                // bitmap stays cached but is not shown.
                if (path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            });
        });
    }

    /**
     * The measured size, else the size from the layout params, else the screen width.
     */
    private static int targetSize(int measured, int param, ImageView imageView) {
        if (measured > 0) {
            return measured;
        }
        // MATCH_PARENT and WRAP_CONTENT are negative
        if (param > 0) {
            return param;
        }
        // Used for both dimensions, so an unmeasured view with no fixed size asks for a square as
        // wide as the screen.
        return imageView.getResources().getDisplayMetrics().widthPixels;
    }
}
