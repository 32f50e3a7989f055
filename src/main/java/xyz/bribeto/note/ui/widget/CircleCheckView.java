/*
 * A view that fills a circle with one color and, when selected, draws a check icon at its center.
 * The icon is rasterized once, at construction, into a 16dp bitmap. onDraw reads isSelected on
 * every frame, and setColor changes the circle paint and requests a redraw.
 */
package xyz.bribeto.note.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

import xyz.bribeto.note.util.ScreenUtils;
import xyz.bribeto.note.util.VectorDrawableUtils;

/**
 * 圆形勾选视图;
 */
public class CircleCheckView extends View {

    private Paint paint;
    private Bitmap checkIcon;

    public CircleCheckView(Context context) {
        this(context, null);
    }

    public CircleCheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Draws the drawable at its intrinsic size, or into a 1x1 bitmap when it has no size, then
     * scales the result to a 16dp square without filtering.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return Bitmap.createScaledBitmap(bitmap, ScreenUtils.dpToPx(16.0F), ScreenUtils.dpToPx(16.0F), false);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        checkIcon = toBitmap(VectorDrawableUtils.getCheckIcon());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is centered, with a radius of half the width, in the paint color set by
        // setColor, which starts as black.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
        if (isSelected()) {
            // Centers the icon: on a 40px view, a 24px icon is drawn at offset 8 on both axes.
            int x = (getWidth() - checkIcon.getWidth()) / 2;
            int y = (getHeight() - checkIcon.getHeight()) / 2;
            canvas.drawBitmap(checkIcon, x, y, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The side is the smaller of the two offered sizes, whatever the spec modes are.
        int side = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY));
    }

    public void setColor(@ColorInt int color) {
        paint.setColor(color);
        invalidate();
    }
}
