/*
 * Maps the app's saved theme choice to an Android style resource and reads colors from that style.
 * The choice is kept in preferences as a string such as "blue", "tran_blue" or "night".
 * getThemeStyleRes reconciles that string with the immersive status bar preference, writes it back
 * and looks it up in themeStyles. The color getters resolve theme attributes against that style
 * rather than the context's current theme. applySystemDarkTheme and applyTheme change the stored
 * string and post an AppThemeChangeEvent, and tintView recolors toolbar children.
 */
package xyz.bribeto.note.util

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.greenrobot.eventbus.EventBus
import xyz.bribeto.note.NoteApp
import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.event.AppThemeChangeEvent

object ColorUtils {

  /**
   * Legacy integer theme ids, used as keys of themeNames. They must stay contiguous from 0,
   * because allThemeStyles and upgradeThemePref treat them as indices bounded by themeNames.size.
   */
  private const val THEME_DEFAULT = 0
  private const val THEME_BLACK = 1
  private const val THEME_BLUE = 2
  private const val THEME_BLUE_GREY = 3
  private const val THEME_BROWN = 4
  private const val THEME_CUSTOM_DARK = 5
  private const val THEME_DEEP_PURPLE = 6
  private const val THEME_GREY = 7
  private const val THEME_INDIGO = 8
  private const val THEME_ORIGIN = 9
  private const val THEME_PINK = 10
  private const val THEME_PINK_LIGHT = 11
  private const val THEME_RED = 12
  private const val THEME_TEAL = 13
  private const val THEME_NIGHT = 14

  /**
   * Theme string to style resource; holds the base names, the "adv_" themes and a "tran_" variant
   * of each, the variant used when the immersive status bar is on.
   */
  private val themeStyles: ArrayMap<String, Int>
  /**
   * Legacy id to base theme name; it holds only the fifteen base themes, so the "adv_" themes
   * never appear in allThemeStyles.
   */
  private val themeNames: ArrayMap<Int, String>

  init {
    themeNames = ArrayMap()
    themeNames[THEME_DEFAULT] = "default"
    themeNames[THEME_BLACK] = "black"
    themeNames[THEME_BLUE] = "blue"
    themeNames[THEME_BLUE_GREY] = "blue_grey"
    themeNames[THEME_BROWN] = "brown"
    themeNames[THEME_CUSTOM_DARK] = "custom_dark"
    themeNames[THEME_DEEP_PURPLE] = "deep_purple"
    themeNames[THEME_GREY] = "grey"
    themeNames[THEME_INDIGO] = "indigo"
    themeNames[THEME_ORIGIN] = "origin"
    themeNames[THEME_PINK] = "pink"
    themeNames[THEME_PINK_LIGHT] = "pink_light"
    themeNames[THEME_RED] = "red"
    themeNames[THEME_TEAL] = "teal"
    themeNames[THEME_NIGHT] = "night"
  }

