/*
 * Presents a screen where the user logs in through QQ or Weibo, pays for an upgrade and then
 * submits the order number, switching among status panels (pay, submit, wait, success) as the
 * account and its orders change. Login starts in showLoginDialog. The chosen SDK reports back
 * through onActivityResult to qqCallback or AuthListener, and loginByQQ/loginByWeibo exchange the
 * token in the background for a User that is saved before refreshUserView runs. refreshUserView
 * loads the user's orders on IO and picks the panel from the first order. Each panel method sets
 * all four panels and rebuilds the tv_info links, and scrolling slides a floating pay button
 * guarded by a flag.
 */
package xyz.bribeto.note.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.collection.ArrayMap
import androidx.core.widget.NestedScrollView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.auth.WbConnectErrorMessage
import com.sina.weibo.sdk.auth.sso.SsoHandler
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import kotlinx.android.synthetic.main.activity_login2.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext
import org.json.JSONObject
import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.constant.Constants
import xyz.bribeto.note.event.AppThemeChangeEvent
import xyz.bribeto.note.extentions.asyncWithLifecycle
import xyz.bribeto.note.extentions.hide
import xyz.bribeto.note.extentions.hideKeyboard
import xyz.bribeto.note.extentions.load
import xyz.bribeto.note.extentions.setWindowColor
import xyz.bribeto.note.extentions.show
import xyz.bribeto.note.extentions.toDp
import xyz.bribeto.note.extentions.toDpf
import xyz.bribeto.note.model.Order
import xyz.bribeto.note.net.AccountUtils
import xyz.bribeto.note.net.NetClient
import xyz.bribeto.note.util.ClipboardUtils
import xyz.bribeto.note.util.ColorUtils
import xyz.bribeto.note.util.DialogUtils
import xyz.bribeto.note.util.NoteUtils
import xyz.bribeto.note.util.OrderUtils
import xyz.bribeto.note.util.RxUtils
import xyz.bribeto.note.util.ScreenUtils
import xyz.bribeto.note.util.SoftKeyBoardListener
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.util.SpanUtils
import xyz.bribeto.note.util.ToastUtils
import xyz.bribeto.note.wrapper.AnalyticsWrapper
import xyz.bribeto.note.wrapper.EventBusWrapper
import kotlin.random.Random

class LoginActivity2 : BaseActivity() {
    companion object {

        @ProguardKeep
        private const val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"

        /**
         * The "showPro" extra is always set to true. The analytics event is recorded only when a
         * source is given, and with a null context no activity is started.
         */
        @JvmOverloads
        fun start(context: Context?, from: String? = null) {
            if (from != null) {
                val map = ArrayMap<String, Any>()
                map["from"] = from
                AnalyticsWrapper.trackEventWithParams(context, "start_login_activity2", map)
            }
            context?.startActivity(Intent(context, LoginActivity2::class.java).apply { putExtra("showPro", true) })
        }

    }

    private val layoutResId = R.layout.activity_login2

    /**
     * Records which SDK the pending login used so that onActivityResult can route its result. At
     * -1 the result goes to neither SDK.
     */
    private var loginType = -1
    private var weiboLoginType = 1
    private var qqLoginType = 2

    /**
     * Built on first use, which happens only after the Weibo button sets loginType. Installing the
     * SDK inside the initializer means it runs once per activity instance.
     */
    private val ssoHandler: SsoHandler by lazy {
        WbSdk.install(this, AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://app.example/note", "email"))
        SsoHandler(this)
    }

    private val tencent: Tencent by lazy {
        Tencent.createInstance("YOUR_QQ_APP_ID", this)
    }

    /**
     * Assigned in onCreate by initQqCallback, so it exists before tencent.login or
     * onActivityResult can use it.
     */
    private lateinit var qqCallback: IUiListener

    override val layoutId: Int
        get() = layoutResId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setWindowColor(Color.WHITE)
        setStatusBarColor(ColorUtils.getColor(R.color.color_3E414E))

        initViews()
        initQqCallback()
    }

    /**
     * Set once a payment flow is launched. The next onResume shows a one-time prompt to submit the
     * order number and then clears it.
     */
    private var awaitingPayment = false

    /**
     * Lets only one slide of the floating pay button run at a time, so rapid scroll events do not
     * restart it. It is cleared on end or cancel.
     */
    private var payButtonAnimating = false

