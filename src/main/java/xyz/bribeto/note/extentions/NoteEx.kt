/*
 * Picks the first non-blank of search summary, summary and title, else the empty string.
 */
package xyz.bribeto.note.extentions

import xyz.bribeto.note.model.Note

fun Note.getSummary(): CharSequence {
    if (!searchSummary.isNullOrBlank()) return searchSummary
    if (!summary.isNullOrBlank()) return summary
    if (!title.isNullOrBlank()) return title ?: ""
    return ""
}
