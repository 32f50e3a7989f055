package xyz.bribeto.note.util

import android.net.Uri
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.constant.Constants
import xyz.bribeto.note.model.Note

@ProguardKeep
private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"

// Counts characters, skipping line breaks, spaces and the two special characters from Constants.
fun countNoteChars(text: String?): Int {
    var charCount = 0
    // A null text counts as zero. Other whitespace, such as tabs, is still counted.
    text?.forEach {
        when (it) {
            '\n', ' ', Constants.zeroWidthSpace, Constants.ideographicSpace -> {}
            else -> charCount++
        }
    }
    return charCount
}

/**
 * Splits the "|"-separated images string. Returns null when it is null or blank. Entries starting
 * with "http" are URL-decoded, and other entries are kept as they are.
 */
fun Note.getImageList(): List<String>? {
    val imgString = this.images ?: return null
    if (imgString.isBlank()) return null
    return imgString.split("|").map {
        if (it.startsWith("http")) Uri.decode(it) else it
    }
}
