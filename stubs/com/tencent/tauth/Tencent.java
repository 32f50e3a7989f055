// Stand-in for the Tencent QQ SDK's sign-in entry: hands the login to the QQ client and reads its answer.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    /** The request code of the login handed to the QQ client. */
    public static final int REQUEST_LOGIN = 11101;
    /** The result extra in which the QQ client answers the login as JSON (access_token, openid, ...). */
    public static final String KEY_RESPONSE = "key_response";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /**
     * Makes a new instance on every call and ignores the context, whereas the QQ SDK reuses one
     * shared instance.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Starts the QQ client's login for a result; its answer reaches the listener through
     * onActivityResultData.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        // There is no web-login fallback here, unlike the QQ SDK when QQ is not installed.
        activity.startActivityForResult(new Intent().setPackage("com.tencent.mobileqq")
                .putExtra("app_id", appId).putExtra("scope", scope), REQUEST_LOGIN);
        return 0;
    }

    /**
     * Tells the listener the login's answer: the JSON on success, a cancel when the client gave
     * none. Returns false for a result that is not a login's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (resultCode != Activity.RESULT_OK || response == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), response));
        }
        return true;
    }
}
