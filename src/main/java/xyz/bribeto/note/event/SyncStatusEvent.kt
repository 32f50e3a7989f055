/*
 * Carries a numeric sync status and an optional message as an event value.
 */
package xyz.bribeto.note.event

data class SyncStatusEvent(val status: Int, val msg: String?)
