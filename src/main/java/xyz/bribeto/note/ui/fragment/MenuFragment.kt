/*
 * Builds the side drawer menu: the user's folders with note counts, the fixed All and Deleted
 * entries, a night-mode switch, the account header and background, and entry points to login,
 * settings and new-folder creation. setupViews wires the click listeners, creates the All and
 * Deleted folder objects and calls loadData. loadData reads folders and counts on the IO
 * dispatcher and rebuilds the list on the main thread. The selection lives in currentFolderId;
 * setCurrentFolder changes it and posts a ChangeFolderEvent, and changeToFolder reloads on such
 * events. Event-bus registration happens in setupViews and is undone in onDestroyView.
 */
package xyz.bribeto.note.ui.fragment

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SwitchCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.constant.Constants
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.event.AppThemeChangeEvent
import xyz.bribeto.note.event.ChangeFolderEvent
import xyz.bribeto.note.event.OnEvernoteLoginEvent
import xyz.bribeto.note.event.RefreshFolderListEvent
import xyz.bribeto.note.extentions.gone
import xyz.bribeto.note.extentions.load
import xyz.bribeto.note.model.Folder
import xyz.bribeto.note.net.AccountUtils
import xyz.bribeto.note.ui.activity.CommonActivity
import xyz.bribeto.note.ui.activity.LoginActivity2
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.util.ColorUtils
import xyz.bribeto.note.util.NoteHelper
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.util.ToastUtils
import xyz.bribeto.note.util.VectorDrawableUtils
import xyz.bribeto.note.wrapper.EventBusWrapper
import xyz.bribeto.note.wrapper.EvernoteClient

/**
 * 左侧菜单栏
 */
class MenuFragment : BaseFragment() {

    private val layoutId: Int = R.layout.fragment_menu
    private var evernoteClient: EvernoteClient? = null

    /**
     * Synthetic folder objects created in setupViews; until then they are null, which
     * setCurrentFolder ignores.
     */
    private var deleteFolder: Folder? = null

    @ProguardKeep
    private var allFolder: Folder? = null

    /**
     * Read once from the "last_folder" preference; afterwards only setCurrentFolder and
     * changeToFolder change it, and loadData compares it with each folder's objectId to mark the
     * selected row.
     */
    private var currentFolderId: String = SpUtils.get("last_folder", "")

    /**
     * 创建左侧文件夹列表的每一项
     */
    private fun createFolderView(folder: Folder): View? {
        // Returns null when the view or container is gone, and loadData then skips that folder.
        val container = view?.findViewById<LinearLayout>(R.id.layout_folder_list) ?: return null

        // Inflated without attaching so loadData can add listeners and the selected state before
        // inserting it.
        val itemView = LayoutInflater.from(container.context)
            .inflate(R.layout.item_folder, container, false)

        itemView.findViewById<TextView>(R.id.tv_name)?.text = folder.name

        itemView.findViewById<TextView>(R.id.tv_count)?.text = folder.noteCount.toString()

        itemView.findViewById<ImageView>(R.id.iv_icon)
            ?.setImageDrawable(VectorDrawableUtils.getFolderIcon(container.context))

        return itemView
    }

