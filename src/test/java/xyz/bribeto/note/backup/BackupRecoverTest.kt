/*
 * Walks the local tab of BackupActivity as a user would. Each test opens the activity through the
 * main list and drives its options menu, the system file picker and the rows' own menus. It then
 * waits for the background work to show up both in the backup directory and in the list adapter.
 * backupFiles is the record of what is on disk, and the adapter's item count must agree with it
 * before a step counts as done. One test holds the database's monitor to show that backup and
 * restore run off the main thread.
 */
package xyz.bribeto.note.backup

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.raizlabs.android.dbflow.config.FlowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import xyz.bribeto.note.R
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.model.Note
import xyz.bribeto.note.saveTestNote
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.ui.activity.BackupActivity
import xyz.bribeto.note.ui.fragment.WebviewFragment
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.waitForStartupBackup
import xyz.bribeto.note.waitUntil
import java.io.File

/** BackupActivity's local tab: back up, import a file, restore it into a fresh install; a bad file. */
@RunWith(RobolectricTestRunner::class)
class BackupRecoverTest {

    /**
     * Every note gets the same timestamps, so the tests depend only on ids, folders and text.
     */
    private fun note(id: String, folderId: String?, detail: String) = saveTestNote(id, detail, folderId, 2000, createdAt = 1000)

    private fun BackupActivity.list() = findViewById<RecyclerView>(R.id.recycler_view)

    @Before
    fun waitForTheAppsOwnBackup() = waitForStartupBackup()

    private fun backupFiles() = File(FileUtils.getBackupDir()).listFiles()!!.toList()

    /** action_import_manual: the system picker returns [file]. */
    private fun BackupActivity.importFile(file: File) {
        selectMenuItem(R.id.action_import_manual)
        val picker = shadowOf(this).peekNextStartedActivityForResult()
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        shadowOf(this).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The picked file counts as imported once it shows up in the backup directory and the list
        // has caught up with every file there.
        waitUntil { list().adapter!!.itemCount == backupFiles().size && backupFiles().isNotEmpty() }
    }

    @Test
    fun backupOfTwoFoldersRestoresIntoFreshInstall() {
        val work = NoteDao.createFolder("工作")
        val home = NoteDao.createFolder("家")
        note("n1", work.objectId, "周报")
        note("n2", home.objectId, "买菜<image w=1 h=1 describe=图 name=a.png>")
        note("n3", home.objectId, "修灯")
        // The image that n2's detail names; the restore must bring this content back after
        // clearAppData deletes it.
        File(FileUtils.getImagePath("a.png")).writeText("png")

        var backup = openBackupActivity(1)
        backup.selectMenuItem(R.id.action_backup)
        clickPositive()
        waitUntil { backupFiles().size == 1 && backup.list().adapter!!.itemCount == 1 }
        // Copied out to the cache directory, which clearAppData leaves alone, so it can come back
        // in through the picker.
        val zip = backupFiles()[0].copyTo(File(RuntimeEnvironment.getApplication().cacheDir, "mine.zip"))

        clearAppData()
        val main = startMainActivity()
        backup = openBackupActivity(1, main.get())
        backup.importFile(zip)
        backup.list().tapRow(0)
        waitUntil { latestDialog()?.isShowing == true }
        // The confirm dialog counts the notes found in the file: three here, zero for the bad file
        // below.
        assertEquals(backup.getString(R.string.tip_import_data, 3), dialogMessage())
        clickPositive()
        waitUntil { latestDialog()?.isShowing == false } // the restore's progress dialog

        val folders = NoteDao.getFolders().associateBy { it.name } // with the guide folder of the fresh install
        assertEquals(setOf("工作", "家", backup.getString(R.string.tip_folder)), folders.keys)
        // Each note must point at the folder that now carries its original folder's name.
        assertEquals(folders["工作"]!!.objectId, NoteDao.getNoteById("n1").folderId)
        assertEquals(folders["家"]!!.objectId, NoteDao.getNoteById("n2").folderId)
        assertEquals("修灯", NoteDao.getNoteById("n3").detail)
        assertEquals("png", File(FileUtils.getImagePath("a.png")).readText())
        // After this round trip the main list must show every restored note.
        main.pause().resume() // back on the main list
        waitUntil { main.get().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == NoteDao.getSortedNotes().size }
    }

