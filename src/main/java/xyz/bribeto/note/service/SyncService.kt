/*
 * A started service. It hands each start to a coroutine on the IO dispatcher, runs
 * WebdavHelper.sync there, and then stops itself by start id. startSyncService is how callers
 * begin a sync.
 */
package xyz.bribeto.note.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import xyz.bribeto.note.util.WebdavHelper

/**
 * Runs one WebDAV sync off the main thread per start, then stops. WebdavHelper.sync() itself skips
 * a start that comes while a sync is running.
 */
class SyncService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // GlobalScope is not tied to the service, so the coroutine runs to its end even if the
        // service is stopped first.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                WebdavHelper.sync()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Runs after errors too. Stopping by startId keeps the service alive while a later
            // start is still pending, so only the latest start's id ends it.
            stopSelf(startId)
        }
        // Not sticky: if the process is killed, the system does not restart the service to redo
        // the sync.
        return START_NOT_STICKY
    }
}

/**
 * Starts a WebDAV sync; its progress arrives as SyncStatusEvent.
 */
fun Context.startSyncService() {
    startService(Intent(this, SyncService::class.java))
}
