package xyz.bribeto.note.model

/**
 * A font file: its display name and where it lies on disk.
 */
class Font(val name: String, val localPath: String)
