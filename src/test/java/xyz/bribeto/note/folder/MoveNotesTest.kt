/*
 * Moves two selected notes out of the open folder through the list's action mode and the
 * folder-choice dialog, then checks the list and NoteDao.
 */
package xyz.bribeto.note.folder

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import xyz.bribeto.note.R
import xyz.bribeto.note.actionModeMenu
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.saveTestNote
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.tapNote
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.waitUntil

/** The action mode's move shows the folders and moves the selection; the list reloads. */
@RunWith(RobolectricTestRunner::class)
class MoveNotesTest {

    @Test
    fun selectedNotesMoveToTheChosenFolder() {
        val work = NoteDao.createFolder("工作")
        val life = NoteDao.createFolder("生活")
        saveTestNote("n1", "第一条", work.objectId, 3000)
        saveTestNote("n2", "第二条", work.objectId, 2000)
        saveTestNote("n3", "第三条", work.objectId, 1000)
        // Opens the main list in 工作, so the moved notes leave the visible list.
        SpUtils.put("last_folder", work.objectId)
        val activity = startMainActivity().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount == 3 }

        // The list is ordered by update time, so positions 0 and 2 select n1 and n3.
        tapNote(list, 0, longPress = true)
        tapNote(list, 2)
        actionModeMenu(activity).performIdentifierAction(R.id.menu_move, 0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val rows = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }
        assertEquals(activity.getString(R.string.folder_all), rows[0])
        // The folder rows are compared as a set, so their order in the dialog is not fixed.
        assertEquals(setOf("工作", "生活"), rows.drop(1).toSet())
        // The row is found by its text, so the move does not depend on the order of the folders.
        dialog.listView.performItemClick(null, rows.indexOf("生活"), 0)
        idleMain()

        // Only n2 is left in 工作, the folder still on screen.
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("n1", "n3"), NoteDao.getFolderNotes(life.objectId, 0).map { it.objectId })
        assertEquals(listOf("n2"), NoteDao.getFolderNotes(work.objectId, 0).map { it.objectId })
    }
}
