/*
 * Exercises note export through ExportNotesService. Either the menu's export dialog or a direct
 * startExport call records a service start. runExport builds the service from that intent, runs
 * one start command and waits until it stops itself. It then returns the one new file in
 * Downloads. The zip is checked for one directory named after the zip, a subfolder per folder
 * name, a file per note titled by its first line, and images under images/. Other tests cover
 * unsafe characters, duplicate titles, blank notes, notes without a folder, and an unwritable
 * Downloads.
 */
package xyz.bribeto.note.preview

import android.app.NotificationManager
import android.content.Intent
import android.os.Environment
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import xyz.bribeto.note.R
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.service.ExportNotesService
import xyz.bribeto.note.service.startExport
import xyz.bribeto.note.service.textType
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.ui.activity.LoginActivity2
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.ui.fragment.MainFragment
import xyz.bribeto.note.waitUntil
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import java.util.zip.ZipFile

/** The main menu exports every note, filed by folder, with the images, as a zip in Downloads. */
@RunWith(RobolectricTestRunner::class)
class ExportTest {

    @Test
    fun notesOfTwoFoldersAreZippedAsTextOrMarkdownAndPdfIsForPro() {
        val app = RuntimeEnvironment.getApplication()
        NoteDao.createFolder("f1", "工作")
        NoteDao.createFolder("f2", "生活")
        writeImage("p1.png")
        saveNote("a", "会议纪要\n周一十点", markdown = false, updatedAt = 4000, folderId = "f1", done = false)
        saveNote("b", "# 周报\n完成预览", markdown = true, updatedAt = 3000, folderId = "f1", done = false)
        saveNote("c", "购物清单\n<image w=40 h=20 describe=图 name=p1.png>", markdown = false, updatedAt = 2000, folderId = "f2", done = false)
        val main = startMainActivity().get()

        val txt = export(main, 0)
        ZipFile(txt).use { zip ->
            val names = zip.entries().toList().map { it.name }.filter { !it.endsWith(".nomedia") }.sorted()
            // A zip named X.zip keeps its notes under X/, so the expected paths are built from the
            // zip's own name.
            val dir = txt.nameWithoutExtension
            // Names come sorted with .nomedia dropped, so write order does not matter. Markdown
            // note b keeps its heading marker in the file name, and the image tag in note c brings
            // p1.png into images/.
            assertEquals(listOf("images/p1.png", "$dir/工作/# 周报.txt", "$dir/工作/会议纪要.txt", "$dir/生活/购物清单.txt"), names)
            assertEquals("会议纪要\n周一十点", zip.getInputStream(zip.getEntry("$dir/工作/会议纪要.txt")).reader().readText())
            // Equal sizes show the image is copied whole from the app's image directory.
            assertEquals(File(xyz.bribeto.note.util.FileUtils.getImagePath("p1.png")).length(), zip.getEntry("images/p1.png").size)
        }
        assertTrue(txt.name.startsWith("txt_"))
        assertTrue(lastToast().startsWith("保存成功") && lastToast().endsWith(txt.absolutePath))

        val md = export(main, 1)
        // The markdown choice gives .md files in the same layout, even for a note stored as plain
        // text.
        ZipFile(md).use { zip -> assertNotNull(zip.getEntry(md.nameWithoutExtension + "/生活/购物清单.md")) }

        // PDF is for pro users: the others are sent to the login screen and nothing is exported
        exportMenu(main, 2)
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(LoginActivity2::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun notesOutsideFoldersGoToTheTopBlankOnesAreLeftOutAndFolderNamesLoseUnsafeCharacters() {
        // Expected to become abc once the slash and colon are stripped.
        NoteDao.createFolder("f1", "a/b:c")
        saveNote("a", "会议纪要\n周一十点", markdown = false, updatedAt = 3, folderId = "f1")
        saveNote("b", "购物清单", markdown = false, updatedAt = 2, folderId = null)
        // Whitespace only, so this note gives no entry.
        saveNote("c", " \n ", markdown = false, updatedAt = 1, folderId = "f1")
        // Skips the menu; runExport picks up the service start that this records.
        startExport(RuntimeEnvironment.getApplication(), textType)
        val zip = runExport()
        ZipFile(zip).use { z ->
            val dir = zip.nameWithoutExtension
            // Keeping only entries under the zip's directory leaves out images/ and .nomedia. Note
            // b, which has no folder, sits directly under that directory.
            assertEquals(listOf("$dir/abc/会议纪要.txt", "$dir/购物清单.txt"), z.entries().toList().map { it.name }.filter { it.startsWith(dir) }.sorted())
        }
    }

    @Test
    fun notesOfOneTitleInOneFolderAreAllExportedAndTitlesLoseUnsafeCharacters() {
        NoteDao.createFolder("f1", "工作")
        saveNote("a", "周报\n第一周", markdown = false, updatedAt = 3, folderId = "f1")
        // Same title in the same folder: the newer note a keeps 周报.txt, and b gets (1) added, as
        // the content assert below shows.
        saveNote("b", "周报\n第二周", markdown = false, updatedAt = 2, folderId = "f1")
        // The slash is removed, so the title becomes 12 计划.
        saveNote("c", "1/2 计划\n上半年", markdown = false, updatedAt = 1, folderId = "f1")
        startExport(RuntimeEnvironment.getApplication(), textType)
        val zip = runExport()
        ZipFile(zip).use { z ->
            val dir = zip.nameWithoutExtension
            assertEquals(listOf("$dir/工作/12 计划.txt", "$dir/工作/周报(1).txt", "$dir/工作/周报.txt"), z.entries().toList().map { it.name }.filter { it.startsWith(dir) }.sorted())
            assertEquals("周报\n第二周", z.getInputStream(z.getEntry("$dir/工作/周报(1).txt")).reader().readText())
        }
        // the folder that the notes were gathered in is gone
        assertTrue(RuntimeEnvironment.getApplication().filesDir.listFiles()!!.none { it.name.startsWith("txt_") })
    }

    @Test
    fun aDownloadsFolderThatCannotBeWrittenEndsTheExportWithoutAZip() {
        val app = RuntimeEnvironment.getApplication()
        saveNote("a", "会议纪要", markdown = false, updatedAt = 1)
        // Downloads stands for a folder that no file can be created in, by root neither
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // delete() comes first because Files.createSymbolicLink fails when the path already
        // exists.
        downloads.delete()
        Files.createSymbolicLink(downloads.toPath(), Paths.get("/proc"))
        startExport(app, textType)
        val service = Robolectric.buildService(ExportNotesService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
        // With no zip written, the service must still stop itself and leave no txt_ working folder
        // in filesDir.
        waitUntil { shadowOf(service).isStoppedBySelf }
        assertTrue(app.filesDir.listFiles()!!.none { it.name.startsWith("txt_") })
    }

    private fun exportMenu(main: MainActivity, which: Int) {
        // The menu item goes straight to MainFragment's onOptionsItemSelected, which shows the
        // type dialog read on the next line.
        val mainFragment = main.supportFragmentManager.fragments.first { it is MainFragment }
        mainFragment.onOptionsItemSelected(main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_export_note))
        val list: ListView = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // performItemClick needs a row view, so the adapter builds one for the chosen position.
        list.performItemClick(list.adapter.getView(which, null, list), which, list.adapter.getItemId(which))
        idleMain()
    }

    /** Picks an export type and runs the service that it starts, as the system would. */
    private fun export(main: MainActivity, which: Int): File {
        exportMenu(main, which)
        return runExport()
    }

    private fun runExport(): File {
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // Files already present are remembered so the new zip can be told apart; a Downloads
        // folder that does not exist counts as empty.
        val before = downloads.listFiles()?.toSet() ?: emptySet()
        // create() then startCommand(0, 1) mirrors a system start, with flags 0 and start id 1.
        val service = Robolectric.buildService(ExportNotesService::class.java, intent).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        // The service must run in the foreground on this channel, and the channel must be
        // registered with NotificationManager.
        assertEquals("ForegroundServiceChannel", notification.channelId)
        // from SDK 31 on, a PendingIntent without FLAG_IMMUTABLE or FLAG_MUTABLE is refused
        assertTrue(shadowOf(notification.contentIntent).isImmutable)
        assertNotNull((service.getSystemService(NotificationManager::class.java)).getNotificationChannel("ForegroundServiceChannel"))
        waitUntil { shadowOf(service).isStoppedBySelf }
        // single() fails if the run wrote no new file or more than one.
        return downloads.listFiles()!!.single { it !in before }
    }
}
