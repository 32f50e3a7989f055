/*
 * Follows images through the editor. An image is chosen from the gallery or shot with a camera
 * app, cropped, and written into the note as an image tag with its size and file name. It is then
 * shown in an image row, opened in a viewer and deleted. Before each test, shared storage is
 * rooted at the parent of Downloads, two notes are saved, and a 40x30 PNG is written and served by
 * DeviceImages, so the gallery shows tile 0 for the camera and tile 1 for that image. Started
 * activities are run by hand through runForResult and shootWithCamera, with the crop screen as the
 * last step of each pick. Note text is read back from NoteDao with waitUntil, because the editor
 * saves asynchronously.
 */
package xyz.bribeto.note.editor

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.io.FileOutputStream
import xyz.bribeto.note.R
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.saveTestNote
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.tapNote
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.ui.adapter.NoteImageViewViewProvider
import xyz.bribeto.note.ui.widget.gallery.GridImageActivity
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.waitUntil

/** An image from the gallery or the camera, cropped, put into the note, shown, opened, deleted. */
@RunWith(RobolectricTestRunner::class)
class ImageTest {
    private var controller: ActivityController<MainActivity>? = null
    private lateinit var activity: MainActivity
    /**
     * A getter, so each use looks up the note list view of the current activity.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.recyclerView)

    @Before
    fun setUp() {
        // a device's shared storage: the Note folder sits beside Download, under the storage root
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        SpUtils.put("first_use", false)
        saveTestNote("a", "游记", updatedAt = 1000)
        saveTestNote("b", "菜谱", updatedAt = 2000)
        // This 40x30 image is the gallery's only picture, and its size is what note a's tag must
        // carry.
        DeviceImages.install(writeDeviceImage("山.png", 40, 30))
        controller = startMainActivity()
        activity = controller!!.get()
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
    }

    /**
     * Captures the width, the height and the numeric PNG file name, and expects an empty describe
     * attribute. A 40x30 pick gives the groups 40, 30 and the file name.
     */
    private val imageTag = Regex("<image w=(\\d+) h=(\\d+) describe= name=(\\d+\\.png)>")

    /**
     * Returns the first attached row whose holder is an image view holder, skipping the text-block
     * rows around it.
     */
    private fun imageRow() = activity.editorList().let { rv ->
        (0 until rv.childCount).map { rv.getChildViewHolder(rv.getChildAt(it)) }.first { it is NoteImageViewViewProvider.ViewHolder }.itemView
    }

