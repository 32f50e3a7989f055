/*
 * Serializable note record stored in the sync metadata (meta.json), carrying a note's attributes
 * but not its body text. copyFrom copies those attributes from a local Note; the sync code keeps
 * the note's objectId in content and sets it separately.
 */
package xyz.bribeto.note.util

import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.model.Note
import java.io.Serializable

class MetaNote : Serializable {
    @JvmField
    var title: String = ""
    /**
     * In the sync metadata this holds the note's objectId, not its text; entries whose content is
     * empty are dropped from the meta.
     */
    @JvmField
    var content: String = ""
    @JvmField
    var updatedAt: Long = 0
    @JvmField
    var createdAt: Long = 0
    @JvmField
    var markdown: Boolean = false
    @JvmField
    var hasImage: Boolean = false
    @JvmField
    var favorite: Boolean = false
    @JvmField
    var folderId: String? = null
    @JvmField
    var positionInFolder: Int = 0
    @JvmField
    var lock = false
    @JvmField
    var done = false
    @JvmField
    var pinedTime: Long = 0
    @JvmField
    var images: String? = null
    /**
     * content is not copied here, so a caller creating a new record must set it itself.
     */
    fun copyFrom(localNote: Note) {
        updatedAt = localNote.updatedAt
        createdAt = localNote.createdAt
        markdown = localNote.markdown
        title = localNote.title
        hasImage = localNote.hasImage
        folderId = localNote.folderId
        favorite = localNote.favorite
        positionInFolder = localNote.positionInFolder
        lock = localNote.lock
        done = localNote.done
        pinedTime = localNote.pinedTime
        images = localNote.images
    }

    companion object {

        @ProguardKeep
        private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
    }
}