    private fun initViews() {
        val price = NoteUtils.getPrice()
        // Falls back to the default label when the price carries no message.
        tv_price?.text  = price.msg ?: "限时特惠"

        ic_close?.setOnClickListener {
            onBackPressed()
        }

        // One button toggles the account: it logs out when signed in and otherwise opens the login
        // chooser.
        login?.setOnClickListener {
            if (AccountUtils.isLoggedIn()) {
                AccountUtils.logout()
                refreshUserView()
            } else {
                showLoginDialog()
            }
        }

        // The floating button appears only when the page has scrolled more than one window height.
        // For example, with a 2000 px window, scrollY 2001 shows it and scrollY 2000 hides it.
        scrollView.setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            if (scrollY > ScreenUtils.getWindowHeight()) {
                showPayButton()
            } else {
                hidePayButton()
            }
        }

        // Alipay is the default. The two layouts act as a radio pair with exactly one selected,
        // and btn_pay reads that choice.
        layout_ali?.isSelected = true
        layout_ali?.setOnClickListener {
            layout_wx.isSelected = false
            layout_ali.isSelected = true
        }
        layout_wx?.setOnClickListener {
            layout_wx.isSelected = true
            layout_ali.isSelected = false
        }
        // Scrolls back to the top and reuses btn_pay's handler, so the login check and payment
        // choice live in one place.
        btn_pay_bottom?.setOnClickListener {
            scrollView?.smoothScrollTo(0, 0)
            btn_pay?.performClick()
        }
        btn_pay?.setOnClickListener {
            if (!AccountUtils.isLoggedIn()) {
                showLoginDialog()
                return@setOnClickListener
            }
            if (layout_ali.isSelected) {
                DialogUtils.payByAlipay(this)
            } else {
                DialogUtils.payByWechat(this, it)
            }
            // Set after either payment call so that coming back to this screen triggers the submit
            // prompt in onResume.
            awaitingPayment = true
        }
        btn_submit?.setOnClickListener {
            btn_submit?.hideKeyboard()
            if (!AccountUtils.isLoggedIn()) {
                showLoginDialog()
                return@setOnClickListener
            }
            // Submit order flow
            submitOrder()
        }
        btn_refresh_pay?.setOnClickListener { refreshUserView() }
        // Shows an image in a dialog. The window attributes are copied and widened to MATCH_PARENT
        // before show() so the image fills the screen.
        showOrder?.setOnClickListener {
            val imageView = ImageView(this)

            imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            imageView.setImageResource(R.drawable.order)
            val dialog = AlertDialog.Builder(this, R.style.custom_dialog_style)
                    .setView(imageView)
                    .create()

            val params = WindowManager.LayoutParams()
            params.copyFrom(dialog.window?.attributes)
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT

            dialog.window?.attributes = params

            dialog.show()
        }
        tv_info.movementMethod = LinkMovementMethod.getInstance()
        SoftKeyBoardListener.listen(this, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener{
            override fun onKeyboardHidden(i: Int) {

            }

            override fun onKeyboardShown(i: Int) {
                // Scrolls to a fixed 230 dp offset whenever the soft keyboard opens.
                scrollView.smoothScrollTo(0, 230.toDp())
            }
        })
        // The pay panel is shown first so the screen is in a valid state before refreshUserView,
        // which may switch panels once orders load.
        showPayState()
        refreshUserView()
        ProWebHelper.loadContent(webview)
    }

    private fun initQqCallback() {
        qqCallback = object : IUiListener {
            override fun onCancel() {
                ToastUtils.showLong("login cancel")
            }

            override fun onComplete(response: Any?) {
                // Only a JSONObject response is handled. org.json's getString throws if
                // access_token or openid is missing.
                if (response is JSONObject) {
                    val token = response.getString("access_token")
                    val openId = response.getString("openid")
                    loginByQQ(token, openId)
                }
            }

            override fun onError(e: UiError?) {
                ToastUtils.showLong(" login error:$e")
            }
        }
    }

    private fun showLoginDialog() {
        val llRoot = View.inflate(this, R.layout.dialog_qq_weibo, null)
        val dialog = AlertDialog.Builder(this)
                .setView(llRoot)
                .create()
        // Each button dismisses the chooser first. QQ login requires the QQ app to be installed,
        // and loginType is set before the SDK call so onActivityResult can route the result.
        llRoot.findViewById<View>(R.id.qqLogin).setOnClickListener {
            dialog.dismiss()
            if (!NoteUtils.isQqInstalled(getContext())) {
                ToastUtils.showLong("未安装 QQ")
                return@setOnClickListener
            }
            loginType = qqLoginType
            tencent.login(this, "all", qqCallback)
        }
        llRoot.findViewById<View>(R.id.weiboLogin).setOnClickListener {
            dialog.dismiss()
            loginType = weiboLoginType
            ssoHandler.authorize(AuthListener())
        }
        dialog.show()
        val window = dialog.window
        if (window != null) {
            window.setGravity(Gravity.CENTER)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    /**
     * Rejects a blank order number, then sends a fixed price and an empty remark. The pay type
     * comes from the number's prefix: "100001234" gives wxpay and "987654" gives alipay.
     */
    private fun submitOrder() {
        val orderId = et_order_id?.text?.toString()
        val info = et_info?.text?.toString()
        if (orderId.isNullOrBlank()) {
            ToastUtils.showLong("订单号不能为空")
            return
        }
        val price = "6.6"
        val remark = ""
        val payType = if (orderId.startsWith("10000")) "wxpay" else "alipay"
        // The network call runs on IO and any exception becomes null, which shows a generic error.
        // The stored clickPayTime preference is read with an empty default and cast to String. A
        // created order is saved locally and moves the screen to the wait panel.
        GlobalScope.asyncWithLifecycle(this, Dispatchers.Main) {
            val order = withContext(Dispatchers.IO) {
                try {
                    NetClient.createOrder(orderId, price, remark, info, payType, (SpUtils.get("clickPayTime", "") as String))
                } catch (e: Exception) {
                    null
                }
            }
            if (order != null) {
                OrderUtils.saveOrder(order)
                showSubmittedOrder(order)
            } else {
                ToastUtils.showLong("error")
            }
        }
    }


    /**
     * Wait panel: shows the submitted number and note. Its links reopen the submit panel or scroll
     * down to the FAQ.
     */
    private fun showSubmittedOrder(order: Order) {
        layout_status_success.hide()
        layout_status_submit.hide()
        layout_status_wait.show()
        layout_status_pay.hide()
        btn_pay_bottom.hide()
        tv_submit_order.text = "订单号：${order.order_id}"
        tv_submit_info.text = "备注：${order.info}"
        tv_info?.text = SpanUtils()
            .append("重新提交")
            .setUnderline()
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    showSubmitState()
                }
            })
            .append("  或  ")
            .append("常见问题")
            .setUnderline()
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    scrollToBottom()
                }
            })
            .create()
    }

    /**
     * When logged in, the panel is chosen from the first order returned. State 1 or 3 shows the
     * success panel, any other state shows the wait panel, and an empty list or failed fetch shows
     * the pay panel. When logged out, the avatar is hidden, the hat is restored and the pay panel
     * is shown.
     */
    private fun refreshUserView() {
        val user = AccountUtils.getUser()
        if (AccountUtils.isLoggedIn()) {
            login.text = getString(R.string.logout)
            iv_avatar?.show()
            iv_avatar?.load(user.avatar)
            // Shrinks the hat to half size, tilts it 45 degrees and shifts it toward the avatar.
            // The logged-out branch animates each of these properties back.
            iv_hat.animate().scaleX(.5f).scaleY(.5f).rotation(45f).translationY(-19.toDpf()).translationX(24.toDpf()).setDuration(200).start()
            GlobalScope.asyncWithLifecycle(this, Dispatchers.Main) {
                val orders: List<Order>? = withContext(Dispatchers.IO) {
                    try {
                        NetClient.getUserOrders(user.objectId)
                    } catch (e: Exception) {
                        null
                    }
                }
                if (!orders.isNullOrEmpty()) {
                    val order = orders[0]
                    if (order.state == 1 || order.state == 3) {
                        showHelpState()
                    } else {
                        showSubmittedOrder(order)
                    }
                } else {
                    showPayState()
                }
            }
        } else {
            iv_avatar.hide()
            iv_hat.animate().scaleX(1.0f).scaleY(1.0f).rotation(0f).translationY(0f).translationX(0f).setDuration(200).start()
            login.text = getString(R.string.login)
            showPayState()
        }
    }

    /**
     * The callable does the token exchange under the shared scheduler transformer. On success the
     * user is saved before refreshUserView so that it sees the logged-in state, and errors go to
     * the shared QQ handler.
     */
    @SuppressLint("CheckResult")
    private fun loginByQQ(token: String, openId: String) {
        RxUtils.fromCallable(LoginByQqTokenCallable(token, openId))
                .compose(RxUtils.schedulersTransformer())
                .subscribe({
                    AccountUtils.saveUser(it)
                    refreshUserView()
                }, LoginByQqErrorHandler.instance)
    }

    /**
     * Same flow as loginByQQ, but with the Weibo callable and error handler.
     */
    @SuppressLint("CheckResult")
    private fun loginByWeibo(token: String, uid: String) {
        RxUtils.fromCallable(LoginByWeiboTokenCallable(token, uid))
                .compose(RxUtils.schedulersTransformer())
                .subscribe({
                    AccountUtils.saveUser(it)
                    refreshUserView()
                }, LoginByWeiboErrorHandler.instance)
    }

    override fun playEnterAnimation() {
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.scale_small)
    }

    /**
     * overridePendingTransition is called right after finish() so that this exit transition
     * applies to the closing screen.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.scale_to_normal, R.anim.slide_out_to_bottom)
    }

    /**
     * Only the SDK that started the last login receives the result. loginType is never reset, so
     * later results keep going to that same SDK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (loginType == qqLoginType) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqCallback)
        } else if (loginType == weiboLoginType) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data)
        }
    }

    /**
     * A null token reports an error. A token whose session is invalid is ignored without a
     * message, and only a valid session goes on to the server login.
     */
    inner class AuthListener : WbAuthListener {
        override fun onSuccess(token: Oauth2AccessToken?) {
            if (token == null) {
                ToastUtils.showLong("weibo login error!")
                return
            }
            if (token.isSessionValid) {
                loginByWeibo(token.token, token.uid)
            }
        }

        override fun cancel() {
            ToastUtils.showLong("login cancel")
        }

        override fun onFailure(message: WbConnectErrorMessage?) {
            ToastUtils.showLong("weibo error" + message?.toString())
        }
    }

    /**
     * Slides the button back to 0 only when it is offset by more than 1 px and no slide is already
     * running.
     */
    private fun showPayButton() {
        if(payButtonAnimating) return
        if ((btn_pay_bottom?.translationY ?: 0f) > 1f) {
            payButtonAnimating = true
            btn_pay_bottom?.animate()?.translationY(0f)?.setInterpolator(FastOutSlowInInterpolator())
                ?.setListener(object : AnimatorListenerAdapter(){
                override fun onAnimationCancel(animation: Animator?) {
                    super.onAnimationCancel(animation)
                    payButtonAnimating = false
                }

                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    payButtonAnimating = false
                }
            })?.start()
        }
    }

    /**
     * Hides the button by sliding it 100 dp down. This is skipped while a slide runs or when the
     * button is already at 99 dp or lower; for example, at 99.5 dp no animation starts.
     */
    private fun hidePayButton() {
        if(payButtonAnimating) return
        if ((btn_pay_bottom?.translationY ?: 0f) < 99.toDpf()) {
            payButtonAnimating = true
            btn_pay_bottom?.animate()?.translationY(100.toDpf())?.setInterpolator(FastOutSlowInInterpolator())
                ?.setListener(object : AnimatorListenerAdapter(){
                    override fun onAnimationCancel(animation: Animator?) {
                        super.onAnimationCancel(animation)
                        payButtonAnimating = false
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        payButtonAnimating = false
                    }
                })?.start()
        }
    }

    /**
     * Pay panel plus the floating button. The first link opens the submit panel and the second
     * scrolls down to the FAQ.
     */
    private fun showPayState() {
        layout_status_success.hide()
        layout_status_submit.hide()
        layout_status_wait.hide()
        layout_status_pay.show()
        btn_pay_bottom.show()

        tv_info?.text = SpanUtils()
            .append("已支付")
            .setUnderline()
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    showSubmitState()
                }
            })
            .append("  或  ")
            .append("常见问题")
            .setUnderline()
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    scrollToBottom()
                }
            })
            .create()
    }

    /**
     * Submit panel, with the floating button hidden. The first link goes back to the pay panel.
     */
    private fun showSubmitState() {
        layout_status_success.hide()
        layout_status_submit.show()
        layout_status_wait.hide()
        layout_status_pay.hide()
        btn_pay_bottom.hide()

        tv_info?.text = SpanUtils()
            .append("去支付")
            .setUnderline()
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    showPayState()
                }
            })
            .append("  或  ")
            .append("常见问题")
            .setUnderline()
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    scrollToBottom()
                }
            })
            .create()
    }

    /**
     * Success panel with only the FAQ link. It also stores a preference string, may post a theme
     * event and restarts the heart pulse.
     */
    private fun showHelpState() {
        layout_status_success.show()
        layout_status_submit.hide()
        layout_status_wait.hide()
        layout_status_pay.hide()
        btn_pay_bottom.hide()

        tv_info?.text = SpanUtils()
            .append("常见问题")
            .setUnderline()
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    scrollToBottom()
                }
            })
            .create()

        // Casts each code in AccountUtils.randomKeyCodes to a Char and saves the joined string
        // under "random" in preferences.
        val random = StringBuilder()
        AccountUtils.randomKeyCodes.forEach {
            random.append(it.toChar())
        }

        SpUtils.put("random", random.toString())

        // An AppThemeChangeEvent is posted only when Constants.packageMatches is false.
        if (!Constants.packageMatches) {
            EventBusWrapper.post(AppThemeChangeEvent())
        }


        ic_heart?.let {
            it.setOnClickListener {
                // The modulo keeps the index within the array. For example, a draw of 537 against
                // a size of 100 gives 37.
                ToastUtils.showLong(emojis[Random.nextInt(1000) % emojis.size])
            }
            // Stops any earlier pulse and detaches its listener before scaleDownView starts a new
            // one, so repeated visits do not stack loops.
            it.clearAnimation()
            it.animate().setListener(null)
            it.animate().cancel()
            scaleDownView(it)
        }
    }

    val emojis =
        arrayOf("🐶", "🐱", "🐭", "🐹", "🐰", "🦊", "🦝", "🐻", "🐼", "🦘", "🦡", "🐨", "🐯", "🦁", "🐮", "🐷", "🐽", "🐸", "🐵", "🙈", "🙉", "🙊", "🐒", "🐔", "🐧", "🐦", "🐤", "🐣", "🐥", "🦆", "🦢", "🦅", "🦉", "🦚", "🦜", "🦇", "🐺", "🐗", "🐴", "🦄", "🐝", "🐛", "🦋", "🐌", "🐚", "🐞", "🐜", "🦗", "🕷", "🕸", "🦂", "🦟", "🦠", "🐢", "🐍", "🦎", "🦖", "🦕", "🐙", "🦑", "🦐", "🦀", "🐡", "🐠", "🐟", "🐬", "🐳", "🐋", "🦈", "🐊", "🐅", "🐆", "🦓", "🦍", "🐘", "🦏", "🦛", "🐪", "🐫", "🦙", "🦒", "🐃", "🐂", "🐄", "🐎", "🐖", "🐏", "🐑", "🐐", "🦌", "🐕", "🐩", "🐈", "🐓", "🦃", "🕊", "🐇", "🐁", "🐀", "🐿", "🦔", "🐾", "🐉", "🐲")

    /**
     * Prefills the order field when the clipboard holds at least six characters that are all
     * digits. "123456" fills it, while "12345" and "12a456" do not.
     */
    override fun onResume() {
        super.onResume()
        val clipText =
            ClipboardUtils.getClipboardText()
        if (clipText.length >= 6 && TextUtils.isDigitsOnly(clipText)) {
            et_order_id?.setText(clipText)
        }

        // One-time prompt after a payment flow. The flag is cleared right away so the prompt does
        // not repeat on later resumes, and OK opens the submit panel.
        if (awaitingPayment) {
            AlertDialog.Builder(this)
                .setTitle("提交订单")
                .setMessage("\n已完成支付？记得登录后提交订单号来解锁高级版！\n")
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.ok)) { _, _ ->
                    showSubmitState()
                }.show()
            awaitingPayment = false
        }
    }

    private fun scrollToBottom() {
        // Targets a large fixed offset. NestedScrollView clamps the scroll to the real bottom of
        // its content.
        scrollView?.smoothScrollTo(0, 6000.toDp())
    }

    /**
     * scaleUpView and scaleDownView start each other from onAnimationEnd, giving an endless 520 ms
     * pulse between scale 0.9 and 1.0 that ends only when the listener is removed before cancel.
     */
    private fun scaleUpView(view: View) {
        view.animate().cancel()
        view.animate().scaleX(1f).scaleY(1f).setDuration(520)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    scaleDownView(view)
                }
            }).start()
    }

    /**
     * Second half of the pulse loop: shrinks to 0.9, then hands back to scaleUpView.
     */
    private fun scaleDownView(view: View) {
        view.animate().cancel()
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(520)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    scaleUpView(view)
                }
            }).start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // As in showHelpState, the listener is cleared first so that the end callback fired by
        // cancel() does not restart the pulse.
        ic_heart?.animate()?.setListener(null)
        ic_heart?.animate()?.cancel()
    }
}
