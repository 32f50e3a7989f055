/*
 * Drives the sharing of a note end to end. From the editor's formatter dialog, text goes out
 * through a chooser and to the clipboard. From the preview, the note is saved as an image, shared
 * through the app's FileProvider, and its text is copied. The first test makes a chooser
 * resolvable and sets an external storage root before the main activity starts. The second test
 * blocks saving by putting a plain file where the picture folder must go, and checks that only the
 * failure text appears.
 */
package xyz.bribeto.note.preview

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.view.View
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import xyz.bribeto.note.R
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.ui.activity.FullPreviewActivity
import xyz.bribeto.note.ui.fragment.EditFragment
import xyz.bribeto.note.ui.fragment.EditorFormatterDialog
import xyz.bribeto.note.waitUntil
import java.io.File

/** The note as text (share, copy) from the editor, and the preview as an image (save, share). */
@RunWith(RobolectricTestRunner::class)
class ShareTest {

    @Test
    fun textGoesToChooserOrClipboardAndPreviewImageIsSavedAndShared() {
        val app = RuntimeEnvironment.getApplication()
        // the device's own chooser and the storage root that the FileProvider paths start from
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_CHOOSER), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "android"; name = "com.android.internal.app.ChooserActivity" }
        })
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        // done = false, so tapping the row opens the editor rather than the preview.
        saveNote("n1", "购物清单\n牛奶 两盒", markdown = false, updatedAt = 1000, done = false)
        val main = startMainActivity().get()
        tapNoteRow(main, "购物清单", 1)
        waitUntil { main.supportFragmentManager.findFragmentByTag("edit") != null }
        val editor = main.supportFragmentManager.findFragmentByTag("edit") as EditFragment
        // This is called again before each action, so every action starts from a freshly opened
        // formatter dialog: it opens the toolbar's more menu and waits until the dialog has a
        // view.
        val formatter = {
            editor.onOptionsItemSelected(main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_more))
            waitUntil { main.supportFragmentManager.fragments.any { it is EditorFormatterDialog && it.view != null } }
            main.supportFragmentManager.fragments.first { it is EditorFormatterDialog }.requireView()
        }

        formatter().findViewById<View>(R.id.action_share_text).performClick()
        // The chooser wraps the send intent in EXTRA_INTENT, and that intent carries the note's
        // full text, title line included.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("购物清单\n牛奶 两盒", send.getStringExtra(Intent.EXTRA_TEXT))

        formatter().findViewById<View>(R.id.action_copy).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The editor's copy keeps both the title and the body line, unlike the preview's copy at
        // the end.
        assertEquals("购物清单\n牛奶 两盒", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("已复制到剪贴板", lastToast())

        // Sharing as a picture goes through the full preview activity rather than sharing at once.
        formatter().findViewById<View>(R.id.action_share_picture).performClick()
        val preview = startNext(FullPreviewActivity::class.java).get()
        preview.findViewById<View>(R.id.layout_save).performClick()
        val root = preview.findViewById<View>(R.id.root_layout)
        // The save may finish after the click returns, so the wait ends only when the success text
        // shows in the root layout.
        waitUntil { findText(root, "保存成功") != null }
        // single() fails unless exactly one file lands in Pictures/Note, and its name must be
        // Note_ followed by digits and a .jpg suffix.
        val image = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Note").listFiles()!!.single()
        assertTrue(image.name.matches(Regex("Note_\\d+\\.jpg")) && image.length() > 0)
        // The saved file is announced to the media scanner with a file URI that points at it.
        val scan = shadowOf(app).broadcastIntents.last { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }
        assertEquals(Uri.fromFile(image), scan.data)

        preview.findViewById<View>(R.id.layout_other).performClick()
        val shareImage = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "image/*"), listOf(shareImage.action, shareImage.type))
        val uri = shareImage.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The authority must be the app's FileProvider. Querying the URI returns the saved file's
        // name and byte size, which shows it serves that same file.
        assertEquals("xyz.bribeto.note.fileprovider", uri.authority)
        app.contentResolver.query(uri, null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals(listOf(image.name, image.length()), listOf(it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME)), it.getLong(it.getColumnIndex(OpenableColumns.SIZE))))
        }

        // QQ is not on this device
        preview.findViewById<View>(R.id.layout_qq).performClick()
        // With no handler for that share target, the app shows a toast instead of starting
        // anything.
        assertEquals("没有找到应用", lastToast())
        preview.findViewById<View>(R.id.layout_copy).performClick()
        // The preview's copy gives only the body line, without the title.
        assertEquals("牛奶 两盒", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun previewImageThatCannotBeWrittenIsNotReportedAsSaved() {
        // a file where the Pictures/Note folder should be, so no image can be written there
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Note").writeText("")
        // Left as done by default, so the row tap opens the preview directly.
        saveNote("n1", "购物清单\n牛奶 两盒", markdown = false, updatedAt = 1000)
        val preview = openPreview(startMainActivity().get(), "购物清单", 1).get()
        preview.findViewById<View>(R.id.layout_save).performClick()
        val root = preview.findViewById<View>(R.id.root_layout)
        waitUntil { findText(root, "保存失败") != null }
        // This is checked after the failure text appears, so a success text shown alongside it
        // would still be caught.
        assertNull(findText(root, "保存成功"))
    }
}
