/*
 * Shared UI steps for the backup tests, each ending with idleMain so that the main looper's queued
 * work has run before the caller asserts. openBackupActivity starts from a main activity and
 * captures the intent it fires. The dialog helpers read whatever ShadowDialog saw last, so they
 * must be called right after the step that opens the dialog. clearAppData wipes the database
 * tables, the preferences and the note directory to imitate a fresh install.
 */
package xyz.bribeto.note.backup

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.raizlabs.android.dbflow.sql.language.SQLite
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import xyz.bribeto.note.R
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.model.DeletedFolder
import xyz.bribeto.note.model.Folder
import xyz.bribeto.note.model.History
import xyz.bribeto.note.model.Note
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.waitUntil
import xyz.bribeto.note.ui.activity.BackupActivity
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.util.SpUtils
import java.io.File

/** Opens BackupActivity as a user does (the main list's cloud menu item) and shows the tab [page]. */
fun openBackupActivity(page: Int, main: MainActivity = startMainActivity().get()): BackupActivity {
    main.selectMenuItem(R.id.action_cloud)
    // The intent fired by the cloud item is what starts BackupActivity, which then runs through
    // its whole setup.
    val backup = Robolectric.buildActivity(BackupActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    backup.findViewById<ViewPager>(R.id.viewPager).currentItem = page
    idleMain()
    return backup
}

/** Picks an item of the activity's options menu, built as the activity and its fragments build it. */
fun Activity.selectMenuItem(id: Int) {
    val menu = MenuBuilder(this)
    // onCreatePanelMenu lets the activity and its fragments inflate their items into this menu, so
    // ids from any of them can be found.
    onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
    onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id))
    idleMain()
}

/** Lays out the list and taps row [position] (or the view [childId] in it). */
fun RecyclerView.tapRow(position: Int, childId: Int = View.NO_ID) {
    // Rows are only bound during layout, and the adapter may fill later, so measuring and laying
    // out at a fixed 1080 by 1920 repeats until the row's holder exists.
    waitUntil {
        requestLayout()
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(position) != null
    }
    val row = findViewHolderForAdapterPosition(position)!!.itemView
    (if (childId == View.NO_ID) row else row.findViewById(childId)).performClick()
    idleMain()
}

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

fun dialogMessage() = latestDialog()!!.findViewById<TextView>(android.R.id.message).text.toString()

fun clickPositive() {
    (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idleMain()
}

/** A fresh install: no notes, folders, history or settings, and no files under the note directory. */
fun clearAppData() {
    listOf(Note::class.java, Folder::class.java, History::class.java, DeletedFolder::class.java)
        .forEach { SQLite.delete(it).execute() }
    // commit rather than apply, so the preferences are empty before the next step reads them.
    SpUtils.getPreferences().edit().clear().commit()
    SpUtils.put("user_private", true)
    File(FileUtils.getNoteDir()).deleteRecursively()
}
