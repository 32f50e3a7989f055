/*
 * Loads and saves the single WidgetConfig as JSON under the "widget_config" preference key. A
 * blank or unparsable stored value yields a default config, and save failures are ignored.
 */
package xyz.bribeto.note.ui.activity

import xyz.bribeto.note.util.JsonUtils
import xyz.bribeto.note.util.SpUtils

object WidgetHelper {
    fun loadConfig(): WidgetConfig {
        try {
            val string = SpUtils.getString("widget_config", "")
            if (string.isNotBlank()) {
                return JsonUtils.fromJson(string, WidgetConfig::class.java)
            }
            return WidgetConfig()
        } catch (e: Exception) {
            return WidgetConfig()
        }
    }

    fun saveConfig(widgetConfig: WidgetConfig) {
        try {
            SpUtils.putString("widget_config", JsonUtils.toJson(widgetConfig))
        } catch (e: Exception) {
        }
    }


}
