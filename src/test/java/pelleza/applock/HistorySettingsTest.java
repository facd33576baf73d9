/*
 * Robolectric tests for the unlock history and the settings screen. setUp saves PIN 1234 and
 * installs two apps, so unlock() can pass a real lock screen, and history rows can show app
 * labels. The tests check how history is listed, cleared and switched off, and how each settings
 * button routes through the login for the saved lock type, using a mode number in the intent
 * extras.
 */
package pelleza.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import history.HistoryItem;
import history.HistoryStore;
import pelleza.applock.appdata.activities.HistoryActivity;
import pelleza.applock.appdata.activities.SettingActivity;
import pelleza.applock.appdata.screens.LockPinScreen;
import pelleza.applock.appdata.screens.LoginScreenPattern;
import pelleza.applock.appdata.screens.LoginScreenPin;
import prefs.LockSettings;

@RunWith(RobolectricTestRunner.class)
public class HistorySettingsTest {

    private Application app;
    private LockSettings settings;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        settings = new LockSettings(app);
        settings.put("default", "1234");
        AppListTest.install("com.example.zeta", "Zeta Mail", Intent.CATEGORY_LAUNCHER);
        AppListTest.install("com.example.alpha", "Alpha Notes", Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Opens the PIN lock screen for the package and types the saved PIN. The screen finishing
     * shows the unlock succeeded, which is also when history gets written.
     */
    private void unlock(String packageName) {
        Activity lock = Robolectric.buildActivity(LockPinScreen.class,
                new Intent(app, LockPinScreen.class).putExtra("packageName", packageName)).setup().get();
        PinTest.type(lock, "1234");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void unlocksAreListedNewestFirstAndCleared() {
        unlock("com.example.zeta");
        // Alpha is unlocked last, so it must come first in the list.
        unlock("com.example.alpha");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.lvHistory);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("com.example.alpha", ((HistoryItem) list.getAdapter().getItem(0)).packageName);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Zeta Mail", ((TextView) row.findViewById(R.id.history_name)).getText().toString());
        // The empty-history label stays hidden while there are rows.
        assertEquals(View.GONE, history.findViewById(R.id.tvNoHistory).getVisibility());

        history.findViewById(R.id.ivClear).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling keeps both entries. idle() runs the dialog dismissal that was posted to the
        // main looper.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertEquals(2, new HistoryStore(app).getItems().size());
        history.findViewById(R.id.ivClear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.tvNoHistory).getVisibility());
    }

    @Test
    public void historySwitchOffStopsRecording() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch historySwitch = setting.findViewById(R.id.switchHistory);
        // With no "history_status" saved, history starts on. One click turns it off and saves
        // false.
        assertTrue(historySwitch.isChecked());
        historySwitch.performClick();
        assertFalse(settings.get("history_status", true));
        unlock("com.example.zeta");
        assertTrue(new HistoryStore(app).getItems().isEmpty());
    }

    @Test
    public void settingsGoThroughTheSavedLockTypeLogin() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With no lock_type saved, PIN is the selected lock, and changing the pattern is disabled.
        assertTrue(((RadioButton) setting.findViewById(R.id.rgpin)).isChecked());
        assertFalse(setting.findViewById(R.id.changepattern).isEnabled());
        setting.findViewById(R.id.changepin).performClick();
        Intent intent = PinTest.next(setting);
        assertEquals(LoginScreenPin.class.getName(), intent.getComponent().getClassName());
        // Mode 1 on the PIN login leads to ChangePin after the right PIN, as PinTest's target
        // table shows.
        assertEquals(1, intent.getIntExtra("key1", -1));
        setting.findViewById(R.id.changerecovery).performClick();
        // Mode 4 leads to SecurityActivity, where the recovery address is changed.
        assertEquals(4, PinTest.next(setting).getIntExtra("key1", -1));

        // Any non-empty saved pattern is enough for choosing the pattern type to switch lock_type
        // at once. With none saved, the choice opens ChangePatternLock instead, as PatternTest
        // shows.
        settings.put("unlock_pattern", "saved");
        setting.findViewById(R.id.rgpattern).performClick();
        assertEquals(1, settings.get("lock_type", 0));
        // A fresh activity must read lock_type 1 back and enable changing the pattern.
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((RadioButton) setting.findViewById(R.id.rgpattern)).isChecked());
        assertTrue(setting.findViewById(R.id.changepattern).isEnabled());
        setting.findViewById(R.id.changepattern).performClick();
        intent = PinTest.next(setting);
        assertEquals(LoginScreenPattern.class.getName(), intent.getComponent().getClassName());
        // Changing the pattern goes through the pattern login with mode 2 under the "value" key.
        assertEquals(2, intent.getIntExtra("value", -1));
        setting.findViewById(R.id.rgpin).performClick();
        // The default of 1 makes this check fail unless 0 was actually written.
        assertEquals(0, settings.get("lock_type", 1));
    }
}
