/*
 * Lists the backup zip files in the backup directory in a pull-to-refresh list, and lets the user
 * create, import, share, inspect and delete them. loadFileList scans the directory, sorts the
 * files off the main thread and replaces the shared backupFiles list that the adapter reads; every
 * change to that list is followed by an adapter notification. Backup and restore run their file
 * work on the IO dispatcher inside coroutines tied to this fragment's lifecycle. The backingUp and
 * recovering flags make a second request ignored while one is running. Restore unzips an archive,
 * reads a backup info file and one JSON file per note, and saves each note through NoteDao.
 */
package xyz.bribeto.note.ui.fragment

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.format.Formatter
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ListPopupWindow
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson

import kotlinx.android.synthetic.main.fragment_backup_recover.*
import kotlinx.android.synthetic.main.item_backup_file.view.*
import kotlinx.android.synthetic.main.item_backup_file_menu.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.extentions.asyncWithLifecycle
import xyz.bribeto.note.lib.ActivityResultManager
import xyz.bribeto.note.model.BackupInfo
import xyz.bribeto.note.model.Note
import xyz.bribeto.note.ui.activity.CommonActivity
import xyz.bribeto.note.util.ColorUtils
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.util.IntentUtils
import xyz.bribeto.note.util.Logs
import xyz.bribeto.note.util.NoteHelper
import xyz.bribeto.note.util.PrettyDateUtils
import xyz.bribeto.note.util.ScreenUtils
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.util.StringUtils
import xyz.bribeto.note.util.ToastUtils
import xyz.bribeto.note.util.VectorDrawableUtils

import java.io.File
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale

class BackupRecoverFragment : BaseFragment() {

    /**
     * Set true when work starts and false on the main thread after it finishes; while true, a new
     * request returns at once.
     */
    private var recovering = false
    private var backingUp = false
    /**
     * Assigned in setupViews, so refreshList and the delete dialog must not run before setupViews.
     */
    private lateinit var adapter: BackupFileAdapter
    /**
     * The list the adapter reads; adapter positions index straight into it. Every mutation runs on
     * the main thread: the clear/addAll in loadFileList happens after await, and removeAt happens
     * in the dialog callback.
     */
    private val backupFiles = ArrayList<BackupFile>()

    override fun getLayoutResId() = R.layout.fragment_backup_recover

    override fun setupViews() {
        NoteHelper.ensureDirectories()

        recycler_view.layoutManager = LinearLayoutManager(activity)
        adapter = BackupFileAdapter()
        recycler_view.adapter = adapter

        // Safe calls let these lines pass when the layout has no refresh view.
        refreshLayout?.setColorSchemeColors(ColorUtils.getAccentColor(requireContext()))
        refreshLayout?.setOnRefreshListener { loadFileList() }

        loadFileList()
    }

    // -------------------------------------------------------------------------
    //  Actions
    // -------------------------------------------------------------------------

    private fun backupData(notes: List<Note>) {
        if (backingUp) return
        backingUp = true

        val progress = ProgressDialog(activity).apply {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setMessage(getString(R.string.waiting))
        }

        // The dialog is shown inside the Main-dispatcher coroutine, and backupNotes runs on IO.
        // The Snackbar's share action reuses the path it returns.
        GlobalScope.asyncWithLifecycle(this, Dispatchers.Main) {
            progress.show()
            val backupPath = async(Dispatchers.IO) {
                NoteHelper.backupNotes(notes)
            }.await()

            Snackbar.make(
                recycler_view,
                getString(R.string.tip_backup_success), Snackbar.LENGTH_SHORT
            ).setAction(R.string.share) {
                // A failed share is ignored; the success message has already been shown.
                try { IntentUtils.shareFile(activity!!, backupPath) } catch (e: Exception) {}
            }.show()

            progress.dismiss()
            // The flag is cleared before reloading, so the list picks up the new backup file and
            // another backup can start.
            backingUp = false
            loadFileList()
        }
    }

