/*
 * Runs the preview's style panel end to end with WebView URLs recorded, and checks that each
 * choice persists in the preview config and is applied again on reopening. The plain note gets
 * colour, size, alignment, border and postscript, then font, line height and background colour.
 * The markdown note gets a newly written CSS file. Constants.packageMatches is global and gates
 * the pro-only choices: the test turns it on and off, and the @After hook clears it. rowView and
 * clickRow force a layout on RecyclerViews that have not been drawn yet.
 */
package xyz.bribeto.note.preview

import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import xyz.bribeto.note.R
import xyz.bribeto.note.constant.Constants
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.ui.activity.CommonActivity
import xyz.bribeto.note.ui.activity.FullPreviewActivity
import xyz.bribeto.note.ui.activity.LoginActivity2
import xyz.bribeto.note.ui.fragment.ColorChooseFragment
import xyz.bribeto.note.ui.fragment.FontChooseFragment
import xyz.bribeto.note.ui.fragment.StyleBottomSheetDialogFragment
import xyz.bribeto.note.util.ConfigUtils
import xyz.bribeto.note.util.FileUtils
import java.io.File

/** The style panel of the preview; each change is saved and comes back on reopening. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class StylePanelTest {

    @After
    fun notPro() {
        // This runs after every test, a failing one too, so the global flag does not carry over
        // into later tests in the same process.
        Constants.packageMatches = false
    }

    @Test
    fun styleChangesAreSavedAndReappliedOnPlainAndMarkdownNotes() {
        // Two notes are saved, so every openPreview below waits for two rows.
        saveNote("plain", "标题\n第一行\n第二行", markdown = false, updatedAt = 2000)
        saveNote("md", "# 周报\n内容", markdown = true, updatedAt = 1000)
        // A real TTF is copied from the host's font directory into the app's font folder. The font
        // chooser then has an entry, and the saved fontPath can be compared with this file.
        val font = File(File(FileUtils.getNoteDir(), "font").apply { mkdirs() }, "dejavu.ttf")
        File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").copyTo(font)
        val main = startMainActivity().get()
        val app = RuntimeEnvironment.getApplication()

        var controller = openPreview(main, "标题", 2)
        var preview = controller.get()
        // The tap opens the style panel as a bottom sheet; settle lets its expand animation finish
        // before the state is read.
        preview.findViewById<View>(R.id.layout_preview).performClick()
        settle()
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(preview.findViewById<View>(R.id.layout_bottom)).state)
        var panel = fragment(preview, StyleBottomSheetDialogFragment::class.java).requireView()
        panel.findViewById<View>(R.id.color3).performClick()
        panel.findViewById<View>(R.id.fontBig).performClick()
        panel.findViewById<View>(R.id.align_center).performClick()
        panel.findViewById<View>(R.id.bg_border).performClick()
        panel.findViewById<View>(R.id.tv_preview_postscript).performClick()
        // The postscript tap opens an AlertDialog; confirm fills its EditText and presses the
        // positive button.
        confirm { findView(it, EditText::class.java)!!.setText("—— 小明") }
        // font, colour and line height belong to pro users: the others get the login screen
        panel.findViewById<View>(R.id.font2).performClick()
        // The login intent is taken from the queue so it does not linger there, and the font
        // chooser stays hidden.
        startNext(LoginActivity2::class.java)
        assertFalse(fragment(preview, FontChooseFragment::class.java).isVisible)

        // The flag is on only for the pro-only choices and is turned off again before the saved
        // config is read.
        Constants.packageMatches = true
        panel.findViewById<View>(R.id.lineSmall).performClick()
        panel.findViewById<View>(R.id.font2).performClick()
        // Picks the first font in the chooser, which must be the copied file, since fontPath is
        // asserted to equal it.
        clickRow(fragment(preview, FontChooseFragment::class.java).requireView().findViewById(R.id.recycler_view), 0)
        panel.findViewById<View>(R.id.color7).performClick()
        // color7 opens a colour chooser, and its entry at index 6 is what ends up in bgColor.
        clickRow(fragment(preview, ColorChooseFragment::class.java).requireView().findViewById(R.id.recycler_view), 6)
        Constants.packageMatches = false
        // The values are read from stored config, following the clicks: fontBig gives size 13,
        // align_center gives Gravity.CENTER, bg_border sets the border, and lineSmall gives 1.9.
        val saved = ConfigUtils.loadPreviewConfig(app)
        assertEquals(listOf(13, Gravity.CENTER, true, "—— 小明", font.absolutePath, 0xFFFFEBEE.toInt(), 1.9f),
            listOf(saved.textSize, saved.align, saved.hasBorder(), saved.noteScript, saved.fontPath, saved.bgColor, saved.lineHeight))

        // reopened, the preview shows the saved style
        controller.pause().stop().destroy()
        preview = openPreview(main, "标题", 2).get()
        val row = preview.findViewById<LinearLayout>(R.id.list_container).getChildAt(0).findViewById<TextView>(R.id.tv_line)
        // Text size is compared in pixels: 13 sp scaled by the display metrics, which gives 13 px
        // at a density of 1.0.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, app.resources.displayMetrics), row.textSize, 0.01f)
        assertEquals(Gravity.CENTER, row.gravity)
        assertEquals(1.9f, row.lineSpacingMultiplier, 0.001f)
        assertEquals(ContextCompat.getColor(app, R.color.previewTextColor3), row.currentTextColor)
        // This checks only that the typeface is not the default, not which font file backs it.
        assertNotSame(Typeface.DEFAULT, row.typeface)
        assertEquals(0xFFFFEBEE.toInt(), (preview.findViewById<View>(R.id.root_layout).background as ColorDrawable).color)
        assertEquals("—— 小明", preview.findViewById<TextView>(R.id.tv_script).text.toString())
        // With a border chosen, the border layout's background is something other than a plain
        // colour.
        assertFalse(preview.findViewById<View>(R.id.layout_border).background is ColorDrawable)

        // markdown: a new CSS file (an empty name is refused first), chosen from the CSS list
        val md = openPreview(main, "周报", 2).get()
        md.findViewById<View>(R.id.layout_preview).performClick()
        panel = fragment(md, StyleBottomSheetDialogFragment::class.java).requireView()
        panel.findViewById<View>(R.id.tv_css).performClick()
        // The CSS choice shows a popup window; its new-CSS entry starts the CSS editor in
        // CommonActivity.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.layout_new_css).performClick()
        val editCss = startNext(CommonActivity::class.java).get()
        val ok = editCss.findViewById<Toolbar>(R.id.toolbar).menu.getItem(0)
        // The first toolbar item saves. Pressed with the fields empty, it shows the empty-name
        // toast and the editor stays open.
        editCss.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, ok)
        assertEquals("名称不能为空", lastToast())
        assertFalse(editCss.isFinishing)
        editCss.findViewById<EditText>(R.id.et_name).setText("dark.css")
        editCss.findViewById<EditText>(R.id.et_content).setText("body{color:#eeeeee}")
        // Once name and content are filled in, saving finishes the editor.
        editCss.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, ok)
        assertTrue(editCss.isFinishing)
        panel.findViewById<View>(R.id.tv_css).performClick()
        // Reopening the popup lists the new file; its row is found by its text, because its
        // position is not fixed.
        val cssList = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recycler)
        clickRow(cssList, (0 until cssList.adapter!!.itemCount).first { findText(rowView(cssList, it), "dark.css") != null })
        assertEquals("dark.css", ConfigUtils.loadPreviewConfig(app).getCSSName())
        // Choosing the CSS reloads the markdown WebView, with the file's content inlined in a
        // style tag.
        assertTrue(shadowOf(markdownWebView(md)).lastLoadDataWithBaseURL.data.contains("<style type=\"text/css\">body{color:#eeeeee}"))
    }

    /**
     * Returns the first fragment of [type] in the preview's fragment manager, and fails when there
     * is none.
     */
    private fun <T : Fragment> fragment(preview: FullPreviewActivity, type: Class<T>): T =
        type.cast(preview.supportFragmentManager.fragments.first { type.isInstance(it) })

    /**
     * Works on the most recent dialog only, so it must follow the tap that opened it.
     */
    private fun confirm(fill: (View) -> Unit) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        fill(dialog.window!!.decorView)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMain()
    }
}

/** The row at [position], laid out if the list has not been yet (lists in popups and hidden panels). */
fun rowView(list: RecyclerView, position: Int): View {
    idleMain()
    // A list that has not been laid out has no view holders. Measuring and laying it out at 480 by
    // 2000 pixels binds the rows these lookups need.
    if (list.findViewHolderForAdapterPosition(position) == null) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
    }
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

fun clickRow(list: RecyclerView, position: Int) {
    rowView(list, position).performClick()
    // Idles after the click, so work posted by the click handler has run before the caller checks.
    idleMain()
}
