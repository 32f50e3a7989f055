/*
 * Starts the main activity with an ACTION_SEND plain-text intent and checks what becomes of the
 * shared text. Non-empty text is stored as a new note, and the editor fragment tagged edit opens
 * on that note's id. Empty text adds no note and opens no editor.
 */
package xyz.bribeto.note.main

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xyz.bribeto.note.R
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.saveTestNote
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.ui.fragment.EditFragment
import xyz.bribeto.note.waitUntil

/** Text shared to the app becomes a note, opened in the editor. */
@RunWith(RobolectricTestRunner::class)
class ShareIntoAppTest {

    /**
     * The shared text travels in EXTRA_TEXT, as when another app shares plain text.
     */
    private fun share(text: String) = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

    @Test
    fun sharedTextOpensAsANewNote() {
        saveTestNote("n1", "第一条", updatedAt = 2000)
        saveTestNote("n2", "第二条", updatedAt = 1000)
        val activity = startMainActivity(share("分享来的文字\n第二行")).get()
        waitUntil { activity.supportFragmentManager.findFragmentByTag("edit")?.isResumed == true }

        // The new note's id is not known in advance, so it is found as the only note that is
        // neither seeded id; single() also proves exactly one note was added.
        val shared = NoteDao.getSortedNotes().single { it.objectId != "n1" && it.objectId != "n2" }
        assertEquals("分享来的文字\n第二行", NoteDao.getNoteById(shared.objectId).detail)
        val editor = activity.supportFragmentManager.findFragmentByTag("edit") as EditFragment
        assertEquals(shared.objectId, editor.requireArguments().getString(EditFragment.getNoteIdKey()))
    }

    @Test
    fun emptySharedTextCreatesNothing() {
        saveTestNote("n1", "第一条", updatedAt = 2000)
        saveTestNote("n2", "第二条", updatedAt = 1000)
        val activity = startMainActivity(share("")).get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Both seeded notes listed marks the screen as settled before the absence checks run.
        waitUntil { list.adapter!!.itemCount == 2 }

        assertEquals(2, NoteDao.getSortedNotes().size)
        assertNull(activity.supportFragmentManager.findFragmentByTag("edit"))
    }
}
