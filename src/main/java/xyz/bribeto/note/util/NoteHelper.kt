/*
 * Counts note characters, parses a note's image list, and provides zip backup, throttled
 * auto-backup, folder create and rename dialogs and PDF export. backupNotes writes each note as
 * JSON into the json directory, writes backup_info.json, zips both together with the referenced
 * local images into the backup directory, and then removes the json directory. autoBackup wraps
 * backupNotes with a ten-minute throttle and a size-based duplicate check, and it keeps at most 20
 * auto-backup archives. exportPdf draws parsed note nodes onto pages, splitting long text and
 * moving oversized images onto a new page.
 */
package xyz.bribeto.note.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.google.gson.Gson

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

import kotlin.system.exitProcess

import xyz.bribeto.note.NoteApp
import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.constant.Constants
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.extentions.showSoftInput
import xyz.bribeto.note.extentions.toDp
import xyz.bribeto.note.model.BackupInfo
import xyz.bribeto.note.model.Folder
import xyz.bribeto.note.model.Note
import xyz.bribeto.note.net.NetClient
import xyz.bribeto.note.ui.widget.gallery.util.ImageUtils

@ProguardKeep
private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"

// Counts characters, skipping line breaks, spaces and the two special characters from Constants.
fun countNoteChars(text: String?): Int {
    var charCount = 0
    // Null text gives 0; for example "a b\nc" counts 3, because the space and the newline are
    // skipped.
    text?.forEach {
        when (it) {
            '\n', ' ', Constants.zeroWidthSpace, Constants.ideographicSpace -> {}
            else -> charCount++
        }
    }
    return charCount
}

/**
 * Null or blank images gives null, not an empty list. Otherwise the field is split on "|", and
 * entries starting with "http" are URL-decoded; e.g. "a.png|b.png" gives [a.png, b.png].
 */
fun Note.getImageList(): List<String>? {
    val imgString = this.images ?: return null
    if (imgString.isBlank()) return null
    return imgString.split("|").map {
        if (it.startsWith("http")) Uri.decode(it) else it
    }
}

object NoteHelper {

    var keyboardHeight = 300.toDp()

    @ProguardKeep
    private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"

    /**
     * New folders get a random UUID id, the current time for both timestamps and the largest
     * possible position value.
     */
    private fun createFolder(folderName: String) {
        val folder = Folder()
        folder.objectId = UUID.randomUUID().toString()
        folder.createdAt = System.currentTimeMillis()
        folder.updatedAt = System.currentTimeMillis()
        folder.name = folderName
        folder.position = Int.MAX_VALUE
        NoteDao.saveFolder(folder)
    }

    /**
     * 从 URI 复制数据到指定路径的文件，失败时返回 null。
     * */
    fun copyUriToFile(context: Context, uri: Uri, path: String): File? {
        try {
            val file = File(path)
            // Deletes any previous file, so the copy always starts from an empty file.
            if (file.exists()) {
                file.delete()
            }
            // If openInputStream returns null, the output stream still creates an empty file and
            // that file is returned.
            val input = context.contentResolver.openInputStream(uri)
            input.use {
                file.outputStream().use {
                    input?.copyTo(it)
                }
            }
            return file
        } catch (e: Exception) {
        }
        // Reached only after an exception was swallowed above.
        return null
    }

