/*
 * Shows a six-column grid of 24 preset colours. color starts from the bg_color argument set by
 * newInstance and marks the ringed cell, and setColor lets the host move that mark. A tap goes to
 * chooseColor, which moves the mark, writes the colour into the stored preview config, saves it,
 * and calls changeColors on the activity when it implements IStyleChange. updateBackground keeps
 * the last background, so a view created later still gets it in setupViews.
 */
package xyz.bribeto.note.ui.fragment

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import xyz.bribeto.note.R
import xyz.bribeto.note.ui.activity.IStyleChange
import xyz.bribeto.note.util.ConfigUtils
import xyz.bribeto.note.util.ScreenUtils

/**
 * A palette for a custom preview background. The chosen colour is saved in the preview config
 * and handed to the IStyleChange host the way the preset colours are.
 */
class ColorChooseFragment : BaseFragment() {

    /**
     * The current colour. It is 0 until the arguments or setColor change it, and no palette entry
     * is 0, so then no cell is ringed.
     */
    private var color: Int = 0
    /**
     * Null until updateBackground is called. Kept so that setupViews can apply it if the view did
     * not exist yet.
     */
    private var bgColor: Int? = null
    private val adapter = ColorAdapter()

    override fun getLayoutResId() = R.layout.fragment_color_choose

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the current value when there are no arguments or no bg_color key.
        color = arguments?.getInt("bg_color", color) ?: color
    }

    override fun setupViews() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = GridLayoutManager(activity, 6)
        recyclerView.adapter = adapter
        bgColor?.let { requireView().setBackgroundColor(it) }
    }

    fun setColor(color: Int) {
        this.color = color
        adapter.notifyDataSetChanged()
    }

    fun updateBackground(bgColor: Int, textColor: Int) {
        this.bgColor = bgColor
        // view is null before the view is created and after it is destroyed, and then only the
        // field is set.
        view?.setBackgroundColor(bgColor)
    }

    private fun chooseColor(chosen: Int) {
        color = chosen
        adapter.notifyDataSetChanged()
        // Loaded fresh each time, so settings changed elsewhere in the config are kept when
        // bgColor is written back.
        val config = ConfigUtils.loadPreviewConfig(requireContext())
        config.bgColor = chosen
        ConfigUtils.savePreviewConfig(config)
        (activity as? IStyleChange)?.changeColors(config)
    }

    private inner class ColorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Cells are plain Views 40 dp tall that fill their grid column, with a 4 dp margin on
            // every side.
            val size = ScreenUtils.dpToPx(40f)
            val itemView = View(parent.context).apply {
                layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size).apply {
                    val margin = ScreenUtils.dpToPx(4f)
                    setMargins(margin, margin, margin, margin)
                }
            }
            // An anonymous holder, since the cell has no child views to look up.
            val holder = object : RecyclerView.ViewHolder(itemView) {}
            itemView.setOnClickListener {
                // The position is read at click time rather than bind time, so a moved item maps
                // to its current index. NO_POSITION, seen during a layout change, makes the tap be
                // ignored.
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION) chooseColor(colors[position])
            }
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemColor = colors[position]
            // A new drawable on every bind, so the ring from an earlier selection never stays on a
            // recycled cell.
            holder.itemView.background = GradientDrawable().apply {
                setColor(itemColor)
                cornerRadius = ScreenUtils.dpToPx(4f).toFloat()
                // the current colour gets a ring
                if (itemColor == this@ColorChooseFragment.color) setStroke(ScreenUtils.dpToPx(3f), Color.GRAY)
            }
        }

        override fun getItemCount() = colors.size
    }

    companion object {
        /**
         * 24 entries fill four rows of the six-column grid.
         */
        private val colors = intArrayOf(
                0xFFFFFFFF.toInt(), 0xFFFAFAFA.toInt(), 0xFFF5F5F5.toInt(), 0xFFEEEEEE.toInt(), 0xFFE0E0E0.toInt(), 0xFFBDBDBD.toInt(),
                0xFFFFEBEE.toInt(), 0xFFFCE4EC.toInt(), 0xFFF3E5F5.toInt(), 0xFFEDE7F6.toInt(), 0xFFE8EAF6.toInt(), 0xFFE3F2FD.toInt(),
                0xFFE1F5FE.toInt(), 0xFFE0F7FA.toInt(), 0xFFE0F2F1.toInt(), 0xFFE8F5E9.toInt(), 0xFFF1F8E9.toInt(), 0xFFF9FBE7.toInt(),
                0xFFFFFDE7.toInt(), 0xFFFFF8E1.toInt(), 0xFFFFF3E0.toInt(), 0xFFFBE9E7.toInt(), 0xFFEFEBE9.toInt(), 0xFFECEFF1.toInt()
        )

        /**
         * The colour travels in the arguments, which the system keeps when it re-creates the
         * fragment. onCreate reads them back.
         */
        fun newInstance(bgColor: Int): ColorChooseFragment {
            val args = Bundle()
            args.putInt("bg_color", bgColor)
            val fragment = ColorChooseFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
