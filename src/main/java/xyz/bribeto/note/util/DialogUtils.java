/*
 * Static helpers for payment, login and dialog flows: the two payment paths store the click time
 * under clickPayTime and track an analytics event, and the rest build and show AlertDialog or
 * ProgressDialog instances on the given context. openLogin, payByWechat and showSuccessDialog
 * catch and print exceptions instead of throwing, so callers get no failure signal. payByWechat
 * chains through isWechatInstalled, saves a QR bitmap, then posts openWechatScanner after 200 ms.
 */
package xyz.bribeto.note.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import moe.feng.alipay.zerosdk.AlipayZeroSdk;

import xyz.bribeto.note.R;
import xyz.bribeto.note.annotation.ProguardKeep;
import xyz.bribeto.note.ui.activity.LoginActivity2;
import xyz.bribeto.note.wrapper.AnalyticsWrapper;

public class DialogUtils {

  @ProguardKeep
  private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";

  /**
   * Tracks the click first; the click time and the payment call happen only when
   * AlipayZeroSdk.hasInstalledAlipayClient(activity) returns true.
   */
  public static void payByAlipay(Activity activity) {
    AnalyticsWrapper.trackEvent("click_ali_pay");

    if (AlipayZeroSdk.hasInstalledAlipayClient(activity)) {
      // The timestamp is stored as a String, built by concatenation with an empty string.
      SpUtils.put("clickPayTime", System.currentTimeMillis() + "");
      String ali = NoteUtils.getPrice().getAlipay();
      // A null alipay value falls back to the fixed code, so startAlipayClient is never passed
      // null.
      if (ali == null) {
        ali = "ALIPAY_PAYMENT_CODE_PLACEHOLDER";
      }
      AlipayZeroSdk.startAlipayClient(activity, ali);
    } else {
      ToastUtils.showShort("请安装支付宝");
    }
  }

  public static void openLogin(Activity activity, String title) {
    try {
      LoginActivity2.Companion.start(activity, title);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void showConfirmDialog(Activity activity, String message,
      DialogInterface.OnClickListener onClickListener) {
    // Delegates with no custom view, so the dialog shows only the message and its two buttons.
    showConfirmDialog(activity, message, null, onClickListener);
  }

  public static void showConfirmDialog(Activity activity, String message, View contentView,
      DialogInterface.OnClickListener onClickListener) {
    // Cancel has no listener and only dismisses; onClickListener runs for OK alone.
    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
        .setMessage(message)
        .setPositiveButton(R.string.ok, onClickListener)
        .setNegativeButton(R.string.cancel, null);
    if (contentView != null) {
      builder.setView(contentView);
    }
    builder.show();
  }

  public static void showListDialog(Activity activity, String[] items,
      DialogInterface.OnClickListener onClickListener) {

    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
        .setItems(items, onClickListener);

    builder.show();
  }

  public static void payByWechat(Context context, View rootView) {
    try {
      // Saved before the install check, so the time is recorded even when the toast below ends the
      // flow.
      SpUtils.put("clickPayTime", System.currentTimeMillis() + "");
      if (!isWechatInstalled(context)) {
        ToastUtils.showShort("未安装微信");
        return;
      }

      FileUtils.saveBitmap(FileUtils.loadWxQrBitmap(), FileUtils.getPicturePath("wx_qr.png"));
      ToastUtils.showShort("二维码已保存到相册");
      AnalyticsWrapper.trackEvent("click_wx_pay");
      // openWechatScanner runs 200 ms later through rootView's handler, after the QR image is
      // saved and the toast is shown.
      rootView.postDelayed(() -> openWechatScanner(context), 200);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static boolean isWechatInstalled(Context context) {
    PackageManager pm = context.getPackageManager();
    // Scans every installed package for the exact name com.tencent.mm; a null list counts as not
    // installed.
    List<PackageInfo> pinfo = pm.getInstalledPackages(0);
    if (pinfo != null) {
      for (int i = 0; i < pinfo.size(); i++) {
        String pn = pinfo.get(i).packageName;
        if (pn.equals("com.tencent.mm")) {
          return true;
        }
      }
    }
    return false;
  }

  public static void showSuccessDialog(Context context) {
    try {
      View view = View.inflate(context, R.layout.dialog_success, null);
      AlertDialog dialog = new AlertDialog.Builder(context).create();
      // btn_now dismisses and, after 1000 ms, starts the app's own launch intent with
      // FLAG_ACTIVITY_CLEAR_TOP; btn_later only dismisses.
      view.findViewById(R.id.btn_now).setOnClickListener(_v -> {
        dialog.dismiss();
        // new Handler() binds to the looper of the thread running the click listener.
        new Handler().postDelayed(() -> {
          Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
          i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          context.startActivity(i);
        }, 1000);
      });
      view.findViewById(R.id.btn_later).setOnClickListener(_v -> dialog.dismiss());
      dialog.setView(view);
      dialog.show();
      AnalyticsWrapper.trackEvent("show_success_dialog");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static Dialog showProgressDialog(Context context) {
    ProgressDialog progressDialog = new ProgressDialog(context);
    progressDialog.setMessage("请稍等...");
    // Not cancelable, so the caller must dismiss the returned Dialog itself.
    progressDialog.setCancelable(false);
    progressDialog.show();
    return progressDialog;
  }

  public interface OnEnterTextListener {
  }

  public static void openWechatScanner(Context context) {
    Intent wechatIntent = new Intent();
    wechatIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
    wechatIntent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
    // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity context.
    wechatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
        Intent.FLAG_ACTIVITY_CLEAR_TOP);
    wechatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    wechatIntent.setAction(Intent.ACTION_VIEW);
    // resolveActivity returns null when nothing matches the component, so the toast is shown
    // instead of startActivity throwing.
    if (wechatIntent.resolveActivity(context.getPackageManager()) != null) {
      context.startActivity(wechatIntent);
    } else {
      ToastUtils.showShort("未安装微信");
    }
  }

}
