/*
 * Base for list screens: it inflates a shared RecyclerView layout, attaches a LinearLayoutManager
 * and an EasyAdapter over a fresh EasyDataBuilder, then hands off to the subclass's loadData.
 * Views are found through an id cache that is cleared when the view is destroyed.
 */
package xyz.bribeto.note.ui.fragment

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import pub.hanks.easyadapter.EasyAdapter
import pub.hanks.easyadapter.EasyDataBuilder

import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep

abstract class BaseListFragment : BaseFragment() {
    /**
     * Assigned in setupViews; reading it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: EasyAdapter
    lateinit var dataBuilder: EasyDataBuilder

    companion object {
        @ProguardKeep
        private const val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
    }

    override fun getLayoutResId(): Int = R.layout.fragment_base_list

    override fun setupViews() {
        (findCachedView(R.id.recycler_view) as RecyclerView).layoutManager = LinearLayoutManager(context)
        dataBuilder = EasyDataBuilder()
        adapter = EasyAdapter(findCachedView(R.id.recycler_view) as RecyclerView, dataBuilder)
        (findCachedView(R.id.recycler_view) as RecyclerView).adapter = adapter
        loadData()
    }

    abstract fun loadData()

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
    override fun clearViewCache() {
        viewCache?.clear()
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * With no root view it returns null and caches nothing; a null lookup is stored but retried on
     * the next call, since the map read can't tell it from a miss.
     */
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache!![id]
        if (view == null) {
            val rootView = this.view ?: return null
            view = rootView.findViewById(id)
            viewCache!![id] = view
        }

        return view
    }
}
