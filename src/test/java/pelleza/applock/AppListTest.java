/*
 * Robolectric tests for three connected pieces: the installed-app list, the service that opens the
 * PIN lock screen when a locked app comes to the front, and that lock screen itself. setUp
 * installs the same fake apps through the shadow package manager for every test. The list, the
 * service and the lock screen share lock state only through LockSettings keyed by package name.
 * The service is driven by adding usage events to the shadow UsageStatsManager and then advancing
 * the main looper.
 */
package pelleza.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;

import history.HistoryStore;
import pelleza.applock.appdata.activities.AllApplicationActivity;
import pelleza.applock.appdata.activities.HistoryActivity;
import pelleza.applock.appdata.activities.RecoverPasswordActivity;
import pelleza.applock.appdata.activities.SettingActivity;
import pelleza.applock.appdata.receiver.MyService;
import pelleza.applock.appdata.screens.LockPinScreen;
import pelleza.applock.appdata.utils.AppItem;
import prefs.LockSettings;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    private Application app;
    private LockSettings settings;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        settings = new LockSettings(app);
        install("com.example.zeta", "Zeta Mail", Intent.CATEGORY_LAUNCHER);
        install("com.example.alpha", "alpha Notes", Intent.CATEGORY_LAUNCHER);
        install("com.example.chat", "Chat", Intent.CATEGORY_LAUNCHER);
        install("com.example.home", "Home", Intent.CATEGORY_LAUNCHER);
        // Home is also registered as a home-screen app. The list test expects only the other three
        // entries, so an app answering CATEGORY_HOME stays off the list even though it has a
        // launcher entry too.
        install("com.example.home", "Home", Intent.CATEGORY_HOME);
    }

    /** Installs an app whose activity answers MAIN with the category. */
    static void install(String packageName, String label, String category) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        // Installing the package lets code find the label from a package name alone. The lock
        // screen and history rows show "Zeta Mail" this way.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = packageInfo.applicationInfo;
        // This makes the activity answer a MAIN query with the given category. A call with another
        // category adds a second entry for the same package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(category), info);
    }

    /**
     * The adapter is set some time after setup() returns, so this waits until it is non-null
     * before handing it back.
     */
    private static ListAdapter loadedApps(AllApplicationActivity activity) throws InterruptedException {
        final ListView list = activity.findViewById(R.id.lvApps);
        StandIn.waitFor(() -> list.getAdapter() != null);
        return list.getAdapter();
    }

    @Test
    public void listShowsLauncherAppsByNameAndTogglesPersist() throws Exception {
        AllApplicationActivity activity = Robolectric.buildActivity(AllApplicationActivity.class).setup().get();
        // Starting the list activity must also start MyService. getNextStartedService takes the
        // first queued service start.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ListAdapter apps = loadedApps(activity);
        assertEquals(3, apps.getCount());
        // The expected order ignores case: a plain String sort would put "Zeta Mail" before "alpha
        // Notes", because uppercase sorts before lowercase.
        String[] titles = {"alpha Notes", "Chat", "Zeta Mail"};
        for (int i = 0; i < 3; i++) assertEquals(titles[i], ((AppItem) apps.getItem(i)).getTitle());

        ListView list = activity.findViewById(R.id.lvApps);
        // Passing null as convertView forces a freshly inflated row for index 1, the Chat entry.
        android.view.View row = apps.getView(1, null, list);
        assertEquals("Chat", ((TextView) row.findViewById(R.id.app_title)).getText().toString());
        ((CompoundButton) row.findViewById(R.id.app_lock)).performClick();
        // Toggling a row stores true under that app's package name, the same key the service
        // checks.
        assertTrue(settings.get("com.example.chat", false));

        // A second activity rebuilds the list from saved settings. Chat at index 1 being checked
        // proves the toggle persisted, not just the old in-memory item.
        apps = loadedApps(Robolectric.buildActivity(AllApplicationActivity.class).setup().get());
        assertTrue(((AppItem) apps.getItem(1)).isChecked());
        assertFalse(((AppItem) apps.getItem(0)).isChecked());
    }

    private void bringToFront(String packageName) {
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // The event is stamped 1 ms in the past so that it falls inside any window that ends at
        // the current time.
        shadowOf(usage).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
                .setClass(packageName + ".Main").setTimeStamp(System.currentTimeMillis() - 1)
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        // Advancing the main looper by one second gives work the service posted there a chance to
        // see the new foreground event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void serviceLocksLockedAppWhenItComesToFront() {
        // Only zeta is locked, so alpha coming to front must start nothing.
        settings.put("com.example.zeta", true);
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        bringToFront("com.example.alpha");
        assertNull(shadowOf(app).getNextStartedActivity());

        bringToFront("com.example.zeta");
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockPinScreen.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.example.zeta", lock.getStringExtra("packageName"));
        // A lock screen started from a service needs FLAG_ACTIVITY_NEW_TASK, because there is no
        // calling activity task.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Returning to zeta straight from this app's own package, as after unlocking it, must not
        // lock again.
        bringToFront(app.getPackageName());
        bringToFront("com.example.zeta");
        assertNull(shadowOf(app).getNextStartedActivity());

        // Leaving through another app resets that, so zeta is locked again on the next return.
        bringToFront("com.example.alpha");
        bringToFront("com.example.zeta");
        assertEquals(LockPinScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void lockScreenShowsTheAppAndLetsTheRightPinThrough() {
        settings.put("default", "2580");
        Intent intent = new Intent(app, LockPinScreen.class).putExtra("packageName", "com.example.zeta");
        Activity lock = Robolectric.buildActivity(LockPinScreen.class, intent).setup().get();
        assertEquals("Zeta Mail", ((TextView) lock.findViewById(R.id.appName)).getText().toString());
        // xhdpi makes pixels differ from dp, so this catches font_size being applied in the wrong
        // unit. getTextSize reports pixels.
        assertEquals(lock.getResources().getDimensionPixelSize(R.dimen.font_size), ((TextView) lock.findViewById(R.id.btn5)).getTextSize(), 0);
        // Back from the lock screen goes to the home screen instead of revealing the locked app.
        lock.onBackPressed();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        lock.findViewById(R.id.btn_forget).performClick();
        assertEquals(RecoverPasswordActivity.class.getName(), PinTest.nextClass(lock));
        // A wrong PIN leaves the screen open. Four clears then empty the field one digit at a time
        // before the right PIN is typed.
        PinTest.type(lock, "1111");
        assertFalse(lock.isFinishing());
        for (int i = 0; i < 4; i++) lock.findViewById(R.id.btn_clear).performClick();
        PinTest.type(lock, "2580");
        assertTrue(lock.isFinishing());
        // A successful unlock is recorded in history, with the newest entry at index 0.
        assertEquals("com.example.zeta", new HistoryStore(app).getItems().get(0).packageName);
    }

    @Test
    public void settingsOpenAfterLoadingAndHistoryOpens() throws Exception {
        final AllApplicationActivity activity = Robolectric.buildActivity(AllApplicationActivity.class).setup().get();
        loadedApps(activity);
        // History opens at once. Settings instead shows a dialog first and starts SettingActivity
        // later, with the dialog dismissed by then.
        activity.findViewById(R.id.ivHistory).performClick();
        assertEquals(HistoryActivity.class.getName(), PinTest.nextClass(activity));
        activity.findViewById(R.id.ivSettings).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A one-element array lets the lambda hand back the intent it consumed. Calling nextClass
        // again would return the following start, not this one.
        final String[] started = new String[1];
        StandIn.waitFor(() -> (started[0] = PinTest.nextClass(activity)) != null);
        assertEquals(SettingActivity.class.getName(), started[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
