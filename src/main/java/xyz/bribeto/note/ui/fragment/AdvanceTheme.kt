/*
 * Holds a theme resource id and two display strings; AdvanceThemeAdapter reads the id to colour
 * each row.
 */
package xyz.bribeto.note.ui.fragment

import xyz.bribeto.note.annotation.ProguardKeep

data class AdvanceTheme(val theme: Int, val themeStr: String, val currentThemeStr: String) {
    companion object {
        @ProguardKeep
        private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
    }
}
