/*
 * Runs the drawer's folder features against a MainActivity, driving real views, popups and dialogs
 * and checking the results in NoteDao and SpUtils. The helpers read drawer rows by name, fill the
 * folder-name dialog, and open a row's long-press menu by finding the ListView inside the latest
 * popup. runClock moves the main looper's clock forward, so delayed work such as a dialog shown
 * after a pause runs before the test reads it. The first test is one long scenario, and each step
 * depends on the folders and notes left by the step before.
 */
package xyz.bribeto.note.folder

import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import xyz.bribeto.note.R
import xyz.bribeto.note.clickDialogButton
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.saveTestNote
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.ui.activity.CommonActivity
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.waitUntil
import java.time.Duration

/** The drawer creates, renames, deletes and switches folders; the edit screen reorders them. */
@RunWith(RobolectricTestRunner::class)
class FolderTest {

    private lateinit var activity: MainActivity

    /**
     * Advances the main looper's fake clock by ms and runs every task that falls due within that
     * time.
     */
    private fun runClock(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun folderRows(): List<View> {
        val rows = activity.findViewById<LinearLayout>(R.id.layout_folder_list)
        return (0 until rows.childCount).map { rows.getChildAt(it) }
    }

    private fun folderNames() = folderRows().map { it.findViewById<TextView>(R.id.tv_name).text.toString() }

    /**
     * Throws if no row has that name, which fails the test at the lookup.
     */
    private fun row(name: String) = folderRows().first { it.findViewById<TextView>(R.id.tv_name).text.toString() == name }

    private fun lastToast() = (ShadowToast.getLatestToast().view as TextView).text.toString()

    /** Types [name] into the folder dialog on top and presses its positive button. */
    private fun enterName(name: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.et)!!.setText(name)
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
    }

    /** Long-presses a folder row and picks [item] from its menu. */
    private fun folderMenu(name: String, item: Int) {
        row(name).performLongClick()
        idleMain()
        // The long-press menu shows as a popup window, so its rows are reached through the
        // application's latest popup and not through the activity.
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.let { findList(it) }
        // Items are matched by their title against the string resource, so the lookup does not
        // depend on the order of the menu.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title == activity.getString(item) }
        list.performItemClick(null, position, 0)
        idleMain()
    }

    /**
     * Descends depth first, but only into the first child that is a ListView or a ViewGroup. A
     * branch that holds neither throws from first(), and later siblings are never searched.
     */
    private fun findList(view: View): ListView = if (view is ListView) view else
        (0 until (view as ViewGroup).childCount).map { view.getChildAt(it) }.first { it is ListView || it is ViewGroup }.let { findList(it) }

