/*
 * Renders a note's Markdown in a preview view, lets the user restyle it, and exports the rendered
 * preview as a JPEG to save or share. onCreate loads the stored PreviewConfig and the note text,
 * stacks three panel fragments in one container, then refreshPreview applies the config and
 * reloads the rendered content. Style changes arrive through the IStyleChange overrides and the
 * EventBus subscribers. Most of them replace previewConfig, save it, update the view and call
 * generateImageName, so the next export renders a new file instead of reusing an image of the old
 * style. Save and share both look for an image with the current name and render the preview
 * container to disk only when that file is absent.
 */
package xyz.bribeto.note.ui.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.google.android.material.snackbar.Snackbar
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.event.ChooseFontEvent
import xyz.bribeto.note.event.ShowColorChooseDialogEvent
import xyz.bribeto.note.event.ShowFontChooseDialogEvent
import xyz.bribeto.note.event.ToEditEvent
import xyz.bribeto.note.extentions.setWindowColor
import xyz.bribeto.note.model.PreviewConfig
import xyz.bribeto.note.ui.fragment.ColorChooseFragment
import xyz.bribeto.note.ui.fragment.FontChooseFragment
import xyz.bribeto.note.ui.fragment.StyleBottomSheetDialogFragment
import xyz.bribeto.note.ui.markdown.MarkdownPreviewView
import xyz.bribeto.note.util.ColorUtils
import xyz.bribeto.note.util.ConfigUtils
import xyz.bribeto.note.util.DialogUtils
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.util.IntentUtils
import xyz.bribeto.note.util.Logs
import xyz.bribeto.note.util.NoteUtils
import xyz.bribeto.note.util.ScreenUtils
import xyz.bribeto.note.util.StringUtils
import xyz.bribeto.note.util.ToastUtils
import xyz.bribeto.note.util.VectorDrawableUtils
import xyz.bribeto.note.util.ViewUtils
import xyz.bribeto.note.wrapper.EventBusWrapper

class MarkdownPreviewActivity : AppCompatActivity(), IStyleChange {

    /**
     * Name of the export file for the current style; save and share treat an existing file with
     * this name as up to date.
     */
    private var imageName: String? = null

    private var styleFragment: StyleBottomSheetDialogFragment? = null
    private var fontFragment: FontChooseFragment? = null
    private var colorFragment: ColorChooseFragment? = null
    private var dialog: Dialog? = null

    private lateinit var previewConfig: PreviewConfig

    private var noteId: String? = null
    private var noteContent: String? = null

    private var lastTouchX = 0
    private var lastTouchY = 0

    private lateinit var previewBg: Drawable

    /**
     * An empty path only shows a toast; otherwise the system chooser opens with an image share
     * intent for that path.
     */
    private fun shareImage(path: String) {
        if (StringUtils.isEmpty(path)) {
            ToastUtils.showShort("file not exits")
            return
        }
        startActivity(Intent.createChooser(IntentUtils.createShareImageIntent(path), "Share Image"))
    }

    // The bottom sheet counts as shown when it is (almost) fully slid in
    private fun isBottomSheetShown(): Boolean {
        // A layout without the sheet reports it as hidden. The hidden position is 260dp (see
        // hideBottomSheet), so only translations under 5 pixels count; halfway through the 200 ms
        // slide the sheet still counts as hidden.
        return if (findViewById<FrameLayout>(R.id.bottom_sheet_layout) != null) {
            val translationY = findViewById<FrameLayout>(R.id.bottom_sheet_layout).translationY
            translationY < 5
        } else false
    }

    /**
     * Shares the cached image straight away if it exists. Otherwise it shows a progress dialog and
     * renders the preview container asynchronously. doFinally dismisses the dialog on both the
     * success and error paths. On success the image is shared only if the returned file exists; on
     * failure a snackbar shows the error message.
     */
    private fun shareNoteImage() {
        val path = FileUtils.getPicturePath(imageName)
        val file = File(path)
        if (!file.exists()) {
            dialog = DialogUtils.showProgressDialog(this)
            FileUtils.saveViewAsImageAsync(findViewById<FrameLayout>(R.id.layout_preview_container), FileUtils.getPicturePath(imageName))
                    .doFinally(Action { dismissDialog() })
                    .subscribe(Consumer<File> {
                        if (it.exists()) {
                            shareImage(it.absolutePath)
                        }
                    }, Consumer<Throwable> { throwable ->
                        Snackbar.make(findViewById<CoordinatorLayout>(R.id.root_layout)!!, getString(R.string.save_fail) + throwable.message, Snackbar.LENGTH_SHORT).show()
                    })
        } else {
            shareImage(file.absolutePath)
        }
    }

