/*
 * Eager singleton: the private constructor leaves the static instance field as the only instance.
 */
package xyz.bribeto.note.util;

import xyz.bribeto.note.annotation.ProguardKeep;

public final class FileHelper {

  @ProguardKeep
  private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";

  public static final FileHelper instance = new FileHelper();

  private FileHelper() {
  }

}
