/*
 * Loads an image string into an ImageView with Glide; null leaves the view unchanged.
 */
package xyz.bribeto.note.extentions

import android.widget.ImageView
import com.bumptech.glide.Glide
import xyz.bribeto.note.NoteApp

fun ImageView.load(s: String?) {
    if (s != null) {
        Glide.with(NoteApp.app).load(s).into(this)
    }
}
