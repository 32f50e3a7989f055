/*
 * Sells a one-time in-app product through the Play Billing library and offers two donation entries
 * in the options menu. setupViews builds the BillingClient and connects it. Once setup succeeds,
 * requestSkuDetails caches the product's SkuDetails and checkPurchaseHistory looks for earlier
 * purchases. The pay button starts the purchase flow only after that SkuDetails is cached, and the
 * purchase listener reports the outcome. onDestroyView ends the connection and clears the view
 * cache, so setupViews must have run before it.
 */
package xyz.bribeto.note.ui.fragment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.ui.activity.LoginActivity2
import xyz.bribeto.note.util.DialogUtils
import xyz.bribeto.note.util.Logs
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.util.ToastUtils
import xyz.bribeto.note.util.VectorDrawableUtils

class PlayBillingFragment : BaseFragment() {

    companion object {
        @ProguardKeep
        private const val warning = "\u8b66\u544a\uff01\u6839\u636e\u7f51\u7edc\u5b89\u5168\u6cd5\uff0c\u7834\u89e3\u3001\u76d7\u7248\u3001\u7f16\u8bd1\u91cd\u6253\u5305\u5e94\u7528\u5c5e\u4e8e\u8fdd\u6cd5\u884c\u4e3a\uff0c\u5df2\u7ecf\u6709\u591a\u8d77\u76f8\u5173\u7684\u72af\u7f6a\u6848\u4f8b\uff0c\u5207\u52ff\u4ee5\u8eab\u72af\u9669\uff01\uff01\uff01"
    }

    private val layoutId = R.layout.fragment_billing

    /**
     * This id is used both for the details query and for matching purchase history.
     */
    private val productId = "note_pro"

    /**
     * The subscription id is only matched against purchase history and is never queried for
     * details.
     */
    private val subscribeId = "note_subscribe"

    /**
     * Assigned in setupViews; reading it earlier throws, because the property is lateinit.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Stays null until a details query succeeds with at least one entry, and while it is null a
     * tap on the pay button does nothing.
     */
    private var skuDetails: SkuDetails? = null

    override fun getLayoutResId(): Int {
        return layoutId
    }

    /**
     * Queries only the in-app product id and keeps the first entry returned. On an error code or
     * an empty list the previous value is left in place. The callback is asynchronous, so
     * skuDetails can still be null right after this returns.
     */
    private fun requestSkuDetails() {
        val skuList = mutableListOf<String>()
        skuList.add(productId)
        val params = SkuDetailsParams.newBuilder().apply {
            setSkusList(skuList)
            setType(BillingClient.SkuType.INAPP)
        }.build()

        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !skuDetailsList.isNullOrEmpty()) {
               skuDetails = skuDetailsList[0]
            }
        }
    }

    /**
     * Scans every in-app history record and counts one as a purchase if its skus hold either the
     * product id or the subscription id. A null record list counts as no purchases. A match only
     * shows a toast, and the billing result code is not checked.
     */
    private fun checkPurchaseHistory() {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP) { billingResult ,purchaseHistoryRecords ->
            var productPurchased = false
            purchaseHistoryRecords?.forEach {
                // 检查商品是否匹配
                if(it.skus.contains(productId) || it.skus.contains(subscribeId)){
                    productPurchased = true
                }
            }
            // Runs on every history callback, whether or not a purchase was found.
            SpUtils.put("random" ,"daq6SoG6!5ubpNu&")
            if(productPurchased){
                ToastUtils.showShort("\u2764\ufe0f")
            }

        }
    }

    /**
     * Both items get always-visible icons, and onOptionsItemSelected tells them apart only by
     * their titles.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(getString(R.string.donate_wx))?.apply {
            icon = VectorDrawableUtils.loadDrawable(R.drawable.vector_drawable_wx_pay)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        menu.add(getString(R.string.donate_alipay))?.apply {
            icon = VectorDrawableUtils.loadDrawable(R.drawable.vector_drawable_ali_pay)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A null title becomes an empty string, which matches neither branch, so the call falls
        // through to super. Each branch passes its own tag string to LoginActivity2.start.
        when (item.title ?: "") {
            getString(R.string.donate_alipay) -> {
                LoginActivity2.start(activity, "clk_billing_ali")
            }
            getString(R.string.donate_wx) -> {
                LoginActivity2.start(activity, "clk_billing_wx")
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, the fragment's onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the connection opened in setupViews, then empties the cache so a new view starts
        // without stale entries.
        billingClient.endConnection()
        clearViewCache()
    }

    override fun setupViews() {
        activity?.title = "Purchase"

        activity?.findViewById<Toolbar>(R.id.toolbar)?.run {
            title = "Purchase"
            setNavigationIcon(VectorDrawableUtils.getBackArrowIcon(activity))
            setNavigationOnClickListener { (activity as? ComponentActivity)?.onBackPressed() }
        }

        // The listener gets the results of launchBillingFlow. An OK code stores the "inapp" flag,
        // reruns the history check and shows a success dialog. Any other code shows a toast with
        // the numeric code. The purchases list is not read.
        billingClient = BillingClient.newBuilder(context!!).enablePendingPurchases()
            .setListener { billingResult, purchases ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    SpUtils.put("inapp", true)
                    checkPurchaseHistory()
                    DialogUtils.showSuccessDialog(activity)
                } else {
                    ToastUtils.showShort("error\uff1a${billingResult.responseCode}")
                }
            }
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Queries run only when setup returns OK and the client reports ready; otherwise a
                // toast asks the user to open Google Play and retry.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && billingClient.isReady) {
                    requestSkuDetails()
                    checkPurchaseHistory()
                } else {
                    ToastUtils.showShort("请打开 Google play 后，回到便签应用内重试")
                }
            }

            override fun onBillingServiceDisconnected() {
                // The disconnect is only logged, and no reconnect is attempted here.
                Logs.error("onBillingServiceDisconnected:")
            }
        })

        (findViewCached(R.id.btn_pay) as LinearLayout).setOnClickListener {
            // run builds flow params only when skuDetails is non-null, and let launches the flow
            // only in that case.
            skuDetails?.run { BillingFlowParams.newBuilder().setSkuDetails(this).build() }
                ?.let { billingParams -> billingClient.launchBillingFlow(requireActivity(), billingParams) }
        }
    }

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Looks each id up once and remembers the view. If the fragment has no view yet, it returns
     * null without caching anything. A lookup that finds nothing stores null, so the next call
     * searches again.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()

        var maybeView: View? = viewCache!![id]

        if (maybeView == null) {
            val rootView = view ?: return null
            maybeView = rootView.findViewById(id)
            viewCache!![id] = maybeView
        }

        return maybeView
    }

    /**
     * Called from onDestroyView, so views of a destroyed layout are never handed out for a new
     * one.
     */
    override fun clearViewCache() {
        viewCache?.clear()
    }
}