    @Test
    fun badFileIsRefusedThenDeletedFromTheRowMenu() {
        note("n1", null, "留着")
        val bad = File(RuntimeEnvironment.getApplication().cacheDir, "bad.zip").apply { writeText("not a zip") }
        val backup = openBackupActivity(1)
        backup.importFile(bad)

        backup.list().tapRow(0)
        waitUntil { latestDialog()?.isShowing == true }
        assertEquals(backup.getString(R.string.tip_import_data, 0), dialogMessage())
        clickPositive()
        waitUntil { latestDialog()?.isShowing == false } // the restore's progress dialog
        // Confirming a file with no notes restores nothing and leaves the existing note in place.
        assertEquals(listOf("n1"), NoteDao.getSortedNotes().map { it.objectId })

        // the row's menu: share, details, then delete; and the help page
        shadowOf(backup.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("*/*"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "share.app"; name = "Share" } })
        // as on a device, the public Download directory lies in the external storage (FileProvider's external-path root)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        backup.list().tapRow(0, R.id.iv_actions)
        menuList().performItemClick(null, 1, 1)
        val share = shadowOf(backup).nextStartedActivity
        assertEquals("content://xyz.bribeto.note.fileprovider/note/backup/" + backupFiles()[0].name, share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        backup.list().tapRow(0, R.id.iv_actions)
        menuList().performItemClick(null, 2, 2)
        idleMain()
        // The details dialog names the file by its absolute path.
        assertTrue(dialogMessage().contains(backupFiles()[0].absolutePath))
        backup.list().tapRow(0, R.id.iv_actions)
        menuList().performItemClick(null, 3, 3)
        // Delete asks first; confirming removes both the file and its row.
        clickPositive()
        assertTrue(backupFiles().isEmpty())
        assertEquals(0, backup.list().adapter!!.itemCount)

        backup.selectMenuItem(R.id.action_help)
        // Help starts a host activity, and its fragment_name extra tells it to show
        // WebviewFragment.
        assertEquals(WebviewFragment::class.java.name, shadowOf(backup).nextStartedActivity.getStringExtra("fragment_name"))
    }

    @Test
    fun backupAndRestoreLeaveTheMainThreadFree() {
        note("n1", null, "周报")
        val backup = openBackupActivity(1)
        // While the database is held here, work on another thread waits for it; the screen still answers.
        val database = FlowManager.getModelAdapter(Note::class.java).databaseDefinition
        // Java monitors are reentrant, so if the backup ran on this thread it would pass the lock
        // and the zip would already exist; the spinner showing over an empty directory shows that
        // the work is waiting on another thread.
        synchronized(database) {
            backup.selectMenuItem(R.id.action_backup)
            clickPositive()
            assertTrue(latestDialog()!!.isShowing) // the backup's spinner
            assertTrue(backupFiles().isEmpty())
        }
        waitUntil { backup.list().adapter!!.itemCount == 1 && latestDialog()?.isShowing == false }

        // The note is deleted so that its return proves the restore ran.
        NoteDao.deleteNote(NoteDao.getNoteById("n1"))
        backup.list().tapRow(0)
        waitUntil { latestDialog()?.isShowing == true }
        // The same check for the restore: inside the lock n1 is still missing while the spinner
        // shows.
        synchronized(database) {
            clickPositive()
            assertTrue(latestDialog()!!.isShowing) // the restore's spinner
            assertNull(NoteDao.getNoteById("n1"))
        }
        waitUntil { latestDialog()?.isShowing == false }
        assertEquals("周报", NoteDao.getNoteById("n1").detail)
    }

    @Test
    fun refreshShowsTheFilesLeftInTheFolder() {
        note("n1", null, "周报")
        val backup = openBackupActivity(1)
        backup.selectMenuItem(R.id.action_backup)
        clickPositive()
        waitUntil { backup.list().adapter!!.itemCount == 1 }
        // The files are deleted outside the app; the adapter still lists them until a refresh
        // reads the directory again.
        backupFiles().forEach { it.delete() } // removed with a file manager
        backup.selectMenuItem(R.id.action_refresh)
        waitUntil { backup.list().adapter!!.itemCount == 0 }
    }

    /**
     * The row menu is a popup; its content view is either the ListView itself or a view holding
     * one under android.R.id.list.
     */
    private fun menuList(): ListView =
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.let {
            it as? ListView ?: it.findViewById(android.R.id.list) ?: throw AssertionError("no menu list")
        }
}
