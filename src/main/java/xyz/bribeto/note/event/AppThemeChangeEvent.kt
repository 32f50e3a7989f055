package xyz.bribeto.note.event

/**
 * Posted after the app theme or language changed, so the main screen recreates itself.
 */
class AppThemeChangeEvent
