/*
 * Drives toolbar search on the main screen, one step after another in a single activity, so each
 * step starts from the screen state the previous one left. Three notes are saved. The search
 * action shows the input row, and typing filters the list. The result row's summary must then
 * carry exactly one coloured span, over the keyword. Clearing the text empties the list, and the
 * close icon restores all three notes and hides the row. In the trash folder the same action only
 * shows a toast.
 */
package xyz.bribeto.note.main

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import xyz.bribeto.note.R
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.saveTestNote
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.waitUntil

/** Search from the toolbar lists the matching notes with the keyword highlighted. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @Test
    fun typedTextListsMatchingNotes() {
        saveTestNote("n1", "苹果派的做法", updatedAt = 3000)
        saveTestNote("n2", "买香蕉和苹果", updatedAt = 2000)
        saveTestNote("n3", "周末的计划", updatedAt = 1000)
        val activity = startMainActivity().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount == 3 }
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        val searchLayout = activity.findViewById<View>(R.id.layout_search_input)

        menu.performIdentifierAction(R.id.action_search, 0)
        assertEquals(View.VISIBLE, searchLayout.visibility)
        val input = activity.findViewById<EditText>(R.id.et_search)
        input.setText("苹果")
        // Position 1 is the row the asserts below expect to hold n2's text. Waiting for its view
        // holder as well as the count keeps findViewHolderForAdapterPosition from returning null
        // on the next line.
        waitUntil { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        val summary = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_note_detail).text as Spanned
        // single() fails if the keyword is coloured more than once or not at all.
        val span = summary.getSpans(0, summary.length, ForegroundColorSpan::class.java).single()
        assertEquals("买香蕉和苹果", summary.toString())
        assertEquals("苹果", summary.substring(summary.getSpanStart(span), summary.getSpanEnd(span)))
        assertEquals(0xFFFF0000.toInt(), span.foregroundColor)

        // An empty search lists nothing; closing the field brings the list back.
        input.setText("")
        waitUntil { list.adapter!!.itemCount == 0 }
        activity.findViewById<View>(R.id.ic_close_search).performClick()
        waitUntil { list.adapter!!.itemCount == 3 }
        assertEquals(View.GONE, searchLayout.visibility)

        // In the trash, search is refused.
        activity.findViewById<View>(R.id.ll_folder_delete).performClick()
        // Lets the folder switch finish first, so the refusal is judged with the trash shown.
        idleMain()
        menu.performIdentifierAction(R.id.action_search, 0)
        assertEquals(activity.getString(R.string.tip_cannot_search_in_trash), (ShadowToast.getLatestToast().view as TextView).text.toString())
        assertEquals(View.GONE, searchLayout.visibility)
    }
}
