/*
 * Hosts the note list, the slide-in side menu and the note editor in one screen, and handles
 * launches from widgets, share actions and the launcher. Startup runs in a chain: onCreate shows
 * the privacy prompt, acceptance leads to the storage permission check, and only then does
 * showMainFragment place the list and menu and call handleIntent. Opening a note stacks an
 * EditFragment over the hidden list on the back stack and locks the drawer. onBackPressed undoes
 * that state in order: search bar, then editor, then drawer, then a double-press exit. Widgets are
 * refreshed by broadcast on every pause.
 */
package xyz.bribeto.note.ui.activity

import android.Manifest
import android.animation.ObjectAnimator
import android.appwidget.AppWidgetManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import xyz.bribeto.note.NoteApp
import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.constant.Constants
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.event.AppThemeChangeEvent
import xyz.bribeto.note.extentions.gone
import xyz.bribeto.note.extentions.hideKeyboard
import xyz.bribeto.note.extentions.isViewVisible
import xyz.bribeto.note.extentions.setWindowStatusBarColor
import xyz.bribeto.note.extentions.showKeyboard
import xyz.bribeto.note.extentions.visible
import xyz.bribeto.note.net.AccountUtils
import xyz.bribeto.note.net.NetClient
import xyz.bribeto.note.ui.fragment.EditFragment
import xyz.bribeto.note.ui.fragment.MainFragment
import xyz.bribeto.note.ui.fragment.MenuFragment
import xyz.bribeto.note.ui.fragment.SettingFragment
import xyz.bribeto.note.ui.fragment.UpdateDialog
import xyz.bribeto.note.util.ColorUtils
import xyz.bribeto.note.util.IntentUtils
import xyz.bribeto.note.util.NoteUtils
import xyz.bribeto.note.util.OSUtils
import xyz.bribeto.note.util.PermissionUtils
import xyz.bribeto.note.util.ScreenUtils
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.util.ToastUtils
import xyz.bribeto.note.wrapper.EventBusWrapper

class MainActivity : AppCompatActivity() {

    /**
     * Set only when the activity was launched to configure an app widget; other code reads it
     * through isPickingNote to treat a tap on a note as choosing it for the widget.
     */
    private var pickingNote: Boolean = false

    companion object {

        @ProguardKeep
        private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
    }

    /**
     * Kept so that showEditFragment can hide the list and onBackPressed can show it again; it is
     * also handed out through getMainFragment.
     */
    private var mainFragment: MainFragment? = null
    private var drawerArrowDrawable: DrawerArrowDrawable? = null

