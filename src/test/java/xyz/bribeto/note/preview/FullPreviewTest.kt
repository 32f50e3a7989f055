/*
 * Opens two notes in FullPreviewActivity, one plain and one markdown, and checks how each is
 * shown. Plain notes become rows in list_container, split at image tags, with the first line as
 * the title. Markdown notes load into a WebView as a page built from the stored CSS and config,
 * and onPageFinished then asks the page to parse the text. RecordingWebView is the WebView shadow,
 * so the javascript: URLs sent to the page can be read back. The edit button returns the note to
 * the editor.
 */
package xyz.bribeto.note.preview

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import xyz.bribeto.note.R
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.ui.activity.FullPreviewActivity
import xyz.bribeto.note.ui.fragment.EditFragment
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.util.ScreenUtils
import xyz.bribeto.note.waitUntil
import java.io.File

/** A done note opens the full preview; plain notes as rows, markdown through the page. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class FullPreviewTest {

    @Test
    fun doneNotesOpenAsRowsOrMarkdownPageAndEditReturnsToEditor() {
        writeImage("p1.png")
        saveNote("plain", "购物清单\n牛奶 两盒\n<image w=40 h=20 describe=图 name=p1.png>\n面包", markdown = false, updatedAt = 2000)
        saveNote("md", "# 周报\n完成 **预览**", markdown = true, updatedAt = 1000)
        val main = startMainActivity().get()

        // the plain note: title, a text row and an image row from the images directory
        val plain = openPreview(main, "购物清单", 2).get()
        assertEquals("购物清单", plain.findViewById<TextView>(R.id.tv_title).text.toString())
        val rows = plain.findViewById<LinearLayout>(R.id.list_container)
        // Three rows: the text before the image tag, the image, and the text after it.
        assertEquals(3, rows.childCount)
        // The text row keeps the newline that precedes the image tag.
        assertEquals("牛奶 两盒\n", rows.getChildAt(0).findViewById<TextView>(R.id.tv_line).text.toString())
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById<View>(R.id.layout_img).visibility)
        // sized from the tag's width and height to the window width less 64dp
        val width = ScreenUtils.getWindowWidth() - ScreenUtils.dpToPx(64f)
        // Height is the available width scaled by h/w from the tag, so w=40 and h=20 give width ×
        // 20 / 40 = width / 2.
        assertEquals(width / 2, rows.getChildAt(1).findViewById<ImageView>(R.id.iv_img_item).layoutParams.height)

        // the markdown note: the page from the asset with marked.css and the config filled in
        val md = openPreview(main, "周报", 2).get()
        val css = File(FileUtils.getCssDir(), "marked.css")
        val webView = markdownWebView(md)
        val page = shadowOf(webView).lastLoadDataWithBaseURL
        assertEquals("file:///android_asset/", page.baseUrl)
        assertTrue(page.data.contains("<style type=\"text/css\">" + css.readText() + "</style>"))
        assertTrue(page.data.contains("font-size: 12px;") && page.data.contains("line-height: 2.0em;"))
        // Fired by hand, since the shadowed WebView does not load the page itself.
        shadowOf(webView).webViewClient.onPageFinished(webView, page.baseUrl)
        // The note's line break arrives escaped as \n inside the JS string literal, and an align
        // call with left follows the parse.
        assertEquals(listOf("javascript:parseMarkdown(\"# 周报\\n完成 **预览**\", true)", "javascript:changeTextAlign('left')"),
            (shadowOf(webView) as RecordingWebView).urls)

        // ic_edit brings the note to the editor, whose send menu previews the text again
        md.findViewById<View>(R.id.ic_edit).performClick()
        assertTrue(md.isFinishing)
        waitUntil { main.supportFragmentManager.findFragmentByTag("edit") != null }
        val editor = main.supportFragmentManager.findFragmentByTag("edit") as EditFragment
        // menu_send starts FullPreviewActivity again, with the note text and its markdown flag as
        // extras.
        editor.onOptionsItemSelected(main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_send))
        val again = startNext(FullPreviewActivity::class.java).get()
        assertEquals("# 周报\n完成 **预览**", again.intent.getStringExtra("content"))
        assertTrue(again.intent.getBooleanExtra("is_markdown", false))
    }
}
