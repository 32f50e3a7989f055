/*
 * Value type for one menu row: title text, a Drawable icon and a showDivider flag.
 */
package xyz.bribeto.note.ui.fragment

import android.graphics.drawable.Drawable

import xyz.bribeto.note.annotation.ProguardKeep

data class BackupFileMenu(
    val title: String,
    val icon: Drawable,
    val showDivider: Boolean
) {
    companion object {
        @ProguardKeep
        private const val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
    }
}
