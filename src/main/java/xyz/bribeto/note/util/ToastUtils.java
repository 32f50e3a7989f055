/*
 * Shows short or long toasts with a custom rounded dark text view, one toast at a time. The public
 * show methods turn resource ids into text. They then call showToast directly on the main thread
 * or post it there through mainHandler from any other thread, so the shared toast field is only
 * touched on the main looper. Each new toast cancels the previous one before replacing it.
 */
package xyz.bribeto.note.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import xyz.bribeto.note.NoteApp;
import xyz.bribeto.note.annotation.ProguardKeep;
import xyz.bribeto.note.util.toast.SafeToast;

public class ToastUtils {
    @ProguardKeep
    private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";
    private static Toast toast;
    /**
     * Bound to the main looper when the class loads, so it works even if first used from a
     * background thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Context getAppContext() {
        return NoteApp.Companion.getApp();
    }


    private static TextView buildToastView(Context context, CharSequence msg) {
        GradientDrawable drawable = new GradientDrawable();
        // Alpha 0xe0 (224 of 255) makes the black background and the white text mostly opaque.
        drawable.setColor(0xe0000000);
        int dp8 = ScreenUtils.dpToPx(8);
        // 0.375 of 8 dp gives a 3 dp corner radius; the padding below is 32 dp horizontally and 12
        // dp vertically.
        drawable.setCornerRadius(0.375f * dp8);

        TextView messageView = new TextView(context);
        messageView.setId(android.R.id.message);
        messageView.setTextColor(0xe0ffffff);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setPadding(4*dp8, (int)(1.5f*dp8), 4*dp8, (int)(1.5f*dp8));
        ViewGroup.LayoutParams messageViewLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        messageView.setLayoutParams(messageViewLayoutParams);
        messageView.setBackground(drawable);
        messageView.setText(msg);
        return messageView;
    }


    /**
     * 短时间显示Toast
     */
    public static void showShort(int message) {
        // Resolves the text, then hands it to the CharSequence overload, which handles the thread
        // switch.
        showShort(getAppContext().getResources().getText(message));
    }

    private static void showToast(CharSequence message, int duration) {
        if (toast != null) {
            // Cancelling first means a rapid series of calls replaces the visible toast instead of
            // queuing behind it.
            toast.cancel();
        }
        toast = new SafeToast(NoteApp.Companion.getApp());
        // Centered, then moved 200 dp down from the middle of the screen.
        toast.setGravity(Gravity.CENTER, 0, ScreenUtils.dpToPx(200));
        toast.setView(buildToastView(getAppContext(), message));
        toast.setDuration(duration);
        toast.show();

    }

    public static void showLong(int message) {
        showLong(getAppContext().getResources().getText(message));
    }


    /**
     * 显示长时间的Toast
     */
    public static void showLong(CharSequence message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast(message, Toast.LENGTH_LONG);
        } else {
            mainHandler.post(() -> showToast(message, Toast.LENGTH_LONG));
        }
    }


    /**
     * 显示短时间Toast
     */
    public static void showShort(CharSequence message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast(message, Toast.LENGTH_SHORT);
        } else {
            mainHandler.post(() -> showToast(message, Toast.LENGTH_SHORT));
        }
    }

}
