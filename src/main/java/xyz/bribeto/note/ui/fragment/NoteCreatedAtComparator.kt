/*
 * Sorts notes newest first: a note created at 5 goes before one created at 3, because compare
 * returns -1.
 */
package xyz.bribeto.note.ui.fragment

import xyz.bribeto.note.model.Note

/**
 * PACKAGE_NAME: xyz.bribeto.note.ui.fragment
 */
internal object NoteCreatedAtComparator : Comparator<Note> {
    override fun compare(o1: Note, o2: Note): Int = when {
        o2.createdAt < o1.createdAt -> -1
        o2.createdAt == o1.createdAt -> 0
        else -> 1
    }
}
