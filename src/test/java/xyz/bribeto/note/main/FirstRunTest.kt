/*
 * Runs MainActivity without setting first_use, so it takes the first-start path. A consent dialog
 * comes first, and nothing is placed in the fragment container until the user agrees. Agreeing
 * stores the consent and requests three permissions. The test grants them and delivers the result
 * to the activity itself, which then lists the guide notes and a guide folder.
 */
package xyz.bribeto.note.main

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import xyz.bribeto.note.R
import xyz.bribeto.note.clickDialogButton
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.ui.fragment.MenuFragment
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.waitUntil

/** A first start asks for consent and the permissions, then lists the guide notes. */
@RunWith(RobolectricTestRunner::class)
class FirstRunTest {

    @Test
    fun agreeingAndGrantingListsTheGuideNotes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleMain()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Nothing is placed in the fragment container before the user agrees.
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.fragment_container))

        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(SpUtils.get("user_private", false))
        // The shadow records the request instead of showing a system dialog, so its code and
        // permissions are read back from here.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                request.requestedPermissions.toList())

        // The system's permission dialog: the user allows all three.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        // One result per requested permission, all granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(3) { PackageManager.PERMISSION_GRANTED })
        idleMain()
        val tips = activity.resources.getStringArray(R.array.tips)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The guide notes come from the tips string array, one note per entry.
        waitUntil { list.adapter?.itemCount == tips.size }

        // The drawer holds the guide folder with its notes.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.drawer_container) is MenuFragment)
        val folders = activity.findViewById<LinearLayout>(R.id.layout_folder_list)
        waitUntil { folders.childCount == 1 }
        assertEquals(activity.getString(R.string.tip_folder), folders.getChildAt(0).findViewById<TextView>(R.id.tv_name).text)
        // The folder's count label matches the number of guide notes.
        assertEquals(tips.size.toString(), folders.getChildAt(0).findViewById<TextView>(R.id.tv_count).text)
    }

    @Test
    fun disagreeingFinishes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleMain()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleMain()
        // Refusing consent finishes the activity, and no consent is stored.
        assertTrue(activity.isFinishing)
        assertEquals(false, SpUtils.get("user_private", false))
    }
}
