/*
 * Provides a Glide bitmap transformation that redraws each loaded bitmap with rounded corners of a
 * fixed pixel radius. transform hands the bitmap to roundBitmap, which takes a target bitmap from
 * Glide's pool (or allocates one) and paints the source into it through a shader.
 */
package xyz.bribeto.note.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideRoundBitmap extends BitmapTransformation {

    /**
     * Corner radius in pixels, set once by the constructor.
     */
    private float radius = 0f;

    public GlideRoundBitmap(Context context, int px) {
        super(context);
        this.radius = px;
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Reusing a pooled bitmap of the same size avoids an allocation; a new ARGB_8888 bitmap is
        // made only when the pool has none to give.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader fills the rounded rectangle with the source's own pixels, so a 100x60 source
        // with radius 8 comes out as 100x60 with 8-pixel corners.
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());

        canvas.drawRoundRect(rectF, radius, radius, paint);

        return result;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used, so the result always has the source's dimensions.
        return roundBitmap(pool, toTransform);
    }

    @Override
    public String getId() {
        return GlideRoundBitmap.class.getName() + Math.random();
    }
}
