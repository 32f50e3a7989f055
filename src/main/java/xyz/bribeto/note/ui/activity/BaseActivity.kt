/*
 * Base for the app's screens: it sets the theme, shows a shared frame (a status bar view, a
 * toolbar and a root container) and adds each subclass's layoutId layout inside that container.
 * The system status bar is made transparent and drawn behind, so the coloured view_statusbar view
 * supplies the visible status bar colour. Views are found through findCachedView, which subclasses
 * may override, and slide transitions play on entry and on finish.
 */
package xyz.bribeto.note.ui.activity

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.extentions.applyWindowColor
import xyz.bribeto.note.util.ColorUtils
import xyz.bribeto.note.util.OSUtils
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.util.VectorDrawableUtils

abstract class BaseActivity : AppCompatActivity() {
    private var context: Context? = null
    private var viewCache: HashMap<Int?, View?>? = null
    protected fun getContext(): Context? {
        return context
    }

    /**
     * Caches views by id. A null result is stored but looked up again on every call, so a view
     * missing at first is found once it exists.
     */
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    fun getStatusBarColor(): Int {
        return statusBarColor
    }

    /**
     * Stays black until onCreate calls setStatusBarColor.
     */
    private var statusBarColor = Color.BLACK
    protected abstract val layoutId: Int
    private fun inflateLayout(layoutId: Int) {
        // Inflates with the root as parent so the layout's params apply, but attaches the view
        // separately with addView.
        val view = LayoutInflater.from(context).inflate(layoutId, findCachedView(R.id.layout_root) as LinearLayout?, false)
        (findCachedView(R.id.layout_root) as LinearLayout?)!!.addView(view)
    }

    /**
     * Setting the status bar view's height to 0 lets content start at the top edge, under the
     * transparent system bar.
     */
    fun makeStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE
            window.statusBarColor = 0
        }
        findCachedView(R.id.view_statusbar)!!.layoutParams.height = 0
    }

    private fun setupToolbar() {
        try {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            if (toolbar != null) {
                toolbar.navigationIcon = getNavigationIcon()
            }
            // Also runs when no toolbar exists, in which case no support action bar is set.
            setSupportActionBar(toolbar)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open fun getNavigationIcon(): Drawable {
        return VectorDrawableUtils.getMenuIcon()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Plays the enter animation only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            playEnterAnimation()
        }
        try {
            // The theme must be set before setContentView so the inflated views use it. The
            // system_dark_theme setting is honoured only where night mode is supported.
            if (OSUtils.isNightModeSupported(this)) {
                setTheme(if (SpUtils.get("system_dark_theme", false)) R.style.AppTheme_Night else ColorUtils.getThemeStyleRes())
            } else {
                setTheme(ColorUtils.getThemeStyleRes())
            }
            setContentView(R.layout.activity_base)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
                window.applyWindowColor(ColorUtils.getWindowBackgroundColor(this))
            }
            // Must be assigned before inflateLayout, which builds its LayoutInflater from this
            // context.
            context = this
            setStatusBarColor(ColorUtils.getPrimaryDarkColor(this))
            inflateLayout(layoutId)
            setupToolbar()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open fun playEnterAnimation() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so the reverse slide replaces the default exit animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ColorUtils.isDarkColor(ColorUtils.getToolbarIconColor(this))) { //白色背景黑色statusbar
                setLightStatusBar()
            }
        }
    }

    fun setLightStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // ORs the flag into the current flags so the fullscreen layout flags set in onCreate
            // are kept. Nothing here clears the flag again.
            var flags = window.decorView.systemUiVisibility
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.decorView.systemUiVisibility = flags
        }
    }

    fun setStatusBarColor(statusBarColor: Int) {
        this.statusBarColor = statusBarColor
        findCachedView(R.id.view_statusbar)!!.setBackgroundColor(statusBarColor)
    }

    companion object {
        @ProguardKeep
        private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
    }
}
