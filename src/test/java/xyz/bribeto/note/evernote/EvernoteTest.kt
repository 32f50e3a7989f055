/*
 * Exercises the cloud page against a local backend rule and the Evernote note store client. The
 * test uses that client both to seed remote notes and to inspect what a sync left there. signIn
 * walks from the main list's cloud menu item to a BackupActivity set to Evernote, then runs the
 * SDK login activity to completion. sync taps the sync button and blocks until the result line
 * reports success. The second test checks a push, a remote edit, a remote delete and a pull in a
 * single sync, on both sides.
 */
package xyz.bribeto.note.evernote

import android.app.Activity
import android.content.DialogInterface
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.android.asyncclient.EvernoteClientFactory
import com.evernote.client.android.login.EvernoteLoginActivity
import com.evernote.edam.type.Note
import com.evernote.edam.type.Notebook
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import xyz.bribeto.note.BackendServerRule
import xyz.bribeto.note.R
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.ui.activity.BackupActivity
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.util.NoteUtils
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.waitUntil
import xyz.bribeto.note.wrapper.EvernoteClient
import java.io.File

/** The cloud page signs in to Evernote and out again; a sync pushes, pulls and deletes notes. */
@RunWith(RobolectricTestRunner::class)
class EvernoteTest {
    @get:Rule val backend = BackendServerRule()
    /**
     * The same store the app syncs against, so the notes created here appear to the sync as remote
     * ones.
     */
    private val store = EvernoteClientFactory().noteStoreClient

    /** The app process ends after each test, and its session with it. */
    @After
    fun endSession() {
        EvernoteClient.instance = null
    }

