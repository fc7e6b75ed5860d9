/*
 * Keeps two one-time flags that read true until their save method writes false. For example,
 * isFirstStart stays true until saveFirstStart is called, and false after that.
 */
package su.priritia.pivnoidvor.helpers.preferences;

import android.content.Context;

public class OtherPreferences extends Preferences {
    private static final String PREF_SHOW_SPLASH = "PREF_SHOW_SPLASH";
    private static final String PREF_FIRST_LIKE = "PREF_FIRST_LIKE";

    public static void saveFirstStart(Context context) {
        putBoolean(context, PREF_SHOW_SPLASH, false);
    }

    public static boolean isFirstStart(Context context) {
        return getBoolean(context, PREF_SHOW_SPLASH, true);
    }

    public static void saveFirstLike(Context context) {
        putBoolean(context, PREF_FIRST_LIKE, false);
    }

    public static boolean isFirstLike(Context context) {
        return getBoolean(context, PREF_FIRST_LIKE, true);
    }

}