    /**
     * 删除文件夹的时候出弹窗二次确认
     */
    private fun confirmDeleteFolder(context: Context, folder: Folder) {
        // An empty folder is deleted without a dialog, and the selection falls back to All only if
        // the deleted folder was the current one.
        if (folder.noteCount == 0L) {
            if (folder.objectId == currentFolderId) setCurrentFolder(Folder.newAllFolder())
            NoteDao.deleteFolder(folder)
            loadData()
            return
        }
        // A folder with notes needs confirmation; on OK the selection is reset to All whichever
        // folder was current, then the folder is deleted and the list reloaded.
        AlertDialog.Builder(context)
            .setTitle(R.string.delete_folder)
            .setMessage(R.string.delete_folder_alert)
            .setPositiveButton(R.string.ok) { _, _ ->
                setCurrentFolder(Folder.newAllFolder())
                NoteDao.deleteFolder(folder)
                loadData()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * 重命名文件夹
     */
    private fun renameFolder(context: Context, folder: Folder) {
        // The list is reloaded from the callback so the new name and counts appear.
        NoteHelper.showRenameFolderDialog(context, folder) {
            loadData()
        }
    }

    private fun setCurrentFolder(folder: Folder?) {
        // Guards against deleteFolder or allFolder being used before setupViews assigns them.
        if (folder == null) return
        currentFolderId = folder.objectId
        EventBusWrapper.post(ChangeFolderEvent(folder))
    }

    private fun applyTheme(themeName: String) {
        ColorUtils.saveTheme(themeName)
        // Posted on the default EventBus directly, after the theme is saved, so receivers read the
        // new value.
        EventBus.getDefault().post(AppThemeChangeEvent())
    }

    private fun openDeleteFolder() {
        setCurrentFolder(deleteFolder)

        if (activity is MainActivity) {
            (activity as MainActivity).closeDrawer()
        }
    }
    private fun openAllFolder() {
        setCurrentFolder(allFolder)

        if (activity is MainActivity) {
            (activity as MainActivity).closeDrawer()
        }
    }

    private fun applyNightMode() {
        // Reads the switch after it has changed; view!! throws if this runs once the view is
        // destroyed.
        val isNightTheme = view!!.findViewById<SwitchCompat>(R.id.cb_night_mode).isChecked

        //主题切换后系统主题就不再生效
        SpUtils.put("system_dark_theme", false)

        //保存选择
        val theme = if (isNightTheme) {
            // Turning night on first stores the current theme name, so turning it off restores
            // that name: a saved theme X leads to "night", then back to X.
            SpUtils.put("last_theme_str", ColorUtils.getThemeStr())
            "night"
        } else {
            SpUtils.get("last_theme_str", "")
        }

        applyTheme(theme)
    }

    private fun toggleNightMode() {
        // Setting isChecked in code does not fire the switch's click listener, so applyNightMode
        // is called explicitly below.
        view!!.findViewById<SwitchCompat>(R.id.cb_night_mode).isChecked =
                !view!!.findViewById<SwitchCompat>(R.id.cb_night_mode).isChecked
        applyNightMode()
    }

    private fun showNewFolderDialog() {
        if (activity is MainActivity) {
            (activity as MainActivity).closeDrawer()
        }

        // The dialog is posted 350 ms after closing the drawer; if the view is gone nothing is
        // posted.
        view?.postDelayed({
            NoteHelper.showCreateFolderDialog(activity) {
                loadData()
            }
        }, 350)
    }

    private fun loadData() {
        // Runs in the fragment's lifecycleScope; each call clears and rebuilds the whole list, so
        // repeated calls just redraw.
        lifecycleScope.launch {
            // 文件夹列表
            val folderList = withContext(Dispatchers.IO) {
                // fillNoteCounts fills the counts on this same list, so each folder's noteCount is
                // set before createFolderView reads it.
                val list = NoteDao.getFolders().apply {
                    NoteDao.fillNoteCounts(this)
                }

                //更新主界面的文件夹列表
                (activity as? MainActivity)?.getMainFragment()?.updateFolderList()

                return@withContext list
            }

            // 渲染文件列表
            view?.findViewById<LinearLayout>(R.id.layout_folder_list)?.removeAllViews()

            // Each row's listeners capture their own folder, so clicks act on the folder that row
            // shows.
            folderList.forEach { folder ->
                val folderView = createFolderView(folder) ?: return@forEach
                //点击切换文件夹
                folderView.setOnClickListener {
                    if (activity is MainActivity) {
                        (activity as MainActivity).closeDrawer()
                    }
                    setCurrentFolder(folder)
                }
                //长按文件夹
                folderView.setOnLongClickListener {
                    // Menu items carry no ids; the choice is recognised by comparing the clicked
                    // title with these three strings.
                    val renameString = folderView.resources.getString(R.string.rename)
                    val deleteString = folderView.resources.getString(R.string.delete)
                    val moreString = folderView.resources.getString(R.string.more)

                    // The popup is anchored to the row's folder_more child and aligned to the end.
                    PopupMenu(
                        it.context,
                        it.findViewById(R.id.folder_more),
                        Gravity.END
                    ).run {
                        menu.add(renameString)
                        menu.add(deleteString)
                        menu.add(moreString)

                        setOnMenuItemClickListener { menuItem ->
                            val selStr = menuItem?.title
                            when (selStr) {
                                renameString -> renameFolder(it.context, folder)
                                deleteString -> confirmDeleteFolder(it.context, folder)
                                // "More" opens EditFolderFragment 300 ms after closing the drawer,
                                // and only when the host is MainActivity.
                                moreString -> {
                                    if (activity is MainActivity) {
                                        (activity as MainActivity).closeDrawer()
                                        activity
                                            ?.findViewById<DrawerLayout>(R.id.drawerLayout)
                                            ?.postDelayed({
                                                CommonActivity.startFragment(
                                                    it.context,
                                                    EditFolderFragment::class.java
                                                )
                                            }, 300)
                                    }
                                }
                            }
                            // Returning true marks the menu click as handled.
                            true
                        }
                        show()
                    }
                    // Consuming the long click keeps the normal click from firing as well.
                    true
                }
                // 更新下样式
                folderView.isSelected = currentFolderId == folder.objectId
                // Rows are added in the order getFolders returns them; only a row whose objectId
                // equals currentFolderId is selected.
                view?.findViewById<LinearLayout>(R.id.layout_folder_list)?.addView(folderView)
            }

            // The fixed entries use the same comparison against the reserved folder ids.
            view?.findViewById<FrameLayout>(R.id.ll_folder_all)?.isSelected = currentFolderId == Folder.ALL_FOLDER_ID
            view?.findViewById<FrameLayout>(R.id.ll_folder_delete)?.isSelected = currentFolderId == Folder.DELETED_FOLDER_ID

            // 渲染全部笔记数量
            val allCount = withContext(Dispatchers.IO) {
                // Both counts are fetched in separate IO switches after the folder rows are drawn,
                // so the numbers may appear slightly later.
                NoteDao.countNotes(Folder.ALL_FOLDER_ID).toString()
            }
            view?.findViewById<TextView>(R.id.tv_all_count)?.text = allCount

            // 渲染以删除文件夹数量
            val deleteCount = withContext(Dispatchers.IO) {
                NoteDao.countNotes(Folder.DELETED_FOLDER_ID).toString()
            }
            view?.findViewById<TextView>(R.id.tv_deleted_count)?.text = deleteCount
        }
    }

    private fun syncNightModeSwitch() {
        val nightTheme = ColorUtils.isNightTheme()
        // Sets the switch from the saved theme; the click listener does not fire, so no theme is
        // applied here.
        view?.findViewById<SwitchCompat>(R.id.cb_night_mode)?.let {
            it.isChecked = nightTheme
        }
    }

    private fun openSettings() {
        (activity as? MainActivity)?.openSettings()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in setupViews.
        EventBusWrapper.unregister(this)
    }

    override fun getLayoutResId() = layoutId

    fun updateUserInfo() {
        // Visibility of the pro and login rows comes from the Constants flags alone.
        view?.findViewById<LinearLayout>(R.id.tv_get_pro)?.visibility =
            if (Constants.packageMatches) View.GONE else View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.layout_login)?.visibility =
            if (Constants.extraFlag) View.GONE else View.VISIBLE

        // When logged in, a saved avatar-background path takes priority over the account avatar
        // URL.
        if (AccountUtils.isLoggedIn()) {
            val user = AccountUtils.getUser()
            val avatorBgPath: String = SpUtils.get("path_avatar_bg", "")
            if (avatorBgPath.isNotBlank()) {
                // Disk and memory caching are skipped, so a file replaced at the same path is read
                // again.
                Glide.with(activity)
                    .load(avatorBgPath)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .dontAnimate()
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            res: Bitmap?,
                            animation: GlideAnimation<in Bitmap>?
                        ) {
                            // The callback may arrive after the view is gone; the view?. lookup
                            // then skips the update.
                            if (res != null) {
                                view?.findViewById<CircleImageView>(R.id.login)?.setImageBitmap(res)
                            }
                        }
                    })
            } else {
                view?.findViewById<CircleImageView>(R.id.login)?.load(user.avatar)
            }

