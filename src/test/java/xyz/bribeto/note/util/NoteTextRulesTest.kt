/*
 * Checks how NoteUtils reads note text, in which each image is an inline tag of the form <image
 * w=.. h=.. describe=.. name=..> between runs of plain text. One shared sample feeds segment
 * parsing, title and summary; the other cases use their own literals. The image-list test writes
 * one image into the app's image directory, so that collectImageNames meets both a stored file and
 * a missing one.
 */
package xyz.bribeto.note.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xyz.bribeto.note.model.Note
import xyz.bribeto.note.model.NoteImageView
import xyz.bribeto.note.model.NoteTextView
import java.io.File

/** NoteUtils' rules for note text: segments, title, summary, character count and image list. */
@RunWith(RobolectricTestRunner::class)
class NoteTextRulesTest {

    /**
     * Two text runs and two image tags, the second with an empty describe, so the segments
     * alternate text, image, text, image.
     */
    private val text = "第一段\n<image w=640 h=480 describe=一只猫 name=cat.jpg>中间<image w=1 h=2 describe= name=b.png>"

    @Test
    fun textSplitsIntoTextAndImageSegmentsAndJoinsBack() {
        val segments = NoteUtils.parseContentSegments(text)
        assertEquals(listOf("第一段\n", "<image w=640 h=480 describe=一只猫 name=cat.jpg>", "中间", "<image w=1 h=2 describe= name=b.png>"),
            segments.map { if (it is NoteTextView) it.content else (it as NoteImageView).content })
        val cat = segments[1] as NoteImageView
        assertEquals(listOf<Any>(640, 480, "一只猫", "cat.jpg"), listOf(cat.width, cat.height, cat.describe, cat.name))
        val empty = segments[3] as NoteImageView
        // An empty describe= parses to an empty string, and parsing goes on to read name.
        assertEquals(listOf<Any>(1, 2, "", "b.png"), listOf(empty.width, empty.height, empty.describe, empty.name))

        // parseNoteViews gives each segment a type, 0 for text and 1 for an image. Joining their
        // contents rebuilds the input exactly, tags included.
        val views = NoteUtils.parseNoteViews(text)
        assertEquals(listOf(0, 1, 0, 1), views.map { it.type })
        assertEquals(text, views.joinToString("") { it.content })
        // Empty text gives null from parseContentSegments but an empty list from parseNoteViews.
        assertNull(NoteUtils.parseContentSegments(""))
        assertEquals(0, NoteUtils.parseNoteViews("").size)
    }

    @Test
    fun titleAndSummaryComeFromTheText() {
        assertEquals("第一段", NoteUtils.extractTitle(text))
        assertEquals("中间", NoteUtils.extractSummary(text))
        // Leading blank lines and spaces are skipped, so the title is the first non-empty line,
        // trimmed.
        assertEquals("标题", NoteUtils.extractTitle("\n\n  标题\n正文"))
        // Titles are cut to 50 characters and summaries to 30.
        assertEquals("x".repeat(50), NoteUtils.extractTitle("x".repeat(80)))
        assertEquals("x".repeat(30), NoteUtils.extractSummary("x".repeat(80)))
        // When the first line is an image, the title is the fixed text [图片]. A note made only of
        // an image gets [图片便签] as its summary.
        assertEquals("[图片]", NoteUtils.extractTitle("<image w=1 h=2 describe=d name=a.png>\n![图](b.png)"))
        assertEquals("[图片便签]", NoteUtils.extractSummary("<image w=1 h=2 describe=d name=a.png>"))
        assertEquals("No title", NoteUtils.extractTitle("\n\n"))
        // A single line is used entirely as the title, which leaves an empty summary. Text made
        // only of line breaks falls back to No title and No summary.
        assertEquals("", NoteUtils.extractSummary("标题"))
        assertEquals("No summary", NoteUtils.extractSummary("\n\n"))
        // Both the ideographic space U+3000 and ASCII spaces are trimmed at the ends, and a run of
        // them between words becomes one space.
        assertEquals("a b", NoteUtils.trimWhitespace("\u3000 a \u3000 b "))
    }

    @Test
    fun charCountSkipsSpacesAndLineBreaks() {
        // Only a, b, c, d, e and the zero-width space U+200B are counted, giving 6. The ASCII
        // space, line break, ideographic space and tab are skipped.
        assertEquals(6, countNoteChars("\u200Bab c\n\u3000d\te"))
        // null counts as zero characters.
        assertEquals(0, countNoteChars(null))
    }

    @Test
    fun imageListSplitsStoredNamesAndDecodesLinks() {
        // Only here.png exists on disk. gone.png is left out of the stored list, while the web
        // link is kept regardless of what the disk holds.
        File(FileUtils.getImagePath("here.png")).writeText("png")
        val url = "https://img.example/a b.png"
        val stored = NoteUtils.collectImageNames(
            "<image w=1 h=1 describe=d name=here.png>x<image w=1 h=1 describe=d name=gone.png><image w=1 h=1 describe=d name=$url>")
        val note = Note()
        note.images = stored
        // getImageList returns the link with its literal space, exactly as url has it.
        assertEquals(listOf("here.png", url), note.getImageList())
        // A blank images value yields null, not an empty list.
        note.images = " "
        assertNull(note.getImageList())
    }
}
