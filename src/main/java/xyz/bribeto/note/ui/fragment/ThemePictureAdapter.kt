/*
 * Serves theme images to a ViewPager as an endless strip that cycles through the list. Each page
 * maps to a theme by its position modulo the list size. Each theme's ImageView is kept in
 * viewCache, so coming back to a theme reuses the view and its loaded image instead of loading it
 * again.
 */
package xyz.bribeto.note.ui.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.collection.ArrayMap
import androidx.viewpager.widget.PagerAdapter
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.ui.widget.gallery.HGallery

class ThemePictureAdapter(private val themes: List<ThemeImage>) : PagerAdapter(){

    companion object {
        @ProguardKeep
        private const val warning = "\u8b66\u544a\uff01\u6839\u636e\u7f51\u7edc\u5b89\u5168\u6cd5\uff0c\u7834\u89e3\u3001\u76d7\u7248\u3001\u7f16\u8bd1\u91cd\u6253\u5305\u5e94\u7528\u5c5e\u4e8e\u8fdd\u6cd5\u884c\u4e3a\uff0c\u5df2\u7ecf\u6709\u591a\u8d77\u76f8\u5173\u7684\u72af\u7f6a\u6848\u4f8b\uff0c\u5207\u52ff\u4ee5\u8eab\u72af\u9669\uff01\uff01\uff01"
    }

    /**
     * Keyed by theme index rather than page position, so it holds at most one view per theme.
     */
    private val viewCache = ArrayMap<Int, View>()
    override fun getCount(): Int {
        // Gives endless paging, because every position is folded back onto the list.
        return Int.MAX_VALUE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // With three themes, position 7 maps to index 1. An empty list makes this a modulo by
        // zero, which throws.
        var themeIndex = position%themes.size
        var view = viewCache[themeIndex]
        // A cached view still shown on another page can't be added twice, so a new one is made.
        if (view == null || view.parent != null) {
            view = ImageView(container.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
            themes[themeIndex].let { HGallery.getImageLoader(container.context).displayImage(view as ImageView,it.getImage()) }
            viewCache[themeIndex] = view
        }
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The returned view is also the key object that isViewFromObject compares against.
        return view!!
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Removes the view from the pager but leaves it in viewCache for reuse.
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

}
