/*
 * Shows the notes of the selected folder and drives the toolbar, floating add button, in-place
 * search, multi-select action mode, layout and sort menus, sync and home-screen widget binding.
 * Notes flow from NoteDao through loadData, which reads them on the IO dispatcher under a
 * class-wide lock, into noteList. NoteAdapter displays that same list, so every refresh is a
 * clear, refill and notify. currentFolder is the shared state most paths consult: it picks the
 * note source, whether the FAB shows, which action-mode menu inflates, and whether delete purges
 * or soft-deletes. setupViews must run before loadData or search, because it creates adapter and
 * fills allNoteName. EventBus handlers registered there re-enter loadData or open notes.
 */
package xyz.bribeto.note.ui.fragment

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RemoteViews
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.TimeUnit
import xyz.bribeto.note.NoteApp
import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.constant.Constants
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.event.ChangeFolderEvent
import xyz.bribeto.note.event.PasscodeEvent
import xyz.bribeto.note.event.RefreshFolderListEvent
import xyz.bribeto.note.event.RefreshNoteListEvent
import xyz.bribeto.note.event.SyncStatusEvent
import xyz.bribeto.note.event.ToEditEvent
import xyz.bribeto.note.event.UpdateMainMenuEvent
import xyz.bribeto.note.extentions.asyncWithLifecycle
import xyz.bribeto.note.extentions.hide
import xyz.bribeto.note.extentions.show
import xyz.bribeto.note.extentions.startAct
import xyz.bribeto.note.model.Folder
import xyz.bribeto.note.model.Note
import xyz.bribeto.note.service.markdownType
import xyz.bribeto.note.service.pdfType
import xyz.bribeto.note.service.startExport
import xyz.bribeto.note.service.startSyncService
import xyz.bribeto.note.service.textType
import xyz.bribeto.note.ui.activity.BackupActivity
import xyz.bribeto.note.ui.activity.CommonEmptyActivity
import xyz.bribeto.note.ui.activity.FullPreviewActivity
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.ui.adapter.NoteAdapter
import xyz.bribeto.note.ui.drawable.DotBadgeDrawable
import xyz.bribeto.note.util.ColorUtils
import xyz.bribeto.note.util.DialogUtils
import xyz.bribeto.note.util.DrawableUtils
import xyz.bribeto.note.util.KeywordUtil
import xyz.bribeto.note.util.Logs
import xyz.bribeto.note.util.NoteUtils
import xyz.bribeto.note.util.OSUtils
import xyz.bribeto.note.util.RxUtils
import xyz.bribeto.note.util.ScreenUtils
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.util.StringUtils
import xyz.bribeto.note.util.ToastUtils
import xyz.bribeto.note.util.ToolbarHelper
import xyz.bribeto.note.util.VectorDrawableUtils
import xyz.bribeto.note.util.WebdavHelper
import xyz.bribeto.note.wrapper.AnalyticsWrapper
import xyz.bribeto.note.wrapper.EventBusWrapper
import xyz.bribeto.note.wrapper.EvernoteClient

class MainFragment : BaseFragment() {

    /**
     * Found in the activity's layout in setupViews, not in this fragment's view; it stays null
     * when the activity has no such view, and the toolbar paths check for that.
     */
    private var toolbar: Toolbar? = null
    /**
     * Holds the running search so the next query can cancel it; the block always yields 0, so only
     * cancellation matters here.
     */
    private var searchJob: Deferred<Int>? = null
    /**
     * 编辑笔记但开启了密码锁的 noteId
     *
     *
     * 用于暂时记录需要编辑的 noteId
     */
    private var pendingNoteId: String? = null
    /**
     * Non-null exactly while multi-select is on: onItemClick routes taps to selection while it is
     * set, and MainActionMode.onDestroyActionMode resets it to null.
     */
    private var actionMode: ActionMode? = null
    /**
     * Whether the last onResume applied a background image; onResume compares it with the current
     * preference to detect a switch between image and no image.
     */
    private var hasBackground = false
    /**
     * Built over noteList itself in setupViews, so changing noteList and notifying is how the
     * screen updates; touching it before setupViews throws.
     */
    private lateinit var adapter: NoteAdapter
    private var searchItem: MenuItem? = null

    /**
     * null stands for the all-notes view. It is restored from last_folder in onActivityCreated and
     * replaced by ChangeFolderEvent.
     */
    private var currentFolder: Folder? = null

    /**
     * Inflated once on first use, so updateMainTitleArrow adds the same instance back rather than
     * a new view each time.
     */
    private val arrowImage by lazy {
        View.inflate(context, R.layout.layout_main_title_arrow, null)
    }

    /**
     * Filled from string resources in setupViews: tipFolderName names the guide folder created on
     * first use.
     */
    private lateinit var tipFolderName: String
    /**
     * Used as the toolbar title when currentFolder is null and as the first entry of folder lists.
     */
    private lateinit var allNoteName: String

    private val evernoteClient by lazy {
        EvernoteClient.getInstance(context)
    }

    /**
     * Blank or null text clears the list and shows the empty state without querying; any other
     * text starts a fresh IO query whose results replace noteList on the main thread.
     */
    private fun search(text: CharSequence?) {
        if (text.isNullOrBlank()) {
            noteList.clear()
            refreshAdapter(true)
            return
        }

        // Cancelling first keeps a slower, older query from overwriting the results of a newer
        // one.
        searchJob?.cancel()
        searchJob = GlobalScope.asyncWithLifecycle(this, Dispatchers.IO) {
            val searchResult = NoteDao.searchNotes(text.toString())
            searchResult?.apply {
                for (note in this) {
                    // Each hit gets a searchSummary with the query marked in red, computed on the
                    // IO thread so the main thread only swaps the list.
                    note.searchSummary = KeywordUtil.highlightKeyword(Color.RED, NoteUtils.trimWhitespace(note.detail), text.toString())
                }
            }
            withContext(Dispatchers.Main) {
                if (searchResult.isNullOrEmpty()) {
                    noteList.clear()
                } else {
                    noteList.clear()
                    noteList.addAll(searchResult)
                }
                // Passing true skips updateFabIcon, so the FAB hidden when search opened stays
                // hidden while results change.
                refreshAdapter(true)
            }
            0
        }
    }

