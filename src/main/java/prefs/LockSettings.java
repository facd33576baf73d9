/*
 * Wraps the private SharedPreferences file "lock_settings" in typed get and put overloads, so
 * every screen and test reads and writes the same keys through one place.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one store of lock settings: the PIN ("default"), "unlock_pattern", "lock_type",
 * "history_status", "recovery_address", "login_count" and each app's package name (true when
 * locked).
 */
public class LockSettings {

    private final SharedPreferences preferences;

    public LockSettings(Context context) {
        preferences = context.getSharedPreferences("lock_settings", Context.MODE_PRIVATE);
    }

    public String get(String key, String defaultValue) {
        // If a key was stored as another type, SharedPreferences throws ClassCastException here
        // instead of returning the default.
        return preferences.getString(key, defaultValue);
    }

    public int get(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean get(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void put(String key, String value) {
        // commit writes synchronously before returning, so any new LockSettings in another screen
        // or test sees the value at once. The tests rely on this.
        preferences.edit().putString(key, value).commit();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void put(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }
}
