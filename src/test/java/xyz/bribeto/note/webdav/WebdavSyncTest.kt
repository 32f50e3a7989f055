/*
 * Simulates two installs of the app that share one WebDAV server inside a single Robolectric
 * process. switchInstall moves the database file, the note directory and the external cache into a
 * temporary folder along with a copy of the preferences, then moves the other install's set back
 * into place, so DBFlow, FileUtils and SpUtils see one install at a time. Syncs start from the
 * main list's pull-to-refresh or from the cloud tab's sync button, and runStartedSync executes the
 * SyncService that was queued. The server's hnote-data-v2 directory is checked after each sync.
 */
package xyz.bribeto.note.webdav

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.RecyclerView
import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.SQLite
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import xyz.bribeto.note.R
import xyz.bribeto.note.backup.openBackupActivity
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.db.NoteDatabase_Database
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.model.History
import xyz.bribeto.note.saveTestNote
import xyz.bribeto.note.service.SyncService
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.waitUntil
import java.io.File

/** Runs the sync that the app started (Robolectric runs no started service by itself) to its end. */
fun runStartedSync() {
    // Takes the next queued service start; the assertion makes sure it is the sync and not some
    // other service.
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
    assertEquals(SyncService::class.java.name, intent.component!!.className)
    // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand, as for a first start.
    val service = Robolectric.buildService(SyncService::class.java, intent).create().startCommand(0, 1).get()
    // The end of the sync is taken to be the service stopping itself.
    waitUntil(30_000) { shadowOf(service).isStoppedBySelf }
    // Then runs what the sync posted back to the main looper.
    idleMain()
}

