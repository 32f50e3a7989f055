/*
 * Shared Robolectric helpers: starting MainActivity in a known state, pumping the main looper
 * until a condition holds, saving notes, and driving rows, dialogs and the action mode bar as a
 * user would. startMainActivity clears process-wide singletons, stores consent, waits out the
 * startup backup and grants permissions, all before the activity is built. BackendServerRule
 * starts a local NoteServer and points the stored endpoints at it around each test.
 */
package xyz.bribeto.note

import android.Manifest
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.util.SpUtils

/** Starts MainActivity as a returning user does: consent given, storage and camera granted. */
fun startMainActivity(intent: Intent? = null): ActivityController<MainActivity> {
    // A test is a fresh process: the screens of earlier tests, never destroyed, leave EventBus's default instance.
    org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    // Likewise FileProvider's cached roots, which point into an earlier test's directories.
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    SpUtils.put("user_private", true)
    waitForStartupBackup()
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    // setup() runs the activity through its start lifecycle until it is visible; idleMain then
    // drains whatever that posted to the main looper.
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    idleMain()
    return controller
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done] holds; background threads (Rx, coroutines) get time to finish. */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        idleMain()
        if (done()) return
        // done is checked before the deadline, so a condition that turns true on the last pass
        // still passes.
        assertTrue("timed out", System.currentTimeMillis() < end)
        // The sleep lets work off the main looper move on; anything it posts back runs in the next
        // idle.
        Thread.sleep(20)
    }
}

/**
 * NoteApp starts a backup on Dispatchers.IO when it starts; still running, this start's (or an earlier
 * test's) would zip the notes a test is making. A fresh stamp makes a queued one skip; a running one is waited for.
 */
fun waitForStartupBackup() {
    SpUtils.put("last_backup", System.currentTimeMillis())
    // Waits until no thread has a stack frame from a class whose name starts with NoteApp's name
    // plus "$autoBackup".
    waitUntil { Thread.getAllStackTraces().values.none { trace -> trace.any { it.className.startsWith(NoteApp::class.java.name + "\$autoBackup") } } }
}

/** Stores a note as the app does (title and summary from the text); [more] sets other fields first. */
fun saveTestNote(id: String, text: String, folderId: String? = "", updatedAt: Long = System.currentTimeMillis(),
                 createdAt: Long = updatedAt, more: xyz.bribeto.note.model.Note.() -> Unit = {}): xyz.bribeto.note.model.Note {
    // createNote fills title and summary from the text. The id, folder and times are then
    // overwritten, and more runs last so it can override any of them before the save.
    val note = xyz.bribeto.note.util.NoteUtils.createNote(text)
    note.objectId = id
    note.folderId = folderId
    note.createdAt = createdAt
    note.updatedAt = updatedAt
    note.more()
    xyz.bribeto.note.db.NoteDao.saveNote(note)
    return note
}

/** Taps (or long-presses) the row at [position] of the note list, as a finger does. */
fun tapNote(list: androidx.recyclerview.widget.RecyclerView, position: Int, longPress: Boolean = false) {
    // After a data change the row may not be laid out yet, so the looper is idled until the holder
    // exists.
    waitUntil { list.findViewHolderForAdapterPosition(position) != null }
    val row = (list.findViewHolderForAdapterPosition(position) as xyz.bribeto.note.ui.viewholder.BaseItemViewHolder<*>).selectionView
    if (longPress) row.performLongClick() else row.performClick()
    idleMain()
}

/** Presses a button of the dialog on top. */
fun clickDialogButton(which: Int) {
    (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(which).performClick()
    idleMain()
}

/** The menu of the action mode on screen (the bar that a long-press opens). */
fun actionModeMenu(activity: android.app.Activity): android.view.Menu {
    val bar = activity.window.decorView.findViewById<android.view.ViewGroup>(androidx.appcompat.R.id.action_mode_bar)
    val menuView = (0 until bar.childCount).map { bar.getChildAt(it) }
        .last { it is androidx.appcompat.widget.ActionMenuView } as androidx.appcompat.widget.ActionMenuView
    return menuView.menu
}

/** The backend stand-in (stubs/server) on a free port, with the app's server settings pointed at it. */
class BackendServerRule : org.junit.rules.ExternalResource() {
    lateinit var server: xyz.bribeto.note.server.NoteServer

    override fun before() {
        // Port 0 asks for any free port, which is why every URL is built from baseUrl() rather
        // than a fixed address.
        server = xyz.bribeto.note.server.NoteServer(xyz.bribeto.note.server.NoteServer.defaultDataDir(), 0).apply { start() }
        SpUtils.put("server_url", server.baseUrl())
        SpUtils.put("update_url", server.baseUrl() + "/note_version")
        SpUtils.put("pro_config_url", server.baseUrl() + "/pro/api")
        SpUtils.put("image_upload_url", server.baseUrl() + "/v1/upload")
    }

    override fun after() = server.stop()
}
