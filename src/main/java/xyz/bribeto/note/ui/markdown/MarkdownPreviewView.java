/*
 * Shows rendered Markdown inside a WebView hosted by a nested scroll container. applyConfig builds
 * an HTML page from the markdown.html asset by filling its placeholders with CSS, font, size, line
 * height and colors, then swaps in a freshly configured WebView that loads it. The setters and
 * loadMarkdown then drive that page through javascript: URLs, which only reach functions defined
 * by the page currently loaded. The page reports back two ways: MdWebViewClient fires the
 * loading-finish listener when a load ends, and the bridge registered as handler fires the content
 * listener when parsing is done. Listeners and touch state live on the outer view, so they carry
 * over each time the WebView is replaced.
 */
package xyz.bribeto.note.ui.markdown;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.core.widget.NestedScrollView;

import java.io.File;

import xyz.bribeto.note.model.PreviewConfig;
import xyz.bribeto.note.ui.activity.CommonActivity;
import xyz.bribeto.note.ui.fragment.WebviewFragment;
import xyz.bribeto.note.util.AssetsUtils;
import xyz.bribeto.note.util.FileUtils;
import xyz.bribeto.note.util.Logs;
import xyz.bribeto.note.util.ScreenUtils;
import xyz.bribeto.note.util.SpUtils;
import xyz.bribeto.note.util.StringUtils;

public class MarkdownPreviewView extends NestedScrollView {

    /**
     * Replaced by applyConfig, so callers holding an earlier reference from getWebView keep a
     * detached instance; stays null in the layout editor because init returns early there.
     */
    public WebView webView;
    private Context context;
    private OnLoadingFinishListener loadingFinishListener;
    private ContentListener contentListener;
    private View.OnClickListener clickListener;
    /**
     * Position and time of the last ACTION_DOWN, read back on ACTION_UP to tell a tap from a drag
     * or a long press.
     */
    private float downX;
    private float downY;
    private long downTime;

    public MarkdownPreviewView(Context context) {
        super(context);
        init(context);
    }

