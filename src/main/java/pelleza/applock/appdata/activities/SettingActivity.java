/*
 * Settings for the lock: choose PIN or pattern, turn history recording on or off, and change the
 * PIN, pattern or recovery address. Values live in LockSettings under "lock_type" (0 for PIN, 1
 * for pattern), "history_status" and "unlock_pattern". The change buttons do not act directly;
 * they open the login screen for the current lock type with an operation code. onResume re-syncs
 * the controls from the stored values each time the screen returns, for example after
 * ChangePatternLock.
 */
package pelleza.applock.appdata.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import pelleza.applock.R;
import pelleza.applock.appdata.screens.ChangePatternLock;
import pelleza.applock.appdata.screens.LoginScreenPattern;
import pelleza.applock.appdata.screens.LoginScreenPin;

import prefs.LockSettings;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SettingActivity extends AppCompatActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener {

    private Button changePinButton;

    private Button changePatternButton;

    private Button changeRecoveryButton;

    private Switch historySwitch;

    private RadioGroup lockTypeGroup;

    private LockSettings prefs;

    /**
     * The pattern screen receives the operation under "value" and the PIN screen under "key1". Any
     * lock_type other than 1 goes to the PIN screen.
     */
    private void startLoginScreen(int operation) {
        Intent intent;
        String opKey;
        if (prefs.get("lock_type", 0) == 1) {
            intent = new Intent(SettingActivity.this,
                    LoginScreenPattern.class);
            opKey = "value";
        } else {
            intent = new Intent(SettingActivity.this, LoginScreenPin.class);
            opKey = "key1";
        }
        intent.putExtra(opKey, operation);
        startActivity(intent);
    }

    private void loadAd() {
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switchHistory:
                // Stores the switch state directly, so it takes effect with no save step.
                prefs.put("history_status", isChecked);
                break;
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rgpattern:
                // Choosing pattern before any pattern is saved opens ChangePatternLock and leaves
                // lock_type unchanged here; lock_type becomes 1 only when a saved pattern already
                // exists.
                if (prefs.get("unlock_pattern",
                        "").equalsIgnoreCase("")) {
                    startActivity(new Intent(SettingActivity.this,
                            ChangePatternLock.class));
                } else {
                    prefs.put("lock_type", 1);
                }
                break;
            case R.id.rgpin:
                prefs.put("lock_type", 0);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Codes passed on: change pattern 2, change PIN 1, change recovery 4. Any other id returns
        // without starting a screen.
        int operation = 0;
        switch (v.getId()) {
            case R.id.changepattern:
                operation = 2;
                break;
            case R.id.changepin:
                operation = 1;
                break;
            case R.id.changerecovery:
                operation = 4;
                break;
            default:
                return;
        }
        startLoginScreen(operation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        loadAd();
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        changePinButton = (Button) findViewById(R.id.changepin);
        changePatternButton = (Button) findViewById(R.id.changepattern);
        changeRecoveryButton = (Button) findViewById(R.id.changerecovery);
        historySwitch = (Switch) findViewById(R.id.switchHistory);
        changePinButton.setOnClickListener(this);
        changePatternButton.setOnClickListener(this);
        changeRecoveryButton.setOnClickListener(this);
        lockTypeGroup = (RadioGroup) findViewById(R.id.rg);
        // prefs must be set before the listeners are registered, because the setChecked calls in
        // onResume fire them and they write back to prefs.
        prefs = new LockSettings(this);
        lockTypeGroup.setOnCheckedChangeListener(this);
        historySwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        // The change-pattern button stays disabled until a pattern has been saved.
        if (prefs.get("unlock_pattern", "")
                .equalsIgnoreCase("")) {
            changePatternButton.setEnabled(false);
        } else {
            changePatternButton.setEnabled(true);
        }
        // Recording defaults to on when nothing is stored.
        historySwitch.setChecked(prefs.get("history_status", true));
        // the lock type value doubles as the index of its radio button
        RadioButton radioButton = (RadioButton) lockTypeGroup.getChildAt(prefs.get("lock_type", 0));
        radioButton.setChecked(true);
        super.onResume();
    }
}
