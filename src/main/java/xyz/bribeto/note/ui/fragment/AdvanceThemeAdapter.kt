/*
 * Supplies rows for a list-style AdapterView from a list of AdvanceTheme entries, one row per
 * entry. Each row shows four colour swatches resolved against that entry's own theme id rather
 * than the activity's theme, so every row previews its own palette. A view that the framework
 * passes back is reused, and only its colours are reset.
 */
package xyz.bribeto.note.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.google.android.material.button.MaterialButton

import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.util.ColorUtils

class AdvanceThemeAdapter(private val list: ArrayList<AdvanceTheme>)
    : BaseAdapter() {
    override fun getCount(): Int = list.size

    override fun getItem(position: Int): AdvanceTheme {
        return list[position]
    }

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        // A fresh inflate needs a non-null parent because of the !!, while a recycled convertView
        // skips this branch.
        if (view == null) {
            view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_advance_theme, parent, false)
        }
        // Null only if parent is null, which gets past the inflate above only when a convertView
        // was passed in.
        val context = parent?.context
        val theme = list[position]
        val themeId = theme.theme
        // resolveAttrColor is given themeId, so for example a row whose theme defines a red
        // colorPrimary shows red here even under a blue app theme.
        view?.findViewById<MaterialButton>(R.id.view_0)?.setBackgroundColor(ColorUtils.resolveAttrColor(context, themeId, R.attr.colorPrimary))
        view?.findViewById<MaterialButton>(R.id.view_1)?.setBackgroundColor(ColorUtils.resolveAttrColor(context, themeId, R.attr.colorPrimaryDark))
        view?.findViewById<MaterialButton>(R.id.view_2)?.setBackgroundColor(ColorUtils.resolveAttrColor(context, themeId, R.attr.themeTextColor1))
        view?.findViewById<MaterialButton>(R.id.view_3)?.setBackgroundColor(ColorUtils.resolveAttrColor(context, themeId, R.attr.colorAccent))
        return view!!
    }

    companion object {
        @ProguardKeep
        private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
    }
}
