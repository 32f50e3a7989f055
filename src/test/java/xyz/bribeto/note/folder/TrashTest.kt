/*
 * Deletes notes from the editor and from the list's action mode, then restores and purges them
 * from the trash view. All steps run on one MainActivity with five notes ordered by update time,
 * n1 to n5. Each step waits for the list count the previous action should produce before it checks
 * NoteDao.
 */
package xyz.bribeto.note.folder

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import xyz.bribeto.note.R
import xyz.bribeto.note.actionModeMenu
import xyz.bribeto.note.clickDialogButton
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.saveTestNote
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.tapNote
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.waitUntil
import java.time.Duration

/** The editor and the list delete to the trash; the trash restores and purges. */
@RunWith(RobolectricTestRunner::class)
class TrashTest {

    @Test
    fun notesGoToTrashAndAreRestoredOrPurged() {
        SpUtils.put("first_use", false) // a returning user: no guide notes in the emptied trash
        val work = NoteDao.createFolder("工作")
        saveTestNote("n1", "第一条", work.objectId, 4000)
        saveTestNote("n2", "第二条", "", 3000)
        saveTestNote("n3", "第三条", work.objectId, 2000)
        saveTestNote("n4", "第四条", "", 1000)
        saveTestNote("n5", "第五条", "", 500)
        val activity = startMainActivity().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Three notes in the folder 工作 and two without one: all five are listed, n1 first.
        waitUntil { list.adapter!!.itemCount == 5 }

        // The editor's delete asks first, then moves the note to the trash and goes back.
        tapNote(list, 0)
        // The editor opens as a fragment tagged "edit", and the delete menu is only used once that
        // fragment is resumed.
        waitUntil { activity.supportFragmentManager.findFragmentByTag("edit")?.isResumed == true }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the editor's pending autosave
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_del, 0)
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        waitUntil { list.adapter!!.itemCount == 4 && activity.supportFragmentManager.findFragmentByTag("edit") == null }
        assertEquals(true, NoteDao.getNoteById("n1").deleted)

        // The list's action mode deletes the selection to the trash.
        tapNote(list, 0, longPress = true)
        // The long press selected n2. These two taps add n3 and n4, leaving only n5 in the list.
        tapNote(list, 1)
        tapNote(list, 2)
        actionModeMenu(activity).performIdentifierAction(R.id.menu_del, 0)
        waitUntil { list.adapter!!.itemCount == 1 }
        // Sorted, because the order of getDeletedNotes is not what is being tested here.
        assertEquals(listOf("n1", "n2", "n3", "n4"), NoteDao.getDeletedNotes(10).map { it.objectId }.sorted())

        // The trash lists the deleted notes; a tap offers to restore one.
        activity.findViewById<View>(R.id.ll_folder_delete).performClick()
        waitUntil { list.adapter!!.itemCount == 4 }
        // Captured in NoteDao's order. The taps by position below rely on the trash list showing
        // the notes in this same order.
        val trash = NoteDao.getDeletedNotes(10).map { it.objectId }
        tapNote(list, 0)
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        waitUntil { list.adapter!!.itemCount == 3 }
        assertEquals(false, NoteDao.getNoteById(trash[0]).deleted)

        // Its action mode purges the selection, then selects all and restores the rest.
        tapNote(list, 0, longPress = true)
        // In the trash the same delete action removes notes for good, so trash[1] is gone from
        // NoteDao.
        actionModeMenu(activity).performIdentifierAction(R.id.menu_del, 0)
        waitUntil { list.adapter!!.itemCount == 2 }
        assertNull(NoteDao.getNoteById(trash[1]))
        tapNote(list, 0, longPress = true)
        actionModeMenu(activity).performIdentifierAction(R.id.menu_select_all, 0)
        actionModeMenu(activity).performIdentifierAction(R.id.menu_recover, 0)
        waitUntil { list.adapter!!.itemCount == 0 }
        // The two notes left in the trash, trash[2] and trash[3], come back undeleted.
        assertEquals(listOf(false, false), trash.drop(2).map { NoteDao.getNoteById(it).deleted })
    }
}
