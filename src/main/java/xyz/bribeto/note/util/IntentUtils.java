/*
 * Builds and launches Android intents to open URLs, share text or files, view images and refresh
 * desktop widgets. Files go to other apps as content URIs from a FileProvider: sharing uses them
 * from Android N on, and image viewing always does. Launches made from the application context add
 * FLAG_ACTIVITY_NEW_TASK, which starting an activity from outside an Activity requires.
 */
package xyz.bribeto.note.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import java.io.File;

import xyz.bribeto.note.NoteApp;
import xyz.bribeto.note.annotation.ProguardKeep;
import xyz.bribeto.note.ui.widget.DesktopColorWidget;
import xyz.bribeto.note.ui.widget.DesktopSingleWidget;
import xyz.bribeto.note.ui.widget.DesktopWidget;

public class IntentUtils {
  @ProguardKeep
  private static final String warning = "\u8b66\u544a\uff01\u6839\u636e\u7f51\u7edc\u5b89\u5168\u6cd5\uff0c\u7834\u89e3\u3001\u76d7\u7248\u3001\u7f16\u8bd1\u91cd\u6253\u5305\u5e94\u7528\u5c5e\u4e8e\u8fdd\u6cd5\u884c\u4e3a\uff0c\u5df2\u7ecf\u6709\u591a\u8d77\u76f8\u5173\u7684\u72af\u7f6a\u6848\u4f8b\uff0c\u5207\u52ff\u4ee5\u8eab\u72af\u9669\uff01\uff01\uff01";

  public static void openUrl(String url) {
    // A null or empty URL returns silently; a failure such as no app handling the URL is caught
    // and printed.
    if (TextUtils.isEmpty(url)) return;
    try {
      Intent browserIntent = new Intent(Intent.ACTION_VIEW);
      browserIntent.setData(Uri.parse(url));
      browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      getContext().startActivity(browserIntent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static Context getContext() {
    return NoteApp.Companion.getApp();
  }

  public static void shareText(Activity context, String s) {
    try {
      Intent shareIntent = ShareCompat.IntentBuilder.from(context)
              .setType("text/plain")
              .setSubject("From Note app")
              .setText(s)
              .createChooserIntent();

      // The chooser is started only if some activity resolves it, avoiding
      // ActivityNotFoundException.
      if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
        context.startActivity(shareIntent);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 转发文件，我有啥格式啊？
   */
  public static void shareFile(Context context, String imageFilePath) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("*/*");
    Uri imageFileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getFileUri(imageFilePath) : Uri.fromFile(new File(imageFilePath));
    shareIntent.putExtra(Intent.EXTRA_STREAM, imageFileUri);
    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The read grant lets the receiving app open the content URI without its own storage
    // permission.
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
      context.startActivity(shareIntent);
    }
  }

  public static Intent createShareImageIntent(String imageFilePath) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("image/*");
    Uri imageFileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getFileUri(imageFilePath) : Uri.fromFile(new File(imageFilePath));
    shareIntent.putExtra(Intent.EXTRA_STREAM, imageFileUri);
    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    return shareIntent;
  }

  // 查看图片
  public static Intent createImageViewIntent(String imageFilePath) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    Uri uri = getFileUri(imageFilePath);
    intent.setDataAndType(uri, "image/*");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    return intent;
  }

  /**
   * FileProvider throws IllegalArgumentException when the file lies outside the paths configured
   * for this authority.
   */
  public static Uri getFileUri(String imageFilePath) {
    return FileProvider.getUriForFile(NoteApp.Companion.getApp(),
            "xyz.bribeto.note.fileprovider",
            new File(imageFilePath));
  }

  public static Intent createDesktopWidgetIntent(Context context) {
    Intent intent = new Intent(context, DesktopWidget.class);
    // The data is the intent's own intent: URI, taken before the action is set, so it encodes only
    // the component; the data then counts when intents are compared for equality.
    Uri data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME));
    intent.setData(data);
    intent.setAction("xyz.bribeto.note.REFRESH_WIDGET");
    return intent;
  }

  public static Intent createColorWidgetIntent(Context context) {
    Intent intent = new Intent(context, DesktopColorWidget.class);
    Uri data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME));
    intent.setData(data);
    intent.setAction("xyz.bribeto.note.REFRESH_WIDGET");
    return intent;
  }

  public static Intent createSingleWidgetIntent(Context context) {
    Intent intent = new Intent(context, DesktopSingleWidget.class);
    Uri data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME));
    intent.setData(data);
    // The single-note widget uses its own refresh action, unlike the other two widget intents.
    intent.setAction("xyz.bribeto.note.REFRESH_SINGLE_WIDGET");
    return intent;
  }
}
