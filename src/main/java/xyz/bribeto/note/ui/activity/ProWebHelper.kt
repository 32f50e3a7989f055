/*
 * Keeps a cached pro page on the device and shows it in a WebView. updateContent fetches a JSON
 * config. When the config offers a newer version, or the page file is missing, it downloads a zip
 * next to pro.html and unpacks it there. loadContent points a WebView at that file through a file
 * URL.
 */
package xyz.bribeto.note.ui.activity

import android.webkit.WebView
import androidx.lifecycle.LifecycleOwner
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import org.json.JSONObject
import xyz.bribeto.note.NoteApp
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.extentions.asyncWithLifecycle
import xyz.bribeto.note.net.NetClient
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.util.Logs
import xyz.bribeto.note.util.SpUtils

object ProWebHelper {
    @ProguardKeep
    private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"

    /**
     * Key under which SpUtils stores the last unpacked version. It is read with a default of 0.
     */
    val versionKey = "pro_version"

    fun getProHtmlFile(): File {
        // Uses the external cache when it is available and the internal cache otherwise. Only the
        // directory is created, never the file.
        val saveDir = NoteApp.app.externalCacheDir
                ?: NoteApp.app.cacheDir
        val proHtmlFile = "${saveDir.absolutePath}/pro/pro.html"
        val f = File(proHtmlFile)
        if (!f.exists()) {
            f.parentFile?.mkdirs()
        }
        return f
    }

    fun loadContent(view: WebView?) {
        val url = getProUrl()
        view?.loadUrl(url)
    }

    fun updateContent(lifecycleOwner: LifecycleOwner) {
        GlobalScope.asyncWithLifecycle(lifecycleOwner, Dispatchers.IO) {
            try {
                // The pro-page config address is a setting ("pro_config_url"), pointing at this machine unless set.
                val body = NetClient.httpGet(SpUtils.get("pro_config_url", "http://127.0.0.1/p/Bmob/d/Bmob/git/raw/master/note/p/api"))
                val data = JSONObject(body).optJSONObject("data")
                val version = data.optInt("version")
                val url = data.optString("url", "")
                // For example, stored 3 and remote 4 triggers a download. Stored 4, remote 4 with
                // pro.html present skips it. A missing version reads as 0.
                if (url.isNotBlank() && (SpUtils.get(versionKey, 0) < version ||
                                !getProHtmlFile().exists())) {
                    val parent = getProHtmlFile().parent
                    val zipFile = File(parent, "tmp")
                    NetClient.downloadFile(url, zipFile.absolutePath)
                    // Downloads of 100 bytes or less are not unpacked and the version is not
                    // saved, so the next call tries again. The archive must hold pro.html at its
                    // top level to land where getProHtmlFile looks.
                    if (zipFile.length() > 100) {
                        FileUtils.unzipFile(zipFile.absolutePath, parent)
                        SpUtils.put(versionKey, version)
                    }
                }
            } catch (e: Exception) {
                // Network and parse failures end here, and the stored version is left unchanged.
                Logs.logThrowable(e)
            }
        }
    }
    fun getProUrl(): String {
        return "file://" + getProHtmlFile().absolutePath
    }

}
