/*
 * Wraps a row view for a RecyclerView and adds no cached child views or behaviour of its own.
 */
package xyz.bribeto.note.ui.fragment

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import xyz.bribeto.note.annotation.ProguardKeep

class BackFileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        @ProguardKeep
        private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
    }
}
