/*
 * Exports all notes into a zip in the public Downloads folder from a foreground service.
 * startExport puts the chosen type into an Intent extra. onStartCommand posts the foreground
 * notification first, then calls exportNotes. exportNotes launches a coroutine on the main
 * dispatcher, does all file work on the IO dispatcher, and returns to main to show the result and
 * stop the service. Notes are written into a timestamped folder under internal files, with one
 * subfolder per note folder. That folder and the images directory are then zipped, and the
 * temporary folder is deleted.
 */
package xyz.bribeto.note.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.os.IBinder
import androidx.core.app.NotificationCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.util.NoteHelper
import xyz.bribeto.note.util.NoteUtils
import xyz.bribeto.note.util.PrettyDateUtils
import xyz.bribeto.note.util.ToastUtils
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import java.util.zip.ZipOutputStream

class ExportNotesService : Service() {

    companion object {
        @ProguardKeep
        private const val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
    }

    /**
     * Shared by createNotificationChannel and the notification built in onStartCommand; on Android
     * O and later both must use the same id.
     */
    private val channelId = "ForegroundServiceChannel"
    // characters that are not allowed in file names
    private val unsafeFileNameChars = "[\\\\/:*?\"<>|]".toRegex()

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                channelId,
                "Foreground Service Channel", NotificationManager.IMPORTANCE_DEFAULT
            )
            val manager = getSystemService(
                NotificationManager::class.java
            )
            manager?.createNotificationChannel(serviceChannel)
        }
    }


    private fun exportNotes(intent: Intent?) {
        // GlobalScope ties the coroutine to no lifecycle, so it is not cancelled when the service
        // is destroyed.
        GlobalScope.launch(context = Dispatchers.Main) {
            val exportType = intent?.getStringExtra(exportTypeKey)
            val result = withContext(Dispatchers.IO) {
                val notes = NoteDao.getSortedNotes()
                // A null type still gives a leading underscore: null yields "_" plus the stamp,
                // and "md" yields "md_" plus the stamp. The zip reuses this name.
                val timestamp =
                    (if (exportType != null) exportType else "") + "_" + PrettyDateUtils.formatFileStamp(
                        Date()
                    )
                val dirNotes = File(filesDir, timestamp)
                dirNotes.mkdirs()

                // Every named folder gets a directory even if none of its notes are exported, so
                // empty folders appear in the zip.
                val folders = NoteDao.getFolders() ?: ArrayList()
                folders.forEach { folder ->
                    folder.name?.let {
                        if (!it.isNullOrBlank()) {
                            // strip characters that are not allowed in file names
                            val folderName = it.replace(unsafeFileNameChars, "")
                            val dirFolder = File(dirNotes, folderName)
                            dirFolder.mkdirs()
                        }
                    }
                }

                for (n in notes) {
                    try {
                        // Each note is reloaded by id. A failure here or while writing is printed
                        // and skips only that note.
                        val note = NoteDao.getActiveNote(n.objectId)
                        if (!NoteUtils.isBlank(note.detail)) {
                            var title = note.title
                            if (title.isNullOrBlank()) {
                                title = NoteUtils.extractTitle(note.detail)
                            }
                            // A title that is empty after stripping gives a file named only by its
                            // suffix, such as ".md".
                            title = title.replace(unsafeFileNameChars, "")
                            // Any type other than md or pdf, including null, falls back to .txt.
                            val suffix = if (exportType == markdownType) ".md" else if (exportType == pdfType) ".pdf" else ".txt"
                            var fileName = title + suffix
                            val folder = folders.find { it.objectId == note.folderId }
                            var folderName = folder?.name
                            // Notes whose folder is missing or unnamed go to the export root. The
                            // leading separator turns the folder name into a subdirectory of
                            // stringPath.
                            folderName = if (folder != null && !folderName.isNullOrBlank()) {
                                File.separator + folderName.replace(unsafeFileNameChars, "")
                            } else {
                                ""
                            }
                            val stringPath = dirNotes.absolutePath + folderName
                            // a later note of the same title in this folder gets a numbered name
                            var copy = 1
                            while (File(stringPath, fileName).exists()) fileName = title + "(" + copy++ + ")" + suffix
                            if (exportType == pdfType) {
                                // PDF export needs API 19. On older devices a toast is shown for
                                // each note and nothing is written.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    NoteHelper.exportPdf(
                                        note.detail,
                                        stringPath + File.separator + fileName
                                    )
                                } else {
                                    ToastUtils.showShort("Android OS must >= 4.4")
                                }
                            } else {
                                FileUtils.writeStringToFile(
                                    note.detail,
                                    stringPath + File.separator + fileName
                                )
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // The zip lands in public Downloads under the temporary folder's name.
                val path =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val destZipFile = File(path, dirNotes.name + ".zip")
                var fos: FileOutputStream? = null
                var zipOut: ZipOutputStream? = null
                // The block's last expression becomes result: the zip path on success, or an empty
                // string on any failure, which suppresses the success toast.
                try {
                    fos = FileOutputStream(destZipFile)
                    zipOut = ZipOutputStream(fos)
                    FileUtils.addFileToZip(dirNotes, "", zipOut)
                    // The images directory's contents are zipped alongside the exported notes.
                    FileUtils.addFileToZip(File(FileUtils.getImagesDir()), "", zipOut)
                    destZipFile.absolutePath
                } catch (e: Exception) {
                    ""
                } finally {
                    // The temporary folder is deleted whether zipping succeeded or not, before the
                    // streams are closed.
                    FileUtils.deleteRecursively(dirNotes.absolutePath)
                    zipOut?.close()
                    fos?.close()
                }
            }
            // Back on the main dispatcher, the saved path is toasted on success; the service stops
            // itself either way.
            if (!result.isNullOrBlank()) ToastUtils.showLong(getString(R.string.save_success) + result)
            stopSelf()
        }

    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        createNotificationChannel()
        val notificationIntent = Intent(this, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(this, channelId)
            .setContentTitle("Note Service")
            .setContentText("export...")
            .setSmallIcon(R.drawable.ic_stat_name)
            .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher))
            .setContentIntent(pendingIntent)
            .build()
        // Posts notification id 1 before the export is launched, so the service runs in the
        // foreground for the whole export.
        startForeground(1, notification)

        exportNotes(intent)

        // Not sticky: if the process is killed, the system does not restart the service with a
        // null intent.
        return Service.START_NOT_STICKY
    }


}

@ProguardKeep
private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"

/**
 * Values for the export_type extra. exportNotes compares against markdownType and pdfType, and
 * anything else is written as text.
 */
val markdownType = "md"

val textType = "txt"

/**
 * Extra key written by startExport and read by exportNotes.
 */
val exportTypeKey = "export_type"


val pdfType = "pdf"

/**
 * 开始导出笔记逻辑
 */
fun startExport(context: Context?, type:String) {
    // A null context does nothing. Otherwise, ExportNotesService is started with the type stored
    // under exportTypeKey.
    context?.run {
        val intent = Intent(context, ExportNotesService::class.java)
        intent.putExtra(exportTypeKey, type)
        startService(intent)
    }
}
