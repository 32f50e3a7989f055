/*
 * Walks the passcode feature through Settings, the note editor and the locked-note tap in one
 * test. Started activities are only recorded under Robolectric, so each screen the app opens is
 * read from the shadow's next started intent and built by hand. The main looper clock is advanced
 * by fixed amounts so posted delays run. Order matters: the passcode is set first, and its md5
 * under lock_psd is what unlocking and clearing both check against.
 */
package xyz.bribeto.note.passcode

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import xyz.bribeto.note.R
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.saveTestNote
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.tapNote
import xyz.bribeto.note.ui.activity.CommonActivity
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.ui.activity.PasscodeActivity
import xyz.bribeto.note.ui.fragment.EditFragment
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.util.StringUtils
import xyz.bribeto.note.waitUntil
import java.time.Duration

/** A passcode is set in Settings, a locked note opens only with it, and the lock is cleared. */
@RunWith(RobolectricTestRunner::class)
class PasscodeTest {

    /**
     * Keypad buttons indexed by digit, so digits[3] is the button for 3.
     */
    private val digits = intArrayOf(R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4,
        R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9)

    /**
     * Advances the paused main looper's clock, running whatever posted work falls due within that
     * time.
     */
    private fun runClock(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The PasscodeActivity that [from] has just started. */
    private fun passcodeScreen(from: Activity): PasscodeActivity {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(PasscodeActivity::class.java.name, intent.component!!.className)
        // Replays the recorded intent into a real activity, since starting it only recorded it.
        return Robolectric.buildActivity(PasscodeActivity::class.java, intent).setup().get()
    }

    private fun type(screen: Activity, code: String) {
        // Each char picks its button by subtracting '0', e.g. '4' - '0' = 4; a char outside 0-9
        // would index outside the array.
        code.forEach { screen.findViewById<View>(digits[it - '0']).performClick() }
        // Runs once after the whole code is tapped, so the screen's handling of the entry is done
        // before the caller checks the result.
        runClock(500)
    }

    private fun openSettings(main: MainActivity): ActivityController<CommonActivity> {
        main.findViewById<View>(R.id.layout_setting).performClick()
        runClock(400)
        val settings = Robolectric.buildActivity(CommonActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        runClock(200)
        return settings
    }

    private fun editor(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("edit") as EditFragment?

    @Test
    fun passcodeIsSetOpensLockedNotesAndIsCleared() {
        SpUtils.put("first_use", false)
        // Later steps tap position 0 and expect n1, the note with the larger updatedAt.
        saveTestNote("n1", "私密", "", 2000)
        saveTestNote("n2", "公开", "", 1000)
        val main = startMainActivity().get()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount == 2 }

        // Settings' lock row sets a passcode, entered twice; its md5 is kept.
        var settings = openSettings(main)
        settings.get().findViewById<View>(R.id.layout_lock).performClick()
        var screen = passcodeScreen(settings.get())
        type(screen, "1234")
        // The second identical entry confirms the code; only then are its md5 stored and the
        // screen finished.
        type(screen, "1234")
        assertEquals(StringUtils.md5("1234"), SpUtils.get("lock_psd", ""))
        assertEquals(true, screen.isFinishing)
        // Settings is torn down so the following taps reach the main list.
        settings.pause().stop().destroy()

        // The editor header's lock icon locks the note.
        tapNote(list, 0)
        waitUntil { editor(main)?.isResumed == true }
        runClock(1000)
        editor(main)!!.requireView().findViewById<View>(R.id.iv_lock).performClick()
        // Leaving the editor ends this step; the wait needs both the fragment gone and n1 stored
        // as locked.
        main.onBackPressed()
        waitUntil { editor(main) == null && NoteDao.getNoteById("n1").lock }

        // A tap on the locked note asks for the passcode: a wrong one opens nothing, the right one
        // opens the note.
        tapNote(list, 0)
        screen = passcodeScreen(main)
        type(screen, "4321")
        // A wrong code leaves the passcode screen open and no editor attached.
        assertFalse(screen.isFinishing)
        assertNull(editor(main))
        type(screen, "1234")
        waitUntil { editor(main)?.isResumed == true }
        assertEquals("n1", editor(main)!!.noteId)
        main.onBackPressed()
        waitUntil { editor(main) == null }

        // Turning the lock off asks for the passcode, clears it and unlocks every note.
        settings = openSettings(main)
        assertEquals(true, settings.get().findViewById<SwitchCompat>(R.id.cb_lock).isChecked)
        settings.get().findViewById<View>(R.id.layout_lock).performClick()
        screen = passcodeScreen(settings.get())
        type(screen, "1234")
        // The default differs from the expected empty value, so the wait passes only once lock_psd
        // is stored cleared and n1 is no longer locked.
        waitUntil { SpUtils.get("lock_psd", "x") == "" && !NoteDao.getNoteById("n1").lock }
    }
}
