/*
 * Runs an ART speed-profile compile of the app's package through a shell command and reports the
 * exit code and elapsed time to an optional callback. ProfileListener starts this compile on its
 * first MODIFY event.
 */
package xyz.bribeto.note

import android.os.Build
import android.os.FileObserver
import java.io.IOException
import xyz.bribeto.note.util.Logs

object OptHelper {
    private var listener: ProfileListener? = null
    private var callback: SpeedProfileOptCallBack? = null

    @Throws(IOException::class)
    private fun exec(command: String): Int {
        val runtime = Runtime.getRuntime()
        val process: Process
        // Stays -1 when the wait is interrupted. An IOException from exec itself propagates to the
        // caller.
        var exitValue = -1
        try {
            process = runtime.exec(command)
            process.waitFor()
            exitValue = process.exitValue()
        } catch (e: InterruptedException) {
            System.err.println(e)
        }

        return exitValue
    }

    /**
     * Runs the speed-profile ART compile command for the given package.
     *
     * @param path Name of the package to compile.
     */
    private fun runSpeedProfile(path: String): Int {
        var result = -1
        // Below Android N the method returns -1 without invoking the callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return result
        }

        val startTime = System.currentTimeMillis()
        try {
            val optCommand = "cmd package compile -m speed-profile -f $path"
            result = exec(optCommand)
        } catch (ignored: IOException) {
            Logs.warn("Fail execOptCommand")
        } finally {
            val duration = System.currentTimeMillis() - startTime
            // Runs in finally, so the callback also fires when exec throws, with result still -1.
            callback?.onOptimized(result, duration)
        }
        return result
    }

    interface SpeedProfileOptCallBack {
        /**
         * Callback invoked when the speed-profile compile has finished
         */
        fun onOptimized(result: Int, durationMillis: Long)
    }

    private class ProfileListener protected constructor() : FileObserver(null as String?) {
        override fun onEvent(event: Int, path: String?) {
            // Clearing listener turns later events into no-ops, so the compile runs at most once.
            if (event == FileObserver.MODIFY && listener != null) {
                listener!!.stopWatching()
                listener = null
                runSpeedProfile("xyz.bribeto.note")
            }
        }
    }
}
