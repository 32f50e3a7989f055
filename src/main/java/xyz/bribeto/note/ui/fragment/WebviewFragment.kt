/*
 * Shows a web page from a URL passed in the fragment arguments, with JavaScript enabled, and
 * copies the page title into the host activity's toolbar. The companion puts the URL into a bundle
 * under "extra_url" and opens the fragment through CommonActivity. setupViews reads that key back
 * and uses a default address when it is missing. The options menu adds reload and open-in-browser
 * entries. The chrome client writes to the toolbar field that setupViews assigns, so that field
 * stays null until setupViews has run.
 */
package xyz.bribeto.note.ui.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import kotlinx.android.synthetic.main.fragment_webview.*
import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.ui.activity.CommonActivity

class WebviewFragment : BaseFragment() {

  // Activity toolbar that shows the page title
  private var toolbar: Toolbar? = null

  init {
    // Without this the framework does not call onCreateOptionsMenu, so the two menu entries would
    // never appear.
    setHasOptionsMenu(true)
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    menu.add(getString(R.string.refersh))?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
    menu.add(getString(R.string.menu_open_in_browser))?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
    super.onCreateOptionsMenu(menu, inflater)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    try {
      val title = item.title

      // Items are matched by comparing their titles with the strings used in onCreateOptionsMenu,
      // so both places must use the same resources. Any exception, such as no app able to handle
      // the view intent, is silently dropped.
      if (title == getString(R.string.refersh)) {
        webview?.reload()
      } else if (title == getString(R.string.menu_open_in_browser)) {
        val uri = Uri.parse(webview?.url)
        val intent = Intent(Intent.ACTION_VIEW,uri)
        startActivity(intent)
      }
    } catch (e: Exception) {
    }
    // Control reaches the superclass even after an item was handled here, so the returned value is
    // whatever the base class decides.
    return super.onOptionsItemSelected(item)
  }

  override fun getLayoutResId(): Int {
    return R.layout.fragment_webview
  }

  override fun setupViews() {
    val url = arguments?.getString("extra_url", "http://homepage.example")
    webview.let {
      it.settings.javaScriptEnabled = true
      it.settings.useWideViewPort = true
      it.webViewClient = NoteWebviewClient()
      it.webChromeClient = NoteWebviewChromeClient()
      it.loadUrl(url)
    }

    toolbar = activity?.findViewById<View>(R.id.toolbar) as Toolbar
    // Both the activity title and the toolbar show a loading text until the first onReceivedTitle
    // callback replaces the toolbar title.
    activity?.title = getString(R.string.webview_loading)
    toolbar?.title = getString(R.string.webview_loading)
  }

  class NoteWebviewClient : WebViewClient()

  /**
   * Declared inner so it can reach the fragment's toolbar field. A null page title is shown as "No
   * Title".
   */
  inner class NoteWebviewChromeClient : WebChromeClient() {
    override fun onReceivedTitle(view: WebView?, title: String?) {
      super.onReceivedTitle(view, title)
      toolbar?.title = title?:"No Title"
    }
  }

  companion object {
    @ProguardKeep
    private const val warning =
      "\u8b66\u544a\uff01\u6839\u636e\u7f51\u7edc\u5b89\u5168\u6cd5\uff0c\u7834\u89e3\u3001\u76d7\u7248\u3001\u7f16\u8bd1\u91cd\u6253\u5305\u5e94\u7528\u5c5e\u4e8e\u8fdd\u6cd5\u884c\u4e3a\uff0c\u5df2\u7ecf\u6709\u591a\u8d77\u76f8\u5173\u7684\u72af\u7f6a\u6848\u4f8b\uff0c\u5207\u52ff\u4ee5\u8eab\u72af\u9669\uff01\uff01\uff01"

    fun start(context: Context, url: String) {
      CommonActivity.startFragmentWithBundle(context, WebviewFragment::class.java,
        createArguments(url))
    }

    /**
     * The key must match the one that setupViews reads.
     */
    fun createArguments(url: String): Bundle {
      val bundle = Bundle()
      bundle.putString("extra_url", url)
      return bundle
    }
  }
}
