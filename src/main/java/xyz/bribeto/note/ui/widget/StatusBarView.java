/*
 * A view whose measured height is always the status bar height from OSUtils on Lollipop and later,
 * and zero on older releases. Its width comes from the parent's spec.
 */
package xyz.bribeto.note.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import xyz.bribeto.note.util.OSUtils;

public class StatusBarView extends View {
    public StatusBarView(Context context) {
        super(context);
    }

    public StatusBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Lets other code size matching spacing without an instance; returns 0 below Lollipop.
     */
    public static int getStatusBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return OSUtils.getStatusBarHeight();
        }

        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the height from super.onMeasure and ignores heightMeasureSpec, so layout height
        // attributes have no effect.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? OSUtils.getStatusBarHeight() : 0);
    }
}
