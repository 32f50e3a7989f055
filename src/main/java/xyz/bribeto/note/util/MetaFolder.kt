/*
 * Serializable folder record stored in the sync metadata (meta.json); copyFrom overwrites every
 * field, objectId included, from a local Folder so the record mirrors it.
 */
package xyz.bribeto.note.util

import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.model.Folder
import java.io.Serializable

class MetaFolder : Serializable {
    @JvmField
    var name: String? = null
    @JvmField
    var position: Int = 0
    @JvmField
    var updatedAt: Long = 0
    @JvmField
    var createdAt: Long = 0
    @JvmField
    var objectId: String? = null
    fun copyFrom(localFolder: Folder) {
        objectId = localFolder.objectId
        name = localFolder.name
        position = localFolder.position
        createdAt = localFolder.createdAt
        updatedAt = localFolder.updatedAt
    }

    companion object {

        @ProguardKeep
        private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
    }
}
