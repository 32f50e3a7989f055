/*
 * Static helpers that forward named analytics events to MobclickAgent. When no context is given,
 * they fall back to the application object from NoteApp.
 */
package xyz.bribeto.note.wrapper;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import xyz.bribeto.note.NoteApp;

public class AnalyticsWrapper {

    public static void trackEventWithParams(Context context, String event, Map<String, Object> params) {
        if (context == null) {
            context = NoteApp.Companion.getApp();
        }
        MobclickAgent.onEventObject(context, event, params);
    }

    /**
     * Always uses the application context.
     */
    public static void trackEvent(String event) {
        MobclickAgent.onEvent(NoteApp.Companion.getApp(), event);
    }
}
