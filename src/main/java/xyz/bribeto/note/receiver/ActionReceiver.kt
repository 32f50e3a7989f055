/*
 * Forwards any received broadcast to MainActivity by retargeting the same intent, keeping its
 * action and extras; NEW_TASK is added because the start comes from a non-activity context.
 */
package xyz.bribeto.note.receiver

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import xyz.bribeto.note.ui.activity.MainActivity

class ActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        if (intent == null) return
        val name = ComponentName(context, MainActivity::class.java)
        intent.component = name
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
