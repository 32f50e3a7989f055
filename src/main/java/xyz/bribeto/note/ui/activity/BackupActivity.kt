/*
 * Shows two backup pages, cloud and local backup, as tabs in a ViewPager under the toolbar that
 * the base class sets up. onCreate fills a fragment map keyed by page position and a title list in
 * the same order, hands both to BackupPageAdapter and links the tabs to the pager. As the Evernote
 * login result callback, it passes the outcome on to nested fragments that implement the same
 * callback.
 */
package xyz.bribeto.note.ui.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.collection.ArrayMap
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.evernote.client.android.login.EvernoteLoginFragment
import com.google.android.material.tabs.TabLayout
import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.ui.fragment.BackupRecoverFragment
import xyz.bribeto.note.ui.fragment.CloudFragment
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.util.VectorDrawableUtils

class BackupActivity : BaseActivity(), EvernoteLoginFragment.ResultCallback {
    /**
     * Overrides the base lookup, so the base onCreate's own lookups also use this map. A null
     * result is stored but looked up again on every call.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override val layoutId: Int
        get() = R.layout.activity_backup
    private var viewCache: HashMap<Int, View?>? = null
    private val fragments = ArrayMap<Int, Fragment>()
    private val titles: MutableList<String> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SpUtils.put("first_cloud_point", false)
        title = getString(R.string.backup_fragment_title)
        // Keys 0 and 1 are pager positions, which the adapter reads directly, so titles must be
        // added in the same order.
        fragments[0] = CloudFragment()
        fragments[1] = BackupRecoverFragment()
        titles.add(getString(R.string.cloud))
        titles.add(getString(R.string.backup_local))
        // Runs after super.onCreate has inflated the layout and given the toolbar the menu icon,
        // so this back arrow replaces that icon.
        findCachedView(R.id.toolbar)
                ?.let {
                    (it as Toolbar).navigationIcon = VectorDrawableUtils.getBackArrowIcon(this@BackupActivity)
                }
        findCachedView(R.id.toolbar)?.let { (it as Toolbar).setNavigationOnClickListener { onBackPressed() } }
        (findCachedView(R.id.viewPager) as ViewPager).adapter = BackupPageAdapter(titles, fragments, supportFragmentManager)
        (findCachedView(R.id.tabs) as TabLayout).setupWithViewPager(findCachedView(R.id.viewPager) as ViewPager?)
    }

    /**
     * The Evernote SDK tells the login result to the activity; it is handed on to the pages'
     * server fragments that take it (CloudFragment's CloudEvernoteFragment).
     */
    override fun onLoginFinished(successful: Boolean) {
        // Reaches only fragments exactly one level down: the children of the activity's fragments,
        // not those fragments themselves or anything deeper.
        supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<EvernoteLoginFragment.ResultCallback>().forEach { it.onLoginFinished(successful) }
    }

    companion object {
        @ProguardKeep
        private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
    }
}
