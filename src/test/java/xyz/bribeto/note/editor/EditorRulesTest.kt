/*
 * Drives the note editor through Robolectric to check its editing rules: the undo and redo
 * history, Enter continuing list and heading markers, the bold short first line, and the editor
 * list's fixed height. Before each test the first-use flag is turned off, two notes are saved, and
 * MainActivity is opened straight on note a, so the first text block holds "一". Helpers from
 * EditorTestSupport find that block, type into it while keeping to the editor's 500 ms throttle,
 * and tap toolbar items. runClock lets delayed work finish before any text is read.
 */
package xyz.bribeto.note.editor

import android.content.Intent
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.View.MeasureSpec
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import xyz.bribeto.note.R
import xyz.bribeto.note.saveTestNote
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.ui.widget.DisableChangeSizeRecyclerView
import xyz.bribeto.note.util.ScreenUtils
import xyz.bribeto.note.util.SpUtils

/** The rules under editing: the undo/redo history, list continuation on Enter, the bold title line and the editor list's height. */
@RunWith(RobolectricTestRunner::class)
class EditorRulesTest {
    /**
     * Nullable so that tearDown can still run when setUp failed before the activity started.
     */
    private var controller: ActivityController<MainActivity>? = null
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Set before any note is saved or the activity started, so the app reads the flag as
        // already off when it launches.
        SpUtils.put("first_use", false)
        saveTestNote("a", "一", updatedAt = 1000)
        saveTestNote("b", "另一条", updatedAt = 2000)
        // The EDIT_NOTE action with extra_note_id opens the editor on note a directly, not on the
        // note list.
        controller = startMainActivity(Intent("xyz.bribeto.note.EDIT_NOTE").putExtra("extra_note_id", "a"))
        activity = controller!!.get()
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
    }

    /**
     * Taps a toolbar item, lets posted and delayed work run, then returns the first block's text,
     * so each assertion sees the state after the action.
     */
    private fun menu(id: Int): String {
        activity.tapMenu(id)
        runClock()
        return activity.textBlock().text.toString()
    }

    @Test
    fun undoAndRedoWalkTheTypedHistory() {
        assertEquals("一", menu(R.id.menu_undo)) // nothing before the opened text
        // Redo likewise changes nothing when nothing has been undone.
        assertEquals("一", menu(R.id.menu_redo))
        typeInto(activity.textBlock(), "二")
        typeInto(activity.textBlock(), "三")
        // Each typeInto call is its own history step because it waits past the throttle; from
        // "一二三" undo gives "一二", then "一", and a third undo stops at the opened text.
        assertEquals("一二", menu(R.id.menu_undo))
        assertEquals("一", menu(R.id.menu_undo))
        assertEquals("一", menu(R.id.menu_undo))
        assertEquals("一二", menu(R.id.menu_redo))
        // typing after an undo drops the states that could be redone
        typeInto(activity.textBlock(), "四")
        // Only the new step can be redone now: redo leaves "一二四" as it is, undo returns to "一二",
        // and redo brings back "一二四".
        assertEquals("一二四", menu(R.id.menu_redo))
        assertEquals("一二", menu(R.id.menu_undo))
        assertEquals("一二四", menu(R.id.menu_redo))
    }

    @Test
    fun enterContinuesListsAndHeadingsButNotEmptyOrFalseMarkers() {
        val block = activity.textBlock()
        block.requestFocus()
        // Sets the text and cursor, then sends a full Enter press (down, then up) to the focused
        // block and returns the text that results.
        fun enter(text: String, cursor: Int = text.length): String {
            block.setText(text)
            block.setSelection(cursor)
            block.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
            block.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
            return block.text.toString()
        }
        // Checklist markers are copied as they are, checked state included.
        assertEquals("- [ ] 买菜\n- [ ] ", enter("- [ ] 买菜"))
        assertEquals("- [x] 买菜\n- [x] ", enter("- [x] 买菜"))
        assertEquals("- 牛奶\n- ", enter("- 牛奶"))
        assertEquals("• 牛奶\n• ", enter("• 牛奶"))
        // A numbered item continues with the next number, so 3 becomes 4.
        assertEquals("3. 鸡蛋\n4. ", enter("3. 鸡蛋"))
        assertEquals("### 小节\n### ", enter("### 小节"))
        assertEquals("## 章\n## ", enter("## 章"))
        assertEquals("# 题\n# ", enter("# 题"))
        // the line is read up to the cursor; the new item starts at the cursor
        assertEquals("- 牛\n- 奶", enter("- 牛奶", 3))
        // Only the line holding the cursor is read for a marker.
        assertEquals("上一行\n- 牛奶\n- ", enter("上一行\n- 牛奶"))
        // a bare marker, a word before the dot, or plain text get a plain new line
        assertEquals("- \n", enter("- "))
        assertEquals("3. \n", enter("3. "))
        // "a." is not a number, so no numbered item is continued.
        assertEquals("a. b\n", enter("a. b"))
        assertEquals("牛奶\n", enter("牛奶"))
    }

    @Test
    fun editorListFirstLaidOutShortKeepsThatHeight() {
        // e.g. opened with the keyboard already up: shorter than the window less 100dp from the start
        val list = DisableChangeSizeRecyclerView(activity)
        // Half the window is below the window height less 100dp, so this first exact measure fixes
        // the list's height.
        val height = ScreenUtils.getWindowHeight() / 2
        list.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        assertEquals(height, list.measuredHeight)
    }

    @Test
    fun shortFirstLineIsBoldOnlyWhileALineBreakEndsIt() {
        val block = activity.textBlock()
        // Counts the StyleSpans over the whole block, so the result is the number of bold spans on
        // the text.
        val bold = { block.text.getSpans(0, block.length(), StyleSpan::class.java).size }
        // Typing a line break and then 二 after "一" makes "一" a short first line ended by a break,
        // which gets one bold span.
        typeInto(block, "\n二")
        val titled = bold()
        // Deleting the break at index 1 joins the lines into "一二"; once no break ends the first
        // line, the bold span is gone.
        block.text.delete(1, 2)
        runClock()
        assertEquals(listOf("一二", 1, 0), listOf(block.text.toString(), titled, bold()))
    }
}
