/*
 * Shared helpers for the editor tests. They find views of the EditFragment inside MainActivity and
 * act as a user would, through menu taps, finger taps and typing. They also advance Robolectric's
 * main looper and supply what the editor reads from the device: image files, a MediaStore provider
 * and activities started for a result. Most actions end with idleMain or runClock, so posted work
 * has run before a test reads any state. typeInto needs tap to give the block focus, and it needs
 * a real sleep first. runForResult can be nested to chain started activities, as pickFromGallery
 * does with the gallery and the crop screen it opens.
 */
package xyz.bribeto.note.editor

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import xyz.bribeto.note.R
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.ui.fragment.EditFragment
import xyz.bribeto.note.ui.fragment.EditorFormatterDialog
import xyz.bribeto.note.ui.widget.gallery.GridImageActivity

/** The editor on screen (added by MainActivity.showEditFragment under the tag "edit"). */
fun MainActivity.editFragment() = supportFragmentManager.findFragmentByTag("edit") as EditFragment

/**
 * Looked up inside the fragment's own view, so the note list's RecyclerView, which has the same
 * id, is not returned by mistake.
 */
fun MainActivity.editorList(): RecyclerView = editFragment().requireView().findViewById(R.id.recyclerView)

/** The first text block of the open note (row 0 is the header). */
fun MainActivity.textBlock(): EditText {
    val list = editorList()
    // Scans the attached children and skips rows without et_note_item, such as the header. It
    // throws NoSuchElementException if no text block is laid out yet.
    return (0 until list.childCount).map { list.getChildAt(it) }
        .first { it.findViewById<View>(R.id.et_note_item) != null }.findViewById(R.id.et_note_item)
}

fun MainActivity.editorTool(id: Int): View = editFragment().requireView().findViewById(id)

/** Taps an item of the toolbar's menu (as the action bar does). */
fun MainActivity.tapMenu(id: Int) {
    // performIdentifierAction runs the item's action as if it were chosen, without the toolbar
    // being drawn or the overflow opened.
    findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
    idleMain()
}

/** The formatter sheet that menu_more opens. */
fun MainActivity.openFormatter(): View {
    tapMenu(R.id.menu_more)
    // last() takes the sheet added most recently, in case earlier ones are still attached.
    return editFragment().parentFragmentManager.fragments.filterIsInstance<EditorFormatterDialog>().last().requireView()
}

/** The title shown by the note list's row at [position]. */
fun MainActivity.listTitle(position: Int): String {
    val list = findViewById<RecyclerView>(R.id.recyclerView)
    // Only rows that are already bound have a view holder, so a position off screen makes the !!
    // fail.
    return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.title).text.toString()
}

/** Lets the main clock run [ms] (posted, delayed work such as the 500 ms typing throttle and frames). */
fun runClock(ms: Long = 700) {
    // idleFor moves the paused main looper's clock forward and runs the tasks that come due.
    // idleMain then runs any work those tasks posted.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    idleMain()
}

/** Puts the windows in touch mode, as a finger on the screen leaves them. */
fun touchMode() = (RuntimeEnvironment.getActivityThread() as android.app.ActivityThread).instrumentation.setInTouchMode(true)

/** Taps [view] in its middle with a finger (down, then up). */
fun tap(view: View) {
    // Both events carry the same down time, so the view treats them as one gesture.
    val down = android.os.SystemClock.uptimeMillis()
    for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP))
        // The coordinates are the view's centre in its own space, so the view must be laid out
        // with a non-zero size for the tap to land.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, action, view.width / 2f, view.height / 2f, 0))
    idleMain()
}

/**
 * Taps [block] and types [text] at its end as a keyboard does (into the same Editable). The editor
 * takes at most one change per 500 ms of wall time, so a pause comes first.
 */
fun typeInto(block: EditText, text: String) {
    // This is a real sleep, not runClock, because the throttle counts wall time. 550 ms leaves a
    // 50 ms margin over the window, so each call becomes a separate change.
    Thread.sleep(550)
    tap(block)
    // Fails with a clear message if the tap did not reach the block, rather than typing into a
    // field that has no focus.
    check(block.isFocused) { "the tapped text block has no focus" }
    block.setSelection(block.length())
    // Inserting into the Editable fires the block's text watchers as keyboard input does. runClock
    // then lets the work that the change posted run.
    block.text.insert(block.length(), text)
    runClock()
}

/** An image file as a camera or download leaves it on the device. */
fun writeDeviceImage(name: String, width: Int, height: Int): File {
    val file = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name)
    // Writes a real PNG of the given size, so any code that decodes the file finds those
    // dimensions.
    FileOutputStream(file).use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

/** The device's MediaStore: lists the given images as the gallery's query reads them. */
class DeviceImages(private val paths: List<String>) : ContentProvider() {
    override fun onCreate() = true
    /**
     * Every query returns one DATA column with one row per path, in the order given, whatever the
     * uri, projection, selection or order.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
        MatrixCursor(arrayOf(MediaStore.Files.FileColumns.DATA)).apply { paths.forEach { addRow(arrayOf(it)) } }
    override fun getType(uri: Uri): String? = null
    /**
     * Writes are ignored: insert returns null, and delete and update report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        /**
         * Registered under MediaStore.AUTHORITY, so MediaStore Uris resolved through the
         * ContentResolver reach this provider.
         */
        fun install(vararg images: File) =
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, DeviceImages(images.map { it.absolutePath }))
    }
}

/**
 * Runs the activity that [caller] started for a result, and hands its result back to [caller] as the
 * platform does. [use] acts on the started activity (taps in the gallery, Back...).
 */
fun <T : Activity> runForResult(caller: Activity, use: (T) -> Unit = {}): T {
    // Takes the next started-for-result intent off the caller's queue, so each call uses up one
    // start. The call fails if nothing was started.
    val started = shadowOf(caller).nextStartedActivityForResult
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(started.intent.component!!.className) as Class<T>
    // setup() takes the activity through create, start and resume, using the same intent the
    // caller sent.
    val activity = Robolectric.buildActivity(type, started.intent).setup().get()
    use(activity)
    idleMain()
    // Hands the result code and data that the started activity set to the caller, together with
    // the original intent, so the result matches the request it answers.
    shadowOf(caller).receiveResult(started.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
    idleMain()
    return activity
}

/** In the gallery that the editor opened: taps the image tile [position] (0 is the camera) and crops. */
fun MainActivity.pickFromGallery(position: Int) {
    // Nested: inside the gallery, the tile tap starts the crop screen. The inner runForResult runs
    // it and returns its result to the gallery before the gallery's own result goes back to the
    // editor.
    runForResult<GridImageActivity>(this) { gallery ->
        gallery.findViewById<RecyclerView>(R.id.grid).findViewHolderForAdapterPosition(position)!!
            .itemView.findViewById<View>(R.id.tv_click).performClick()
        runForResult<Activity>(gallery)
    }
}
