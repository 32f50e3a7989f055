/*
 * Persists a PreviewConfig as JSON under the preference key preview_config. Loading falls back to
 * a default PreviewConfig when the stored string is empty, and in both cases the given context is
 * set on the result before it is returned.
 */
package xyz.bribeto.note.util;

import android.content.Context;

import xyz.bribeto.note.annotation.ProguardKeep;
import xyz.bribeto.note.model.PreviewConfig;

public class ConfigUtils {

  @ProguardKeep
  private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";

  private static final String KEY_PREVIEW_CONFIG = "preview_config";

  public static PreviewConfig loadPreviewConfig(Context context) {
    String json = SpUtils.get(KEY_PREVIEW_CONFIG, "");
    PreviewConfig config;
    if (!StringUtils.isEmpty(json)) {
      config = JsonUtils.INSTANCE.fromJson(json, PreviewConfig.class);
    } else {
      config = new PreviewConfig();
    }
    config.setContext(context);
    return config;
  }

  public static void savePreviewConfig(PreviewConfig config) {
    SpUtils.put(KEY_PREVIEW_CONFIG, JsonUtils.INSTANCE.toJson(config));
  }

}
