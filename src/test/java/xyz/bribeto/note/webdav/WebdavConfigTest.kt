/*
 * Runs the cloud tab of BackupActivity against a LocalWebdavServer that starts fresh for each
 * test, in a temporary folder on a free port. Fields are filled by focusing and typing. The check
 * helper then taps a field's check mark and waits for btn_sync to be enabled again, which marks
 * the end of the request. Results are read from the settings that SpUtils saved, from the tv_info
 * log text and from the server's directory.
 */
package xyz.bribeto.note.webdav

import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xyz.bribeto.note.R
import xyz.bribeto.note.backup.openBackupActivity
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.saveTestNote
import xyz.bribeto.note.ui.activity.BackupActivity
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.waitUntil
import java.io.File

/** The cloud tab stores the WebDAV settings and tests them against a real server. */
@RunWith(RobolectricTestRunner::class)
class WebdavConfigTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var dav: File
    private lateinit var server: LocalWebdavServer

    @Before fun startServer() {
        dav = tmp.newFolder("dav")
        // Port 0 picks a free port, which url() then reports.
        server = LocalWebdavServer(0, "me", "secret", dav).start()
    }

    @After fun stopServer() = server.stop()

    private fun BackupActivity.type(id: Int, text: String) = findViewById<EditText>(id).run {
        // Focus comes first, then the text, then idling, so that listeners reacting to the change
        // run before the next field is touched.
        requestFocus(); setText(text); idleMain()
    }

    /** Taps the check mark beside the field [fieldId] and waits for the request's end (it enables btn_sync). */
    private fun BackupActivity.check(fieldId: Int, checkId: Int) {
        findViewById<EditText>(fieldId).requestFocus()
        assertEquals(View.VISIBLE, findViewById<View>(checkId).visibility)
        // btn_sync is forced off first, so that its becoming enabled marks the end of this request
        // rather than an earlier state.
        findViewById<View>(R.id.btn_sync).isEnabled = false
        findViewById<View>(checkId).performClick()
        waitUntil { findViewById<View>(R.id.btn_sync).isEnabled }
    }

    private fun BackupActivity.info() = findViewById<TextView>(R.id.tv_info).text.toString()

    @Test
    fun configureAndTestTheServer() {
        saveTestNote("n1", "周报")
        val cloud = openBackupActivity(0)
        cloud.type(R.id.et_url, server.url())
        cloud.type(R.id.et_username, "me")
        cloud.type(R.id.et_pwd, "secret")
        cloud.check(R.id.et_pwd, R.id.check_pwd)

        // After a successful check, the URL, user and password are all saved under the webdav_
        // keys.
        assertEquals(listOf(server.url(), "me", "secret"), listOf("webdav_url", "webdav_username", "webdav_pwd").map { SpUtils.get(it, "") })
        // On a reachable, empty server, the log ends with zero notes, zero folders and zero
        // resource files.
        assertTrue(cloud.info().endsWith("云端数据：0 条便签，0 个文件夹，0 个资源文件"))
        // The check itself creates the notes and res directories under hnote-data-v2.
        assertTrue(File(dav, "hnote-data-v2/notes").isDirectory && File(dav, "hnote-data-v2/res").isDirectory)

        // a sync right after the check finds the directories that it made, and uploads the notes
        cloud.findViewById<View>(R.id.btn_sync).performClick()
        // The button only queues a start of SyncService; runStartedSync runs it here.
        runStartedSync()
        assertTrue(File(dav, "hnote-data-v2/notes/n1.txt").exists())

        // a URL under which the data directory can't be made: after "connecting", no cloud data
        cloud.type(R.id.et_url, server.url() + "nowhere/")
        cloud.check(R.id.et_url, R.id.check_url)
        val connecting = cloud.getString(R.string.log_net_connecting)
        // Two connecting lines, one for each check, show that the second check ran, and nothing
        // after the last one reports cloud data.
        assertEquals(2, cloud.info().split(connecting).size - 1)
        assertFalse(cloud.info().substringAfterLast(connecting).contains("云端数据"))
        // Nothing is created on the server under the bad path.
        assertFalse(File(dav, "nowhere").exists())
    }
}
