/*
 * All reads and writes go to one private SharedPreferences file, and subclasses build their key
 * schemes on top of these helpers. apply() updates the in-memory copy at once and writes to disk
 * in the background, so a following get already sees the new value. Only putString tolerates a
 * null context; the other methods dereference it directly.
 */
package su.priritia.pivnoidvor.helpers.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    private final static String TAG = "Preferences";
    private final static String APP_PREFERENCES = "ru.pivnoydvor.mobile_preferences";

    /**
     * Получение ключа-значения
     */
    protected static String getString(Context context, String key) {
        // A null default lets callers tell that a key is missing.
        return getString(context, key, null);
    }

    protected static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(APP_PREFERENCES, Activity.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * Установка ключа-значения
     */
    public static void putString(Context context, String key, String value) {
        // With a null context the write is silently skipped.
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(APP_PREFERENCES, Activity.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * Получение логического ключа-значения
     */
    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(APP_PREFERENCES, Activity.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /**
     * Установка логического ключа-значения
     */
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(APP_PREFERENCES, Activity.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }


}
