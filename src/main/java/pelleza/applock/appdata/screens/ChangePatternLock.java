/*
 * Activity built around LockPatternView, which reports the drawn cells through OnPatternListener.
 * The hint text follows the start and clear events. A released pattern of enough cells is stored
 * as a hash under "unlock_pattern" and the screen closes.
 */
package pelleza.applock.appdata.screens;

import prefs.LockSettings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import pelleza.applock.R;
import pelleza.applock.appdata.utils.LockPatternView;
import pelleza.applock.appdata.utils.PatternHasher;

import java.util.List;

/**
 * Sets a new unlock pattern of at least 4 dots. Unless opened to change the pattern only
 * ("changePattern" true), the lock type becomes pattern.
 */
public class ChangePatternLock extends AppCompatActivity implements LockPatternView.OnPatternListener {
    private TextView infoText;
    private LockPatternView patternView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen_pattern);
        // Hides the switch-to-PIN button, which has no role while setting a pattern.
        findViewById(R.id.btn_pin).setVisibility(View.GONE);
        infoText = (TextView) findViewById(R.id.alp_lpa_text_info);
        infoText.setTextColor(getResources().getColor(R.color.white));
        infoText.setText(R.string.unlock_pattern);
        patternView = (LockPatternView) findViewById(R.id.alp_lpa_lockPattern);
        patternView.setOnPatternListener(this);
    }

    @Override
    public void onPatternStart() {
        infoText.setText(R.string.alp_msg_release_finger_when_done);
    }

    @Override
    public void onPatternCleared() {
        infoText.setText(R.string.unlock_pattern);
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // A pattern of, say, 3 cells is shown as Wrong with the 4-dot hint. The activity stays
        // open, and the next touch clears the pattern because ACTION_DOWN calls clearPattern.
        if (pattern.size() < 4) {
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            infoText.setText(R.string.connect_4dots);
            return;
        }
        LockSettings prefs = new LockSettings(this);
        // Only PatternHasher's output is stored, never the cell list itself.
        prefs.put("unlock_pattern", PatternHasher.hash(pattern));
        if (!getIntent().getBooleanExtra("changePattern", false)) {
            // 1 is the lock type value that the class comment names as pattern.
            prefs.put("lock_type", 1);
        }
        Toast.makeText(this, "Pattern saved", Toast.LENGTH_SHORT).show();
        finish();
    }
}
