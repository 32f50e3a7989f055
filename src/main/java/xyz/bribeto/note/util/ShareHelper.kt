/*
 * Shares an image file through the system share intent, optionally sent to one specific app
 * package. The three named helpers only pass fixed package names to shareToPackage. shareToPackage
 * checks that the file is readable and builds the intent with IntentUtils. It then starts the
 * intent as-is when the package is blank, or aims it at the first matching activity of that
 * package.
 */
package xyz.bribeto.note.util

import android.app.Activity
import android.content.ComponentName
import android.content.pm.PackageManager.MATCH_DEFAULT_ONLY
import xyz.bribeto.note.annotation.ProguardKeep
import java.io.File

object ShareHelper {

    fun shareToWechat(activity: Activity, path: String?) {
        shareToPackage(activity, path, "com.tencent.mm")
    }

    fun shareToWeibo(activity: Activity, path: String?) {
        shareToPackage(activity, path, "com.sina.weibo")
    }

    fun shareToQq(activity: Activity, path: String?) {
        shareToPackage(activity, path, "com.tencent.mobileqq")
    }

    @ProguardKeep
    private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"

    fun shareToPackage(activity: Activity, path: String?, pkg: String) {
        try {
            // A null path makes the File constructor throw; the catch below prints the exception,
            // and nothing is shown to the user.
            val bitmapFile = File(path)
            if (bitmapFile.exists() && bitmapFile.canRead()) {
                val shareIntent = IntentUtils.createShareImageIntent(path)
                if (pkg.isBlank()) {
                    activity.startActivity(shareIntent)
                } else {
                    // MATCH_DEFAULT_ONLY limits results to activities that accept the default
                    // category, as startActivity requires.
                    val resInfos = activity.packageManager.queryIntentActivities(shareIntent,
                        MATCH_DEFAULT_ONLY)
                    val find = resInfos.firstOrNull {
                        it.activityInfo.packageName == pkg
                    }
                    if (find != null) {
                        // An explicit component sends the intent straight to that app's activity
                        // instead of showing a chooser.
                        shareIntent.component = ComponentName(
                            find.activityInfo.packageName, find.activityInfo.name)
                        activity.startActivity(shareIntent)
                    } else ToastUtils.showShort("没有找到应用")
                }
            } else {
                ToastUtils.showShort("File not found")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
