/*
 * Checks PrettyDateUtils against the current clock. formatRelative labels gaps in both directions
 * by the largest unit reached. formatDefault and formatDisplayTime label calendar days and dates.
 * Expected strings are built with SimpleDateFormat in the default locale, the same one the labels
 * are compared in.
 */
package xyz.bribeto.note.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Locale

/** How note times are shown: relative gaps, and today / yesterday / this year / older dates. */
@RunWith(RobolectricTestRunner::class)
class PrettyDateUtilsTest {

    /**
     * Milliseconds per minute; day is then 1,440 minutes, which is 86,400,000 ms.
     */
    private val minute = 60_000L
    private val day = 24 * 60 * minute

    @Test
    fun relativeGapsTakeTheLargestUnitReached() {
        val now = System.currentTimeMillis()
        assertEquals("刚刚", PrettyDateUtils.formatRelative(now - 30_000))
        // 90 minutes reaches one hour but not two, so the label is in hours, rounded down to 1.
        assertEquals("1小时前", PrettyDateUtils.formatRelative(now - 90 * minute))
        // 29 days is four whole weeks and one day. Weeks are reached but months are not.
        assertEquals("4周前", PrettyDateUtils.formatRelative(now - 29 * day))
        assertEquals("1年前", PrettyDateUtils.formatRelative(now - 400 * day))
        // now is read before the call, so the real gap shrinks slightly by the time the call runs.
        // The extra minute keeps it above three days.
        assertEquals("3天后", PrettyDateUtils.formatRelative(now + 3 * day + minute))
    }

    @Test
    fun displayTimeNamesTheDayOrTheDate() {
        val now = System.currentTimeMillis()
        fun pattern(p: String, time: Long) = SimpleDateFormat(p, Locale.getDefault()).format(time)
        assertEquals("今天 " + pattern("HH:mm", now), PrettyDateUtils.formatDefault(now))
        // With true, a time from today shows only the clock time, without the 今天 prefix.
        assertEquals(pattern("HH:mm", now), PrettyDateUtils.formatDisplayTime(now, true))
        assertEquals("昨天 " + pattern("HH:mm", now - day), PrettyDateUtils.formatDefault(now - day))
        assertEquals("前天 " + pattern("HH:mm", now - 2 * day), PrettyDateUtils.formatDefault(now - 2 * day))
        assertEquals(pattern("MM-dd", now - 2 * day), PrettyDateUtils.formatDisplayTime(now - 2 * day, true))
        val earlier = now - 10 * day
        // Ten days back may fall in the previous year in early January. In that case the month-day
        // form does not apply and the check is skipped.
        if (pattern("yyyy", earlier) == pattern("yyyy", now)) {
            assertEquals(pattern("M月d日", earlier), PrettyDateUtils.formatDefault(earlier))
        }
        // 800 days is more than two years back, so the year is always in the label.
        assertEquals(pattern("yyyy-MM-dd", now - 800 * day), PrettyDateUtils.formatDefault(now - 800 * day))
        assertEquals(pattern("yyyy-MM", now - 800 * day), PrettyDateUtils.formatDisplayTime(now - 800 * day, true))
        // formatDefault labels even one minute ahead as 未来, unlike formatRelative's counted future
        // gaps.
        assertEquals("未来", PrettyDateUtils.formatDefault(now + minute))
    }
}
