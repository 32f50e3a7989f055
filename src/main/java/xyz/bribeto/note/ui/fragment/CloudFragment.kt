/*
 * Runs a cloud sync screen that shows one of two server child fragments, a sync button and a
 * scrolling log. The stored "last_server_type" preference picks the child, and the server-type
 * menu dialog rewrites that preference. Each child holds a back-reference to this fragment and
 * reports through appendInfo, startRequest and endRequest, which update the log and toggle the
 * button on the main thread. Views are read through a per-id cache that is emptied when the view
 * is destroyed.
 */
package xyz.bribeto.note.ui.fragment

import android.text.method.ScrollingMovementMethod
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext

import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.extentions.asyncWithLifecycle
import xyz.bribeto.note.ui.activity.CommonActivity
import xyz.bribeto.note.util.NoteHelper
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.util.VectorDrawableUtils

class CloudFragment : BaseFragment() {

    /**
     * Both children get this back-reference at construction, before they are ever attached, so
     * they can write to the log and toggle the sync button.
     */
    private val webdavFragment = CloudWebdavFragment().apply {
        cloudFragment = this@CloudFragment
    }
    private val evernoteFragment = CloudEvernoteFragment().apply {
        cloudFragment = this@CloudFragment
    }
    /**
     * Assigned only by switchServer, so until setupViews runs it the sync click does nothing
     * through the safe call.
     */
    private var currentServer: CloudServer? = null

    /**
     * Reads the stored type: "server_evernote" picks the Evernote child, and any other value,
     * including the empty default, picks WebDAV. It then replaces the container's fragment,
     * commits, and wipes the log.
     */
    private fun switchServer() {
        currentServer = childFragmentManager.beginTransaction().let { ft ->
            when (SpUtils.get("last_server_type", "")) {
                "server_evernote" -> evernoteFragment
                else -> webdavFragment as CloudServer
            }.also {
                (it as Fragment)?.let { fragment ->
                    ft.replace(R.id.fragment_container, fragment).commit()
                }
            }
        }
        // "clear" is a sentinel that appendInfo treats as "empty the log", not as text to append.
        appendInfo("clear")
        updateInfo("")
    }

    /**
     * Without this, the fragment's options-menu callbacks are not invoked.
     */
    init {
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        menu.add(getString(R.string.menu_server_type)).apply {
            setIcon(VectorDrawableUtils.loadDrawable(R.drawable.server_network))
        }.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        // The listener flips and stores the check state itself. Returning true consumes the click,
        // so onOptionsItemSelected never sees this item.
        menu.add(getString(R.string.home_red_point)).also { item ->
            item.isCheckable = true
            item.isChecked = SpUtils.get("check_note_change_point", true)
            item.setOnMenuItemClickListener {
                item.isChecked = !item.isChecked
                SpUtils.put("check_note_change_point", item.isChecked)
                true
            }
        }.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)

        menu.add(getString(R.string.menu_webdav_tutorial)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Items were added without ids, so they can only be told apart by title.
        when {
            item.title == getString(R.string.menu_webdav_tutorial) -> {
                CommonActivity.startFragmentWithBundle(requireContext(),
                        WebviewFragment::class.java, WebviewFragment.createArguments("http://help.jianguoyun.com/?p=2064"))
            }
            item.title == getString(R.string.menu_server_type) -> {

                var currentType = SpUtils.get("last_server_type", "server_webdav") ?: "server_webdav"
                // An unknown stored value maps to index 0 (WebDAV), which matches switchServer's
                // fallback.
                var selected = when (currentType) {
                    "server_webdav" -> 0
                    "server_evernote" -> 1
                    else -> 0
                }

                AlertDialog.Builder(activity!!).apply {
                    setTitle(getString(R.string.dialog_change_server))
                    setSingleChoiceItems(arrayOf(
                            getString(R.string.dialog_server_webdav),
                            getString(R.string.dialog_server_evernote)),
                            selected,
                            { dialog, which ->
                                when (which) {
                                    0 -> {
                                        SpUtils.put("last_server_type", "server_webdav")
                                    }
                                    1 -> {
                                        SpUtils.put("last_server_type", "server_evernote")
                                    }
                                }
                                dialog.dismiss()
                                // The preference is written first because switchServer reads it
                                // again to choose the child.
                                switchServer()
                            })
                }.show()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Views looked up by id, kept until the view is destroyed.
    private var viewCache: HashMap<Int, View?>? = null

    internal fun updateInfo(info: String) {

    }

    /**
     * A null root (no view yet, or already destroyed) returns null without caching. A missing id
     * caches null and is looked up again on the next call.
     */
    private fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var view = viewCache!![id]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    internal fun appendInfo(info: String) {
        // Blank text is dropped. Other text is appended on a new line after a month-day
        // hour:minute:second stamp.
        if (info.isBlank()) return
        if ("clear" == info) {
            (getCachedView(R.id.tv_info) as TextView?)?.text = ""
            return
        }
        (getCachedView(R.id.tv_info) as TextView?)?.append("\n[${timeFormat.format(Date())}]: $info")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache stops views from the old hierarchy being returned once the view is
        // recreated.
        clearViewCache()
    }

    private val timeFormat = SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault())

    override fun getLayoutResId(): Int = R.layout.fragment_cloud

    override fun clearViewCache() {
        viewCache?.clear()
    }

    companion object {
        @ProguardKeep
        private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
    }

    internal fun checkCloudRedPoint() {
        // Counts notes on the IO dispatcher and writes to the log back on main, only when the
        // count is positive.
        GlobalScope.asyncWithLifecycle(this, Dispatchers.Main) {
            val count = withContext(Dispatchers.IO) {
                NoteHelper.countActiveNotes()
            }
            if (count > 0) {
                appendInfo(getString(R.string.tip_check_note_changed_count, count))
            }
        }
    }

    override fun setupViews() {

        (getCachedView(R.id.btn_sync) as MaterialButton).let {
            // The button starts disabled and is enabled only when endRequest runs.
            it.isEnabled = false
        }

        (getCachedView(R.id.btn_sync) as MaterialButton).let {
            it.setOnClickListener {
                currentServer?.sync()
            }
        }
        (getCachedView(R.id.tv_info) as TextView).movementMethod = ScrollingMovementMethod()
        switchServer()

        checkCloudRedPoint()
    }

    /**
     * Set true by startRequest and false by endRequest.
     */
    internal var requesting = false

    internal fun endRequest() {
        requesting = false
        // Posting to the main dispatcher lets this be called from a background thread. If the view
        // is gone, the safe cast skips the update.
        GlobalScope.asyncWithLifecycle(this@CloudFragment, Dispatchers.Main) {
            (getCachedView(R.id.btn_sync) as MaterialButton?)?.isEnabled = true
        }
    }


    internal fun disableButton() {
        GlobalScope.asyncWithLifecycle(this@CloudFragment, Dispatchers.Main) {
            (getCachedView(R.id.btn_sync) as MaterialButton?)?.isEnabled = false
        }
    }

    /**
     * Marks a request as running and disables the button, so it cannot be pressed again until
     * endRequest.
     */
    internal fun startRequest() {
        requesting = true
        disableButton()
    }
}
