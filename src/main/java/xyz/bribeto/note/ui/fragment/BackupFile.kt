/*
 * Value type pairing a backup File with a name and two integer counts, noteCount and imageCount.
 */
package xyz.bribeto.note.ui.fragment

import java.io.File

import xyz.bribeto.note.annotation.ProguardKeep

data class BackupFile(
    val file: File,
    val name: String,
    val noteCount: Int,
    val imageCount: Int
) {
    companion object {
        @ProguardKeep
        private const val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
    }
}
