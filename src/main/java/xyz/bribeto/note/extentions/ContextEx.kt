/*
 * Converts numbers from dp to pixels and starts activities by class.
 */
package xyz.bribeto.note.extentions

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import xyz.bribeto.note.NoteApp

fun Number.toDp(): Int = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP, this.toFloat(),
    NoteApp.app.resources.displayMetrics
).toInt()


/**
 * Rounds down through toDp first, so 1.3 at density 2 gives 2f, not 2.6f.
 */
fun Number.toDpf(): Float = this.toDp().toFloat()

fun Context.startAct(clazz: Class<*>) {
    startActivity(Intent(this, clazz))
}
