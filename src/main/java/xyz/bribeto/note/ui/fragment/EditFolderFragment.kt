/*
 * Runs the folder management screen. setupViews creates a RecyclerView, an ItemTouchHelper whose
 * move callback swaps entries in the shared folders list, and an EditFolderAdapter over that same
 * list. getData loads folders and their note counts on the IO dispatcher and refills the list on
 * the main thread. Each drag move saves the new order through changeDB. The Create menu item and
 * the rename callback both reload through getData. When the view is destroyed, a
 * RefreshFolderListEvent is posted.
 */
package xyz.bribeto.note.ui.fragment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Collections
import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.event.RefreshFolderListEvent
import xyz.bribeto.note.model.Folder
import xyz.bribeto.note.util.NoteHelper
import xyz.bribeto.note.wrapper.EventBusWrapper

class EditFolderFragment : BaseFragment() {
    companion object {
        @ProguardKeep
        private const val warning = "\u8b66\u544a\uff01\u6839\u636e\u7f51\u7edc\u5b89\u5168\u6cd5\uff0c\u7834\u89e3\u3001\u76d7\u7248\u3001\u7f16\u8bd1\u91cd\u6253\u5305\u5e94\u7528\u5c5e\u4e8e\u8fdd\u6cd5\u884c\u4e3a\uff0c\u5df2\u7ecf\u6709\u591a\u8d77\u76f8\u5173\u7684\u72af\u7f6a\u6848\u4f8b\uff0c\u5207\u52ff\u4ee5\u8eab\u72af\u9669\uff01\uff01\uff01"
    }

    /**
     * Stays null until setupViews runs, so callers use ?. and skip notifying before then.
     */
    private var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
    private var viewCache: HashMap<Int?, View?>? = null
    /**
     * One list instance is shared with the adapter, so it is refilled in place rather than
     * replaced.
     */
    private val folders: MutableList<Folder> = ArrayList()


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val createMenuItem = menu.add(R.string.create)
        createMenuItem.setIcon(R.drawable.ic_add_white_24dp)
        createMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        createMenuItem.setOnMenuItemClickListener {
            NoteHelper.showCreateFolderDialog(activity) {
                getData()
            }
            true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Looks up views under the current root and stores them by id. Returns null before the view
     * exists. A stored null is looked up again on the next call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int?, View?>()
        }
        var view = viewCache!!.get(id)
        if (view == null) {
            val root = getView()
            if (root == null) return null
            view = root.findViewById<View?>(id)
            viewCache!!.put(id, view)
        }
        return view
    }

    override fun onDestroyView() {
        // Posted on the way out so subscribers can reload after edits made on this screen.
        EventBusWrapper.post(RefreshFolderListEvent())
        super.onDestroyView()
        // Cleared so views cached from the destroyed hierarchy are not returned for a later one.
        clearViewCache()
    }

    override fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_edit_folder

    override fun setupViews() {
        activity?.setTitle("文件夹管理")
        val layoutManager: LinearLayoutManager = LinearLayoutManager(requireContext())
        val recyclerView: RecyclerView = findCachedView(R.id.recycler_view) as RecyclerView
        recyclerView.setLayoutManager(layoutManager)

        val touchHelper = ItemTouchHelper(FolderTouchCallback { _, viewHolder, target ->
            val fromPosition = viewHolder.getAdapterPosition()
            val toPosition = target.getAdapterPosition()
            // Swapping the list entries and calling notifyItemMoved keep the data and the rows in
            // the same order. For example, dragging row 2 onto row 1 swaps those two entries.
            // Every move step saves, so a long drag writes several times.
            Collections.swap(folders, fromPosition, toPosition)
            adapter?.notifyItemMoved(fromPosition, toPosition)
            changeDB()
            true
        })
        adapter = EditFolderAdapter(touchHelper, folders) {
            getData()
        }
        recyclerView.setAdapter(adapter)
        // Attached after the adapter is set, so drags act on the populated list.
        touchHelper.attachToRecyclerView(recyclerView)
        getData()
    }

    // Stores each folder's list index as its position
    private fun changeDB() {
        lifecycleScope.launch {
            // Positions come from the current list order. For example, [B, A] gives B position
            // 0 and A position 1. They are set on the main thread, and a copy of the list is saved,
            // so later drags and reloads don't change the list while it is written.
            for (index in folders.indices) {
                folders[index].position = index
            }
            val ordered = ArrayList(folders)
            withContext(Dispatchers.IO) {
                NoteDao.saveFolders(ordered)
            }
        }
    }

    private fun getData() {
        lifecycleScope.launch {
            val loaded = withContext(Dispatchers.IO) {
                val list = NoteDao.getFolders()
                NoteDao.fillNoteCounts(list)
                list
            }
            // Refilled on the main thread after the IO work finishes, before the adapter is
            // notified.
            this@EditFolderFragment.folders.clear()
            this@EditFolderFragment.folders.addAll(loaded)
            adapter?.notifyDataSetChanged()
        }
    }
}
