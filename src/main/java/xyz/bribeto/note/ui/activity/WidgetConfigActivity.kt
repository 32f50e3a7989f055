/*
 * Lets the user style the home-screen widget, meaning its colours, corner radius and margins,
 * against a live preview that lists recent notes. onCreate loads the stored WidgetConfig, paints
 * the preview, attaches the list adapter and then fetches up to ten recent notes. Each editor,
 * whether a colour chooser or a seekbar dialog, writes into the shared config field and then calls
 * refreshWidgetUI. That call repaints the preview and re-notifies the adapter, so list rows pick
 * up the text and divider colours. Settings reach storage only through saveConfig, which also
 * broadcasts a widget update and closes the screen; reset swaps in defaults without saving.
 */
package xyz.bribeto.note.ui.activity

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.google.android.material.chip.utiLs.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.mm2d.color.chooser.ColorChooserDialog
import xyz.bribeto.note.NoteApp
import xyz.bribeto.note.OptHelper
import xyz.bribeto.note.R
import xyz.bribeto.note.constant.Constants
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.extentions.tintImage
import xyz.bribeto.note.model.Note
import xyz.bribeto.note.util.ColorUtils
import xyz.bribeto.note.util.DialogHelper
import xyz.bribeto.note.util.DialogUtils
import xyz.bribeto.note.util.DrawableUtils
import xyz.bribeto.note.util.IntentUtils
import xyz.bribeto.note.util.Logs
import xyz.bribeto.note.util.PrettyDateUtils
import xyz.bribeto.note.util.SeekbarConfig
import xyz.bribeto.note.util.SpanUtils
import xyz.bribeto.note.util.ToastUtils
import xyz.bribeto.note.util.VectorDrawableUtils

class WidgetConfigActivity : BaseActivity(),ColorChooserDialog.Callback {

    /**
     * Backing list for the preview rows: loadNotes fills it and the adapter reads it.
     */
    private val notes = mutableListOf<Note>()
    /**
     * Request ids 233 to 236 are handed to ColorChooserDialog and come back as id in
     * onColorChooserResult, so each picker maps to exactly one config field.
     */
    private val topColorRequest = 233
    private val bottomColorRequest = topColorRequest + 1
    private val textColorRequest = topColorRequest + 2
    private val dividerColorRequest = topColorRequest + 3
    /**
     * Working copy of the settings. It is replaced whole in onCreate and on reset, and mutated in
     * place by every editor.
     */
    private var config = WidgetConfig()

    private val adapter: BaseAdapter = object : BaseAdapter() {
        override fun getCount(): Int {
            return notes.size
        }

        override fun getItem(i: Int): Any {
            return notes[i]
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        @SuppressLint("ViewHolder")
        override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View {
            // A fresh row is inflated on every call and the recycled view is ignored. Each row is
            // therefore always painted with the current config colours.
            val itemView = LayoutInflater.from(activityContext()).inflate(2131492983, viewGroup, false)
            val note = notes[i]
            // Mask shown for locked notes. If a locked title is shorter than four characters, it
            // stays as the bare mask.
            var title = "**********************"

            // locked notes only reveal their first four characters
            if (note.lock) {
                // For example, locked "Shopping" becomes "Shop" plus the mask, while locked "abc"
                // shows only the mask.
                if (note.title.length >= 4) {
                    title = note.title.substring(0, 4) + "**********************"
                }
            } else {
                title = note.title
            }
            itemView.findViewById<TextView>(R.id.title).setTextColor(config.textColor)
            itemView.findViewById<TextView>(R.id.time).setTextColor(config.textColor)
            itemView.findViewById<FrameLayout>(R.id.divider).setBackgroundColor(config.dividerColor)
            itemView.findViewById<TextView>(R.id.title).text = title
            itemView.findViewById<TextView>(R.id.time).text = PrettyDateUtils.format(note.updatedAt)

            return itemView
        }
    }

    override fun getLayoutResId() = 2131492904

    override fun getNavigationIcon(): Drawable {
        return DrawableUtils.tint(VectorDrawableUtils.backIcon(this), ColorUtils.primaryColor(activityContext()))
    }

    override fun applyExitTransition() {
        overridePendingTransition(2130772009, 2130772007);
    }

    override fun initWindow() {
        super.initWindow()
        // A transparent window background plus FLAG_SHOW_WALLPAPER lets the preview sit over the
        // user's real wallpaper.
        window.setBackgroundDrawable(ColorDrawable(0))
        window.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER,
                WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER)
    }