    /**
     * Replaces both containers with fresh fragments, so calling this again discards the old list
     * and menu. Any pending launch intent is handled only after this point, which means it waits
     * until the privacy prompt is accepted and permissions are settled.
     */
    private fun showMainFragment() {
        mainFragment = MainFragment.newInstance()
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, mainFragment!!)
                .replace(R.id.drawer_container, MenuFragment.newInstance())
                .commit()
        handleIntent()
    }

    private fun openNewNote() {
        // An empty id is passed so that the editor starts on a blank note rather than loading an
        // existing one.
        val editFragment = EditFragment.newInstance("")
        showEditFragment(editFragment)
    }

    /**
     * Runs in lifecycleScope, so the delayed request is cancelled if the activity is destroyed
     * during the 5 second wait. The network call runs on the IO dispatcher, and the dialog is then
     * shown back on the main thread.
     */
    private fun checkUpdate() {
        lifecycleScope.launch {
            delay(5000)
            val bean = withContext(Dispatchers.IO) {
                NetClient.getUpdateInfo()
            }

            if (bean != null && bean.type > 136) {
                UpdateDialog().apply {
                    setBean(bean)
                    show(supportFragmentManager, "update")
                }
            }
        }
    }

    /**
     * Each branch that acts clears intent.action, so handling the same intent again after the
     * fragments are rebuilt does nothing. A locked note from a widget and an empty shared text
     * leave the action unchanged.
     */
    private fun handleIntent() {
        val intent = intent ?: return
        when (intent.action) {
            "xyz.bribeto.note.NEW_NOTE" -> {
                openNewNote()
                intent.action = ""
            }

            AppWidgetManager.ACTION_APPWIDGET_CONFIGURE -> {
                ToastUtils.showShort(R.string.tip_select_one_note)
                intent.action = ""
                // The action is cleared here, but the flag stays set for the life of this activity
                // instance.
                pickingNote = true
            }
            "xyz.bribeto.note.EDIT_NOTE" -> {
                val noteId = intent.getStringExtra("extra_note_id")
                val note = NoteDao.getActiveNote(noteId)
                // A missing note gives null here, which is not true, so it falls through to the
                // editor with the given id.
                if (note?.lock == true) {
                    ToastUtils.showShort(R.string.tip_click_lock_widget)
                } else {
                    openEditNote(noteId)
                    intent.action = ""
                }
            }
            Intent.ACTION_SEND -> {
                if (intent.type != null && intent.hasExtra(Intent.EXTRA_TEXT)) {
                    val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)
                    if (TextUtils.isEmpty(sharedText)) {
                        return
                    }
                    // Shared text is saved as a new note first, so the editor opens it by its id
                    // exactly as it would open an existing note.
                    val note = NoteUtils.createNote(sharedText)
                    NoteDao.saveNote(note)
                    openEditNote(note.objectId)
                    intent.action = ""
                }
            }
        }
    }

    /**
     * The request also asks for CAMERA, but only the two storage permissions decide whether a
     * request is needed. The request code 0x233 must match the check in
     * onRequestPermissionsResult.
     */
    private fun checkStoragePermission() {
        if (PermissionUtils.lacksPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) || PermissionUtils.lacksPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), 0x233)
        } else {
            showMainFragment()
        }
    }

    private fun setLightStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The flag is ORed in so that the layout flags set in onCreate are kept.
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    private fun showPrivacyPolicy() {
        // Once the user agrees, the stored flag skips the dialog on later launches. Disagreeing
        // finishes the activity, so nothing further starts.
        if (SpUtils.get("user_private", false)) {
            checkStoragePermission()
        } else {
            AlertDialog.Builder(this)
                    .setTitle(getString(R.string.private_title))
                    .setView(R.layout.layout_private)
                    .setPositiveButton(R.string.agree, { _: DialogInterface, _: Int ->
                        SpUtils.put("user_private", true)
                        checkStoragePermission()
                    })
                    .setNegativeButton(getString(R.string.disagree), { _: DialogInterface, _: Int ->
                        finish()
                    })
                    .show()

        }
    }

    fun openSettings() {
        closeDrawer()
        // The 300 ms delay lets the drawer finish closing before the settings screen starts.
        drawerLayout?.postDelayed({ CommonActivity.startFragment(this@MainActivity, SettingFragment::class.java) }, 300)
    }

    fun openEditNote(noteId: String?) {
        // Passing false defers hiding the search bar by 400 ms instead of hiding it at once.
        hideSearchLayout(false)
        val editFragment = EditFragment.newInstance(noteId)
        showEditFragment(editFragment)
    }

    fun showSearch(onSearch: ((CharSequence) -> Unit)?) {
        layout_search_input?.let { visible(it) }
        ic_close_search?.setOnClickListener { hideSearchLayout() }
        // The callback runs after every edit with trimmed text. It is also called once straight
        // away, so any text already in the field filters the list immediately.
        et_search?.run {
            setHintTextColor(ColorUtils.withAlpha(ColorUtils.getToolbarIconColor(context)))
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    onSearch?.invoke(et_search?.text.toString().trim())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            showKeyboard(this)

            onSearch?.invoke(text.toString().trim())
        }
    }

    /**
     * The editor is added on top of the list, which is hidden rather than replaced, so the list
     * keeps its state. The "edit" tag is what onActivityResult uses to find the editor. The back
     * stack entry, drawer lock and status bar color are all reversed in onBackPressed.
     */
    fun showEditFragment(editFragment: EditFragment) {
        if (mainFragment == null) {
            mainFragment = MainFragment.newInstance()
        }
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fragment_slide_in_from_bottom, R.anim.fragment_slide_out_to_top,
                        R.anim.fragment_slide_in_from_top, R.anim.fragment_slide_out_to_bottom)
                .add(R.id.fragment_container, editFragment, "edit")
                .addToBackStack(null)
                .hide(mainFragment!!)
                .commit()
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START)
        mainFragment?.removeDropArrow()

        setWindowStatusBarColor(window, ColorUtils.getContentBackgroundColor(this))

    }

    fun refreshMain() {
        mainFragment?.clearTitleOverlay()
    }

    /**
     * After hiding, the list adapter is refreshed so that any search filter is dropped.
     */
    fun hideSearchLayout(immediate: Boolean = true) {
        layout_search_input?.let {
            val delay = if (immediate) 0L else 400L
            it.postDelayed({
                it.hideKeyboard()
                it.gone()
                mainFragment?.invokeRefreshAdapter()
            }, delay)
        }
    }

    fun getMainFragment(): MainFragment? {
        return mainFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // The theme must be set before super.onCreate and setContentView so that the inflated
            // views use it. Any failure is ignored, and the theme from the manifest is kept.
            setTheme(ColorUtils.getThemeStyleRes())
        } catch (e: Exception) {
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // The content is laid out behind a transparent status bar, and view_statusbar is sized
            // to the bar's height to fill that strip. Below Lollipop the strip collapses to zero
            // height.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            setWindowStatusBarColor(window, ColorUtils.getWindowBackgroundColor(this))

            view_statusbar.setBackgroundColor(ColorUtils.getPrimaryDarkColor(this))
            view_statusbar.layoutParams.height = OSUtils.getStatusBarHeight()
        } else {
            view_statusbar.layoutParams.height = 0
        }

        setSupportActionBar(toolbar)
        drawerArrowDrawable = DrawerArrowDrawable(this)
        drawerArrowDrawable!!.color = 0x0FFFFFFF
        drawerArrowDrawable!!.alpha = 0xFF
        toolbar?.navigationIcon = drawerArrowDrawable

        // The drawer is the window width less 88dp, capped at 272dp. For example, if 88F gives 176
        // and 272F gives 544, a window 1000 wide yields 824, which is clamped to 544.
        var drawMenuWidth = ScreenUtils.getWindowWidth() - ScreenUtils.dpToPx(88F)
        if (drawMenuWidth > ScreenUtils.dpToPx(272F)) {
            drawMenuWidth = ScreenUtils.dpToPx(272F)
        }

        drawer_container?.layoutParams?.width = drawMenuWidth

        drawerLayout?.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
            }

            override fun onDrawerOpened(drawerView: View) {
                (supportFragmentManager.findFragmentById(R.id.drawer_container) as? MenuFragment)?.updateUserInfo()
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerClosed(drawerView: View) {
            }
        })

        // Count the positions where the stored key matches the expected key codes
        val random = SpUtils.get<String>("random", "")
        val ints = random.toCharArray()
        var matches = 0
        // Positions past the end of randomKeyCodes are skipped rather than indexed, so a longer
        // stored string cannot throw.
        ints.forEachIndexed { index: Int, c: Char ->
            if (index < AccountUtils.randomKeyCodes.size && AccountUtils.randomKeyCodes[index] == c.toInt()) {
                matches++
            }
        }
        // The flag is true only when exactly 25 positions matched; any other count, including an
        // empty stored value, gives false.
        Constants.packageMatches = matches == 25
        showPrivacyPolicy()
        // Registration here pairs with the unregister in onDestroy and lets onAppThemeChanged
        // receive theme events.
        EventBusWrapper.register(this)
        NoteUtils.syncPrice()
        checkUpdate()
        AccountUtils.refreshRandomKey()
        ColorUtils.applySystemDarkTheme(this)

        ProWebHelper.updateContent(this)
    }

    fun closeDrawer() {
        drawerLayout?.closeDrawer(GravityCompat.START)
    }

    fun isPickingNote(): Boolean {
        return pickingNote
    }

    fun openDrawer() {
        drawerLayout?.openDrawer(GravityCompat.START)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are forwarded to the editor found by its tag before the default handling runs,
        // so the editor still gets results while it is on screen.
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag("edit")
        if (fragment != null && fragment is EditFragment) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe
    fun onAppThemeChanged(event: AppThemeChangeEvent) {
        // Recreating re-runs onCreate, which applies the new theme through setTheme.
        recreate()
    }

    override fun onBackPressed() {
        if (layout_search_input?.isViewVisible() == true) {
            hideSearchLayout()
        } else if (supportFragmentManager.backStackEntryCount > 0) {
            // popBackStack is asynchronous, so the count read next still includes the entry being
            // popped; a value of 1 means the editor is leaving and the list becomes the top
            // screen.
            supportFragmentManager.popBackStack()
            if (supportFragmentManager.backStackEntryCount == 1) {
                if (mainFragment == null) {
                    mainFragment = MainFragment.newInstance()
                }
                supportFragmentManager.beginTransaction()
                        .show(mainFragment!!)
                        .commit()
                drawerArrowDrawable?.let { noNullDrawerArrowDrawable ->
                    ObjectAnimator.ofFloat(noNullDrawerArrowDrawable, "progress", 1.0f, 0f)
                            .setDuration(300).start()
                }
                setWindowStatusBarColor(window, ColorUtils.getWindowBackgroundColor(this))
                mainFragment?.updateToolbarTextColor()
                mainFragment?.refreshToolbar()
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START)

            }
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer()
        } else {
            // Exit only when back is pressed twice within 1.5 seconds
            System.arraycopy(backPressTimes, 1, backPressTimes, 0, backPressTimes.size - 1)
            backPressTimes[backPressTimes.size - 1] = SystemClock.uptimeMillis()
            if (backPressTimes[0] >= SystemClock.uptimeMillis() - 1500) {
                super.onBackPressed()
            } else {
                ToastUtils.showShort(R.string.click_more_exit)
            }
        }
    }

    /**
     * Both entries start at zero, so the very first press can never count as a double press.
     */
    private val backPressTimes = LongArray(2)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The system dark theme is reapplied here because a configuration change, such as the
        // night mode switching, reaches this method.
        ColorUtils.applySystemDarkTheme(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // If autoBackup throws, the unregister call that follows is skipped, and the exception
            // is only printed.
            NoteApp.app.autoBackup()
            EventBusWrapper.unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        // Every time the activity pauses, all three widget kinds are told to refresh, so edits
        // made here appear on the home screen.
        sendBroadcast(IntentUtils.createDesktopWidgetIntent(this))
        sendBroadcast(IntentUtils.createColorWidgetIntent(this))
        sendBroadcast(IntentUtils.createSingleWidgetIntent(this))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, and that is READ_EXTERNAL_STORAGE. If it is denied,
        // the list is never shown and the screen stays empty.
        if (0x233 == requestCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showMainFragment()
        }
    }

    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A dark toolbar icon color means a light background, so the status bar is switched to
            // dark icons. Nothing here clears that flag when the color is light.
            if (ColorUtils.isDarkColor(ColorUtils.getToolbarIconColor(this))) {
                setLightStatusBar()
            }
        }
    }
}
