/*
 * Shows one note full-screen, either as a list of text and image rows or as a markdown web view,
 * styled by a PreviewConfig. It lets the user save or share that preview as a JPEG. onCreate reads
 * the content from intent extras or NoteDao, picks the mode, builds the views and wires a bottom
 * sheet that holds three panels: style, font and color. The panels are switched with hide/show
 * fragment transactions. Style callbacks and EventBus events replace previewConfig, redraw the
 * preview, save the config and pick a new export file name so an older image is not reused. Every
 * view lookup goes through the getViewById cache, and onCreate must create the fragments before
 * the first applyPreviewStyle, because applyThemeColors dereferences them.
 */
package xyz.bribeto.note.ui.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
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
import xyz.bribeto.note.extentions.applyNavigationBarColor
import xyz.bribeto.note.extentions.applyTint
import xyz.bribeto.note.extentions.gone
import xyz.bribeto.note.extentions.loadImage
import xyz.bribeto.note.extentions.toDp
import xyz.bribeto.note.extentions.toDpf
import xyz.bribeto.note.extentions.visible
import xyz.bribeto.note.model.NoteView
import xyz.bribeto.note.model.PreviewConfig
import xyz.bribeto.note.ui.fragment.ColorChooseFragment
import xyz.bribeto.note.ui.fragment.FontChooseFragment
import xyz.bribeto.note.ui.fragment.StyleBottomSheetDialogFragment
import xyz.bribeto.note.ui.markdown.MarkdownPreviewView
import xyz.bribeto.note.ui.widget.StatusBarView
import xyz.bribeto.note.ui.widget.gallery.HGallery
import xyz.bribeto.note.ui.widget.gallery.HImageLoader
import xyz.bribeto.note.util.ClipboardUtils
import xyz.bribeto.note.util.ColorUtils
import xyz.bribeto.note.util.ConfigUtils
import xyz.bribeto.note.util.DialogUtils
import xyz.bribeto.note.util.DrawableUtils
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.util.IntentUtils
import xyz.bribeto.note.util.Logs
import xyz.bribeto.note.util.NoteUtils
import xyz.bribeto.note.util.OSUtils
import xyz.bribeto.note.util.ScreenUtils
import xyz.bribeto.note.util.ShareHelper
import xyz.bribeto.note.util.StringUtils
import xyz.bribeto.note.util.ToastUtils
import xyz.bribeto.note.util.VectorDrawableUtils
import xyz.bribeto.note.util.ViewUtils
import xyz.bribeto.note.wrapper.EventBusWrapper

/**
 * The IStyleChange overrides below each store the incoming config first; the markdown branches
 * update the web view directly, while the plain branches go through applyPreviewStyle.
 */
class FullPreviewActivity : AppCompatActivity(), IStyleChange {


    /**
     * Plays the mirror of the slide_in_right/slide_out_left pair used by the companion starters,
     * so the preview slides back out the way it came in.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    /**
     * Null until onCreate loads it; nearly every method dereferences it with !!, so none of them
     * may run before that load.
     */
    private var previewConfig: PreviewConfig? = null

