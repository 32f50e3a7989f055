/*
 * Supplies the backup pages to a ViewPager from a map keyed by page position and a title list at
 * matching indices. Only the current page is resumed.
 */
package xyz.bribeto.note.ui.activity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import xyz.bribeto.note.annotation.ProguardKeep

class BackupPageAdapter(private val titles: List<String>,
                        private val fragments: Map<Int, Fragment>,
                        fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    override fun getItem(position: Int): Fragment {
        // Throws if no fragment is mapped to the position. A title list shorter than the map fails
        // at getPageTitle instead.
        return fragments[position] ?: throw IllegalStateException("")
    }

    companion object {
        @ProguardKeep
        private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
    }
}
