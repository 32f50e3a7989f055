package xyz.bribeto.note.event

/**
 * Posted when folders were added, removed or changed, so the drawer reloads its folder list.
 */
class RefreshFolderListEvent
