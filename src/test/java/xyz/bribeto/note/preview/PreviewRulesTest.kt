/*
 * Checks the rules behind the preview activities and their style panel. Each test builds a preview
 * from a note id and a markdown flag, then drives the panel, dialogs and popup windows it opens.
 * Settings live in the PreviewConfig that ConfigUtils stores, so most asserts reload that config
 * rather than read views. Markdown pages are checked through RecordingWebView's recorded
 * javascript: URLs after onPageFinished is fired by hand. Constants.packageMatches is a shared
 * flag that one test sets, so it is reset after every test.
 */
package xyz.bribeto.note.preview

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import xyz.bribeto.note.R
import xyz.bribeto.note.constant.Constants
import xyz.bribeto.note.event.ChooseFontEvent
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.model.PreviewConfig
import xyz.bribeto.note.ui.activity.CommonActivity
import xyz.bribeto.note.ui.activity.FullPreviewActivity
import xyz.bribeto.note.ui.activity.MarkdownPreviewActivity
import xyz.bribeto.note.ui.activity.PreviewActivity
import xyz.bribeto.note.ui.fragment.StyleBottomSheetDialogFragment
import xyz.bribeto.note.ui.fragment.WebviewFragment
import xyz.bribeto.note.util.ConfigUtils
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.waitUntil
import java.io.File

