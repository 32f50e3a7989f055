/*
 * Starts a global async coroutine and ties its cancellation to a lifecycle owner by registering a
 * LifecycleCoroutineListener, which cancels it on destroy by default.
 */
package xyz.bribeto.note.extentions

import androidx.lifecycle.LifecycleOwner
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

fun <T> GlobalScope.asyncWithLifecycle(
    lifecycleOwner: LifecycleOwner,
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> T
): Deferred<T> {
    // The coroutine starts before the observer is registered on the main thread, so it may run or
    // finish before any lifecycle event can cancel it.
    val deferred = GlobalScope.async(context, start, block)
    // Observers must be registered on the main thread
    GlobalScope.launch(Dispatchers.Main) {
        lifecycleOwner.lifecycle.addObserver(LifecycleCoroutineListener(deferred))
    }
    return deferred
}
