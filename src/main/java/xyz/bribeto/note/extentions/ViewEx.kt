/*
 * Helpers for views and windows, called from both Kotlin and Java: visibility switches, soft
 * keyboard control, Glide loading with rounded corners, tinting, recursive text colouring, and
 * window background, navigation bar and status bar colours. The show/hide and showView/hideView
 * names all lead to visible and gone.
 */
package xyz.bribeto.note.extentions

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import xyz.bribeto.note.ui.GlideRoundBitmap
import xyz.bribeto.note.util.ColorUtils

/*
 * View and window helpers. Several are called both as extensions (view.show()) and as plain
 * functions (show(view)); the plain forms carry a JvmName so that both fit in this file, and Java
 * reaches the extension forms (ViewExKt.show(view)).
 */

fun View.visible() {
    visibility = View.VISIBLE
}

@JvmName("visibleOf")
fun visible(view: View) = view.visible()

fun View.gone() {
    // GONE, unlike INVISIBLE, also frees the space the view took in its layout.
    visibility = View.GONE
}

@JvmName("goneOf")
fun gone(view: View) = view.gone()

fun View.show() = visible()

@JvmName("showOf")
fun show(view: View) = view.show()

fun View.hide() = gone()

@JvmName("hideOf")
fun hide(view: View) = view.hide()

fun View.showView() = visible()

fun View.hideView() = gone()

/**
 * INVISIBLE and GONE both give false.
 */
fun View.isViewVisible(): Boolean = visibility == View.VISIBLE

fun View.hideKeyboard() {
    // The window token ties the hide request to the window the view is attached to.
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

@JvmName("hideKeyboardOf")
fun hideKeyboard(view: View) = view.hideKeyboard()

/**
 * Focuses the view and opens the soft keyboard for it.
 */
fun showKeyboard(view: View) {
    // Focus comes first because showSoftInput acts on the view that holds input focus.
    view.requestFocus()
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // SHOW_IMPLICIT marks the request as not coming from an explicit user action.
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

fun EditText.showSoftInput() = showKeyboard(this)

/**
 * Loads a local path or URL into the view with corners rounded by radiusPx.
 */
fun loadImage(imageView: ImageView, path: String?, radiusPx: Int) {
    // The load is tied to the view's context, and the transform rounds the decoded bitmap before
    // it is set into the view.
    Glide.with(imageView.context)
        .load(path)
        .transform(GlideRoundBitmap(imageView.context, radiusPx))
        .into(imageView)
}

/**
 * Tints the icons and texts of the view and all views inside it.
 */
fun applyTint(view: View?, color: Int) = ColorUtils.applyTint(view, null, color)

/**
 * Sets the text colour of every TextView in the view's tree.
 */
fun View.applyTextColor(color: Int) {
    // A TextView is coloured and recursion stops there. A ViewGroup passes the colour on to each
    // child. Any other view is left as it is. EditText and Button are TextViews, so they are
    // coloured too.
    if (this is TextView) {
        setTextColor(color)
    } else if (this is ViewGroup) {
        for (i in 0 until childCount) {
            getChildAt(i).applyTextColor(color)
        }
    }
}

fun applyNavigationBarColor(window: Window, color: Int) {
    window.navigationBarColor = color
}

/**
 * Gives the window a plain background of that colour.
 */
fun Window.applyWindowColor(color: Int) {
    // A new ColorDrawable replaces any previous window background and fills the whole window
    // behind the content.
    setBackgroundDrawable(ColorDrawable(color))
}

fun Window.setWindowColor(color: Int) = applyWindowColor(color)

@JvmName("setWindowColorOf")
fun setWindowColor(window: Window, color: Int) = window.setWindowColor(color)

fun Window.setWindowStatusBarColor(color: Int) {
    statusBarColor = color
}

@JvmName("setWindowStatusBarColorOf")
fun setWindowStatusBarColor(window: Window, color: Int) = window.setWindowStatusBarColor(color)
