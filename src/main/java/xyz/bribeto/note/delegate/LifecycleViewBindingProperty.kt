/*
 * Lazily builds a view binding on first read, caches it, and registers an observer on the owner's
 * lifecycle that drops the cache after ON_DESTROY, so the next read builds a fresh binding.
 * Subclasses supply the lifecycle owner, and reads and clearing are meant for the main thread.
 */
package xyz.bribeto.note.delegate

import android.os.Handler
import android.os.Looper
import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.viewbinding.ViewBinding
import kotlin.reflect.KProperty

internal abstract class LifecycleViewBindingProperty<in R, out V : ViewBinding>(
	private val viewBinder: (R) -> V
) : ViewBindingProperty<R, V> {

	private var binding: V? = null

	@MainThread
	fun clear() {
		binding = null
	}

	protected abstract fun getLifecycleOwner(thisRef: R): LifecycleOwner

	@MainThread
	override fun getValue(thisRef: R, property: KProperty<*>): V {
		binding?.let { return it }

		val lifecycle = getLifecycleOwner(thisRef).lifecycle

		val viewBinding = viewBinder(thisRef)
		// A destroyed lifecycle would never clear the cache, so don't keep it
		if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
			return viewBinding
		}
		lifecycle.addObserver(ClearOnDestroyLifecycleObserver(this))
		binding = viewBinding

		return viewBinding
	}

	private class ClearOnDestroyLifecycleObserver(
		private val property: LifecycleViewBindingProperty<*, *>
	) : LifecycleObserver {

		@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
		@MainThread
		fun onDestroy(owner: LifecycleOwner) {
			// Clearing is posted rather than done inline, so reads made later in the same destroy
			// dispatch still return the cached binding.
			mainHandler.post { property.clear() }
		}

		companion object {
			private val mainHandler = Handler(Looper.getMainLooper())
		}
	}
}
