/*
 * Stores and reads simple values in a private SharedPreferences file named note, choosing the
 * typed getter or setter from the runtime class of the value passed. The handled types are
 * Boolean, String, Float, Long and Integer. Writes use apply, which updates the in-memory values
 * at once and saves to disk in the background.
 */
package xyz.bribeto.note.util;

import android.content.Context;
import android.content.SharedPreferences;

import xyz.bribeto.note.NoteApp;
import xyz.bribeto.note.annotation.ProguardKeep;

public class SpUtils {
    @ProguardKeep
    private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";
    public static SharedPreferences getPreferences() {
        return NoteApp.Companion.getApp().getSharedPreferences("note", Context.MODE_PRIVATE);
    }

    /**
     * The default value also selects the type, so a null default or an unhandled type returns
     * null; if the key holds another type, SharedPreferences throws ClassCastException.
     */
    public static <T> T get(String key, T defaultValue) {
        SharedPreferences sp = getPreferences();
        T res = null;
        if (defaultValue instanceof Boolean) {
            res = (T) (Object)sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof String) {
            res = (T) (Object)sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Float) {
            res = (T) (Object)sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            res = (T) (Object)sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Integer) {
            res = (T) (Object)sp.getInt(key, (Integer) defaultValue);
        }
        return res;
    }

    public static void remove(String key) {
        SharedPreferences.Editor edit = getPreferences().edit();
        edit.remove(key);
        edit.apply();
    }

    /**
     * A null or unhandled value writes nothing, though apply still runs on the empty editor.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor edit = getPreferences().edit();
        if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        }
        edit.apply();
    }
}
