/*
 * Draw-a-pattern screen used both to enter the app and to confirm the user before settings
 * screens. onCreate reads the mode and requested action from the intent, and setupLayout builds
 * the view, rebuilding it on configuration changes while keeping the drawn pattern and prompt.
 * PatternListener routes each finished pattern. In CreatePattern mode it goes to
 * unlockWithPattern, which hashes it with PatternHasher, compares it with the stored
 * unlock_pattern and opens the screen chosen by requestedAction. In ComparePattern mode it goes to
 * verifyPattern, which only sets the activity result; goPIN switches to LoginScreenPin, passing
 * requestedAction as key1.
 */
package pelleza.applock.appdata.screens;

import prefs.LockSettings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import pelleza.applock.R;
import pelleza.applock.appdata.activities.AllApplicationActivity;
import pelleza.applock.appdata.activities.SecurityActivity;
import pelleza.applock.appdata.utils.EmailUtils;
import pelleza.applock.appdata.utils.LockPatternView;
import pelleza.applock.appdata.utils.PatternHasher;

import java.util.List;

public class LoginScreenPattern extends AppCompatActivity {
    /**
     * Also the prefix of the two key constants below and the log tag.
     */
    public static final String TAG = "pelleza.applock.appdata.screens.LoginScreenPattern";
    /**
     * Intent extra holding a PatternMode; onCreate falls back to CreatePattern when it is absent.
     */
    public static final String MODE_EXTRA = PatternMode.class.getName();
    public static final String PATTERN_SHA1_KEY = TAG + ".pattern_sha1";
    public static final String PATTERN_SHA2_KEY = TAG + ".pattern_sha2";
    private SharedPreferences preferences;
    private LockSettings prefs;
    private PatternMode mode;
    /**
     * Read from the value extra; unlockWithPattern maps 1, 2 and 4 to ChangePin, ChangePatternLock
     * and SecurityActivity, and anything else to AllApplicationActivity.
     */
    private int requestedAction;

    /**
     * Copy of the persisted login_count, which survives restarts, unlike wrongAttempts.
     */
    private int loginCount;
    /**
     * Limit shared by the persisted login_count in unlockWithPattern and the in-memory
     * wrongAttempts in verifyPattern.
     */
    private int maxAttempts = 5;
    private TextView infoText;
    private LockPatternView patternView;
    /**
     * Set only by verifyPattern; unlockWithPattern proceeds only while it is still null.
     */
    private List<LockPatternView.Cell> pattern;
    private final LockPatternView.OnPatternListener patternListener = new PatternListener();
    /**
     * Counts misses in verifyPattern for this instance only; it starts at zero on each launch.
     */
    private int wrongAttempts = 0;

    public enum PatternMode {
        CreatePattern,
        ComparePattern;
    }

    class PatternListener implements LockPatternView.OnPatternListener {
        @Override
        public void onPatternStart() {
            // Starting a new stroke clears the Wrong state left by a previous miss.
            patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            if (mode == PatternMode.CreatePattern) {
                infoText.setText(R.string.alp_msg_release_finger_when_done);
            }
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> cellPattern) {
            switch (mode) {
                case CreatePattern:
                    unlockWithPattern(cellPattern);
                    break;
                case ComparePattern:
                    verifyPattern(cellPattern);
                    break;
            }
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        @Override
        public void onPatternCleared() {
            patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            switch (mode) {
                case CreatePattern:
                	infoText.setText(R.string.unlock_pattern);
                    break;
                case ComparePattern:
                	infoText.setText(R.string.to_unlock);
                    break;
            }
        }
    }
    
    /**
     * On a match the result is -1, Activity.RESULT_OK; on the fifth miss it is 0, RESULT_CANCELED.
     * Misses one to four show Wrong and return, leaving whatever result was last set. The activity
     * is not finished here.
     */
    private void verifyPattern(List<LockPatternView.Cell> cellPattern) {
		pattern = cellPattern;
		
		if(pattern != null) {
			
			String drawnPattern = PatternHasher.hash(pattern);
			String savedPattern = prefs.get("unlock_pattern", "");
			
			int result = -1;
			
			if(drawnPattern.equals(savedPattern) == false) {
				// E.g. with maxAttempts 5, misses 1 to 4 return early and the fifth sets result 0.
				wrongAttempts++;
				if(wrongAttempts < maxAttempts) {
					// Still some attempts remain
					patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					infoText.setText(R.string.alp_msg_try_again);
					return;
				}
				else {
					result = 0;
				}
			}
			
			setResult(result);
		}
	}

