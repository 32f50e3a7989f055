package xyz.bribeto.note.service

import android.content.Context
import android.content.Intent
import xyz.bribeto.note.annotation.ProguardKeep

@ProguardKeep
private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"

val markdownType = "md"

val textType = "txt"

val exportTypeKey = "export_type"


val pdfType = "pdf"

/**
 * 开始导出笔记逻辑
 */
fun startExport(context: Context?, type:String) {
    context?.run {
        val intent = Intent(context, ExportNotesService::class.java)
        intent.putExtra(exportTypeKey, type)
        startService(intent)
    }
}