    private fun recoverData(zipFile: File) {
        if (recovering) return
        recovering = true

        val pw = ProgressDialog(activity).apply {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setMessage(getString(R.string.waiting))
        }

        GlobalScope.asyncWithLifecycle(this, Dispatchers.Main) {
            pw.show()
            // The count returned by doRecover is shown in the success message. The backup
            // directory is unchanged by a restore, so the list is not reloaded.
            val restoredCount = async(Dispatchers.IO) {
                doRecover(zipFile)
            }.await()

            recovering = false
            pw.dismiss()

            Snackbar.make(
                recycler_view,
                getString(R.string.tip_recover_success, restoredCount), Snackbar.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Imports the notes contained in the given backup zip.
     * @return Number of notes restored
     */
    private fun doRecover(zipFile: File): Int {
        // 1. Extract
        FileUtils.deleteRecursively(FileUtils.getJsonDir())
        // The JSON directory is emptied before unzipping, so the listing below sees only what this
        // archive extracted.
        FileUtils.unzipFile(zipFile.absolutePath, FileUtils.getNoteDir())

        // 2. Save notes
        val files = File(FileUtils.getJsonDir()).listFiles()
        val infoFile = File(FileUtils.getNoteDir() + File.separator + "backup_info.json")
        val gson = Gson()

        // WebDAV configuration, taken over from the backup when none is configured yet
        try {
            // This whole step is inside a try, so a missing or malformed info file only skips the
            // WebDAV settings; notes are still restored.
            val info = gson.fromJson(infoFile.readText(), BackupInfo::class.java)
            val url = SpUtils.get("webdav_url", "")
            // An existing URL is never overwritten. When the URL is blank, all three settings are
            // copied from the backup together.
            if (url.isNullOrBlank()) {
                SpUtils.put("webdav_url", info.webdav_url)
                SpUtils.put("webdav_username", info.webdav_username)
                SpUtils.put("webdav_pwd", info.webdav_pwd)
            }
        } catch (e: Exception) { e.printStackTrace() }

        var count = 0
        val isLocked = SettingFragment.isPasscodeSet()
        // A null listing, such as a missing directory, gives an empty loop, and the method returns
        // 0.
        for (jsonFile in files ?: emptyArray()) {
            try {
                val note = gson.fromJson(jsonFile.readText(), Note::class.java)
                // File names are a folder name followed by the note's objectId; a file whose name
                // does not end with that id is skipped and not counted.
                if (!jsonFile.name.endsWith(note.objectId)) continue

                // Example: objectId "abc1" and file "Workabc1" give folder "Work". A file named
                // exactly "abc1" gives an empty prefix, so the note gets no folder.
                val folderName = jsonFile.name.substring(0, jsonFile.name.length - note.objectId.length)
                if (!StringUtils.isBlank(folderName)) {
                    // An existing folder with that name is reused; otherwise one is created, so
                    // repeated restores do not duplicate folders.
                    val folder = NoteDao.getFolderByName(folderName)
                    note.folderId = folder?.objectId ?: NoteDao.createFolder(folderName).objectId
                } else {
                    note.folderId = null
                }
                // A note stays locked only if it was locked in the backup and a passcode is set
                // now; otherwise it is saved unlocked.
                note.lock = isLocked && note.lock
                // Each file is handled in its own try; a file that fails to parse or save is
                // logged, not counted, and the loop goes on.
                NoteDao.saveNote(note)
                count++
            } catch (e: Exception) { e.printStackTrace() }
        }
        return count
    }

    private fun showDeleteDialog(position: Int) {
        // With no host activity, no dialog is shown.
        val hostActivity = activity ?: return
        AlertDialog.Builder(hostActivity)
            .setMessage(getString(R.string.tip_delete_backup))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { _, _ ->
                try {
                    // position was captured when the menu was opened. Any exception in this block,
                    // such as an index that is now out of range, ends the delete silently.
                    val file = backupFiles[position]
                    FileUtils.deleteFile(file.file.absolutePath)
                    // removeAt is paired with notifyItemRemoved so the adapter's positions stay in
                    // step with backupFiles.
                    backupFiles.removeAt(position)
                    adapter.notifyItemRemoved(position)

                    emptyView.visibility = if (backupFiles.size <= 0) View.VISIBLE else View.GONE
                } catch (e: Exception) {}
            }
            .show()
    }

    private fun shareFile(position: Int) {
        IntentUtils.shareFile(requireContext(), backupFiles[position].file.absolutePath)
    }

    private fun showFileInfo(position: Int) {
        val hostActivity = activity ?: return
        val backupFile = backupFiles[position].file
        // The message is filled with the formatted size, the last-modified time and the absolute
        // path, in that order.
        val info = getString(R.string.backup_file_info,
            Formatter.formatFileSize(requireContext(), backupFile.length()),
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(backupFile.lastModified()),
            backupFile.absolutePath)
        AlertDialog.Builder(hostActivity).setMessage(info).show()
    }

    private fun loadFileList() {
        GlobalScope.asyncWithLifecycle(this, Dispatchers.Main) {
            // This runs on Main; only the sort and the label building below move to IO.
            refreshLayout?.isRefreshing = true

            val dir = File(FileUtils.getBackupDir())
            val arr = dir.listFiles()
            // A null result (directory missing or unreadable) or an empty one clears the list and
            // shows the empty view without starting the IO step.
            if (arr == null || arr.isEmpty()) {
                backupFiles.clear()
                refreshLayout?.isRefreshing = false
                refreshList()
                return@asyncWithLifecycle
            }
            val scannedFiles = async(Dispatchers.IO) {
                // Higher sort order comes first, and ties are ordered by name descending. Example:
                // "x.zip" (3), then "cloudBackup_1" (2), then "autoBackup_1" (1); within a group,
                // "b.zip" comes before "a.zip". Orders range from 0 to 3, so v2 - v1 cannot
                // overflow.
                Arrays.sort(arr, object : Comparator<File> {
                    override fun compare(o1: File, o2: File): Int {
                        val v1: Int = getFileSortOrder(o1)
                        val v2: Int = getFileSortOrder(o2)
                        if (v1 != v2) return v2 - v1
                        return o2.name.compareTo(o1.name)
                    }
                })
                val list = ArrayList<BackupFile>()
                for (file in arr) {
                    // The second line of each row: modified time as "MM.dd HH:mm", then the
                    // formatted size.
                    val name = String.format("%s  |  %s",
                        SimpleDateFormat("MM.dd HH:mm", Locale.getDefault()).format(Date(file.lastModified())),
                        Formatter.formatFileSize(activity, file.length()))
                    list.add(BackupFile(file, name, 0, 0))
                }
                list
            }.await()

            // arr is non-empty here and gives one entry per file, so the list is replaced on every
            // scan that reaches this point.
            if (scannedFiles.isNotEmpty()) {
                backupFiles.clear()
                backupFiles.addAll(scannedFiles)
            }
            refreshLayout?.isRefreshing = false
            refreshList()
        }
    }

    /**
     * Ranks files by name prefix for the sort above: other files 3, "cloudBackup_" 2, "autoBackup"
     * 1, and missing files or empty names 0, so those sort last.
     */
    private fun getFileSortOrder(file: File): Int {
        return when {
            !file.exists() || file.name.isEmpty() -> 0
            file.name.startsWith("autoBackup") -> 1
            file.name.startsWith("cloudBackup_") -> 2
            else -> 3
        }
    }

    private fun refreshList() {
        try {
            adapter.notifyDataSetChanged()
            // Any exception here, such as views that are already gone, is logged instead of
            // thrown.
            emptyView.visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
        } catch (e: Exception) {
            Logs.logThrowable(e)
        }
    }

    // -------------------------------------------------------------------------
    //  Menu
    // -------------------------------------------------------------------------

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_backup_recovery, menu)
    }

    /**
     * Returns true for every item, including ids not handled below.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_refresh -> loadFileList()

            R.id.action_backup -> {
                // The notes are read before the dialog opens; their count goes into the message,
                // and the same list is backed up on confirm.
                val notes = NoteDao.getSortedNotes()
                if (notes.size <= 0) {
                    ToastUtils.showShort(R.string.no_note)
                    return true
                }
                AlertDialog.Builder(activity!!)
                    .setTitle(R.string.data_export)
                    .setMessage(getString(R.string.tip_check_backup, notes.size))
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok) { _, _ -> backupData(notes) }
                    .show()
            }

            R.id.action_import_manual -> {
                // Use system file picker to import manually
                if (activity == null) return true
                // Uses ACTION_OPEN_DOCUMENT on KitKat and later and ACTION_GET_CONTENT before it;
                // any MIME type may be picked.
                val intent = Intent(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        Intent.ACTION_OPEN_DOCUMENT else Intent.ACTION_GET_CONTENT
                ).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "*/*"
                }
                val activityResultManager = ActivityResultManager(activity!!)
                // Only a RESULT_OK with a content URI is acted on; cancelling does nothing.
                activityResultManager.launch(intent) { resultCode, data ->
                    if (resultCode == Activity.RESULT_OK && data != null && data.data != null) {
                        GlobalScope.asyncWithLifecycle(this@BackupRecoverFragment, Dispatchers.Main) {
                            withContext(Dispatchers.IO) {
                                try {
                                    // Copy to backup directory first
                                    val targetPath = FileUtils.getBackupDir() + File.separator +
                                        PrettyDateUtils.formatFileStamp(Date()) + ".zip"
                                    // A failed copy is swallowed, and the list is reloaded either
                                    // way.
                                    FileUtils.copyStreamToFile(
                                        activity!!.contentResolver.openInputStream(data.data!!),
                                        targetPath)
                                } catch (e: Exception) {}
                            }
                            // Refresh list after import
                            loadFileList()
                        }
                    }
                }
            }

            // Opens the help page in a WebviewFragment hosted by CommonActivity.
            R.id.action_help -> CommonActivity.startFragmentWithBundle(
                activity, WebviewFragment::class.java,
                WebviewFragment.createArguments("http://notes.example/note-help/"))
        }
        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without this, onCreateOptionsMenu would not be called and the menu items would not
        // appear.
        setHasOptionsMenu(true)
    }

    // -------------------------------------------------------------------------
    //  Backup File Adapter
    // -------------------------------------------------------------------------

    private inner class BackupFileAdapter : RecyclerView.Adapter<BackFileViewHolder>() {

        /**
         * Listeners are attached once per holder. They read getAdapterPosition at click time, so
         * they target the right row after removals shift positions.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackFileViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_backup_file, parent, false)
            val holder = BackFileViewHolder(itemView)
            holder.itemView.setOnClickListener { v ->
                GlobalScope.asyncWithLifecycle(v.context as LifecycleOwner, Dispatchers.Main) {
                    ToastUtils.showShort(R.string.waiting)
                    val zipFile = backupFiles[holder.getAdapterPosition()]
                    val noteCount = withContext(Dispatchers.IO) {
                        // countBackupEntries returns a pair; only the note count is used, for the
                        // confirmation text.
                        val (notesInBackup, foldersInBackup) =
                            NoteHelper.countBackupEntries(zipFile.file.absolutePath)
                        notesInBackup
                    }
                    AlertDialog.Builder(v.context)
                        .setTitle(R.string.data_import)
                        .setMessage(getString(R.string.tip_import_data, noteCount))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok) { _, _ -> recoverData(zipFile.file) }
                        .show()
                }
            }
            holder.itemView.iv_actions.setOnClickListener {
                val v = holder.itemView
                val context = v.context
                val popup = ListPopupWindow(context).apply {
                    anchorView = v.iv_actions
                }
                // Keys 0 to 3 match the positions handled in the click listener below. Only the
                // delete entry sets its divider flag.
                val menuItems = SparseArray<BackupFileMenu>().apply {
                    put(0, BackupFileMenu(getString(R.string.data_import),
                        VectorDrawableUtils.getImportDataIcon(), false))
                    put(1, BackupFileMenu(getString(R.string.menu_share_to),
                        VectorDrawableUtils.getShareIcon(context), false))
                    put(2, BackupFileMenu(getString(R.string.detail),
                        VectorDrawableUtils.getInfoIcon(), false))
                    put(3, BackupFileMenu(getString(R.string.delete),
                        VectorDrawableUtils.getDeleteIcon(), true))
                }
                popup.apply {
                    width = ScreenUtils.dpToPx(200f)
                    // The offsets shift the popup left and up from the action icon; dp values are
                    // converted to pixels.
                    horizontalOffset = -ScreenUtils.dpToPx(160f)
                    verticalOffset = -ScreenUtils.dpToPx(10f)
                    isModal = true
                    setAdapter(ListMenuAdapter(menuItems))
                    setOnItemClickListener { _, _, position, _ ->
                        popup.dismiss()
                        when (position) {
                            // Import from the popup calls recoverData directly, without the count
                            // and confirmation shown on a row tap.
                            0 -> recoverData(backupFiles[holder.getAdapterPosition()].file)
                            1 -> shareFile(holder.getAdapterPosition())
                            2 -> showFileInfo(holder.getAdapterPosition())
                            3 -> showDeleteDialog(holder.getAdapterPosition())
                        }
                    }
                }
                popup.show()
            }
            return holder
        }

        override fun onBindViewHolder(holder: BackFileViewHolder, position: Int) {
            val file = backupFiles[position]
            val fileName = file.file.name
            holder.itemView.tv_file.text = fileName
            holder.itemView.tv_file_info.text = file.name

            // The icon uses the same name prefixes as getFileSortOrder.
            val iconRes = when {
                fileName.startsWith("autoBackup") -> R.drawable.ic_attach_file_grey_500_24dp
                fileName.startsWith("cloudBackup_") -> R.drawable.cloud_outline
                else -> R.drawable.cellphone_iphone
            }
            holder.itemView.ic_file_type.setImageDrawable(VectorDrawableUtils.loadDrawable(iconRes))
        }

        override fun getItemCount() = backupFiles.size

        private inner class ListMenuAdapter(
            private val menuList: SparseArray<BackupFileMenu>
        ) : BaseAdapter() {
            /**
             * getItem returns the position itself. The click listener uses only the position, so
             * no menu object is needed.
             */
            override fun getCount() = menuList.size()
            override fun getItem(position: Int): Any = position
            override fun getItemId(position: Int): Long = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                // A recycled convertView is reused; otherwise a new row is inflated.
                val v = convertView ?: LayoutInflater.from(parent?.context)
                    .inflate(R.layout.item_backup_file_menu, parent, false)
                val m = menuList.get(position)
                v.iv_icon?.setImageDrawable(m.icon)
                v.tv_title?.text = m.title
                // INVISIBLE rather than GONE keeps every row the same height whether or not its
                // divider shows.
                v.divider?.visibility = if (!m.showDivider) View.INVISIBLE else View.VISIBLE
                return v
            }
        }
    }

    companion object {
        @ProguardKeep
        private const val warning = """警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"""
    }
}