  init {
    themeStyles = ArrayMap()
    themeStyles[""] = R.style.AppTheme_Default
    themeStyles["default"] = R.style.AppTheme_Default
    themeStyles["black"] = R.style.AppTheme_Black
    themeStyles["blue"] = R.style.AppTheme_Blue
    themeStyles["blue_grey"] = R.style.AppTheme_BlueGrey
    themeStyles["brown"] = R.style.AppTheme_Brown
    themeStyles["custom_dark"] = R.style.AppTheme_Custom_Dark
    themeStyles["deep_purple"] = R.style.AppTheme_DeepPurple
    themeStyles["grey"] = R.style.AppTheme_Grey
    themeStyles["indigo"] = R.style.AppTheme_Indigo
    themeStyles["origin"] = R.style.AppTheme_Orange
    themeStyles["pink"] = R.style.AppTheme_Pink
    themeStyles["pink_light"] = R.style.AppTheme_PinkLight
    themeStyles["red"] = R.style.AppTheme_Red
    themeStyles["teal"] = R.style.AppTheme_Teal

    themeStyles["adv_pink"] = R.style.AppTheme_Adv_pink
    themeStyles["night"] = R.style.AppTheme_Night
    themeStyles["adv_beige"] = R.style.AppTheme_Adv_beige
    themeStyles["adv_nig_blue"] = R.style.AppTheme_Adv_night_blue
    themeStyles["adv_red"] = R.style.AppTheme_Adv_red
    themeStyles["adv_blue"] = R.style.AppTheme_Adv_blue
    themeStyles["adv_white"] = R.style.AppTheme_Adv_white
    themeStyles["adv_a_black"] = R.style.AppTheme_Adv_A_Black
    themeStyles["adv_b_white"] = R.style.AppTheme_Adv_B_WHITE
    themeStyles["adv_rice"] = R.style.AppTheme_Adv_rice


    themeStyles["tran_default"] = R.style.AppTheme_Default_tran
    themeStyles["tran_black"] = R.style.AppTheme_Black_tran
    themeStyles["tran_blue"] = R.style.AppTheme_Blue_tran
    themeStyles["tran_blue_grey"] = R.style.AppTheme_BlueGrey_tran
    themeStyles["tran_brown"] = R.style.AppTheme_Brown_tran
    themeStyles["tran_custom_dark"] = R.style.AppTheme_Custom_Dark_tran
    themeStyles["tran_deep_purple"] = R.style.AppTheme_DeepPurple_tran
    themeStyles["tran_grey"] = R.style.AppTheme_Grey_tran
    themeStyles["tran_indigo"] = R.style.AppTheme_Indigo_tran
    themeStyles["tran_origin"] = R.style.AppTheme_Orange_tran
    themeStyles["tran_pink"] = R.style.AppTheme_Pink_tran
    themeStyles["tran_pink_light"] = R.style.AppTheme_PinkLight_tran
    themeStyles["tran_red"] = R.style.AppTheme_Red_tran
    themeStyles["tran_teal"] = R.style.AppTheme_Teal_tran

    themeStyles["tran_adv_pink"] = R.style.AppTheme_Adv_pink_tran
    // Unlike the other "tran_" keys, this one maps to the same style as "night".
    themeStyles["tran_night"] = R.style.AppTheme_Night
    themeStyles["tran_adv_beige"] = R.style.AppTheme_Adv_beige_tran
    themeStyles["tran_adv_nig_blue"] = R.style.AppTheme_Adv_night_blue_tran
    themeStyles["tran_adv_red"] = R.style.AppTheme_Adv_red_tran
    themeStyles["tran_adv_blue"] = R.style.AppTheme_Adv_blue_tran
    themeStyles["tran_adv_white"] = R.style.AppTheme_Adv_white_tran
    themeStyles["tran_adv_a_black"] = R.style.AppTheme_Adv_A_Black_tran
    themeStyles["tran_adv_b_white"] = R.style.AppTheme_Adv_B_WHITE_tran
    themeStyles["tran_adv_rice"] = R.style.AppTheme_Adv_rice_tran

  }

  /**
   * 根据沉浸状态栏设置返回对应的 Theme
   */
  fun getThemeStyleRes(): Int {
    // Every call also writes the reconciled string back through saveTheme, so each color getter
    // below updates the stored preference as a side effect.
    val immerseStatusBar = SpUtils.get<Boolean>(STATUS_BAR_COLOR, false)
    var themeStr = getThemeStr()
    // The prefix is added or stripped so the stored string always agrees with the status bar
    // setting; for example "blue" with immersion on becomes "tran_blue" and resolves to
    // AppTheme_Blue_tran.
    if (immerseStatusBar && !themeStr.startsWith("tran_")) {
      themeStr = "tran_$themeStr"
    }

    if (!immerseStatusBar && themeStr.startsWith("tran_")) {
      themeStr = themeStr.substring("tran_".length)
    }
    saveTheme(themeStr)
    val style: Int? = themeStyles[themeStr]
    // Any string missing from themeStyles falls back to the default style.
    return style ?: R.style.AppTheme_Default
  }

  fun getColor(@ColorRes colorId: Int): Int {
    return ContextCompat.getColor(NoteApp.app, colorId)
  }

  /**
   * alpha must already sit in the top byte, not be a 0–255 value; for example color 0xFF2196F3
   * with the default gives 0x302196F3.
   */
  @JvmOverloads
  fun withAlpha(@ColorInt color: Int, alpha: Int = 0x30000000): Int {
    return alpha or (color and 0x00ffffff)
  }

  /**
   * Resolves against the saved app theme, not against context's own theme, so the result follows
   * the preference even in a context themed differently.
   */
  fun getThemeAttrColor(context: Context, @AttrRes attr: Int): Int {
    return resolveAttrColor(context, getThemeStyleRes(), attr)
  }

