/*
 * Picks the first screen for each launch from the saved settings, then finishes so that back never
 * returns to this routing screen.
 */
package pelleza.applock.splashdata.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import pelleza.applock.appdata.screens.ChangePin;
import pelleza.applock.appdata.screens.LoginScreenPattern;
import pelleza.applock.appdata.screens.LoginScreenPin;

import prefs.LockSettings;

/**
 * The app's own start after the splash: a first run creates a PIN, later runs log in with the
 * saved lock type and go on to the app list (operation 0).
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LockSettings prefs = new LockSettings(this);
        Intent intent;
        // With no saved PIN (the key is absent or holds the default empty string), this is a first
        // run and goes to creating a PIN. The lock type is only consulted after a PIN exists.
        if (prefs.get("default", "").equals("")) {
            intent = new Intent(this, ChangePin.class);
        } else if (prefs.get("lock_type", 0) == 1) {
            // A lock_type of 1 selects the pattern login. Any other value, or none, falls through
            // to the PIN login. Both logins get mode 0, but under different extra keys.
            intent = new Intent(this, LoginScreenPattern.class);
            intent.putExtra("value", 0);
        } else {
            intent = new Intent(this, LoginScreenPin.class);
            intent.putExtra("key1", 0);
        }
        startActivity(intent);
        finish();
    }
}
