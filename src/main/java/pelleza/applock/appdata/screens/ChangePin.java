/*
 * PIN entry screen. Digit buttons append their index to a read-only field, and btn_clear removes
 * the last digit. At exactly four digits savePin stores the PIN under "default" and the activity
 * finishes. When no "recovery_address" is saved yet, it first opens SecurityActivity instead of
 * showing the success toast.
 */
package pelleza.applock.appdata.screens;

import prefs.LockSettings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import pelleza.applock.R;
import pelleza.applock.appdata.activities.SecurityActivity;

/** Sets a new 4-digit PIN; without a recovery address yet, SecurityActivity follows. */
public class ChangePin extends Activity implements View.OnClickListener {
    private static final int PIN_LENGTH = 4;
    private EditText pinField;
    private LockSettings prefs;
    /**
     * Each button's index in this array is the digit it enters, and onCreate labels the buttons to
     * match.
     */
    private int[] buttonIds = {
            R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3,
            R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7,
            R.id.btn8, R.id.btn9};

    @Override
    public void onClick(View v) {
        String pin = pinField.getText().toString();
        if (v.getId() == R.id.btn_clear) {
            // Works like backspace; an empty field is left unchanged.
            if (pin.length() > 0) pinField.setText(pin.substring(0, pin.length() - 1));
            return;
        }
        for (int i = 0; i < buttonIds.length; i++) {
            // For example, "12" followed by btn7 gives "127".
            if (v.getId() == buttonIds[i]) pin = pin + i;
        }
        pinField.setText(pin);
        // Saving fires exactly at the fourth digit, with no confirm step.
        if (pin.length() == PIN_LENGTH) savePin(pin);
    }

    private void savePin(String pin) {
        prefs.put("default", pin);
        // An empty address means recovery is not set up, so the user is sent on to set one.
        if (prefs.get("recovery_address", "").equals("")) {
            startActivity(new Intent(this, SecurityActivity.class));
        } else {
            Toast.makeText(this, "PIN changed successfully", Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen_pin);
        prefs = new LockSettings(this);
        pinField = (EditText) findViewById(R.id.login_ed);
        // Disabled so the field takes no focus or typing; only the on-screen buttons change its
        // text.
        pinField.setEnabled(false);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("Enter a new " + PIN_LENGTH + "-digit PIN");
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.title_size));
        // No forgotten-PIN option while choosing a new PIN.
        findViewById(R.id.btn_forget).setVisibility(View.INVISIBLE);
        for (int i = 0; i < buttonIds.length; i++) {
            Button button = (Button) findViewById(buttonIds[i]);
            button.setText("" + i);
            button.setTextColor(Color.WHITE);
            button.setOnClickListener(this);
        }
        Button clearButton = (Button) findViewById(R.id.btn_clear);
        clearButton.setTextColor(Color.WHITE);
        clearButton.setOnClickListener(this);
    }
}
