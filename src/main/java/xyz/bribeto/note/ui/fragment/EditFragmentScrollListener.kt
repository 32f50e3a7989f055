/*
 * Logs the vertical scroll delta of a RecyclerView on each scroll callback, after the default
 * handling.
 */
package xyz.bribeto.note.ui.fragment

import androidx.recyclerview.widget.RecyclerView
import xyz.bribeto.note.util.Logs

class EditFragmentScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        Logs.error("xxxxxxx dy=$dy")
    }
}
