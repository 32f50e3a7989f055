/*
 * Opens a folder picker as a drop-down under the toolbar when the arrow is clicked. It builds a
 * list from the fragment's folderList and marks the current folder. On a row click it posts a
 * ChangeFolderEvent for that folder through the event bus and closes the popup. The listener
 * itself does not switch folders.
 */
package xyz.bribeto.note.ui.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import xyz.bribeto.note.R
import xyz.bribeto.note.event.ChangeFolderEvent
import xyz.bribeto.note.model.Folder
import xyz.bribeto.note.ui.adapter.FolderPopupAdapter
import xyz.bribeto.note.ui.adapter.OnItemClickListener
import xyz.bribeto.note.util.ScreenUtils
import xyz.bribeto.note.wrapper.EventBusWrapper

/**
 * PACKAGE_NAME: xyz.bribeto.note.ui.fragment
 */
internal class FolderArrowClickListener(private val toolbar: Toolbar, private val fragment: MainFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val folder: Folder? = fragment.getCurrentFolder()
        val layout = View.inflate(toolbar.context, R.layout.popup_folder_main, null)
        val recyclerView = layout.findViewById<RecyclerView>(R.id.recyclerView)
        // With more than four folders, the list is capped at 240 dp tall and scrolls. With four or
        // fewer, it keeps its layout height.
        if (fragment.folderList.size > 4) recyclerView.layoutParams.height = ScreenUtils.dpToPx(240f)
        recyclerView.layoutManager = LinearLayoutManager(toolbar.context)
        val adapter = FolderPopupAdapter(fragment.folderList)
        recyclerView.adapter = adapter
        // When there is no current folder, a null id is passed on.
        adapter.selectFolderById(if (folder != null) folder.objectId else null)
        val selectedPosition = adapter.getSelectedPosition()

        // Scrolls only when the selected row is at position 5 or later. For example, position 7
        // scrolls to bring that row into view, while position 3 does not.
        if (selectedPosition > 4) {
            recyclerView.smoothScrollToPosition(selectedPosition)
        }

        val popupWindow = PopupWindow(layout, ScreenUtils.dpToPx(240f), ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        // Focusable and outside-touchable, together with a set background, let a touch outside the
        // popup or a back press close it.
        popupWindow.isFocusable = true

        // Anchored to the toolbar's bottom edge and shifted 12 dp to the right.
        popupWindow.showAsDropDown(toolbar, ScreenUtils.dpToPx(12f), 0)

        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(itemView: View, position: Int) {
                // The position indexes the same folderList the adapter was built from. The list
                // must not change while the popup is open.
                val selected = fragment.folderList[position]
                EventBusWrapper.post(ChangeFolderEvent(selected))
                popupWindow.dismiss()
            }
        })
    }
}
