/*
 * Polls UsageStatsManager every 500 ms on the main thread's Handler and takes the last app moved
 * to the front within the past minute. When that app differs from the last one handled and
 * LockSettings marks it locked, LockPinScreen starts in a new task with the package and class
 * names as extras. foregroundPackage holds the last outside app seen, so a locked app is
 * challenged once per arrival rather than on every poll.
 */
package pelleza.applock.appdata.receiver;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import pelleza.applock.appdata.screens.LockPinScreen;

import prefs.LockSettings;

/**
 * Watches which app is in front and puts LockPinScreen over a locked one when it comes to the
 * front. This app's own screens, the lock screen among them, are left out, so an app that
 * returns right after its unlock is not locked again; it is once another app was in front.
 */
public class MyService extends Service {

    private static final long POLL_MS = 500;
    /** How far back the usage events are read for the latest app brought to the front. */
    private static final long WINDOW_MS = 60000;

    /**
     * Bound to the main looper, so every check runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            checkForeground();
            // The runnable reposts itself after each check, forming the loop that onDestroy breaks
            // by removing its callbacks.
            handler.postDelayed(this, POLL_MS);
        }
    };
    private LockSettings prefs;
    private UsageStatsManager usageStats;
    private String foregroundPackage;
    private boolean watching;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = new LockSettings(this);
        usageStats = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Guards against starting a second polling loop when the service is started again while it
        // is running.
        if (!watching) {
            watching = true;
            handler.post(poll);
        }
        // START_STICKY asks the system to recreate the service after it is killed; polling then
        // restarts, and the intent, which may be null, is never read.
        return START_STICKY;
    }

    private void checkForeground() {
        long now = System.currentTimeMillis();
        UsageEvents events = usageStats.queryEvents(now - WINDOW_MS, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String packageName = null;
        String className = null;
        // Walks every event in order and keeps the last MOVE_TO_FOREGROUND, so A then B within the
        // window gives B.
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                packageName = event.getPackageName();
                className = event.getClassName();
            }
        }
        // Skips the check when the window had no such event, when the app is this one, or when it
        // is the same app as last time.
        if (packageName == null || packageName.equals(getPackageName()) || packageName.equals(foregroundPackage)) {
            return;
        }
        foregroundPackage = packageName;
        // Defaults to false, so an app that was never toggled is not locked.
        if (prefs.get(packageName, false)) {
            Intent lock = new Intent(this, LockPinScreen.class);
            // NEW_TASK is required to start an activity from a Service context.
            lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            lock.putExtra("packageName", packageName);
            lock.putExtra("className", className);
            startActivity(lock);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        watching = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
