/*
 * Lets the user edit and save WebDAV server settings, then checks the server by fetching its
 * metadata and reporting to the parent cloud fragment. setupViews loads the saved url, username
 * and password from SpUtils into three fields. Focus and text listeners show a field's check
 * button only while that field has focus and all three fields are filled in. A field is saved when
 * it loses focus and the combined config has changed. The check buttons and the keyboard's done
 * action call checkServerConnect, which sets up WebdavHelper and, when all fields are present,
 * starts a request that checkLastBackupFile ends. Sync status events from the event bus also start
 * and end requests and add their messages to the log.
 */
package xyz.bribeto.note.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_webdav.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import xyz.bribeto.note.NoteApp
import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.event.SyncStatusEvent
import xyz.bribeto.note.extentions.asyncWithLifecycle
import xyz.bribeto.note.extentions.hideKeyboard
import xyz.bribeto.note.extentions.hideView
import xyz.bribeto.note.extentions.showView
import xyz.bribeto.note.service.startSyncService
import xyz.bribeto.note.util.JsonUtils
import xyz.bribeto.note.util.Meta
import xyz.bribeto.note.util.PrettyDateUtils
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.util.WebdavHelper
import xyz.bribeto.note.util.urlWrapper
import xyz.bribeto.note.wrapper.EventBusWrapper

/**
 * webdav 配置 fragment
 */
class CloudWebdavFragment : BaseFragment(), CloudServer {

    init {
        setRefreshEnabled(true)
    }

    /**
     * Must be set before setupViews runs, because the first checkServerConnect call reads it. A
     * fragment the system recreates takes its parent instead.
     */
    lateinit var cloudFragment: CloudFragment

    private val dateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
    /**
     * The trimmed url, username and password joined into one string, as last recorded by
     * isConfigChanged; it stays empty until setupViews primes it with the loaded values.
     */
    private var lastConfig = ""

    /**
     * Uses safe calls on the views, so once the view is gone each text is null and the result is
     * false. It checks the untrimmed text, so a field holding only spaces counts as empty.
     */
    private fun isConfigFilled(): Boolean {
        val url = et_url?.text
        val username = et_username?.text
        val pwd = et_pwd?.text
        return !url.isNullOrBlank() && !username.isNullOrBlank() && !pwd.isNullOrBlank()
    }

    /**
     * Also records the new config, so only the first caller after an edit gets true. Only the
     * focused field can be edited, so the field losing focus is the one that changed and gets
     * saved.
     */
    private fun isConfigChanged(): Boolean {
        val url = et_url.text.toString().trim()
        val username = et_username.text.toString().trim()
        val pwd = et_pwd.text.toString().trim()
        val config = "$url$username$pwd"
        // A blank config returns false and leaves lastConfig as it is, so clearing all three
        // fields is never saved through this path.
        if (config.isNotBlank() && lastConfig != config) {
            lastConfig = config
            return true
        }
        return false
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Registering here and unregistering in onDestroyView means handleSyncStatus only runs
        // while the views it touches exist.
        EventBusWrapper.register(this)
    }

