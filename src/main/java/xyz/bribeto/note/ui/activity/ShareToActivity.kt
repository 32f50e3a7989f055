/*
 * Lets the user save text as a note: it fills an editor from a process-text or quick-note intent,
 * shows a paste button when the clipboard holds non-blank text, and offers a popup list for
 * picking a target folder. Folders load on IO, and the popup is wired up only after they arrive.
 * The chosen folder is kept in currentFolder, which the save button reads when it hands the text
 * to startSaveNote. The overflow menu instead forwards the text to MainActivity as an ACTION_SEND
 * intent.
 */
package xyz.bribeto.note.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.activity_share_to.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext
import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.extentions.asyncWithLifecycle
import xyz.bribeto.note.extentions.visible
import xyz.bribeto.note.model.Folder
import xyz.bribeto.note.service.startSaveNote
import xyz.bribeto.note.ui.adapter.FolderPopupAdapter
import xyz.bribeto.note.ui.adapter.OnItemClickListener
import xyz.bribeto.note.util.ClipboardUtils
import xyz.bribeto.note.util.ScreenUtils

class ShareToActivity : AppCompatActivity() {

    private val folderList = ArrayList<Folder>()
    /**
     * Null means no folder is chosen, and the save button then passes a null folder id.
     */
    private var currentFolder : Folder? = null

    @SuppressLint("SetTextI18n")
    private fun updateFolderList() {
        // The block runs on Main so the view updates below happen on the UI thread, while only the
        // query switches to IO.
        GlobalScope.asyncWithLifecycle(this, Dispatchers.Main) {
            val list = withContext(Dispatchers.IO) {
                NoteDao.getFolders()
            }
            //全部便签是默认存在的
            val all = Folder().apply { name = getString(R.string.folder_all) }
            // The extra "all" entry goes in at index 0, so popup positions match folderList
            // indices one to one.
            list.add(0, all)
            folderList.clear()
            folderList.addAll(list)

            // Before any pick, currentFolder is this extra entry, so a save uses the objectId of a
            // fresh Folder().
            showCurrentFolder(all)

            // The listener is attached only once folders have loaded, so a tap before that does
            // nothing.
            tv_folder.setOnClickListener {
                val listView = View.inflate(it.context, R.layout.popup_folder_main, null)
                val recyclerView: RecyclerView = listView.findViewById(R.id.rv_folder)
                // With more than four folders, the list height is fixed at 240dp and the list
                // scrolls. For example, six folders get the fixed height, while three keep the
                // height set in the layout.
                if (folderList.size > 4) {
                    recyclerView.layoutParams.height = ScreenUtils.dpToPx(240f)
                }
                recyclerView.layoutManager = LinearLayoutManager(it.context)
                val adapter = FolderPopupAdapter(folderList)
                recyclerView.adapter = adapter

                // The highlight is matched to all.objectId, not to currentFolder.
                adapter.selectFolderById(all.objectId)
                val position = adapter.getSelectedPosition()
                if (position > 4) {
                    recyclerView.smoothScrollToPosition(position)
                }
                val popupWindow = PopupWindow(
                    listView, ScreenUtils.dpToPx(240f),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // The background drawable, together with the outside-touchable and focusable
                // flags, lets a tap outside or a back press close the popup.
                popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                popupWindow.isOutsideTouchable = true
                popupWindow.isFocusable = true
                popupWindow.showAsDropDown(
                    tv_folder,
                    ScreenUtils.dpToPx(12f), 0
                )

                adapter.setOnItemClickListener(object : OnItemClickListener {
                    override fun onItemClick(v: View, position: Int) {
                        // Position indexes folderList directly because the adapter was built from
                        // that same list.
                        showCurrentFolder(folderList[position])
                        popupWindow.dismiss()
                    }
                })

            }
        }
    }

    private fun showCurrentFolder(folder: Folder?) {
        currentFolder = folder
        // A null folder still shows the "all" label.
        tv_folder.text = folder?.name ?: getString(R.string.folder_all)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_to)

        // Both actions read the text from EXTRA_PROCESS_TEXT, and any other action leaves the
        // editor empty.
        if (Intent.ACTION_PROCESS_TEXT == intent.action || "xyz.bribeto.note.NEW_QUICK_NOTE" == intent.action) {
            val content = intent.getStringExtra(Intent.EXTRA_PROCESS_TEXT)
            if (content != null && content.isNotEmpty()) {
                et_content.setText(content)
            }
        }

        // The clipboard is read once, at creation, so text copied later does not show the button.
        val clip = ClipboardUtils.getClipboardText().takeIf { !it.isNullOrBlank() }
        if (clip != null) {
            ic_paste.visible()
            ic_paste.setOnClickListener {
                try {
                    val curPos = et_content.selectionStart
                    // The clip is inserted at the cursor only when the cursor is strictly inside
                    // non-blank text. For "abc", cursor 1 inserts at index 1, while cursor 0 or 3
                    // appends at the end.
                    val editable = et_content.text.takeIf { !it.isNullOrBlank() && curPos > 0 && curPos < it.length }
                    if (editable != null) {
                        editable.insert(curPos, clip)
                        et_content.setSelection(curPos + clip.length)
                    } else {
                        et_content.append(clip)
                    }
                } catch (e: Exception) {
                }

            }
        }


        ic_more.setOnClickListener { v ->
            val wrapper = ContextThemeWrapper(v.context, R.style.AppLight)
            val popup = PopupMenu(wrapper, v, Gravity.END)
            popup.menu.add("进入便签").setOnMenuItemClickListener {
                startActivity(Intent(v.context, MainActivity::class.java)
                    .apply {
                        action = Intent.ACTION_SEND
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, et_content.text.toString())
                        // The finish is posted while the intent is being built, so this screen
                        // closes about one second after the tap.
                        v.postDelayed({ finish() }, 1000)
                    })
                true
            }
            popup.show()
        }


        btn_cancel.setOnClickListener { onBackPressed() }
        btn_save.setOnClickListener {
            val input = et_content.text.toString()
            // Empty input saves nothing, but the screen still closes. Whitespace-only text is not
            // empty, so it is saved.
            if (input.isNotEmpty()) {
                startSaveNote(it.context, input, currentFolder?.objectId)
            }
            onBackPressed()
        }

        // This runs after setContentView so that tv_folder already exists.
        updateFolderList()
    }

    companion object {
        @ProguardKeep
        private val warning: String = "\u8b66\u544a\uff01\u6839\u636e\u7f51\u7edc\u5b89\u5168\u6cd5\uff0c\u7834\u89e3\u3001\u76d7\u7248\u3001\u7f16\u8bd1\u91cd\u6253\u5305\u5e94\u7528\u5c5e\u4e8e\u8fdd\u6cd5\u884c\u4e3a\uff0c\u5df2\u7ecf\u6709\u591a\u8d77\u76f8\u5173\u7684\u72af\u7f6a\u6848\u4f8b\uff0c\u5207\u52ff\u4ee5\u8eab\u72af\u9669\uff01\uff01\uff01"
    }

}
