/*
 * Composites every window root onto one bitmap sized to the activity window and walks each tree
 * for visible text. It moves to the next step only once the looper has idled or a condition shows
 * that the screen has settled.
 */
package xyz.bribeto.note

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.Properties

/**
 * The start command (not a test; surefire's default run leaves it out):
 * `mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 * Launches the manifest's LAUNCHER activity as a tap on the icon does, then agrees to the privacy
 * dialog, grants the permissions and opens the drawer; at each step it prints the texts on screen
 * and saves a screenshot (app/target/screen-1.png ... screen-3.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    /** The build directory: the one that holds the resources Robolectric loads. */
    private val outDir = File(Properties().apply {
        // The test config names the resource APK that Robolectric loads; its parent directory is
        // where the screenshots go.
        load(StartApp::class.java.getResourceAsStream("/com/android/tools/test_config.properties"))
    }.getProperty("android_resource_apk")).parentFile

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The activity started is whichever one the manifest marks as the launcher, resolved at
        // run time rather than hard-coded.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        idleMain()
        show(1, "launch")

        (ShadowDialog.getLatestDialog() as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
        idleMain()
        // No permission prompt is shown here. The last request is read back and answered with
        // every permission granted, through the activity's own result callback as the system
        // would.
        val request = shadowOf(activity).lastRequestedPermission
        if (request != null) {
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }
        // A list with items signals that loading after the grant is done; the elvis counts a
        // missing view or adapter as zero.
        waitUntil { (activity.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0) > 0 }
        show(2, "agreed and granted")

        // The toolbar's navigation button opens the drawer.
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // The button is found as the ImageButton child whose drawable is the very navigationIcon
        // object, not by id.
        toolbar.children.first { it is ImageButton && it.drawable === toolbar.navigationIcon }.performClick()
        // Moves the clock on one second so the drawer's opening animation can run before the
        // capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        show(3, "drawer")
    }

    /** Draws the windows on screen into screen-N.png and prints their texts. */
    private fun show(step: Int, title: String) {
        // The activity's window first, then the windows above it (dialogs).
        val roots = WindowManagerGlobal.getInstance().viewRootNames.map { WindowManagerGlobal.getInstance().getRootView(it) }
                .sortedBy { (it.layoutParams as? WindowManager.LayoutParams)?.type ?: 0 }
        // The activity's base window has the lowest type, so it sorts first and fixes the bitmap's
        // size.
        val base = roots.first()
        val bitmap = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (root in roots) {
            val params = root.layoutParams as? WindowManager.LayoutParams
            // A dialog that dims what lies behind it gets that dim painted first: a dimAmount of
            // 0.6 becomes alpha 153 over everything drawn so far.
            if (root !== base && params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            canvas.save()
            // Smaller windows are centred on the base window. At w360dp xhdpi the base is 720 px
            // wide, so a 300 px dialog is shifted 210 px right.
            canvas.translate((base.width - root.width) / 2f, (base.height - root.height) / 2f)
            root.draw(canvas)
            canvas.restore()
        }
        val file = File(outDir, "screen-$step.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Printed after drawing: a draw moves running animations (the drawer's slide) to this moment.
        println("== screen $step: $title")
        roots.forEach { printTexts(it) }
        println("   saved $file")
    }

    private fun printTexts(view: View) {
        // isShown is false when this view or any ancestor is hidden, so hidden subtrees print
        // nothing.
        if (!view.isShown) return
        // Line breaks become " / " so each text stays on one printed line.
        if (view is TextView && view.text.isNotBlank()) println("   " + view.text.toString().replace("\n", " / "))
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
