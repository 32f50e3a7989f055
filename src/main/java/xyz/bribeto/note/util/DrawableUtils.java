/*
 * Drawable helpers: getDrawable loads a resource through the application-wide context, and the two
 * tintDrawable overloads wrap a drawable with DrawableCompat and apply a single-colour or
 * state-based tint.
 */
package xyz.bribeto.note.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import xyz.bribeto.note.NoteApp;
import xyz.bribeto.note.annotation.ProguardKeep;

public class DrawableUtils {

  @ProguardKeep
  private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";

  /**
   * Always resolved against the application context, not a caller's context.
   */
  public static Drawable getDrawable(int id) {
    return ContextCompat.getDrawable(NoteApp.Companion.getApp(), id);
  }

  public static Drawable tintDrawable(Drawable drawable, int color) {
    try {
      // The wrapped drawable carries the tint, so callers must use the returned value; on any
      // exception the original drawable is returned untinted.
      Drawable wrapped = DrawableCompat.wrap(drawable);
      DrawableCompat.setTintList(wrapped, ColorStateList.valueOf(color));
      return wrapped;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return drawable;
  }

  public static Drawable tintDrawable(Drawable drawable, ColorStateList tint) {
    try {
      Drawable wrapped = DrawableCompat.wrap(drawable);
      DrawableCompat.setTintList(wrapped, tint);
      return wrapped;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return drawable;
  }

}