/** The rules under the preview and its style panel. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class PreviewRulesTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun notPro() {
        // Shared state: left true, it would carry into whichever test runs next.
        Constants.packageMatches = false
    }

    @Test
    fun markdownPageTakesOnlineCssCustomFontAndColoursAndEscapesTheText() {
        ConfigUtils.savePreviewConfig(PreviewConfig().apply {
            // Online CSS, a custom font file and explicit colours, with auto title off so the
            // first line reaches the page unchanged.
            setCSSName("https://127.0.0.1/a.css"); fontPath = "/x/f.ttf"; bgColor = 0xFF102030.toInt(); textColor = 0xFFE0E0E0.toInt(); isAutoTitle = false
        })
        // The text holds double quotes, a backslash, a line break and an apostrophe, each of which
        // must be escaped inside the JS string.
        saveNote("md", "引用 \"话\" 和 C:\\目录\n它's", markdown = true, updatedAt = 1)
        val webView = markdownWebView(preview("md", true))
        val page = shadowOf(webView).lastLoadDataWithBaseURL.data
        assertTrue(page.contains("<link type=\"text/css\" rel=\"stylesheet\" href=\"https://127.0.0.1/a.css\">"))
        assertTrue(page.contains("@font-face{font-family:'customFont';src:url('file:///x/f.ttf') format('truetype');"))
        // Colours are written as lowercase six-digit hex without alpha: 0xFFE0E0E0 becomes
        // #e0e0e0.
        assertTrue(page.contains("background-color: #102030;") && page.contains("color: #e0e0e0;"))
        assertNotNull(shadowOf(webView).getJavascriptInterface("handler"))
        shadowOf(webView).webViewClient.onPageFinished(webView, "file:///android_asset/")
        // The escaping traced: each double quote becomes \", the backslash doubles to \\, the line
        // break becomes \n and the apostrophe becomes \'.
        assertEquals("""javascript:parseMarkdown("引用 \"话\" 和 C:\\目录\n它\'s", true)""", (shadowOf(webView) as RecordingWebView).urls[0])
    }

    @Test
    fun windowsLineEndsAreEscapedForThePage() {
        ConfigUtils.savePreviewConfig(PreviewConfig().apply { isAutoTitle = false })
        saveNote("md", "第一行\r\n第二行", markdown = true, updatedAt = 1)
        // The carriage return is escaped as \r as well, so it cannot break the JS line.
        assertEquals("""javascript:parseMarkdown("第一行\r\n第二行", true)""", parsed(preview("md", true)))
    }

    @Test
    fun webLinksOpenInTheAppsWebPageAndOtherLinksStay() {
        saveNote("md", "[文档](https://127.0.0.1/doc)", markdown = true, updatedAt = 1)
        val webView = markdownWebView(preview("md", true))
        val client = shadowOf(webView).webViewClient
        // An https link returns true and starts CommonActivity with WebviewFragment, passing the
        // URL in the bundle under extra_url.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://127.0.0.1/doc"))
        val page = shadowOf(app).nextStartedActivity
        assertEquals(CommonActivity::class.java.name, page.component!!.className)
        assertEquals(WebviewFragment::class.java.name, page.getStringExtra("fragment_name"))
        assertEquals("https://127.0.0.1/doc", page.getBundleExtra("bundle")!!.getString("extra_url"))
        // Other links also return true, so the WebView does not load them, and no activity is
        // started.
        assertTrue(client.shouldOverrideUrlLoading(webView, "file:///android_asset/x.html"))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun borderPostscriptAndHiddenCloseStayWhenThePanelOpensAgain() {
        saveNote("plain", "标题\n正文", markdown = false, updatedAt = 1)
        val preview = preview("plain", false)
        val panel = openPanel(preview)
        // Border on, top close hidden and a postscript saved; the tap on the preview that follows
        // closes the panel.
        panel.findViewById<View>(R.id.bg_border).performClick()
        panel.findViewById<View>(R.id.top_close).performClick()
        panel.findViewById<View>(R.id.tv_preview_postscript).performClick()
        dialogPositive { findView(it, EditText::class.java)!!.setText("PS") }
        preview.findViewById<View>(R.id.layout_preview).performClick()
        settle()
        // Reopening must show the saved state again rather than defaults.
        openPanel(preview)
        val saved = ConfigUtils.loadPreviewConfig(app)
        assertEquals(listOf(true, "PS", true), listOf(saved.hasBorder(), saved.noteScript, saved.hideTopClose()))
        assertTrue(panel.findViewById<View>(R.id.bg_border).isSelected)
        // With the top close hidden, ic_more on the preview is GONE.
        assertEquals(View.GONE, preview.findViewById<View>(R.id.ic_more).visibility)
    }

    @Test
    fun fontSizeAndLineHeightStopAtTheirBounds() {
        saveNote("plain", "标题\n正文", markdown = false, updatedAt = 1)
        val panel = openPanel(preview("plain", false))
        // Set after the panel opens and before the taps; the @After hook clears it.
        Constants.packageMatches = true
        // Twelve taps of each button are enough to reach its bound from the starting value.
        val taps = { id: Int -> repeat(12) { panel.findViewById<View>(id).performClick() } }
        taps(R.id.fontBig); taps(R.id.lineBig)
        // The big buttons stop at font size 20 and line height 2.0, the small ones at 10 and 1.0.
        assertEquals(listOf(20, 2.0f), ConfigUtils.loadPreviewConfig(app).let { listOf(it.textSize, it.lineHeight) })
        taps(R.id.fontSmall); taps(R.id.lineSmall)
        assertEquals(listOf(10, 1.0f), ConfigUtils.loadPreviewConfig(app).let { listOf(it.textSize, it.lineHeight) })
    }

    @Test
    fun autoTitleHeadsShortFirstLinesOnlyAndCanBeTurnedOff() {
        saveNote("plain", "标题\n正文", markdown = false, updatedAt = 2)
        // A first line this long is not made a title, so tv_title stays GONE.
        saveNote("long", "这是一个很长很长很长很长很长很长很长很长很长很长很长很长的第一行\n正文", markdown = false, updatedAt = 1)
        saveNote("md", "标题\n正文", markdown = true, updatedAt = 3)
        assertEquals(View.GONE, preview("long", false).findViewById<View>(R.id.tv_title).visibility)

        val plain = preview("plain", false)
        assertEquals(View.VISIBLE, plain.findViewById<View>(R.id.tv_title).visibility)
        val md = preview("md", true)
        // With auto title on, the markdown page gets the first line prefixed with '# ', turning it
        // into a heading.
        assertEquals("javascript:parseMarkdown(\"# 标题\\n正文\", true)", parsed(md))
        openPanel(plain).findViewById<View>(R.id.auto_title).performClick()
        assertEquals(View.GONE, plain.findViewById<View>(R.id.tv_title).visibility)
        val row = plain.findViewById<LinearLayout>(R.id.list_container).getChildAt(0).findViewById<TextView>(R.id.tv_line)
        // With auto title off, the first line goes back into the first row together with the body.
        assertEquals("标题\n正文", row.text.toString())
        openPanel(md).findViewById<View>(R.id.auto_title).performClick()
        // The same switch on the markdown preview sends the text unchanged.
        assertEquals("javascript:parseMarkdown(\"标题\\n正文\", true)", parsed(md))
    }

    @Test
    fun cssFilesAreRenamedDeletedAndEditedAndOnlineCssNeedsHttp() {
        FileUtils.ensureMarkedCss()
        File(FileUtils.getCssDir(), "a.css").writeText("a{}")
        File(FileUtils.getCssDir(), "b.css").writeText("b{}")
        saveNote("md", "内容", markdown = true, updatedAt = 1)
        val md = preview("md", true)
        val panel = openPanel(md)
        // Opens the CSS popup and returns the row whose text names the given file.
        val cssRow = { name: String ->
            panel.findViewById<View>(R.id.tv_css).performClick()
            val list = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recycler)
            rowView(list, (0 until list.adapter!!.itemCount).first { findText(rowView(list, it), name) != null })
        }
        // After a long press, list item 0 renames, item 1 deletes once confirmed, and item 2 opens
        // the file for editing.
        cssRow("a.css").performLongClick(); listItem(0)
        dialogPositive { findView(it, EditText::class.java)!!.setText("c.css") }
        // Renaming keeps the contents: c.css later opens with a{}.
        assertEquals(listOf("b.css", "c.css", "marked.css"), File(FileUtils.getCssDir()).list()!!.sorted())
        cssRow("b.css").performLongClick(); listItem(1)
        dialogPositive {}
        assertEquals(listOf("c.css", "marked.css"), File(FileUtils.getCssDir()).list()!!.sorted())
        cssRow("c.css").performLongClick(); listItem(2)
        val edit = startNext(CommonActivity::class.java).get()
        assertEquals(listOf("c.css", "a{}"), listOf(edit.findViewById<EditText>(R.id.et_name).text.toString(), edit.findViewById<EditText>(R.id.et_content).text.toString().trim()))

        // Opens the online CSS dialog from the popup and confirms it with the given URL.
        val online = { url: String ->
            panel.findViewById<View>(R.id.tv_css).performClick()
            shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.layout_online_css).performClick()
            dialogPositive { findView(it, EditText::class.java)!!.setText(url) }
        }
        online("ftp://127.0.0.1/x.css")
        // A URL that is not http(s) is refused with a toast, and the saved CSS name stays
        // marked.css.
        assertEquals("only support http(s)://", lastToast())
        assertEquals("marked.css", ConfigUtils.loadPreviewConfig(app).getCSSName())
        online("https://127.0.0.1/x.css")
        assertEquals("https://127.0.0.1/x.css", ConfigUtils.loadPreviewConfig(app).getCSSName())
        // Accepting a URL also reloads the page with a stylesheet link to it.
        assertTrue(shadowOf(markdownWebView(md)).lastLoadDataWithBaseURL.data.contains("href=\"https://127.0.0.1/x.css\""))
    }

    @Test
    fun postscriptAutoTitleAndBorderChangesSaveNewImagesAndRecreationKeepsOnePanelSet() {
        saveNote("plain", "标题\n正文", markdown = false, updatedAt = 1)
        val controller = start(FullPreviewActivity::class.java, "plain", false)
        val panel = openPanel(controller.get())
        // Each save taps layout_save and returns how many images Pictures/Note then holds.
        val save = { savedImages { controller.get().findViewById<View>(R.id.layout_save).performClick() } }
        val counts = mutableListOf(save())
        panel.findViewById<View>(R.id.tv_preview_postscript).performClick()
        dialogPositive { findView(it, EditText::class.java)!!.setText("PS") }
        counts.add(save())
        panel.findViewById<View>(R.id.auto_title).performClick()
        counts.add(save())
        panel.findViewById<View>(R.id.bg_border).performClick()
        counts.add(save())
        controller.recreate()
        idleMain()
        counts.add(controller.get().supportFragmentManager.fragments.count { it is StyleBottomSheetDialogFragment })
        // Each change followed by a save adds one image, and after recreation exactly one panel
        // fragment is attached.
        assertEquals(listOf(1, 2, 3, 4, 1), counts)
    }

    @Test
    fun markdownAndListPreviewsKeepPanelChangesSaveNewImagesAndRecreateWithOnePanelSet() {
        saveNote("md", "# 标题\n正文", markdown = true, updatedAt = 1)
        val results = ArrayList<List<Any>>()
        for (type in listOf(MarkdownPreviewActivity::class.java, PreviewActivity::class.java)) {
            // The config is reset for each activity type, so both runs start from the same
            // defaults.
            ConfigUtils.savePreviewConfig(PreviewConfig())
            val controller = start(type, "md", true)
            val activity = controller.get()
            // The panel is looked up right after start, with no tap first, so these activities
            // must show it on their own.
            val panel = activity.supportFragmentManager.fragments.first { it is StyleBottomSheetDialogFragment }.requireView()
            val save = { savedImages { shadowOf(activity).clickMenuItem(R.id.menu_save) } }
            var images = save()
            // a change, then whether saving wrote a new image, and the config saved when the default
            // font is chosen next (which saves the config that the activity holds)
            val step = { change: () -> Unit ->
                change()
                val renamed = save() > images
                (activity as? MarkdownPreviewActivity)?.changeFont(ChooseFontEvent()) ?: (activity as PreviewActivity).changeFont(ChooseFontEvent())
                images = save()
                Pair(renamed, ConfigUtils.loadPreviewConfig(app))
            }
            // step runs the change, checks that saving wrote a new image, and calls changeFont
            // with a default ChooseFontEvent. It then saves again and reloads the stored config,
            // so the second half of its Pair shows what reached the activity's config.
            val script = step {
                panel.findViewById<View>(R.id.tv_preview_postscript).performClick()
                dialogPositive { findView(it, EditText::class.java)!!.setText("PS") }
            }
            val border = step { panel.findViewById<View>(R.id.bg_border).performClick() }
            val autoTitle = step { panel.findViewById<View>(R.id.auto_title).performClick() }
            controller.recreate()
            idleMain()
            val panels = controller.get().supportFragmentManager.fragments.count { it is StyleBottomSheetDialogFragment }
            // The assert below expects isAutoTitle false: the tap turned off an auto title that
            // was on after the reset.
            results.add(listOf(script.first, script.second.noteScript, border.first, border.second.hasBorder(), autoTitle.second.isAutoTitle, panels))
        }
        // Both activity types must give the same six values.
        assertEquals(listOf(true, "PS", true, true, false, 1).let { listOf(it, it) }, results)
    }

    private fun <T : AppCompatActivity> start(type: Class<T>, id: String, markdown: Boolean): ActivityController<T> {
        // Every preview type is started with the same two extras, note_id and is_markdown.
        val controller = Robolectric.buildActivity(type, Intent(app, type).putExtra("note_id", id).putExtra("is_markdown", markdown)).setup()
        idleMain()
        return controller
    }

    private fun preview(id: String, markdown: Boolean): FullPreviewActivity = start(FullPreviewActivity::class.java, id, markdown).get()

    /** Runs [save] and, once the image is written, returns how many images the pictures folder holds. */
    private fun savedImages(save: () -> Unit): Int {
        save()
        // A dialog shown while saving must close before the folder is counted.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing != true }
        settle() // the clock moves on, so that a renamed image gets a name of its own
        // list() returns null if Pictures/Note does not exist, so the !! fails when nothing was
        // ever saved.
        return File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Note").list()!!.size
    }

    /** Taps the preview to open the style panel and returns the panel. */
    private fun openPanel(preview: FullPreviewActivity): View {
        preview.findViewById<View>(R.id.layout_preview).performClick()
        settle()
        return preview.supportFragmentManager.fragments.first { it is StyleBottomSheetDialogFragment }.requireView()
    }

    /** The markdown that the page was last asked to show, once the page has loaded. */
    private fun parsed(md: FullPreviewActivity): String {
        val webView = markdownWebView(md)
        // Fires onPageFinished by hand, then takes the last parseMarkdown URL so earlier loads are
        // ignored.
        shadowOf(webView).webViewClient.onPageFinished(webView, "file:///android_asset/")
        return (shadowOf(webView) as RecordingWebView).urls.last { it.startsWith("javascript:parseMarkdown") }
    }

    private fun listItem(which: Int) {
        // Clicks a row in the list of the most recent AlertDialog, building the row view that
        // performItemClick needs.
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        list.performItemClick(list.adapter.getView(which, null, list), which, list.adapter.getItemId(which))
        idleMain()
    }

    private fun dialogPositive(fill: (View) -> Unit) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // fill receives the dialog's decor view so it can find and fill the dialog's fields before
        // the positive button is pressed.
        fill(dialog.window!!.decorView)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMain()
    }
}
