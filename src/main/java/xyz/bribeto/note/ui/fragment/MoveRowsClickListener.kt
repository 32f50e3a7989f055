/*
 * Handles a choice in the move-to-folder dialog. It moves the selected notes, clears the
 * selection, ends action mode and reloads the list, in that order.
 */
package xyz.bribeto.note.ui.fragment

import android.content.DialogInterface
import android.util.SparseBooleanArray
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.model.Folder
import xyz.bribeto.note.model.Note

/**
 * PACKAGE_NAME: xyz.bribeto.note.ui.fragment
 */
internal class MoveRowsClickListener(private val notes: ArrayList<Note>,
                                     private val folders: List<Folder>,
                                     private val selection: SparseBooleanArray,
                                     private val fragment: MainFragment
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // Item 0 stands for no folder, and the notes are moved with an empty id. Item i maps to
        // folders[i - 1], so item 2 moves the notes to folders[1].
        if (i == 0) {
            NoteDao.moveNotesToFolder(notes, "")
        } else {
            NoteDao.moveNotesToFolder(notes, folders[i - 1].objectId)
        }
        selection.clear()
        fragment.finishActionMode()
        fragment.loadData()
    }
}
