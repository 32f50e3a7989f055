/*
 * Lets the user sign in to or out of Evernote through an EvernoteClient and backs notes up to it,
 * writing progress to the parent CloudFragment. setupViews binds the parent, the label texts and
 * the client, and wires both buttons to toggleLogin. onResume and logout redraw the buttons
 * through updateButtons. A login result is posted to the event bus rather than handled here. sync
 * runs syncAll on the IO dispatcher between startRequest and endRequest on the parent.
 */
package xyz.bribeto.note.ui.fragment

import android.content.DialogInterface
import android.widget.ImageView
import android.widget.TextView
import com.evernote.client.android.login.EvernoteLoginFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext
import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.event.OnEvernoteLoginEvent
import xyz.bribeto.note.extentions.asyncWithLifecycle
import xyz.bribeto.note.util.ColorUtils
import xyz.bribeto.note.util.DialogUtils
import xyz.bribeto.note.util.DrawableUtils
import xyz.bribeto.note.util.OSUtils
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.util.VectorDrawableUtils
import xyz.bribeto.note.wrapper.EventBusWrapper
import xyz.bribeto.note.wrapper.EvernoteClient

class CloudEvernoteFragment : BaseFragment(), CloudServer, EvernoteLoginFragment.ResultCallback {
    private var client: EvernoteClient? = null
    private val layoutId = R.layout.fragment_cloud_evernote
    /**
     * When logged in, it asks for confirmation, then logs out, clears the stored notebook GUID and
     * redraws the buttons. Otherwise it starts the client's login flow from the hosting activity.
     * With a null client nothing happens.
     */
    private fun toggleLogin() {
        when {
            client?.isLoggedIn == true -> DialogUtils.showConfirmDialog(requireActivity(), getString(R.string.tip_login_out), DialogInterface.OnClickListener { _, _ ->
                client?.logout()
                SpUtils.put("notebook_guid", "")
                updateButtons()
            })
            else -> client?.login(requireActivity())
        }
    }

    /**
     * Receives the login flow's outcome and only broadcasts it as an OnEvernoteLoginEvent, so any
     * redraw is left to event subscribers or the next onResume.
     */
    override fun onLoginFinished(loggedIn: Boolean) {
        EventBusWrapper.post(OnEvernoteLoginEvent(loggedIn))
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    /**
     * cloudFragment must be assigned before onResume or sync, or access throws
     * UninitializedPropertyAccessException. A fragment the system recreates takes its parent in
     * setupViews.
     */
    lateinit var cloudFragment: CloudFragment
    lateinit var evernoteText: String
    lateinit var evernoteExitText: String

    /**
     * Reads evernoteText and evernoteExitText, so it throws if called before setupViews assigned
     * them. Logged in gives the icon a fixed opaque tint and ends any request state on the parent.
     * Logged out gives the theme's secondary text colour, logs a sign-in prompt and disables the
     * parent's button.
     */
    fun updateButtons() {
        if (client?.isLoggedIn == true) {
            requireView().findViewById<ImageView>(R.id.btn_evernote).setImageDrawable(DrawableUtils.tintDrawable(VectorDrawableUtils.loadDrawable(
                    R.drawable.vector_evernote), 0xFF06BD49.toInt()))
            requireView().findViewById<TextView>(R.id.btn_login)?.text = evernoteExitText
            cloudFragment.endRequest()
        } else {
            requireView().findViewById<ImageView>(R.id.btn_evernote).setImageDrawable(DrawableUtils.tintDrawable(VectorDrawableUtils.loadDrawable(
                    R.drawable.vector_evernote), ColorUtils.getTextColorSecondary(requireContext())))
            requireView().findViewById<TextView>(R.id.btn_login)?.text = evernoteText
            cloudFragment.appendInfo("请登录印象笔记")
            cloudFragment.disableButton()
        }
    }

    companion object {
        @ProguardKeep
        private const val warning = ("警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，" +
                "已经有多起相关的犯罪案例，切勿以身犯险！！！")
    }

    override fun setupViews() {
        // Keeps a parent that was assigned from outside and only falls back to the enclosing
        // fragment, which must be a CloudFragment or the cast throws.
        if (!::cloudFragment.isInitialized) cloudFragment = requireParentFragment() as CloudFragment
        evernoteText = getString(R.string.text_login_evernot)
        evernoteExitText = getString(R.string.text_loginout_evernote)
        client = EvernoteClient.getInstance(requireContext())

        requireView().findViewById<ImageView>(R.id.btn_evernote).setOnClickListener { toggleLogin() }
        requireView().findViewById<TextView>(R.id.btn_login).setOnClickListener { toggleLogin() }
    }

    override fun onResume() {
        super.onResume()
        updateButtons()
    }

    override fun sync() {
        // The sign-in check only applies when a client exists.
        if (client != null && !client!!.isLoggedIn) {
            cloudFragment.appendInfo("请登录印象笔记")
            return
        }
        if (!OSUtils.isNetworkAvailable()) {
            cloudFragment.appendInfo("请检查网络")
            return
        }
        GlobalScope.asyncWithLifecycle(this@CloudEvernoteFragment, Dispatchers.Main) {
            cloudFragment.startRequest()
            cloudFragment.appendInfo(getString(R.string.log_backup_start))

            // Any Exception from syncAll becomes false, so a failure shows only as the failure log
            // line, and endRequest still runs afterwards.
            val success = withContext(Dispatchers.IO) {
                try {
                    client?.syncAll()
                    true
                } catch (e: Exception) {
                    false
                }
            }
            cloudFragment.appendInfo(if (success) getString(R.string.log_backup_success) else getString(
                    R.string.log_backup_failed))
            cloudFragment.endRequest()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
