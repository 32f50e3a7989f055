package xyz.bribeto.note.settings

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import xyz.bribeto.note.R
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.ui.fragment.SettingFragment
import xyz.bribeto.note.util.SpUtils
import java.util.Locale

fun <T : View> findView(view: View, type: Class<T>): T? = when {
    type.isInstance(view) -> type.cast(view)
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findView(view.getChildAt(it), type) }
    else -> null
}

/** J24: language, editor text size and the folder dropdown in the main title. */
@RunWith(RobolectricTestRunner::class)
class MiscSettingsTest {

    @Test
    fun languageIsAppliedToSettingsWhichRestart() {
        val controller = startMainActivity()
        val main = controller.get()
        val settings = openSettings(main)
        settings.findViewById<View>(R.id.tv_language).performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        idleMain()

        assertEquals("language_us", SpUtils.get("language", ""))
        assertEquals(Locale.ENGLISH, settings.resources.configuration.locale)
        assertTrue(settings.isFinishing)
        assertEquals(SettingFragment::class.java.name, shadowOf(settings).nextStartedActivity.getStringExtra("fragment_name"))
        assertNotSame(main, controller.get())
    }

    @Test
    fun editorTextSizeIsUsedByTheEditorAndTitleDropdownFollowsTheSwitch() {
        val main = startMainActivity().get()
        val settings = openSettings(main)
        settings.findViewById<View>(R.id.layout_editor_textsize).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        findView(dialog.window!!.decorView, NumberPicker::class.java)!!.value = 20
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        assertEquals("20", settings.findViewById<TextView>(R.id.tv_editor_textsize).text.toString())

        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        settings.findViewById<View>(R.id.layout_main_title).performClick()
        idleMain()
        assertNotNull(toolbar.findViewById<View>(R.id.iv_drop_arrow))
        settings.findViewById<View>(R.id.layout_main_title).performClick()
        idleMain()
        assertNull(toolbar.findViewById<View>(R.id.iv_drop_arrow))

        main.findViewById<View>(R.id.fab).performClick()
        idleMain()
        val text = main.findViewById<TextView>(R.id.et_note_item)
        assertEquals(20 * main.resources.displayMetrics.scaledDensity, text.textSize, 0.01f)
    }
}
