/*
 * Carries the id of a note to edit; the id may be null.
 */
package xyz.bribeto.note.event

data class ToEditEvent (val noteId:String?)
