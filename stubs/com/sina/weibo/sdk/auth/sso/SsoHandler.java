// Stand-in for the Weibo 4.x SDK's SsoHandler: hands the sign-in to the Weibo client and reads its answer.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    /** The request code of the sign-in handed to the Weibo client. */
    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the Weibo client's sign-in for a result; its answer reaches the listener through
     * authorizeCallBack.
     */
    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        // Always hands the sign-in to the Weibo client, unlike the Weibo SDK, which signs in
        // through a web page when no Weibo client is installed.
        activity.startActivityForResult(new Intent().setPackage("com.sina.weibo"), REQUEST_CODE_SSO_AUTH);
    }

    /**
     * Reads the client's answer (extras access_token, uid, expires_in in seconds, or error and
     * error_code) and tells the listener; a result without an answer is a cancel.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.cancel();
        } else if (data.getStringExtra("error") != null) {
            listener.onFailure(new WbConnectErrorMessage(data.getStringExtra("error_code"), data.getStringExtra("error")));
        } else {
            long expiresIn = Long.parseLong(data.getStringExtra("expires_in"));
            listener.onSuccess(new Oauth2AccessToken(data.getStringExtra("access_token"), data.getStringExtra("uid"),
                    System.currentTimeMillis() + expiresIn * 1000));
        }
    }
}
