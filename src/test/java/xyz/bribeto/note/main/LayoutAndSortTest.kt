/*
 * Drives the toolbar menu of a MainActivity over three notes whose creation order and update order
 * differ, so each sort order gives a different list. Each submenu item is picked right after its
 * parent chooser, and the stored sort_type and layout_type are checked after each change. The test
 * also loads a background image from a path in the preferences, and checks that a gated layout
 * sends a user without pro to the login page.
 */
package xyz.bribeto.note.main

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import xyz.bribeto.note.R
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.saveTestNote
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.ui.activity.LoginActivity2
import xyz.bribeto.note.ui.viewholder.GridItemViewHolder
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.waitUntil
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The toolbar menu's sort orders and layouts, the pro gate on a layout, the main background. */
@RunWith(RobolectricTestRunner::class)
class LayoutAndSortTest {

    /**
     * Random ids give each note a unique key; null leaves it out of any folder.
     */
    private fun saveNote(text: String, createdAt: Long, updatedAt: Long) =
        saveTestNote(java.util.UUID.randomUUID().toString(), text, null, updatedAt, createdAt)

    private fun titles(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.title)?.text.toString()
    }

    @Test
    fun menuSortsAndSwitchesLayouts() {
        // 甲, 乙 and 丙 are created at 1000, 2000 and 3000 but updated at 20 000, 30 000 and 10 000.
        saveNote("甲", 1000, 20_000)
        saveNote("乙", 2000, 30_000)
        saveNote("丙", 3000, 10_000)
        val background = File(RuntimeEnvironment.getApplication().filesDir, "bg.png")
        // A real 8×8 PNG, so the background decodes to a bitmap.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", background)
        SpUtils.put("path_main_bg", background.absolutePath)
        val activity = startMainActivity().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The default order is by update time, newest first: 乙 (30 000), 甲 (20 000), 丙 (10 000).
        waitUntil { titles(list) == listOf("乙", "甲", "丙") }
        waitUntil { (activity.findViewById<ImageView>(R.id.bg_img).drawable as? BitmapDrawable)?.bitmap != null }

        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // The chooser is opened first so its sort items can be picked, and this happens again
        // before each pick.
        menu.performIdentifierAction(R.id.action_sort_chooser, 0)
        menu.performIdentifierAction(R.id.action_sort_create_ascend, 0)
        // Creation time ascending: 甲 1000, 乙 2000, 丙 3000.
        waitUntil { titles(list) == listOf("甲", "乙", "丙") }
        menu.performIdentifierAction(R.id.action_sort_chooser, 0)
        menu.performIdentifierAction(R.id.action_sort_create, 0)
        // Creation time descending reverses it, and the choice is stored as sort_type 1.
        waitUntil { titles(list) == listOf("丙", "乙", "甲") }
        assertEquals(1, SpUtils.get<Int>("sort_type", 0))

        menu.performIdentifierAction(R.id.action_change_layout, 0)
        menu.performIdentifierAction(R.id.action_layout_grid, 0)
        // The wait ends once a row is bound with the grid view holder, and only then is the layout
        // manager checked.
        waitUntil { list.findViewHolderForAdapterPosition(2) is GridItemViewHolder }
        assertTrue(list.layoutManager is StaggeredGridLayoutManager)
        assertEquals(1, SpUtils.get<Int>("layout_type", 0))

        // Without pro a gated layout opens the login screen and the layout stays.
        menu.performIdentifierAction(R.id.action_change_layout, 0)
        menu.performIdentifierAction(R.id.action_layout_smartisan, 0)
        idleMain()
        assertEquals(LoginActivity2::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // layout_type keeps the grid value 1 stored before.
        assertEquals(1, SpUtils.get<Int>("layout_type", 0))
    }
}
