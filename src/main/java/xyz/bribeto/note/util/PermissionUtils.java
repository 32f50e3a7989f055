/*
 * Thin wrappers over AndroidX permission calls that take an Activity: one asks the system to show
 * the permission request, the other checks the current grant state.
 */
package xyz.bribeto.note.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import xyz.bribeto.note.annotation.ProguardKeep;

public class PermissionUtils {

    @ProguardKeep
    private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";

    /**
     * The outcome arrives later in the activity's onRequestPermissionsResult, tagged with
     * requestCode.
     */
    public static void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    // 返回 true 表示该权限尚未授予
    public static boolean lacksPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED;
    }

}