    /**
     * Inflates the activity's options menu into a fresh MenuBuilder and dispatches the selection
     * of the first item that matches. The toolbar is never touched. If no item matches, first()
     * throws, which fails the test at that step.
     */
    private fun Activity.selectMenuItem(match: (MenuItem) -> Boolean) {
        val menu = MenuBuilder(this)
        onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
        onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, (0 until menu.size()).map { menu.getItem(it) }.first(match))
        idleMain()
    }

    /** From the main list's cloud item: the cloud page, switched to Evernote, signed in through the SDK's login screen, which covers it and finishes. */
    private fun signIn(main: ActivityController<MainActivity>): BackupActivity {
        main.get().selectMenuItem { it.itemId == R.id.action_cloud }
        // The cloud page is about to cover the main activity, so the main activity is paused the
        // way a real start would do.
        main.pause()
        // Built from the intent that the cloud menu item started, so the page gets the same extras
        // it would on a device.
        val backup = Robolectric.buildActivity(BackupActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup()
        backup.get().selectMenuItem { it.title == backup.get().getString(R.string.menu_server_type) }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        idleMain()
        backup.get().findViewById<View>(R.id.btn_login).performClick()
        val login = shadowOf(backup.get()).nextStartedActivity
        assertEquals(EvernoteLoginActivity::class.java.name, login.component!!.className)
        // Paused while the SDK's login screen covers the page, as the real activity stack would
        // do.
        backup.pause()
        // The login activity finishes during its own setup, and this assertion requires that.
        assertTrue(Robolectric.buildActivity(EvernoteLoginActivity::class.java, login).setup().get().isFinishing)
        // The caller's checks of the login button and the sync button read the page's state after
        // this resume.
        backup.resume()
        idleMain()
        return backup.get()
    }

    /** Taps the cloud page's sync button and waits for its result line. */
    private fun sync(backup: BackupActivity) {
        val info = backup.findViewById<TextView>(R.id.tv_info)
        backup.findViewById<View>(R.id.btn_sync).performClick()
        // Matches on the success text being contained anywhere in the line, since the line can
        // hold other text as well.
        waitUntil { info.text.contains(backup.getString(R.string.log_backup_success)) }
    }

    @Test
    fun signsInSyncsAndSignsOut() {
        val backup = signIn(startMainActivity())
        // The toast's text is a fixed literal in the app, not a string resource.
        assertEquals("cloud config success!", (ShadowToast.getLatestToast().view as TextView).text)
        assertEquals(backup.getString(R.string.text_loginout_evernote), backup.findViewById<TextView>(R.id.btn_login).text)
        sync(backup)
        // A successful sync leaves a notebook guid in the preferences.
        assertTrue(SpUtils.get("notebook_guid", "").isNotEmpty())

        backup.findViewById<View>(R.id.btn_evernote).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        assertFalse(EvernoteClient.getInstance(backup).isLoggedIn)
        // Signing out clears the stored notebook guid and disables sync until the next sign-in.
        assertEquals("", SpUtils.get("notebook_guid", ""))
        assertEquals(backup.getString(R.string.text_login_evernot), backup.findViewById<TextView>(R.id.btn_login).text)
        assertFalse(backup.findViewById<View>(R.id.btn_sync).isEnabled)
    }

    @Test
    fun syncPushesPullsAndDeletesNotes() {
        // An existing notebook with this name is reused, otherwise one is created, so the seeded
        // remote notes all share one notebook.
        val notebook = store.listNotebooks().firstOrNull { it.name == "PictureNote" }?.guid
            ?: store.createNotebook(Notebook().apply { name = "PictureNote" }).guid
        // Wraps the text in the minimal ENML document that the note store accepts as note content.
        fun remote(text: String) = store.createNote(Note().apply {
            title = text; notebookGuid = notebook
            content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><en-note>$text</en-note>"
        })
        val synced = remote("同步过的笔记")
        val trashed = remote("要删除的笔记")
        val fromStore = remote("来自印象笔记")
        // Four known bytes, so the uploaded copy can be compared byte for byte.
        val image = File(FileUtils.getImagePath("pic1.png")).apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        val work = NoteDao.createFolder("工作")
        // A local note with no guid: the sync has to create it remotely, upload its image and turn
        // its folder into a tag.
        val new = NoteUtils.createNote("新笔记\n<image w=10 h=10 describe=图 name=pic1.png>").apply { folderId = work.objectId }
        // Shares a guid with an existing remote note, so the sync has to overwrite that note's
        // content.
        val edited = NoteUtils.createNote("改过的笔记").apply { guid = synced.guid; status = 1 }
        // Marked deleted and sharing the guid of a remote note, so the sync has to remove it on
        // both sides.
        val deleted = NoteUtils.createNote("要删除的笔记").apply { guid = trashed.guid; status = -1; deleted = true }
        listOf(new, edited, deleted).forEach { NoteDao.saveNote(it) }

        val main = startMainActivity()
        val list = main.get().findViewById<RecyclerView>(R.id.recyclerView)
        // Only new and edited are listed, because the note marked deleted does not appear.
        waitUntil { list.adapter!!.itemCount == 2 }
        val backup = signIn(main)
        sync(backup)

        // The first flag of getNote asks for the content, which holds the image reference.
        val pushed = store.getNote(NoteDao.getNoteById(new.objectId).guid, true, false, false, false)
        // The regex stops at '<', whitespace or '&', so only the URL is taken out of the
        // surrounding markup.
        val url = Regex("http://127\\.0\\.0\\.1:\\d+/uploads/[^<\\s&]+").find(pushed.content)!!.value
        assertTrue(backend.server.upload(url.substringAfterLast("/uploads/"))!!.contentEquals(image.readBytes()))
        assertEquals("工作", store.getTag(pushed.tagGuids[0]).name)
        assertTrue(store.getNote(synced.guid, true, false, false, false).content.contains("改过的笔记"))
        assertFalse(store.getNote(trashed.guid, false, false, false, false).isActive)
        assertNull(NoteDao.getNoteById(deleted.objectId))
        // After the sync both pushed notes carry status -1.
        assertEquals(listOf(-1, -1), listOf(new, edited).map { NoteDao.getNoteById(it.objectId).status })
        assertTrue(NoteDao.hasNoteWithGuid(fromStore.guid))

        backup.finish()
        main.resume()
        // The list reloads on resume and now also shows the note pulled from the store: new,
        // edited and fromStore.
        waitUntil { list.adapter!!.itemCount == 3 }
    }
}