    override fun sync() {
        NoteApp.app.startSyncService()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusWrapper.unregister(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_webdav
    }

    /**
     * Fetches metadata on the IO dispatcher. A blank response or any exception gives null, so no
     * summary is shown, but endRequest still runs. This balances the startRequest call made in
     * checkServerConnect.
     */
    fun checkLastBackupFile() {
        GlobalScope.asyncWithLifecycle(this, Dispatchers.Main) {
            val meta = withContext(Dispatchers.IO) {
                try {
                    val data = WebdavHelper.fetchServerMeta()
                    if (data.isBlank()) {
                        null
                    } else {
                        JsonUtils.fromJson(data, Meta::class.java)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            meta?.apply {
                val syncTip = buildString {
                    // With a positive syncTime the summary starts with a relative time. Otherwise
                    // it shows only the prefix, followed by the note, folder and tag counts.
                    if (syncTime > 0) {
                        append("云端数据：${PrettyDateUtils.formatRelative(syncTime)}    ")
                    } else {
                        append("云端数据：")
                    }
                    append("${notes.size} 条便签，")
                    append("${folders.size} 个文件夹，")
                    append("${tags.size} 个资源文件")
                }
                cloudFragment.appendInfo(syncTip)
                cloudFragment.updateInfo(syncTip)
            }
            cloudFragment.endRequest()
        }
    }

    override fun setupViews() {
        // After the system recreates the fragment nobody sets cloudFragment, so it is taken from
        // the parent. The cast throws if the parent is not a CloudFragment.
        if (!::cloudFragment.isInitialized) cloudFragment = requireParentFragment() as CloudFragment
        val url = SpUtils.get("webdav_url", "")
        val username = SpUtils.get("webdav_username", "")
        val pwd = SpUtils.get("webdav_pwd", "")
        et_url.setText(url)
        et_username.setText(username)
        et_pwd.setText(pwd)

        // 初始化config
        isConfigChanged()

        // 默认检测服务器连接
        checkServerConnect()

        // The isConfigChanged call above records the loaded values, so a field that loses focus
        // without being edited is not written again.
        et_url.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus && isConfigChanged()) {
                SpUtils.put("webdav_url", et_url.text.toString().trim())
            }
            // The check button only appears on the focused field, and only once all three fields
            // are filled in.
            if (hasFocus && isConfigFilled()) {
                check_url.showView()
            } else {
                check_url.hideView()
            }
        }
        et_username.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus && isConfigChanged()) {
                SpUtils.put("webdav_username", et_username.text.toString().trim())
            }
            if (hasFocus && isConfigFilled()) {
                check_username.showView()
            } else {
                check_username.hideView()
            }
        }
        et_pwd.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus && isConfigChanged()) {
                SpUtils.put("webdav_pwd", et_pwd.text.toString().trim())
            }
            if (hasFocus && isConfigFilled()) {
                check_pwd.showView()
            } else {
                check_pwd.hideView()
            }
        }
        // 编辑完成，清除焦点，隐藏键盘
        et_pwd.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Clearing focus first fires the focus listener, which saves the password before
                // checkServerConnect reads the fields.
                et_pwd.clearFocus()
                hideKeyboard(et_pwd)
                checkServerConnect()
                return@OnEditorActionListener true
            }
            false
        })

        et_url.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Keeps the button in step while typing, because the focus listener only runs when
                // focus changes.
                if (et_url.hasFocus() && isConfigFilled()) {
                    check_url.showView()
                } else {
                    check_url.hideView()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        et_username.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (et_username.hasFocus() && isConfigFilled()) {
                    check_username.showView()
                } else {
                    check_username.hideView()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        et_pwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // 显示提交按钮
                if (et_pwd.hasFocus() && isConfigFilled()) {
                    check_pwd.showView()
                } else {
                    check_pwd.hideView()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        check_url.setOnClickListener {
            // 检测服务器链接情况
            et_url.clearFocus()
            // Focus is cleared before the check so that the focus listener saves the edited value
            // first.
            hideKeyboard(et_url)
            checkServerConnect()
        }
        check_username.setOnClickListener {
            // 检测服务器链接情况
            et_username.clearFocus()
            hideKeyboard(et_username)
            checkServerConnect()
        }
        check_pwd.setOnClickListener {
            // 检测服务器链接情况
            et_pwd.clearFocus()
            hideKeyboard(et_pwd)
            checkServerConnect()
        }
    }

    fun checkServerConnect() {
        // No new check starts while a request is in progress; the call returns without logging
        // anything.
        if (cloudFragment.requesting) {
            return
        }
        GlobalScope.asyncWithLifecycle(this, Dispatchers.Main) {
            val serverUrl = et_url?.text.toString().trim()
            val userName = et_username?.text.toString().trim()
            val password = et_pwd?.text.toString().trim()

            WebdavHelper.apply {
                this.serverUrl = serverUrl.urlWrapper()
                this.username = userName
                this.password = password
                // WebdavHelper is updated even when a field is blank; serverRoot is the wrapped
                // url followed by dataDir.
                this.serverRoot = this.serverUrl + dataDir
            }
            // A missing field only adds a prompt to the log and starts no request, so there is no
            // endRequest to balance.
            if (serverUrl.isBlank() || userName.isBlank() || password.isBlank()) {
                cloudFragment.appendInfo(getString(R.string.log_config_webdav))
            } else {
                cloudFragment.startRequest()
                cloudFragment.appendInfo(getString(R.string.log_net_connecting))
                checkLastBackupFile()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleSyncStatus(event: SyncStatusEvent) {
        // Status 0 starts a request and 2 ends one; any other status changes nothing except
        // appending the message.
        if (event.status == 0) {
            cloudFragment.startRequest()
        } else if (event.status == 2) {
            cloudFragment.endRequest()
        }
        event.msg?.apply { cloudFragment.appendInfo(this) }
    }

    companion object {
        @ProguardKeep
        private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
    }
}
