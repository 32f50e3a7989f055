/*
 * A FrameLayout that paints its own background with a GradientDrawable built from a fill color,
 * border color, border width and corner radius. The constructor reads these from XML attributes,
 * each defaulting to zero. Each setter stores its value and calls updateBackground, which pushes
 * every field onto the drawable and installs it as the view background. As a result, a change
 * shows up without any separate refresh call.
 */
package xyz.bribeto.note.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import xyz.bribeto.note.R;

public class BackgroundWrapperView extends FrameLayout {

    private int bgColor;
    private int bgBorderColor;
    private int bgBorderWidth;
    private int bgRadius;
    private int topLeftRadius;
    private int topRightRadius;
    private int bottomLeftRadius;
    private int bottomRightRadius;
    private GradientDrawable bgDrawable = new GradientDrawable();

    public BackgroundWrapperView(Context context) {
        this(context, null);
    }

    public BackgroundWrapperView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundWrapperView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each setter below rebuilds the background, so construction applies the drawable four
        // times plus a final time. The TypedArray is recycled only after the last read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BackgroundWrapperView);
        setBgColor(ta.getColor(R.styleable.BackgroundWrapperView_bgColor, 0));
        setBgBorderColor(ta.getColor(R.styleable.BackgroundWrapperView_bgBorderColor, 0));
        setBgBorderWidth(ta.getDimensionPixelSize(R.styleable.BackgroundWrapperView_bgBorderWidth, 0));
        setBgRadius(ta.getDimensionPixelSize(R.styleable.BackgroundWrapperView_bgRadius, 0));
        ta.recycle();
        updateBackground();
    }

    private void updateBackground() {
        bgDrawable.setColor(bgColor);
        // A stroke is set only when the width is positive.
        if (bgBorderWidth > 0) {
            bgDrawable.setStroke(bgBorderWidth, bgBorderColor);
        }
        // A positive uniform radius takes priority. Otherwise the four per-corner radii are used,
        // given as x/y pairs in the order top-left, top-right, bottom-right, bottom-left, which is
        // the layout GradientDrawable expects.
        if (bgRadius > 0) {
            bgDrawable.setCornerRadius(bgRadius);
        } else {
            bgDrawable.setCornerRadii(new float[]{
                    topLeftRadius, topLeftRadius,
                    topRightRadius, topRightRadius,
                    bottomRightRadius, bottomRightRadius,
                    bottomLeftRadius, bottomLeftRadius});
        }
        setBackground(bgDrawable);
    }

    public int getBgBorderColor() {
        return bgBorderColor;
    }

    public int getBgBorderWidth() {
        return bgBorderWidth;
    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * Returns the same instance the view currently uses as its background.
     */
    public GradientDrawable getBgDrawable() {
        return bgDrawable;
    }

    public int getBgRadius() {
        return bgRadius;
    }

    public void setBgBorderColor(int bgBorderColor) {
        this.bgBorderColor = bgBorderColor;
        updateBackground();
    }

    public void setBgBorderWidth(int bgBorderWidth) {
        this.bgBorderWidth = bgBorderWidth;
        updateBackground();
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        updateBackground();
    }

    /**
     * The new drawable is styled from the current fields and becomes the background.
     */
    public void setBgDrawable(GradientDrawable bgDrawable) {
        this.bgDrawable = bgDrawable;
        updateBackground();
    }

    public void setBgRadius(int bgRadius) {
        this.bgRadius = bgRadius;
        updateBackground();
    }
}
