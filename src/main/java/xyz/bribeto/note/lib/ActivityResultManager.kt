/*
 * Attaches one headless fragment to the Activity, reusing any already registered under the tag,
 * and passes each launch to it so the result comes back through the given callback.
 */
package xyz.bribeto.note.lib

import android.app.Activity
import android.content.Intent

class ActivityResultManager(private val activity: Activity) {
  private val fragmentTag = "InnerActivityResultFragment"
  private var fragment: InnerActivityResultFragment? = null

  init {
    val existing = activity.fragmentManager.findFragmentByTag(fragmentTag)
    if (existing != null && existing is InnerActivityResultFragment) {
      fragment = existing
    }

    if (fragment == null) {
      fragment = InnerActivityResultFragment()
      activity.fragmentManager.beginTransaction()
          .add(fragment, fragmentTag)
          .commit()
      // Applies the add right away, so a manager created later for the same Activity finds this
      // fragment by tag instead of adding a second one.
      activity.fragmentManager.executePendingTransactions()
    }
  }

  fun launch(intent: Intent, callBack: (Int?, Intent?) -> Unit) {
    try {
      fragment?.startForResult(intent, callBack)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
}
