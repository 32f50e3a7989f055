/*
 * Reads and writes plain text on the system clipboard: getClipboardText uses the application-wide
 * context and turns every failure into an empty string, while copyText uses the caller's context
 * and picks the old text clipboard API or the ClipData API by SDK level.
 */
package xyz.bribeto.note.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import xyz.bribeto.note.NoteApp;
import xyz.bribeto.note.annotation.ProguardKeep;

public class ClipboardUtils {

  @ProguardKeep
  private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";

  /**
   * 获取剪贴板文本内容
   */
  public static String getClipboardText() {

    // Stays empty when the clipboard service is missing, there is no primary clip, the first item
    // has no text, or any exception is thrown.
    String text = "";

    try {

      ClipboardManager cmb = (ClipboardManager) NoteApp.Companion.getApp()
          .getSystemService(Context.CLIPBOARD_SERVICE);

      if (cmb != null && cmb.hasPrimaryClip()) {
        // 获取通用数据对象
        ClipData data = cmb.getPrimaryClip();

        if (data != null) {
          // Only the first item of the clip is read.
          CharSequence sequence = data.getItemAt(0).getText();
          if (sequence != null) {
            text = sequence.toString();
          }
        }

      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return text;

  }

  public static void copyText(final Context context, final String text) {

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      //noinspection deprecation
      android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
          context.getSystemService(Context.CLIPBOARD_SERVICE);
      clipboard.setText(text);
    } else {
      android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
          context.getSystemService(Context.CLIPBOARD_SERVICE);
      android.content.ClipData clip = android.content.ClipData.newPlainText("Gold", text);
      clipboard.setPrimaryClip(clip);
    }
  }

}
