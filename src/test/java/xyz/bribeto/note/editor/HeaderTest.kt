/*
 * Checks the editor's header row, which is child 0 of its list, from end to end. It covers a
 * folder chosen or created in the popup, the markdown and done toggles, and the lock, all saved
 * when the editor is left. The test saves a folder and two notes, opens note a from the list and
 * clicks header views directly. It reads the popup through Robolectric's latest popup window and
 * the new-folder prompt through its latest dialog. Saving happens on Back, so the NoteDao checks
 * first wait for the folder change, then read the other flags and confirm that note b is
 * untouched.
 */
package xyz.bribeto.note.editor

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import xyz.bribeto.note.R
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.saveTestNote
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.tapNote
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.ui.activity.PasscodeActivity
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.util.StringUtils
import xyz.bribeto.note.waitUntil

/** The editor's header row: folder popup (and a new folder there), markdown, done and lock. */
@RunWith(RobolectricTestRunner::class)
class HeaderTest {
    /**
     * Nullable so that tearDown works even if the test failed before the activity started.
     */
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
    }

    /**
     * Assumes the list is scrolled to the top, so the header is its first attached child.
     */
    private fun MainActivity.header(): View = editorList().getChildAt(0)

    /** Opens the folder popup from tv_folder. */
    private fun MainActivity.folderPopup(): View {
        header().findViewById<View>(R.id.tv_folder).performClick()
        idleMain()
        // The popup is not in the activity's view tree, so its content comes from the application
        // shadow's latest popup window.
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
    }

    private fun createFolderInPopup(activity: MainActivity, name: String) {
        activity.folderPopup().findViewById<View>(R.id.tv_new).performClick()
        idleMain()
        // The prompt is the latest dialog shown. Its et field takes the name, and BUTTON_POSITIVE
        // confirms it.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.et)!!.setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
    }

    @Test
    fun headerMovesNoteToFoldersAndItsTogglesAreSavedWithTheNote() {
        SpUtils.put("first_use", false)
        NoteDao.createFolder("家")
        saveTestNote("a", "日记\n今天", updatedAt = 1000)
        saveTestNote("b", "另一条", updatedAt = 2000)
        controller = startMainActivity()
        val activity = controller!!.get()
        // Row 1 is note a, because b was updated later and sorts first.
        tapNote(activity.findViewById(R.id.recyclerView), 1)

        // an existing folder from the popup
        val folders = activity.folderPopup().findViewById<RecyclerView>(R.id.rv_folder)
        // Finding the row by its text keeps the test independent of the popup's row order.
        val homeRow = (0 until folders.adapter!!.itemCount).first {
            folders.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_text).text == "家"
        }
        folders.findViewHolderForAdapterPosition(homeRow)!!.itemView.performClick()
        idleMain()
        assertEquals("家", activity.header().findViewById<TextView>(R.id.tv_folder).text.toString())

        // a new folder with no name is refused; with a name it is created and chosen
        createFolderInPopup(activity, "")
        // An empty name shows the must_notnull toast and creates nothing, so 家 is still the only
        // folder.
        assertEquals(activity.getString(R.string.must_notnull), (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString())
        assertEquals(listOf("家"), NoteDao.getFolders().map { it.name })
        createFolderInPopup(activity, "旅行")
        // This folder's objectId is what note a's folderId must equal after saving.
        val trip = NoteDao.getFolderByName("旅行")
        assertEquals("旅行", activity.header().findViewById<TextView>(R.id.tv_folder).text.toString())

        activity.header().findViewById<View>(R.id.iv_markdown).performClick()
        activity.header().findViewById<View>(R.id.iv_done).performClick()
        // without a passcode the lock asks for one first and stays off
        activity.header().findViewById<View>(R.id.iv_lock).performClick()
        assertEquals(PasscodeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        SpUtils.put("lock_psd", StringUtils.md5("1234")) // the passcode the user then set
        // Now that an md5 of the passcode is stored under lock_psd, the second tap turns the lock
        // on.
        activity.header().findViewById<View>(R.id.iv_lock).performClick()

        activity.onBackPressed() // the editor saves as it pauses
        // Saving finishes asynchronously, so the test polls until the folder id arrives before
        // reading the rest of the note.
        waitUntil { NoteDao.getActiveNote("a").folderId == trip.objectId }
        val note = NoteDao.getActiveNote("a")
        assertTrue(note.markdown)
        assertTrue(note.done)
        assertTrue(note.lock)
        // None of the toggles changed the note's text.
        assertEquals("日记\n今天", note.detail)
        assertFalse(NoteDao.getActiveNote("b").lock)
        // Note b has an empty folder id and no lock, so the header acted only on the open note.
        assertEquals("", NoteDao.getActiveNote("b").folderId)
    }
}
