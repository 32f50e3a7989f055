/*
 * Drives the main screen's drawer and the settings screen through Robolectric, and checks that
 * each theme change reaches the main activity that is already open. openSettings clicks the
 * drawer's settings row, takes the activity start that the click queued, and builds the settings
 * CommonActivity from that intent. The tests then click rows in either activity. They compare the
 * main activity's resolved colorPrimary with the colour that a theme style defines. Both tests
 * rely on the stored keys theme_str and system_dark_theme in SpUtils, so the main looper is idled
 * after each click before anything is read.
 */
package xyz.bribeto.note.settings

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import xyz.bribeto.note.R
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.ui.activity.CommonActivity
import xyz.bribeto.note.ui.activity.LoginActivity2
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.ui.fragment.SettingFragment
import xyz.bribeto.note.util.ColorUtils
import xyz.bribeto.note.util.SpUtils
import java.time.Duration

/** Opens the settings from the drawer's settings row, as MainActivity.openSettings does. */
fun openSettings(main: MainActivity): CommonActivity {
    main.findViewById<View>(R.id.layout_setting).performClick()
    // Advances the main looper's clock by 400 ms, so that work the click posted with a delay of up
    // to that long runs before the started intent is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    val intent = shadowOf(main).nextStartedActivity
    assertEquals(SettingFragment::class.java.name, intent.getStringExtra("fragment_name"))
    // setup takes the activity through create, start and resume, so its settings views can be
    // found by id straight away.
    return Robolectric.buildActivity(CommonActivity::class.java, intent).setup().get()
}

/** Theme colour, night mode and following the system's dark mode recreate the main screen. */
@RunWith(RobolectricTestRunner::class)
class ThemeSettingsTest {

    /**
     * Reads the colour that the activity's current theme gives colorPrimary. Because
     * resolveAttribute is called with resolveRefs true, data holds the colour itself rather than a
     * reference. Going through the controller on each call picks up whichever instance it holds at
     * that moment.
     */
    private fun primary(controller: ActivityController<MainActivity>): Int =
        TypedValue().also { controller.get().theme.resolveAttribute(R.attr.colorPrimary, it, true) }.data

    /**
     * The expected value: the colorPrimary of a given style, resolved against the application
     * rather than an activity, so it does not depend on any activity's current theme.
     */
    private fun primaryOf(style: Int) = ColorUtils.resolveAttrColor(RuntimeEnvironment.getApplication(), style, R.attr.colorPrimary)

    @Test
    fun themeColourRecreatesMainAndRestartsSettings() {
        val controller = startMainActivity()
        val settings = openSettings(controller.get())

        // not pro: the advanced themes open the login screen and change nothing
        settings.findViewById<View>(R.id.layout_advance_theme).performClick()
        // Reading nextStartedActivity removes that intent from the settings activity's queue, so
        // the later read at the restart sees the next start.
        assertEquals(LoginActivity2::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)

        settings.findViewById<View>(R.id.tv_theme).performClick()
        // Theme swatches are children of themes_layout, each tagged with its style resource id.
        // The red one is picked by its tag, so its position in the layout does not matter.
        settings.findViewById<LinearLayout>(R.id.themes_layout).children
            .first { it.tag == R.style.AppTheme_Red }.performClick()
        idleMain()

        // The chosen theme is stored under theme_str by its short name, here red.
        assertEquals("red", SpUtils.get("theme_str", ""))
        assertEquals(primaryOf(R.style.AppTheme_Red), primary(controller))
        val redDark = ColorUtils.resolveAttrColor(settings, R.style.AppTheme_Red, R.attr.colorPrimaryDark)
        // The main screen's status bar view is painted with the theme's colorPrimaryDark as a
        // plain ColorDrawable. The cast fails if the background is any other kind of drawable.
        assertEquals(redDark, (controller.get().findViewById<View>(R.id.view_statusbar).background as ColorDrawable).color)

        // The settings screen restarts itself later. After one more second on the looper it is
        // finishing and has started a fresh CommonActivity that names SettingFragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(settings.isFinishing)
        val restart = shadowOf(settings).nextStartedActivity
        assertEquals(CommonActivity::class.java.name, restart.component!!.className)
        assertEquals(SettingFragment::class.java.name, restart.getStringExtra("fragment_name"))
    }

    @Test
    fun nightModeSystemDarkAndStatusBarRecreateTheMainScreen() {
        val controller = startMainActivity()
        // The theme and colour of a fresh start are kept, so the test can check that leaving night
        // mode returns to them.
        val dayTheme = SpUtils.get("theme_str", "")
        val dayPrimary = primary(controller)

        controller.get().findViewById<View>(R.id.layout_night_mode).performClick()
        idleMain()
        assertEquals("night", SpUtils.get("theme_str", ""))
        assertEquals(primaryOf(R.style.AppTheme_Night), primary(controller))
        // A second click on the same row turns night mode off again.
        controller.get().findViewById<View>(R.id.layout_night_mode).performClick()
        idleMain()
        assertEquals(dayTheme, SpUtils.get("theme_str", ""))
        assertEquals(dayPrimary, primary(controller))

        val settings = openSettings(controller.get())
        // The cb_dark_theme click writes system_dark_theme at once, because it is read back with
        // no idling.
        settings.findViewById<View>(R.id.cb_dark_theme).performClick()
        assertTrue(SpUtils.get("system_dark_theme", false))
        // setQualifiers changes the device configuration as the system would when dark mode turns
        // on, and configurationChange hands it to the main activity, which must then show the
        // night theme.
        RuntimeEnvironment.setQualifiers("+night")
        controller.configurationChange()
        idleMain()
        assertEquals(primaryOf(R.style.AppTheme_Night), primary(controller))
        RuntimeEnvironment.setQualifiers("+notnight")
        controller.configurationChange()
        idleMain()
        // Back in day mode, theme_str holds the value from before night mode, so the saved day
        // theme comes back unchanged.
        assertEquals(dayTheme, SpUtils.get("theme_str", ""))
        assertEquals(dayPrimary, primary(controller))

        // status bar in the toolbar colour: the main screen's status bar takes the primary colour
        settings.findViewById<View>(R.id.cb_statusbar).performClick()
        idleMain()
        // The expected value is colorPrimary read at the start, not the colorPrimaryDark that the
        // first test found the bar using without this option.
        assertEquals(dayPrimary, (controller.get().findViewById<View>(R.id.view_statusbar).background as ColorDrawable).color)
    }
}
