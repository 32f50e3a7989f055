/*
 * Cancels a coroutine job when one chosen lifecycle event arrives, ON_DESTROY by default. Each
 * annotated callback forwards its own event to a single check, so only the configured event among
 * destroy, pause and stop cancels the job, and any other configured event never does.
 */
package xyz.bribeto.note.extentions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlinx.coroutines.Job

open class LifecycleCoroutineListener(
    private val job: Job,
    private val cancelEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
) : LifecycleObserver {

    private fun cancelOnEvent(event: Lifecycle.Event) {
        if (event == cancelEvent && !job.isCancelled) {
            job.cancel()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        cancelOnEvent(Lifecycle.Event.ON_DESTROY)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause() {
        cancelOnEvent(Lifecycle.Event.ON_PAUSE)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        cancelOnEvent(Lifecycle.Event.ON_STOP)
    }
}
