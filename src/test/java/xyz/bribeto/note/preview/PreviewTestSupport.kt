/*
 * Shared helpers for the preview and share tests: they put notes and images into storage, drive
 * the main list and read back what the app asked for. A typical path is saveNote, then tapNoteRow
 * on a started MainActivity, then startNext, which builds the activity from the intent the app
 * queued. openPreview joins those last two steps. The view lookups walk the view tree depth first,
 * so the first match is the one met earliest in that walk. RecordingWebView is installed per test
 * class through Config shadows and keeps every loaded URL in its own list.
 */
package xyz.bribeto.note.preview

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import xyz.bribeto.note.R
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.model.Note
import xyz.bribeto.note.saveTestNote
import xyz.bribeto.note.ui.activity.FullPreviewActivity
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.ui.markdown.MarkdownPreviewView
import xyz.bribeto.note.ui.viewholder.BaseItemViewHolder
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.waitUntil
import java.io.FileOutputStream

/** Keeps every URL a WebView is given, so the page's script calls can be read in order. */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    /**
     * Held in call order and never cleared here, so it holds every URL given since this shadow was
     * made.
     */
    val urls = ArrayList<String>()

    @Implementation
    override fun loadUrl(url: String) {
        // The URL is recorded and then passed to the base shadow, so that shadow still keeps its
        // own record of the last URL.
        urls.add(url)
        super.loadUrl(url)
    }
}

/**
 * done defaults to true, which openPreview relies on because it taps a done note; pass done =
 * false for a note whose tap opens the editor instead.
 */
fun saveNote(id: String, detail: String, markdown: Boolean, updatedAt: Long, folderId: String? = null, done: Boolean = true): Note =
    saveTestNote(id, detail, folderId, updatedAt) { this.markdown = markdown; this.done = done }

/** A small PNG in the app's images directory, as the editor leaves one. */
fun writeImage(name: String) {
    // The bitmap is 40 by 20 pixels in one fill colour, so the compressed file is small but never
    // empty.
    val bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(0xFF3366CC.toInt())
    FileOutputStream(FileUtils.getImagePath(name)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}

/** Taps the row of the main list that shows [title]. */
fun tapNoteRow(main: MainActivity, title: String, rows: Int) {
    val list = main.findViewById<RecyclerView>(R.id.recyclerView)
    // The wait ends only when exactly [rows] children are bound, so rows must count every note the
    // list shows.
    waitUntil { list.childCount == rows }
    // findText also matches on a substring, so a title contained in another row's text picks
    // whichever of those rows comes first.
    val row = (0 until list.childCount).map { list.getChildAt(it) }.first { findText(it, title) != null }
    (list.getChildViewHolder(row) as BaseItemViewHolder<*>).selectionView.performClick()
    idleMain()
}

/** Starts the activity that the app asked for last, which must be [type]. */
fun <T : android.app.Activity> startNext(type: Class<T>): ActivityController<T> {
    // nextStartedActivity removes the intent from Robolectric's queue, so each started activity
    // can be taken only once, in the order it was started.
    val started: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(type.name, started.component!!.className)
    // setup() takes the activity through create, start, resume and visible, so the returned
    // controller holds a resumed activity.
    val controller = Robolectric.buildActivity(type, started).setup()
    idleMain()
    return controller
}

/** Taps the done note [title] in the main list and starts the preview it asks for. */
fun openPreview(main: MainActivity, title: String, rows: Int): ActivityController<FullPreviewActivity> {
    tapNoteRow(main, title, rows)
    return startNext(FullPreviewActivity::class.java)
}

/**
 * The first MarkdownPreviewView in the window; the !! fails the caller when the window has none.
 */
fun markdownWebView(preview: FullPreviewActivity): WebView = findView(preview.window.decorView, MarkdownPreviewView::class.java)!!.webView

/** Lets animations (the bottom sheet's) run to their end. */
fun settle() = shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

/**
 * The toast's view is cast to TextView, so this fits only toasts whose view is a plain TextView.
 */
fun lastToast(): String = (ShadowToast.getLatestToast().view as TextView).text.toString()

/**
 * Matches the first TextView in tree order whose text holds [text] anywhere.
 */
fun findText(view: View, text: String): TextView? = findViews(view, TextView::class.java).firstOrNull { it.text.toString() == text || it.text.toString().contains(text) }

fun <T : View> findView(view: View, type: Class<T>): T? = findViews(view, type).firstOrNull()

/**
 * A view that is itself of [type] is returned alone and its children are not searched, so matches
 * nested under a match are skipped.
 */
fun <T : View> findViews(view: View, type: Class<T>): List<T> = when {
    type.isInstance(view) -> listOf(type.cast(view))
    view is ViewGroup -> (0 until view.childCount).flatMap { findViews(view.getChildAt(it), type) }
    else -> emptyList()
}
