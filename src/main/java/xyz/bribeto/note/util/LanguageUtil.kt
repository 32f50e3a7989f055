/*
 * Resolves the app's display locale from the stored "language" preference and applies it to a
 * context's resources. getLocale falls back to the current configuration locale; applyLocale
 * writes that result into the configuration and pushes it back through updateConfiguration.
 */
package xyz.bribeto.note.util

import android.content.Context
import xyz.bribeto.note.NoteApp
import xyz.bribeto.note.annotation.ProguardKeep
import java.util.Locale

object LanguageUtil {

    @ProguardKeep
    private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"

    fun getLocale(): Locale {
        val resources = NoteApp.app.resources
        val configuration = resources.configuration
        val locale = configuration.locale
        // Only three preference values map to fixed locales, e.g. "language_us" gives
        // Locale.ENGLISH; an empty or unknown value keeps the locale already in the app
        // configuration.
        return when (SpUtils.get("language", "")) {
            "language_jp" -> Locale.JAPANESE
            "language_us" -> Locale.ENGLISH
            "language_zh" -> Locale.SIMPLIFIED_CHINESE
            else -> locale
        }
    }

    fun applyLocale(context: Context) {
        val resources = context.resources
        val configuration = resources.configuration
        val displayMetrics = resources.displayMetrics
        configuration.locale = getLocale()
        resources.updateConfiguration(configuration, displayMetrics)
    }
}