    /**
     * 备份 Note，依次做以下事情
     * 1.每个 Note 写成一个 json 文件，并收集用到的本地图片
     * 2.写入备份信息 backup_info.json
     * 3.将备份信息、所有 note json 和用到的图片压缩为 zip，然后删除 json 目录
     * */
    fun backupNotes(noteList: List<Note>, fileName: String? = null): String {
        val gson = Gson()
        // Passed as the exclusion list to collectLocalImageFiles but never filled, so no image is
        // excluded by name here.
        val allImageFileMutableList = mutableListOf<String>()
        // A set, so folderCount counts distinct folders rather than notes.
        val folderIdList = mutableSetOf<String>()
        // Removes duplicate image paths shared by several notes and keeps the first-seen order for
        // zipping.
        val resFileMutableList = LinkedHashSet<String>()
        // 备份信息
        val backupInfo = BackupInfo()
        noteList.forEach {
            // Each note has its own try block. Any failure skips only that note, which is then
            // neither written nor counted in noteCount.
            try {
                val noteDetail = NoteDao.getNoteById(it.objectId)
                val noteFolder = NoteDao.getFolderById(noteDetail.folderId)
                if (noteFolder.objectId.isNotEmpty()) {
                    folderIdList.add(noteFolder.objectId)
                }
                // Folder name and objectId are concatenated with no separator; e.g. folder "Work"
                // and id "abc" give "Workabc".
                val fileName = "${if (noteFolder != null) noteFolder.name else ""}${noteDetail.objectId}"
                val filePath = FileUtils.getJsonDir() + File.separator + fileName
                // 计算所有本地图片列表
                val resFileList = WebdavHelper.collectLocalImageFiles(noteDetail.detail, allImageFileMutableList)
                if (resFileList != null) {
                    resFileMutableList.addAll(resFileList.map { it.absolutePath })
                    // resCount adds each note's list size, so an image used by two notes counts
                    // twice even though the path set holds it once.
                    backupInfo.resCount += resFileList.size
                }
                FileUtils.writeStringToFile(gson.toJson(noteDetail), filePath)
                backupInfo.noteCount++
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        backupInfo.folderCount = folderIdList.size
        backupInfo.webdav_url = SpUtils.get("webdav_url", "")
        backupInfo.webdav_username = SpUtils.get("webdav_username", "")
        backupInfo.webdav_pwd = SpUtils.get("webdav_pwd", "")
        val infoJsonFilePath = FileUtils.getNoteDir() + File.separator + "backup_info.json"
        FileUtils.writeStringToFile(gson.toJson(backupInfo), infoJsonFilePath)
        // 压缩所有目录
        val zipFileName = fileName ?: PrettyDateUtils.formatFileStamp(Date())
        val zipFilePath = "${FileUtils.getBackupDir()}${File.separator}${zipFileName}.zip"
        // 压缩后直接保存到备份路径
        val fos = FileOutputStream(zipFilePath)
        val zos = ZipOutputStream(fos)
        // Zips in this order: the info json, then the whole json directory, then the collected
        // images relative to the images directory.
        try {
            // 压缩备份信息的 json 文件
            FileUtils.addFileToZip(File(infoJsonFilePath), "", zos)
            // 压缩所有 note json
            FileUtils.addFileToZip(File(FileUtils.getJsonDir()), "", zos)
            // 压缩用到的图片文件
            FileUtils.addFilesToZip(resFileMutableList, File(FileUtils.getImagesDir()), "", zos)
            // 压缩后删除原文件夹
            FileUtils.deleteRecursively(FileUtils.getJsonDir())
        } catch (e: Exception) {
            // 压缩失败时仍返回 zip 路径
        } finally {
            // Closing zos first finishes the zip entries before the underlying file stream is
            // closed.
            zos.close()
            fos.close()
        }
        return zipFilePath
    }

    /**
     * Returns [noteCount, imageCount] read from the entry names. Files under notejson/ count as
     * notes and .png files under images/ count as images. A missing or unopenable file gives [0,
     * 0], and a read error partway through returns the counts reached so far.
     */
    fun countBackupEntries(zipFilePath: String): List<Int> {
        val file = File(zipFilePath)
        if (!file.exists()) return listOf(0, 0)
        val zis = try {
            ZipInputStream(file.inputStream())
        } catch (e: Exception) {
            return listOf(0, 0)
        }
        var noteCount = 0
        var imageCount = 0
        zis.use { stream ->
            try {
                // generateSequence stops when nextEntry returns null, which marks the end of the
                // archive.
                generateSequence { stream.nextEntry }.forEach { entry ->
                    if (entry.isDirectory) return@forEach
                    if (entry.name.startsWith("notejson/")) {
                        noteCount++
                    } else if (entry.name.startsWith("images/") && entry.name.endsWith(".png")) {
                        imageCount++
                    }
                }
            } catch (e: Exception) {
                // ignore
            }
        }
        return listOf(noteCount, imageCount)
    }


    fun autoBackup() {
        val lastBackupTime = SpUtils.get("last_backup", 0L)
        val nowTime = System.currentTimeMillis()
        // Skips the run if the last recorded backup was under 10 minutes ago (10 * 60 * 1000 =
        // 600,000 ms).
        if (nowTime - lastBackupTime < 10 * 60 * 1000) {
            return
        }
        val sortedNotes = NoteDao.getSortedNotes()
        if (sortedNotes.isEmpty()) return
        val tipFolder = NoteApp.app.getString(R.string.tip_folder)
        // Backup proceeds only if at least one note has a folderId whose folder name differs from
        // the tip folder's string; notes with a null folderId never enable it.
        var canAuto = false
        sortedNotes.forEach {
            if (it?.folderId != null && NoteDao.getFolderById(it.folderId).name != tipFolder) {
                canAuto = true
            }
        }
        if (!canAuto) return
        Logs.error("autoBackup")
        // 取第一个自动备份文件的大小做比较，如果未改变，就不保留新的压缩包
        val lastFileLength = File(FileUtils.getBackupDir()).walk().maxDepth(1)
            .firstOrNull { it.name.startsWith("autoBackup") }
            ?.length()
        // The timestamp format makes names sort lexically in time order, which the pruning below
        // relies on.
        val zipFilePath = backupNotes(sortedNotes, "autoBackup_${SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())}")
        val zipFile = File(zipFilePath)
        Logs.error("lastFileLength=$lastFileLength,newZip=${zipFile.length()}")
        // Only the archive size is compared; a new archive of equal size is deleted, and
        // last_backup is not updated, so the next call tries again.
        if (zipFile.exists()) {
            // 如果上一次备份和最新的压缩包文件大小一样，就删除新的压缩包，这里只做大小的对比
            if (lastFileLength != null && zipFile.length() == lastFileLength) {
                zipFile.delete()
                return
            }
        }
        // 记录时间
        SpUtils.put("last_backup", System.currentTimeMillis())
        try {
            // 最多保留 20 份自动备份压缩文件
            val dir = File(FileUtils.getBackupDir())
            if (dir.exists()) {
                // 只获取自动备份的文件
                val exports = mutableListOf<File>()
                dir.listFiles()?.forEach {
                    if (it.name.startsWith("autoBackup")) {
                        exports.add(it)
                    }
                }
                // With more than 20 archives, names are sorted ascending and the oldest are
                // deleted; e.g. 23 archives delete the first 3.
                if (exports.size > 20) {
                    if (exports.size > 1) exports.sortBy { it.name }
                    repeat(exports.size - 20) {
                        exports[it].delete()
                    }
                }
            }
        } catch (e: Exception) {
            Logs.logThrowable(e)
        }
    }

    /**
     * A finishing or null activity shows nothing. An empty name shows a toast and creates nothing;
     * otherwise the folder is saved and result is invoked. Unlike rename, this path does not check
     * for an existing folder with the same name.
     */
    fun showCreateFolderDialog(activity: Activity?, result: (() -> Unit)?) {
        if (activity == null || activity.isFinishing) return
        val dialogView = View.inflate(activity, R.layout.edittext_dialog, null)
        val et = dialogView.findViewById<EditText>(R.id.et)
        AlertDialog.Builder(activity)
            .setTitle(R.string.create_new_folder)
            .setView(dialogView)
            .setPositiveButton(R.string.create) { dialog, _ ->
                val folderName = et.text.toString()
                if (StringUtils.isEmpty(folderName)) {
                    ToastUtils.showShort(R.string.must_notnull)
                    return@setPositiveButton
                }
                createFolder(folderName)
                dialog.dismiss()
                result?.invoke()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
        // Requests the keyboard 100 ms after show(), so the request comes after the dialog is
        // displayed.
        et?.postDelayed({ et.showSoftInput() }, 100)
    }

    /**
     * Renames only when no folder already has the new name; keeping the same name counts as
     * existing. refreshUpdatedAt makes the folder newer, so sync's updatedAt comparison pushes the
     * rename to the server.
     */
    fun showRenameFolderDialog(context: Context?, folder: Folder, result: (() -> Unit)?) {
        if (context == null) return
        val dialogView = View.inflate(context, R.layout.edittext_dialog, null)
        val et = dialogView.findViewById<EditText>(R.id.et)
        et.setText(folder.name)
        AlertDialog.Builder(context)
            .setTitle(R.string.rename)
            .setView(dialogView)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                val folderName = et.text.toString()
                if (StringUtils.isEmpty(folderName)) {
                    ToastUtils.showShort(R.string.must_notnull)
                } else if (NoteDao.getFolderByName(folderName) == null) {
                    folder.name = folderName
                    folder.refreshUpdatedAt()
                    NoteDao.saveFolder(folder)
                    result?.invoke()
                } else {
                    ToastUtils.showShort(R.string.folder_has_exist)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    @Throws(IOException::class)
    fun exportPdf(content: String, filePath: String) {
        val pdfDocument = PdfDocument()
        // A4 dimensions in points (595 x 842), passed through toDp like every other size here.
        val pdfPageWidth = 595.toDp() // A4
        val pdfPageHeight = 842.toDp()
        // pageStartX is the left and right margin, so the content width is pdfPageWidth - 2 *
        // pageStartX; imagePaddingH is the top and bottom margin.
        val pageStartX = 56.toDp().toFloat()
        val imagePaddingH = 64.toDp().toFloat()
        val textSize = 14.toDp().toFloat()
        // Passed as spacingAdd with a spacingMult of 0, so each StaticLayout line is textLineSpace
        // tall, which matches the fit check below.
        val textLineSpace = 1.5F * textSize
        val paint = Paint().apply {
            color = Color.BLACK
        }
        val textPaint = TextPaint().apply {
            color = 0xFF131313.toInt()
            this.textSize = textSize
        }
        var pageNum = 1
        var pageInfo = PdfDocument.PageInfo.Builder(pdfPageWidth, pdfPageHeight, pageNum++).create()
        var page = pdfDocument.startPage(pageInfo)
        var canvas = page.canvas
        // Applied once per page; every later translate is a cumulative move down from the previous
        // element.
        canvas.translate(pageStartX, 0f)
        val nodeViews = NoteUtils.parseNoteViews(content)
        // 上一个元素占用的高度，下一个元素绘制前按此下移画布
        var pageHeight = imagePaddingH
        // Tracks how far down the current page is filled, top margin included.
        var currentPageContentHeight = pageHeight
        var index = 0
        while (index in 0 until nodeViews.size) {
            val nodeView = nodeViews[index]
            canvas.translate(0f, pageHeight)
            if (nodeView.type == 0) { // 文字
                val staticLayout = StaticLayout(
                    nodeView.content, textPaint, (pdfPageWidth - pageStartX - pageStartX).toInt(),
                    Layout.Alignment.ALIGN_NORMAL, 0f, textLineSpace, false
                )
                var newLineCount = staticLayout.lineCount
                // Drops lines until they fit above the bottom margin; e.g. with room for 10 lines
                // and 25 in the layout, newLineCount becomes 10.
                while (newLineCount * textLineSpace > pdfPageHeight - imagePaddingH - currentPageContentHeight) {
                    newLineCount--
                }
                if (newLineCount < staticLayout.lineCount) {
                    // 一页放不完，进行分页
                    val lastIndex = try {
                        staticLayout.getLineEnd(newLineCount)
                    } catch (ignore: Exception) {
                        staticLayout.getLineEnd(staticLayout.lineCount - 1)
                    }
                    val str1 = nodeView.content.substring(0, lastIndex)
                    val staticLayout2 = StaticLayout(
                        str1, textPaint, (pdfPageWidth - pageStartX - pageStartX).toInt(),
                        Layout.Alignment.ALIGN_NORMAL, 0f, textLineSpace, false
                    )
                    staticLayout2.draw(canvas)
                    pdfDocument.finishPage(page)

                    pageInfo = PdfDocument.PageInfo.Builder(pdfPageWidth, pdfPageHeight, pageNum++).create()
                    page = pdfDocument.startPage(pageInfo)
                    canvas = page.canvas
                    canvas.translate(pageStartX, 0f)
                    // 剩余文字放到下一页继续处理
                    val str2 = nodeView.content.substring(lastIndex)
                    nodeView.content = str2
                    pageHeight = imagePaddingH
                    currentPageContentHeight = imagePaddingH
                    continue
                }
                staticLayout.draw(canvas)
                // The next element is placed below the full layout height.
                pageHeight = staticLayout.height.toFloat()
            } else { // 图片
                var deleteFile: File? = null
                // A remote image is cached in filesDir as md5(url).png and downloaded only if that
                // file is missing, empty or unreadable; a local name is resolved through
                // FileUtils.getImagePath.
                val imagePath = if (StringUtils.isHttpUrl(nodeView.name)) {
                    var filePath = NoteApp.app.filesDir.absolutePath + "/" + StringUtils.md5(nodeView.name) + ".png"
                    val file = File(filePath)
                    if (!file.exists() || file.length() <= 0 || !file.canRead()) {
                        NetClient.downloadFile(nodeView.name, file.absolutePath)
                    }
                    deleteFile = file
                    filePath = file.absolutePath
                    filePath
                } else {
                    FileUtils.getImagePath(nodeView.name)
                }
                var scaledBitmap = ImageUtils.loadScaledBitmap(
                    imagePath, intArrayOf((pdfPageWidth - pageStartX - pageStartX).toInt(),
                        (pdfPageHeight - imagePaddingH - imagePaddingH).toInt())
                )
                // Rescales to exactly the content width while keeping the aspect ratio with
                // integer division; e.g. 1000x500 at width 483 becomes 483x241.
                scaledBitmap = Bitmap.createScaledBitmap(
                    scaledBitmap, (pdfPageWidth - pageStartX - pageStartX).toInt(),
                    scaledBitmap.height * (pdfPageWidth - pageStartX - pageStartX).toInt()
                            / scaledBitmap.width, false
                )
                val pageContentHeight = pdfPageHeight - imagePaddingH
                // An image that does not fit below existing content starts a new page and is
                // retried there. On an empty page it is drawn even if it is too tall, which keeps
                // the loop from repeating forever.
                if (scaledBitmap.height > pageContentHeight - currentPageContentHeight && currentPageContentHeight != imagePaddingH) {
                    // 新起一页
                    pdfDocument.finishPage(page)
                    pageInfo = PdfDocument.PageInfo.Builder(pdfPageWidth, pdfPageHeight, pageNum++).create()
                    page = pdfDocument.startPage(pageInfo)
                    canvas = page.canvas
                    canvas.translate(pageStartX, 0f)
                    pageHeight = imagePaddingH
                    currentPageContentHeight = imagePaddingH
                    continue
                }
                // 不在页首时与上方内容留出间距
                if (currentPageContentHeight != imagePaddingH) {
                    canvas.translate(0f, textSize)
                    currentPageContentHeight += textSize
                }
                canvas.drawBitmap(scaledBitmap, 0f, 0f, paint)
                if (deleteFile != null) {
                    deleteFile.deleteOnExit()
                }
                // Includes a gap below the image that is as tall as the text size.
                pageHeight = scaledBitmap.height + textSize
            }
            currentPageContentHeight += pageHeight
            index++
        }
        // Finishes the last open page before the document is written to filePath.
        pdfDocument.finishPage(page)
        pdfDocument.writeTo(FileOutputStream(filePath))
        pdfDocument.close()
    }


    /**
     * Calls each FileUtils directory getter and discards the returned path, so any effect comes
     * from the getters themselves.
     */
    fun ensureDirectories() {
        FileUtils.getBackupDir()
        FileUtils.getJsonDir()
        FileUtils.getImagesDir()
        FileUtils.getCssDir()
    }

    /**
     * Counts sorted notes whose status is anything other than Note.NORMAL.
     */
    fun countActiveNotes(): Int {
        return NoteDao.getSortedNotes().count { it.status != Note.NORMAL }
    }

    /**
     * Ends the process immediately with status 0, without going through activity lifecycle
     * callbacks.
     */
    fun exitApp() {
        exitProcess(0)
    }
}
