/*
 * Lists the files of the font directory, creating the directory when it is absent. Each font is
 * shown in its own typeface, with a check mark beside the one whose path equals fontPath.
 * loadFonts rebuilds the list in name order on setup and whenever the fragment is shown again, so
 * fonts added in the meantime appear. chooseFont records the path, posts ChooseFontEvent and
 * finishes the activity unless it implements IStyleChange.
 */
package xyz.bribeto.note.ui.fragment

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import xyz.bribeto.note.R
import xyz.bribeto.note.event.ChooseFontEvent
import xyz.bribeto.note.model.Font
import xyz.bribeto.note.ui.activity.IStyleChange
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.wrapper.EventBusWrapper

/**
 * Lists the font files of the app's font directory (Note/font). A tap posts ChooseFontEvent;
 * opened on its own (from the settings), the screen closes after the choice.
 */
class FontChooseFragment : BaseFragment() {

    /**
     * Backs the adapter. loadFonts clears and refills it in place.
     */
    private val fonts = ArrayList<Font>()
    private val adapter = FontAdapter()
    /**
     * Path of the font to mark. Null marks none.
     */
    private var fontPath: String? = null
    private var bgColor: Int? = null
    private var textColor: Int? = null

    override fun getLayoutResId() = R.layout.fragment_font_choose

    override fun setupViews() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        loadFonts()
        applyBackground()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Called on hide and show transactions. The view check skips calls made before the view
        // exists.
        if (!hidden && view != null) loadFonts()
    }

    private fun loadFonts() {
        val dir = File(FileUtils.getNoteDir(), "font")
        if (!dir.exists()) dir.mkdirs()
        fonts.clear()
        // If the directory still does not exist, listFiles gives null and the ?. chain leaves the
        // list empty. Subdirectories are skipped. The sort is by name and case-sensitive, so
        // "B.ttf" comes before "a.ttf".
        dir.listFiles()?.filter { it.isFile }?.sortedBy { it.name }?.forEach {
            fonts.add(Font(it.name, it.absolutePath))
        }
        adapter.notifyDataSetChanged()
        // The empty view shows the directory's path, which tells where fonts go, and only when no
        // font was found.
        view?.findViewById<TextView>(R.id.emptyView)?.apply {
            text = dir.absolutePath
            visibility = if (fonts.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    fun setFontPath(path: String?) {
        fontPath = path
        adapter.notifyDataSetChanged()
    }

    /**
     * Colours may arrive before the view exists; they are kept and applied in setupViews.
     */
    fun updateBackground(bgColor: Int, textColor: Int) {
        this.bgColor = bgColor
        this.textColor = textColor
        applyBackground()
    }

    private fun applyBackground() {
        val root = view ?: return
        bgColor?.let { root.setBackgroundColor(it) }
        textColor?.let { root.findViewById<TextView>(R.id.emptyView)?.setTextColor(it) }
        // Rebinding applies textColor to rows already on screen.
        adapter.notifyDataSetChanged()
    }

    private fun chooseFont(font: Font) {
        fontPath = font.localPath
        adapter.notifyDataSetChanged()
        EventBusWrapper.post(ChooseFontEvent(font))
        // In an IStyleChange host (the preview screen) the list stays open for further choices.
        if (activity !is IStyleChange) activity?.finish()
    }

    private inner class FontAdapter : RecyclerView.Adapter<FontHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_font, parent, false)
            val holder = FontHolder(itemView)
            itemView.setOnClickListener {
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION) chooseFont(fonts[position])
            }
            return holder
        }

        override fun onBindViewHolder(holder: FontHolder, position: Int) {
            val font = fonts[position]
            holder.name.text = font.name
            // A file that is not a readable font throws in createFromFile and is shown in the
            // default typeface instead.
            holder.name.typeface = try {
                Typeface.createFromFile(font.localPath)
            } catch (e: Exception) {
                Typeface.DEFAULT
            }
            textColor?.let { holder.name.setTextColor(it) }
            // INVISIBLE rather than GONE keeps the mark's space in every row.
            holder.checked.visibility = if (font.localPath == fontPath) View.VISIBLE else View.INVISIBLE
        }

        override fun getItemCount() = fonts.size
    }

    private class FontHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tv_name)
        val checked: ImageView = itemView.findViewById(R.id.iv_checked)
    }

    companion object {
        fun newInstance(): FontChooseFragment {
            return FontChooseFragment()
        }
    }
}
