/*
 * Loads a font file and swaps it in for the platform's built-in typefaces by writing Typeface's
 * static fields through reflection. Views that later ask for a default or named system font then
 * get the new face. loadFontFromFile checks that the file exists, is non-empty and readable before
 * creating the Typeface and handing it to replaceSystemTypeface. Failures are printed or logged
 * rather than thrown.
 */
package xyz.bribeto.note.util

import android.graphics.Typeface
import android.os.Build
import java.io.File
import xyz.bribeto.note.annotation.ProguardKeep

@ProguardKeep
private const val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"

fun replaceSystemTypeface(newTypeface: Typeface) {
  try {
    val fontFields = arrayOf("DEFAULT", "DEFAULT_BOLD", "MONOSPACE", "SERIF", "SANS_SERIF")
    // Each field is set in its own try, so a missing field skips only that one name.
    for (fontFieldName in fontFields) {
      try {
        val field = Typeface::class.java.getDeclaredField(fontFieldName)
        field.isAccessible = true
        field.set(null, newTypeface)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    // 添加Android 5.0的新方法支持
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // The whole system font map is replaced, so afterwards it holds just these three family
      // names, all pointing to the new typeface.
      val systemFontMap = HashMap<String, Typeface>()
      systemFontMap["sans-serif"] = newTypeface
      systemFontMap["sans-serif-light"] = newTypeface
      systemFontMap["sans-serif-medium"] = newTypeface

      try {
        val field = Typeface::class.java.getDeclaredField("sSystemFontMap")
        field.isAccessible = true
        field.set(null, systemFontMap)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    } else {
      // Android 4.x的反射方式
      try {
        // All three fields share one try, so the first missing field skips the remaining ones and
        // only the log line records it.
        val sansField = Typeface::class.java.getDeclaredField("sans")
        sansField.isAccessible = true
        sansField.set(null, newTypeface)

        val sansLightField = Typeface::class.java.getDeclaredField("sans-serif-light")
        sansLightField.isAccessible = true
        sansLightField.set(null, newTypeface)

        val sansMediumField = Typeface::class.java.getDeclaredField("sans-serif-medium")
        sansMediumField.isAccessible = true
        sansMediumField.set(null, newTypeface)
      } catch (e: Exception) {
        // 某些系统可能不支持这些字段
        Logs.error( "Can not set custom fonts $newTypeface")
      }
    }
  } catch (e: Exception) {
    e.printStackTrace()
  }
}

fun loadFontFromFile(filePath: String) {
  try {
    val fontFile = File(filePath)
    if (fontFile.exists() && fontFile.length() > 0 && fontFile.canRead()) {
      val typeface = Typeface.createFromFile(fontFile)
      replaceSystemTypeface(typeface)
    }
  } catch (e: Exception) {
    e.printStackTrace()
  }
}
