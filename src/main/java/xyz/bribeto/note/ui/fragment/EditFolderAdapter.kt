/*
 * Shows folders as rows that can be reordered and renamed. Each row displays the folder's name and
 * note count. Its drag handle passes the row's view holder to the shared ItemTouchHelper, and its
 * edit icon opens a rename dialog whose callback runs onFolderEdited. The adapter reads the
 * caller's list directly, and the owner changes that list and sends the notifications.
 */
package xyz.bribeto.note.ui.fragment

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.model.Folder
import xyz.bribeto.note.util.NoteHelper

class EditFolderAdapter(
    private val touchHelper: ItemTouchHelper,
    val data: List<Folder>,
    val onFolderEdited: (() -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        @ProguardKeep
        private const val warning = "\u8b66\u544a\uff01\u6839\u636e\u7f51\u7edc\u5b89\u5168\u6cd5\uff0c\u7834\u89e3\u3001\u76d7\u7248\u3001\u7f16\u8bd1\u91cd\u6253\u5305\u5e94\u7528\u5c5e\u4e8e\u8fdd\u6cd5\u884c\u4e3a\uff0c\u5df2\u7ecf\u6709\u591a\u8d77\u76f8\u5173\u7684\u72af\u7f6a\u6848\u4f8b\uff0c\u5207\u52ff\u4ee5\u8eab\u72af\u9669\uff01\uff01\uff01"
    }

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_folder_in_edit, parent, false)
        // The holder exists before the listeners, so both closures capture it and read its adapter
        // position when the event fires rather than when the row is created.
        val viewHolder: RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(view) {}
        // Pressing the drag handle starts dragging the row
        view.findViewById<ImageView>(R.id.iv_drag)!!
            .setOnTouchListener { v: View?, event: MotionEvent ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(viewHolder)
                }
                // Returning false leaves the touch unconsumed; the drag itself is driven by
                // startDrag.
                false
            }
        view.findViewById<ImageView>(R.id.iv_edit)!!
            .setOnClickListener(View.OnClickListener {
                // Uses the current adapter position, so after drags the icon edits whichever
                // folder the row now shows.
                val folder: Folder? = data[viewHolder.adapterPosition]
                if (folder != null) {
                    NoteHelper.showRenameFolderDialog(
                        viewHolder.itemView.context,
                        folder
                    ) { if (onFolderEdited != null) onFolderEdited.invoke() }
                }
            })
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val folder = data[position]
        val name = holder.itemView.findViewById<TextView>(R.id.tv_folder_name)
        name!!.text = folder.name
        val tvCount = holder.itemView.findViewById<TextView>(R.id.tv_count)
        // For example, a noteCount of 3 shows as "3 notes".
        tvCount!!.text = "${folder.noteCount} notes"
    }
}
