/*
 * Builds the about screen: setupViews gives the host activity's toolbar a tinted back arrow that
 * finishes the activity, fills the name and intro texts, recolours the status bar when the host is
 * a BaseActivity, and fades in the pro button that opens LoginActivity2. All of these steps sit in
 * one try block, so the first exception, such as a missing or wrongly typed view, skips every
 * later step and only prints its stack trace.
 */
package xyz.bribeto.note.ui.fragment

import android.content.res.ColorStateList
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.google.android.material.button.MaterialButton

import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.ui.activity.BaseActivity
import xyz.bribeto.note.ui.activity.LoginActivity2
import xyz.bribeto.note.util.ColorUtils
import xyz.bribeto.note.util.DrawableUtils
import xyz.bribeto.note.util.VectorDrawableUtils

class AboutFragment : BaseFragment() {

    /**
     * Assigned once in init and returned by getLayoutResId.
     */
    private val layoutId: Int
    init {
        setRefreshEnabled(false)
        layoutId = R.layout.fragment_about
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    override fun setupViews() {
        // The toolbar is looked up on the activity, not on this fragment's view; if the activity
        // is null or has no such view, the ?. chain skips the icon and the listener.
        try {
            (activity?.findViewById(R.id.toolbar) as Toolbar?)?.navigationIcon =
                DrawableUtils.tintDrawable(
                    VectorDrawableUtils.getBackArrowIcon(activity),
                    ColorStateList.valueOf(ColorUtils.getTextColorSecondary(activity))
                )
            (activity?.findViewById(R.id.toolbar) as Toolbar?)?.setNavigationOnClickListener { activity?.finish() }
            // requireView throws if the fragment has no view yet, and the catch below then
            // swallows it along with the rest of setup.
            requireView().findViewById<TextView>(R.id.tv_version).text =
                getString(R.string.app_name) + "  2.9.9"
            // R.string.intro is a format string that is filled with a fixed argument here.
            requireView().findViewById<TextView>(R.id.tv_update).text =
                getString(R.string.intro, 136)
            // Status bar styling is applied only when the host is a BaseActivity; other hosts keep
            // their own.
            if (activity is BaseActivity) {
                (activity as BaseActivity).setLightStatusBar()
                (activity as BaseActivity).setStatusBarColor(ColorUtils.getWindowBackgroundColor(activity))
            }
            val favorite = requireView().findViewById<MaterialButton>(R.id.fav_pro)
            // the pro button starts hidden and scales in after a short delay
            favorite.scaleX = 0f
            favorite.scaleY = 0f
            favorite.alpha = 0f
            // The delayed action runs after setupViews has returned, so it is outside the try
            // block; it finds the button again through view?, so if the view is destroyed within
            // the 600 ms it does nothing.
            favorite.postDelayed({
                view?.findViewById<MaterialButton>(R.id.fav_pro)?.animate()?.alpha(1f)?.scaleX(1f)
                    ?.scaleY(1f)?.start()
            }, 600L)
            requireView().findViewById<MaterialButton>(R.id.fav_pro).setOnClickListener {
                // Passes a fixed source label to LoginActivity2.start.
                LoginActivity2.start(context, from = "clk_about_pro")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        @ProguardKeep
        private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
    }
}
