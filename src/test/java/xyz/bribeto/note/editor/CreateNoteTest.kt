/*
 * Starts MainActivity with notes already saved and checks, through the database and the list, when
 * the editor creates a note and when it does not. The first typing in a fresh editor must create
 * exactly one note in the folder named by last_folder and bind the editor to that note's id, so
 * later typing updates the same row. An editor the user never typed in must store nothing on the
 * way out.
 */
package xyz.bribeto.note.editor

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import xyz.bribeto.note.R
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.saveTestNote
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.waitUntil

/** A new note from the list's FAB or from the widget's NEW_NOTE intent. */
@RunWith(RobolectricTestRunner::class)
class CreateNoteTest {
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        SpUtils.put("first_use", false)
    }

    @After
    fun tearDown() {
        // Ends the activity each test started, so no editor or save outlives the test.
        controller?.pause()?.stop()?.destroy()
    }

    @Test
    fun fabOpensEditorAndFirstSaveCreatesNoteInCurrentFolder() {
        val work = NoteDao.createFolder("工作")
        saveTestNote("a", "第一条\n内容", work.objectId, 1000)
        saveTestNote("b", "第二条\n内容", work.objectId, 2000)
        SpUtils.put("last_folder", work.objectId) // the folder the user was in last time
        touchMode()
        controller = startMainActivity()
        val activity = controller!!.get()

        activity.findViewById<View>(R.id.fab).performClick()
        runClock() // the editor settles (its first look at the empty text saves nothing)
        typeInto(activity.textBlock(), "买菜\n牛奶")
        waitUntil { NoteDao.getFolderNotes(work.objectId, 0).size == 3 }
        // The new note is the one whose id is neither a nor b, since the app makes its id.
        val created = NoteDao.getFolderNotes(work.objectId, 0).first { it.objectId !in listOf("a", "b") }
        assertEquals("买菜", created.title)
        assertEquals("买菜\n牛奶", NoteDao.getActiveNote(created.objectId).detail)
        // The editor now holds the saved note's id, which is why the next typing updates the row
        // rather than inserting one.
        assertEquals(created.objectId, activity.editFragment().noteId)

        // more typing updates the same note instead of creating another
        typeInto(activity.textBlock(), "\n鸡蛋")
        waitUntil { NoteDao.getActiveNote(created.objectId).detail == "买菜\n牛奶\n鸡蛋" }
        assertEquals(3, NoteDao.getFolderNotes(work.objectId, 0).size)
        Thread.sleep(550)
        activity.editorTool(R.id.tool_todo).performClick() // a tool acts on the tapped block
        runClock()
        waitUntil { NoteDao.getActiveNote(created.objectId).detail == "买菜\n牛奶\n鸡蛋\n- [ ] " }

        activity.onBackPressed()
        waitUntil { activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 3 }
        // The new note was saved last, so it heads the list.
        assertEquals("买菜", activity.listTitle(0))
    }

    @Test
    fun newNoteIntentOpensEmptyEditorAndAnUntouchedNoteIsNotSaved() {
        saveTestNote("a", "第一条", updatedAt = 1000)
        saveTestNote("b", "第二条", updatedAt = 2000)
        controller = startMainActivity(Intent("xyz.bribeto.note.NEW_NOTE"))
        val activity = controller!!.get()
        // An empty id means no note exists yet for this editor.
        assertEquals("", activity.editFragment().noteId)
        assertEquals("\u200B", activity.textBlock().text.toString()) // the marker of an untouched note

        // leaving a note the user never typed in (the pause saves) stores nothing
        runClock()
        activity.onBackPressed()
        runClock()
        Thread.sleep(300)
        runClock()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("edit") == null)
        // The same two notes stay in the same order, so neither the pause nor the back press added
        // anything.
        assertEquals(listOf("b", "a"), NoteDao.getSortedNotes().map { it.objectId })
    }
}
