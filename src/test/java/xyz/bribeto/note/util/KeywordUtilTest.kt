/*
 * Checks KeywordUtil.highlightKeyword. It returns a SpannableString that carries a
 * ForegroundColorSpan of the given colour over every case-insensitive, literal match of the
 * keyword, and it drops the start of a long text before the first match.
 */
package xyz.bribeto.note.util

import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Search highlighting: literal, case-insensitive, every match coloured, long leads cut. */
@RunWith(RobolectricTestRunner::class)
class KeywordUtilTest {

    /**
     * Lists the text under each colour span, in the order getSpans returns them.
     */
    private fun highlighted(result: CharSequence): List<String> {
        val spans = (result as SpannableString).getSpans(0, result.length, ForegroundColorSpan::class.java)
        return spans.map { result.substring(result.getSpanStart(it), result.getSpanEnd(it)) }
    }

    @Test
    fun everyMatchIsColouredAndALongLeadIsCut() {
        val result = KeywordUtil.highlightKeyword(0xFFFF0000.toInt(), "0123456789abcdefNote and note", "NOTE")
        // The first match starts at index 16. The returned text begins five characters earlier, at
        // index 11, so bcdef is kept.
        assertEquals("bcdefNote and note", result.toString())
        assertEquals(listOf("Note", "note"), highlighted(result))
        assertEquals(0xFFFF0000.toInt(), (result as SpannableString).getSpans(0, result.length, ForegroundColorSpan::class.java)[0].foregroundColor)
    }

    @Test
    fun keywordIsTakenLiterally() {
        // Only the exact characters a.b(1) are coloured, not axb(1).
        assertEquals(listOf("a.b(1)"), highlighted(KeywordUtil.highlightKeyword(1, "axb(1) a.b(1)", "a.b(1)")))
        assertEquals(listOf("\\d+$"), highlighted(KeywordUtil.highlightKeyword(1, "12 \\d+$", "\\d+$")))
        // With no match, the text comes back with its content unchanged.
        assertEquals("无匹配", KeywordUtil.highlightKeyword(1, "无匹配", "x").toString())
    }
}