    /**
     * key1 is read by LoginScreenPin as its mode, so 1, 2 and 4 lead to the same screens there;
     * finishing removes this screen from the back stack.
     */
    public void goPIN(View view) {
        Intent intent = new Intent(this, LoginScreenPin.class);
        intent.putExtra("key1", requestedAction);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Private store named after this class, opened before the layout is built.
        preferences = getSharedPreferences(LoginScreenPattern.class.getSimpleName(), MODE_PRIVATE);
        mode = (PatternMode) getIntent().getSerializableExtra(MODE_EXTRA);
        if (mode == null) mode = PatternMode.CreatePattern;
        Bundle extras = getIntent().getExtras();

        // The launching intent must carry extras; a missing value key gives 0, which routes to
        // AllApplicationActivity.
        requestedAction = extras.getInt("value", 0);
        prefs = new LockSettings(this);
        setupLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        // Rebuilding the layout here relies on setupLayout carrying over the prompt, display mode
        // and pattern from the old views.
        setupLayout();
    }

    /**
     * Captures state from the current views before setContentView replaces them, then restores it.
     * On the first call the views are still null, so the mode's default prompt shows; later calls
     * keep the user's progress. The local pattern hides the field of the same name.
     */
    private void setupLayout() {
        CharSequence infoTextText = null;
        LockPatternView.DisplayMode displayMode = null;
        List<LockPatternView.Cell> pattern = null;
        
        if(infoText != null) {
            infoTextText = infoText.getText();
        }
        if(patternView != null) {
            displayMode = patternView.getDisplayMode();
        }
        if(patternView != null) {
            pattern = patternView.getPattern();
        }

        setContentView(R.layout.login_screen_pattern);

        infoText = (TextView)findViewById(R.id.alp_lpa_text_info);
        infoText.setTextColor(getResources().getColor(R.color.white));
        patternView = (LockPatternView) findViewById(R.id.alp_lpa_lockPattern);
        patternView.setOnPatternListener(patternListener);
        
        if(pattern != null && displayMode != null) {
            patternView.setPattern(displayMode, pattern);
        }
        
        switch(mode) {
        case CreatePattern:
            if(infoTextText == null) {
            	infoText.setText(R.string.unlock_pattern);
            }
            else {
            	infoText.setText(infoTextText);
            }
            break;
        case ComparePattern:
            if(infoTextText == null) {
            	infoText.setText(R.string.to_unlock);
            }
            else {
            	infoText.setText(infoTextText);
            }
            break;
        }
        
        // Default result 0, RESULT_CANCELED, until verifyPattern records a match with -1.
        setResult(0);
    }
    
    
    
    private void unlockWithPattern(List<LockPatternView.Cell> list) {


        // Patterns of fewer than four cells are refused before any hashing; e.g. a three-dot
        // stroke shows connect_4dots.
        if (list.size() < 4) {
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            infoText.setText(R.string.connect_4dots);
        } else if (pattern == null) {
                        String savedPattern = prefs.get("unlock_pattern", "");
                        String drawnPattern = PatternHasher.hash(list);
                        if (savedPattern.equals(drawnPattern)) {
                            // A correct pattern resets the persisted miss counter.
                            prefs.put("login_count",0);
                            Intent intent;
                            if (requestedAction == 1) {
                                intent =new Intent(this, ChangePin.class);
                            } else if (requestedAction == 2) {
                                intent = new Intent(this, ChangePatternLock.class);
                            } else if (requestedAction == 4) {
                                intent = new Intent(this, SecurityActivity.class);
                                intent.putExtra("state", 1);
                            }
                            else {
                                intent= new Intent(this, AllApplicationActivity.class);
                            }
                            // Finishing after the launch keeps this screen from sitting below the
                            // target.
                            startActivity(intent);
                            finish();
                        } else {
                            // Reloads the counter from settings so misses add up across launches;
                            // e.g. a stored 4 becomes 5, reaches maxAttempts, and start_time is
                            // stored as 5 - 2 = 3.
                            loginCount = prefs.get("login_count", 0);
                            loginCount++;
                            prefs.put("login_count", loginCount);
                            if (loginCount >= maxAttempts) {
                                prefs.put("start_time", (long) (loginCount - 2));
                            }
                            infoText.setText(R.string.alp_msg_try_again);
                            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            // Every miss passes a mismatch message to EmailUtils.sendAlert,
                            // whether or not the limit was reached.
                            EmailUtils.sendAlert(this,"Pattern Mis-Matched");


                        }
        }
    }

}
