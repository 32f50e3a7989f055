/*
 * Walks the about screen and the link rows of the settings. It checks each intent the app starts
 * and, where one opens a screen, builds that screen from the intent. CommonEmptyActivity and
 * CommonActivity host the fragment named by the "fragment_name" extra, so one activity class shows
 * about, a settings page or a web page. The last row shows a dialog whose positive button puts an
 * account name on the clipboard.
 */
package xyz.bribeto.note.settings

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import xyz.bribeto.note.R
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.ui.activity.CommonActivity
import xyz.bribeto.note.ui.activity.CommonEmptyActivity
import xyz.bribeto.note.ui.fragment.AboutFragment
import xyz.bribeto.note.ui.fragment.WebviewFragment

/** About from the main menu; share, feedback, privacy page and "follow us" from the settings. */
@RunWith(RobolectricTestRunner::class)
class AboutAndLinksTest {

    @Test
    fun aboutShareFeedbackPrivacyAndFollowUs() {
        val main = startMainActivity().get()
        main.getMainFragment()!!.onOptionsItemSelected(main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_about))
        val aboutIntent = shadowOf(main).nextStartedActivity
        assertEquals(CommonEmptyActivity::class.java.name, aboutIntent.component!!.className)
        assertEquals(AboutFragment::class.java.name, aboutIntent.getStringExtra("fragment_name"))
        val about = Robolectric.buildActivity(CommonEmptyActivity::class.java, aboutIntent).setup().get()
        assertTrue(about.findViewById<TextView>(R.id.tv_version).text.contains("2.9.9"))

        val settings = openSettings(main)
        settings.findViewById<View>(R.id.tv_share).performClick()
        // The share row sends through a chooser; its wrapped intent carries the share_content
        // string as text.
        val share = shadowOf(settings).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(settings.getString(R.string.share_content), share.getStringExtra(Intent.EXTRA_TEXT))

        // no mail app: the feedback tap is refused by the system and the settings stay
        shadowOf(settings.application).checkActivities(true)
        settings.findViewById<View>(R.id.tv_market).performClick()
        shadowOf(settings.application).checkActivities(false)
        // With the checks off, the same tap is recorded, and its data is a mailto URI.
        settings.findViewById<View>(R.id.tv_market).performClick()
        assertEquals("mailto:feedback@note.example", shadowOf(settings).nextStartedActivity.dataString)

        settings.findViewById<View>(R.id.layout_private).performClick()
        val pageIntent = shadowOf(settings).nextStartedActivity
        assertEquals(WebviewFragment::class.java.name, pageIntent.getStringExtra("fragment_name"))
        // During setup the page activity loads its URL into the WebView, and the shadow reports
        // that URL as the last one loaded.
        val page = Robolectric.buildActivity(CommonActivity::class.java, pageIntent).setup().get()
        assertEquals("http://docs.example/note-help/privacy-zh.html", shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)

        // The follow-us row first asks in a dialog, and confirming copies an account name to the
        // clipboard.
        settings.findViewById<View>(R.id.layout_bp).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        val clipboard = settings.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("example_user", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