    /**
     * Back first closes an open bottom sheet and leaves the activity only on the next press.
     */
    override fun onBackPressed() {
        if (isBottomSheetShown()) {
            hideBottomSheet()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Only the most recently shown progress dialog is held, so only that one can be dismissed
     * here.
     */
    private fun dismissDialog() {
        dialog?.dismiss()
    }

    /**
     * Reverses showBottomSheet: the dim layer fades out and the sheet slides 260dp down over 200
     * ms. Each view is null-checked because the layout may lack it.
     */
    private fun hideBottomSheet() {
        if (findViewById<View>(R.id.layer_black) != null) {
            findViewById<View>(R.id.layer_black).animate().alpha(0f).setDuration(200).start()
        }
        if (findViewById<View>(R.id.bottom_sheet_layout) != null) {
            findViewById<View>(R.id.bottom_sheet_layout).animate().translationY(ScreenUtils.dpToPx(260f).toFloat())
                    .setDuration(200).start()
        }
    }

    @Suppress("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate and setContentView so that inflated views
        // pick it up.
        setTheme(ColorUtils.getThemeStyleRes())
        super.onCreate(savedInstanceState)
        // Lets content draw behind a transparent status bar while the window background takes the
        // theme color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            setWindowColor(window, ColorUtils.getWindowBackgroundColor(this))
        }
        setContentView(R.layout.activity_markdown_preview)
        // Registered only after setContentView because the subscribers call findViewById;
        // onDestroy unregisters.
        EventBus.getDefault().register(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        title = getString(R.string.previewTitle)
        toolbar.navigationIcon = VectorDrawableUtils.getBackArrowIcon(this)

        // Fails fast if the frame drawable resource is missing; changeBorder tints and reuses
        // it.
        previewBg = ContextCompat.getDrawable(this, R.drawable.preview_bg_2)!!

        // The config must be loaded before the fragments are created, since the color panel starts
        // from its bgColor.
        previewConfig = ConfigUtils.loadPreviewConfig(this)

        styleFragment = StyleBottomSheetDialogFragment.newInstance()
        fontFragment = FontChooseFragment.newInstance()
        colorFragment = ColorChooseFragment.newInstance(previewConfig.bgColor)

        // A missing "content" extra becomes an empty string. When "note_id" is present, the stored
        // note's detail replaces it. noteId also decides whether the edit menu item is shown.
        noteId = intent.getStringExtra("note_id")
        noteContent = intent.getStringExtra("content") ?: ""
        val id = noteId
        if (id != null) {
            noteContent = NoteDao.getActiveNote(id).detail
        }

        generateImageName()

        // Taps on the rendered page and on its container both open or close the style sheet.
        findViewById<MarkdownPreviewView>(R.id.container_layout).setWebViewOnClickListener(View.OnClickListener { toggleBottomSheet() })
        findViewById<FrameLayout>(R.id.layout_preview_container).setOnClickListener {
            toggleBottomSheet()
        }
        // Lets the user drag the note script label around the preview
        findViewById<TextView>(R.id.tv_ps).setOnTouchListener { _, event ->
            when (event.action) {
                // Stops the parent scroll view from taking over the drag, marks the label red
                // while it is held, and records the start point in raw screen coordinates. These
                // coordinates stay valid as the label itself moves.
                MotionEvent.ACTION_DOWN -> {

                    findViewById<TextView>(R.id.tv_ps).parent.requestDisallowInterceptTouchEvent(true)
                    findViewById<TextView>(R.id.tv_ps).setBackgroundColor(Color.RED)

                    lastTouchX = event.rawX.toInt()
                    lastTouchY = event.rawY.toInt()
                }
                MotionEvent.ACTION_MOVE -> {

                    val currentX = event.rawX.toInt()
                    val currentY = event.rawY.toInt()

                    // Each move shifts the label by the distance since the last event; e.g. from
                    // (100, 200) to (130, 190) gives +30 horizontally and -10 vertically.
                    val offsetX = currentX - lastTouchX
                    val offsetY = currentY - lastTouchY

                    // Offsets move the view without touching its layout params, so a later layout
                    // pass can put the label back where it was laid out.
                    findViewById<TextView>(R.id.tv_ps).offsetLeftAndRight(offsetX)
                    findViewById<TextView>(R.id.tv_ps).offsetTopAndBottom(offsetY)

                    lastTouchX = currentX
                    lastTouchY = currentY

                }
                // Release or cancel gives touch handling back to the parent and clears the drag
                // highlight.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {

                    findViewById<TextView>(R.id.tv_ps).parent.requestDisallowInterceptTouchEvent(false)
                    findViewById<TextView>(R.id.tv_ps).setBackgroundColor(Color.TRANSPARENT)
                }

            }
            // Consuming every event keeps the drag from turning into a click on the label.
            true
        }
        addFragments()
        refreshPreview()
    }

    private fun generateImageName() {
        // Millisecond timestamp name such as Note_123.jpg; two calls in the same millisecond
        // produce the same name.
        imageName = String.format("Note_%s.jpg", System.currentTimeMillis())
    }

    // replace first drops the panels that a recreated activity gets back.
    @Suppress("RestrictedApi")
    private fun addFragments() {
        // All three panels share fragment_container, and only the style panel starts out visible.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, styleFragment!!)
                .add(R.id.fragment_container, fontFragment!!)
                .add(R.id.fragment_container, colorFragment!!)
                .hide(fontFragment!!)
                .hide(colorFragment!!)
                .show(styleFragment!!).commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_preview, menu)
        // Editing is offered only when the preview was opened for a stored note.
        menu.findItem(R.id.menu_edit).isVisible = noteId != null
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar arrow goes through onBackPressed, so it also closes an open sheet first.
            android.R.id.home -> onBackPressed()
            R.id.menu_share_text -> IntentUtils.shareText(this, noteContent)
            R.id.menu_share -> shareNoteImage()
            R.id.menu_save -> {

                // An image already saved under the current name is not rendered again; only the
                // success snackbar with a gallery action is shown.
                val path = FileUtils.getPicturePath(imageName)
                if (File(path).exists()) {
                    Snackbar.make(findViewById<CoordinatorLayout>(R.id.root_layout)!!, R.string.save_success, Snackbar.LENGTH_SHORT)
                            .setAction(R.string.gallery) {
                                val intent = IntentUtils.createImageViewIntent(path)
                                findViewById<FrameLayout>(R.id.layout_preview_container).context.startActivity(intent)
                            }.show()

                } else {
                    dialog = DialogUtils.showProgressDialog(this)
                    FileUtils.saveViewAsImageAsync(findViewById<FrameLayout>(R.id.layout_preview_container), FileUtils.getPicturePath(imageName))
                            .doFinally(Action { dismissDialog() })
                            .subscribe(Consumer<File> { file ->
                                Snackbar.make(findViewById<CoordinatorLayout>(R.id.root_layout), R.string.save_success, Snackbar.LENGTH_SHORT)
                                        .setAction(R.string.gallery) {
                                            val intent = IntentUtils.createImageViewIntent(file.absolutePath)
                                            findViewById<FrameLayout>(R.id.layout_preview_container).context.startActivity(intent)
                                        }.show()
                            }, Consumer<Throwable> { throwable ->
                                Snackbar.make(findViewById<CoordinatorLayout>(R.id.root_layout), getString(R.string.save_fail) + throwable.message, Snackbar.LENGTH_SHORT).show()
                            })
                }

            }
            // Posts the edit request with the note id, then closes the preview with a fade-out and
            // no enter animation.
            R.id.menu_edit -> {
                EventBusWrapper.post(ToEditEvent(noteId))
                finish()
                overridePendingTransition(0, R.anim.fade_out)
            }
            else -> super.onOptionsItemSelected(item)
        }

