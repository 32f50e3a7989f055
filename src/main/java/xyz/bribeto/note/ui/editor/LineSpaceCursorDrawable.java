/*
 * Paints the cursor as a filled rectangle 2 dp wide. The paint colour is taken once from the
 * accent colour of the context given at construction, so a theme change needs a new instance.
 */
package xyz.bribeto.note.ui.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import xyz.bribeto.note.util.ColorUtils;
import xyz.bribeto.note.util.ScreenUtils;

/**
 * Text cursor for lines with added line spacing: the editor gives it the bounds of the whole
 * line, and it draws a bar of lineHeight only, centred in them, in the accent colour.
 */
public class LineSpaceCursorDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int lineHeight;
    private final int width;

    public LineSpaceCursorDrawable(Context context, int lineHeight) {
        this.lineHeight = lineHeight;
        // Width in pixels, fixed at construction and used both for drawing and as the intrinsic
        // width.
        this.width = ScreenUtils.dpToPx(2f);
        paint.setColor(ColorUtils.INSTANCE.getAccentColor(context));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Example: bounds 60 px tall with lineHeight 40 give height 40 and top = bounds.top + 10,
        // leaving 10 px above and below. Bounds shorter than lineHeight get a cursor that fills
        // them exactly.
        int height = Math.min(lineHeight, bounds.height());
        int top = bounds.top + (bounds.height() - height) / 2;
        canvas.drawRect(bounds.left, top, bounds.left + width, top + height, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        // The intrinsic height reports the bare line height, not the spaced line the bounds cover.
        return lineHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
