/*
 * Application subclass that, at process start, publishes itself through the companion's app
 * property and reads the install channel. It then runs a fixed sequence of setup steps: database,
 * gallery image loader, account key, background backup, theme and note upgrades, custom font, and
 * analytics. Each step's cumulative elapsed time is logged. The channel is read first because
 * initUmeng passes it to UMConfigure.init. The memory-pressure callbacks reuse autoBackup, so one
 * process may start many backups.
 */
package xyz.bribeto.note

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.multidex.MultiDexApplication
import com.meituan.android.walle.WalleChannelReader
import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.net.AccountUtils
import xyz.bribeto.note.ui.GlideImageLoader
import xyz.bribeto.note.ui.widget.gallery.HGallery
import xyz.bribeto.note.util.ColorUtils
import xyz.bribeto.note.util.Logs
import xyz.bribeto.note.util.NoteHelper
import xyz.bribeto.note.util.NoteUtils
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.util.loadFontFromFile

class NoteApp : MultiDexApplication() {
    /**
     * Install channel from the APK's Walle metadata, or "default" when none is found. It is set in
     * onCreate before initUmeng reads it, and reading it any earlier throws.
     */
    lateinit var channel: String

    override fun onCreate() {
        super.onCreate()
        // Assigned first so that code run by the later init steps can reach the application
        // through NoteApp.app.
        app = this
        channel = WalleChannelReader.getChannel(this) ?: "default"

        // elapsed times are measured from the start of onCreate
        val t = System.currentTimeMillis()
        initDatabase()
        // Timings are cumulative, not per step: if the database takes 40 ms and the gallery 10 ms,
        // the next log reads initGalley:50.
        Logs.error("initDB:" + (System.currentTimeMillis() - t))
        initGallery()
        Logs.error("initGalley:" + (System.currentTimeMillis() - t))
        initAccount()
        Logs.error("initAccount:" + (System.currentTimeMillis() - t))

        initBugly()
        Logs.error("initBugly:" + (System.currentTimeMillis() - t))

        autoBackup()
        Logs.error("autoBackup:" + (System.currentTimeMillis() - t))

        initLua()
        Logs.error("initLua:" + (System.currentTimeMillis() - t))
        upgrade()
        Logs.error("upgrade:" + (System.currentTimeMillis() - t))

        initFont()
        Logs.error("initFont:" + (System.currentTimeMillis() - t))
        initUmeng()
        Logs.error("initUmeng:" + (System.currentTimeMillis() - t))
    }

    private fun initAccount() {
        AccountUtils.refreshRandomKey()
    }

    private fun initBugly() {
    }

    private fun initDatabase() {
        // Databases are opened during init rather than on first access, so their opening cost
        // falls inside onCreate.
        FlowManager.init(FlowConfig.Builder(this)
                .openDatabasesOnInit(true)
                .build())
    }

    private fun initGallery() {
        HGallery.setImageLoader(GlideImageLoader())
    }

    private fun initLua() {
    }

    private fun upgrade() {
        ColorUtils.upgradeThemePref()
        NoteUtils.upgradeTrimNotes()
    }

    private fun initUmeng() {
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", channel, UMConfigure.DEVICE_TYPE_PHONE, "")
        UMConfigure.setLogEnabled(Logs.isEnabled())
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO)
        MobclickAgent.setCatchUncaughtExceptions(true)
        // Pages are tracked by activity class name, starting when the activity is created and
        // ending when it is destroyed. Resume and pause are reported separately for session
        // statistics.
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                MobclickAgent.onPageStart(activity::class.java.name)
            }

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                MobclickAgent.onResume(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                MobclickAgent.onPause(activity)
            }

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                MobclickAgent.onPageEnd(activity::class.java.name)
            }
        })
    }

    private fun initFont() {
        // The empty default means no custom font is set, and any blank path skips loading.
        val fontPath = SpUtils.get("path_app_font", "")
        if (fontPath.isNotBlank()) loadFontFromFile(fontPath)
    }

    fun autoBackup() {
        // The coroutine runs on the IO dispatcher in GlobalScope, so the caller returns at once.
        // It is tied to no lifecycle, exceptions are only printed, and repeated calls can run
        // backups that overlap.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                NoteHelper.autoBackup()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        @ProguardKeep
        private const val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"

        /**
         * Set once in onCreate and reading it before then throws. The private setter means only
         * this class assigns it.
         */
        lateinit var app: NoteApp
            private set
    }

    override fun onLowMemory() {
        super.onLowMemory()
        autoBackup()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Every trim level, including mild ones, launches another backup coroutine.
        autoBackup()
    }
}