        return true
    }

    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Dark toolbar icons call for dark status bar icons. The flag is only ever added here
            // and never cleared.
            if (ColorUtils.isDarkColor(ColorUtils.getToolbarIconColor(this))) {
                setLightStatusBar()
            }
        }
    }

    fun setLightStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * Delegates to the default implementation in IStyleChange.
     */
    override fun applyStyleFlag(b: Boolean) {
        super<IStyleChange>.applyStyleFlag(b)
    }

    /**
     * Saves the new config and renames the image before the view reloads with it.
     */
    override fun applyStyle(previewConfig: PreviewConfig) {
        this.previewConfig = previewConfig
        ConfigUtils.savePreviewConfig(this.previewConfig)
        generateImageName()
        reloadData()
    }

    /**
     * Line height and CSS both affect the Markdown page itself, so the content is reloaded.
     */
    override fun changeLineHeight(config: PreviewConfig) {
        previewConfig = config
        reloadData()
        generateImageName()
        ConfigUtils.savePreviewConfig(previewConfig)
    }

    override fun changeCss(config: PreviewConfig) {
        previewConfig = config
        reloadData()
        generateImageName()
        ConfigUtils.savePreviewConfig(previewConfig)
    }

    /**
     * Colors are applied to the existing page without a reload. applyPreviewConfig then repaints
     * the backgrounds, the border tint and the label to match.
     */
    override fun changeColors(config: PreviewConfig) {
        previewConfig = config
        findViewById<MarkdownPreviewView>(R.id.container_layout)
                .setBgColor(config.bgColor)
        findViewById<MarkdownPreviewView>(R.id.container_layout)
                .setFontColor(config.textColor)
        applyPreviewConfig()
        ConfigUtils.savePreviewConfig(previewConfig)
        generateImageName()
    }

    /**
     * Stores the config without saving it, updating the view or renaming the image. It is
     * persisted only when a later change saves previewConfig.
     */
    override fun changeAutoTitle(config: PreviewConfig) {
        previewConfig = config
    }

    override fun changeBorder(config: PreviewConfig) {
        previewConfig = config
        if (config.hasBorder()) {
            // mutate keeps the tint from spreading to other users of the same drawable. The frame
            // is multiplied by the text color with its alpha set to 0x30000000, so it follows the
            // text color faintly. This method does not save the config.
            previewBg.mutate().setColorFilter(ColorUtils.withAlpha(previewConfig.textColor, 0x30000000), PorterDuff.Mode.MULTIPLY)
            ViewUtils.setBackground(findViewById<MarkdownPreviewView>(R.id.container_layout), previewBg)
        } else {
            ViewUtils.setBackground(findViewById<MarkdownPreviewView>(R.id.container_layout), ColorDrawable(Color.TRANSPARENT))
        }
        // Image name changes so the next export includes the new frame.
        generateImageName()
    }

    override fun changeAlign(config: PreviewConfig) {
        previewConfig = config
        // Alignment is pushed to the loaded page directly, without reloading the content.
        findViewById<MarkdownPreviewView>(R.id.container_layout).setTextAlign(previewConfig.align)
        ConfigUtils.savePreviewConfig(previewConfig)
        generateImageName()
    }

    override fun changeNoteScript(config: PreviewConfig) {
        // Only the label text changes; the config passed in is kept and saved as it is, and the
        // image gets a new name.
        previewConfig = config
        findViewById<TextView>(R.id.tv_ps).text = config.noteScript
        ConfigUtils.savePreviewConfig(config)
        generateImageName()
    }

    /**
     * Opening the sheet always returns it to the style panel, even if the font or color panel was
     * shown last.
     */
    fun toggleBottomSheet() {
        if (isBottomSheetShown()) {
            hideBottomSheet()
        } else {
            showBottomSheet()
            supportFragmentManager.beginTransaction()
                    .hide(fontFragment!!)
                    .hide(colorFragment!!)
                    .show(styleFragment!!).commit()
        }
    }

    private fun showBottomSheet() {
        if (findViewById<View>(R.id.layer_black) != null) {
            findViewById<View>(R.id.layer_black).animate().alpha(1f).setDuration(200).start()
        }
        if (findViewById<View>(R.id.bottom_sheet_layout) != null) {
            findViewById<View>(R.id.bottom_sheet_layout).animate().translationY(0f)
                    .setDuration(200).start()
        }
    }

    /**
     * Ensures the CSS file exists before the page is styled and loaded, then applies, saves and
     * renders the config in that order.
     */
    private fun refreshPreview() {
        FileUtils.ensureMarkedCss()
        applyPreviewConfig()
        ConfigUtils.savePreviewConfig(previewConfig)
        reloadData()
    }

    /**
     * Both the preview view and its container take the background color, so the exported image has
     * no uncolored margins. The label gets the text color at alpha 0x60000000 and the configured
     * typeface.
     */
    private fun applyPreviewConfig() {
        findViewById<MarkdownPreviewView>(R.id.container_layout)
                .setBackgroundColor(previewConfig.bgColor)
        findViewById<FrameLayout>(R.id.layout_preview_container).setBackgroundColor(previewConfig.bgColor)

        changeBorder(previewConfig)

        findViewById<TextView>(R.id.tv_ps).text = previewConfig.noteScript
        findViewById<TextView>(R.id.tv_ps).setTextColor(ColorUtils.withAlpha(previewConfig.textColor, 0x60000000))
        findViewById<TextView>(R.id.tv_ps).typeface = NoteUtils.loadTypeface(previewConfig)
    }

    /**
     * Reloads the page as well as the label, because the font applies to both.
     */
    fun updateFont(previewConfig: PreviewConfig) {
        this.previewConfig = previewConfig
        ConfigUtils.savePreviewConfig(previewConfig)
        findViewById<TextView>(R.id.tv_ps).typeface = NoteUtils.loadTypeface(previewConfig)
        reloadData()
        generateImageName()
    }

    @Subscribe
    fun changeFont(event: ChooseFontEvent) {
        // A null font clears fontPath to an empty string. previewConfig is changed in place before
        // it is passed on and saved.
        if (event.font == null) {
            previewConfig.fontPath = ""
        } else {
            previewConfig.fontPath = event.font!!.localPath
        }
        updateFont(previewConfig)
    }

    /**
     * Applies the config first, then waits for the page to finish loading before inserting the
     * note's Markdown. After that it restores the alignment and scrolls the outer scroll view, the
     * preview view and its WebView back to the top. Each call replaces the previous listeners.
     */
    fun reloadData() {
        logTime("reloadData")

        findViewById<MarkdownPreviewView>(R.id.container_layout).applyConfig(previewConfig)

        logTime("loadData")

        findViewById<MarkdownPreviewView>(R.id.container_layout).setOnLoadingFinishListener(object : MarkdownPreviewView.OnLoadingFinishListener {

            override fun onLoadingFinish() {
                logTime("parseMarkdown")
                kotlin.run {
                    findViewById<MarkdownPreviewView>(R.id.container_layout).loadMarkdown(noteContent, true)
                    logTime("setTextAlign")
                    findViewById<MarkdownPreviewView>(R.id.container_layout).setTextAlign(previewConfig.align)
                    logTime("scrollTo")
                    findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0, 0)
                    findViewById<MarkdownPreviewView>(R.id.container_layout).scrollTo(0, 0)
                    findViewById<MarkdownPreviewView>(R.id.container_layout).webView.scrollTo(0, 0)
                    logTime("end")
                }
            }
        })
        findViewById<MarkdownPreviewView>(R.id.container_layout).setContentListener { logTime("onParseDone") }
    }

    @Subscribe
    fun showColorChooseDialog(event: ShowColorChooseDialogEvent) {
        // The color panel is given the current background color before it is shown in place of the
        // other two panels.
        colorFragment?.setColor(previewConfig.bgColor)
        supportFragmentManager.beginTransaction()
                .hide(fontFragment!!)
                .hide(styleFragment!!)
                .show(colorFragment!!
                ).commit()
    }

    @Subscribe
    fun showFontChooseDialog(event: ShowFontChooseDialogEvent) {
        // The font panel is given the current font path, an empty string when no font is chosen,
        // before it is shown.
        fontFragment?.setFontPath(previewConfig.fontPath)
        supportFragmentManager.beginTransaction()
                .hide(styleFragment!!)
                .hide(colorFragment!!)
                .show(fontFragment!!).commit()
    }

    /**
     * Starts at 0, so the first logTime call prints milliseconds since the epoch instead of an
     * elapsed time.
     */
    private var lastLogTime: Long = 0

    fun logTime(txt: String) {
        // Logs the label with the milliseconds since the previous call, then resets the reference
        // time.
        Logs.error(txt + ":" + (System.currentTimeMillis() - lastLogTime))
        lastLogTime = System.currentTimeMillis()
    }

    companion object {
        @ProguardKeep
        private const val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
    }
}