    @Test
    fun foldersAreCreatedRenamedSwitchedReorderedAndDeleted() {
        SpUtils.put("first_use", false)
        SpUtils.put("main_title_change_folder", true)
        val work = NoteDao.createFolder("工作")
        val life = NoteDao.createFolder("生活")
        saveTestNote("n1", "一", work.objectId, 3000)
        saveTestNote("n2", "二", work.objectId, 2000)
        saveTestNote("n3", "三", life.objectId, 1000)
        // n4 has no folder, so it shows only under all notes. The four update times fix the list
        // order from n1 to n4.
        saveTestNote("n4", "四", "", 500)
        activity = startMainActivity().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The drawer lists only the two created folders at the start.
        waitUntil { list.adapter!!.itemCount == 4 && folderNames().size == 2 }

        // Create: an empty name is refused, a real one is added to the drawer.
        activity.findViewById<View>(R.id.layout_new_folder).performClick()
        // Lets the delayed showing of the dialog run before enterName reads it.
        runClock(400)
        enterName("")
        assertEquals(activity.getString(R.string.must_notnull), lastToast())
        // The count is unchanged, so the empty name was refused before anything was stored.
        assertEquals(2, NoteDao.getFolders().size)
        activity.findViewById<View>(R.id.layout_new_folder).performClick()
        runClock(400)
        enterName("学习")
        waitUntil { folderNames().contains("学习") }

        // Rename from the long-press menu: a name in use is refused.
        folderMenu("学习", R.string.rename)
        enterName("工作")
        assertEquals(activity.getString(R.string.folder_has_exist), lastToast())
        // The menu is opened again because the refused rename used up the first dialog.
        folderMenu("学习", R.string.rename)
        enterName("读书")
        waitUntil { folderNames().toSet() == setOf("工作", "生活", "读书") }

        // Switch by tapping a folder, all notes and the trash; the folder is remembered.
        row("工作").performClick()
        // 工作 holds n1 and n2.
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals(work.objectId, SpUtils.get("last_folder", ""))
        assertEquals("工作", activity.findViewById<Toolbar>(R.id.toolbar).title)
        activity.findViewById<View>(R.id.ll_folder_all).performClick()
        waitUntil { list.adapter!!.itemCount == 4 }
        activity.findViewById<View>(R.id.ll_folder_delete).performClick()
        waitUntil { list.adapter!!.itemCount == 0 }
        // The default "x" makes this assertion show that an empty string was stored, and not that
        // the key is missing.
        assertEquals("", SpUtils.get("last_folder", "x"))

        // The title's dropdown lists all notes and the folders.
        activity.findViewById<Toolbar>(R.id.toolbar).performClick()
        idleMain()
        val popupList = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recyclerView)
        // Four rows: all notes plus the three folders.
        waitUntil { popupList.childCount == 4 }
        (0 until 4).map { popupList.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_text).text == "生活" }.performClick()
        // 生活 holds only n3.
        waitUntil { list.adapter!!.itemCount == 1 }

        // Delete: after the question, its notes go to the trash and a DeletedFolder row is kept.
        folderMenu("生活", R.string.delete)
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        // The folder leaves the drawer and n3 leaves the list, which then holds three rows.
        waitUntil { !folderNames().contains("生活") && list.adapter!!.itemCount == 3 }
        assertEquals(true, NoteDao.getNoteById("n3").deleted)
        // The deleted folder leaves a record that carries its id.
        assertEquals(listOf(life.objectId), NoteDao.getDeletedFolders().map { it.folderId })

        // More opens the folder screen: the drag handle reorders, the edit icon renames.
        folderMenu("工作", R.string.more)
        runClock(400)
        val common = Robolectric.buildActivity(CommonActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val folders = common.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { folders.childCount == 2 }
        // 读书 is first before the drag.
        assertEquals(listOf("读书", "工作"), NoteDao.getFolders().map { it.name })
        val first = folders.getChildAt(0)
        val handle = first.findViewById<View>(R.id.iv_drag)
        // The handle's offsets are relative to the row, and the row's top is added so that the
        // point lands on row 0 inside the RecyclerView.
        val x = handle.left + handle.width / 2f
        val y = first.top + handle.top + handle.height / 2f
        val start = SystemClock.uptimeMillis()
        folders.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0))
        // Six moves of a quarter row each, with the clock advanced 20 ms per move, bring the drag
        // 1.5 rows down in steps the touch helper can follow.
        for (step in 1..6) {
            folders.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 20, MotionEvent.ACTION_MOVE, x, y + step * first.height / 4f, 0))
            runClock(20)
        }
        // Released 1.5 row heights below the start point, past the middle of the second row, which
        // swaps the two folders.
        folders.dispatchTouchEvent(MotionEvent.obtain(start, start + 200, MotionEvent.ACTION_UP, x, y + 1.5f * first.height, 0))
        waitUntil { NoteDao.getFolders().map { it.name } == listOf("工作", "读书") }
        // The stored positions are renumbered from 0 in the new order.
        assertEquals(listOf(0, 1), NoteDao.getFolders().map { it.position })

        // After the swap, row 0 is 工作, so the rename is applied to it.
        folders.getChildAt(0).findViewById<View>(R.id.iv_edit).performClick()
        enterName("写作")
        waitUntil { (folders.getChildAt(0).findViewById<TextView>(R.id.tv_folder_name)).text == "写作" }
        assertEquals(listOf("写作", "读书"), NoteDao.getFolders().map { it.name })
    }

    @Test
    fun deletingTheOpenEmptyFolderGoesBackToAllNotes() {
        // Only n1 exists, and it has no folder, so the folder 空 stays empty.
        SpUtils.put("first_use", false)
        val empty = NoteDao.createFolder("空")
        saveTestNote("n1", "一", "", 500)
        activity = startMainActivity().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount == 1 && folderNames() == listOf("空") }
        row("空").performClick()
        waitUntil { list.adapter!!.itemCount == 0 }
        assertEquals(empty.objectId, SpUtils.get("last_folder", ""))

        folderMenu("空", R.string.delete) // no notes: deleted without a question
        waitUntil { folderNames().isEmpty() && list.adapter!!.itemCount == 1 }
        // With the open folder gone, the title falls back to all notes.
        assertEquals(activity.getString(R.string.folder_all), activity.findViewById<Toolbar>(R.id.toolbar).title)
        // The "x" default shows that the stored value is an empty string.
        assertEquals("", SpUtils.get("last_folder", "x"))
    }
}
