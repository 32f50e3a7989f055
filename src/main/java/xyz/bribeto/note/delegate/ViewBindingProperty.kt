/*
 * R is contravariant and V covariant, so a delegate written for a base fragment type also serves
 * its subclasses and their bindings.
 */
package xyz.bribeto.note.delegate

import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A read-only delegate that gives the view binding of its owner.
 */
interface ViewBindingProperty<in R, out V : ViewBinding> : ReadOnlyProperty<R, V> {
	override fun getValue(thisRef: R, property: KProperty<*>): V
}
