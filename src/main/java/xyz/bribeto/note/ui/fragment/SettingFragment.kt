/*
 * Builds and drives the settings screen. setupViews fills labels and switches from SpUtils
 * preferences and wires every row's click and long-click handlers; rows behind
 * Constants.packageMatches open LoginActivity2 instead when it is false. Changes are written to
 * SpUtils, then broadcast over EventBus (AppThemeChangeEvent, UpdateMainMenuEvent,
 * RefreshNoteListEvent) so other screens can react. Theme and language changes end in
 * restartSettingActivity, which reopens this fragment in a new CommonActivity with no transition.
 * The fragment registers with EventBusWrapper in setupViews and unregisters in onDestroyView, and
 * the passcode flow shares lockEnabled between toggleLock and the PasscodeEvent handler.
 */
package xyz.bribeto.note.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope

import com.evernote.client.android.login.EvernoteLoginFragment

import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.default
import id.zelory.compressor.constraint.destination

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.constant.Constants
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.event.AppThemeChangeEvent
import xyz.bribeto.note.event.ChooseFontEvent
import xyz.bribeto.note.event.OnEvernoteLoginEvent
import xyz.bribeto.note.event.PasscodeEvent
import xyz.bribeto.note.event.RefreshNoteListEvent
import xyz.bribeto.note.event.UpdateMainMenuEvent
import xyz.bribeto.note.extentions.asyncWithLifecycle
import xyz.bribeto.note.extentions.hide
import xyz.bribeto.note.extentions.show
import xyz.bribeto.note.extentions.startAct
import xyz.bribeto.note.lib.ActivityResultManager
import xyz.bribeto.note.model.PreviewConfig
import xyz.bribeto.note.net.NetClient
import xyz.bribeto.note.ui.activity.BackupActivity
import xyz.bribeto.note.ui.activity.BaseActivity
import xyz.bribeto.note.ui.activity.CommonActivity
import xyz.bribeto.note.ui.activity.LoginActivity2
import xyz.bribeto.note.ui.activity.PasscodeActivity
import xyz.bribeto.note.ui.widget.CircleCheckView
import xyz.bribeto.note.ui.widget.gallery.GridImageActivity
import xyz.bribeto.note.util.ClipboardUtils
import xyz.bribeto.note.util.ColorUtils
import xyz.bribeto.note.util.ConfigUtils
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.util.LanguageUtil
import xyz.bribeto.note.util.NoteHelper
import xyz.bribeto.note.util.NoteUtils
import xyz.bribeto.note.util.ScreenUtils
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.util.StringUtils
import xyz.bribeto.note.util.ToastUtils
import xyz.bribeto.note.util.VectorDrawableUtils
import xyz.bribeto.note.wrapper.EventBusWrapper
import xyz.bribeto.note.wrapper.EvernoteClient

/**
 * Settings screen fragment; as an EvernoteLoginFragment.ResultCallback it only forwards the login
 * result onto the event bus.
 */
class SettingFragment : BaseFragment(), EvernoteLoginFragment.ResultCallback {
    private var toolbar: Toolbar? = null
    /**
     * Snapshot of the lock switch taken in toggleLock before PasscodeActivity opens; onReciveEvent
     * reads it later, where true means the lock was on and a confirmed passcode should remove it.
     */
    private var lockEnabled: Boolean = false
    private var evernoteClient: EvernoteClient? = null
    /**
     * Loaded once in setupViews; tv_evernote shows this label when the client reports a login, and
     * evernoteText otherwise, both in setupViews and again in onResume.
     */
    private var evernoteExitText: String? = null
    private var evernoteText: String? = null
    private var previewConfig: PreviewConfig? = null

    override fun getLayoutResId() = R.layout.fragment_setting

