/*
 * Checks the custom background rows of the settings against backgrounds saved earlier. Three
 * preference keys point at one small PNG before the main activity starts, so the main, menu and
 * editor backgrounds all load it. For a user who is not pro, every custom row then leads to login.
 * A long press on the main background row clears its key to an empty string. The main screen drops
 * its image once it resumes, while the editor background still loads the file.
 */
package xyz.bribeto.note.settings

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import xyz.bribeto.note.R
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.ui.activity.LoginActivity2
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.waitUntil
import java.io.File

/** Backgrounds and font are pro (not pro: login); stored backgrounds show, a long press resets. */
@RunWith(RobolectricTestRunner::class)
class CustomBackgroundTest {

    @Test
    fun storedBackgroundsShowNotProOpensLoginAndLongPressResets() {
        val image = File(FileUtils.getImagePath("chosen_earlier.png"))
        // An 8 by 8 bitmap is enough for the file to decode into a BitmapDrawable.
        image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        listOf("path_main_bg", "path_menu_bg", "path_editor_bg").forEach { SpUtils.put(it, image.path) }

        val controller = startMainActivity()
        val main = controller.get()
        val mainBg = main.findViewById<ImageView>(R.id.bg_img)
        // The backgrounds may load after setup returns, so both image views are waited on.
        waitUntil { mainBg.drawable is BitmapDrawable && main.findViewById<ImageView>(R.id.iv_menu_bg).drawable is BitmapDrawable }

        val settings = openSettings(main)
        for (row in listOf(R.id.layout_custom_bg, R.id.layout_custom_editor_bg, R.id.layout_custom_menu_bg,
                R.id.layout_custom_menu_avatar, R.id.layout_custom_font)) {
            settings.findViewById<View>(row).performClick()
            // Each tap queues the login intent, which is taken here before the next row is tapped.
            assertEquals(LoginActivity2::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        }
        val path = settings.findViewById<TextView>(R.id.tv_main_bg_path)
        assertEquals(image.path, path.text.toString())
        settings.findViewById<View>(R.id.layout_custom_bg).performLongClick()
        // A removed key would return the default "unset", so an empty string shows the key was
        // overwritten rather than removed.
        assertEquals("", SpUtils.get("path_main_bg", "unset"))
        assertEquals("", path.text.toString())

        // Pausing and resuming makes the main screen read the key again.
        controller.pause().resume()
        idleMain()
        assertFalse(mainBg.drawable is BitmapDrawable)
        main.findViewById<View>(R.id.fab).performClick()
        // Only the main key was reset, so the editor opened from the fab still shows the image.
        waitUntil { main.findViewById<ImageView>(R.id.iv_bg)?.drawable is BitmapDrawable }
    }
}
