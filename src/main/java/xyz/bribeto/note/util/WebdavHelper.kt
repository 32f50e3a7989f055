/*
 * Syncs notes, folders and local images both ways with a WebDAV server through OkHttp, sending
 * basic-auth credentials when the server challenges. Under serverUrl + dataDir, meta.json lists
 * folders, notes and image names (tags); note bodies live in notes/<id>.txt and images in
 * res/<name>. sync reloads the settings and fetches meta.json, creating the directory tree on a
 * 4xx reply. It then applies local deletions, pulls missing images, reconciles folders and notes
 * by updatedAt in both directions and uploads new local items. Finally it writes meta.json back if
 * changed. Progress goes out as SyncStatusEvent, and the syncing flag stops overlapping runs.
 */
package xyz.bribeto.note.util

import xyz.bribeto.note.NoteApp
import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.event.RefreshNoteListEvent
import xyz.bribeto.note.event.SyncStatusEvent
import xyz.bribeto.note.model.Folder
import xyz.bribeto.note.wrapper.EventBusWrapper
import okhttp3.Credentials
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.File
import java.util.regex.Pattern

@ProguardKeep
private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"

/**
 * A null name produces "notes/null.txt" through string interpolation.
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

/**
 * Webdav数据同步助手
 *
 */
object WebdavHelper {

    /**
     * These four values are reset from preferences at the start of each sync and read by every
     * request helper, so the helpers rely on sync having set them. serverUrl is the base for
     * checkServerPath and createServerDir; serverRoot is the base for file transfers.
     */
    var serverUrl = ""
    var username = ""
    var password = ""
    var serverRoot = ""

    val dataDir = "hnote-data-v2/"

    /**
     * Drops notes with empty content, then removes every folder that no remaining note references,
     * which clears its objectId first. Uploads only when the cleaned meta serializes differently
     * from the fetched string. syncTime is set after that comparison, so an unchanged meta can
     * still match the server copy.
     */
    private fun updateServerMeta(metaString: String, meta: Meta) {
        meta.notes.removeAll { it.content.isNullOrEmpty() }
        meta.folders.forEach { f ->
            if (meta.notes.none {
                        it.folderId == f.objectId
                    }) {
                f.objectId = null
            }
        }
        meta.folders.removeAll { it.objectId.isNullOrEmpty() }

        val cacheFolder = NoteApp.app.externalCacheDir
        val metaFile = "${cacheFolder?.absolutePath}/meta.json"

        if (metaString == JsonUtils.toJson(meta)) {
            return
        }

        meta.syncTime = System.currentTimeMillis()

        FileUtils.writeStringToFile(JsonUtils.toJson(meta), metaFile)
        putServerFile("meta.json", metaFile)
    }

