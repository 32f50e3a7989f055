/*
 * Base fragment that inflates the layout from getLayoutResId, then runs the subclass's setupViews
 * and recolors the icons of the activity's toolbar. The recoloring registers a global-layout
 * listener that reapplies the tint on successive layout passes and removes itself after a capped
 * count. It keeps that count and a reentry flag in fragment fields, which it reads through the
 * getters and setters. Helpers hide or force-toggle the soft keyboard.
 */
package xyz.bribeto.note.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.util.ColorUtils

abstract class BaseFragment : Fragment() {
    /**
     * Counts the tint passes made since the last refreshToolbar call; every listener still
     * attached shares this one counter.
     */
    private var refreshCount = 0
    private var refreshing: Boolean = false
    /**
     * Read only when refreshToolbar runs, so it must be set before onViewCreated to stop the first
     * tint.
     */
    private var refreshEnabled: Boolean = true

    companion object {
        @ProguardKeep
        private const val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
    }

    protected abstract fun getLayoutResId(): Int

    protected abstract fun setupViews()

    fun setRefreshCount (count:Int){
        refreshCount = count
    }
    fun setRefreshEnabled(enabled: Boolean) {
        refreshEnabled = enabled
    }
    /**
     * Hides the keyboard from the focused view's window; with nothing focused, the token passed is
     * null.
     */
    fun hideKeyboard(clearFocus: Boolean = true) {
        val focusedView = activity?.currentFocus
        if (clearFocus && focusedView != null) {
            focusedView.clearFocus()
        }
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val token = focusedView?.applicationWindowToken
        imm.hideSoftInputFromWindow(token, 0)
    }

    fun setRefreshing(refreshing: Boolean) {
        this.refreshing = refreshing
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity?.findViewById<View>(R.id.toolbar)?.run {
            viewTreeObserver.removeOnDrawListener {

            }
        }
        clearViewCache()
    }

    fun getRefreshCount(): Int {
        return refreshCount
    }

    fun isRefreshing(): Boolean {
        return refreshing
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any exception is printed and swallowed, so a failing setupViews also skips
        // refreshToolbar.
        try {
            setupViews()
            refreshToolbar()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open fun refreshToolbar() {
        try {
            if (!refreshEnabled) return
            val toolbar = activity?.findViewById<View>(R.id.toolbar)
            // Resetting here means a repeat call restarts the pass budget for every listener still
            // attached.
            refreshCount = 0
            if (toolbar != null) {
                val context = toolbar.context
                // True only when the color's top (alpha) byte is zero: 0x00123456 or 0xFFFFFF
                // gives 0x00FFFFFF, which is equal, while 0xFF000000 gives 0xFFFFFFFF, which is
                // not.
                val darkTheme = (ColorUtils.getThemeAttrColor(context, R.attr.themeToolbarIconColor) or 0xFFFFFF) == 0xFFFFFF
                toolbar.viewTreeObserver.addOnGlobalLayoutListener( object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Passes run while the count is at most the cap, so with one listener the
                        // tint is applied 3 times when darkTheme is true, or 11 times otherwise,
                        // before the listener detaches.
                        if (getRefreshCount() > if (darkTheme) 2 else 10) {
                            toolbar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            return
                        }
                        if (isRefreshing()) return // 阻止重复回调
                        setRefreshing(true)
                        setRefreshCount(getRefreshCount() + 1)
                        ColorUtils.applyToolbarIconTint(toolbar)
                        setRefreshing(false)
                    }
                })
            }
        } catch (ignored: Exception) {
        }

    }
    open fun clearViewCache() {
        viewCache?.clear()
    }
    private var viewCache: HashMap<Int, View>? = null




    // 切换软键盘（强制显示）
    fun toggleKeyboard() {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }
}