    /**
     * Not bound by an adapter here; renderPreviewList uses it only to look up the child views of
     * each inflated item_list_preview row.
     */
    class PreviewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.iv_img_item)
        val textView: TextView = itemView.findViewById(R.id.tv_line)
        val rootView: View = itemView.findViewById(R.id.root_layout)
        val imageLayout: View = itemView.findViewById(R.id.layout_img)

    }

    /**
     * When set from the "note_id" extra, the note's stored detail replaces the "content" extra; in
     * plain mode noteContent later loses its extracted title prefix.
     */
    private var noteId: String? = null
    private var noteContent: String? = ""
    private var isMarkdown = false

    private var imageLoader: HImageLoader? = null


    private var dialog: Dialog? = null

    /**
     * Regenerated on every style change, so getScreenShotImage finds no file under the new name
     * and renders the current look instead of reusing an older image.
     */
    private var screenPictureName: String? = null

    private var dialogFragment: StyleBottomSheetDialogFragment? = null

    private var markdownView: MarkdownPreviewView? = null

    private var fontChooseFragment: FontChooseFragment? = null
    private var colorChooseFragment: ColorChooseFragment? = null

    private var previewBg: Drawable? = null

    /**
     * Parsed rows for plain mode only; it stays empty in markdown mode, where the web view renders
     * noteContent itself.
     */
    private val data = ArrayList<NoteView>()

    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    /**
     * reloadData does not save, so the markdown branch saves here; the plain branch saves inside
     * applyPreviewStyle.
     */
    override fun applyStyle(previewConfig: PreviewConfig) {
        this.previewConfig = previewConfig
        if (isMarkdown) {
            reloadData()
            ConfigUtils.savePreviewConfig(this.previewConfig!!)
        } else {
            applyPreviewStyle()
        }
        generateScreenShotName()
    }

    /**
     * Hides the close button (ic_more) when the style is not applied and stores the inverse flag
     * in the config; this call does not save the config.
     */
    override fun applyStyleFlag(isApply: Boolean) {
        super.applyStyleFlag(isApply)
        previewConfig?.setHideTopClose(!isApply)

        getViewById<View>(R.id.ic_more)?.visibility = if (isApply) View.VISIBLE else View.GONE
    }

    override fun changeLineHeight(previewConfig: PreviewConfig) {
        this.previewConfig = previewConfig

        if (isMarkdown) {
            reloadData()
            ConfigUtils.savePreviewConfig(this.previewConfig!!)
        } else {
            applyPreviewStyle()
        }
        generateScreenShotName()
    }

    /**
     * reloadData returns early when there is no markdown view, so in plain mode this only saves
     * the config and renames the export.
     */
    override fun changeCss(previewConfig: PreviewConfig) {
        this.previewConfig = previewConfig

        reloadData()
        generateScreenShotName()
        ConfigUtils.savePreviewConfig(this.previewConfig!!)
    }

    /**
     * The markdown branch sets colors on the web view and calls applyThemeColors for the
     * surrounding views; the plain branch gets both through applyPreviewStyle.
     */
    override fun changeColors(previewConfig: PreviewConfig) {
        this.previewConfig = previewConfig

        if (isMarkdown) {
            markdownView?.setBgColor(previewConfig.bgColor)
            markdownView?.setFontColor(previewConfig.textColor)
            applyThemeColors()
            ConfigUtils.savePreviewConfig(this.previewConfig!!)

        } else {
            applyPreviewStyle()
        }



        generateScreenShotName()
    }

    override fun changeAutoTitle(previewConfig: PreviewConfig) {
        this.previewConfig = previewConfig

        // Reloads the untrimmed source because noteContent may already have lost its title in
        // onCreate; otherwise toggling the option would strip a second line.
        noteContent = intent.getStringExtra("content") ?: ""
        if (noteId != null) {
            try {
                noteContent = NoteDao.getNoteById(noteId!!).detail
            } catch (e: Exception) {
                noteContent = ""
            }

        }

        noteContent = noteContent.orEmpty().trimEnd()
        val title = NoteUtils.extractTitle(noteContent)
        if (isMarkdown) {
            reloadData()
        } else {

            // The header is shown only when auto title is on, the title is not long text and is
            // not the "No title" value.
            if (previewConfig.isAutoTitle && !NoteUtils.isLongText(title) && "No title" != title) {
                getViewById<TextView>(R.id.tv_title)!!.visibility = View.VISIBLE
                getViewById<TextView>(R.id.tv_title)!!.text = title

                // A note that starts with an image tag keeps its whole content as the body and
                // shows no header.
                if (!noteContent!!.trim().startsWith("<image w=")) {
                    // Assumes the title is a prefix of the content: for "Trip\n\nday one" with
                    // title "Trip", substring yields "\n\nday one" before the leading newlines are
                    // trimmed. A blank remainder keeps the full text as the body and hides the
                    // header, so a one-line note is not shown twice.
                    val s = StringUtils.trimLeadingNewlines(noteContent!!.substring(title.length))
                    if (!StringUtils.isBlank(s)) {
                        noteContent = s
                    } else {
                        getViewById<TextView>(R.id.tv_title)!!.visibility = View.GONE
                    }
                } else {
                    getViewById<TextView>(R.id.tv_title)!!.visibility = View.GONE
                }

            } else {
                getViewById<TextView>(R.id.tv_title)!!.visibility = View.GONE
            }

            // renderPreviewList builds rows only into an empty container; after that it updates
            // the first min(childCount, data.size) existing rows in place.
            data.clear()
            data.addAll(NoteUtils.parseNoteViews(noteContent))
            applyPreviewStyle()
        }
        generateScreenShotName()
    }

    /**
     * A light background sets the light navigation bar flag so the bar icons turn dark; a dark one
     * clears only that bit with and inv(), leaving the other flags intact.
     */
    private fun updateNavigationBarTheme(backgroundColor: Int) {
        applyNavigationBarColor(window, backgroundColor)

        window.decorView.apply {
            val oldFlags = window.decorView.systemUiVisibility
            if (!ColorUtils.isDarkColor(backgroundColor)) {
                window.decorView.systemUiVisibility = oldFlags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            } else {
                window.decorView.systemUiVisibility = oldFlags and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
            }
        }
    }

    private fun updateLightStatusBar(backgroundColor: Int) {
        // The light status bar flag exists only from API 23, so older versions keep the default
        // icon color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.apply {
                val oldFlags = window.decorView.systemUiVisibility
                if (!ColorUtils.isDarkColor(backgroundColor)) {
                    window.decorView.systemUiVisibility = oldFlags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    window.decorView.systemUiVisibility = oldFlags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
            }
        }
    }

    /**
     * mutate() keeps the tint off other users of the shared preview_bg_2 drawable.
     */
    override fun changeBorder(previewConfig: PreviewConfig) {
        this.previewConfig = previewConfig
        // withAlpha keeps the text color at a low alpha, and MULTIPLY tints the border drawable
        // with it, so the border follows the text color.
        if (previewConfig.hasBorder()) {
            val drawable = previewBg!!.mutate()
            drawable.setColorFilter(ColorUtils.withAlpha(this.previewConfig!!.textColor, 0x30000000), PorterDuff.Mode.MULTIPLY)
            ViewUtils.setBackground(getViewById<View>(R.id.layout_border), previewBg!!)
        } else {
            // A transparent drawable keeps layout_border with a background while hiding the frame;
            // applyThemeColors calls this method on every color change.
            ViewUtils.setBackground(getViewById<View>(R.id.layout_border), ColorDrawable(Color.TRANSPARENT))
        }
        generateScreenShotName()
    }

    override fun changeAlign(previewConfig: PreviewConfig) {
        this.previewConfig = previewConfig
        if (isMarkdown) {
            markdownView?.setTextAlign(previewConfig.align)
            ConfigUtils.savePreviewConfig(this.previewConfig!!)
        } else {
            applyPreviewStyle()
        }


        generateScreenShotName()
    }

    override fun changeNoteScript(previewConfig: PreviewConfig) {
        this.previewConfig = previewConfig
        // Only the script text changes, so no full redraw is needed here.
        getViewById<TextView>(R.id.tv_script)!!.text = previewConfig.noteScript

        ConfigUtils.savePreviewConfig(previewConfig)
        generateScreenShotName()
    }


    private fun generateScreenShotName() {
        // Millisecond names, "Note_<millis>.jpg"; two calls within the same millisecond yield the
        // same name.
        screenPictureName = String.format("Note_%s.jpg", System.currentTimeMillis())
    }

    /**
     * Does nothing in plain mode, where markdownView stays null.
     */
    private fun reloadData() {
        if (markdownView == null) {
            return
        }
        // Works on a copy, so in markdown mode noteContent keeps its first line; the heading is
        // added only to what the web view renders.
        var markdownString = noteContent!!

        val title = NoteUtils.extractTitle(markdownString)

        // With auto title, a first line that is not long text becomes a heading: "Trip\nday one"
        // is sent as "# Trip\nday one". Lines already starting with # are left alone.
        if (previewConfig!!.isAutoTitle) {
            if (!title.startsWith("#") && !NoteUtils.isLongText(title)) {
                markdownString = "#" + " " + markdownString
            }
        }
        markdownView?.applyConfig(previewConfig!!)
        // The markdown is loaded only after the view reports that its page has loaded; each reload
        // replaces this listener, and all three scroll resets bring the outer scroll view and the
        // web view back to the top.
        markdownView?.setOnLoadingFinishListener(object : MarkdownPreviewView.OnLoadingFinishListener {
            override fun onLoadingFinish() {
                markdownView?.loadMarkdown(markdownString, true)
                markdownView?.setTextAlign(previewConfig!!.align)
                val scrollView = getViewById<NestedScrollView>(R.id.scrollView)!!
                scrollView.scrollTo(0, 0)
                markdownView?.scrollTo(0, 0)
                markdownView?.webView?.scrollTo(0, 0)

            }
        })
        markdownView?.setContentListener(object : MarkdownPreviewView.ContentListener {
            override fun onContentReady() {
                Logs.debug("parse done")
            }
        })
    }

    /**
     * Back closes an open style sheet first and leaves the activity only when the sheet is not
     * expanded.
     */
    override fun onBackPressed() {
        if (isBottomSheetExpanded()) {
            hideBottomSheet()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Only STATE_EXPANDED counts, so while the sheet is dragging or settling, back goes to the
     * activity.
     */
    private fun isBottomSheetExpanded() = bottomSheetBehavior != null && bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED

    private fun hideBottomSheet() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    private fun expandBottomSheet() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that views inflated afterwards use the night
        // or chosen theme.
        setTheme(if (OSUtils.isNightMode(this)) R.style.AppTheme_Night else ColorUtils.getThemeStyleRes())
        super.onCreate(savedInstanceState)
        // Draws behind a transparent status bar, which is why the top options and layout_preview
        // are offset by the status bar height below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.activity_full_preview)
        EventBus.getDefault().register(this)
        // BottomSheetBehavior.from needs layout_bottom to be a CoordinatorLayout child with a
        // bottom sheet behavior, or it throws.
        bottomSheetBehavior = BottomSheetBehavior.from(getViewById<View>(R.id.layout_bottom)!!)

        bottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // A collapsed state is never kept: the sheet is hidden and reset to the style
                // panel, so the next open always starts there.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    hideBottomSheet()
                    supportFragmentManager.beginTransaction()
                            .hide(fontChooseFragment!!)
                            .hide(colorChooseFragment!!)
                            .show(dialogFragment!!)
                            .commit()
                    dialogFragment!!.updateViews(previewConfig!!)
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                Logs.debug("slideOffset=$slideOffset")

                // With a hideable sheet the offset runs from -1 when hidden to 0 when collapsed,
                // so the dim layer goes from alpha 0 to 1 over that range.
                getViewById<View>(R.id.layer_black)!!.alpha = 1 + slideOffset
            }
        })


        // Starts hidden; the sheet opens only when the preview is tapped.
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        getViewById<View>(R.id.layout_save)!!.setOnClickListener {
            val path = FileUtils.getPicturePath(screenPictureName!!)
            val file = File(path)
            if (file.exists()) {
                Snackbar.make(getViewById<CoordinatorLayout>(R.id.root_layout)!!, R.string.save_success, Snackbar.LENGTH_SHORT)
                        .setAction(R.string.gallery) { view ->
                            val intent = IntentUtils.createImageViewIntent(path)
                            getViewById<LinearLayout>(R.id.layout_preview)!!.context.startActivity(intent)
                        }.show()
            }
            // The progress dialog is dismissed in doFinally, so it closes on both success and
            // error; the snackbar action opens the saved image in a viewer.
            dialog = DialogUtils.showProgressDialog(this)
            val layoutPreview = getViewById<LinearLayout>(R.id.layout_preview)
            FileUtils.saveViewAsImageAsync(layoutPreview, FileUtils.getPicturePath(screenPictureName!!))
                    .doFinally(Action {
                        dismissDialog()
                    })
                    .subscribe(object : Consumer<File> {
                        override fun accept(imageFile: File) {
                            Snackbar.make(getViewById<CoordinatorLayout>(R.id.root_layout)!!, R.string.save_success, Snackbar.LENGTH_SHORT)
                                    .setAction(R.string.gallery) { view ->
                                        val intent = IntentUtils.createImageViewIntent(imageFile.absolutePath)
                                        getViewById<LinearLayout>(R.id.layout_preview)!!.context.startActivity(intent)
                                    }.show()
                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(throwable: Throwable) {
                            Snackbar.make(getViewById<CoordinatorLayout>(R.id.root_layout)!!, getString(R.string.save_fail) + throwable.message, Snackbar.LENGTH_SHORT).show()
                        }
                    })
        }
        // Renders the image, or reuses it if it already exists under the current name, then opens
        // the system chooser; a null or blank path shares nothing.
        getViewById<View>(R.id.layout_other)!!.setOnClickListener {
            getScreenShotImage(object : ((String?) -> Unit) {
                override fun invoke(imgPath: String?) {
                    if (imgPath != null && !imgPath.isBlank()) {
                        shareImage(imgPath)
                    }
                }
            })
        }
        getViewById<View>(R.id.layout_copy)!!.setOnClickListener { v ->
            ClipboardUtils.copyText(v.context, noteContent)
            ToastUtils.showShort(getString(R.string.tip_content_copied))
        }

        // These three share buttons pass the path straight to ShareHelper, so it receives null
        // when rendering failed.
        getViewById<View>(R.id.layout_qq)!!.setOnClickListener {
            getScreenShotImage(object : ((String?) -> Unit) {
                override fun invoke(imgPath: String?) {
                    ShareHelper.shareToQq(this@FullPreviewActivity, imgPath)
                }
            })
        }
        getViewById<View>(R.id.layout_weibo)!!.setOnClickListener {
            getScreenShotImage(object : ((String?) -> Unit) {
                override fun invoke(imgPath: String?) {
                    ShareHelper.shareToWeibo(this@FullPreviewActivity, imgPath)
                }
            })
        }
        getViewById<View>(R.id.layout_wx)!!.setOnClickListener {
            getScreenShotImage(object : ((String?) -> Unit) {
                override fun invoke(imgPath: String?) {
                    ShareHelper.shareToWechat(this@FullPreviewActivity, imgPath)
                }
            })
        }


        val layoutTopOpts = getViewById<LinearLayout>(R.id.layout_top_opts)!!
        (layoutTopOpts.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // Places the top buttons 22dp below the transparent status bar.
            topMargin = StatusBarView.getStatusBarHeight() + 22.toDp()
        }

        // Acts as the close button; onBackPressed hides an open sheet before leaving the activity.
        getViewById<View>(R.id.ic_more)!!.setOnClickListener {
            onBackPressed()
        }

        val layoutPreview = getViewById<LinearLayout>(R.id.layout_preview)
        layoutPreview?.apply {
            // Keeps the preview's top edge 4dp below the status bar and makes a tap anywhere on it
            // toggle the style sheet.
            setPadding(paddingLeft, OSUtils.getStatusBarHeight() + 4.toDp(), paddingRight, paddingBottom)
            setOnClickListener {
                toggleStylePanel()
            }
        }

        title = getString(R.string.previewTitle)

        // Loaded once; changeBorder mutates and tints this same instance.
        previewBg = ContextCompat.getDrawable(this, R.drawable.preview_bg_2)!!
        // Must be loaded before the fragment creation below, which reads bgColor from it.
        previewConfig = ConfigUtils.loadPreviewConfig(this)

        imageLoader = HGallery.getImageLoader(this)

        dialogFragment = StyleBottomSheetDialogFragment.newInstance()

        fontChooseFragment = FontChooseFragment.newInstance()
        colorChooseFragment = ColorChooseFragment.newInstance(previewConfig!!.bgColor)

        noteId = intent.getStringExtra("note_id")
        noteContent = intent.getStringExtra("content") ?: ""
        isMarkdown = intent.getBooleanExtra("is_markdown", false)
        if (noteId != null) {
            // Any lookup failure is swallowed and leaves an empty note rather than closing the
            // activity.
            try {
                noteContent = NoteDao.getNoteById(noteId!!).detail
            } catch (e: Exception) {
                noteContent = ""
            }

        }
        noteContent = noteContent.orEmpty().trimEnd()

        val title = NoteUtils.extractTitle(noteContent)
        // Markdown mode skips title stripping here; reloadData adds a heading instead.
        if (!isMarkdown) {

            val isLongText: Boolean = NoteUtils.isLongText(title)
            if (previewConfig!!.isAutoTitle && !isLongText && "No title" != title) {
                getViewById<TextView>(R.id.tv_title)!!.visibility = View.VISIBLE
                getViewById<TextView>(R.id.tv_title)!!.text = title

                if (!noteContent!!.trim().startsWith("<image w=")) {
                    val s = StringUtils.trimLeadingNewlines(noteContent!!.substring(title.length))
                    if (!StringUtils.isBlank(s)) {
                        noteContent = s
                    } else {
                        getViewById<TextView>(R.id.tv_title)!!.visibility = View.GONE
                    }
                } else {
                    getViewById<TextView>(R.id.tv_title)!!.visibility = View.GONE
                }

            } else {
                getViewById<TextView>(R.id.tv_title)!!.visibility = View.GONE
                // With no header and a long first line, the top margin set above drops by 24dp:
                // status bar height + 22dp - 24dp, that is 2dp above the status bar edge.
                if (isLongText) {
                    val layoutTopOpts = getViewById<LinearLayout>(R.id.layout_top_opts)!!
                    (layoutTopOpts.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                        topMargin -= 24.toDp()
                    }
                }
            }
            data.addAll(NoteUtils.parseNoteViews(noteContent))
        }



        // Edit is offered only for notes opened by id; it posts ToEditEvent and then leaves
        // through onBackPressed.
        if (!noteId.isNullOrEmpty()) {
            // 编辑按钮
            getViewById<ImageView>(R.id.ic_edit)!!.apply {
                visible(this)
            }
            getViewById<ImageView>(R.id.ic_edit)!!.setOnClickListener {
                EventBusWrapper.post(ToEditEvent(noteId))
                onBackPressed()
            }
        } else {
            getViewById<ImageView>(R.id.ic_edit)!!.apply {
                gone(this)
            }
        }

        // The name must exist before any export, and the fragments must be added before
        // applyPreviewStyle, because applyThemeColors calls into all three.
        generateScreenShotName()
        showFragments()


        if (isMarkdown) {
            // The markdown stylesheet file is ensured before the web view exists, and the ViewStub
            // is inflated only in this branch, so plain mode never creates a web view.
            FileUtils.ensureMarkedCss()

            val stub = findViewById<ViewStub>(R.id.markdown_stub)
            markdownView = stub.inflate() as? MarkdownPreviewView
            markdownView?.setWebViewOnClickListener(View.OnClickListener {
                // 点击webview时切换样式面板的显示状态
                toggleStylePanel()
            })
            getViewById<LinearLayout>(R.id.list_container)!!.apply {
                gone(this)
            }
            getViewById<TextView>(R.id.tv_title)!!.apply {
                gone(this)
            }
        } else {
            getViewById<LinearLayout>(R.id.list_container)!!.apply {
                visible(this)
            }
        }

        // In markdown mode this ends in reloadData, which installs the listener that loads the
        // text into the web view.
        applyPreviewStyle()

        // Recolors the surrounding views each time the style fragment reaches ON_START.
        dialogFragment!!.lifecycle.addObserver(object : LifecycleObserver {
            // observe "onStart" event
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onFragmentStart() {
                applyThemeColors()
            }
        })
    }

    @Subscribe
    fun changeFont(event: ChooseFontEvent) {
        val font = event.font
        // A null font resets the path to empty, which applyPreviewStyle treats as
        // Typeface.DEFAULT.
        if (font == null) {
            previewConfig!!.fontPath = ""
        } else {
            previewConfig!!.fontPath = font.localPath
        }

        applyConfig(previewConfig!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with register in onCreate, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * save bitmap file
     */
    private fun getScreenShotImage(callback: ((String?) -> Unit)?) {
        // A file already saved under the current name is reused without rendering again; a style
        // change renames the export and forces a fresh render.
        val file = File(FileUtils.getPicturePath(screenPictureName!!))
        if (!file.exists()) {
            dialog = DialogUtils.showProgressDialog(this)
            val layoutPreview = getViewById<LinearLayout>(R.id.layout_preview)
            FileUtils.saveViewAsImageAsync(layoutPreview, FileUtils.getPicturePath(screenPictureName!!))
                    .doFinally(Action {
                        dismissDialog()
                    })
                    .subscribe(object : Consumer<File> {
                        override fun accept(file: File) {
                            // The callback gets null when rendering failed or the file is missing,
                            // so callers must handle a null path.
                            val filePath = if (file.exists()) file.absolutePath else null
                            callback?.invoke(filePath)
                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(throwable: Throwable) {
                            callback?.invoke(null)
                            Snackbar.make(getViewById<CoordinatorLayout>(R.id.root_layout)!!, getString(R.string.save_fail) + throwable.message, Snackbar.LENGTH_SHORT).show()
                        }
                    })
        } else {
            callback?.invoke(file.absolutePath)
        }
    }

    private fun shareImage(selectPath: String) {
        // Guards against an empty path before building the share intent and chooser.
        if (StringUtils.isEmpty(selectPath)) {
            ToastUtils.showShort("file not exits")
            return
        }
        startActivity(Intent.createChooser(IntentUtils.createShareImageIntent(selectPath), "Share Image"))
    }

    private fun dismissDialog() {
        // The field keeps the dismissed dialog, and the next save or share overwrites it.
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }

    /**
     * Called for font changes; applyPreviewStyle also saves the config and, in markdown mode,
     * reloads the web view.
     */
    fun applyConfig(previewConfig: PreviewConfig) {
        this.previewConfig = previewConfig
        applyPreviewStyle()
        generateScreenShotName()
    }

    private fun applyPreviewStyle() {

        applyThemeColors()

        // A missing font file keeps the default; if createFromFile throws, the catch also skips
        // the remaining title setup lines in that block.
        var typeface = Typeface.DEFAULT
        try {
            if (!StringUtils.isEmpty(previewConfig!!.fontPath)) {
                val font = File(previewConfig!!.fontPath!!)
                if (font.exists()) {
                    typeface = Typeface.createFromFile(previewConfig!!.fontPath)
                }
            }

            // The title is 1.33 times the body size: a text size of 18 gives about 23.9sp.
            getViewById<TextView>(R.id.tv_title)!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, previewConfig!!.textSize * 1.33f)
            getViewById<TextView>(R.id.tv_title)!!.setTextColor(previewConfig!!.textColor)
            getViewById<TextView>(R.id.tv_title)!!.gravity = previewConfig!!.align
            getViewById<TextView>(R.id.tv_title)!!.typeface = typeface
        } catch (e: Exception) {
        }

        try {
            getViewById<TextView>(R.id.tv_script)!!.typeface = typeface
        } catch (e: Exception) {
        }

        // Every style redraw saves the config, so panel changes survive the next launch.
        ConfigUtils.savePreviewConfig(previewConfig!!)

        // Markdown mode gets the font through the config in reloadData; plain mode sets it on each
        // row.
        if (isMarkdown) {
            applyTypeface(typeface)
        } else {
            renderPreviewList(typeface)
        }
    }

    private fun applyThemeColors() {
        val backgroundColor = previewConfig!!.bgColor
        updateLightStatusBar(backgroundColor)
        updateNavigationBarTheme(backgroundColor)

        getViewById<View>(R.id.root_layout)!!.setBackgroundColor(backgroundColor)
        getViewById<View>(R.id.view_statusbar)!!
                .setBackgroundColor(ColorUtils.withAlpha(backgroundColor, 0xF1000000.toInt()))
        getViewById<View>(R.id.layout_preview)!!.setBackgroundColor(backgroundColor)

        val ivClose = getViewById<ImageView>(R.id.ic_more)!!
        val drawableClose = VectorDrawableUtils.loadDrawable(R.drawable.ic_circle_close)
        ivClose.setImageDrawable(DrawableUtils.tintDrawable(drawableClose, previewConfig!!.textColor))

        // The edit icon is tinted only when onCreate made it visible.
        if (getViewById<ImageView>(R.id.ic_edit)!!.visibility == View.VISIBLE) {
            val ivEdit = getViewById<ImageView>(R.id.ic_edit)!!
            val drawableEdit = VectorDrawableUtils.loadDrawable(R.drawable.ic_preview_edit)
            ivEdit.setImageDrawable(DrawableUtils.tintDrawable(drawableEdit, previewConfig!!.textColor))
        }


        val bottomSheetBg = getViewById<FrameLayout>(R.id.layout_bottom)!!
        val sheetBackground = GradientDrawable()
        sheetBackground.setColor(backgroundColor)
        val radius = 8.toDpf()
        // Corner radii come in x/y pairs from top-left clockwise, so the first four values round
        // only the top corners, here 8dp each.
        sheetBackground.setCornerRadii(floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f))
        bottomSheetBg.setBackground(sheetBackground)

        // Border, script and title colors follow the text color; changeBorder also picks a new
        // export name.
        changeBorder(previewConfig!!)
        getViewById<TextView>(R.id.tv_script)!!.text = previewConfig!!.noteScript
        getViewById<TextView>(R.id.tv_script)!!.setTextColor(ColorUtils.withAlpha(previewConfig!!.textColor, 0x60000000))
        getViewById<TextView>(R.id.tv_title)!!.setTextColor(previewConfig!!.textColor)

        val layoutShareButton = getViewById<LinearLayout>(R.id.layout_share_buttons)
        applyTint(layoutShareButton, previewConfig!!.textColor)

        // All three panels get the preview colors so the sheet matches the preview; these !! calls
        // fail if the fragments were not created yet.
        dialogFragment!!.applyPreviewColors(previewConfig!!.bgColor, previewConfig!!.textColor)
        fontChooseFragment!!.updateBackground(previewConfig!!.bgColor, previewConfig!!.textColor)
        colorChooseFragment!!.updateBackground(previewConfig!!.bgColor, previewConfig!!.textColor)

    }

    private fun applyTypeface(typeface: Typeface) {
        // The markdown view takes its font from the config passed to applyConfig inside
        // reloadData.
        reloadData()
    }

    private fun renderPreviewList(typeface: Typeface) {
        val listPreview = getViewById<LinearLayout>(R.id.list_container)
        // The first call inflates one row per NoteView; later calls only restyle the rows that
        // already exist.
        if (listPreview!!.childCount <= 0) {
            for (i in data.indices) {
                val view = View.inflate(this, R.layout.item_list_preview, null)
                val previewHolder = PreviewHolder(view)
                val model = data[i]
                // Type 0 is a text row; any other type is an image row whose text view is hidden.
                if (model.type == 0) {
                    previewHolder.textView.gravity = this.previewConfig!!.align
                    previewHolder.textView.visibility = View.VISIBLE
                    previewHolder.textView.setTextColor(this.previewConfig!!.textColor)
                    try {
                        previewHolder.textView.typeface = typeface
                    } catch (e: Exception) {
                    }

                    previewHolder.textView.setLineSpacing(0f, this.previewConfig!!.lineHeight)
                    previewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.previewConfig!!.textSize.toFloat())
                    previewHolder.imageLayout.visibility = View.GONE

                    previewHolder.textView.text = model.content
                } else {
                    previewHolder.textView.visibility = View.GONE
                    previewHolder.imageLayout.visibility = View.VISIBLE

                    // The vertical image padding scales with text size and line height: 16sp at a
                    // line height of 1.5 gives 16 * 0.7 = 11.2dp on top and on bottom.
                    val padding = ScreenUtils.dpToPx(previewConfig!!.textSize * (previewConfig!!.lineHeight - 0.8f))
                    previewHolder.imageLayout.setPadding(0, padding, 0, padding)

                    // The target width is the window width minus 64dp; FileUtils.scaleValue sets
                    // the view height from the image's stored height, width and this width.
                    val scaleWidth = ScreenUtils.getWindowWidth() - ScreenUtils.dpToPx(64f)

                    previewHolder.imageView.layoutParams.height = FileUtils.scaleValue(model.height, model.width, scaleWidth)

                    // HTTP names are loaded as URLs; any other name is resolved to a local image
                    // path.
                    val path = if (StringUtils.isHttpUrl(model.name)) model.name else FileUtils.getImagePath(model.name)
                    loadImage(previewHolder.imageView, path, 2.toDp())
                }

                listPreview.addView(previewHolder.rootView)

            }
        } else {
            listPreview.apply {
                // min() keeps the loop within both the rows and the data; images are not reloaded
                // here, and only their padding and height are updated.
                for (i in 0 until Math.min(childCount, data.size)) {
                    val model = data[i]
                    if (model.type == 0) {
                        val textView = getChildAt(i).findViewById<TextView>(R.id.tv_line)
                        textView.text = model.content
                        textView.setLineSpacing(0f, this@FullPreviewActivity.previewConfig!!.lineHeight)
                        textView.gravity = this@FullPreviewActivity.previewConfig!!.align
                        textView.setLineSpacing(0f, this@FullPreviewActivity.previewConfig!!.lineHeight)
                        textView.setTextColor(this@FullPreviewActivity.previewConfig!!.textColor)
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this@FullPreviewActivity.previewConfig!!.textSize.toFloat())
                        try {
                            textView.typeface = typeface
                        } catch (e: Exception) {
                        }

                    } else {
                        val layoutImg = getChildAt(i).findViewById<View>(R.id.layout_img)
                        val view = getChildAt(i).findViewById<ImageView>(R.id.iv_img_item)

                        val padding = ScreenUtils.dpToPx(previewConfig!!.textSize * (previewConfig!!.lineHeight - 0.8f))
                        layoutImg.setPadding(0, padding, 0, padding)

                        val scaleWidth = ScreenUtils.getWindowWidth() - ScreenUtils.dpToPx(64f)
                        view.layoutParams.height = FileUtils.scaleValue(model.height, model.width, scaleWidth)
                    }
                }
            }
        }
    }

    /**
     * All three panels are added to layout_bottom once; replace first drops the panels that a
     * recreated activity gets back. Switching panels later hides and shows them instead of
     * replacing them, so each keeps its state.
     */
    private fun showFragments() {
        supportFragmentManager.beginTransaction()
                .replace(R.id.layout_bottom, dialogFragment!!)
                .add(R.id.layout_bottom, fontChooseFragment!!)
                .add(R.id.layout_bottom, colorChooseFragment!!)
                .hide(fontChooseFragment!!)
                .hide(colorChooseFragment!!)
                .show(dialogFragment!!)
                .commit()
    }

    private fun toggleStylePanel() {
        // Opening always resets the sheet to the style panel and refreshes its controls from the
        // current config.
        if (isBottomSheetExpanded()) {
            hideBottomSheet()
        } else {
            expandBottomSheet()
            supportFragmentManager.beginTransaction()
                    .hide(fontChooseFragment!!)
                    .hide(colorChooseFragment!!)
                    .show(dialogFragment!!)
                    .commit()
            dialogFragment!!.updateViews(previewConfig!!)
        }
    }

    @Subscribe
    fun showFontChooseDialog(event: ShowFontChooseDialogEvent) {
        // The font panel is given the current font path before it is shown, so the active font is
        // selected.
        fontChooseFragment!!.setFontPath(previewConfig!!.fontPath)
        supportFragmentManager.beginTransaction()
                .hide(dialogFragment!!)
                .hide(colorChooseFragment!!)
                .show(fontChooseFragment!!)
                .commit()
        fontChooseFragment!!.updateBackground(previewConfig!!.bgColor, previewConfig!!.textColor)
    }

    @Subscribe
    fun showColorChooseDialog(event: ShowColorChooseDialogEvent) {
        // The color panel starts from the current background color.
        colorChooseFragment!!.setColor(previewConfig!!.bgColor)
        supportFragmentManager.beginTransaction()
                .hide(fontChooseFragment!!)
                .hide(dialogFragment!!)
                .show(colorChooseFragment!!)
                .commit()
    }

    companion object {

        @ProguardKeep private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"

        /**
         * A null context starts nothing; the slide transition applies only when the context is an
         * Activity.
         */
        fun startFullPreview(context: Context?, noteContent: String, isMarkdown: Boolean) {
            val intent = Intent(context, FullPreviewActivity::class.java)
            intent.putExtra("content", noteContent)
            intent.putExtra("is_markdown", isMarkdown)
            context?.startActivity(intent)
            (context as? Activity)?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        fun startFullPreviewById(context: Context?, id: String?, isMarkdown: Boolean) {
            // Empty ids start nothing; without a "content" extra, onCreate falls back to an empty
            // string before loading by id.
            if (id.isNullOrEmpty()) {
                return
            }
            val intent = Intent(context, FullPreviewActivity::class.java)
            intent.putExtra("note_id", id)
            intent.putExtra("is_markdown", isMarkdown)
            context?.startActivity(intent)
            (context as? Activity)?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    /**
     * Created lazily and never cleared, so it is valid only for the single content view set in
     * onCreate.
     */
    private var viewCache: HashMap<Int, View?>? = null

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getViewById(id: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A cached null is looked up again on the next call, so views added later, such as the
        // inflated markdown stub, can still be found.
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view as T?
    }

}
