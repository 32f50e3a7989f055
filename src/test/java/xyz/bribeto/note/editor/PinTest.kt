/*
 * Drives a MainActivity seeded with three notes through pinning and unpinning, and reads the
 * pinned flag from NoteDao and the order from the list's bound rows. setUp saves notes a, b and c
 * with rising update times, so the list starts as 丙, 乙, 甲. pinInEditor does a full round trip: it
 * opens a note, taps the formatter's pin action, waits for the stored flag to flip and returns to
 * the list. Each step therefore starts again from the list.
 */
package xyz.bribeto.note.editor

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import xyz.bribeto.note.R
import xyz.bribeto.note.actionModeMenu
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.saveTestNote
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.tapNote
import xyz.bribeto.note.ui.activity.LoginActivity2
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.ui.widget.IconTextView
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.waitUntil

/** The pin rules: pin from the editor's formatter, unpin from the list, pinned notes first. */
@RunWith(RobolectricTestRunner::class)
class PinTest {
    /**
     * Nullable so that tearDown can skip cleanup when setUp failed before the activity was
     * started.
     */
    private var controller: ActivityController<MainActivity>? = null
    private lateinit var activity: MainActivity
    /**
     * Looked up on every use, so it always reads from the current activity's view tree.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.recyclerView)

    @Before
    fun setUp() {
        SpUtils.put("first_use", false)
        saveTestNote("a", "甲", updatedAt = 1000)
        saveTestNote("b", "乙", updatedAt = 2000)
        saveTestNote("c", "丙", updatedAt = 3000)
        controller = startMainActivity()
        activity = controller!!.get()
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
    }

    /**
     * A row whose view holder is not bound comes out as the text "null". A comparison with a full
     * title list therefore only passes once every row is laid out.
     */
    private fun titles() = (0 until list.adapter!!.itemCount).map {
        list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.title)?.text.toString()
    }

    /** From the list: opens note [id] at [position], taps the formatter's pin action, goes back. */
    private fun pinInEditor(position: Int, id: String): String {
        // Read before the tap, so the wait below ends on the flip itself, in whichever direction
        // it goes.
        val pinned = NoteDao.isPinned(id)
        tapNote(list, position)
        val pin = activity.openFormatter().findViewById<IconTextView>(R.id.action_pin)
        // Read before the click, so the caller gets the label that was offered and not the one
        // shown after the change.
        val offered = pin.text.toString()
        pin.performClick()
        waitUntil { NoteDao.isPinned(id) != pinned }
        activity.onBackPressed()
        idleMain()
        return offered
    }

    @Test
    fun formatterPinsTheOpenNoteFirstAndTheListUnpinsIt() {
        assertEquals(listOf("丙", "乙", "甲"), titles())
        // Position 2 holds 甲 (note a). It is not pinned, so the pin action is offered, and once
        // pinned it moves ahead of 丙 and 乙.
        assertEquals(activity.getString(R.string.pin_note), pinInEditor(2, "a"))
        waitUntil { titles() == listOf("甲", "丙", "乙") }

        // unpin is offered only while every selected note is pinned
        tapNote(list, 0, longPress = true)
        assertTrue(actionModeMenu(activity).findItem(R.id.menu_unpin).isVisible)
        // 丙 at position 1 is not pinned, so adding it to the selection hides unpin.
        tapNote(list, 1)
        assertFalse(actionModeMenu(activity).findItem(R.id.menu_unpin).isVisible)
        // A second tap on the same row deselects it and leaves 甲 as the only selected note.
        tapNote(list, 1)
        actionModeMenu(activity).performIdentifierAction(R.id.menu_unpin, 0)
        idleMain()
        // Waits for both the cleared flag and 甲 still at the top of the list.
        waitUntil { !NoteDao.isPinned("a") && titles().first() == "甲" }

        // pinning from the list is for pro users only: others are sent to the login page
        tapNote(list, 1, longPress = true)
        actionModeMenu(activity).performIdentifierAction(R.id.menu_pin, 0)
        idleMain()
        assertEquals(LoginActivity2::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Position 1 held note c. Its flag staying false shows that the action was stopped, and
        // not only redirected.
        assertFalse(NoteDao.isPinned("c"))
    }

    @Test
    fun latestPinListsFirstAndFormatterOffersUnpinForAPinnedNote() {
        pinInEditor(2, "a")
        waitUntil { titles() == listOf("甲", "丙", "乙") }
        // Keeps the pin times of a and b apart, so which of them was pinned last is decided.
        Thread.sleep(5)
        pinInEditor(2, "b")
        waitUntil { titles() == listOf("乙", "甲", "丙") }

        // b was pinned last and sits at position 0, so the formatter offers unpin. Afterwards a is
        // the only pinned note and lists first.
        assertEquals(activity.getString(R.string.unpin_note), pinInEditor(0, "b"))
        waitUntil { titles() == listOf("甲", "乙", "丙") }
        assertTrue(NoteDao.isPinned("a"))
    }
}