    override fun setupViews() {
        evernoteText = getString(R.string.evernote)
        evernoteExitText = getString(R.string.evernote_exit)
        requireView().findViewById<TextView>(R.id.tv_version).text = "v2.9.9 build 136"
        // Kept in a field so onResume can recheck the login state each time the screen returns.
        evernoteClient = EvernoteClient.getInstance(context)
        requireView().findViewById<TextView>(R.id.tv_evernote).text = if (evernoteClient?.isLoggedIn == true) evernoteExitText else evernoteText
        // Must be paired with the unregister in onDestroyView, otherwise the subscriber methods
        // below keep receiving events after the view is gone.
        EventBusWrapper.register(this)
        activity?.title = getString(R.string.setting)
        // The toolbar belongs to the hosting activity, not to this fragment's layout; it is kept
        // because applyThemeColor animates its background.
        toolbar = activity?.findViewById<View>(R.id.toolbar) as Toolbar
        toolbar?.setNavigationIcon(VectorDrawableUtils.getBackArrowIcon(this.activity))
        toolbar?.setNavigationOnClickListener { activity?.finish() }
        previewConfig = ConfigUtils.loadPreviewConfig(context)

        requireView().findViewById<FrameLayout>(R.id.layout_vip).setOnClickListener { LoginActivity2.start(context, "clk_setting_vip") }
        requireView().findViewById<LinearLayout>(R.id.layout_bp).setOnClickListener {
            // Shows an info dialog whose positive button copies a fixed string to the clipboard.
            AlertDialog.Builder(this.activity!!)
                    .setTitle(getString(R.string.bp))
                    .setMessage(getString(R.string.bp_msg))
                    .setPositiveButton(R.string.copy) { _, _ -> ClipboardUtils.copyText(context, "example_user") }
                    .show()
        }
        requireView().findViewById<LinearLayout>(R.id.layout_private).setOnClickListener { v -> WebviewFragment.start(v.context, "http://docs.example/note-help/privacy-zh.html") }
        val tvLanguage = requireView().findViewById<TextView>(R.id.tv_language)


        tvLanguage?.setOnClickListener {
            val activity = this.activity ?: return@setOnClickListener
            // Maps the stored language key to a list index; an unset or unknown value selects
            // index 0, so the order must match R.array.language_arr.
            val selectIndex: Int = when (SpUtils.get("language", "")) {
                "language_us" -> 1
                "language_zh" -> 2
                "language_jp" -> 3
                else -> 0
            }
            AlertDialog.Builder(activity)
                    .setSingleChoiceItems(R.array.language_arr, selectIndex) { dialog, which ->
                        dialog.dismiss()
                        // Inverse of the mapping above; index 0 stores an empty string, which the
                        // lookup maps back to 0. Choosing index 2 stores "language_zh", and
                        // reopening the dialog preselects 2.
                        val str = when (which) {
                            1 -> "language_us"
                            2 -> "language_zh"
                            3 -> "language_jp"
                            else -> ""
                        }
                        // The preference is saved before the locale is applied and the screen
                        // restarted, so the recreated activity loads its strings in the chosen
                        // language.
                        SpUtils.put("language", str)
                        LanguageUtil.applyLocale(activity)
                        EventBus.getDefault().post(AppThemeChangeEvent())
                        restartSettingActivity()
                    }.show()
        }


        requireView().findViewById<LinearLayout>(R.id.tv_share)?.setOnClickListener { shareApp() }

        // These labels show the stored file paths; an empty string means no custom file is set.
        requireView().findViewById<TextView>(R.id.tv_main_bg_path)?.text = SpUtils.get("path_main_bg", "")
        requireView().findViewById<TextView>(R.id.tv_menu_bg_path)?.text = SpUtils.get("path_menu_bg", "")
        requireView().findViewById<TextView>(R.id.tv_editor_bg_path)?.text = SpUtils.get("path_editor_bg", "")
        requireView().findViewById<TextView>(R.id.tv_menu_avatar_path)?.text = SpUtils.get("path_avatar_bg", "")
        requireView().findViewById<TextView>(R.id.tv_font_path)?.text = SpUtils.get("path_app_font", "")

        // Each call binds one row to its label and its preference key, so picking or long-press
        // clearing an image only touches that key.
        initCustomBg(requireView().findViewById(R.id.layout_custom_bg), requireView().findViewById(R.id.tv_main_bg_path), "path_main_bg", FileUtils.getImagePath("bg_main.png"))
        initCustomBg(requireView().findViewById(R.id.layout_custom_editor_bg), requireView().findViewById(R.id.tv_editor_bg_path), "path_editor_bg", FileUtils.getImagePath("bg_editor.png"))
        initCustomBg(requireView().findViewById(R.id.layout_custom_menu_bg), requireView().findViewById(R.id.tv_menu_bg_path), "path_menu_bg", FileUtils.getImagePath("bg_menu.png"))
        initCustomBg(requireView().findViewById(R.id.layout_custom_menu_avatar), requireView().findViewById(R.id.tv_menu_avatar_path), "path_avatar_bg", FileUtils.getImagePath("avatar_menu.png"))

        // Premium row: without a package match it opens the login screen; otherwise the chosen
        // font comes back later as a ChooseFontEvent.
        requireView().findViewById<FrameLayout>(R.id.layout_custom_font).setOnClickListener {
            if (!Constants.packageMatches) {
                startLoginActivity("clk_setting_font")
                return@setOnClickListener
            }
            CommonActivity.startFragment(context, FontChooseFragment::class.java)
        }


        // Long-press resets the font preference and clears the label to match; returning true
        // consumes the long press so no click follows.
        requireView().findViewById<FrameLayout>(R.id.layout_custom_font).setOnLongClickListener {
            SpUtils.put("path_app_font", "")
            ToastUtils.showShort(R.string.toast_reseted_main_path)
            val tvFontPath = requireView().findViewById<TextView>(R.id.tv_font_path)
            tvFontPath?.text = ""
            true
        }


        requireView().findViewById<LinearLayout>(R.id.layout_editor_textsize)?.setOnClickListener {
            showEditorTextSizeDialog()
        }

        // 标题设置
        requireView().findViewById<LinearLayout>(R.id.layout_main_title)?.setOnClickListener {
            toggleMainTitle()
        }

        // A tap on the switch itself has already flipped it, so only the save runs here, unlike
        // the row handler, which flips first.
        requireView().findViewById<SwitchCompat>(R.id.cb_main_title)?.setOnClickListener { saveMainTitleSetting() }


//         安全设置
        requireView().findViewById<LinearLayout>(R.id.layout_lock)?.setOnClickListener {
            // Opens the passcode screen; the outcome comes back asynchronously as a PasscodeEvent.
            toggleLock()
        }


//        状态栏同色
        requireView().findViewById<LinearLayout>(R.id.layout_statusbar)?.setOnClickListener {
            // Only flips the switch; saving and recoloring happen in the checked-change listener
            // set by refreshStatusBarSwitch.
            toggleStatusBar()
        }


//        更多设置
        requireView().findViewById<TextView>(R.id.tv_theme)?.setOnClickListener {
            toggleThemeColors()
        }

        requireView().findViewById<RelativeLayout>(R.id.layout_evernote)?.setOnClickListener {
            openBackup()
        }

        requireView().findViewById<LinearLayout>(R.id.tv_update)?.setOnClickListener { checkUpdate() }

        requireView().findViewById<LinearLayout>(R.id.layout_import)?.setOnClickListener {
            openImport()
        }

        requireView().findViewById<TextView>(R.id.tv_market)?.setOnClickListener { sendFeedback() }
        requireView().findViewById<FrameLayout>(R.id.layout_advance_theme)?.setOnClickListener { showAdvanceThemeDialog() }

        // The VIP row and each premium badge below are hidden when the package matches and shown
        // otherwise.
        requireView().findViewById<FrameLayout>(R.id.layout_vip)?.visibility =
                if (Constants.packageMatches) View.GONE else View.VISIBLE


        requireView().findViewById<ImageView>(R.id.iv_advance_theme_vip)?.visibility =
                if (Constants.packageMatches) View.GONE else View.VISIBLE

        requireView().findViewById<ImageView>(R.id.iv_custom_bg_vip)?.visibility =
                if (Constants.packageMatches) View.GONE else View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_custom_editor_bg)?.visibility =
                if (Constants.packageMatches) View.GONE else View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_custom_menu_bg)?.visibility =
                if (Constants.packageMatches) View.GONE else View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_custom_menu_avatar)?.visibility =
                if (Constants.packageMatches) View.GONE else View.VISIBLE


        requireView().findViewById<ImageView>(R.id.iv_custom_font_vip)?.visibility =
                if (Constants.packageMatches) View.GONE else View.VISIBLE




        requireView().findViewById<TextView>(R.id.tv_editor_textsize)?.text = NoteUtils.getEditorFontSize().toString()

        // These run last, after every view lookup above, and set the switches and theme circles
        // from the stored preferences.
        refreshStatusBarSwitch()
        refreshMainTitleSwitch()
        buildThemeList()
        refreshDarkTheme()
    }


    /**
     * Shows a waiting toast, fetches update info on the IO dispatcher, then shows UpdateDialog
     * only if the reported type is above 136; for example 137 shows the dialog, while 136 or a
     * null result shows a toast instead.
     */
    fun checkUpdate() {
        activity?.apply {
            lifecycleScope.launch {
                ToastUtils.showShort(R.string.waiting)
                val updateInfo = withContext(Dispatchers.IO) { NetClient.getUpdateInfo() }
                if (updateInfo != null && updateInfo.type > 136) {
                    // The activity is looked up again after the suspension because the fragment
                    // may have detached meanwhile; if it has, no dialog is shown.
                    this@SettingFragment.activity?.apply {
                        val updateDialog = UpdateDialog()
                        updateDialog.setBean(updateInfo)
                        updateDialog.show(supportFragmentManager, "setting_update")
                    }

                } else {
                    ToastUtils.showShort("已是最新版本")
                }
            }
        }


    }

    fun openBackup() {
        // Launches BackupActivity; openImport below opens the same activity.
        context?.apply { startAct(BackupActivity::class.java) }

    }

    fun showEditorTextSizeDialog() {
        val activity = this.activity ?: return
        // The picker limits the size to 12 through 22 and starts at the current editor font size.
        val numberPicker = NumberPicker(activity)
        numberPicker.maxValue = 22
        numberPicker.minValue = 12
        numberPicker.value = NoteUtils.getEditorFontSize()
        AlertDialog.Builder(activity)
                .setTitle(R.string.editor_fontsize)
                .setView(numberPicker)
                .setPositiveButton(R.string.ok) { _, _ ->
                    SpUtils.put("editor_fontsize", numberPicker.value)
                    // The label is only updated on OK; cancel leaves both the preference and the
                    // label unchanged.
                    requireView().findViewById<TextView>(R.id.tv_editor_textsize).text = numberPicker.value.toString()
                }
                .setNegativeButton(R.string.cancel, null)
                .show()


    }

    fun openImport() {
        context?.apply { startAct(BackupActivity::class.java) }
    }


    fun toggleLock() {
        // Stores whether the lock is currently on; a missing switch counts as off, so a confirmed
        // passcode would then be stored as a new lock.
        lockEnabled = requireView().findViewById<SwitchCompat>(R.id.cb_lock)?.isChecked ?: false

        PasscodeActivity.start(this.activity, SpUtils.get("lock_psd", ""))
    }

    fun toggleMainTitle() {
        // Flips the switch manually because the whole row is tappable, then persists the new
        // state.
        requireView().findViewById<SwitchCompat>(R.id.cb_main_title).isChecked = !requireView().findViewById<SwitchCompat>(R.id.cb_main_title).isChecked
        saveMainTitleSetting()
    }

    fun saveMainTitleSetting() {
        // Persists the switch state and posts UpdateMainMenuEvent so the main menu can reread it.
        SpUtils.put("main_title_change_folder", requireView().findViewById<SwitchCompat>(R.id.cb_main_title).isChecked)
        EventBusWrapper.post(UpdateMainMenuEvent())
    }

    fun toggleStatusBar() {
        // Returns early when the layout has no status bar switch.
        requireView().findViewById<SwitchCompat>(R.id.cb_statusbar) ?: return
        // Flipping the switch triggers its checked-change listener, which saves, recolors and
        // restarts the screen.
        requireView().findViewById<SwitchCompat>(R.id.cb_statusbar).isChecked = !requireView().findViewById<SwitchCompat>(R.id.cb_statusbar).isChecked
    }

    fun sendFeedback() {
        // The try keeps the screen alive when no app can handle the mail intent; the error is only
        // printed.
        try {
            val uri = Uri.parse("mailto:feedback@note.example")
            val sendIntent = Intent(Intent.ACTION_SENDTO, uri)
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "便签-问题反馈（Note Feedback)")
            sendIntent.putExtra(Intent.EXTRA_TEXT, "请描述问题...(please send problem)")
            startActivity(sendIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun shareApp() {
        try {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content))
            sendIntent.type = "text/plain"
            // Wraps the plain-text share intent in a chooser; any failure to start it is silently
            // ignored.
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)))
        } catch (ignored: Exception) {
        }

    }


    fun toggleThemeColors() {
        // The color strip's translationY decides the state: at 0 it slides down 48 dp while the
        // theme label returns to 0, otherwise the strip returns to 0 and the label slides up 48
        // dp.
        if (requireView().findViewById<HorizontalScrollView>(R.id.layout_colors).translationY == 0f) {
            requireView().findViewById<HorizontalScrollView>(R.id.layout_colors).animate().translationY(ScreenUtils.dpToPx(48f).toFloat()).start()
            requireView().findViewById<TextView>(R.id.tv_theme).animate().translationY(0f).start()
        } else {
            requireView().findViewById<HorizontalScrollView>(R.id.layout_colors).animate().translationY(0f).start()
            requireView().findViewById<TextView>(R.id.tv_theme).animate().translationY(-ScreenUtils.dpToPx(48f).toFloat()).start()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reread on every resume because the passcode may have been set or cleared in
        // PasscodeActivity while this screen was hidden.
        refreshLockSwitch()
        val tvEvernote = requireView().findViewById<TextView>(R.id.tv_evernote)
        // The login state may also have changed while away, so the label is recomputed here as
        // well.
        tvEvernote?.text = if (evernoteClient != null
                && evernoteClient!!.isLoggedIn)
            evernoteExitText
        else
            evernoteText
    }

    /**
     * Handles the font picked in FontChooseFragment and asks the user to restart so the new font
     * takes effect.
     */
    @Subscribe
    fun handleChooseFont(event: ChooseFontEvent) {
        val oldFontPath = SpUtils.get("path_app_font", "")
        val path = event.font.localPath
        // Saves only a non-empty path that differs from the stored one, or any path ending in
        // custom_font.ttf even if unchanged; picking the same non-custom font again shows nothing.
        if (path.isNotEmpty() && (oldFontPath != path || path.endsWith("custom_font.ttf"))) {
            SpUtils.put("path_app_font", path)
            AlertDialog.Builder(this.activity!!)
                    .setTitle(R.string.setting_custom_font)
                    .setMessage(R.string.need_restart_app)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        ToastUtils.showShort(R.string.tip_reset_main_path)
                        // OK exits the app; choosing later keeps the new path saved without
                        // exiting.
                        NoteHelper.exitApp()
                    }.setNegativeButton(R.string.later, null).show()
        }
    }


    /**
     * Runs the result of PasscodeActivity; events whose enabled flag is false are ignored.
     */
    @Subscribe
    fun onReciveEvent(event: PasscodeEvent) {
        if (event.enabled) {
            // When the lock was on, the stored hash is cleared, all notes are unlocked and the
            // note list is told to refresh.
            if (lockEnabled) {
                SpUtils.put("lock_psd", "")
                NoteDao.unlockAllNotes()
                EventBusWrapper.post(RefreshNoteListEvent())
            } else {
                // Otherwise only the MD5 of the entered passcode is stored, never the passcode
                // itself; isPasscodeSet then reports true.
                SpUtils.put("lock_psd", StringUtils.md5(event.passcode))
                ToastUtils.showLong(getString(R.string.toast_set_lock))
            }
        }
    }

    /**
     * Forwards the login result unchanged so other subscribers can update.
     */
    override fun onLoginFinished(result: Boolean) {
        EventBusWrapper.post(OnEvernoteLoginEvent(result))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusWrapper.unregister(this)
    }

    /**
     * Saves the theme name, posts AppThemeChangeEvent, then animates the toolbar and status bar
     * toward the new theme's colors; the animation's end restarts this screen.
     */
    fun applyTheme(themeStr: String) {
        ColorUtils.saveTheme(themeStr)
        EventBus.getDefault().post(AppThemeChangeEvent())
        // The status bar preference decides whether the status bar takes the primary color or the
        // darker variant.
        val immerse = SpUtils.get("statusbar_color", false)
        val themeStyle = ColorUtils.getThemeStyleRes()
        applyThemeColor(themeStyle, immerse)
    }

    /**
     * Reopens this fragment in a new CommonActivity; the new activity is started before finish,
     * and overridePendingTransition(0, 0) suppresses the switch animation. Failures are only
     * printed.
     */
    private fun restartSettingActivity() {
        try {
            val intent = Intent(activity, CommonActivity::class.java)
            intent.putExtra("fragment_name", SettingFragment::class.java.name)
            intent.putExtra("disable_start_animation", true)
            activity?.apply {
                this@apply.startActivity(intent)
                this@apply.finish()
                this@apply.overridePendingTransition(0, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Rebuilds the row of theme circles, one per style in ColorUtils.allThemeStyles, each filled
     * with that style's colorPrimary.
     */
    private fun buildThemeList() {
        val themeStyle = ColorUtils.getThemeStyleRes()
        val allThemeStyles = ColorUtils.allThemeStyles
        val size = ScreenUtils.dpToPx(28f)
        val layoutParams = LinearLayout.LayoutParams(size, size)
        layoutParams.setMargins(ScreenUtils.dpToPx(4f), 0, ScreenUtils.dpToPx(4f), 0)
        // Old circles are removed first, so calling this again after a selection redraws the row
        // without duplicates.
        requireView().findViewById<LinearLayout>(R.id.themes_layout).removeAllViews()
        allThemeStyles.forEach { style ->
            val circleCheckView = CircleCheckView(context)
            circleCheckView.layoutParams = layoutParams
            circleCheckView.setColor(ColorUtils.resolveAttrColor(context, style, R.attr.colorPrimary))
            // Only the circle whose style equals the current theme style is marked selected.
            circleCheckView.isSelected = style == themeStyle
            // The tag holds the style resource id, which the click handler converts back into a
            // theme name.
            circleCheckView.tag = style
            requireView().findViewById<LinearLayout>(R.id.themes_layout).addView(circleCheckView)
            // On tap the theme is applied, the row is rebuilt to move the selection, and the color
            // strip is toggled back.
            circleCheckView.setOnClickListener { v ->
                applyTheme(ColorUtils.getThemeName(v.tag as Int))
                buildThemeList()
                toggleThemeColors()
            }
        }
    }


    /**
     * Animates the toolbar and status bar from their current colors to the target theme's colors,
     * then restarts the screen.
     */
    private fun applyThemeColor(theme: Int, statusBarSameColor: Boolean) {
        val colorPrimary = ColorUtils.resolveAttrColor(activity, theme, R.attr.colorPrimary)
        // With a same-colored status bar, the status bar target is colorPrimary as well instead of
        // colorPrimaryDark.
        val colorPrimaryDark =
                if (statusBarSameColor)
                    ColorUtils.resolveAttrColor(activity, theme, R.attr.colorPrimary)
                else
                    ColorUtils.resolveAttrColor(activity, theme, R.attr.colorPrimaryDark)
        // The start color is taken from the toolbar's current background so the fade begins from
        // what is on screen.
        val from = (toolbar?.background as ColorDrawable).color
        // Falls back to black when the host is not a BaseActivity.
        val statusColorFrom: Int = (activity as? BaseActivity)?.getStatusBarColor()
                ?: Color.BLACK

        // Runs from 0 to 1 over 300 ms after a 200 ms delay; each frame blends colors per ARGB
        // channel, so at 0.5 each channel sits halfway between the start and target.
        val animator = ValueAnimator.ofFloat(0f, 1f).setDuration(300)
        animator.startDelay = 200
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            private val evaluator = ArgbEvaluator()
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                try {
                    val v = valueAnimator.animatedValue as Float
                    val color = evaluator.evaluate(v, from, colorPrimary) as Int
                    toolbar?.setBackgroundColor(color)
                    // The status bar color is only animated on Lollipop and above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        val colorStatusBar = evaluator.evaluate(v, statusColorFrom, colorPrimaryDark) as Int
                        (this@SettingFragment.activity as? BaseActivity)?.setStatusBarColor(colorStatusBar)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Restarting at the end recreates the screen with the newly saved theme.
                restartSettingActivity()
            }
        })
        animator.start()
    }

    /**
     * Sets the switch from the stored value before attaching the listener, so loading the saved
     * state does not save, recolor or restart.
     */
    private fun refreshStatusBarSwitch() {
        if (requireView().findViewById<SwitchCompat>(R.id.cb_statusbar) == null)
            return

        requireView().findViewById<SwitchCompat>(R.id.cb_statusbar).isChecked = SpUtils.get("statusbar_color", false)
        requireView().findViewById<SwitchCompat>(R.id.cb_statusbar)
                .setOnCheckedChangeListener { _, isChecked ->
                    SpUtils.put("statusbar_color", isChecked)
                    EventBus.getDefault().post(AppThemeChangeEvent())
                    // Called from inside its own listener: the stored value now equals the switch,
                    // so the switch does not change and only the listener is attached again.
                    refreshStatusBarSwitch()
                    applyThemeColor(ColorUtils.getThemeStyleRes(), isChecked)
                }
    }

    private fun refreshMainTitleSwitch() {
        val titleChangesFolder = SpUtils.get("main_title_change_folder", false)
        val cbMainTitle = requireView().findViewById<SwitchCompat>(R.id.cb_main_title)
        cbMainTitle?.isChecked = titleChangesFolder
    }

    private fun refreshLockSwitch() {
        // Runs 100 ms later and looks the view up again because the fragment's view may be gone by
        // then; the switch shows whether a passcode hash is stored.
        requireView().findViewById<SwitchCompat>(R.id.cb_lock)?.postDelayed({ view?.findViewById<SwitchCompat>(R.id.cb_lock)?.isChecked = isPasscodeSet() }, 100)
    }

    /**
     * The dark theme option only exists on Android 10 (Q) and above; on older versions the row is
     * hidden and the preference is forced to false.
     */
    private fun refreshDarkTheme() {
        requireView().findViewById<SwitchCompat>(R.id.cb_dark_theme) ?: return
        val layout = requireView().findViewById<LinearLayout>(R.id.layout_dark_theme)
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            layout?.let { hide(it) }
            SpUtils.put("system_dark_theme", false)
            return
        } else {
            layout?.let { show(it) }
        }
        requireView().findViewById<SwitchCompat>(R.id.cb_dark_theme).isChecked = SpUtils.get("system_dark_theme", false)
        requireView().findViewById<SwitchCompat>(R.id.cb_dark_theme)
                .setOnCheckedChangeListener { _, isChecked ->
                    SpUtils.put("system_dark_theme", isChecked)

                }
    }


    /**
     * Premium feature: without a package match it opens the login screen; otherwise it lists fixed
     * styles paired with their theme names.
     */
    private fun showAdvanceThemeDialog() {
        activity ?: return
        if (!Constants.packageMatches) {
            startLoginActivity("clk_setting_adv")
            return
        }
        val list = ArrayList<AdvanceTheme>()
        val currentThemeStr = ColorUtils.getThemeStr()
        list.add(AdvanceTheme(R.style.AppTheme_Custom_Dark, "custom_dark", currentThemeStr))
        list.add(AdvanceTheme(R.style.AppTheme_Adv_white, "adv_white", currentThemeStr))
        list.add(AdvanceTheme(R.style.AppTheme_Adv_A_Black, "adv_a_black", currentThemeStr))
        list.add(AdvanceTheme(R.style.AppTheme_Adv_B_WHITE, "adv_b_white", currentThemeStr))
        list.add(AdvanceTheme(R.style.AppTheme_Adv_rice, "adv_rice", currentThemeStr))
        list.add(AdvanceTheme(R.style.AppTheme_Adv_red, "adv_red", currentThemeStr))
        list.add(AdvanceTheme(R.style.AppTheme_Adv_pink, "adv_pink", currentThemeStr))
        list.add(AdvanceTheme(R.style.AppTheme_Adv_beige, "adv_beige", currentThemeStr))
        list.add(AdvanceTheme(R.style.AppTheme_Adv_blue, "adv_blue", currentThemeStr))
        list.add(AdvanceTheme(R.style.AppTheme_Adv_night_blue, "adv_nig_blue", currentThemeStr))

        // Selecting a row applies that entry's themeStr through applyTheme, which ends by
        // restarting the screen.
        AlertDialog.Builder(activity!!).setTitle(R.string.advance_theme).setAdapter(AdvanceThemeAdapter(list)) { _, position ->
            applyTheme(list[position].themeStr)
        }.show()

    }

    /**
     * Binds a premium row to pick, compress and store an image under key; tvPath shows the stored
     * path. A null row gets no handlers at all.
     */
    private fun initCustomBg(imageView: View?, tvPath: TextView?, key: String, localPath: String, mimeType: String = "image/*", successMessage: Int = R.string.tip_reset_main_path) {
        if (imageView == null) return
        // Long-press clears the stored path and the label; returning true stops a click from
        // following.
        imageView.setOnLongClickListener {
            SpUtils.put(key, "")
            ToastUtils.showShort(R.string.toast_reseted_main_path)
            tvPath?.text = ""
            true
        }
        imageView.setOnClickListener {
            try {
                if (!Constants.packageMatches) {
                    startLoginActivity("clk_setting_$key")
                    return@setOnClickListener
                }
                val i = Intent(activity, GridImageActivity::class.java)
                val activity = this.activity ?: return@setOnClickListener
                // Opens the image grid and waits for its result; anything other than RESULT_OK
                // with data is ignored.
                ActivityResultManager(activity).launch(i) { resultCode: Int?, data: Intent? ->
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        GlobalScope.asyncWithLifecycle(this@SettingFragment.activity!!, Dispatchers.Main) {
                            val realPath = data.getStringExtra("extra_path")
                            // The grid returns the chosen file in extra_path; a missing or empty
                            // value shows an error toast and stores nothing.
                            if (realPath.isNullOrEmpty()) {
                                ToastUtils.showShort("insert image error")
                                return@asyncWithLifecycle
                            }
                            // Output is named by the current time in milliseconds, so each pick
                            // writes a new file in the images directory, created here if absent.
                            val img = "${System.currentTimeMillis()}.png"
                            val filePath = File(FileUtils.getImagesDir())
                            if (!filePath.exists()) filePath.mkdirs()
                            // Compression runs on the IO dispatcher; any exception is printed and
                            // yields null, which leads to the failure toast below.
                            val compressed: File? = withContext(Dispatchers.IO) {
                                try {
                                    val f = File(realPath)
                                    Compressor.compress(imageView.context!!, f) {
                                        default()
                                        destination(File(filePath, img))
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    null
                                }
                            }

                            // The result must be an existing file longer than 10 bytes before its
                            // absolute path is saved under key and shown in the label.
                            if (compressed != null && compressed.isFile && compressed.exists() && compressed.length() > 10) {
                                SpUtils.put(key, compressed.absolutePath)
                                tvPath?.text = compressed.absolutePath
                                ToastUtils.showLong(successMessage)
                            } else {
                                ToastUtils.showLong(R.string.save_fail)
                            }

                        }
                    }

                }

            } catch (ignored: Exception) {
            }

        }
    }


    /**
     * The from string identifies which setting led to the login screen.
     */
    private fun startLoginActivity(from: String) {
        LoginActivity2.start(activity, from)
    }

    companion object {

        /**
         * True when a non-empty passcode hash is stored; the lock switch is refreshed from this
         * value.
         */
        fun isPasscodeSet(): Boolean {
            return !StringUtils.isEmpty(SpUtils.get("lock_psd", ""))
        }

        /**
         * Opens the passcode screen with the stored hash, which is empty when no lock is set.
         */
        fun openPasscode(context: Context) {
            PasscodeActivity.start(context, SpUtils.get("lock_psd", ""))
        }

        private const val REQUEST_CODE = 1638
        @JvmStatic
        @ProguardKeep
        private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
    }
}
