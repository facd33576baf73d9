/*
 * A string cache over the "pref_store" preferences file. get(Context) builds a new wrapper on each
 * call, but every wrapper reads and writes the same file.
 */
package helper;

import android.content.Context;
import android.content.SharedPreferences;

/** Cache of the catalog responses and the times they were fetched. */
public class PrefStore {

    private final SharedPreferences preferences;

    private PrefStore(Context context) {
        preferences = context.getSharedPreferences("pref_store", Context.MODE_PRIVATE);
    }

    public static PrefStore get(Context context) {
        // The application context keeps a wrapper from holding on to an Activity.
        return new PrefStore(context.getApplicationContext());
    }

    /** The stored value, "" when unset. */
    public String get(String key) {
        // A missing key reads as "", the same as a stored empty string.
        return preferences.getString(key, "");
    }

    public void put(String key, String value) {
        // commit writes synchronously before returning.
        preferences.edit().putString(key, value).commit();
    }
}