    /**
     * Returns true after binding the tapped note to the home-screen widget that opened the
     * activity, which finishes it; returns false, doing nothing, when the activity is not picking
     * a note, so onItemClick can go on.
     */
    private fun bindWidgetNote(position: Int): Boolean {
        if (activity is MainActivity && (activity as MainActivity).isPickingNote()) {
            val note = noteList[position]
            val noteId = note.objectId
            val intent = activity!!.intent
            val extras = intent.extras
            // Falls back to 0 when the launching intent has no extras or no widget id.
            var appWidgetId = 0
            if (extras != null) {
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
            }
            // The widget-to-note link is saved under the widget id as a decimal string; widget 42
            // maps key "42" to the note's objectId.
            SpUtils.put("" + appWidgetId, noteId)

            val appWidgetManager = AppWidgetManager.getInstance(activity)
            val widgetPackage = activity!!.packageName
            // The widget view shows the note's full detail text, replacing what the widget
            // displayed before.
            val remoteViews = RemoteViews(widgetPackage, R.layout.desktop_single_widget)
            remoteViews.setTextViewText(R.id.tv_note, note.detail)
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
            // Returning RESULT_OK with the widget id tells the launcher that widget configuration
            // succeeded.
            val resultValue = Intent()
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            activity?.setResult(Activity.RESULT_OK, resultValue)
            activity?.finish()
            return true
        }
        return false
    }

    /**
     * True only when Constants.packageMatches is false and the id is one of the listed layout or
     * pin items; callers then open the login dialog instead of acting. Normal and grid layouts are
     * not listed, so they always work.
     */
    private fun isLayoutMenuItem(itemId: Int): Boolean {
        return !Constants.packageMatches && listOf(R.id.action_layout_smartisan, R.id.action_layout_wps, R.id.action_layout_md,
            R.id.action_layout_minote, R.id.action_layout_summary, R.id.menu_pin,
            R.id.action_layout_card, R.id.action_layout_bear, R.id.action_layout_daily
        ).contains(itemId)
    }

    /**
     * Gathers the selected notes, lists allNoteName first and then each folder, and hands the
     * choice to MoveRowsClickListener together with the selection array. Folder i sits at title i
     * + 1 because index 0 is the all-notes entry.
     */
    fun moveRows() {
        val array = adapter.getSelectedItems()
        if (array != null) {
            val selectedNotes = ArrayList<Note>()
            val size = array.size()
            for (index in 0 until size) {
                val key = array.keyAt(index)
                if (array.valueAt(index)) {
                    // Selection keys outside noteList are skipped, since a stored position can
                    // outlive a list that has since shrunk.
                    if (key >= 0 && key < noteList.size)
                        selectedNotes.add(noteList[key])
                }
            }
            val folders = NoteDao.getFolders()
            val titles = arrayOfNulls<String>(folders.size + 1)
            titles[0] = allNoteName
            for (i in folders.indices) {
                titles[i + 1] = folders[i].name
            }
            val listener = MoveRowsClickListener(selectedNotes, folders, array, this)
            DialogUtils.showListDialog(activity, titles, listener)
        }
    }

    /**
     * Toggles one row. The first selected row starts the action mode and hides the FAB;
     * deselecting the last one ends it. While it runs, the title shows the count and unpin is
     * offered only when every selected note is pinned.
     */
    private fun updateSelection(pos: Int) {
        adapter.toggleItemSelected(pos)
        val isSelected = adapter.getSelectedCount() > 0
        if (isSelected && actionMode == null) {
            // Assumes the host is an AppCompatActivity; the support action mode needs one.
            val appCompatActivity = activity as AppCompatActivity
            actionMode = appCompatActivity.startSupportActionMode(MainActionMode())
            hideFab()
        } else if (!isSelected && actionMode != null) {
            finishActionMode()
        }

        if (actionMode != null) {
            actionMode?.title = adapter.getSelectedCount().toString()
            val menu = actionMode?.menu
            menu?.findItem(R.id.menu_unpin)?.isVisible = areAllSelectedPinned()
        }
    }

    /**
     * Turns the checked positions into note ids, clears the selection, pins, closes the action
     * mode, then reloads. The recover, delete and unpin methods below follow the same pattern.
     */
    private fun pinSelectedNotes() {
        val array = adapter.getSelectedItems()
        if (array != null) {
            val selectedIds = ArrayList<String?>()
            val size = array.size()
            for (index in 0 until size) {
                val key = array.keyAt(index)
                if (array.valueAt(index)) {
                    if (key >= 0 && key < noteList.size) {
                        selectedIds.add(noteList[key].objectId)
                    }
                }
            }
            // The selection is emptied here, so when finishing the mode runs onDestroyActionMode
            // it finds nothing left to clear.
            array.clear()
            NoteDao.pinNotes(selectedIds)
            finishActionMode()
            loadData(false)
        }
    }

    /**
     * Same collect-and-clear pattern; restores the chosen notes out of the isDeleteFolder view,
     * and loadData then drops them from that list.
     */
    private fun recoverSelectedNotes() {
        val array = adapter.getSelectedItems()
        if (array != null) {
            val selectedIds = ArrayList<String?>()
            val size = array.size()
            for (index in 0 until size) {
                val key = array.keyAt(index)
                if (array.valueAt(index)) {
                    if (key >= 0 && key < noteList.size)
                        selectedIds.add(noteList[key].objectId)
                }
            }
            array.clear()
            finishActionMode()
            NoteDao.restoreNotes(selectedIds)
            loadData(false)
        }
    }

    /**
     * Same collect-and-clear pattern; the existing comment below gives the purge versus
     * soft-delete split, which depends on currentFolder at the moment of deletion.
     */
    private fun deleteSelectedNotes() {
        val array = adapter.getSelectedItems()
        if (array != null) {
            val selectedIds = ArrayList<String?>()
            val size = array.size()
            for (index in 0 until size) {
                val key = array.keyAt(index)
                if (array.valueAt(index)) {
                    if (key >= 0 && key < noteList.size)
                        selectedIds.add(noteList[key].objectId)
                }
            }
            array.clear()

            finishActionMode()
            // When isDeleteFolder holds, deletion purges the notes; elsewhere it is a soft delete.
            if (NoteDao.isDeleteFolder(currentFolder)) {
                NoteDao.purgeNotes(selectedIds)
            } else {
                NoteDao.softDeleteNotes(selectedIds)
            }
            loadData(false)
        }
    }

