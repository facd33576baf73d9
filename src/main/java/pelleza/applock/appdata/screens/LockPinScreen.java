/*
 * Shows a numeric keypad over a locked app and lets the user through when the typed digits match
 * the saved PIN. onCreate reads the target package from the launching intent, shows that app's
 * label and icon, and wires the ten digit buttons plus clear and forget to onClick. onClick
 * changes the pin string and the disabled text field together through appendDigit and deleteDigit.
 * Each change to the field fires afterTextChanged, which compares the text with the stored PIN
 * and, on a match, may record the unlock in history and then finishes. Back launches the home
 * screen instead of closing this screen.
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
import android.widget.ImageView;
import android.widget.TextView;

import pelleza.applock.R;
import pelleza.applock.appdata.activities.AllApplicationActivity;
import pelleza.applock.appdata.activities.RecoverPasswordActivity;
import pelleza.applock.appdata.utils.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class LockPinScreen extends Activity implements TextWatcher, View.OnClickListener {
    /**
     * Mirror of the digits in pinField; appendDigit builds on it and deleteDigit re-reads it from
     * the field, so the two must change together.
     */
    private String pin = "";
    private EditText pinField;
    private Button clearButton;
    private int mode;
    private String packageName;
    private String className;
    private Button forgetButton;
    private LockSettings prefs;
    private TextView title;
    /**
     * Indexes 0 to 9 hold the digit buttons in order, so index i is the button labelled i; the
     * last two are clear and forget, which onClick handles by id and never looks up here.
     */
    private int[] buttonIds = {
            R.id.btn0,
            R.id.btn1,
            R.id.btn2,
            R.id.btn3,
            R.id.btn4,
            R.id.btn5,
            R.id.btn6,
            R.id.btn7,
            R.id.btn8,
            R.id.btn9
            , R.id.btn_clear, R.id.btn_forget
    };
    /**
     * Twelve slots to match buttonIds, but onCreate fills only the first ten, and onClick reads
     * only those ten.
     */
    private Button[] numberButtons = new Button[12];

    /**
     * Removes the last digit, e.g. "123" becomes "12" with the cursor at 2. pin is cleared first
     * so that with an empty field it stays empty; otherwise it is reloaded from the field after
     * the delete.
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
     * setText replaces the whole field from pin, which fires afterTextChanged, so every new digit
     * triggers a PIN check; e.g. pin "12" plus 3 sets "123" and moves the cursor to 3.
     */
    private void appendDigit(int digit) {
        pin = pin + digit;
        pinField.setText(pin);
        pinField.setSelection(pinField.getText().toString().length());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The comparison ignores case and trims the field, and it runs on every edit, so the
        // screen unlocks as soon as the typed text equals the stored PIN, with no confirm step.
        String savedPin = prefs.get("default", "abc");
        if (savedPin.equalsIgnoreCase(pinField.getText().toString().trim())) {
            // Failures in the flag or history write are only printed; finish still runs below, so
            // they never keep the screen open.
            try {
                AllApplicationActivity.interstitialEnabled = false;
                // History counts as on when the setting was never stored.
                boolean historyOn = prefs.get("history_status", true);
                if (historyOn) {
                    new HistoryStore(getApplicationContext()).record(packageName, System.currentTimeMillis());
                }

            } catch (Exception e) {
                System.out.println("error" + e);
            }
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onBackPressed() {
        // Go to the home screen instead of leaving the lock screen
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is needed because the launch goes through the application context, which has no
        // task of its own.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(homeIntent);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                deleteDigit();
                break;
            case R.id.btn_forget:
                // Clears one digit before opening recovery, so the field is one digit shorter when
                // the user comes back.
                deleteDigit();

                startActivity(new Intent(LockPinScreen.this, RecoverPasswordActivity.class));
                break;
            default:
                // Only indexes 0 to 9 are searched; the digit comes from the button's label, which
                // onCreate set to its index.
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
        // The launching intent must carry extras, since the bundle is used without a check; key1
        // fills mode and packageName chooses the app shown.
        Bundle extras = getIntent().getExtras();
        mode = extras.getInt("key1");
        packageName = getIntent().getStringExtra("packageName");
        className = getIntent().getStringExtra("className");

        pinField.addTextChangedListener(this);
        // Disabled so the soft keyboard cannot type into it; digits arrive only through onClick.
        pinField.setEnabled(false);
        clearButton = (Button) findViewById(R.id.btn_clear);
        clearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size));
        forgetButton = (Button) findViewById(R.id.btn_forget);

        clearButton.setOnClickListener(this);
        forgetButton.setOnClickListener(this);

        TextView appName = (TextView) findViewById(R.id.appName);
        ImageView appIcon = (ImageView) findViewById(R.id.appIcon);
        // The label and icon of the app being unlocked come from AppInfo for packageName.
        AppInfo appInfo = new AppInfo(this, packageName);
        appName.setText(appInfo.label + "");
        appIcon.setImageDrawable(appInfo.icon);

        // Labels 0 to 9 in order, so button i shows and enters digit i.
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
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
