// Stand-in for the Weibo 4.x SDK's SsoHandler: no Weibo client can be reached here, so a sign-in fails.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    /** The error code a sign-in reports when the Weibo client cannot be reached. */
    public static final String ERROR_CLIENT_UNAVAILABLE = "-1";

    public SsoHandler(Activity activity) {
    }

    /**
     * Reports through the listener's onFailure that the Weibo client is not available; nothing is
     * started, so no activity result follows.
     */
    public void authorize(WbAuthListener listener) {
        listener.onFailure(new WbConnectErrorMessage(ERROR_CLIENT_UNAVAILABLE, "Weibo client is not available"));
    }

    /**
     * Does nothing: no sign-in screen was started, so no result belongs to this handler.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
