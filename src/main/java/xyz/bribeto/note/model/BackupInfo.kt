/*
 * A plain mutable holder. The counts start at 0 and the WebDAV fields at null, which is what an
 * unset field reads as.
 */
package xyz.bribeto.note.model

/**
 * Written as backup_info.json into each backup zip: what the zip holds and the WebDAV settings,
 * which an import restores.
 */
class BackupInfo {
    var noteCount: Int = 0
    var folderCount: Int = 0
    var resCount: Int = 0
    var webdav_url: String? = null
    var webdav_username: String? = null
    var webdav_pwd: String? = null
}
