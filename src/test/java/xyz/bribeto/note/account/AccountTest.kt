/*
 * Drives the real login, order, settings and update screens against the NoteServer that
 * BackendServerRule starts. Outside clients are simulated: a package is installed in the shadow
 * package manager, and the sign-in result comes through receiveResult. No payment is ever made;
 * after the toast, the screen is paused and resumed, the dialog is confirmed and an order number
 * is submitted by hand. Activities started by a click are rebuilt from the recorded intent. Waits
 * watch views or stored keys wherever the work runs off the main thread.
 */
package xyz.bribeto.note.account

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.tencent.tauth.Tencent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import xyz.bribeto.note.BackendServerRule
import xyz.bribeto.note.R
import xyz.bribeto.note.constant.Constants
import xyz.bribeto.note.idleMain
import xyz.bribeto.note.net.AccountUtils
import xyz.bribeto.note.server.NoteServer
import xyz.bribeto.note.startMainActivity
import xyz.bribeto.note.ui.activity.CommonActivity
import xyz.bribeto.note.ui.activity.LoginActivity2
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.ui.activity.ProWebHelper
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.waitUntil
import java.io.File
import java.time.Duration

/** Against the backend stand-in: sign-in, orders, the pro gate, price, pro page, update check. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Before each test body the rule rewrites the stored URLs, so every request the app makes goes
     * to the local server.
     */
    @get:Rule val backend = BackendServerRule()
    @get:Rule val tmp = TemporaryFolder()

    /** The app process ends after each test, and the signed-in user it holds with it. */
    @After
    fun endProcess() = AccountUtils.saveUser(null)

    /**
     * Advances the looper clock by ms, running posts delayed up to then that idleMain alone would
     * leave waiting.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun latestToast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    /** The drawer's avatar opens the login screen. */
    private fun openLogin(main: MainActivity): ActivityController<LoginActivity2> {
        main.findViewById<View>(R.id.login).performClick()
        // The 400 ms lets delayed work after the click run. Robolectric only records a started
        // activity, so the intent is turned into a controller here.
        idleFor(400)
        return Robolectric.buildActivity(LoginActivity2::class.java, shadowOf(main).nextStartedActivity).setup()
    }

    /** Picks QQ or Weibo in the login dialog; that client answers the sign-in with [answer]; waits for the order lookup after it. */
    private fun signIn(login: LoginActivity2, button: Int, answer: Intent) {
        val info = login.findViewById<TextView>(R.id.tv_info)
        // Kept by reference: the wait uses !==, so any new text set on tv_info ends it, even text
        // with the same characters.
        val shown = info.text
        login.findViewById<View>(R.id.login).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        // The dialog's button starts the client for a result, and the test answers it as that
        // client would, with RESULT_OK and answer.
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, Activity.RESULT_OK, answer)
        waitUntil { info.text !== shown }
    }

    private fun signInWithQq(login: LoginActivity2) {
        // A package with that name is installed first, so the client counts as present when its
        // button is pressed.
        shadowOf(login.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mobileqq"
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mobileqq" }
        })
        signIn(login, R.id.qqLogin, Intent().putExtra(Tencent.KEY_RESPONSE, """{"access_token":"qq-token","openid":"qq-openid-0001"}"""))
    }

    /** The drawer, opened, shows the signed-in user. */
    private fun assertDrawerShowsUser(main: MainActivity, login: LoginActivity2) {
        assertEquals(login.getString(R.string.logout), login.findViewById<TextView>(R.id.login).text)
        main.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START, false)
        // The nickname is read from the stored user, so the check ties the drawer header to
        // AccountUtils rather than to a fixed string.
        val nickname = AccountUtils.getUser()!!.nickname
        assertTrue(nickname!!.isNotBlank())
        assertEquals(nickname, main.findViewById<TextView>(R.id.tv_username).text)
    }

    /** Pays with Alipay (absent here: only its toast), comes back, confirms and submits [orderId]. */
    private fun payAndSubmit(login: ActivityController<LoginActivity2>, orderId: String) {
        login.get().findViewById<View>(R.id.btn_pay).performClick()
        // No payment app is installed, so the click ends in the toast asking for one and starts no
        // payment.
        assertEquals("请安装支付宝", latestToast())
        // Pausing and resuming imitates leaving for the payment app and coming back, and it brings
        // up the dialog that the next line confirms.
        login.pause().resume()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        assertEquals(View.VISIBLE, login.get().findViewById<View>(R.id.layout_status_submit).visibility)
        login.get().findViewById<TextView>(R.id.et_order_id).text = orderId
        login.get().findViewById<View>(R.id.btn_submit).performClick()
        // The submission is answered off the main thread; the wait view appearing marks the
        // backend's reply.
        waitUntil { login.get().findViewById<View>(R.id.layout_status_wait).visibility == View.VISIBLE }
    }

    @Test
    fun qqLoginShowsTheUser() {
        val main = startMainActivity().get()
        val login = openLogin(main).get()
        signInWithQq(login)
        assertDrawerShowsUser(main, login)
    }

    @Test
    fun weiboLoginShowsTheUser() {
        val main = startMainActivity().get()
        val login = openLogin(main).get()
        signIn(login, R.id.weiboLogin, Intent().putExtra("access_token", "wb-token").putExtra("uid", "5500000001").putExtra("expires_in", "3600"))
        assertDrawerShowsUser(main, login)
    }

    @Test
    fun submittedOrderIsListedAsWaiting() {
        val login = openLogin(startMainActivity().get())
        signInWithQq(login.get())
        payAndSubmit(login, "2024061200001")
        val order = login.get().findViewById<TextView>(R.id.tv_submit_order)
        assertEquals("订单号：2024061200001", order.text.toString())

        // Cleared so the wait below proves that the refresh wrote the order number again.
        order.text = ""
        login.get().findViewById<View>(R.id.btn_refresh_pay).performClick()
        waitUntil { order.text.toString() == "订单号：2024061200001" }
        assertEquals(View.VISIBLE, login.get().findViewById<View>(R.id.layout_status_wait).visibility)
        // A submitted but unpaid order must not turn pro on.
        assertFalse(Constants.packageMatches)
    }

    @Test
    fun paidOrderTurnsProOnAndLogoutTurnsItOff() {
        val main = startMainActivity()
        val login = openLogin(main.get())
        signInWithQq(login.get())
        payAndSubmit(login, "2024061200002")

        // The success view's heart pulses for ever, which no looper here idles through: it is taken out.
        login.get().findViewById<View>(R.id.ic_heart).let { (it.parent as ViewGroup).removeView(it) }
        // The order is marked paid only on the server, so the app can learn of it only through the
        // refresh below.
        backend.server.markPaid("2024061200002")
        login.get().findViewById<View>(R.id.btn_refresh_pay).performClick()
        waitUntil { Constants.packageMatches }
        assertEquals(View.VISIBLE, login.get().findViewById<View>(R.id.layout_status_success).visibility)
        // The get-pro entry on the already running MainActivity is hidden once pro is on.
        assertEquals(View.GONE, main.get().findViewById<View>(R.id.tv_get_pro).visibility)

        // The same button now logs out. The checks right after it show that the flag, the user and
        // the stored order and random keys are cleared before the click returns.
        login.get().findViewById<View>(R.id.login).performClick()
        assertFalse(Constants.packageMatches)
        assertNull(AccountUtils.getUser())
        assertEquals("", SpUtils.get("order_info", ""))
        assertEquals("", SpUtils.get("random", ""))
    }

    @Test
    fun priceAndProPageLoadAtStart() {
        val main = startMainActivity().get()
        // Both fetches start with MainActivity; a non-empty price together with pro page version 1
        // means both have been fetched and stored.
        waitUntil { SpUtils.get("price", "") != "" && SpUtils.get(ProWebHelper.versionKey, 0) == 1 }
        assertTrue(File(FileUtils.getWxQrPath()).length() > 0)
        val login = openLogin(main).get()

        val data = NoteServer.defaultDataDir()
        // The expected values come from the server's data directory, so the test follows whatever
        // price.json and pro.html hold.
        assertEquals(JSONObject(File(data, "price.json").readText()).getString("msg"), login.findViewById<TextView>(R.id.tv_price).text)
        assertEquals(ProWebHelper.getProUrl(), shadowOf(login.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        assertEquals(File(data, "pro.html").readText(), ProWebHelper.getProHtmlFile().readText())
    }

    @Test
    fun updateIsOfferedOnlyAboveBuild136() {
        // the feed's type is 137: the check 5 s after start offers it
        val main = startMainActivity().get()
        // Runs the clock past the delayed update check, then waits for the dialog fragment because
        // the feed request finishes off the main thread.
        idleFor(5000)
        waitUntil { main.supportFragmentManager.findFragmentByTag("update") != null }

        // type 136: the settings' check says the app is up to date
        backend.server.updateFeed = tmp.newFile().apply { writeText("""{"type":136,"versionName":"2.9.9"}""") }
        main.findViewById<View>(R.id.layout_setting).performClick()
        idleFor(400)
        // Settings is built from the intent MainActivity started, the same way as the login
        // screen.
        val settings = Robolectric.buildActivity(CommonActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        settings.findViewById<View>(R.id.tv_update).performClick()
        waitUntil { latestToast() == "已是最新版本" }
        // The settings check shows only the up-to-date toast and no update dialog under its tag.
        assertNull(settings.supportFragmentManager.findFragmentByTag("setting_update"))
    }
}