/** Two installs sync notes, folders and images through one WebDAV server, both ways. */
@RunWith(RobolectricTestRunner::class)
class WebdavSyncTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var server: LocalWebdavServer
    private lateinit var data: File
    private val app = RuntimeEnvironment.getApplication()

    @Before fun startServer() {
        val dav = tmp.newFolder("dav")
        data = File(dav, "hnote-data-v2")
        server = LocalWebdavServer(0, "me", "secret", dav).start()
    }

    @After fun stopServer() = server.stop()

    /**
     * Parked installs by name: the folder holding each one's moved files, and its preferences as a
     * map.
     */
    private val installs = mutableMapOf<String, Pair<File, Map<String, *>>>()

    /** Puts this install's database, settings and files aside as [current] and brings back [next]'s (none: a new install). */
    private fun switchInstall(current: String, next: String) {
        // Re-initialising DBFlow has to come before the renames, because the database file is
        // moved away next.
        FlowManager.init(FlowConfig.Builder(app).build()) // closes the database
        // A place's index in this list names its file inside the store folder (0 to 2), and
        // restoring relies on the same order.
        val places = listOf(app.getDatabasePath(NoteDatabase_Database.NAME + ".db"), File(FileUtils.getNoteDir()), app.externalCacheDir!!)
        val store = tmp.newFolder()
        // The results of renameTo are ignored, so a place that does not exist yet is simply not
        // moved.
        places.forEachIndexed { i, f -> f.renameTo(File(store, "$i")) }
        // toMap copies the preferences before the clear below empties them.
        installs[current] = store to SpUtils.getPreferences().all.toMap()
        // commit writes the clear at once, before the next install's values are put back.
        SpUtils.getPreferences().edit().clear().commit()
        // A name that was never parked restores nothing, which leaves an empty new install.
        installs.remove(next)?.let { (dir, prefs) ->
            places.forEachIndexed { i, f -> File(dir, "$i").renameTo(f) }
            prefs.forEach { (key, value) -> SpUtils.put(key, value) }
        }
        // openDatabasesOnInit opens the restored database, or a new empty one, straight away.
        FlowManager.init(FlowConfig.Builder(app).openDatabasesOnInit(true).build())
        // The WebDAV settings are written again, because a new install's cleared preferences have
        // none.
        configure()
    }

    private fun configure() {
        SpUtils.put("webdav_url", server.url()); SpUtils.put("webdav_username", "me"); SpUtils.put("webdav_pwd", "secret")
    }

    /** The main list's pull-to-refresh: the gesture shows the spinner and calls the listener. */
    private fun pullToRefreshAndSync(): RecyclerView {
        val main = startMainActivity().get()
        val layout = main.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        // Setting isRefreshing by hand shows the spinner as the gesture would, and the sync must
        // turn it off again. The listener is private in SwipeRefreshLayout, so reflection fetches
        // it and calls onRefresh directly instead of simulating a drag.
        layout.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        runStartedSync()
        assertFalse(layout.isRefreshing)
        return main.findViewById(R.id.recyclerView)
    }

    /**
     * Notes default to created 1000 and updated 2000, fixed times older than any edit stamped with
     * the current clock.
     */
    private fun note(id: String, folderId: String?, detail: String, updatedAt: Long = 2000) =
        saveTestNote(id, detail, folderId, updatedAt, createdAt = 1000)

    private fun image(name: String) = File(FileUtils.getImagePath(name))

    @Test
    fun twoInstallsExchangeNotesFoldersAndImages() {
        // install A: two folders, an image
        val work = NoteDao.createFolder("工作")
        val home = NoteDao.createFolder("家")
        note("n1", work.objectId, "周报")
        note("n2", home.objectId, "买菜<image w=1 h=1 describe=图 name=a.png>")
        image("a.png").writeText("png a")
        configure()
        pullToRefreshAndSync()
        // meta.json appears next to the notes and resources after the first upload.
        assertTrue(listOf("notes/n1.txt", "notes/n2.txt", "res/a.png", "meta.json").all { File(data, it).exists() })

        // install B gets them, then edits n1, deletes the folder 家 (n2 goes to the trash), adds n3 in a new folder
        switchInstall("A", "B")
        val listB = pullToRefreshAndSync()
        // B starts with no folders, so n1's folder and its name come down from the server.
        assertEquals("工作", NoteDao.getFolderById(NoteDao.getNoteById("n1").folderId).name)
        // The folder ids are kept exactly as A made them.
        assertEquals(home.objectId, NoteDao.getNoteById("n2").folderId)
        assertEquals("png a", image("a.png").readText())
        waitUntil { NoteDao.getSortedNotes().size == listB.adapter!!.itemCount } // the list reloads off the main thread

        // A current timestamp makes this edit newer than A's copy at 2000, so it replaces that
        // copy on the server.
        note("n1", work.objectId, "周报 v2", updatedAt = System.currentTimeMillis())
        NoteDao.deleteFolder(NoteDao.getFolderById(home.objectId))
        val trip = NoteDao.createFolder("旅行")
        note("n3", trip.objectId, "行程<image w=1 h=1 describe=图 name=b.png>")
        image("b.png").writeText("png b")
        val cloud = openBackupActivity(0)
        waitUntil { cloud.findViewById<android.view.View>(R.id.btn_sync).isEnabled }
        cloud.findViewById<android.view.View>(R.id.btn_sync).performClick()
        runStartedSync()
        // n2, now in B's trash, is removed from the server together with its image a.png.
        assertFalse(File(data, "notes/n2.txt").exists() || File(data, "res/a.png").exists())
        // The server holds the note's text unchanged in notes/<id>.txt.
        assertEquals("周报 v2", File(data, "notes/n1.txt").readText())
        assertTrue(File(data, "notes/n3.txt").exists() && File(data, "res/b.png").exists())

        // back on A: the edit (the old text kept as history), the new note, its folder and image
        switchInstall("B", "A")
        pullToRefreshAndSync()
        assertEquals("周报 v2", NoteDao.getNoteById("n1").detail)
        // A's earlier text of n1 is kept as a single History row once B's newer version replaces
        // it.
        assertEquals(listOf("周报"), SQLite.select().from(History::class.java).queryList().filter { it.noteId == "n1" }.map { it.detail })
        assertEquals("旅行", NoteDao.getFolderById(NoteDao.getNoteById("n3").folderId).name)
        assertEquals("png b", image("b.png").readText())
    }
}
