/*
 * Static helpers that read the configuration, connectivity and platform resources. Most of them
 * fall back to the application context from NoteApp. The dark-mode checks combine the night bits
 * of uiMode with either the SDK level or a stored preference. The sync check pairs connectivity
 * with the WebDAV setting.
 */
package xyz.bribeto.note.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import xyz.bribeto.note.NoteApp;

/**
 * What the device and system state is: dark mode, network, system bar sizes.
 */
public class OSUtils {

    /**
     * True when the system runs in its dark (night) UI mode. A null context reads the app's.
     */
    public static boolean isDarkOs(Context context) {
        Context c = context != null ? context : NoteApp.Companion.getApp();
        // The mask removes the other uiMode bits so that only the night flag is compared:
        // NIGHT_YES counts, while NIGHT_NO and NIGHT_UNDEFINED do not.
        int uiMode = c.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return uiMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * True when the system has a dark mode (Android 10 and later) and it is on.
     */
    public static boolean isNightModeSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isDarkOs(context);
    }

    /**
     * True when the app follows the system dark mode ("system_dark_theme") and the system is dark.
     */
    public static boolean isNightMode(Context context) {
        // There is no SDK check here; the stored flag, which defaults to false, decides before the
        // system setting is read.
        return SpUtils.get("system_dark_theme", false) && isDarkOs(context);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) NoteApp.Companion.getApp()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // Only the active network counts; with none active the result is false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Evernote may sync on its own while the network is up and WebDAV, which takes precedence, is
     * not configured.
     */
    public static boolean isSyncAvailable() {
        return isNetworkAvailable() && !WebdavHelper.INSTANCE.isConfigured();
    }

    public static int getStatusBarHeight() {
        return getSystemDimension(NoteApp.Companion.getApp().getResources(), "status_bar_height");
    }

    public static int navigationBarHeight(Context context) {
        return getSystemDimension(context.getResources(), "navigation_bar_height");
    }

    private static int getSystemDimension(Resources resources, String name) {
        // Looks the dimension up by name among the platform's own resources. An unknown name gives
        // id 0, and the size then falls back to 0.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Colours the status bar of the activity; 0 makes it transparent again.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        ColorUtils.INSTANCE.setStatusBarColor(activity, color);
    }
}
