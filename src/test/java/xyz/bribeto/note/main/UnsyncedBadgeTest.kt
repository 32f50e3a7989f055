/*
 * Checks the unsynced dot on the toolbar's cloud action by rendering the view into a bitmap and
 * reading one pixel, which is why native graphics mode is on. Note statuses are rewritten through
 * NoteDao, and a RefreshNoteListEvent is posted so the screen judges the dot again. Setting the
 * check_note_change_point preference to false hides the dot whatever the statuses are.
 */
package xyz.bribeto.note.main

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import xyz.bribeto.note.R
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.event.RefreshNoteListEvent
import xyz.bribeto.note.saveTestNote
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.waitUntil
import xyz.bribeto.note.wrapper.EventBusWrapper

/** After a load the cloud action carries a red dot while notes have unsynced changes. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UnsyncedBadgeTest {

    /** Draws the cloud action as the screen does and looks for the dot's red at its centre. */
    private fun hasDot(cloud: View): Boolean {
        val bitmap = Bitmap.createBitmap(cloud.width, cloud.height, Bitmap.Config.ARGB_8888)
        cloud.draw(Canvas(bitmap))
        // Samples the point a quarter of the width in from the top-right corner; both coordinates
        // come from the width, so a 96-px-wide view is read at (72, 24).
        return bitmap.getPixel(cloud.width - cloud.width / 4, cloud.width / 4) == 0xFFFA5555.toInt()
    }

    /**
     * Rewrites the status of both seeded notes and saves them back; the screen only reflects it
     * after a refresh event is posted.
     */
    private fun setStatus(status: Int) = listOf("n1", "n2").forEach {
        NoteDao.saveNote(NoteDao.getNoteById(it).apply { this.status = status })
    }

    @Test
    fun dotShowsWhileNotesAreUnsynced() {
        // Set before launch, so the dot seen after loading comes from the seeded notes' state
        // alone.
        SpUtils.put("first_cloud_point", false)
        saveTestNote("n1", "第一条", updatedAt = 2000)
        saveTestNote("n2", "第二条", updatedAt = 1000)
        val activity = startMainActivity().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount == 2 }
        val cloud = activity.findViewById<View>(R.id.action_cloud)
        waitUntil { hasDot(cloud) }

        setStatus(-1)
        EventBusWrapper.post(RefreshNoteListEvent())
        waitUntil { !hasDot(cloud) }

        setStatus(1)
        EventBusWrapper.post(RefreshNoteListEvent())
        waitUntil { hasDot(cloud) }

        // Turned off in the cloud screen's menu: no dot.
        SpUtils.put("check_note_change_point", false)
        EventBusWrapper.post(RefreshNoteListEvent())
        waitUntil { !hasDot(cloud) }
    }
}
