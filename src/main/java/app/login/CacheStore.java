package app.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store: config values, the saved user, the last login channel and flags.
 */
public class CacheStore {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("quatetia_sdk", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** Null when the key is absent. */
    public static String getString(String key) {
        return prefs.getString(key, null);
    }

    public static String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    /** The stored value as the type of the default, e.g. {@code long t = get(key, 0L)}. */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T def) {
        Object value = prefs.getAll().get(key);
        return value == null ? def : (T) value;
    }

    /** Stores a Long, Integer or Boolean as that type, anything else as text. */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
