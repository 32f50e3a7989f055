/*
 * Shows the theme preview screen, with views wired in onViewCreated. There, five swatches and the
 * apply button take their colours from the theme of the current context, an image is loaded into
 * the background view, and a ViewPager pages through four fixed ThemeImage entries with a scale
 * transformer. onActivityCreated runs after onViewCreated and makes the status bar transparent
 * when the host is a BaseActivity. Unlike AdvanceThemeAdapter, which resolves colours against each
 * row's theme id, this screen shows only the attributes of the theme already applied.
 */
package xyz.bribeto.note.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.ui.activity.BaseActivity
import xyz.bribeto.note.ui.widget.BackgroundWrapperView
import xyz.bribeto.note.ui.widget.CircleCheckView
import xyz.bribeto.note.ui.widget.gallery.HGallery
import xyz.bribeto.note.util.ColorUtils
import xyz.bribeto.note.util.ScreenUtils

class AdvanceThemeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_advance_theme, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses the activity when attached and falls back to the view's own context, so the colour
        // lookups below always get a non-null Context.
        val context: Context = activity ?: view.context

        // Swatch order follows the theme attributes: primary, primary dark, the two theme text
        // colours, then accent.
        val color1: CircleCheckView = requireView().findViewById(R.id.color1)
        color1.setColor(ColorUtils.getThemeAttrColor(context, R.attr.colorPrimary))

        val color2: CircleCheckView = requireView().findViewById(R.id.color2)
        color2.setColor(ColorUtils.getThemeAttrColor(context, R.attr.colorPrimaryDark))

        val color3: CircleCheckView = requireView().findViewById(R.id.color3)
        color3.setColor(ColorUtils.getThemeAttrColor(context, R.attr.themeTextColor1))

        val color4: CircleCheckView = requireView().findViewById(R.id.color4)
        color4.setColor(ColorUtils.getThemeAttrColor(context, R.attr.themeTextColor2))

        val color5: CircleCheckView = requireView().findViewById(R.id.color5)
        color5.setColor(ColorUtils.getThemeAttrColor(context, R.attr.colorAccent))

        // The apply button uses the accent colour, the same one shown in color5.
        view.findViewById<BackgroundWrapperView>(R.id.btn_apply_theme).apply {
            setBgColor(ColorUtils.getThemeAttrColor(
                    context,
                    R.attr.colorAccent
            ))
        }

        // The image is fetched from a fixed address through the gallery library's loader and shown
        // in iv_bg_blur.
        HGallery.getImageLoader(context).displayImage(
                requireView().findViewById<ImageView>(R.id.iv_bg_blur),
                "http://ww1.sinaimg.cn/large/8c9b876fly1fyvv5pj9r6j20oo0zx1ar.jpg")

        // Each ThemeImage pairs an image address with a label, and all four entries share the same
        // label.
        val list = arrayListOf(
                ThemeImage("https://images.unsplash.com/photo-1546939626-774ee8d62767?ixlib=rb-1.2.1&ixid=YOUR_UNSPLASH_APP_ID&auto=format&fit=crop&w=800&q=60", "a_pink"),
                ThemeImage("https://images.unsplash.com/photo-1546992676-ac0147c0dfef?ixlib=rb-1.2.1&ixid=YOUR_UNSPLASH_APP_ID&auto=format&fit=crop&w=800&q=60", "a_pink"),
                ThemeImage("https://images.unsplash.com/photo-1546971587-02375cbbdade?ixlib=rb-1.2.1&ixid=YOUR_UNSPLASH_APP_ID&auto=format&fit=crop&w=800&q=60", "a_pink"),
                ThemeImage("https://images.unsplash.com/photo-1547002821-e6e8ff75d6ea?ixlib=rb-1.2.1&ixid=YOUR_UNSPLASH_APP_ID&auto=format&fit=crop&w=800&q=60", "a_pink")
        )


        requireView().findViewById<ViewPager>(R.id.viewPager).apply {
            // Converts 48 dp to pixels for the gap between pages.
            pageMargin = ScreenUtils.dpToPx(48f)
            // Keeps two pages alive on each side of the current one; starting at index 1, indices
            // 0 through 3 are all in range, so all four pages stay created.
            offscreenPageLimit = 2
            adapter = ThemePictureAdapter(list)
            // false keeps the normal drawing order, and the transformer is applied to each page as
            // it scrolls.
            setPageTransformer(false, ScaleInPageTransformer())
            // Jumps to the second image without animation, so there is one neighbouring page on
            // the left and two on the right.
            setCurrentItem(1, false)
        }

        // The navigation icon goes back through the activity's own back handling.
        requireView().findViewById<Toolbar>(R.id.toolbar)
                .setNavigationOnClickListener { activity?.onBackPressed() }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only BaseActivity hosts get the transparent status bar; other hosts keep theirs.
        if (activity is BaseActivity) (activity as BaseActivity).makeStatusBarTransparent()
    }

    companion object {
        @ProguardKeep
        private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
    }
}
