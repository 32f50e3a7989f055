/*
 * Shows a note as a styled preview card and saves or shares that card as a JPEG picture. onCreate
 * loads the stored PreviewConfig and the note text, from NoteDao when a note id is passed and from
 * the intent otherwise, may split off a title, parses the rest into text and image pieces, and
 * render builds one row view per piece. The IStyleChange callbacks and EventBus events replace
 * previewConfig, re-render, and most of them call generateScreenName so the next save writes a new
 * file. A bottom sheet holds three style fragments that are swapped by hide and show, and it
 * slides in and out by translationY.
 */
package xyz.bribeto.note.ui.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.io.File
import kotlinx.android.synthetic.main.activity_preview.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.event.ChooseFontEvent
import xyz.bribeto.note.event.ShowColorChooseDialogEvent
import xyz.bribeto.note.event.ShowFontChooseDialogEvent
import xyz.bribeto.note.event.ToEditEvent
import xyz.bribeto.note.extentions.setWindowStatusBarColor
import xyz.bribeto.note.model.NoteView
import xyz.bribeto.note.model.PreviewConfig
import xyz.bribeto.note.ui.fragment.ColorChooseFragment
import xyz.bribeto.note.ui.fragment.FontChooseFragment
import xyz.bribeto.note.ui.fragment.StyleBottomSheetDialogFragment
import xyz.bribeto.note.ui.widget.gallery.HGallery
import xyz.bribeto.note.ui.widget.gallery.HImageLoader
import xyz.bribeto.note.util.ColorUtils
import xyz.bribeto.note.util.ConfigUtils
import xyz.bribeto.note.util.DialogUtils
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.util.IntentUtils
import xyz.bribeto.note.util.NoteUtils
import xyz.bribeto.note.util.ScreenUtils
import xyz.bribeto.note.util.StringUtils
import xyz.bribeto.note.util.ToastUtils
import xyz.bribeto.note.util.VectorDrawableUtils
import xyz.bribeto.note.util.ViewUtils
import xyz.bribeto.note.wrapper.EventBusWrapper

class PreviewActivity : AppCompatActivity(), IStyleChange {

    private var loadingDialog: Dialog? = null
    /**
     * Holds the current style. Every change callback replaces it, and render writes it back
     * through ConfigUtils, so the last style is kept for the next preview.
     */
    private lateinit var previewConfig: PreviewConfig
    /**
     * Set only when the intent carries "note_id". It decides whether the content comes from
     * NoteDao and whether the edit menu item is visible.
     */
    private var noteId: String? = null
    /**
     * Holds the parsed pieces in display order. render matches the row views to the pieces by
     * index, so the order of this list is the order on screen.
     */
    private val noteList = ArrayList<NoteView>()
    private var noteContent = ""

    /**
     * changeBorder tints this drawable. mutate() is called first so the color filter applies to
     * this instance and not to state shared with other users of the resource.
     */
    private lateinit var previewBg: Drawable
    private lateinit var imageLoader: HImageLoader
    /**
     * Holds "Note_<millis>.jpg". Save and share reuse an existing file with this name, so the name
     * is renewed after style changes; otherwise a picture of the old style would be handed out.
     */
    private lateinit var screenPictureName: String

