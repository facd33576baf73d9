/*
 * Robolectric tests for the PIN flow: the first run from the start screen through creating a PIN
 * and a recovery address, later launches, the PIN login in each mode, changing the PIN, and
 * mailing a forgotten PIN. The helpers type(), next() and nextClass() are shared with the other
 * test classes. A login's mode is the "key1" extra, and the saved PIN lives under "default".
 */
package pelleza.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pelleza.applock.appdata.activities.AllApplicationActivity;
import pelleza.applock.appdata.activities.RecoverPasswordActivity;
import pelleza.applock.appdata.activities.SecurityActivity;
import pelleza.applock.appdata.screens.ChangePatternLock;
import pelleza.applock.appdata.screens.ChangePin;
import pelleza.applock.appdata.screens.LoginScreenPattern;
import pelleza.applock.appdata.screens.LoginScreenPin;
import pelleza.applock.splashdata.activity.FirstActivity;
import pelleza.applock.splashdata.activity.MainActivity;
import prefs.LockSettings;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

    /**
     * Index i holds the button for digit i, so type() can map a character with digit - '0'. A
     * non-digit character would fall outside the array.
     */
    private static final int[] DIGITS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    private LockSettings settings;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        settings = new LockSettings(RuntimeEnvironment.getApplication());
    }

    static void type(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            activity.findViewById(DIGITS[digit - '0']).performClick();
        }
    }

    static Intent next(Activity activity) {
        // Each call consumes one queued start and returns null once none is left. Calling it twice
        // gives two different results.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String nextClass(Activity activity) {
        Intent intent = next(activity);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static Activity login(int key1) {
        return Robolectric.buildActivity(LoginScreenPin.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginScreenPin.class).putExtra("key1", key1)).setup().get();
    }

    /** A fresh install's Start: loading, MainActivity, a new PIN, the recovery address, the app list. */
    @Test
    public void firstRunCreatesPinThenRecoveryThenAppList() throws Exception {
        // The start button shows a loading dialog, then starts MainActivity and dismisses the
        // dialog some time later, hence the wait.
        final Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.findViewById(R.id.ivStartApp).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        final Intent[] started = new Intent[1];
        StandIn.waitFor(() -> (started[0] = next(first)) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Activity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        Intent changePinIntent = next(main);
        assertEquals(ChangePin.class.getName(), changePinIntent.getComponent().getClassName());
        Activity changePin = Robolectric.buildActivity(ChangePin.class, changePinIntent).setup().get();
        // Four digits on a first run save the PIN at once and lead on to setting the recovery
        // address.
        type(changePin, "1234");
        assertEquals("1234", settings.get("default", ""));
        Intent securityIntent = next(changePin);
        assertEquals(SecurityActivity.class.getName(), securityIntent.getComponent().getClassName());

        Activity security = Robolectric.buildActivity(SecurityActivity.class, securityIntent).setup().get();
        ((EditText) security.findViewById(R.id.recoverEditText)).setText("owner@example.com");
        // A valid address is saved, the app list opens, and a confirmation mail to that address is
        // sent in the background.
        security.findViewById(R.id.recoveryOk).performClick();
        assertEquals(AllApplicationActivity.class.getName(), nextClass(security));
        assertEquals("owner@example.com", settings.get("recovery_address", ""));
        StandIn.waitFor(() -> StandIn.output().contains("mail to owner@example.com | App Lock recovery address"));

        // Once a PIN exists and no lock_type is saved, a launch goes to the PIN login in mode 0.
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent loginIntent = next(again);
        assertEquals(LoginScreenPin.class.getName(), loginIntent.getComponent().getClassName());
        assertEquals(0, loginIntent.getIntExtra("key1", -1));
    }

    @Test
    public void laterRunWithPatternTypeOpensPatternLogin() {
        settings.put("default", "1234");
        settings.put("lock_type", 1);
        Intent intent = next(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(LoginScreenPattern.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("value", -1));
    }

    @Test
    public void pinLoginGoesOnByMode() {
        settings.put("default", "1234");
        // Indexed by key1. Slot 3 is never reached because mode 3 is not tried.
        String[] targets = {AllApplicationActivity.class.getName(), ChangePin.class.getName(),
                ChangePatternLock.class.getName(), null, SecurityActivity.class.getName()};
        for (int key1 : new int[]{0, 1, 2, 4}) {
            Activity activity = login(key1);
            // In every mode a wrong PIN keeps the screen open and starts nothing.
            type(activity, "9999");
            assertFalse(activity.isFinishing());
            assertNull(next(activity));
            for (int i = 0; i < 4; i++) activity.findViewById(R.id.btn_clear).performClick();
            assertEquals("", ((TextView) activity.findViewById(R.id.login_ed)).getText().toString());
            type(activity, "1234");
            Intent intent = next(activity);
            assertEquals(targets[key1], intent.getComponent().getClassName());
            // Mode 2 marks the pattern change, so ChangePatternLock keeps the current lock type,
            // as PatternTest checks.
            if (key1 == 2) assertTrue(intent.getBooleanExtra("changePattern", false));
            assertTrue(activity.isFinishing());
        }
        // Mode 9 has no target, yet the right PIN still finishes the screen.
        Activity activity = login(9);
        type(activity, "1234");
        assertTrue(activity.isFinishing());

        activity = login(0);
        activity.findViewById(R.id.btn_forget).performClick();
        assertEquals(RecoverPasswordActivity.class.getName(), nextClass(activity));
    }

    @Test
    public void changedPinIsTheOneThatWorks() {
        settings.put("default", "1234");
        settings.put("recovery_address", "owner@example.com");
        Activity activity = login(1);
        type(activity, "1234");
        Activity changePin = Robolectric.buildActivity(ChangePin.class, next(activity)).setup().get();
        // Outside the first run, ChangePin saves the new PIN and finishes with a toast, without
        // moving on to another screen.
        type(changePin, "5678");
        assertTrue(changePin.isFinishing());
        assertNull(next(changePin));
        assertEquals("PIN changed successfully", ShadowToast.getTextOfLatestToast());

        // Only the new PIN is accepted after the change.
        activity = login(0);
        type(activity, "1234");
        assertFalse(activity.isFinishing());
        activity = login(0);
        type(activity, "5678");
        assertEquals(AllApplicationActivity.class.getName(), nextClass(activity));
    }

    @Test
    public void recoveryAddressIsChecked() {
        Activity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        EditText input = security.findViewById(R.id.recoverEditText);
        // Whitespace alone counts as an empty address.
        input.setText("  ");
        security.findViewById(R.id.recoveryOk).performClick();
        assertEquals("Enter Your Email Id", ShadowToast.getTextOfLatestToast());
        input.setText("not-an-address");
        security.findViewById(R.id.recoveryOk).performClick();
        assertEquals("Please Enter a Valid Email Id", ShadowToast.getTextOfLatestToast());
        // A rejected address is never saved.
        assertEquals("", settings.get("recovery_address", ""));
        input.setText("new@example.com");
        security.findViewById(R.id.recoveryOk).performClick();
        assertEquals("new@example.com", settings.get("recovery_address", ""));
        assertTrue(security.isFinishing());
    }

    @Test
    public void recoveryMailCarriesAddressAndPin() throws Exception {
        settings.put("default", "4321");
        settings.put("recovery_address", "owner@example.com");
        // The screen shows the saved recovery address, and sending mails the saved PIN to it.
        Activity recover = Robolectric.buildActivity(RecoverPasswordActivity.class).setup().get();
        assertEquals("owner@example.com", ((TextView) recover.findViewById(R.id.address)).getText().toString());
        recover.findViewById(R.id.btnsendcode).performClick();
        StandIn.waitFor(() -> "Mail sent successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StandIn.output().contains("mail to owner@example.com | Your App Lock PIN | Your PIN is 4321"));
        // With the address blank, sending fails and reports so in a toast.
        settings.put("recovery_address", "");
        recover.findViewById(R.id.btnsendcode).performClick();
        StandIn.waitFor(() -> "Mail could not be sent".equals(ShadowToast.getTextOfLatestToast()));

        StandIn.goOffline();
        recover.findViewById(R.id.btnsendcode).performClick();
        // The connection is checked before sending, so this toast appears without waiting.
        assertEquals("Please Enable Internet Connection", ShadowToast.getTextOfLatestToast());
    }
}