    /**
     * Returns false without a request when the local file is missing or empty. The body is always
     * labelled application/zip, whatever the file type. The authenticator runs only on an auth
     * challenge and retries with Basic credentials plus a Depth: 1 header. A non-success reply or
     * any exception also returns false.
     */
    private fun putServerFile(resPath: String, resLocalPath: String): Boolean {
        try {
            EventBusWrapper.post(SyncStatusEvent(2, "更新:$resPath"))
            val resFile = File(resLocalPath)
            if (resFile.exists() && resFile.length() > 0) {
                val putUrl = serverRoot + resPath
                Logs.error("putServerFile:$putUrl")

                val request = Request.Builder()
                    .url(putUrl)
                    .put(RequestBody.create(MediaType.parse("application/zip"), resFile))
                    .build()

                val client = OkHttpClient.Builder()
                    .authenticator { route, response ->
                        val credential = Credentials.basic(username, password)
                        response.request().newBuilder().header("Authorization", credential)
                            .header("Depth", "1").build()
                    }
                    .build()

                val response = client.newCall(request).execute()
                val suc = response.isSuccessful
                if (!suc) {
                    println("LLogs:$response")
                }
                return suc
            }
            return false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * 笔记中所引用的tags
     */
    private fun findReferencedImages(
        detail: String?,
        tags: ArrayList<String>
    ): List<String>? {
        // Null or empty detail gives null. Otherwise the name attribute of each <image ...> tag is
        // captured up to the first ">", http(s) names are skipped, and only names already in tags
        // are kept. E.g. name=a.png with tags [a.png] gives [a.png].
        if (detail.isNullOrEmpty()) {
            return null
        }
        val ss = mutableListOf<String>()
        var m = Pattern.compile("<image w=.*? h=.*? describe=.*? name=(.*?)>").matcher(detail)
        while (m.find()) {
            val name = m.group(1)
            if (name != null && !name.startsWith("http://") && !name.startsWith("https://")) {
                if (tags.contains(name)) {
                    ss.add(name)
                }
            }
        }
        return ss
    }

    /**
     * A GET on serverUrl + path, so callers pass paths that already include dataDir. Success means
     * the path exists; any failure or exception gives false.
     */
    private fun checkServerPath(path: String): Boolean {
        try {
            val url = serverUrl + path
            Logs.error("checkServerPath:$url")

            val request = Request.Builder().url(url).get().build()

            val client = OkHttpClient.Builder()
                .authenticator { route, response ->
                    val credential = Credentials.basic(username, password)
                    response.request().newBuilder()
                        .header("Authorization", credential)
                        .header("Depth", "1")
                        .build()
                }
                .build()

            val response = client.newCall(request).execute()
            val suc = response.isSuccessful
            if (!suc) {
                println("LLogs:$response")
            }

            return suc
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Returns true without a request if the path already exists; otherwise it sends MKCOL. There
     * is no try block here, so network exceptions reach the caller; fetchServerMeta catches them.
     */
    private fun createServerDir(path: String): Boolean {
        val url = serverUrl + path
        Logs.error("createServerDir:$url")

        if (checkServerPath(path)) {
            return true
        }

        val request = Request.Builder().url(url).method("MKCOL", null).build()

        val client = OkHttpClient.Builder()
            .authenticator { route, response ->
                val credential = Credentials.basic(username, password)

                response.request().newBuilder().header("Authorization", credential)
                    .header("Depth", "1").build()
            }
            .build()

        val response = client.newCall(request).execute()
        val suc = response.isSuccessful
        if (!suc) {
            println("LLogs:$response")
        }

        return suc
    }

    /**
     * A DELETE on serverRoot + path that reports whether the server answered with success;
     * exceptions give false.
     */
    private fun deleteServerFile(path: String): Boolean {
        try {
            EventBusWrapper.post(SyncStatusEvent(2, "删除:$path"))
            val url = serverRoot + path
            Logs.error("deleteServerFile:$url")
            val request = Request.Builder().url(url).delete().build()

            val client = OkHttpClient.Builder()
                .authenticator { route, response ->
                    val credential = Credentials.basic(username, password)

                    response.request().newBuilder().header("Authorization", credential)
                        .header("Depth", "1").build()
                }
                .build()

            val response = client.newCall(request).execute()
            val suc = response.isSuccessful
            if (!suc) {
                println("LLogs:$response")
            }

            return suc
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Canonical paths resolve ".." and symlinks. The target must lie strictly below the base: the
     * base itself, or a sibling such as "/cache2" for base "/cache", is rejected.
     */
    private fun isInsideDir(baseDir: File, target: File): Boolean {
        val basePath = baseDir.canonicalPath
        val targetPath = target.canonicalPath
        return targetPath.startsWith(basePath + File.separator)
    }

    /**
     * Returns the local cache path on success, "-1" on any 4xx reply, and null on other failures,
     * exceptions, or a path that would land outside the external cache dir. A successful reply
     * with no body still returns the path, even though nothing was written.
     */
    private fun getServerFile(path: String): String? {
        try {
            EventBusWrapper.post(SyncStatusEvent(1, "获取:$path"))

            val cacheDirPath = "${NoteApp.app.externalCacheDir?.absolutePath}"
            val localFilePath = "$cacheDirPath/$path"
            if (!isInsideDir(File(cacheDirPath), File(localFilePath))) {
                return null
            }
            val url = serverRoot + path
            Logs.error("getServerFile:$url")
            val request = Request.Builder().url(url).get().build()

            val client = OkHttpClient.Builder()
                .authenticator { route, response ->
                    val credential = Credentials.basic(username, password)

                    response.request().newBuilder().header("Authorization", credential)
                        .header("Depth", "1").build()
                }
                .build()

            val response = client.newCall(request).execute()

            if (response.isSuccessful) {
                File(localFilePath).parentFile?.mkdirs()
                response.body()?.byteStream()?.let {
                    FileUtils.copyStreamToFile(it, localFilePath)
                }
            } else {
                println("LLogs:$response")
                if (response.code() in 400..499) {
                    return "-1"
                }
                return null
            }
            return localFilePath
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 收集本地笔记所引用的图片
     */
    fun collectLocalImageFiles(detail: String?, metaFiles: List<String>): List<File>? {
        // Uses the same image-tag pattern as findReferencedImages with the opposite filter: it
        // keeps local names not listed in metaFiles whose file exists inside the images dir. Null
        // or empty detail gives null.
        if (detail.isNullOrEmpty()) {
            return null
        }
        val ss = mutableListOf<File>()
        var m = Pattern.compile("<image w=.*? h=.*? describe=.*? name=(.*?)>").matcher(detail)
        while (m.find()) {
            val name = m.group(1)
            if (name != null && !name.startsWith("http://") && !name.startsWith("https://")) {
                if (!metaFiles.contains(name)) {
                    val f = File(FileUtils.getImagePath(name))
                    if (f.exists() && isInsideDir(File(FileUtils.getImagesDir()), f)) {
                        ss.add(f)
                    }
                }
            }
        }
        return ss
    }

    /**
     * Returns the file text when meta.json downloads. On a 4xx it creates dataDir with notes and
     * res subfolders and returns "{}", or "" if dataDir cannot be created. It also returns "{}" on
     * a null result or an exception, so sync then proceeds as if the server were empty. sync
     * aborts only on a blank result.
     */
    fun fetchServerMeta(): String {
        try {
            val path = getServerFile("meta.json")
            var metaJson = "{}"
            path?.let {
                if (it == "-1") {
                    if (createServerDir(dataDir)) {
                        createServerDir(dataDir + "notes")
                        createServerDir(dataDir + "res")
                    } else {
                        metaJson = ""
                    }
                } else {
                    metaJson = File(path).readText()
                }
            }
            return metaJson
        } catch (e: Exception) {
            e.printStackTrace()
            return "{}"
        }
    }

    fun getStoredPassword() = SpUtils.get("webdav_pwd", "")

    /**
     * The stored URL goes through urlWrapper, so a blank setting stays blank for isConfigured.
     */
    fun getStoredUrl() = SpUtils.get("webdav_url", "").urlWrapper()

    fun getStoredUsername() = SpUtils.get("webdav_username", "")

    /**
     * Set for the duration of a run; a call made while it is true returns immediately.
     */
    private var syncing = false

    fun sync() {
        if (!OSUtils.isNetworkAvailable()) {
            ToastUtils.showShort(R.string.toast_sync_data_net_fail)
            return
        }

        // Settings are reloaded on every run, before the configuration check, so edits take effect
        // on the next sync.
        serverUrl = getStoredUrl()
        username = getStoredUsername()
        password = getStoredPassword()
        serverRoot = serverUrl + dataDir
        if (!isConfigured()) {
            ToastUtils.showShort(R.string.tip_webdav_not_config)
            return
        }
        if (syncing) {
            return
        }

        syncing = true
        EventBusWrapper.post(SyncStatusEvent(0, "开始同步"))

        val metaJson = fetchServerMeta()
        // A blank result means the server directory could not be created; status 2 is posted with
        // an empty message and the flag is reset.
        if (metaJson.isBlank()) {
            EventBusWrapper.post(SyncStatusEvent(2, ""))
            syncing = false
            return
        }

        // Unparseable JSON becomes an empty Meta, so the run continues as if the server held
        // nothing.
        val newMeta = try {
            JsonUtils.fromJson(metaJson, Meta::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            Meta()
        }
        newMeta.notes.removeAll { it.content.isNullOrEmpty() }
        newMeta.folders.removeAll { it.objectId.isNullOrEmpty() }

        // For each locally deleted note (up to 10000) that still appears in the meta, it deletes
        // the server note file and each referenced image listed in tags, removes those tags and
        // drops the meta entry. Deleted notes not in the meta are ignored.
        val deletedNotes = NoteDao.getDeletedNotesBrief(10000)
        deletedNotes.forEach { note ->
            newMeta.notes.find {
                it.content == note.objectId
            }?.let {
                val notePath = toNotePath(note.objectId)
                deleteServerFile(notePath)
                findReferencedImages(note.detail, newMeta.tags)?.forEach { filename ->
                    deleteServerFile(toResPath(filename))
                    newMeta.tags.removeAll { tag -> tag == filename }
                }
                newMeta.notes.remove(it)
            }
        }

        // 同步图片文件到本地
        val localImages = File(FileUtils.getImagesDir()).listFiles() ?: arrayOf()
        val missingTags = mutableListOf<String>()
        // Every tag with no same-named file in the local images dir is downloaded. A 4xx reply
        // removes the tag; other failures leave it for the next run.
        newMeta.tags.forEach { tag ->
            if (localImages.none { it.name == tag }) {
                missingTags += tag
            }
        }
        val imagesDir = FileUtils.getImagesDir()
        missingTags.forEach { tag ->
            val imageFile = File(imagesDir, tag)
            if (!isInsideDir(File(imagesDir), imageFile)) {
                return@forEach
            }
            val resPath = getServerFile(toResPath(tag))
            if (resPath != null) {
                if (resPath == "-1") {
                    newMeta.tags.removeAll { it == tag }
                } else {
                    File(resPath).copyTo(imageFile)
                }
            }
        }

        // 收集已删除的文件夹
        val deletedFolders = NoteDao.getDeletedFolders()
        // Folders deleted locally are removed from the meta by matching folderId against objectId.
        deletedFolders.forEach { folder ->
            newMeta.folders.find { it.objectId == folder.folderId }?.let {
                newMeta.folders.remove(it)
            }
        }

        // 检查文件夹
        val localFolders = NoteDao.getFolders() ?: arrayListOf()
        // check 未删除的文件夹
        newMeta.folders.forEach { f ->
            val lf = localFolders.find { it.objectId == f.objectId }
            lf?.let { localFolder ->
                // 双方都存在
                if (localFolder.updatedAt > f.updatedAt) {
                    f.copyFrom(localFolder)
                } else if (localFolder.updatedAt < f.updatedAt) {
                    localFolder.copyFromMetaFolder(f)
                    NoteDao.saveFolder(localFolder)
                }
            } ?: let {
                // A folder that exists only on the server is created locally with its id, name and
                // position.
                NoteDao.saveFolder(Folder.newFolder(f.objectId, f.name, f.position))
            }
        }
        // 服务器不存在的添加
        localFolders.forEach { fo ->
            if (newMeta.folders.none { it.objectId == fo.objectId }) {
                newMeta.folders.add(MetaFolder().also { it.copyFrom(fo) })
            }
        }

        // 检查笔记
        val localNotes = NoteDao.getRecentNotes(10000)
        // Checks up to 10000 recent local notes. If the local copy is newer, its body is uploaded
        // and the meta updated; if the server copy is newer, a history copy is saved and the body
        // downloaded. A 4xx on download empties content, so updateServerMeta drops the entry. A
        // blank downloaded body becomes a null detail.
        newMeta.notes.forEach { n ->
            val ln = localNotes.find { it.objectId == n.content }
            val notePath = toNotePath(n.content)
            ln?.let { localNote ->
                // 双方都存在
                if (localNote.updatedAt > n.updatedAt) {
                    val localNoteFile = "${NoteApp.app.externalCacheDir?.absolutePath}/$notePath"
                    FileUtils.writeStringToFile(localNote.detail, localNoteFile)
                    putServerFile(notePath, localNoteFile)
                    n.copyFrom(localNote)
                } else if (localNote.updatedAt < n.updatedAt) {
                    NoteDao.saveHistory(localNote)
                    val path = getServerFile(notePath)
                    if (path != null) {
                        if (path == "-1") {
                            n.content = ""
                        } else {
                            localNote.detail = File(path).readText().takeIf {
                                it.isNotBlank()
                            }
                            localNote.copyFromMetaNote(n)
                            NoteDao.saveNote(localNote)
                        }
                    }
                }
            } ?: let {
                // A note that exists only on the server is created locally from the downloaded
                // body and given the meta's id and attributes.
                val path = getServerFile(notePath)
                if (path != null) {
                    if (path == "-1") {
                        n.content = ""
                    } else {
                        val note = NoteUtils.createNote(
                                File(path).readText().takeIf { it.isNotBlank() }
                        )
                        note.objectId = n.content
                        note.copyFromMetaNote(n)
                        NoteDao.saveNote(note)
                    }
                }
            }
        }

        // 收集本地笔记
        val localImageTags = ArrayList<File>()
        // Local notes missing from the meta are added and their bodies uploaded. Every local
        // note's images not yet listed in tags are collected for upload.
        localNotes.forEach { note ->
            if (newMeta.notes.none { it.content == note.objectId }) {
                newMeta.notes.add(MetaNote().also {
                    it.content = note.objectId
                    it.copyFrom(note)
                })
                val notePath = toNotePath(note.objectId)
                val localNoteFile = "${NoteApp.app.externalCacheDir?.absolutePath}/$notePath"
                FileUtils.writeStringToFile(note.detail, localNoteFile)
                putServerFile(notePath, localNoteFile)
            }
            collectLocalImageFiles(note.detail, newMeta.tags)?.forEach {
                localImageTags.add(it)
            }
        }
        // Each collected image is uploaded under res/ and its file name added to tags.
        localImageTags.forEach {
            val resPath = toResPath(it.name)
            putServerFile(resPath, it.absolutePath)
            newMeta.tags.add(it.name)
        }

        // Compares against the original server string, so an unchanged meta is not uploaded again.
        updateServerMeta(metaJson, newMeta)
        // Local deletion bookkeeping is cleared only after the meta step, once the deletions have
        // been applied to the meta.
        NoteDao.clearDeletedFolders()
        NoteDao.clearStatusOfNotes()

        EventBusWrapper.post(SyncStatusEvent(2, "完成同步"))

        EventBusWrapper.post(RefreshNoteListEvent())

        syncing = false
    }

    /**
     * Requires the stored password, normalized URL and username all to be non-empty.
     */
    fun isConfigured() = getStoredPassword().isNotEmpty() &&
            getStoredUrl().isNotEmpty() &&
            getStoredUsername().isNotEmpty()

    @ProguardKeep
    private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，" +
            "已经有多起相关的犯罪案例，切勿以身犯险！！！"
}