            // Uses view!!, so this throws if called without a view.
            view!!.findViewById<TextView>(R.id.tv_username).text = user.nickname

        } else {
            view?.findViewById<CircleImageView>(R.id.login)
                ?.setImageResource(R.drawable.default_avatar)
            view!!.findViewById<TextView>(R.id.tv_username).setText(R.string.unlogin)
            // When logged out, layout_login is hidden whatever the extraFlag check above set.
            view?.findViewById<LinearLayout>(R.id.layout_login)?.gone()
        }

        //左侧菜单背景
        val menuBgPath: String = SpUtils.get("path_menu_bg", "")
        // A blank path falls back to a transparent background, clearing any image set earlier.
        if (menuBgPath.isNotBlank()) {
            Glide.with(activity)
                .load(menuBgPath)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        res: Bitmap?,
                        animation: GlideAnimation<in Bitmap>?
                    ) {
                        if (res != null) {
                            view?.findViewById<ImageView>(R.id.iv_menu_bg)?.setImageBitmap(res)
                        }
                    }
                })
        } else {
            view!!.findViewById<ImageView>(R.id.iv_menu_bg).setImageResource(R.color.transparent)
        }
    }

    override fun setupViews() {
        // Registered first so events posted during setup reach the handlers below.
        EventBusWrapper.register(this)

        view?.findViewById<CircleImageView>(R.id.login)?.setOnClickListener {
            if (activity is MainActivity) {
                (activity as MainActivity).closeDrawer()
            }
            // Login opens 300 ms after the drawer closes, tagged with the source string.
            it.postDelayed({
                LoginActivity2.start(activity, "clk_menu_login")
            }, 300)
        }

        view?.findViewById<FrameLayout>(R.id.layout_night_mode)?.setOnClickListener {
            toggleNightMode()
        }

        view?.findViewById<FrameLayout>(R.id.layout_setting)?.setOnClickListener {
            openSettings()
        }

        view?.findViewById<FrameLayout>(R.id.ll_folder_delete)?.setOnClickListener {
            openDeleteFolder()
        }
        view?.findViewById<FrameLayout>(R.id.ll_folder_all)?.setOnClickListener {
            openAllFolder()
        }

        view?.findViewById<FrameLayout>(R.id.layout_new_folder)?.setOnClickListener {
            showNewFolderDialog()
        }

        // The switch is synced before its listener is attached; the listener reacts to clicks
        // only, so syncing never re-applies a theme.
        syncNightModeSwitch()
        view?.findViewById<SwitchCompat>(R.id.cb_night_mode)?.setOnClickListener {
            applyNightMode()
        }

        updateUserInfo()
        view?.findViewById<LinearLayout>(R.id.tv_get_pro)?.setOnClickListener {
            if (activity is MainActivity) {
                (activity as MainActivity).closeDrawer()
            }
            it.postDelayed({
                LoginActivity2.start(activity, "clk_menu_pro")
            }, 300)
        }

        // Created after the listeners are attached; clicks before this point reach
        // setCurrentFolder with null and do nothing.
        deleteFolder = Folder.newDeleteFolder()
        allFolder = Folder.newAllFolder()
        evernoteClient = EvernoteClient.getInstance(activity)

        // The first load, after all views are wired.
        loadData()
    }

    @Subscribe
    fun changeToFolder(folderEvent: ChangeFolderEvent) {
        try {
            // A null folder in the event leaves an empty id, so no user folder row matches it; any
            // exception is printed and the reload skipped.
            currentFolderId = folderEvent.folder?.objectId ?: ""
            loadData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe
    fun onEvernoteLogin(e: OnEvernoteLoginEvent) {
        // Shows a short toast with the result of the login event.
        ToastUtils.showShort(if (e.isLoggedIn) "cloud config success!" else "cloud config failure!")
    }

    @Subscribe
    fun refreshFolderList(e: RefreshFolderListEvent) {
        // Rebuilds the list when another screen changes folders.
        loadData()
    }

    companion object {

        @ProguardKeep
        private const val warning =
            "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"

        fun newInstance(): MenuFragment {
            // Arguments are an empty Bundle; the fragment reads its state from preferences and the
            // database instead.
            val args = Bundle()
            val fragment = MenuFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
