/*
 * Draws one filled circle with its own Paint. The color property writes through to the paint and
 * asks for a redraw.
 */
package xyz.bribeto.note.ui.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * A small round dot in the top right corner of its bounds, added to a view's overlay to mark
 * that there is something new (e.g. notes not yet synced).
 */
class DotBadgeDrawable : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var color: Int
        get() = paint.color
        set(value) {
            paint.color = value
            invalidateSelf()
        }

    override fun draw(canvas: Canvas) {
        // Example with 48 px square bounds: the radius is 4, and the centre sits 12 px left of the
        // right edge and 12 px below the top, so the dot stays inside the top-right quarter.
        val radius = bounds.width() / 12f
        canvas.drawCircle(bounds.right - bounds.width() / 4f, bounds.top + bounds.height() / 4f, radius, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * Translucent because only the dot is painted and the rest of the bounds stays clear.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
