// Stand-in for the Tencent QQ SDK's sign-in entry: no QQ client can be reached here, so a login fails.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Tencent {
    /** The error code a login reports when the QQ client cannot be reached. */
    public static final int ERROR_CLIENT_UNAVAILABLE = -1;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Reports through the listener's onError that the QQ client is not available; nothing is
     * started, so no activity result follows.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(ERROR_CLIENT_UNAVAILABLE, "QQ client is not available",
                "appId " + appId + ", scope " + scope));
        return ERROR_CLIENT_UNAVAILABLE;
    }

    /**
     * Returns false: no login screen was started, so no result belongs to this SDK.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
