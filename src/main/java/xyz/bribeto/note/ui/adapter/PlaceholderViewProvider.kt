package xyz.bribeto.note.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import me.drakeet.multitype.ItemViewProvider

import xyz.bribeto.note.util.NoteHelper

class PlaceholderViewProvider : ItemViewProvider<PlaceholderBean, RecyclerView.ViewHolder>() {
    private var viewHolder: RecyclerView.ViewHolder? = null
    private var callback: (() -> Unit)? = null

    fun setCallback(function: () -> Unit) {
        callback = function
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup)
            : RecyclerView.ViewHolder {
        // A bare View with a 1 px height is enough here, because the real height is set on every
        // bind.
        val view = View(parent.context)
        view.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
        // A tap on the blank space below the note runs the callback.
        view.setOnClickListener { callback?.invoke() }
        viewHolder = object : RecyclerView.ViewHolder(view) {}
        return viewHolder!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: PlaceholderBean) {
        // The height comes from NoteHelper.keyboardHeight on each bind, so recycled holders never keep
        // a stale size.
        holder.itemView.layoutParams.height = NoteHelper.keyboardHeight
    }
}
