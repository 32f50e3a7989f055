/*
 * Exercises the home-screen widgets through Robolectric's AppWidgetManager shadow, which creates a
 * widget from a provider and a layout and inflates its RemoteViews into real views. Rows are read
 * from the adapter that the widget's list was given, and taps go through tapRow, which builds rows
 * from the widget's RemoteViewsService factory. Started activities are read from the application's
 * shadow queue, so each read takes the next start in order. Notes are saved with chosen update
 * times, and these times decide the list order.
 */
package xyz.bribeto.note.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import xyz.bribeto.note.R
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.model.Note
import xyz.bribeto.note.receiver.ActionReceiver
import xyz.bribeto.note.saveTestNote
import xyz.bribeto.note.service.DesktopColorService
import xyz.bribeto.note.service.DesktopService
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.ui.widget.DesktopColorWidget
import xyz.bribeto.note.ui.widget.DesktopSingleWidget
import xyz.bribeto.note.ui.widget.DesktopWidget
import xyz.bribeto.note.waitUntil

/**
 * Saves a note under a random id with no folder. updatedAt sets its place in the lists, and lock
 * marks it as locked.
 */
fun saveNote(detail: String, updatedAt: Long, lock: Boolean = false): Note =
    saveTestNote(java.util.UUID.randomUUID().toString(), detail, null, updatedAt, System.currentTimeMillis()) { this.lock = lock }

