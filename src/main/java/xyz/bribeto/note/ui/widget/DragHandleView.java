/*
 * Draws a three-point stroked line across the view whose shape follows a progress from 0 to 1:
 * flat along the middle at 0, bending into a downward V as it grows. setProgress clamps the value
 * and schedules a redraw.
 */
package xyz.bribeto.note.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import xyz.bribeto.note.util.ScreenUtils;

public class DragHandleView extends View {
    private Paint strokePaint = new Paint();
    private float strokeWidth = 0;
    private Path dragPath = new Path();

    private float progress;


    public DragHandleView(Context context) {
        super(context);
        initPaint();
    }

    public DragHandleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DragHandleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public DragHandleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initPaint() {
        // The width must be set first, because the corner effect and stroke width below read it.
        setStrokeWidth(ScreenUtils.dpToPx(3.5f));
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0x22666666);
        strokePaint.setStyle(Paint.Style.FILL);

        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // Rounding corners with a radius equal to the stroke width softens the bend at the middle
        // point.
        strokePaint.setPathEffect(new CornerPathEffect(getStrokeWidth()));

        strokePaint.setStrokeWidth(getStrokeWidth());


    }


    private float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float strokeWidth = getStrokeWidth();

        int height = getHeight();
        int width = getWidth();
        float startY = height * 0.5f;
        float startX = strokeWidth;
        // Ends move from mid-height up to strokeWidth and the middle down to height - strokeWidth;
        // with height 40 and stroke width 10 at progress 1, the ends sit at y 10 and the middle at
        // y 30.
        float mY = startY + (startY - strokeWidth) * progress;
        float tmpX = width - startX;
        dragPath.reset();
        dragPath.moveTo(startX, startY + (strokeWidth - startY) * progress);
        dragPath.lineTo(width * 0.5f, mY);
        dragPath.lineTo(tmpX, startY + (strokeWidth - startY) * progress);
        canvas.drawPath(dragPath, strokePaint);


    }

    /**
     * Out-of-range values are clamped into 0..1; postInvalidate lets this be called off the UI
     * thread.
     */
    public void setProgress(float progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 1) {
            progress = 1;
        }
        this.progress = progress;
        postInvalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
