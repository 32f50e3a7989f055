/*
 * Funnels app logging through one switch: each method writes to android.util.Log under the tag
 * "LLogs", or prints a throwable's stack trace, only when isLogDisabled returns false.
 */
package xyz.bribeto.note.util;

import android.util.Log;

import xyz.bribeto.note.annotation.ProguardKeep;

/**
 * 统一日志开关
 * <pre>
 * 使用方法：
 * Logs.debug("your log content");
 * </pre>
 */
public class Logs {

    @ProguardKeep
    private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";

    public static void debug(String log) {
        if (!isLogDisabled()) {
            Log.d("LLogs", log);
        }
    }

    public static void logThrowable(Throwable throwable) {
        if (!isLogDisabled() && throwable != null) {
            throwable.printStackTrace();
        }
    }

    /**
     * Returns a constant true, so as written every logging method returns without output and
     * isEnabled reports false.
     */
    public static boolean isLogDisabled() {
        return true;
    }

    public static boolean isEnabled() {
        return !isLogDisabled();
    }

    public static void error(String log) {
        if (!isLogDisabled()) {
            Log.e("LLogs", log);
        }
    }

    public static void warn(String log) {
        if (!isLogDisabled()) {
            Log.w("LLogs", log);
        }
    }

    public static void info(String log) {
        if (!isLogDisabled()) {
            Log.i("LLogs", log);
        }
    }

}