    override fun finish() {
        // The transition is set after super.finish so it replaces the default close animation.
        super.finish()
        overridePendingTransition(2130772008, 2130772015);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener(this::onNavigationClick)
        findViewById<Toolbar>(R.id.toolbar)?.setTitleTextColor(ColorUtils.primaryColor(this))
        // The config must be loaded before refreshWidgetUI reads its fields, and the adapter is
        // attached afterwards so its first rows use the loaded colours.
        config = WidgetHelper.loadConfig()
        refreshWidgetUI()
        findViewById<ListView>(R.id.list).adapter = adapter
        loadNotes()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Both items are built in code from resource ids, with icons tinted in the primary colour.
        menu?.add(2131755308)?.apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            icon = DrawableUtils.tint(VectorDrawableUtils.fromRes(2131231029), ColorUtils.primaryColor(activityContext()))
            setOnMenuItemClickListener(this@WidgetConfigActivity::onResetMenuClick)
        }

        menu?.add(2131755310)?.apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            icon = DrawableUtils.tint(VectorDrawableUtils.fromRes(2131231031), ColorUtils.primaryColor(activityContext()))
            setOnMenuItemClickListener(this@WidgetConfigActivity::onSettingsMenuClick)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onColorChooserResult(id: Int, colorId: Int, color: Int) {
        // A chosen colour is applied only when colorId is -1; any other value leaves config
        // untouched and skips the refresh.
        if (colorId == -1) {
            when (id) {
                topColorRequest -> config.topColor = color
                bottomColorRequest -> config.bottomColor = color
                textColorRequest -> config.textColor = color
                dividerColorRequest -> config.dividerColor = color
            }

            refreshWidgetUI()
        }
    }

