package xyz.bribeto.note.event

/**
 * Posted when a setting changes what the main screen's toolbar menu shows.
 */
class UpdateMainMenuEvent
