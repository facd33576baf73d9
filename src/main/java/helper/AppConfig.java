/*
 * Static holders for catalog links and this app's code, plus typed get and set helpers over the
 * private "app_config" preferences file that holds the rate prompt's counters and flags.
 */
package helper;

import android.content.Context;
import android.content.SharedPreferences;

/** Links and codes of this app in the catalog, and the rate prompt's stored counters. */
public class AppConfig {

    /** Replaced by a non-empty "ac_link" of the cached catalog. */
    public static String acLink = "market://search?q=pub:pelleza";
    /** Replaced by a non-empty "privacy_link" of the cached catalog. */
    public static String privacyLink = ApiRequest.baseUrl + "privacy";
    /** This app's code in the catalog. */
    public static String appCode = "applock";
    public static boolean showRate = false;

    /**
     * Looks the file up by name on each call; Android returns the same instance for a name within
     * one process.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    /** 1 for a key never set. */
    public static int getInt(Context context, String key) {
        // Because of that default, a counter read before its first write starts from 1, not 0.
        return preferences(context).getInt(key, 1);
    }

    public static void setInt(Context context, String key, int value) {
        // commit writes synchronously, so the caller waits until the file is saved.
        preferences(context).edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // An unset flag reads as false.
        return preferences(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).commit();
    }
}
