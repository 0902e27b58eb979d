package com.belnenex.newbw.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in one preferences file. The type of the value picks the typed preference
 * call; anything else is stored as its toString().
 */
public class SPUtils {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object == null) {
            editor.remove(key);
        } else {
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    /**
     * Returns the stored value as it was put (String, Integer, Boolean, Float or Long), or
     * defaultObject when the key is not stored.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        Object value = sp(context).getAll().get(key);
        return value != null ? value : defaultObject;
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