/** The home-screen widgets show the notes and open the one tapped. */
@RunWith(RobolectricTestRunner::class)
class DesktopWidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * setAlwaysRecreateViewsDuringUpdate makes every widget update inflate fresh views, so
     * getViewFor shows the latest state.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(app)).apply { setAlwaysRecreateViewsDuringUpdate(true) }

    /** Taps a row as the host does: its views come from the list service, marked as a collection item. */
    private fun tapRow(list: ListView, service: Class<out RemoteViewsService>, position: Int) {
        // A fresh factory from the given service, with onCreate called before any count or view is
        // asked for.
        val factory = Robolectric.buildService(service).create().get().onGetViewFactory(Intent()).apply { onCreate() }
        list.adapter = object : BaseAdapter() {
            override fun getCount() = factory.count
            override fun getItem(position: Int) = position
            override fun getItemId(position: Int) = position.toLong()
            // Each row is the factory's RemoteViews for that position, applied into a real view
            // under the ListView.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = factory.getViewAt(position)
                .also { RemoteViews::class.java.getMethod("addFlags", Int::class.java).invoke(it, 2) }.apply(parent.context, parent)
        }
        // Measuring and laying out within fixed bounds creates the child views; without this,
        // getChildAt has no child to return.
        list.measure(0, 0)
        list.layout(0, 0, 600, 2000)
        // The child index equals the adapter position here because the list has not scrolled.
        list.performItemClick(list.getChildAt(position), position, position.toLong())
    }

    @Test
    fun listWidgetsShowTenRecentNotesAndOpenTheTappedOne() {
        (1..11).forEach { saveNote("笔记$it\n内容", it * 1000L) }
        val secret = saveNote("秘密计划\n不给看", 20_000, lock = true)

        var lockedTap: Intent? = null
        // Both list widgets are checked the same way, each with its own layout and its own list
        // service.
        for ((provider, layout, service) in listOf(Triple(DesktopWidget::class.java, R.layout.desktop_widget, DesktopService::class.java),
                Triple(DesktopColorWidget::class.java, R.layout.desktop_color_widget, DesktopColorService::class.java))) {
            val id = widgets.createWidget(provider, layout)
            val list = widgets.getViewFor(id).findViewById<ListView>(R.id.listview)
            // Twelve notes are saved but only ten rows appear, because the list stops at ten.
            assertEquals(10, list.adapter.count)
            val rows = (0 until 10).map { list.adapter.getView(it, null, list) }
            // A locked note's row shows its first line followed by asterisks; its body is not
            // shown.
            assertEquals("秘密计划**********************", rows[0].findViewById<TextView>(R.id.note_title).text.toString())
            assertEquals("笔记11", rows[1].findViewById<TextView>(R.id.note_title).text.toString())

            tapRow(list, service, 0)
            val opened = shadowOf(app).nextStartedActivity
            assertEquals(MainActivity::class.java.name, opened.component!!.className)
            // The row opens MainActivity with the EDIT_NOTE action and the note's id in
            // extra_note_id.
            assertEquals("xyz.bribeto.note.EDIT_NOTE", opened.action)
            assertEquals(secret.objectId, opened.getStringExtra("extra_note_id"))

            widgets.getViewFor(id).findViewById<View>(R.id.new_note).performClick()
            assertEquals("xyz.bribeto.note.NEW_NOTE", shadowOf(app).nextStartedActivity.action)
            // The locked note's intent is kept, to be replayed into MainActivity after the loop.
            lockedTap = opened
        }
        // the locked note is not opened from the widget
        val controller = startMainActivity(lockedTap)
        // Replaying that intent shows the lock tip as a toast, and no edit fragment is added.
        assertEquals(app.getString(R.string.tip_click_lock_widget), (ShadowToast.getLatestToast().view as TextView).text.toString())
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("edit"))

        // leaving the app refreshes the list widgets
        saveNote("新的一条", 30_000)
        // The new note appears in the widget only after MainActivity pauses and the looper idles.
        controller.pause()
        idleMain()
        // The DesktopWidget instance made in the loop is found again through the manager by its
        // provider.
        val list = widgets.getViewFor(AppWidgetManager.getInstance(app).getAppWidgetIds(ComponentName(app, DesktopWidget::class.java))[0]).findViewById<ListView>(R.id.listview)
        // At 30 s the new note is the newest, so it takes the first row.
        assertEquals("新的一条", list.adapter.getView(0, null, list).findViewById<TextView>(R.id.note_title).text.toString())
    }

    @Test
    fun singleWidgetIsBoundToThePickedNoteAndOpensIt() {
        saveNote("买牛奶", 1000)
        val note = saveNote("周五交报告", 2000)
        val id = widgets.createWidget(DesktopSingleWidget::class.java, R.layout.desktop_single_widget)

        // Launches MainActivity with ACTION_APPWIDGET_CONFIGURE and the widget's id, as a launcher
        // does after placing the widget.
        val configure = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, MainActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        val controller = startMainActivity(configure)
        val main = controller.get()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // The list fills off the main thread. Position 0 holds 周五交报告, the newer note at 2000.
        waitUntil { list.adapter!!.itemCount >= 2 }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // Picking a note ends the activity with RESULT_OK and the same widget id, which is how a
        // configure activity tells the host that the widget is set up.
        assertTrue(main.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(main).resultCode)
        assertEquals(id, shadowOf(main).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        // The widget shows the picked note only after MainActivity pauses.
        controller.pause()
        idleMain()
        assertEquals("周五交报告", widgets.getViewFor(id).findViewById<TextView>(R.id.tv_note).text.toString())
        // Tapping the note text opens that same note for editing.
        widgets.getViewFor(id).findViewById<View>(R.id.tv_note).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals("xyz.bribeto.note.EDIT_NOTE", opened.action)
        assertEquals(note.objectId, opened.getStringExtra("extra_note_id"))
    }

    @Test
    fun actionReceiverRelaysToMainActivityInANewTask() {
        // An explicit broadcast to ActionReceiver, which idling delivers on the main looper.
        app.sendBroadcast(Intent(app, ActionReceiver::class.java).setAction("xyz.bribeto.note.NEW_NOTE"))
        idleMain()
        val relayed = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, relayed.component!!.className)
        assertEquals("xyz.bribeto.note.NEW_NOTE", relayed.action)
        // Starting an activity from outside an activity context needs FLAG_ACTIVITY_NEW_TASK,
        // because there is no task to join.
        assertTrue(relayed.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
