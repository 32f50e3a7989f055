package xyz.bribeto.note.util

import com.google.gson.Gson
import xyz.bribeto.note.annotation.ProguardKeep

/**
 * Wraps one shared Gson instance; fromJson and toJson delegate to it directly, with no extra
 * configuration or error handling.
 */
object JsonUtils {
  val gson = Gson()

  fun <T> fromJson(jsonResult: String, clz: Class<T>): T {
    return gson.fromJson(jsonResult, clz)
  }

  fun toJson(o: Any): String {
    return gson.toJson(o)
  }

  @ProguardKeep
  private const val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"
}
