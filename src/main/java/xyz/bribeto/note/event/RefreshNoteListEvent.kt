package xyz.bribeto.note.event

/**
 * Posted when notes changed outside the list (sync, delete, save), so the main list reloads.
 */
class RefreshNoteListEvent
