/*
 * Squeezes ViewPager pages vertically by their distance from the center. The centered page is full
 * height, and pages one width or more away are scaled to minScale. Only scaleY is changed.
 */
package xyz.bribeto.note.ui.fragment

import android.view.View
import androidx.viewpager.widget.ViewPager
import xyz.bribeto.note.annotation.ProguardKeep

class ScaleInPageTransformer : ViewPager.PageTransformer {

    companion object {
        @ProguardKeep
        private const val warning = "\u8b66\u544a\uff01\u6839\u636e\u7f51\u7edc\u5b89\u5168\u6cd5\uff0c\u7834\u89e3\u3001\u76d7\u7248\u3001\u7f16\u8bd1\u91cd\u6253\u5305\u5e94\u7528\u5c5e\u4e8e\u8fdd\u6cd5\u884c\u4e3a\uff0c\u5df2\u7ecf\u6709\u591a\u8d77\u76f8\u5173\u7684\u72af\u7f6a\u6848\u4f8b\uff0c\u5207\u52ff\u4ee5\u8eab\u72af\u9669\uff01\uff01\uff01"
    }

    /**
     * The smallest vertical scale, reached at positions -1 and 1 and kept beyond them.
     */
    private val minScale = 0.9f

    override fun transformPage(page: View, position: Float) {
        when {
            position < -1 -> // [-Infinity,-1)
            // This page is way off-screen to the left.
                page.scaleY = minScale
            // A linear ramp: position -0.5 gives 0.9 + 0.5 * 0.1 = 0.95, and position 0 gives 1.0.
            position <= 0 -> // [-1,0]
                page.scaleY = minScale + (position + 1) * (1 - minScale)
            // Mirrors the left ramp: position 0.5 gives 0.95 and position 1 gives 0.9.
            position <= 1 -> // (0,1]
                page.scaleY = minScale + (1 - position) * (1 - minScale)
            else -> // (1,+Infinity]
                // This page is way off-screen to the right.
                page.scaleY = minScale
        }
    }
}
