/*
 * Starts activities for result on behalf of its host and routes each result to the callback that
 * launched it, using the callback's hash code as the request code.
 */
package xyz.bribeto.note.lib

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import androidx.collection.SparseArrayCompat

class InnerActivityResultFragment : Fragment() {
  // Callbacks keyed by the request code, which is the callback's hash code
  private val callbacks = SparseArrayCompat<(Int?, Intent?) -> Unit>()

  fun startForResult(intent: Intent, callBack: (Int?, Intent?) -> Unit) {
    callbacks.put(callBack.hashCode(), callBack)
    startActivityForResult(intent, callBack.hashCode())
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    callbacks[requestCode]?.invoke(resultCode, data)
    // Removing after invoking makes each callback one-shot; a request code with no stored callback
    // is ignored.
    callbacks.remove(requestCode)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Keeps this instance across configuration changes.
    retainInstance = true
    callbacks.clear()
  }
}