  /**
   * A missing attribute yields Color.TRANSPARENT. Any exception, including the one thrown for a
   * null context by the !! operator, yields Color.BLACK, and the TypedArray is recycled on every
   * path.
   */
  fun resolveAttrColor(context: Context?, theme: Int, attr: Int): Int {
    var a: TypedArray? = null
    try {
      a = context!!.obtainStyledAttributes(theme, intArrayOf(attr))
      return a.getColor(0, Color.TRANSPARENT)
    } catch (e: Exception) {
      return Color.BLACK
    } finally {
      a?.recycle()
    }
  }

  fun setStatusBarColor(activity: Activity, @ColorInt color: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      val window = activity.window
      // The window draws its own status bar background only with this flag set and the translucent
      // flag cleared; below API 21 the call does nothing.
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
      window.statusBarColor = color
    }
  }

  /**
   * Switches to the night theme when the system is in dark mode,
   * and back to the last saved theme when it is not.
   */
  fun applySystemDarkTheme(context: Context?) {
    // Nothing happens unless the user has turned on following the system dark mode.
    val enableSystemDarkTheme = SpUtils.get<Boolean>(SYSTEM_DARK_THEME, false)
    if (!enableSystemDarkTheme) return

    val isSystemNight = OSUtils.isDarkOs(context)

    when {
      isSystemNight -> {
        if (isNightTheme()) return // if already in night mode, ignore.
        SpUtils.put("last_theme_str", getThemeStr()) // save last theme, when the mode change back to day, apply it.
        applyTheme(THEME_NIGHT_MODE)
      }

      // The system is in day mode while the app is still on the night theme, so the theme saved
      // before switching to night is restored.
      isNightTheme() -> {
        val lastThemeStr: String = SpUtils.get("last_theme_str", "")
        applyTheme(lastThemeStr)
      }

      else -> return // current day theme
    }
  }

  /**
   * Some time you should adapt icon tint of toolbar by current theme
   * <p/>
   * The "theme" is ambient
   */
  fun applyToolbarIconTint(toolbar: View?, fab: FloatingActionButton? = null) {
    if (toolbar == null) return
    val context = toolbar.context
    // The icon color comes from the saved app theme through getThemeAttrColor.
    val iconTintColor = getThemeAttrColor(context, R.attr.themeToolbarIconColor)

    applyTint(toolbar, fab, iconTintColor)
  }

  /**
   * The fab argument is accepted but only root is tinted.
   */
  fun applyTint(root: View?, fab: FloatingActionButton?, iconTintColor: Int) {
    tintView(root, iconTintColor)
  }


  /**
   * Recurses through view groups. Each call catches its own exceptions, so a failure in one
   * child's subtree is printed and the loop still moves on to its siblings.
   */
  private fun tintView(view: View?, color: Int) {
    try {
      // ActionMenuItemView is also a TextView, so after its icon is tinted here the TextView
      // branch below sets its text color too.
      if (view is ActionMenuItemView) {
        val compoundDrawable = DrawableUtils.tintDrawable(view.compoundDrawables[0],
          ColorStateList.valueOf(color))
        view.setMenuItemIcon(compoundDrawable)
      }
      if (view is ImageView) {
        // SRC_IN keeps the image's alpha shape and replaces every visible pixel with color.
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN)
      } else if (view is TextView) {
        view.setTextColor(color)
      } else if (view is androidx.appcompat.widget.LinearLayoutCompat) {
        for (i in 0..view.childCount) {
          tintView(view.getChildAt(i), color)
        }
      } else if (view is ViewGroup) {
        (0..view.childCount)
          .forEach { tintView(view.getChildAt(it), color) }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * setCompoundDrawables draws nothing unless bounds are set, so the bounds are first set to the
   * drawable's intrinsic size.
   */
  private fun ActionMenuItemView.setMenuItemIcon(iconDrawable: Drawable) {
    iconDrawable.setBounds(0, 0, iconDrawable.intrinsicWidth, iconDrawable.intrinsicHeight)
    this.setCompoundDrawables(iconDrawable, null, null, null)
  }

  /**
   * Only saves the string and announces the change; the event's subscribers decide how to reapply
   * the theme.
   */
  private fun applyTheme(themeString: String) {
    saveTheme(themeString)
    EventBus.getDefault().post(AppThemeChangeEvent())
  }

  fun saveTheme(themeStr: String) {
    SpUtils.put(KEY_THEME_STR, themeStr)
  }

  fun getThemeStr(): String {
    return SpUtils.get(KEY_THEME_STR, "")
  }

  /**
   * Reverse lookup by linear scan. Several keys share a style ("" and "default", "night" and
   * "tran_night"), so the name returned is whichever matching key the map yields first; an unknown
   * id gives "default".
   */
  fun getThemeName(styleResId: Int): String {
    for (themeName in themeStyles.keys) {
      if (themeStyles[themeName] != null && themeStyles[themeName] == styleResId) {
        return themeName
      }
    }
    return "default"
  }

  fun getPrimaryColor(context: Context?): Int {
    // A null context falls back to the application context; the same holds for each color getter
    // below.
    return resolveAttrColor(context ?: NoteApp.app, getThemeStyleRes(), R.attr.colorPrimary)
  }

  fun getAccentColor(context: Context?): Int {
    return resolveAttrColor(context ?: NoteApp.app, getThemeStyleRes(), R.attr.colorAccent)
  }

  fun isNightTheme(): Boolean {
    // A substring test, so "tran_night" and any other string containing "night" also count as the
    // night theme.
    return getThemeStr().contains(THEME_NIGHT_MODE)
  }

  fun isDarkColor(color: Int): Boolean {
    // Luminance with the 0.299/0.587/0.114 weights. White gives 1 - 1 = 0, not dark. Pure red
    // gives 1 - 0.299 = 0.701, dark. Grey 128 gives about 0.498, not dark, while grey 127 gives
    // about 0.502, dark.
    return 1 - (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114) / 255 >= 0.5
  }

  fun getTextColorPrimary(context: Context?): Int {
    return resolveAttrColor(context ?: NoteApp.app, getThemeStyleRes(), R.attr.themeTextColor1)
  }

  fun getTextColorSecondary(context: Context?): Int {
    return resolveAttrColor(context ?: NoteApp.app, getThemeStyleRes(), R.attr.themeTextColor2)
  }


  fun getPrimaryDarkColor(context: Context?): Int {
    return resolveAttrColor(context ?: NoteApp.app, getThemeStyleRes(), R.attr.colorPrimaryDark)
  }

  fun getToolbarIconColor(context: Context?): Int {
    return resolveAttrColor(context ?: NoteApp.app, getThemeStyleRes(), R.attr.themeToolbarIconColor)
  }

  fun getWindowBackgroundColor(context: Context?): Int {
    return resolveAttrColor(context ?: NoteApp.app, getThemeStyleRes(), R.attr.themeWindowBackgroundColor)
  }

  fun getContentBackgroundColor(context: Context?): Int {
    return resolveAttrColor(context ?: NoteApp.app, getThemeStyleRes(), R.attr.themeContentBackgroundColor)
  }

  /**
   * One style per legacy id, in id order. The "tran_" variant is chosen when immersion is on, with
   * the default style for any missing entry.
   */
  val allThemeStyles: IntArray
    get() {
      val immerse = SpUtils.get<Boolean>(STATUS_BAR_COLOR, false)
      val styles = IntArray(themeNames.size)
      for (i in styles.indices) {
        // This reads themeNames by key, which equals the index only while the ids stay contiguous
        // from 0.
        val s = themeNames[i]
        styles[i] = themeStyles[if (immerse) "tran_$s" else s] ?: R.style.AppTheme_Default
      }
      return styles
    }

  /**
   * Runs once, guarded by the has_upgrade_theme flag. It converts the old integer "theme"
   * preference into the theme string; for example old id 2 with immersion on is stored as
   * "tran_blue".
   */
  fun upgradeThemePref() {
    val hasUpgrade = SpUtils.get("has_upgrade_theme", false)
    if (!hasUpgrade) {
      var oldThemeKey = SpUtils.get("theme", THEME_DEFAULT)
      // Out-of-range old ids, negative or at least the number of base themes, fall back to the
      // default theme.
      if (oldThemeKey >= themeNames.size || oldThemeKey < 0) oldThemeKey = THEME_DEFAULT
      val s = themeNames[oldThemeKey]
      val immerse = SpUtils.get<Boolean>(STATUS_BAR_COLOR, false)
      SpUtils.put(KEY_THEME_STR, if (immerse) "tran_" + s else s)
      SpUtils.put("has_upgrade_theme", true)
    }
  }


  /**
   * Preference key of the boolean immersive status bar setting, which decides whether "tran_"
   * styles are used.
   */
  const val STATUS_BAR_COLOR = "statusbar_color"

  private const val KEY_THEME_STR = "theme_str"
  /**
   * Used both as the stored theme string for night mode and as the substring that isNightTheme
   * looks for.
   */
  private const val THEME_NIGHT_MODE = "night"

  private const val SYSTEM_DARK_THEME = "system_dark_theme"

  @ProguardKeep
  private const val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
}
