/*
 * Holds the look of a note preview: colours, text size, alignment, border, line spacing, font
 * path, stylesheet name, a noteScript string and its gravity. Every field starts at a default when
 * the object is built. The two colours use their defaults as markers. While a colour still equals
 * its default, its getter returns a theme colour looked up through the Context instead. So
 * setContext has to be called before getTextColor or getBgColor is read for an unchanged colour.
 */
package xyz.bribeto.note.model;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.ColorInt;

import xyz.bribeto.note.util.ColorUtils;
import xyz.bribeto.note.util.SpUtils;

public class PreviewConfig {

  /**
   * transient keeps the Context out of serialization, so after deserializing it is null until
   * setContext is called again.
   */
  private transient Context context;

  /**
   * A stored colour equal to one of these counts as unset. Any other value, even one that differs
   * only in its alpha byte, is returned as is.
   */
  @ColorInt public static final int defaultTextColor = 0xFE333333;
  @ColorInt public static final int defaultBgColor = 0xFEFFFFFF;

  @ColorInt private int textColor = defaultTextColor;
  @ColorInt private int bgColor = defaultBgColor;
  private int textSize = 12;
  private int align = Gravity.LEFT;
  private boolean hasBorder = false;
  private boolean autoTitle = true;
  private float lineHeight = 2;
  private String fontPath = "";
  private String cssName = "marked.css";
  private int postGravity = Gravity.RIGHT;

  /**
   * Read once from SpUtils under the key script when the object is built, with the second argument
   * as the fallback. Later changes to that stored value don't reach an existing instance.
   */
  private String noteScript = SpUtils.get("script", "BY 便签");

  private boolean hideTopClose;

  public int getTextColor() {
    // Only an exact match with the default is swapped for the theme's primary text colour, so an
    // unset colour follows the current theme.
    if (textColor == defaultTextColor) return ColorUtils.INSTANCE.getTextColorPrimary(context);
    return textColor;
  }

  public void setTextColor(@ColorInt int textColor) {
    this.textColor = textColor;
  }

  public int getBgColor() {
    if (bgColor == defaultBgColor) return ColorUtils.INSTANCE.getContentBackgroundColor(context);
    return bgColor;
  }

  /**
   * Unlike getBgColor, this returns the stored value even when it is the default marker, so a
   * caller can tell an unset colour from a chosen one.
   */
  public int getRealBgColor() {
    return bgColor;
  }

  public void setBgColor(int bgColor) {
    this.bgColor = bgColor;
  }

  public int getTextSize() {
    return textSize;
  }

  public void setTextSize(int textSize) {
    this.textSize = textSize;
  }

  public int getAlign() {
    return align;
  }

  public void setAlign(int align) {
    this.align = align;
  }

  public boolean hasBorder() {
    return hasBorder;
  }

  public void setHasBorder(boolean hasBorder) {
    this.hasBorder = hasBorder;
  }

  public boolean isAutoTitle() {
    return autoTitle;
  }

  public void setAutoTitle(boolean autoTitle) {
    this.autoTitle = autoTitle;
  }

  public boolean hideTopClose() {
    return hideTopClose;
  }

  public void setHideTopClose(boolean hideTopClose) {
    this.hideTopClose = hideTopClose;
  }

  /* 行间距 */
  public float getLineHeight() {
    return lineHeight;
  }

  public void setLineHeight(float lineHeight) {
    this.lineHeight = lineHeight;
  }

  public void setFontPath(String fontPath) {
    this.fontPath = fontPath;
  }

  public String getFontPath() {
    return fontPath;
  }

  public String getCSSName() {
    return cssName;
  }

  public void setCSSName(String cssName) {
    this.cssName = cssName;
  }

  /* 留言的位置 */
  public int getPostGravity() {
    return postGravity;
  }

  public void setPostGravity(int postGravity) {
    this.postGravity = postGravity;
  }

  public void setNoteScript(String noteScript) {
    this.noteScript = noteScript;
  }

  public String getNoteScript() {
    return noteScript;
  }

  public void setContext(Context context) {
    this.context = context;
  }
}
