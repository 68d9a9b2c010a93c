package com.teltelix.sportdv.dv.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings (language and the like), kept in one SharedPreferences file. Values
 * are typed by the default given on reading and by the value given on writing.
 */
public class SPUtil {

    /**
     * The preferences file. Nothing else in the app reads it directly; the registration data
     * (hdid, cardv_register) live in the default preferences instead.
     */
    public static final String FILE_NAME = "sportdv_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The value stored under key, read as the type of defaultObject (String, Integer, Boolean,
     * Float or Long), or defaultObject when nothing is stored. Any other type reads as a String.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = prefs(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
        }
    }

    /**
     * Stores object under key by its type (String, Integer, Boolean, Float, Long; anything else
     * as its text) and writes the file in the background.
     */
    public static void putAndApply(Context context, String key, Object object) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object == null ? null : object.toString());
        }
        editor.apply();
    }
}
