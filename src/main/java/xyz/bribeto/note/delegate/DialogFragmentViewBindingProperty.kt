/*
 * Decides which lifecycle bounds the binding that LifecycleViewBindingProperty builds from
 * viewBinder.
 */
package xyz.bribeto.note.delegate

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding

/**
 * Binding delegate for a DialogFragment: a fragment shown as a dialog keeps the binding for its own
 * lifetime, one embedded as a view for the lifetime of its view.
 */
internal class DialogFragmentViewBindingProperty<in F : DialogFragment, out V : ViewBinding>(
	viewBinder: (F) -> V
) : LifecycleViewBindingProperty<F, V>(viewBinder) {

	override fun getLifecycleOwner(thisRef: F): LifecycleOwner {
		// showsDialog is true when the fragment runs as a dialog, and then the fragment itself is
		// the owner. Otherwise the view lifecycle owner is used, whose lifecycle ends with the
		// view.
		return if (thisRef.showsDialog) thisRef else thisRef.viewLifecycleOwner
	}
}
