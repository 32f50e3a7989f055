package xyz.bribeto.note

import android.Manifest
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.util.SpUtils

/** Starts MainActivity as a returning user does: consent given, storage and camera granted. */
fun startMainActivity(intent: Intent? = null): ActivityController<MainActivity> {
    SpUtils.put("user_private", true)
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    idleMain()
    return controller
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done] holds; background threads (Rx, coroutines) get time to finish. */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        idleMain()
        if (done()) return
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}
