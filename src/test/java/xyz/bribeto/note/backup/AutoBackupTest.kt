/*
 * Drives NoteHelper.autoBackup both through the app's startup and by direct calls. Its outcomes
 * are checked only by listing the autoBackup_ files in the backup directory and by reading the
 * last_backup preference. The before-step empties that state, so every test starts with no
 * automatic backups and no recent stamp. Within a test, last_backup is set back to zero before
 * each call that must not be held back by the ten-minute limit.
 */
package xyz.bribeto.note.backup

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xyz.bribeto.note.NoteApp
import xyz.bribeto.note.R
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.saveTestNote
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.util.NoteHelper
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.waitForStartupBackup
import xyz.bribeto.note.waitUntil
import java.io.File
import java.util.zip.ZipFile

/** The app backs itself up when it starts (and when it closes or runs short of memory), by NoteHelper.autoBackup's rules. */
@RunWith(RobolectricTestRunner::class)
class AutoBackupTest {

    private fun note(id: String, folderId: String, detail: String) = saveTestNote(id, detail, folderId, updatedAt = 1)

    private fun autoBackups() = File(FileUtils.getBackupDir()).listFiles()!!.filter { it.name.startsWith("autoBackup_") }

    @Before
    fun waitForEarlierBackups() {
        // The startup's own backup must finish first, or it could write a zip after the cleanup
        // below.
        waitForStartupBackup()
        autoBackups().forEach { it.delete() }
        SpUtils.put("last_backup", 0L)
    }

    @Test
    fun startingTheAppMakesAnAutomaticBackup() {
        note("n1", NoteDao.createFolder("工作").objectId, "周报")
        NoteApp.app.onCreate() // the app's process starts, now with a note
        waitUntil { SpUtils.get("last_backup", 0L) > 0 } // stamped once the zip is made
        assertEquals(1, autoBackups().size)
        assertTrue(ZipFile(autoBackups()[0]).getEntry("notejson/工作n1") != null)
    }

    @Test
    fun autoBackupRules() {
        note("g1", NoteDao.createFolder("guide_folder_0", NoteApp.app.getString(R.string.tip_folder)).objectId, "指南")
        NoteHelper.autoBackup()
        assertEquals("only guide notes: no backup", 0, autoBackups().size)

        val work = NoteDao.createFolder("工作").objectId
        note("n1", work, "周报")
        NoteHelper.autoBackup()
        NoteHelper.autoBackup()
        assertEquals("at most one in ten minutes", 1, autoBackups().size)

        // A fixed old name means the next zip cannot take this file's name, so a count of one
        // shows that the new zip was dropped.
        autoBackups()[0].renameTo(File(FileUtils.getBackupDir(), "autoBackup_20000101_000000.zip"))
        SpUtils.put("last_backup", 0L)
        NoteHelper.autoBackup()
        assertEquals("unchanged notes: the same-size zip is dropped", 1, autoBackups().size)

        // Twenty fakes, the renamed zip and the new zip make 22 files; keeping twenty removes two,
        // and _000001, among the earliest names, must be one of them.
        repeat(20) { File(FileUtils.getBackupDir(), "autoBackup_19990101_0000%02d.zip".format(it)).writeText("x") }
        note("n2", work, "新的一条")
        SpUtils.put("last_backup", 0L)
        NoteHelper.autoBackup()
        assertEquals("twenty kept", 20, autoBackups().size)
        assertFalse(File(FileUtils.getBackupDir(), "autoBackup_19990101_000001.zip").exists())
    }
}