    private lateinit var dialogFragment: StyleBottomSheetDialogFragment
    private lateinit var fontChooseFragment: FontChooseFragment
    private lateinit var colorChooseFragment: ColorChooseFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate so that the window and the inflated views
        // pick it up.
        setTheme(ColorUtils.getThemeStyleRes())
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // From Lollipop on, the layout extends under a transparent status bar. The status bar
            // color is then set from the window background color through the extension function.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.setWindowStatusBarColor(ColorUtils.getWindowBackgroundColor(this))
        }
        setContentView(R.layout.activity_preview)
        setSupportActionBar(toolbar)
        // The activity registers before the fragments are added, so events posted by the panels
        // can reach it.
        EventBus.getDefault().register(this)
        layout_preview?.setOnClickListener {
            toggleBottomSheet()
        }
        title = getString(R.string.previewTitle)
        previewBg = ContextCompat.getDrawable(this, R.drawable.preview_bg_2)!!

        previewConfig = ConfigUtils.loadPreviewConfig(this)
        imageLoader = HGallery.getImageLoader(this)
        dialogFragment = StyleBottomSheetDialogFragment.newInstance()
        fontChooseFragment = FontChooseFragment.newInstance()
        // The color panel starts with the saved background color.
        colorChooseFragment = ColorChooseFragment.newInstance(previewConfig.bgColor)

        noteId = intent.getStringExtra("note_id")
        noteContent = intent.getStringExtra("content") ?: ""

        // When an id is given, the stored note replaces the intent text. Any exception while
        // loading leaves the content empty, which makes the preview blank.
        noteId?.let {
            try {
                noteContent = NoteDao.getNoteById(it).detail
            } catch (e: Exception) {
                noteContent = ""
            }
        }
        // Trailing whitespace is dropped so that empty lines at the end add no rows to the
        // picture.
        noteContent = noteContent.trimEnd()

        val title = NoteUtils.extractTitle(noteContent)

        // The title row is shown only when auto title is on, the extracted title is not long, and
        // it is not the "No title" placeholder.
        if (previewConfig.isAutoTitle && !NoteUtils.isLongText(title)
                && "No title" != title) {

            tv_title.visibility = View.VISIBLE
            tv_title.text = title

            // Content that starts with an image tag keeps its full text, and the title row stays
            // hidden.
            if (!noteContent.trim().startsWith("<image w=")) {
                // This assumes the content begins with the title. For example, a title of length 8
                // on "Shopping\n\nmilk" leaves "\n\nmilk", and the leading newlines are then
                // trimmed.
                val longContent = noteContent.substring(title.length)
                val shortContent = StringUtils.trimLeadingNewlines(longContent)
                // If nothing but the title remains, the full content is kept and the title row is
                // hidden, so the text is shown once in the body instead of only as a title.
                if (!StringUtils.isBlank(shortContent)) {
                    noteContent = shortContent
                } else {
                    tv_title.visibility = View.GONE
                }
            } else {
                tv_title.visibility = View.GONE
            }

        } else {
            tv_title.visibility = View.GONE
        }

        noteList.addAll(NoteUtils.parseNoteViews(noteContent))

        // The order matters. The file name must exist before any save, and the fragments are
        // queued before render styles the views.
        generateScreenName()
        addFragments()
        render()

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_preview, menu)
        val itemEdit = menu.findItem(R.id.menu_edit)
        // Editing needs a stored note, because ToEditEvent carries noteId.
        itemEdit.isVisible = noteId != null
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.menu_save -> {

                // If a picture with the current name already exists, nothing is captured again and
                // the success snackbar is shown right away.
                val path = FileUtils.getPicturePath(screenPictureName)
                if (File(path).exists()) {
                    Snackbar.make(root_layout, R.string.save_success, Snackbar.LENGTH_SHORT)
                            .setAction(R.string.gallery) {
                                layout_preview.context.startActivity(IntentUtils.createImageViewIntent(path))
                            }
                            .show()
                    return true
                }
                // The progress dialog is dismissed in doFinally, so it closes on both success and
                // error.
                loadingDialog = DialogUtils.showProgressDialog(this)
                // The preview layout is rendered to a file at the current path. The async result
                // emits the saved File or an error, and each case gets its own snackbar.
                FileUtils.saveViewAsImageAsync(layout_preview,
                        FileUtils.getPicturePath(screenPictureName))
                        .doFinally(Action {
                            dismissLoadingDialog()
                        })
                        .subscribe(Consumer<File> { file ->
                            Snackbar.make(root_layout, R.string.save_success, Snackbar.LENGTH_SHORT)
                                    .setAction(R.string.gallery) {
                                        layout_preview.context.startActivity(IntentUtils.createImageViewIntent(file.absolutePath))
                                    }
                                    .show()
                        }, Consumer<Throwable> { throwable ->
                            Snackbar.make(root_layout, getString(R.string.save_fail) + throwable.message, Snackbar.LENGTH_SHORT).show()
                        })
            }
            // Sharing the screenshot goes through the same reuse-or-capture path as saving.
            R.id.menu_share -> shareScreenshot()
            // Shares the body text as it stands after title stripping, not the original note.
            R.id.menu_share_text -> IntentUtils.shareText(this, noteContent)
            R.id.menu_edit -> {
                // The edit request is posted before finishing. overridePendingTransition right
                // after finish sets the fade-out as the exit animation.
                EventBusWrapper.post(ToEditEvent(noteId))
                finish()
                overridePendingTransition(0, R.anim.fade_out)
            }
            android.R.id.home -> onBackPressed()
            else -> super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun shareScreenshot() {

        // Reuses a picture already saved for the current style. Otherwise it captures
        // layout_preview first and shares the result only if the file exists afterwards.
        val file = File(FileUtils.getPicturePath(screenPictureName))
        if (file.exists()) {
            shareImageAt(file.absolutePath)
            return
        }
        loadingDialog = DialogUtils.showProgressDialog(this)
        FileUtils.saveViewAsImageAsync(layout_preview, FileUtils.getPicturePath(screenPictureName))
                .doFinally(Action {
                    dismissLoadingDialog()
                })
                .subscribe(Consumer<File> { file ->
                    if (file.exists()) {
                        shareImageAt(file.absolutePath)
                    }
                },
                        Consumer<Throwable> { throwable ->
                            Snackbar.make(root_layout, getString(R.string.save_fail) + throwable.message, Snackbar.LENGTH_SHORT).show()
                        })
    }

    private fun shareImageAt(path: String) {
        // An empty path shows a toast and starts no chooser.
        if (StringUtils.isEmpty(path)) {
            ToastUtils.showShort("file not exits")
            return
        }
        startActivity(Intent.createChooser(IntentUtils.createShareImageIntent(path), "Share Image"))
    }

    private fun dismissLoadingDialog() {
        if (loadingDialog != null) loadingDialog!!.dismiss()
    }

    /**
     * The sheet rests at translationY 0 when shown and at 260dp when hidden. Any offset under 5 px
     * counts as shown, which also covers a slide that has nearly finished opening.
     */
    private val isBottomSheetShown: Boolean
        get() = bottom_sheet_layout != null
                && bottom_sheet_layout!!.translationY < 5

    /**
     * All three panels go into the same container once; replace first drops the panels that a
     * recreated activity gets back. Switching between them later uses only hide and show, so each
     * fragment keeps its state.
     */
    private fun addFragments() {
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.bottom_sheet_layout, dialogFragment)
                .add(R.id.bottom_sheet_layout, fontChooseFragment)
                .add(R.id.bottom_sheet_layout, colorChooseFragment)
                .hide(fontChooseFragment)
                .hide(colorChooseFragment)
                .show(dialogFragment)
                .commit()
    }

    /**
     * On the first call, render inflates one row per piece. On later calls it only restyles the
     * rows that already exist, so new content needs an empty container to be rebuilt.
     */
    private fun render() {

        toolbar.navigationIcon = VectorDrawableUtils.getBackArrowIcon(this)
        layout_preview.setBackgroundColor(previewConfig.bgColor)
        changeBorder(previewConfig)
        tv_script.text = previewConfig.noteScript
        // The script text uses the text color with a fixed reduced alpha, so it reads as a faint
        // caption.
        tv_script.setTextColor(ColorUtils.withAlpha(previewConfig.textColor, 0x60000000))
        // The default typeface is kept when fontPath is empty, when the file is missing, or when
        // loading throws.
        var customTf: Typeface = Typeface.DEFAULT
        try {
            if (!StringUtils.isEmpty(previewConfig.fontPath)) {
                if (File(previewConfig.fontPath).exists()) {
                    customTf = Typeface.createFromFile(previewConfig.fontPath)
                }
            }
            // The title is 1.33 times the body size. For example, a textSize of 18 gives 23.94sp.
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, previewConfig.textSize * 1.33f)
            tv_title.setTextColor(previewConfig.textColor)
            tv_title.gravity = previewConfig.align
            tv_title.typeface = customTf
        } catch (e: Exception) {

        }
        try {
            tv_script.typeface = customTf
        } catch (e: Exception) {

        }

        // An empty container marks the first render.
        if (list_container.childCount <= 0) {
            val size = noteList.size
            for (i in 0 until size) {
                val view = View.inflate(this, R.layout.item_list_preview, null)
                val holder = PreviewHolder(view)
                val noteView = noteList[i]
                // Type 0 is a text line. Every other type is laid out as an image row.
                if (noteView.type == 0) {
                    holder.textView.gravity = previewConfig.align
                    holder.textView.visibility = View.VISIBLE
                    holder.textView.setTextColor(previewConfig.textColor)
                    try {
                        holder.textView.typeface = customTf
                    } catch (e: Exception) {

                    }

                    holder.textView.setLineSpacing(0f, previewConfig.lineHeight)
                    holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, previewConfig.textSize.toFloat())
                    holder.layoutImg.visibility = View.GONE
                    holder.textView.text = noteView.content

                } else {
                    holder.textView.visibility = View.GONE
                    holder.layoutImg.visibility = View.VISIBLE
                    // The vertical image padding grows with text size and line height. For
                    // example, textSize 16 and lineHeight 1.3 give 16 × 0.5 = 8dp on each side.
                    val imgPadding = ScreenUtils.dpToPx(previewConfig.textSize * (previewConfig.lineHeight - 0.8f))
                    holder.layoutImg.setPadding(0, imgPadding, 0, imgPadding)
                    // web images are loaded by URL, others from the local image folder
                    var imagePath = noteView.name
                    if (!StringUtils.isHttpUrl(noteView.name)) {
                        imagePath = FileUtils.getImagePath(noteView.name)
                    }
                    imageLoader.displayImage(holder.imageView, imagePath)
                    // Images fill the window width less 94dp. The height comes from scaleValue
                    // using the image's stored height and width and that target width.
                    val imgWidth = ScreenUtils.getWindowWidth() - ScreenUtils.dpToPx(94f)
                    val imgHeight = FileUtils.scaleValue(noteView.height, noteView.width, imgWidth)
                    holder.imageView.layoutParams.height = imgHeight
                }
                list_container!!.addView(holder.rootView)
            }
        } else {
            val size = list_container.childCount
            // Only the first min(rows, pieces) rows are restyled. This path adds and removes no
            // rows, and it does not reload images.
            val minSize = Math.min(size, noteList.size)
            for (i in 0 until minSize) {
                val note = noteList[i]
                if (note.type == 0) {
                    val tv_line = list_container.getChildAt(i).findViewById<TextView>(R.id.tv_line)
                    tv_line.text = note.content
                    tv_line.setLineSpacing(0f, previewConfig.lineHeight)
                    tv_line.gravity = previewConfig.align
                    tv_line.setLineSpacing(0f, previewConfig.lineHeight)
                    tv_line.setTextColor(previewConfig.textColor)
                    tv_line.setTextSize(TypedValue.COMPLEX_UNIT_SP, previewConfig.textSize.toFloat())
                    try {
                        tv_line.typeface = customTf
                    } catch (e: Exception) {

                    }
                } else {
                    val layout = list_container.getChildAt(i).findViewById<View>(R.id.layout_img)
                    val img = list_container.getChildAt(i).findViewById<ImageView>(R.id.iv_img_item)
                    val imgPadding = ScreenUtils.dpToPx(previewConfig.textSize * (previewConfig.lineHeight - 0.8f))
                    layout.setPadding(0, imgPadding, 0, imgPadding)

                    val imgWidth = ScreenUtils.getWindowWidth() - ScreenUtils.dpToPx(94f)
                    val imgHeight = FileUtils.scaleValue(note.height, note.width, imgWidth)
                    img.layoutParams.height = imgHeight
                }
            }
        }
        // Every render saves the config, so style changes persist without a separate save step.
        ConfigUtils.savePreviewConfig(previewConfig)
    }

    fun setLightStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light flag is ORed into the existing flags, so the layout flags set in onCreate
            // stay in place.
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    override fun applyStyle(previewConfig: PreviewConfig) {
        this.previewConfig = previewConfig
        render()
        generateScreenName()
    }

    fun toggleBottomSheet() {
        if (isBottomSheetShown) {
            hideBottomSheet()
        } else {

            // Opening the sheet always resets it to the style panel, even if the font or color
            // panel was last shown.
            showBottomSheet()
            supportFragmentManager
                    .beginTransaction()
                    .hide(fontChooseFragment)
                    .hide(colorChooseFragment)
                    .show(dialogFragment)
                    .commit()
        }
    }

    private fun showBottomSheet() {
        // The dim layer fades in while the sheet slides to 0 over the same 200 ms.
        layer_black?.animate()?.alpha(1f)?.setDuration(200)?.start()
        bottom_sheet_layout?.animate()?.translationY(0f)?.setDuration(200)?.start()
    }

    private fun hideBottomSheet() {
        layer_black.animate().alpha(0f).setDuration(200).start()
        // The hidden offset of 260dp must stay at 5 px or more for isBottomSheetShown to read
        // false.
        bottom_sheet_layout.animate().translationY(ScreenUtils.dpToPx(260f).toFloat()).setDuration(200).start()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun changeLineHeight(previewConfig: PreviewConfig) {
        this.previewConfig = previewConfig
        render()
        generateScreenName()

    }

    /**
     * CSS changes have no effect on this preview.
     */
    override fun changeCss(previewConfig: PreviewConfig) {}
    override fun changeColors(previewConfig: PreviewConfig) {
        this.previewConfig = previewConfig
        render()
        generateScreenName()
    }

    /**
     * The content is rebuilt from its source, because noteContent may already have lost its title
     * in an earlier pass. The same steps as in onCreate then decide the title again.
     */
    override fun changeAutoTitle(previewConfig: PreviewConfig) {
        this.previewConfig = previewConfig

        noteContent = intent.getStringExtra("content") ?: ""

        noteId?.let {
            try {
                noteContent = NoteDao.getNoteById(it).detail
            } catch (e: Exception) {
                noteContent = ""
            }
        }
        noteContent = noteContent.trimEnd()

        val title = NoteUtils.extractTitle(noteContent)

        if (previewConfig.isAutoTitle && !NoteUtils.isLongText(title)
                && "No title" != title) {

            tv_title.visibility = View.VISIBLE
            tv_title.text = title

            if (!noteContent.trim().startsWith("<image w=")) {
                val longContent = noteContent.substring(title.length)
                val shortContent = StringUtils.trimLeadingNewlines(longContent)
                if (!StringUtils.isBlank(shortContent)) {
                    noteContent = shortContent
                } else {
                    tv_title.visibility = View.GONE
                }
            } else {
                tv_title.visibility = View.GONE
            }

        } else {
            tv_title.visibility = View.GONE
        }

        // The list is cleared first so the pieces are not appended after the old ones.
        noteList.clear()
        noteList.addAll(NoteUtils.parseNoteViews(noteContent))

        render()
    }

    override fun changeBorder(previewConfig: PreviewConfig) {
        this.previewConfig = previewConfig
        // With a border, the background drawable is tinted with the text color at a fixed alpha
        // using MULTIPLY. Without one, a transparent drawable replaces it.
        if (previewConfig.hasBorder()) {
            previewBg.mutate().setColorFilter(
                    ColorUtils.withAlpha(this.previewConfig.textColor, 0x30000000),
                    PorterDuff.Mode.MULTIPLY)
            ViewUtils.setBackgroundDrawable(layout_border, previewBg)
        } else {
            ViewUtils.setBackgroundDrawable(layout_border, ColorDrawable(Color.TRANSPARENT))
        }
        // The border is applied directly without render, so this is the only step that renames the
        // screenshot.
        generateScreenName()
    }

    override fun changeAlign(previewConfig: PreviewConfig) {
        this.previewConfig = previewConfig
        render()
        generateScreenName()

    }

    /**
     * This updates only the script text, keeps and saves the passed config and renames the
     * screenshot. Nothing is re-rendered.
     */
    override fun changeNoteScript(previewConfig: PreviewConfig) {
        this.previewConfig = previewConfig
        tv_script.text = previewConfig.noteScript
        ConfigUtils.savePreviewConfig(previewConfig)
        generateScreenName()
    }

    fun refreshPreview(previewConfig: PreviewConfig) {
        this.previewConfig = previewConfig
        render()
        generateScreenName()
    }

    private fun generateScreenName() {
        val milliSeconds = System.currentTimeMillis()
        // The name comes from the current millisecond, so two calls within the same millisecond
        // produce the same name.
        screenPictureName = String.format("Note_%s.jpg", milliSeconds)
    }

    @Subscribe
    fun showFontChooseDialog(event: ShowFontChooseDialogEvent) {
        // The font panel is told the current font path before it is shown.
        fontChooseFragment.setFontPath(previewConfig.fontPath)
        supportFragmentManager
                .beginTransaction()
                .hide(dialogFragment)
                .hide(colorChooseFragment)
                .show(fontChooseFragment)
                .commit()
    }

    @Subscribe
    fun showColorChooseDialog(event: ShowColorChooseDialogEvent) {
        // The color panel is set to the current background color before it is shown.
        colorChooseFragment.setColor(previewConfig.bgColor)
        supportFragmentManager
                .beginTransaction()
                .hide(fontChooseFragment)
                .hide(dialogFragment)
                .show(colorChooseFragment)
                .commit()
    }

    @Subscribe
    fun changeFont(event: ChooseFontEvent) {
        val font = event.font
        // A null font clears the path, and render then falls back to the default typeface.
        if (font == null) {
            previewConfig.fontPath = ""
        } else {
            previewConfig.fontPath = font.localPath
        }
        // This mutates the current config in place and then re-renders it, like any other style
        // change.
        refreshPreview(previewConfig)
    }

    /**
     * Used here only to look up the views of an inflated row, not inside a RecyclerView adapter.
     */
    class PreviewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.iv_img_item)
        val textView: TextView = itemView.findViewById(R.id.tv_line)
        val rootView: View = itemView.findViewById(R.id.root_layout)
        val layoutImg: View = itemView.findViewById(R.id.layout_img)

    }

    override fun onBackPressed() {

        // Back closes an open style sheet first and leaves the activity only on the next press.
        if (isBottomSheetShown) {
            hideBottomSheet()
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23. It is added only when the
        // toolbar icon color is dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ColorUtils.isDarkColor(ColorUtils.getToolbarIconColor(this))) {
                setLightStatusBar()
            }
        }
    }

    companion object {

        @ProguardKeep
        private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
    }

}
