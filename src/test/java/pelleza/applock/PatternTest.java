/*
 * Robolectric tests for pattern drawing, saving and login. draw() turns cell numbers (row * 3 +
 * column) into touch events at cell centres, so tests use the same numbering as cells(). Patterns
 * are compared as PatternHasher strings stored under "unlock_pattern", and failed logins are
 * counted in "login_count".
 */
package pelleza.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pelleza.applock.appdata.activities.AllApplicationActivity;
import pelleza.applock.appdata.activities.SettingActivity;
import pelleza.applock.appdata.screens.ChangePatternLock;
import pelleza.applock.appdata.screens.LoginScreenPattern;
import pelleza.applock.appdata.screens.LoginScreenPin;
import pelleza.applock.appdata.utils.LockPatternView;
import pelleza.applock.appdata.utils.LockPatternView.Cell;
import pelleza.applock.appdata.utils.PatternHasher;
import prefs.LockSettings;

@RunWith(RobolectricTestRunner.class)
public class PatternTest {

    private LockSettings settings;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        settings = new LockSettings(RuntimeEnvironment.getApplication());
    }

    private static void touch(LockPatternView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. The final 0 is the meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // recycle returns the event to the pool once the view has handled it.
        event.recycle();
    }

    /** Draws through the centres of the given cells (row * 3 + column), as a finger would. */
    static void draw(LockPatternView view, int... cells) {
        // Each cell is a third of the smaller side, centred in the view. In a 300 by 300 view,
        // cell 5 (row 1, column 2) lands at x = 150 + 1 * 100 = 250, y = 150 + 0 * 100 = 150.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        for (int i = 0; i < cells.length; i++) {
            float x = view.getWidth() / 2f + (cells[i] % 3 - 1) * cell;
            float y = view.getHeight() / 2f + (cells[i] / 3 - 1) * cell;
            // The first point is the finger going down, and every later point is a move. The UP
            // after the loop ends the gesture.
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        touch(view, MotionEvent.ACTION_UP, 0, 0);
    }

    private static List<Cell> cells(int... cells) {
        List<Cell> pattern = new ArrayList<>();
        // Uses the same numbering as draw(): 5 becomes row 1, column 2.
        for (int c : cells) pattern.add(new Cell(c / 3, c % 3));
        return pattern;
    }

    @Test
    public void touchesReportCellsInOrderOnce() {
        LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication(), null);
        // Laying out at 300 by 300 gives the view a size without a parent, so each cell is 100 px
        // and (50, 50) is the centre of cell (0, 0).
        view.layout(0, 0, 300, 300);
        final List<String> calls = new ArrayList<>();
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            public void onPatternStart() { calls.add("start"); }
            public void onPatternCleared() { calls.add("cleared"); }
            public void onPatternCellAdded(List<Cell> pattern) { calls.add("added " + pattern.size()); }
            public void onPatternDetected(List<Cell> pattern) { calls.add("detected " + pattern); }
        });
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_MOVE, 100, 50);
        touch(view, MotionEvent.ACTION_MOVE, 150, 50);
        // Going back over (0, 0) must not add it again. The moves at x 100 and 150 yield (0, 1)
        // only once.
        touch(view, MotionEvent.ACTION_MOVE, 50, 50);
        touch(view, MotionEvent.ACTION_MOVE, 250, 150);
        touch(view, MotionEvent.ACTION_UP, 250, 150);
        // On ACTION_DOWN the listener hears cleared before start. A jump from (0, 1) to (1, 2)
        // adds no cell in between.
        assertEquals(Arrays.asList("cleared", "start", "added 1", "added 2", "added 3", "detected [(0,0), (0,1), (1,2)]"), calls);
        assertEquals(cells(0, 1, 5), view.getPattern());
        assertEquals(PatternHasher.hash(cells(0, 1, 5)), PatternHasher.hash(view.getPattern()));
        // The same cells in reverse order must hash differently, so drawing order is part of the
        // secret.
        assertFalse(PatternHasher.hash(cells(0, 1, 5)).equals(PatternHasher.hash(cells(5, 1, 0))));
    }

    /** Choosing pattern in the settings with none set opens ChangePatternLock, which saves a pattern of 4 dots or more. */
    @Test
    public void newPatternNeedsFourDotsAndBecomesTheLockType() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.rgpattern).performClick();
        Intent intent = PinTest.next(setting);
        assertEquals(ChangePatternLock.class.getName(), intent.getComponent().getClassName());

        Activity change = Robolectric.buildActivity(ChangePatternLock.class, intent).setup().get();
        LockPatternView view = change.findViewById(R.id.alp_lpa_lockPattern);
        // Three dots are rejected with the connect-4-dots message, and nothing is saved.
        draw(view, 0, 1, 2);
        assertEquals(change.getString(R.string.connect_4dots), ((TextView) change.findViewById(R.id.alp_lpa_text_info)).getText().toString());
        assertEquals("", settings.get("unlock_pattern", ""));
        draw(view, 0, 1, 2, 5);
        // One drawing of four dots is enough: it is saved as its hash, the lock type becomes
        // pattern, and the screen finishes.
        assertEquals(PatternHasher.hash(cells(0, 1, 2, 5)), settings.get("unlock_pattern", ""));
        assertEquals(1, settings.get("lock_type", 0));
        assertTrue(change.isFinishing());

        settings.put("lock_type", 0);
        // With changePattern set, a new pattern replaces the saved one, but lock_type stays as it
        // was.
        change = Robolectric.buildActivity(ChangePatternLock.class, new Intent(setting, ChangePatternLock.class)
                .putExtra("changePattern", true)).setup().get();
        draw((LockPatternView) change.findViewById(R.id.alp_lpa_lockPattern), 6, 7, 8, 5);
        assertEquals(PatternHasher.hash(cells(6, 7, 8, 5)), settings.get("unlock_pattern", ""));
        assertEquals(0, settings.get("lock_type", 0));
    }

    @Test
    public void savedPatternUnlocksAndWrongOneCountsAndAlerts() throws Exception {
        settings.put("unlock_pattern", PatternHasher.hash(cells(0, 3, 6, 7)));
        settings.put("recovery_address", "owner@example.com");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginScreenPattern.class).putExtra("value", 0);
        Activity login = Robolectric.buildActivity(LoginScreenPattern.class, intent).setup().get();
        LockPatternView view = login.findViewById(R.id.alp_lpa_lockPattern);
        // A two-dot drawing only shows the too-short message. It is not counted, since the count
        // is 1 after the next wrong drawing.
        draw(view, 0, 1);
        assertEquals(login.getString(R.string.connect_4dots), ((TextView) login.findViewById(R.id.alp_lpa_text_info)).getText().toString());
        // A wrong four-dot drawing counts one failure, marks the view Wrong and asks to try again.
        // A mismatch alert to the saved recovery address then appears in StandIn.output.
        draw(view, 0, 3, 6, 8);
        assertEquals(1, settings.get("login_count", 0));
        assertEquals(LockPatternView.DisplayMode.Wrong, view.getDisplayMode());
        assertEquals(login.getString(R.string.alp_msg_try_again), ((TextView) login.findViewById(R.id.alp_lpa_text_info)).getText().toString());
        StandIn.waitFor(() -> StandIn.output().contains("mail to owner@example.com | App Lock alert | Pattern Mis-Matched"));
        assertFalse(login.isFinishing());

        draw(view, 0, 3, 6, 7);
        // The right pattern resets the failure count. The default of -1 shows that 0 was actually
        // written.
        assertEquals(0, settings.get("login_count", -1));
        assertEquals(AllApplicationActivity.class.getName(), PinTest.nextClass(login));
        assertTrue(login.isFinishing());

        // With mode 4, switching to PIN login carries the same mode over under "key1".
        login = Robolectric.buildActivity(LoginScreenPattern.class, intent.putExtra("value", 4)).setup().get();
        login.findViewById(R.id.btn_pin).performClick();
        Intent pin = PinTest.next(login);
        assertEquals(LoginScreenPin.class.getName(), pin.getComponent().getClassName());
        assertEquals(4, pin.getIntExtra("key1", -1));
    }

    @Test
    public void compareModeChecksTheDrawnPattern() {
        settings.put("unlock_pattern", PatternHasher.hash(cells(0, 3, 6, 7)));
        // Compare mode only checks the drawing against the saved hash and reports back through the
        // result code instead of opening another screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginScreenPattern.class)
                .putExtra(LoginScreenPattern.MODE_EXTRA, LoginScreenPattern.PatternMode.ComparePattern);
        Activity login = Robolectric.buildActivity(LoginScreenPattern.class, intent).setup().get();
        LockPatternView view = login.findViewById(R.id.alp_lpa_lockPattern);
        draw(view, 0, 3, 6, 8);
        assertEquals(LockPatternView.DisplayMode.Wrong, view.getDisplayMode());
        draw(view, 0, 3, 6, 7);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }
}