    /** A camera app: it writes its photo to the Uri in EXTRA_OUTPUT and returns RESULT_OK. */
    private fun installCamera() {
        // The package and class names are only labels: the test answers the capture intent itself
        // in shootWithCamera.
        val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "camera.Shoot" } }
        // Registered so that the package manager resolves ACTION_IMAGE_CAPTURE to an app.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)
    }

    private fun shootWithCamera(gallery: GridImageActivity, width: Int, height: Int) {
        // The capture intent that the camera tile's tap started.
        val shot = shadowOf(gallery).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.action)
        val output = shot.intent.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("xyz.bribeto.note.fileprovider", output.authority)
        // the camera gets write access to the photo file through the FileProvider Uri
        val photo = File(gallery.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!)
        FileOutputStream(photo).use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The returned Intent is empty, so only the file named in EXTRA_OUTPUT holds the photo.
        shadowOf(gallery).receiveResult(shot.intent, Activity.RESULT_OK, Intent())
        runForResult<Activity>(gallery) // the crop screen
    }

    @Test
    fun pickedAndShotImagesAreInsertedShownOpenedAndDeleted() {
        // note a: a picture from the gallery (tile 0 is the camera, tile 1 the first image)
        tapNote(list, 1)
        activity.editorTool(R.id.tool_img).performClick()
        // Taps the first image tile, runs the crop screen, and lets the result reach the editor.
        activity.pickFromGallery(1)
        // The tag arrives only after an asynchronous save, so the test polls the stored detail.
        waitUntil { imageTag.containsMatchIn(NoteDao.getActiveNote("a").detail) }
        val tagA = imageTag.find(NoteDao.getActiveNote("a").detail)!!
        // The tag keeps the picked image's size: 40 by 30, as written in setUp.
        assertEquals(listOf("40", "30"), tagA.groupValues.subList(1, 3))
        // The tag's name points to a file in the app's image path. A length over 10 rules out an
        // empty file.
        assertTrue(File(FileUtils.getImagePath(tagA.groupValues[3])).length() > 10)
        assertTrue(NoteDao.getActiveNote("a").hasImage)
        // Leaving the editor makes note a the newest note, so it moves to row 0.
        activity.onBackPressed()

        // note b (now second: a was just changed): a photo from the camera
        installCamera()
        tapNote(list, 1)
        assertEquals("菜谱", activity.textBlock().text.toString())
        activity.editorTool(R.id.tool_img).performClick()
        runForResult<GridImageActivity>(activity) { gallery ->
            gallery.findViewById<RecyclerView>(R.id.grid).findViewHolderForAdapterPosition(0)!!
                .itemView.findViewById<View>(R.id.tv_click).performClick()
            // A 60x20 photo differs from the gallery's 40x30 image, so tag B shows that the camera
            // path was taken.
            shootWithCamera(gallery, 60, 20)
        }
        waitUntil { imageTag.containsMatchIn(NoteDao.getActiveNote("b").detail) }
        val tagB = imageTag.find(NoteDao.getActiveNote("b").detail)!!
        assertEquals(listOf("60", "20"), tagB.groupValues.subList(1, 3))
        val fileB = File(FileUtils.getImagePath(tagB.groupValues[3]))
        assertTrue(fileB.exists())

        // shown in the note
        runClock()
        val row = imageRow()
        // The image loads while the main clock moves forward, so the loop advances the clock 20 ms
        // at a time until the ImageView has a drawable.
        waitUntil { runClock(20); row.findViewById<ImageView>(R.id.iv_img_item).drawable != null }

        // "see" hands the file to a viewer through the FileProvider
        row.findViewById<View>(R.id.iv_img_see).performClick()
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("image/*", view.type)
        assertEquals("xyz.bribeto.note.fileprovider", view.data!!.authority)
        // The viewer's Uri ends in /images/ plus the same file name as tag B.
        assertTrue(view.data!!.path!!.endsWith("/images/" + fileB.name))

        // "delete" (behind a tap on the picture) removes the file and the tag
        row.findViewById<View>(R.id.iv_img_blur).performClick()
        row.findViewById<View>(R.id.iv_img_del).performClick()
        waitUntil { !imageTag.containsMatchIn(NoteDao.getActiveNote("b").detail) }
        // The image file is removed from storage along with the tag.
        assertFalse(fileB.exists())
        // trim() allows for line breaks that may remain where the tag stood.
        assertEquals("菜谱", NoteDao.getActiveNote("b").detail.trim())
        // Note a's image file survives, because the delete removed only the file named by b's tag.
        assertTrue(File(FileUtils.getImagePath(tagA.groupValues[3])).exists())
    }

    @Test
    fun cameraTileAsksForTheCameraWhenOnlyStorageIsGranted() {
        installCamera()
        // CAMERA is denied, so the camera tile must ask for it before it starts a capture.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        tapNote(list, 1)
        activity.editorTool(R.id.tool_img).performClick()
        runForResult<GridImageActivity>(activity) { gallery ->
            gallery.findViewById<RecyclerView>(R.id.grid).findViewHolderForAdapterPosition(0)!!
                .itemView.findViewById<View>(R.id.tv_click).performClick()
            // the camera waits: what the tap started is the permission request
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(gallery).nextStartedActivityForResult.intent.action)
            // Records the request code and the permissions asked for, which the callback below
            // needs.
            val request = shadowOf(gallery).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
            // The permission is granted first, then onRequestPermissionsResult is called by hand,
            // since no system dialog answers in the test. The gallery then starts the capture
            // intent.
            gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(gallery).nextStartedActivityForResult.intent.action)
        }
    }

    @Test
    fun cancelledPickChangesNothing() {
        // A snapshot of the image directory before the pick, compared at the end.
        val images = File(FileUtils.getImagesDir()).list()!!.toList()
        tapNote(list, 1)
        activity.editorTool(R.id.tool_img).performClick()
        // Back in the gallery ends the pick without choosing an image.
        val gallery = runForResult<GridImageActivity>(activity) { it.onBackPressed() }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).resultCode)
        runClock()
        // Both the fragment's content and the saved detail are still "游记", with no tag added.
        assertEquals("游记", activity.editFragment().content)
        assertEquals("游记", NoteDao.getActiveNote("a").detail)
        assertNotNull(activity.textBlock())
        // No file was added to or removed from the image directory.
        assertEquals(images, File(FileUtils.getImagesDir()).list()!!.toList())
    }
}
