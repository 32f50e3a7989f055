/*
 * Logs a JSON string, then builds a Result from its keys c, m and d.
 */
package xyz.bribeto.note.extentions

import org.json.JSONObject
import xyz.bribeto.note.model.Result
import xyz.bribeto.note.util.Logs

fun String.asResult(): Result{
    Logs.error(this)
    // The JSONObject constructor and get calls throw JSONException on malformed text or a missing
    // key.
    val json = JSONObject(this)
    val result = Result()
    result.c = json.getInt("c")
    result.m = json.getString("m")
    result.d = json.getString("d")
    return result
}