    /**
     * Mirror of pinSelectedNotes that calls unpinNotes with the same id list.
     */
    private fun unpinSelectedNotes() {
        val array = adapter.getSelectedItems()
        if (array != null) {
            val selectedIds = ArrayList<String?>()
            val size = array.size()
            for (index in 0 until size) {
                val key = array.keyAt(index)
                if (array.valueAt(index)) {
                    if (key >= 0 && key < noteList.size) {
                        selectedIds.add(noteList[key].objectId)
                    }
                }
            }
            array.clear()
            NoteDao.unpinNotes(selectedIds)
            finishActionMode()
            loadData(false)
        }
    }

    /**
     * A note counts as pinned when pinedTime is above 0. Any checked, in-range note with pinedTime
     * 0 or less returns false; an empty selection returns true.
     */
    private fun areAllSelectedPinned(): Boolean {
        val array = adapter.getSelectedItems()
        val size = array.size()
        for (index in 0 until size) {
            val key = array.keyAt(index)
            if (array.valueAt(index)) {
                if (key >= 0 && key < noteList.size) {
                    if (noteList[key].pinedTime <= 0) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Marks every row selected and refreshes the action-mode title and unpin visibility; it does
     * not start the action mode itself, so it only has effect from the mode's menu.
     */
    fun selectAll() {
        for (i in noteList.indices) {
            adapter.setItemSelected(i, true)
        }
        if (actionMode != null) {
            actionMode?.title = adapter.getSelectedCount().toString()
            val menu = actionMode?.menu
            menu?.findItem(R.id.menu_unpin)?.isVisible = areAllSelectedPinned()
        }
    }

    /**
     * Finishing the mode runs MainActionMode.onDestroyActionMode, which resets actionMode and the
     * selection; the FAB is then retinted and shown again.
     */
    internal fun finishActionMode() {
        actionMode?.finish()
        updateFabIcon()
    }

    /**
     * The FAB is always hidden first and shown again only outside the isDeleteFolder view.
     */
    private fun updateFabIcon() {
        // null before the view exists, in which case nothing changes.
        val fab = getCachedView(R.id.fab) as FloatingActionButton?
        if (fab != null) {
            fab.hide()
            val color = ColorUtils.getThemeAttrColor(fab.context, R.attr.themeToolbarIconColor)
            // The current icon is retinted to the toolbar icon color so it follows the theme.
            fab.setImageDrawable(DrawableUtils.tintDrawable(fab.drawable, color))
            if (!NoteDao.isDeleteFolder(currentFolder)) {
                fab.show()
            }
        }
    }

    /**
     * Used when selection or search starts so the button does not cover the list.
     */
    private fun hideFab() {
        val fab = getCachedView(R.id.fab) as FloatingActionButton?
        fab?.hide()
    }

    /**
     * layout_type 1 gives a two-column staggered grid with 4 dp side padding; every other value
     * gives a single-column list with no side padding. Bottom padding is kept in both cases. The
     * pool is cleared so holders built for the old layout are not reused, and data is reloaded.
     */
    private fun updateLayoutManager() {
        val layoutType = SpUtils.get<Int>("layout_type", 0)
        val recyclerView = getCachedView(R.id.recyclerView) as RecyclerView
        if (layoutType == 1) {
            recyclerView.setPadding(ScreenUtils.dpToPx(4f),
                0, ScreenUtils.dpToPx(4f), recyclerView.paddingBottom)
            recyclerView.setLayoutManager(StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL))
        } else {
            recyclerView.setPadding(0, 0, 0, recyclerView.paddingBottom)
            recyclerView.setLayoutManager(LinearLayoutManager(context))
        }
        recyclerView.recycledViewPool.clear()
        adapter.notifyDataSetChanged()
        loadData(false)
    }

    /**
     * Runs again on each invalidateOptionsMenu: it syncs the title arrow, rebuilds the menu from
     * scratch and tints the search icon to the theme's toolbar icon color.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        updateMainTitleArrow()
        menu.clear()
        inflater.inflate(R.menu.menu_main, menu)
        searchItem = menu.findItem(R.id.action_search)

        searchItem?.apply {
            var drawable: Drawable = VectorDrawableUtils.getSearchIcon(context)
            val color = ColorUtils.getThemeAttrColor(activity!!, R.attr.themeToolbarIconColor)
            drawable = DrawableUtils.tintDrawable(drawable, color)
            setIcon(drawable)
        }

        // Hands search to the activity's search field with search as the per-text callback, and
        // hides the FAB and the default empty text while it is open.
        searchItem?.setOnMenuItemClickListener {
            // Search is refused in the isDeleteFolder view.
            if (NoteDao.isDeleteFolder(currentFolder)) {
                ToastUtils.showShort(R.string.tip_cannot_search_in_trash)
                return@setOnMenuItemClickListener true
            }
            (activity as MainActivity).showSearch { key -> search(key) }
            hideFab()
            val textView = getCachedView(R.id.default_text) as TextView
            textView.hide()
            true
        }
    }

    /**
     * Only on a fresh creation, with no saved state, the FAB starts 100 dp below its place and
     * slides up after a 500 ms delay.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fab = getCachedView(R.id.fab) as FloatingActionButton?
        if (savedInstanceState == null && fab != null) {
            fab.translationY = ScreenUtils.dpToPx(100f).toFloat()
            fab.animate().translationY(0f).setStartDelay(500).start()
        }
    }

    /**
     * Each show or hide resets the toolbar title to the current folder's name, or allNoteName when
     * there is none.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (toolbar != null) {
            val folderName = currentFolder?.name ?: allNoteName
            toolbar!!.title = folderName
        }
    }

    /**
     * Gated items are handled first, so a gated layout or pin id never reaches the when below.
     * Items that only change a preference fall through to the final return true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (isLayoutMenuItem(item.itemId)) {
            DialogUtils.openLogin(activity, "main_change_layout")
            return true
        }

        when (item.itemId) {
            android.R.id.home -> {
                if (activity is MainActivity) {
                    (activity as MainActivity).openDrawer()
                }
                return true
            }
            R.id.action_about -> {
                AnalyticsWrapper.trackEvent("click_main_about")
                CommonEmptyActivity.startFragment(context, AboutFragment::class.java)
                return true
            }
            // The dialog index follows the item order: 0 text, 1 Markdown, 2 PDF. PDF also needs
            // Android 4.4 and Constants.packageMatches, otherwise the login dialog opens.
            R.id.action_export_note -> {
                AlertDialog.Builder(activity!!)
                    .setTitle(getString(R.string.action_export_notes))
                    .setItems(arrayOf<String?>(getString(R.string.export_txt), getString(R.string.export_md), getString(R.string.export_pdf))) { dialog, which ->
                        dialog.dismiss()
                        when (which) {
                            0 -> startExport(context, textType)
                            1 -> startExport(context, markdownType)
                            2 -> {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    ToastUtils.showShort("Android OS must >= 4.4")
                                    return@setItems
                                }
                                if (Constants.packageMatches) {
                                    startExport(context, pdfType)
                                } else {
                                    DialogUtils.openLogin(activity, "pdf")
                                }
                            }
                        }
                    }
                    .show()
                return true
            }
            // Checks the submenu entry matching the stored layout_type; values outside 0 to 9
            // leave none checked. It then calls updateLayoutManager, which also reloads the notes.
            R.id.action_change_layout -> {
                val subMenu = item.subMenu
                val layoutType = SpUtils.get<Int>("layout_type", 0)
                val checkedMenuId: Int? = when (layoutType) {
                    0 -> R.id.action_layout_normal
                    1 -> R.id.action_layout_grid
                    2 -> R.id.action_layout_smartisan
                    3 -> R.id.action_layout_wps
                    4 -> R.id.action_layout_md
                    5 -> R.id.action_layout_minote
                    6 -> R.id.action_layout_card
                    7 -> R.id.action_layout_daily
                    8 -> R.id.action_layout_summary
                    9 -> R.id.action_layout_bear
                    else -> null
                }
                if (checkedMenuId != null) {
                    subMenu!!.findItem(checkedMenuId).isChecked = true
                }
                AnalyticsWrapper.trackEvent("click_main_changeLayout")
                updateLayoutManager()
            }
            // Each layout entry stores its own number. The numbers do not follow menu order (card
            // 6, daily 7, summary 8, bear 9), so they must match the mapping in the
            // action_change_layout branch.
            R.id.action_layout_normal -> {
                SpUtils.put("layout_type", 0)
                AnalyticsWrapper.trackEvent("click_main_changeLayout_normal")
                updateLayoutManager()
            }
            R.id.action_layout_grid -> {
                SpUtils.put("layout_type", 1)
                AnalyticsWrapper.trackEvent("click_main_changeLayout_grid")
                updateLayoutManager()
            }
            R.id.action_layout_smartisan -> {
                SpUtils.put("layout_type", 2)
                AnalyticsWrapper.trackEvent("click_main_changeLayout_smartisan")
                updateLayoutManager()
            }
            R.id.action_layout_wps -> {
                SpUtils.put("layout_type", 3)
                AnalyticsWrapper.trackEvent("click_main_changeLayout_wps")
                updateLayoutManager()
            }
            R.id.action_layout_md -> {
                SpUtils.put("layout_type", 4)
                AnalyticsWrapper.trackEvent("click_main_changeLayout_md")
                updateLayoutManager()
            }
            R.id.action_layout_minote -> {
                SpUtils.put("layout_type", 5)
                AnalyticsWrapper.trackEvent("click_main_changeLayout_mi_note")
                updateLayoutManager()
            }
            R.id.action_layout_summary -> {
                SpUtils.put("layout_type", 8)
                AnalyticsWrapper.trackEvent("click_main_changeLayout_summary")
                updateLayoutManager()
            }
            R.id.action_layout_card -> {
                SpUtils.put("layout_type", 6)
                AnalyticsWrapper.trackEvent("click_main_changeLayout_card")
                updateLayoutManager()
            }
            R.id.action_layout_daily -> {
                SpUtils.put("layout_type", 7)
                AnalyticsWrapper.trackEvent("click_main_changeLayout_daily")
                updateLayoutManager()
            }
            R.id.action_layout_bear -> {
                SpUtils.put("layout_type", 9)
                AnalyticsWrapper.trackEvent("click_main_changeLayout_bear")
                updateLayoutManager()
            }
            R.id.action_cloud -> {
                context?.startAct(BackupActivity::class.java)
                return true
            }
            // sort_type 0 checks "by update", 2 checks "created ascending", and any other value, 1
            // included, checks "created descending".
            R.id.action_sort_chooser -> {
                val subMenu = item.subMenu
                val sortType = SpUtils.get<Int>("sort_type", 0)
                val checkedMenuId: Int = when (sortType) {
                    0 -> R.id.action_sort_update
                    2 -> R.id.action_sort_create_ascend
                    else -> R.id.action_sort_create
                }
                subMenu!!.findItem(checkedMenuId).isChecked = true
                return true
            }
            // sort_type is read by loadData for the DAO query and by noteSortComparator for the
            // guide notes.
            R.id.action_sort_update -> {
                AnalyticsWrapper.trackEvent("click_sort_updated")
                SpUtils.put("sort_type", 0)
                loadData(false)
                return true
            }
            R.id.action_sort_create -> {
                AnalyticsWrapper.trackEvent("click_sort_created")
                SpUtils.put("sort_type", 1)
                loadData(false)
                return true
            }
            R.id.action_sort_create_ascend -> {
                AnalyticsWrapper.trackEvent("click_sort_created_ascend")
                SpUtils.put("sort_type", 2)
                loadData(false)
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        return true
    }

    /**
     * Restores the folder that changeToFolder last saved; the empty string stands for no saved
     * folder.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        currentFolder = NoteDao.getFolderById(SpUtils.get<String>("last_folder", ""))
    }

    /**
     * Looks views up once per id and keeps them in viewCache; it returns null when the fragment
     * has no view. A failed lookup is stored as null, and the null check treats it as a miss, so
     * the next call looks again.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView = viewCache!![id]
        if (cachedView == null) {
            val rootView = view ?: return null
            cachedView = rootView.findViewById<View>(id)
            viewCache!![id] = cachedView
        }
        return cachedView
    }

    /**
     * Cleared in onDestroyView so cached views never point at a destroyed hierarchy.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Unregisters the bus registration made in setupViews before the view goes away, so events no
     * longer reach views of a destroyed hierarchy.
     */
    override fun onDestroyView() {
        EventBusWrapper.unregister(this)
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Shared with adapter as its backing list; it is only changed on the main thread.
     */
    private val noteList = ArrayList<Note>()
    /**
     * Filled by updateFolderList; index 0 is an all-notes entry, not a stored folder.
     */
    internal val folderList = ArrayList<Folder>()

    /**
     * Starts a folder-list refresh, then on the main thread sets the FAB for the current folder
     * and loads notes on IO. It swaps them into noteList, shows the empty view when nothing is
     * left, tells folder lists to refresh and rechecks the cloud badge.
     */
    fun loadData(scrollToFirst: Boolean = false) {
        updateFolderList()
        GlobalScope.asyncWithLifecycle(this, Dispatchers.Main) {
            if (NoteDao.isDeleteFolder(currentFolder)) {
                hideFab()
            } else {
                updateFabIcon()
            }

            // Loads run one at a time (setupViews and onResume both load), so a load never reads
            // the guide notes half written by another.
            val loadedNotes = withContext(Dispatchers.IO) { synchronized(MainFragment::class.java) {
                val sortType = SpUtils.get<Int>("sort_type", 0)
                // The source is chosen in this order: an existing folder's notes, then deleted
                // notes (capped at 1000) when isDeleteFolder holds, otherwise every note with no cap.
                val notes: MutableList<Note> = if (NoteDao.folderExists(currentFolder)) {
                    NoteDao.getFolderNotes(currentFolder?.objectId, sortType)
                } else if (NoteDao.isDeleteFolder(currentFolder)) {
                    NoteDao.getDeletedNotes(1000)
                } else {
                    NoteDao.getSortedNotes(Int.MAX_VALUE, sortType)
                }

                // Seeding happens only when the loaded list is empty and first_use is still true.
                // The flag is cleared before any guide note is written, so seeding runs at most
                // once. Guide notes get ids guide_0, guide_1 and so on, with createdAt values 1 ms
                // apart, so their order is fixed.
                if (notes.isEmpty()) {
                    val isFirstUse = SpUtils.get<Boolean>("first_use", true)
                    if (isFirstUse) {
                        SpUtils.put("first_use", false)
                        val folder = NoteDao.createFolder(Folder.GUIDE_FOLDER_ID, tipFolderName)
                        var noteIndex = 0
                        val tips = resources.getStringArray(R.array.tips)
                        for (tip in tips) {
                            var note = NoteUtils.createNote(tip)
                            note.objectId = "guide_" + noteIndex
                            // 2016-12-10 00:00 (UTC+8)
                            note.createdAt = 1481299200000L + noteIndex
                            note.updatedAt = note.createdAt
                            note.folderId = folder.objectId
                            note.summary = NoteUtils.extractSummary(tip)
                            note.title = NoteUtils.extractTitle(tip)
                            // A tip whose title contains "Markdown" is marked markdown and done,
                            // so tapping it opens the preview instead of the editor.
                            if (note.title.contains("Markdown")) {
                                note.markdown = true
                                note.done = true
                            }
                            note.status = Note.NORMAL
                            notes.add(note)
                            NoteDao.saveNote(note)
                            noteIndex++
                        }
                        // Guide notes are added outside the DAO's sorted query, so they are sorted
                        // here with the same sort_type rules.
                        notes.sortWith(noteSortComparator)
                    }
                }
                notes
            } }

            noteList.clear()
            noteList.addAll(loadedNotes)
            adapter.notifyDataSetChanged()
            // When the list is empty, the empty view and its default text show again; search hides
            // that text.
            val emptyView = getCachedView(R.id.emptyView) as LinearLayout?
            if (emptyView != null) {
                val visibility = if (adapter.itemCount <= 0) {
                    val textView = getCachedView(R.id.default_text) as TextView
                    textView.show()
                    View.VISIBLE
                } else {
                    View.GONE
                }
                emptyView.visibility = visibility
            }
            EventBusWrapper.post(RefreshFolderListEvent())
            checkCloudRedPoint()
        }
    }

    /**
     * Clears the badge when the check_note_change_point preference is off or the API level is
     * below 18, the first level with view overlays. Otherwise it counts unsynced changes on IO and
     * draws a red dot over the cloud action when the count is above 0.
     */
    private fun checkCloudRedPoint() {
        val should = SpUtils.get<Boolean>("check_note_change_point", true)
        if (should == false) {
            // remove
            clearTitleOverlay()
            return
        }

        // 版本过低直接忽略
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // remove
            clearTitleOverlay()
            return
        }

        GlobalScope.asyncWithLifecycle(this, Dispatchers.Main) {
            val unsyncedCount = withContext(Dispatchers.IO) {
                cloudRedPointCount()
            }

            if (unsyncedCount <= 0) {
                // remove
                clearTitleOverlay()
                return@asyncWithLifecycle
            }

            try {
                val actionMainView = ToolbarHelper.INSTANCE.findActionCloudView(toolbar)

                // A cloud action that exists but is not visible gets no badge.
                if (actionMainView != null && actionMainView.visibility != View.VISIBLE) {
                    // remove
                    clearTitleOverlay()
                    return@asyncWithLifecycle
                }

                // add
                clearTitleOverlay()
                // The dot is sized width by width, so it fills the cloud action's width; the clear
                // just before it keeps repeated loads from stacking dots.
                if (actionMainView != null) {
                    val overlay = actionMainView.overlay
                    overlay?.apply {
                        val badge = DotBadgeDrawable()
                        val size = actionMainView.width
                        badge.color = 0xFFFA5555.toInt()
                        badge.setBounds(0, 0, size, size)
                        overlay.add(badge)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The layout that BaseFragment inflates; every getCachedView id is looked up in it.
     */
    override fun getLayoutResId() = R.layout.fragment_main

    /**
     * Fills the names first because the title and loadData use them, then registers for events,
     * wires the FAB and pull-to-refresh, and installs the toolbar as the action bar. It builds the
     * adapter over noteList and sets up the RecyclerView; updateLayoutManager then reloads, and
     * loadData runs once more after it.
     */
    override fun setupViews() {
        allNoteName = getString(R.string.folder_all)
        tipFolderName = getString(R.string.tip_folder)
        EventBusWrapper.register(this)
        val fab = getCachedView(R.id.fab) as FloatingActionButton?
        fab?.setOnClickListener {
            // Any open selection is ended before the editor opens, so the action mode does not
            // outlive the list it belongs to.
            finishActionMode()
            showEditor()
        }
        val refreshLayout = getCachedView(R.id.refreshLayout) as SwipeRefreshLayout?
        refreshLayout?.setColorSchemeColors(ColorUtils.getPrimaryColor(context))
        refreshLayout?.setOnRefreshListener { syncData() }

        toolbar = activity?.findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            if (activity is MainActivity) {
                (activity as MainActivity).setSupportActionBar(toolbar)
            }

            val folderName = currentFolder?.name ?: allNoteName
            toolbar!!.title = folderName
        }

        adapter = NoteAdapter.create(noteList)
        adapter.setOnItemClickListener(object : NoteAdapter.OnItemClickListener {
            // Click handling runs in this order: selection while in action mode, then widget
            // picking, then the restore prompt in the isDeleteFolder view, then locked notes, then
            // preview or edit.
            override fun onItemClick(view: View, position: Int) {
                if (actionMode != null) {
                    updateSelection(position)
                    return
                }

                if (bindWidgetNote(position)) {
                    return
                }

                // In the isDeleteFolder view a tap asks to restore; confirming removes that row in
                // place and restores the note, with no full reload.
                if (NoteDao.isDeleteFolder(currentFolder)) {
                    AlertDialog.Builder(activity!!)
                        .setMessage(R.string.recover_dialog_msg)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok) { _, _ ->
                            val note = noteList.removeAt(position)
                            NoteDao.restoreNote(note)
                            adapter.notifyItemRemoved(position)
                        }
                        .show()
                    return
                }

                val note = noteList[position]
                val noteId = note.objectId
                // A locked note opens the passcode screen and is remembered in pendingNoteId; the
                // PasscodeEvent handler opens it after unlock. An unlocked note opens the full
                // preview when done and the editor otherwise.
                if (note.lock) {
                    SettingFragment.openPasscode(activity!!)
                    pendingNoteId = noteId
                } else {
                    if (note.done) {
                        startFullPreview(note.markdown, noteId)
                    } else {
                        notifyMainActivity(noteId)
                    }
                }
            }
        })
        // A long press toggles selection, which starts the action mode on the first selected row.
        adapter.setOnItemLongClickListener { _, position -> updateSelection(position) }
        val recyclerView = getCachedView(R.id.recyclerView) as RecyclerView
        recyclerView.setAdapter(adapter)
        // Animations are off and the size is fixed, since every change goes through full
        // notifyDataSetChanged calls.
        recyclerView.setItemAnimator(null)
        recyclerView.setHasFixedSize(true)
        updateLayoutManager()
        loadData(false)
    }

    /**
     * Tried in order: no network stops the spinner and shows a snackbar; a configured WebDAV
     * starts the sync service, whose SyncStatusEvent later stops the spinner. Otherwise Evernote
     * is used, but only if the client exists and the root and refresh views are found.
     */
    private fun syncData() {
        if (!OSUtils.isNetworkAvailable()) {
            val swipeRefreshLayout = getCachedView(R.id.refreshLayout) as SwipeRefreshLayout?
            swipeRefreshLayout?.isRefreshing = false
            Snackbar.make(getCachedView(R.id.layout_root) as CoordinatorLayout, R.string.toast_sync_data_net_fail, Snackbar.LENGTH_SHORT).show()
        } else if (WebdavHelper.isConfigured()) {
            NoteApp.app.startSyncService()
        } else if (evernoteClient != null && getCachedView(R.id.layout_root) != null && getCachedView(R.id.refreshLayout) != null) {
            // A logged-out Evernote client stops the spinner and offers a shortcut to
            // BackupActivity instead of syncing.
            if (!evernoteClient.isLoggedIn) {
                val swipeRefreshLayout = getCachedView(R.id.refreshLayout) as SwipeRefreshLayout?
                swipeRefreshLayout?.isRefreshing = false
                Snackbar.make(getCachedView(R.id.layout_root) as CoordinatorLayout, R.string.toast_sync_data_login, Snackbar.LENGTH_SHORT)
                    .setAction(getString(R.string.go_set)) {
                        context?.startAct(BackupActivity::class.java)
                    }.show()
                return
            }
            // The single item only carries the work: syncAll runs on the io scheduler, and the
            // reload and snackbar run on the main thread. doFinally stops the spinner after
            // success or error, and errors go to SyncErrorConsumer.
            Observable.just(0)
                .doOnNext(Consumer<Int> { evernoteClient.syncAll() })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(Action {
                    val swipeRefreshLayout = getCachedView(R.id.refreshLayout) as SwipeRefreshLayout?
                    swipeRefreshLayout?.isRefreshing = false
                })
                .subscribe(Consumer<Int> {
                    loadData(false)
                    // The message follows the login state after syncAll: success when still logged
                    // in, the login prompt otherwise.
                    if (evernoteClient.isLoggedIn) {
                        Snackbar.make(getCachedView(R.id.layout_root) as CoordinatorLayout, R.string.toast_sync_data_success, Snackbar.LENGTH_SHORT)
                            .show()
                    } else {
                        Snackbar.make(getCachedView(R.id.layout_root) as CoordinatorLayout, R.string.toast_sync_data_login, Snackbar.LENGTH_SHORT)
                            .show()
                    }
                }, SyncErrorConsumer)
        }
    }

    fun getCurrentFolder() = currentFolder

    /**
     * A new note is created inside the current folder when one is selected; with no folder it has
     * none.
     */
    private fun showEditor() {
        val fragment: EditFragment
        if (currentFolder != null) {
            fragment = EditFragment.newInstanceForFolder(currentFolder!!.objectId)
        } else {
            fragment = EditFragment.newInstance(null)
        }
        if (activity is MainActivity) {
            (activity as MainActivity).showEditFragment(fragment)
        }
    }

    /**
     * Clears the whole overlay of the cloud action, which removes any badge; nothing happens below
     * API 18 or without a toolbar action.
     */
    fun clearTitleOverlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val actionMainView = ToolbarHelper.INSTANCE.findActionCloudView(toolbar)

            actionMainView?.apply {
                val overlay = actionMainView.overlay
                overlay?.clear()
            }
        }
    }

    /**
     * Removes the arrow and the toolbar click listener together, so the title stops opening the
     * folder picker.
     */
    fun removeDropArrow() {
        val toolber = toolbar ?: return
        val imageDown = toolber.findViewById<View>(R.id.iv_drop_arrow)
        if (imageDown != null) {
            toolber.removeView(imageDown)
            toolber.setOnClickListener(null)
        }
    }

    /**
     * Runs on the IO dispatcher and rewrites folderList there. Index 0 is a new, unstored Folder
     * named allNoteName, so pickers show all notes first.
     */
    fun updateFolderList() {
        GlobalScope.asyncWithLifecycle(this, Dispatchers.IO) {
            val result = NoteDao.getFolders()
            val allNoteFolder = Folder()
            allNoteFolder.name = allNoteName
            result.add(0, allNoteFolder)
            folderList.clear()
            folderList.addAll(result)
        }
    }

    /**
     * Any failure here, such as a detached fragment, is caught and ignored.
     */
    fun updateToolbarTextColor() {
        try {
            val toolbar = toolbar
            if (toolbar != null) {
                toolbar.setTitleTextColor(ColorUtils.getThemeAttrColor(activity!!, R.attr.themeTitleColor))
            }
        } catch (e: Exception) {
        }

    }

    /**
     * When main_title_change_folder is off, the arrow and click listener are removed. When it is
     * on, the arrow is added once, and FolderArrowClickListener is set again on every call.
     */
    fun updateMainTitleArrow() {
        val enable = SpUtils.get<Boolean>("main_title_change_folder", false)
        if (!enable) {
            removeDropArrow()
            return
        }

        val toolber = toolbar ?: return
        val imageDown = toolber.findViewById<View>(R.id.iv_drop_arrow)
        if (imageDown == null) {
            toolber.addView(arrowImage, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        toolber.setOnClickListener(FolderArrowClickListener(toolber, this))
    }

    /**
     * Applies the background image from path_main_bg, then reloads. When the image state flipped,
     * for example an image before and an empty path now, updateLayoutManager rebuilds the list
     * before it reloads. Otherwise only loadData runs. An Evernote note sync follows, and errors
     * are only printed.
     */
    override fun onResume() {
        super.onResume()

        try {
            val path = SpUtils.get<String>("path_main_bg", "")
            var isAllChanged = false

            // && binds tighter than ||, so this is true exactly when hasBackground disagrees with
            // whether a path is set.
            if (hasBackground && TextUtils.isEmpty(path) || !hasBackground && !TextUtils.isEmpty(path)) {
                isAllChanged = true
            }

            if (!TextUtils.isEmpty(path)) {
                hasBackground = true
                // Disk and memory caches are skipped, so a new image saved under the same path is
                // read again instead of served from cache.
                Glide.with(activity)
                    .load(path)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .dontAnimate()
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                            if (resource != null) {
                                val bgImage = getCachedView(R.id.bg_img) as ImageView?
                                bgImage?.setImageBitmap(resource)

                                val layoutBgImg = getCachedView(R.id.layout_bg_img) ?: return
                                // Night theme lays a translucent black layer over the image; the
                                // day theme uses a fully transparent layer.
                                if (ColorUtils.isNightTheme()) {
                                    layoutBgImg.background = ColorDrawable(0xBB000000.toInt())
                                } else {
                                    layoutBgImg.background = ColorDrawable(0x00FFFFFF)
                                }
                            }
                        }
                    })
            } else {
                hasBackground = false
                val bgImage = getCachedView(R.id.bg_img) as ImageView
                bgImage.setImageResource(R.color.transparent)
            }

            if (isAllChanged) {
                updateLayoutManager()
            } else {
                loadData(false)
            }
            evernoteClient.syncNotes()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Switches the list to event.folder; the title changes only while the fragment is visible, but
     * the list always reloads.
     */
    @Subscribe
    fun changeToFolder(event: ChangeFolderEvent) {
        try {
            currentFolder = event.folder
            if (isVisible) {
                if (toolbar != null) {
                    toolbar!!.title = currentFolder?.name ?: allNoteName
                }
            }
            // The isDeleteFolder view is never saved as last_folder. A null folder is saved as an
            // empty id.
            if (!NoteDao.isDeleteFolder(currentFolder)) {
                SpUtils.put("last_folder", currentFolder?.objectId ?: "")
            }
            loadData(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only status 2 stops the spinner; every other status is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleSyncStatus(event: SyncStatusEvent) {
        if (event.status == 2) {
            val swipeRefreshLayout = getCachedView(R.id.refreshLayout) as SwipeRefreshLayout?
            swipeRefreshLayout?.isRefreshing = false
        }
    }

    /**
     * pendingNoteId is consumed whether or not the event reports success, so a cancelled unlock
     * cannot open the note later. The note is fetched again by id, so a note that is gone opens
     * nothing. It then opens 400 ms later, in preview when done and in the editor otherwise.
     */
    @Subscribe
    fun onRecivedEvent(event: PasscodeEvent) {
        val id = pendingNoteId
        pendingNoteId = null
        if (event.enabled && !StringUtils.isBlank(id)) {
            val note = NoteDao.getActiveNote(id)
            if (note != null) {
                Observable.timer(400, TimeUnit.MILLISECONDS)
                    .compose(RxUtils.schedulersTransformer())
                    .subscribe {
                        if (note.done) {
                            startFullPreview(note.markdown, id)
                        } else {
                            notifyMainActivity(id)
                        }
                    }
            }
        }
    }

    /**
     * Opens the editor for event.noteId after 400 ms; a null id is ignored.
     */
    @Subscribe
    fun onRecivedEvent(event: ToEditEvent) {
        if (event.noteId != null) {
            Observable.timer(400, TimeUnit.MILLISECONDS)
                .compose(RxUtils.schedulersTransformer())
                .subscribe { notifyMainActivity(event.noteId) }
        }
    }

    /**
     * Invalidating makes onCreateOptionsMenu run again, which rebuilds the menu and title arrow.
     */
    @Subscribe
    fun onRecivedEvent(event: UpdateMainMenuEvent) {
        activity?.invalidateOptionsMenu()
    }

    /**
     * Any part of the app can post RefreshNoteListEvent to make this list load again.
     */
    @Subscribe
    fun refreshNoteList(event: RefreshNoteListEvent) {
        loadData(false)
    }

    /**
     * Opens the note by id; the flag picks Markdown or plain rendering.
     */
    private fun startFullPreview(isMarkdown: Boolean, noteId: String?) {
        FullPreviewActivity.startFullPreviewById(activity, noteId, isMarkdown)
    }

    /**
     * Only a MainActivity host can open the editor; other hosts ignore the request.
     */
    private fun notifyMainActivity(noteId: String?) {
        if (activity is MainActivity) {
            (activity as MainActivity).openEditNote(noteId)
        }
    }

    /**
     * Called by MainActivity when the search field closes: the list is loaded again in place of
     * the search results.
     */
    fun invokeRefreshAdapter() {
        loadData(false)
    }

    /**
     * Used after search and after the action mode ends; isSearch true skips updateFabIcon, so the
     * FAB stays hidden. Any exception is logged rather than thrown.
     */
    private fun refreshAdapter(isSearch: Boolean = false) {
        try {
            if (!isSearch) {
                updateFabIcon()
            }
            adapter.notifyDataSetChanged()
            val layout = getCachedView(R.id.emptyView) as LinearLayout?
            layout?.visibility = if (adapter.itemCount <= 0) View.VISIBLE else View.GONE
            EventBusWrapper.post(RefreshFolderListEvent())

        } catch (e: Exception) {
            Logs.logThrowable(e)
        }

    }

    /**
     * sort_type is read on each comparison. With type 0, notes whose updatedAt is later than now
     * come first, then updatedAt descending. With now 1000, updatedAt 2000 beats 900 (-1), and 900
     * beats 800 by descending time. Type 1 is createdAt descending, any other type createdAt
     * ascending. A deleted note placed before an undeleted one is pushed after it.
     */
    private val noteSortComparator by lazy {
        Comparator<Note> { first, second ->
            val now = System.currentTimeMillis()
            if (first == null || second == null) {
                return@Comparator 0
            }

            val sortType = SpUtils.get<Int>("sort_type", 0)
            var sorted = 0
            sorted = if (sortType == 0) {
                if (first.updatedAt > now) {
                    if (second.updatedAt < now) {
                        -1
                    } else {
                        java.lang.Long.compare(second.updatedAt, first.updatedAt)
                    }
                } else {
                    if (second.updatedAt > now) {
                        1
                    } else java.lang.Long.compare(second.updatedAt, first.updatedAt)
                }
            } else if (sortType == 1) {
                java.lang.Long.compare(second.createdAt, first.createdAt)
            } else {
                java.lang.Long.compare(first.createdAt, second.createdAt)
            }

            if (second.deleted && sortType == -1) {
                sorted = -1
            }
            if (first.deleted && !second.deleted) {
                sorted = 1
            }
            sorted
        }
    }

    /**
     * Inflates the recover menu in the isDeleteFolder view and the normal menu elsewhere, and
     * greys the status bar while active. Teardown clears the selection and restores the bar.
     */
    private inner class MainActionMode : ActionMode.Callback {

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            val menuInflater = mode.menuInflater
            // The isDeleteFolder view offers recover actions; other views get the normal action menu.
            if (NoteDao.isDeleteFolder(currentFolder)) {
                menuInflater.inflate(R.menu.menu_action_mode_recover, menu)
            } else {
                menuInflater.inflate(R.menu.menu_action_mode, menu)
            }

            val color = ContextCompat.getColor(context!!, R.color.grey_400)
            OSUtils.setStatusBarColor(activity, color)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            // false tells the framework the menu needed no update on prepare.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            try {
                when (item.itemId) {
                    R.id.menu_del -> deleteSelectedNotes()
                    R.id.menu_recover -> recoverSelectedNotes()
                    R.id.menu_select_all -> selectAll()
                    R.id.menu_move -> moveRows()
                    R.id.menu_pin -> {
                        // menu_pin is in isLayoutMenuItem's list, so pinning is gated the same way
                        // as the extra layouts.
                        if (isLayoutMenuItem(item.itemId)) {
                            DialogUtils.openLogin(activity, "main_pin")
                        } else {
                            pinSelectedNotes()
                        }
                    }
                    R.id.menu_unpin -> unpinSelectedNotes()
                }
            } catch (e: Exception) {
                Logs.logThrowable(e)
            }
            // Returning false reports the click as unhandled to the framework; each action above
            // has already run.
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            // Resets the state that onItemClick and updateSelection check, then clears the
            // selection. refreshAdapter(false) retints and shows the FAB, and status bar color 0
            // undoes the grey.
            actionMode = null
            val array = adapter.getSelectedItems()
            array?.clear()

            refreshAdapter(false)
            OSUtils.setStatusBarColor(activity, 0)
        }
    }

    companion object {
        @ProguardKeep
        private const val warning = "\u8b66\u544a\uff01\u6839\u636e\u7f51\u7edc\u5b89\u5168\u6cd5\uff0c\u7834\u89e3\u3001\u76d7\u7248\u3001\u7f16\u8bd1\u91cd\u6253\u5305\u5e94\u7528\u5c5e\u4e8e\u8fdd\u6cd5\u884c\u4e3a\uff0c\u5df2\u7ecf\u6709\u591a\u8d77\u76f8\u5173\u7684\u72af\u7f6a\u6848\u4f8b\uff0c\u5207\u52ff\u4ee5\u8eab\u72af\u9669\uff01\uff01\uff01"

        /**
         * Returns a fragment with an empty argument bundle and options menu already enabled.
         */
        fun newInstance(): MainFragment {
            val args = Bundle()
            val fragment = MainFragment()
            fragment.setHasOptionsMenu(true)
            fragment.arguments = args
            return fragment
        }
    }
}
