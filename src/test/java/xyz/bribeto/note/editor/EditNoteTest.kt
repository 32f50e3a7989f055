/*
 * Drives the editor of MainActivity on two saved notes: a with the older updatedAt and b with the
 * newer, so the list shows b first and a second. Each test reaches the editor either by tapping a
 * list row or by an EDIT_NOTE intent. It then acts on the text block, the toolbar menu or the
 * formatter sheet, and waits for the database to catch up, because saves are not immediate.
 * tearDown ends each activity so that no pending save runs into the next test.
 */
package xyz.bribeto.note.editor

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.raizlabs.android.dbflow.config.FlowManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import xyz.bribeto.note.R
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.model.Note
import xyz.bribeto.note.saveTestNote
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.tapNote
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.ui.fragment.EditorFormatterDialog
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.waitUntil

/** Open a note, type (autosave, undo/redo), the markdown tools, the formatter sheet. */
@RunWith(RobolectricTestRunner::class)
class EditNoteTest {
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        SpUtils.put("first_use", false)
        saveTestNote("a", "购物", updatedAt = 1000)
        saveTestNote("b", "另一条", updatedAt = 2000)
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
    }

    private fun detail(id: String) = NoteDao.getActiveNote(id).detail

    @Test
    fun listTapOpensNoteTypingSavesUndoRedoAndListShowsChange() {
        touchMode()
        controller = startMainActivity()
        val activity = controller!!.get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Newest first: b (2000) above a (1000).
        assertEquals(listOf("另一条", "购物"), listOf(activity.listTitle(0), activity.listTitle(1)))

        tapNote(list, 1)
        assertEquals("购物", activity.textBlock().text.toString())
        // Typing goes at the end of the existing text, and the save follows with no explicit step.
        typeInto(activity.textBlock(), "清单")
        waitUntil { detail("a") == "购物清单" }
        typeInto(activity.textBlock(), "\n牛奶")
        waitUntil { detail("a") == "购物清单\n牛奶" }

        activity.tapMenu(R.id.menu_undo)
        runClock()
        assertEquals("购物清单", activity.textBlock().text.toString())
        activity.tapMenu(R.id.menu_redo)
        runClock()
        assertEquals("购物清单\n牛奶", activity.textBlock().text.toString())
        activity.tapMenu(R.id.menu_undo)
        runClock()
        // menu_send stores the text now on screen, so the database goes back to the undone state.
        activity.tapMenu(R.id.menu_send) // saves the undone text (and opens the preview)
        waitUntil { detail("a") == "购物清单" }

        activity.onBackPressed()
        // Saving gave a the newest updatedAt, so its row now comes first.
        waitUntil { activity.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)
            ?.itemView?.findViewById<TextView>(R.id.title)?.text.toString() == "购物清单" }
        assertEquals("另一条", activity.listTitle(1))
    }

    @Test
    fun markdownToolsAndEnterEditTheText() {
        controller = startMainActivity(Intent("xyz.bribeto.note.EDIT_NOTE").putExtra("extra_note_id", "a"))
        val activity = controller!!.get()
        val block = activity.textBlock()
        block.requestFocus()
        // Sets the text and the selection fresh for each tool, so each result depends on that one
        // tool alone.
        fun tool(id: Int, text: String, start: Int, end: Int = start): String {
            block.setText(text)
            block.setSelection(start, end)
            activity.editorTool(id).performClick()
            return block.text.toString()
        }
        // Bold wraps the selection 0..2, giving six characters, and leaves the caret at 4, just
        // before the closing stars.
        assertEquals("**购物**", tool(R.id.tool_bold, "购物", 0, 2))
        assertEquals(4, block.selectionStart)
        assertEquals("`购物`", tool(R.id.tool_code, "购物", 0, 2))
        // With the caret at the end of a line, the block tools start on a new line.
        assertEquals("购物\n```\n\n```\n", tool(R.id.tool_code_block, "购物", 2))
        assertEquals("购物\n>", tool(R.id.tool_quote, "购物", 2))
        assertEquals("# ", tool(R.id.tool_h1, "", 0))
        assertEquals("购物\n## ", tool(R.id.tool_h2, "购物", 2))
        // At the start of a non-empty line, the heading prefix goes in front of its text.
        assertEquals("### 购物", tool(R.id.tool_h3, "购物", 0))
        assertEquals("购物\n- ", tool(R.id.tool_list, "购物", 2))
        assertEquals("购物\n1. ", tool(R.id.tool_list_number, "购物", 2))
        assertEquals("购物    ", tool(R.id.tool_indent, "购物", 2))
        assertEquals("购物\n- [ ] ", tool(R.id.tool_todo, "购物", 2))
        assertEquals("购物\n- [x] ", tool(R.id.tool_todo_done, "购物", 2))
        // Time and date depend on the clock, so only their shape and the spaces around them are
        // checked.
        assertTrue(tool(R.id.tool_time, "购物", 2).matches(Regex("购物 \\d\\d:\\d\\d ")))
        assertTrue(tool(R.id.tool_date, "购物", 2).matches(Regex("购物 \\d{4}-\\d\\d-\\d\\d ")))
        tool(R.id.tool_left, "购物", 2)
        // tool_left moves the caret back from 2 to 1, and tool_right then returns it to 2.
        assertEquals(1, block.selectionStart)
        activity.editorTool(R.id.tool_right).performClick()
        assertEquals(2, block.selectionStart)

        // Enter on a list line continues the list; the text is saved after the typing pause
        Thread.sleep(550)
        block.setText("- 牛奶")
        block.setSelection(block.length())
        // Enter arrives as a key down and up pair, so the editor's own key handling is what
        // continues the list marker.
        block.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        block.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        assertEquals("- 牛奶\n- ", block.text.toString())
        runClock()
        waitUntil { detail("a") == "- 牛奶\n- " }
    }

    @Test
    fun formatterChangesLinesIndentAndTextSize() {
        // A note with two lines, two empty lines and a table row that starts with a full-width
        // space.
        saveTestNote("c", "第一行\n第二行\n\n\n|　甲|乙|", updatedAt = 3000) // a table row: pipes are no line breaks
        controller = startMainActivity()
        val activity = controller!!.get()
        tapNote(activity.findViewById(R.id.recyclerView), 0)

        val sheet = activity.openFormatter()
        sheet.findViewById<View>(R.id.action_remove_line).performClick()
        // remove_line drops every empty line.
        assertEquals("第一行\n第二行\n|　甲|乙|", activity.editFragment().content)
        sheet.findViewById<View>(R.id.action_add_line).performClick()
        // add_line puts one empty line between each pair of lines.
        assertEquals("第一行\n\n第二行\n\n|　甲|乙|", activity.editFragment().content)
        sheet.findViewById<View>(R.id.action_indent).performClick()
        // Indent puts two full-width spaces before every non-empty line after the first, and the
        // table row is indented as one line.
        assertEquals("第一行\n\n　　第二行\n\n　　|　甲|乙|", activity.editFragment().content)
        sheet.findViewById<View>(R.id.action_un_indent).performClick()
        assertEquals("第一行\n\n第二行\n\n|　甲|乙|", activity.editFragment().content)
        sheet.findViewById<View>(R.id.action_indent).performClick()
        runClock()
        // The sheet changes the fragment's content at once; the text block shows it only after
        // runClock.
        assertEquals("第一行\n\n　　第二行\n\n　　|　甲|乙|", activity.textBlock().text.toString())

        sheet.findViewById<View>(R.id.action_add_text_size).performClick()
        // One step up gives 16 and two steps down from there give 14, so each step is one.
        assertEquals(16, SpUtils.get<Int>("editor_fontsize", 0))
        sheet.findViewById<View>(R.id.action_minus_text_size).performClick()
        sheet.findViewById<View>(R.id.action_minus_text_size).performClick()
        assertEquals(14, SpUtils.get<Int>("editor_fontsize", 0))
        runClock()
        // textSize is in pixels, and dividing it by scaledDensity gives back the 14 sp that the
        // preference holds.
        assertEquals(14f, activity.textBlock().textSize / activity.resources.displayMetrics.scaledDensity, 0.01f)

        activity.onBackPressed() // leaving the editor saves the formatted text
        waitUntil { detail("c") == "第一行\n\n　　第二行\n\n　　|　甲|乙|" }
    }

    @Test
    fun overflowButtonOpensFormatterOnlyWhileEditing() {
        controller = startMainActivity()
        val activity = controller!!.get()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        fun overflowButton(): View {
            val menuView = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ActionMenuView>().single()
            // The overflow button is the last child of the toolbar's ActionMenuView.
            return menuView.getChildAt(menuView.childCount - 1)
        }
        fun formatters() = activity.supportFragmentManager.fragments.filterIsInstance<EditorFormatterDialog>()

        tapNote(activity.findViewById(R.id.recyclerView), 0)
        activity.invalidateOptionsMenu() // the editor's menu is built again while it is open
        idleMain()
        overflowButton().performClick()
        idleMain()
        // single() fails unless the overflow tap opened exactly one formatter sheet.
        formatters().single().dismiss()
        idleMain()

        // back on the list, the same toolbar button shows the list's own menu
        activity.onBackPressed()
        runClock()
        overflowButton().performClick()
        idleMain()
        // The toolbar reports its overflow menu as open, and no sheet was added.
        assertTrue(toolbar.isOverflowMenuShowing)
        assertTrue(formatters().isEmpty())
    }

    @Test
    fun aSaveThatFailsIsShown() {
        touchMode()
        controller = startMainActivity()
        val activity = controller!!.get()
        tapNote(activity.findViewById(R.id.recyclerView), 1)
        // the database refuses to change notes, as a full disk does
        val db = FlowManager.getModelAdapter(Note::class.java).databaseDefinition.writableDatabase
        // The trigger aborts every UPDATE on Note, so a save of an existing note fails while reads
        // still work.
        db.execSQL("CREATE TRIGGER full BEFORE UPDATE ON Note BEGIN SELECT RAISE(ABORT, 'disk full'); END")
        typeInto(activity.textBlock(), "清单")
        waitUntil { (ShadowToast.getLatestToast()?.view as? TextView)?.text == activity.getString(R.string.save_fail) }
        // The failed save left the stored detail as it was.
        assertEquals("购物", detail("a"))
        // once there is room again, the next save goes through
        db.execSQL("DROP TRIGGER full")
        typeInto(activity.textBlock(), "好")
        // The saved text includes the edit whose save failed, so the editor kept that edit and
        // wrote it with the next save.
        waitUntil { detail("a") == "购物清单好" }
    }
}
