/*
 * PIN entry screen that, once the typed digits match the saved PIN, opens the screen chosen by the
 * key1 mode extra or records an unlock in history. Keypad handling matches LockPinScreen: the
 * digit buttons and clear go through appendDigit and deleteDigit, which rewrite the disabled
 * pinField. Each edit fires afterTextChanged, which compares the text with the stored PIN. After
 * any match the field loses a digit and the activity finishes.
 */
package pelleza.applock.appdata.screens;

import prefs.LockSettings;
import history.HistoryStore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pelleza.applock.R;
import pelleza.applock.appdata.activities.AllApplicationActivity;
import pelleza.applock.appdata.activities.RecoverPasswordActivity;
import pelleza.applock.appdata.activities.SecurityActivity;

import java.util.ArrayList;
import java.util.List;

public class LoginScreenPin extends Activity implements TextWatcher, View.OnClickListener {
    /**
     * Kept equal to the field text by appendDigit and deleteDigit.
     */
    private String pin = "";
    private EditText pinField;
    private Button clearButton;
    private Button forgetButton;
    private LockSettings prefs;
    private int mode;
    private String packageName, className;
    private TextView title;
    /**
     * Digits 0 to 9 at matching indexes, then clear and forget, which onClick matches by id
     * instead.
     */
    private int[] buttonIds = {
            R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3,
            R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7,
            R.id.btn8, R.id.btn9, R.id.btn_clear, R.id.btn_forget};
    private Button[] numberButtons = new Button[12];

    /**
     * Also called from afterTextChanged, so it must handle an empty field: pin is reset first and
     * only reloaded when a character was removed.
     */
    private void deleteDigit() {
        pin = "";
        int len = pinField.getText().length();
        if (len > 0) {
            pinField.getText().delete(len - 1, len);
            pin = pinField.getText().toString();
            pinField.setSelection(len - 1);
        }
    }

    /**
     * Each digit rewrites the whole field, firing afterTextChanged, so the PIN is checked after
     * every press.
     */
    private void appendDigit(int digit) {
        pin = pin + digit;
        pinField.setText(pin);
        pinField.setSelection(pinField.getText().toString().length());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Matches ignore case and trim the field; as soon as the typed text equals the stored PIN,
        // the screen unlocks.
        String savedPin = prefs.get("default", "abc");
        if (savedPin.equalsIgnoreCase(pinField.getText().toString().trim())) {
            // Mode values 0, 1, 2, 4 and 9 are handled; any other value starts nothing but still
            // reaches the finish below.
            switch (mode) {
                case 1: {
                    Intent intent = new Intent(this, ChangePin.class);
                    startActivity(intent);
                    break;
                }
                case 0: {
                    Intent intent = new Intent(this, AllApplicationActivity.class);

                    startActivity(intent);
                    break;
                }
                // Mode 9 opens no screen. It clears the interstitial flag and logs packageName
                // with the current time when history is on, which is the default; errors are only
                // printed.
                case 9: {
                    try {
                        AllApplicationActivity.interstitialEnabled = false;
                        boolean historyOn = prefs.get("history_status", true);
                        if (historyOn) {
                            new HistoryStore(getApplicationContext()).record(packageName, System.currentTimeMillis());
                        }

                    } catch (Exception e) {
                        System.out.println("error" + e);
                    }

                    break;
                }
                case 2: {
                    Intent intent = new Intent(this, ChangePatternLock.class);
                    // The changePattern extra is set to true for ChangePatternLock.
                    intent.putExtra("changePattern", true);
                    startActivity(intent);
                    break;
                }
                case 4: {
                    Intent intent = new Intent(this, SecurityActivity.class);
                    intent.putExtra("sKey", 1);
                    startActivity(intent);
                    break;
                }

            }
            // Shortening the field fires afterTextChanged again, but the shorter text no longer
            // matches, so nothing is launched twice.
            deleteDigit();
            finish();

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                deleteDigit();
                break;
            case R.id.btn_forget:
                deleteDigit();

                startActivity(new Intent(LoginScreenPin.this, RecoverPasswordActivity.class));
                break;
            default:
                // Only digit indexes are searched; the value comes from the label onCreate gave
                // the button, which equals its index.
                for (int i = 0; i < 10; i++) {
                    if (v.getId() == buttonIds[i]) {
                        appendDigit(Integer.parseInt(numberButtons[i].getText().toString()));
                        break;
                    }
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen_pin);
        prefs = new LockSettings(this);
        title = (TextView) findViewById(R.id.title);
        pinField = (EditText) findViewById(R.id.login_ed);
        Bundle extras = getIntent().getExtras();
        // Extras must be present; key1 picks the action taken on a correct PIN.
        mode = extras.getInt("key1");
        packageName = getIntent().getStringExtra("packageName");
        className = getIntent().getStringExtra("className");

        pinField.addTextChangedListener(this);
        // Disabled so only the keypad can change the text.
        pinField.setEnabled(false);
        clearButton = (Button) findViewById(R.id.btn_clear);
        clearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size));
        forgetButton = (Button) findViewById(R.id.btn_forget);

        clearButton.setOnClickListener(this);
        forgetButton.setOnClickListener(this);
        final List<Integer> list = new ArrayList<>(10);
        for (int i = 0; i < 10; i++) {
            list.add(i);
        }
        for (int i = 0; i < list.size(); i++) {
            numberButtons[i] = (Button) findViewById(buttonIds[i]);
            numberButtons[i].setText(list.get(i) + "");
            numberButtons[i].setOnClickListener(this);
            numberButtons[i].setTextColor(Color.WHITE);
            numberButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size));
        }
        clearButton.setTextColor(Color.WHITE);
        clearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size));
        forgetButton.setTextColor(Color.WHITE);
        forgetButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size));
        title.setText("Enter PIN");
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.title_size));

    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
