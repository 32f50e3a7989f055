/*
 * Covers the settings for language, editor text size and the folder dropdown in the main title.
 * Picking a language finishes the settings screen and restarts it from the intent it queues. It
 * stores a value under "language" and changes the locale of later screens, including the recreated
 * main activity. The editor text size is chosen on a NumberPicker and used by the editor's text
 * field. The title row toggles the dropdown arrow in the main toolbar.
 */
package xyz.bribeto.note.settings

import android.app.Activity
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import xyz.bribeto.note.R
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.ui.activity.CommonActivity
import xyz.bribeto.note.ui.fragment.SettingFragment
import xyz.bribeto.note.util.SpUtils
import java.util.Locale

fun <T : View> findView(view: View, type: Class<T>): T? = when {
    type.isInstance(view) -> type.cast(view)
    // firstNotNullOfOrNull stops at the first child subtree that yields a match, so this returns
    // the earliest match in depth-first order.
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findView(view.getChildAt(it), type) }
    else -> null
}

/** Language, editor text size and the folder dropdown in the main title. */
@RunWith(RobolectricTestRunner::class)
class MiscSettingsTest {

    /** Picks item [index] of the language dialog; returns the settings screen it restarts. */
    private fun chooseLanguage(settings: CommonActivity, index: Int): CommonActivity {
        settings.findViewById<View>(R.id.tv_language).performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // performItemClick needs a view, so the adapter builds a fresh one for the row; both
        // position and id are [index].
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        idleMain()
        // Choosing a language finishes the current settings screen.
        assertTrue(settings.isFinishing)
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(SettingFragment::class.java.name, intent.getStringExtra("fragment_name"))
        // The new screen is built from the queued intent that names SettingFragment, then idled so
        // its rows are filled in.
        return Robolectric.buildActivity(CommonActivity::class.java, intent).setup().get().also { idleMain() }
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun languageIsAppliedToSettingsWhichRestart() {
        val controller = startMainActivity()
        val main = controller.get()
        var settings = openSettings(main)
        // item, stored value, locale, then the settings rows "language" and "feedback", the main title and its search item
        for ((index, value, locale, texts) in listOf(
            listOf(1, "language_us", Locale.ENGLISH, listOf("Language", "Feedback", "All notes", "Search")),
            listOf(3, "language_jp", Locale.JAPANESE, listOf("言語", "フィードバック", "すべてのメモ", "検索")),
            listOf(2, "language_zh", Locale.SIMPLIFIED_CHINESE, listOf("语言", "意见反馈", "全部便签", "搜索")))) {
            // The destructured values are typed Any, hence the cast. Each pass feeds the restarted
            // screen into the next, so the language goes to English, then Japanese, then
            // Simplified Chinese.
            settings = chooseLanguage(settings, index as Int)
            assertEquals(value, SpUtils.get("language", ""))
            assertEquals(locale, settings.resources.configuration.locale)
            // controller.get() is read again on each pass, because the main activity is recreated
            // after a language change.
            val toolbar = controller.get().findViewById<Toolbar>(R.id.toolbar)
            assertEquals(texts, listOf(text(settings, R.id.tv_language), text(settings, R.id.tv_market),
                toolbar.title.toString(), toolbar.menu.findItem(R.id.action_search).title.toString()))
        }
        // The controller now holds a new main activity, not the one started first.
        assertNotSame(main, controller.get())
    }

    /** 跟随系统 keeps the system's locale: Japanese on a Japanese device. */
    @Test
    @Config(qualifiers = "ja")
    fun followingTheSystemKeepsItsLanguage() {
        // Under the ja qualifier the main title is Japanese before any choice is made.
        val controller = startMainActivity()
        assertEquals("すべてのメモ", controller.get().findViewById<Toolbar>(R.id.toolbar).title.toString())
        val settings = chooseLanguage(openSettings(controller.get()), 0)
        // Item 0 stores an empty string, so no locale is forced and the system's stays.
        assertEquals("", SpUtils.get("language", ""))
        assertEquals(listOf("言語", "フィードバック"), listOf(text(settings, R.id.tv_language), text(settings, R.id.tv_market)))
    }

    @Test
    fun editorTextSizeIsUsedByTheEditorAndTitleDropdownFollowsTheSwitch() {
        val main = startMainActivity().get()
        val settings = openSettings(main)
        settings.findViewById<View>(R.id.layout_editor_textsize).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The picker's value is set directly, and the positive button applies it.
        findView(dialog.window!!.decorView, NumberPicker::class.java)!!.value = 20
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        assertEquals("20", settings.findViewById<TextView>(R.id.tv_editor_textsize).text.toString())

        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        // Each tap toggles the dropdown: the first adds the arrow to the toolbar and the second
        // removes it.
        settings.findViewById<View>(R.id.layout_main_title).performClick()
        idleMain()
        assertNotNull(toolbar.findViewById<View>(R.id.iv_drop_arrow))
        settings.findViewById<View>(R.id.layout_main_title).performClick()
        idleMain()
        assertNull(toolbar.findViewById<View>(R.id.iv_drop_arrow))

        main.findViewById<View>(R.id.fab).performClick()
        idleMain()
        val text = main.findViewById<TextView>(R.id.et_note_item)
        // textSize is in pixels, so 20 sp becomes 20 × scaledDensity, which is 20 px at a scale of
        // 1.0.
        assertEquals(20 * main.resources.displayMetrics.scaledDensity, text.textSize, 0.01f)
    }
}
