package xyz.bribeto.note.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NoScrollWebview extends WebView {

    public NoScrollWebview(Context context) {
        super(context);
        initWebViewClient();
    }

    public NoScrollWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebViewClient();
    }

    public NoScrollWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebViewClient();
    }

    private void initWebViewClient() {
        setWebViewClient(new WebViewClient() {
            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // UNSPECIFIED on both axes lets the view measure at its full content size.
                int expandSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int expandSpecHeight = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                measure(expandSpec, expandSpecHeight);
            }

            @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Requires layout params to be set already; collapses the view so the failed page
                // takes no space. A failed image or other subresource leaves it shown.
                if (request.isForMainFrame()) {
                    getLayoutParams().height = 0;
                    requestLayout();
                    setVisibility(GONE);
                }
            }

            @Override public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Only client and server error statuses of the page itself hide the view; other
                // responses, and those of images or other subresources, leave it shown.
                if (request.isForMainFrame() && errorResponse.getStatusCode() >= 400) {
                    getLayoutParams().height = 0;
                    requestLayout();
                    setVisibility(GONE);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
