/*
 * Runs the two ways into the quick note screen, ShareToActivity, under Robolectric. The first test
 * clicks QuickTileService's tile and checks the intent it starts. It then builds the screen from
 * that intent twice: saving with nothing typed only finishes the screen and stores no note, while
 * pasting the clipboard, choosing a folder from the popup and saving stores one note in that
 * folder, titled with the pasted text. The second test opens the screen with a PROCESS_TEXT intent
 * and checks that the selection fills the text box. It then checks that the more menu's first item
 * sends the text on to MainActivity as ACTION_SEND.
 */
package xyz.bribeto.note.widget

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import xyz.bribeto.note.R
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.service.QuickTileService
import xyz.bribeto.note.settings.findView
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.ui.activity.ShareToActivity
import xyz.bribeto.note.waitUntil

/** The quick-settings tile and the text-selection action open the quick note. */
@RunWith(RobolectricTestRunner::class)
class QuickNoteTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * setup() takes the screen through create, start and resume before idleMain runs, so each test
     * acts on a screen that is already shown.
     */
    private fun quickNote(intent: Intent): ShareToActivity =
        Robolectric.buildActivity(ShareToActivity::class.java, intent).setup().get().also { idleMain() }

    @Test
    fun tileOpensQuickNoteThatSavesPastedTextInTheChosenFolder() {
        val folder = NoteDao.createFolder("工作")
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", "记得买菜"))
        Robolectric.buildService(QuickTileService::class.java).create().get().onClick()
        // The tile only starts an activity and builds no screen itself, so the test builds the
        // screen from the recorded intent.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ShareToActivity::class.java.name, intent.component!!.className)
        assertEquals("xyz.bribeto.note.NEW_QUICK_NOTE", intent.action)

        // nothing typed: the note is not saved
        val empty = quickNote(intent)
        empty.findViewById<View>(R.id.btn_save).performClick()
        assertTrue(empty.isFinishing)
        assertEquals(0L, NoteDao.countNotes(""))

        // A fresh screen is built here, since the first one has finished.
        val quick = quickNote(intent)
        quick.findViewById<View>(R.id.ic_paste).performClick()
        val tvFolder = quick.findViewById<TextView>(R.id.tv_folder)
        // A click before the label has a listener would do nothing.
        waitUntil { tvFolder.hasOnClickListeners() }
        tvFolder.performClick()
        val rv = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_folder)
        // Nothing draws the list here, so the test measures and lays it out by hand; until then
        // the list has no view holders to click.
        rv.measure(0, 0)
        rv.layout(0, 0, 600, 1000)
        // Position 1 holds the folder made above, as the label check below confirms.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("工作", tvFolder.text.toString())
        quick.findViewById<View>(R.id.btn_save).performClick()

        assertEquals(listOf("记得买菜"), NoteDao.getFolderNotes(folder.objectId, 0).map { it.title })
    }

    @Test
    fun selectedTextIsPrefilledAndOpenTheAppForwardsItAsSend() {
        val quick = quickNote(Intent(Intent.ACTION_PROCESS_TEXT).setClass(app, ShareToActivity::class.java)
            .putExtra(Intent.EXTRA_PROCESS_TEXT, "选中的一段话"))
        assertEquals("选中的一段话", quick.findViewById<EditText>(R.id.et_content).text.toString())

        quick.findViewById<View>(R.id.ic_more).performClick()
        val menu = findView(shadowOf(app).latestPopupWindow.contentView, ListView::class.java)!!
        menu.performItemClick(menu.adapter.getView(0, null, menu), 0, 0)
        // The quick note activity starts the forward, so that activity's shadow records it, not
        // the application's.
        val forwarded = shadowOf(quick).nextStartedActivity
        assertEquals(MainActivity::class.java.name, forwarded.component!!.className)
        assertEquals(Intent.ACTION_SEND, forwarded.action)
        assertEquals("选中的一段话", forwarded.getStringExtra(Intent.EXTRA_TEXT))
    }
}
