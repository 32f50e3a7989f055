package xyz.bribeto.note.util

import xyz.bribeto.note.annotation.ProguardKeep

@ProguardKeep
private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"

/**
 * A null name yields "notes/null.txt".
 */
fun toNotePath(name: String?): String {
    return "notes/${name}.txt"
}

fun toResPath(path: String?): String {
    return "res/${path}"
}

fun String.urlWrapper(): String {
    if (this.isBlank()) {
        return this
    }
    val sb = StringBuilder()
    if (!this.startsWith("http://") && !this.startsWith("https://")) {
        sb.append("https://")
    }
    sb.append(this)
    if (!this.endsWith("/")) {
        sb.append("/")
    }
    return sb.toString()
}