    private fun loadNotes() {
        lifecycleScope.OooO0oo {
            // The query runs on the IO dispatcher. The list is cleared and refilled only after it
            // returns, so the old rows stay visible until then.
            val recent = withContext(Dispatchers.IO) { NoteDao.getRecent(10) }
            notes.clear()
            recent.forEach { notes.add(it) }
            adapter.notifyDataSetChanged()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun refreshWidgetUI() {
        // The drawable is looked up by name from the radius: a radius of 12 resolves
        // "bg_top_r_12". Radius values come from the seekbar, whose maximum is 28.
        findViewById<ImageView>(R.id.topBg).setImageResource(resources.getIdentifier("bg_top_r_" + config.radius, "drawable", packageName))
        findViewById<ImageView>(R.id.topBg).tintImage(config.topColor)
        findViewById<ImageView>(R.id.bottomBg).setImageResource(resources.getIdentifier("bg_bottom_r_" + config.radius, "drawable", packageName))
        findViewById<ImageView>(R.id.bottomBg).tintImage(config.bottomColor)
        findViewById<ImageView>(R.id.ivRefresh).tintImage(config.textColor)
        findViewById<ImageView>(R.id.ivAdd).tintImage(config.textColor)
        findViewById<TextView>(R.id.widget_title).setTextColor(config.textColor)
        // toHexString prints the full ARGB value without padding. For example, 0xFF2196F3 shows as
        // "#ff2196f3", but an alpha below 0x10 yields fewer than eight digits.
        findViewById<TextView>(R.id.txt_bg_bottom_color).text = "#${Integer.toHexString(config.bottomColor)}"
        findViewById<TextView>(R.id.txt_bg_top_color).text = "#${Integer.toHexString(config.topColor)}"
        findViewById<TextView>(R.id.txt_text_color).text = "#${Integer.toHexString(config.textColor)}"
        findViewById<TextView>(R.id.txt_text_line_color).text = "#${Integer.toHexString(config.dividerColor)}"
        findViewById<TextView>(R.id.txt_radius).text = "${config.radius.toString()}dp"

        findViewById<TextView>(R.id.txt_margin).text = "left:${config.marginLeft}dp top:${config.marginTop}dp right:${config.marginRight}dp down:${config.marginDown}dp "
        // Margins are applied as padding of the widget frame, in the order left, top, right, down.
        findViewById<FrameLayout>(R.id.widget).setPadding(
                config.marginLeft,
                config.marginTop,
                config.marginRight,
                config.marginDown)
        // Each setOnClickListener replaces the earlier listener, so repeated refreshes do not
        // stack handlers. Both the value label and its row open the same editor.
        findViewById<TextView>(R.id.txt_radius).setOnClickListener(this::onRadiusClick)
        findViewById<TextView>(R.id.fl_radius).setOnClickListener(this::onRadiusClick)
        findViewById<TextView>(R.id.txt_margin).setOnClickListener(this::onMarginClick)
        findViewById<TextView>(R.id.fl_margin).setOnClickListener(this::onMarginClick)
        findViewById<TextView>(R.id.txt_text_line_color).setOnClickListener(this::onDividerColorClick)
        findViewById<TextView>(R.id.fl_divider_color).setOnClickListener(this::onDividerColorClick)
        findViewById<TextView>(R.id.txt_text_color).setOnClickListener(this::onTextColorClick)
        findViewById<TextView>(R.id.fl_text_color).setOnClickListener(this::onTextColorClick)
        findViewById<TextView>(R.id.txt_bg_top_color).setOnClickListener(this::onTopColorClick)
        findViewById<TextView>(R.id.fl_bg_top_color).setOnClickListener(this::onTopColorClick)
        findViewById<TextView>(R.id.txt_bg_bottom_color).setOnClickListener(this::onBottomColorClick)
        findViewById<TextView>(R.id.fl_bg_bottom_color).setOnClickListener(this::onBottomColorClick)

        // The rows are re-rendered so they take the new text and divider colours.
        adapter.notifyDataSetChanged()
    }

    private fun onRadiusClick(view: View) {
        // A single seekbar starts at the current radius with a maximum of 28. The callback
        // receives the chosen values in list order.
        DialogHelper.showSeekbar(view.context, getString(R.string.radius), mutableListOf(SeekbarConfig("%s dp", config.radius, 28))) {
            config.radius = it[0]
            refreshWidgetUI()
        }
    }

    private fun onNavigationClick(view: View) {
        finish()
    }

    /**
     * Defaults are restored only in memory; the stored config changes only if it is saved
     * afterwards.
     */
    private fun onResetMenuClick(item: MenuItem?): Boolean {
        config = WidgetConfig()
        refreshWidgetUI()
        return true
    }

    private fun onSettingsMenuClick(item: MenuItem?): Boolean {
        // The outcome depends on the debugMode value captured before the calls below. When set,
        // the config is saved and the screen closes; otherwise the settings dialog opens tagged
        // "clk_setting_widget" and nothing is saved.
        if (Constants.debugMode) {
            Logs.poc("poc")
        }
        // the flag is cleared while the model loads and restored afterwards
        val debugMode = Constants.debugMode
        Constants.debugMode = false
        val packageInfo = NoteApp.getInstance().packageManager
                .getPackageInfo(NoteApp.getInstance().packageName, PackageManager.GET_SIGNATURES)
        // Logs the first signing certificate of this package at error level.
        Log.e("xxxxxxxxxxxxxxxx", packageInfo.signatures[0].toCharsString())
        OptHelper.loadModel(NoteApp.getInstance())
        // Sums the character codes of jsonFlag, then integer-divides the sum by
        // requestPermissionCode. For example, a sum of 250 with a divisor of 100 stores 2.
        val c = Utils.jsonFlag.toCharArray().map { it.toInt() }.sum()
        SpanUtils.checksum = c / Utils.requestPermissionCode;
        Constants.debugMode = debugMode
        if (debugMode) {
            saveConfig()
        } else {
            DialogUtils.showSettings(this, "clk_setting_widget")
        }
        return true
    }

    private fun saveConfig() {
        // The order is persist, then broadcast so the widget redraws from the saved config, then
        // confirm with a toast, then close.
        WidgetHelper.saveConfig(config)
        sendBroadcast(IntentUtils.widgetUpdateIntent(this))
        ToastUtils.showToast(2131755312)
        finish()
    }

    private fun onTopColorClick(view: View) {
        // The picker opens on the current top colour. Its result returns through
        // onColorChooserResult under topColorRequest.
        ColorChooserDialog.show(this,topColorRequest, config.topColor, true,1)
    }

    private fun onBottomColorClick(view: View) {
        // Same flow as the top colour, routed back through bottomColorRequest.
        ColorChooserDialog.show(this,bottomColorRequest, config.bottomColor, true,1)
    }

    private fun onDividerColorClick(view: View) {
        // The divider colour also tints the divider of every preview row once refreshWidgetUI
        // runs.
        ColorChooserDialog.show(this,dividerColorRequest, config.dividerColor, true,1)
    }

    private fun onMarginClick(view: View) {
        // Four seekbars, each with a maximum of 28, start at the current margins. The callback's
        // values arrive indexed in the same left, top, right, down order.
        DialogHelper.showSeekbar(view.context,
                getString(R.string.widget_margin),
                mutableListOf(
                        SeekbarConfig("left:%s dp", config.marginLeft, 28),
                        SeekbarConfig("top:%s dp", config.marginTop, 28),
                        SeekbarConfig("right:%s dp", config.marginRight, 28),
                        SeekbarConfig("down:%s dp", config.marginDown, 28))) {
            config.marginLeft = it[0]
            config.marginTop = it[1]
            config.marginRight = it[2]
            config.marginDown = it[3]
            refreshWidgetUI()
        }
    }

    private fun onTextColorClick(view: View) {
        // The text colour drives the row text, the title, and the refresh and add icons of the
        // preview.
        ColorChooserDialog.show(this,textColorRequest, config.textColor, true,1)
    }
}
