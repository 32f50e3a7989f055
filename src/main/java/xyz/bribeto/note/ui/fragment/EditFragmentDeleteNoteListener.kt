/*
 * Confirms a delete-note dialog: it soft-deletes the editor's note, clears the editor's id and
 * text, goes back and posts a list refresh. Any exception is only logged and skips the remaining
 * steps.
 */
package xyz.bribeto.note.ui.fragment

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.event.RefreshNoteListEvent
import xyz.bribeto.note.util.Logs
import xyz.bribeto.note.wrapper.EventBusWrapper

internal class EditFragmentDeleteNoteListener(private val activity: FragmentActivity,
        private val fragment: EditFragment) : DialogInterface.OnClickListener {
  override fun onClick(di: DialogInterface, i: Int) {
    try {
      NoteDao.softDeleteNote(fragment.noteId)
      // Cleared before going back, so the editor keeps nothing of the deleted note.
      fragment.noteId = null
      fragment.content = ""
      activity.onBackPressed()
      EventBusWrapper.post(RefreshNoteListEvent())
    } catch (e: Exception) {
      Logs.logThrowable(e)
    }
  }
}