    public MarkdownPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MarkdownPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context c) {
        // The layout editor cannot host a WebView, so no child is created in edit mode.
        if (isInEditMode()) {
            return;
        }
        context = c;
        // Lets the WebView draw the whole document rather than only the visible part; the platform
        // requires this before any WebView is created, which is why it runs ahead of
        // createWebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        webView = createWebView();
        addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Backslashes are escaped first so the backslashes added by the later replacements are not
     * doubled again; for example the text say "hi" followed by a newline becomes say \"hi\"\n
     * inside the quoted argument.
     */
    public final void loadMarkdown(String markdown, boolean breaks) {
        // 转义后作为JS字符串参数传入
        webView.loadUrl(
                "javascript:parseMarkdown(\""
                        + markdown.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\"", "\\\"").replace("'", "\\'")
                        + "\", " + breaks + ")");
    }

    /**
     * Each call rebuilds the whole page, so any state set earlier through the javascript: setters
     * or loadMarkdown is lost and must be applied again once the new page has finished loading.
     */
    public void applyConfig(PreviewConfig config) {
        // Kept as the page content when the template asset is empty.
        String html = "<h1>404</h1>";
        int textSize = config.getTextSize();
        float lineHeight = config.getLineHeight();
        final int bgColor = config.getBgColor();
        final int textColor = config.getTextColor();

        final String fontPath = config.getFontPath();
        final String CSSName = config.getCSSName();

        String template = AssetsUtils.readAsset(context, "markdown.html");

        if (!StringUtils.isEmpty(template)) {
            String cssCode;
            // Remote stylesheets are linked by URL, while anything else is read as a file name
            // under the CSS directory and inlined into a style element.
            if (CSSName.startsWith("http://") || CSSName.startsWith("https://")) {
                cssCode = "<link type=\"text/css\" rel=\"stylesheet\" href=\"" + CSSName + "\">";
            } else {
                File cssFile = new File(FileUtils.getCssDir() + "/" + CSSName);
                cssCode = "<style type=\"text/css\">" + FileUtils.readFileToString(cssFile) + "</style>";
            }
            // Size and line height get their CSS units here, so a text size of 16 and a line
            // height of 1.5 become 16px and 1.5em.
            String page = template.replace("{note-css}", cssCode)
                    .replace("{fontSize}", textSize + "px")
                    .replace("{lineHeight}", lineHeight + "em")
                    .replace("{bgColor}", toHexColor(bgColor))
                    .replace("{fontColor}", toHexColor(textColor));


            String fontCode = "";
            // The font set on the config wins; otherwise the app-wide font stored under
            // path_app_font is used, and with neither the placeholder is replaced by an empty
            // string.
            if (!TextUtils.isEmpty(fontPath)) {
                fontCode = "@font-face{font-family:'customFont';src:url('file://" + fontPath + "') format('truetype');}}";
            } else {
                String appFontPath = SpUtils.get("path_app_font", "");
                if (!TextUtils.isEmpty(appFontPath)) {
                    fontCode = "@font-face{font-family:'customFont';src:url('file://" + appFontPath + "') format('truetype');}}";
                }
            }

            html = page.replace("{fontPath}", fontCode);
        }
        // The old WebView is dropped instead of reloaded, so every page starts from a new instance
        // with fresh settings, client and bridge.
        removeAllViews();
        requestLayout();
        webView = null;
        webView = createWebView();
        // The asset base URL lets relative references in the template resolve against the app's
        // bundled assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private WebView createWebView() {
        WebView _webView = new WebView(context);
        final WebSettings settings = _webView.getSettings();
        settings.setJavaScriptEnabled(true);
        _webView.setVerticalScrollBarEnabled(false);
        _webView.setHorizontalScrollBarEnabled(false);
        // Methods of this bridge are exposed to page scripts under the name handler; the platform
        // calls them on a background thread, not the UI thread.
        _webView.addJavascriptInterface(new JavaScriptInterface(this), "handler");
        _webView.setWebViewClient(new MdWebViewClient(this));
        _webView.setBackgroundColor(Color.TRANSPARENT);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //开启硬件加速
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            _webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            _webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // 允许混合内容（https页面加载http资源）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Logs.isEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Consuming long clicks suppresses the WebView's text selection and context menu.
        _webView.setOnLongClickListener(v -> true);

        // Returning false in every case leaves scrolling and link handling to the WebView; this
        // listener only observes gestures.
        _webView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    downTime = System.currentTimeMillis();
                    return false;
                case MotionEvent.ACTION_UP:
                    float dX = Math.abs(event.getX() - downX);
                    float dY = Math.abs(event.getY() - downY);
                    // A tap needs the squared movement to stay under ScreenUtils.dpToPx(100) and
                    // the press to last under 300 ms; moves of 3 and 4 pixels give 25, for
                    // example.
                    if (clickListener != null && ((dX * dX + dY * dY) < ScreenUtils.dpToPx(100))) {
                        if (System.currentTimeMillis() - downTime < 300) {
                            clickListener.onClick(v);
                        }
                    }
                    break;
            }
            return false;
        });

        return _webView;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setBgColor(int color) {
        String hexColor = toHexColor(color);
        webView.loadUrl(String.format("javascript:changeBackgroundColor('%s')", hexColor));
    }

    public void setContentListener(ContentListener listener) {
        contentListener = listener;
    }

    /**
     * Drops the first two hex digits, the alpha byte of an ARGB color, so 0xFF112233 becomes
     * ff112233 and then #112233.
     */
    private String toHexColor(@ColorInt int color) {
        String hexColor = Integer.toHexString(color);
        hexColor = "#" + hexColor.substring(2);
        return hexColor;
    }

    public void setFontColor(int color) {
        String hexColor = toHexColor(color);
        webView.loadUrl(String.format("javascript:changeFontColor('%s')", hexColor));
    }

    public void setFontSize(float fontSize) {
        webView.loadUrl(String.format("javascript:changeFontSize(%s)", fontSize));
    }

    public void setLineHeight(float lineHeight) {
        webView.loadUrl(String.format("javascript:changeLineHeight(%s)", lineHeight));
    }

    public void setOnLoadingFinishListener(OnLoadingFinishListener listener) {
        this.loadingFinishListener = listener;
    }

    /**
     * Gravity values other than center, end and right, including combined flags, fall back to left
     * alignment.
     */
    public void setTextAlign(int gravity) {
        String textAlign;
        switch (gravity) {
            case Gravity.CENTER:
                textAlign = "center";
                break;
            case Gravity.END:
            case Gravity.RIGHT:
                textAlign = "right";
                break;
            case Gravity.LEFT:
            case Gravity.START:
            default:
                textAlign = "left";
                break;
        }
        webView.loadUrl(String.format("javascript:changeTextAlign('%s')", textAlign));
    }

    public void setWebViewOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public interface ContentListener {
        void onContentReady();
    }

    public interface OnLoadingFinishListener {
        void onLoadingFinish();
    }

    /**
     * Holds the outer view so load events reach its current loading-finish listener.
     */
    final static class MdWebViewClient extends WebViewClient {
        private final MarkdownPreviewView previewView;

        private MdWebViewClient(MarkdownPreviewView previewView) {
            this.previewView = previewView;
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            if (previewView.loadingFinishListener != null) {
                previewView.loadingFinishListener.onLoadingFinish();
            }
        }

        @Override
        public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            new StringBuilder("onReceivedError :errorCode:").append(errorCode).append("description:").append(description)
                    .append("failingUrl").append(failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Both branches return true, so the WebView never navigates away itself; http links
            // open in a separate WebviewFragment and other schemes are ignored.
            if (StringUtils.isHttpUrl(url)) {
                CommonActivity.startFragmentWithBundle(webView.getContext(), WebviewFragment.class, WebviewFragment.Companion.createArguments(url));
                return true;
            }
            return true;
        }
    }

    /**
     * Inner class, so onParseDone reads contentListener from the enclosing view; the listener
     * therefore runs on the bridge's background thread.
     */
    final class JavaScriptInterface {

        private final MarkdownPreviewView previewView;

        private JavaScriptInterface(MarkdownPreviewView previewView) {
            this.previewView = previewView;
        }

        @JavascriptInterface
        public void reSize(int height) {
        }

        /**
         * Called by the page script once rendering of parsed Markdown is finished.
         */
        @JavascriptInterface
        public void onParseDone() {
            if (contentListener != null) {
                contentListener.onContentReady();
            }
        }
    }
}
