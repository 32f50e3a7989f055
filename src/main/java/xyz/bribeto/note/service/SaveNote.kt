/*
 * Builds the note through NoteUtils.createNote and stores it through NoteDao, all on the calling
 * thread.
 */
package xyz.bribeto.note.service

import android.content.Context
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.util.NoteUtils

/**
 * Saves the text as a new note in the folder (no folder: all notes).
 */
fun startSaveNote(context: Context, content: String, folderId: String?) {
    val note = NoteUtils.createNote(content)
    // Set after creation, so a null folderId leaves the note in no folder.
    note.folderId = folderId
    NoteDao.saveNote(note)
}
