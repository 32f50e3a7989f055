/*
 * Gives the badge count for the cloud entry: 1 while the first_cloud_point preference is true or
 * unset, otherwise the number of active notes.
 */
package xyz.bribeto.note.ui.fragment

import xyz.bribeto.note.util.NoteHelper
import xyz.bribeto.note.util.SpUtils

/**
 * PACKAGE_NAME: xyz.bribeto.note.ui.fragment
 */
internal fun cloudRedPointCount(): Int {
    return if (SpUtils.get("first_cloud_point", true)) {
        1
    } else {
        NoteHelper.countActiveNotes()
    }
}
