package xyz.bribeto.note.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

import xyz.bribeto.note.util.ScreenUtils;

public class DisableChangeSizeRecyclerView extends ObservableRecyclerView {
    public DisableChangeSizeRecyclerView(Context context) {
        super(context);
    }

    public DisableChangeSizeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisableChangeSizeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int savedHeight = 0;

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // In multi-window mode, on API 24 and up, measuring is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getContext() instanceof Activity && ((Activity) getContext()).isInMultiWindowMode()) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }
        int currentHeight = View.MeasureSpec.getSize(heightSpec);
        // For example, with a 1920 px window and 100dp = 300 px, any height spec under 1620 is
        // replaced by the saved one. The first measure saves its height, however short.
        final int shrinkThreshold = ScreenUtils.getWindowHeight() - ScreenUtils.dpToPx(100f);
        if (currentHeight < shrinkThreshold && savedHeight > 0) {
            // Height shrank below the threshold: keep the saved height
            heightSpec = View.MeasureSpec.makeMeasureSpec(savedHeight, View.MeasureSpec.EXACTLY);
        } else {
            // Remember the full height
            savedHeight = currentHeight;
        }
        super.onMeasure(widthSpec, heightSpec);
    }


}
