/*
 * Downloads a remote file into the app's private files directory as "playout" on a background
 * coroutine. Any exception is printed and swallowed, so callers get neither a result nor a failure
 * signal and cannot wait for completion.
 */
package xyz.bribeto.note.util

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import xyz.bribeto.note.NoteApp
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.net.NetClient
import java.io.File

object LuaUtils {

    @ProguardKeep
    private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"

    // Downloads the file in a coroutine and stores it as "playout" in the app's files dir.
    fun downloadProLuaFile() {
        GlobalScope.launch {
            try {
                val file = File(NoteApp.app.filesDir, "playout")
                // Makes sure the destination exists before NetClient.downloadFile is given its
                // absolute path.
                if (!file.exists()) file.createNewFile()
                NetClient.downloadFile(
                        "https://files.example/p/Bmob/d/Bmob/git/raw/master/note/DYhzouNZu07",
                        file.absolutePath
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
