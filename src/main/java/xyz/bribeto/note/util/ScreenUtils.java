/*
 * Reads screen metrics through the application object from NoteApp: dp-to-pixel conversion, and
 * window size versus full display size. The window methods use Display.getMetrics, which reports
 * the area available to the app, while the real methods use getRealSize, which also counts system
 * decoration such as the navigation bar. Before API 17, where getRealSize does not exist, they
 * fall back to getSize.
 */
package xyz.bribeto.note.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import xyz.bribeto.note.NoteApp;
import xyz.bribeto.note.annotation.ProguardKeep;

public class ScreenUtils {
    @ProguardKeep
    private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";
    public static int dpToPx(float dp) {
        // applyDimension multiplies by the display density and the int cast truncates: 8 dp at
        // density 2.75 is 22.0, so 22 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, NoteApp.Companion.getApp().getResources().getDisplayMetrics());
    }

    public static Context getAppContext() {
        return NoteApp.Companion.getApp();
    }


    public static int getWindowHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) NoteApp.Companion.getApp().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getRealHeight() {
        WindowManager windowManager = (WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE);

        // Without a window manager the resource display metrics serve as the fallback height;
        // getRealWidth does the same for width.
        if (null == windowManager)
            return getAppContext().getResources().getDisplayMetrics().heightPixels;

        Point ps = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealSize(ps);
        } else {
            windowManager.getDefaultDisplay().getSize(ps);
        }
        return ps.y;
    }


    public static int getWindowWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) NoteApp.Companion.getApp().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getRealWidth() {
        WindowManager windowManager = (WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE);

        if (null == windowManager)
            return getAppContext().getResources().getDisplayMetrics().widthPixels;

        Point ps = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealSize(ps);
        } else {
            windowManager.getDefaultDisplay().getSize(ps);
        }
        return ps.x;
    }
}
