package pelleza.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import helper.AppConfig;
import helper.PrefStore;
import pelleza.applock.splashdata.activity.BackActivity;
import pelleza.applock.splashdata.activity.FirstActivity;
import pelleza.applock.splashdata.activity.WebActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * A one-item catalog in the JSON shape the app caches under splash1_json. Its name and market
     * link differ from the server's catalog, whose first item is Photo Vault, so a test can tell
     * which source the grid shows.
     */
    private static final String CACHED = "{\"data\":[{\"application_name\":\"Cached App\",\"application_link\":\"market://details?id=cached.app\",\"icon\":\"c.png\"}]}";

    private Context context;
    private PrefStore prefStore;

    /**
     * StandIn.start runs before every test but starts the server only once, so the server address
     * and its output carry over from test to test.
     */
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        context = RuntimeEnvironment.getApplication();
        prefStore = PrefStore.get(context);
    }

    /**
     * Stores CACHED together with a fetch time of now minus ageMs, formatted to the second as
     * dd-MM-yyyy HH:mm:ss. For example, 60 * 1000 makes the cache one minute old, and 7 * 3600 *
     * 1000 = 25,200,000 ms makes it seven hours old.
     */
    private void cacheSplash(long ageMs) {
        prefStore.put("splash1_json", CACHED);
        prefStore.put("time_of_get_app_splash", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - ageMs)));
    }

    /**
     * Reads the name text of the first child view. measure(0, 0) passes MeasureSpec value 0, which
     * is UNSPECIFIED with size 0, for both width and height.
     */
    private static String firstName(RecyclerView grid) {
        grid.measure(0, 0);
        return ((TextView) grid.getChildAt(0).findViewById(R.id.grid_name)).getText().toString();
    }

    /** Width of item i's icon: 64 once the stand-in's own icon is shown, 48 for the placeholder. */
    private static int iconWidth(RecyclerView grid, int i) {
        // The casts assume that the icon holds a BitmapDrawable. Inside a waitFor condition, an
        // exception thrown here propagates at once and is not retried.
        return ((BitmapDrawable) ((ImageView) grid.getChildAt(i).findViewById(R.id.grid_icon)).getDrawable()).getBitmap().getWidth();
    }

    /**
     * Returns only once an adapter is set and at least one child is laid out, because the catalog
     * is filled in asynchronously. Otherwise waitFor fails the test.
     */
    private static RecyclerView loadedGrid(Activity activity) throws InterruptedException {
        final RecyclerView grid = activity.findViewById(R.id.grid_More_Apps);
        StandIn.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return grid;
    }

    /** The manifest's launcher activity starts and shows the catalog's apps from the stand-in. */
    @Test
    public void launcherShowsCatalogGrid() throws Exception {
        // Resolving the launcher intent, rather than naming FirstActivity, checks the manifest's
        // launcher entry. setPackage keeps the resolution to this app.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class)).setup().get();
        // The four splash buttons: start, policy, rate and more.
        for (int id : new int[]{R.id.ivStartApp, R.id.ivPolicy, R.id.ivRate, R.id.ivMore}) {
            assertNotNull(activity.findViewById(id));
        }
        RecyclerView grid = loadedGrid(activity);
        // With nothing cached, the grid shows the server's catalog: three items, the first named
        // Photo Vault.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Photo Vault", firstName(grid));
        // Icons load after the names. This waits until the first and last of the three items show
        // the server's 64-wide icons instead of the 48-wide placeholder.
        StandIn.waitFor(() -> iconWidth(grid, 0) == 64 && iconWidth(grid, 2) == 64);
        // The fetched catalog replaces the cache, and a fetch time is stored.
        assertTrue(prefStore.get("splash1_json").contains("Call Blocker"));
        assertFalse(prefStore.get("time_of_get_app_splash").isEmpty());
    }

    @Test
    public void cacheIsUsedForSixHoursOrOfflineThenRefreshed() throws Exception {
        // A one-minute-old cache is shown as it is.
        cacheSplash(60 * 1000);
        RecyclerView grid = loadedGrid(Robolectric.buildActivity(FirstActivity.class).setup().get());
        assertEquals("Cached App", firstName(grid));
        // Sleeping and then idling gives any late fetch time to land. The cache must still be
        // unchanged, and the cached item's icon must still be the placeholder.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CACHED, prefStore.get("splash1_json"));
        assertEquals(48, iconWidth(grid, 0));

        // A seven-hour-old cache while online: the test expects a refetch that overwrites
        // splash1_json with the server's catalog.
        cacheSplash(7 * 3600 * 1000);
        grid = loadedGrid(Robolectric.buildActivity(FirstActivity.class).setup().get());
        StandIn.waitFor(() -> prefStore.get("splash1_json").contains("Photo Vault"));

        // The same stale cache while offline: the cached item is still shown.
        cacheSplash(7 * 3600 * 1000);
        StandIn.goOffline();
        grid = loadedGrid(Robolectric.buildActivity(FirstActivity.class).setup().get());
        assertEquals("Cached App", firstName(grid));
    }

    @Test
    public void gridItemOpensItsLink() throws Exception {
        // An age of 0 makes the grid show the cached item, so the click target is known.
        cacheSplash(0);
        Activity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        loadedGrid(activity).getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("market://details?id=cached.app", next.getDataString());
    }

    @Test
    public void privacyShowsPolicyPageOnlineOnly() throws Exception {
        Activity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        activity.findViewById(R.id.ivPolicy).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // WebActivity is built with the intent that the policy click started, so it receives the
        // same extras.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        // Assumes that the WebView is the first child of the content frame.
        WebView webView = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(AppConfig.privacyLink, shadowOf(webView).getLastLoadedUrl());

        // Offline, the policy button starts nothing and shows a toast instead.
        StandIn.goOffline();
        activity.findViewById(R.id.ivPolicy).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateAndMoreOpenStoreLinksOrToast() throws Exception {
        Activity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        loadedGrid(activity);
        // Rate opens this package's store page, and More opens the publisher search.
        activity.findViewById(R.id.ivRate).performClick();
        assertEquals("market://details?id=pelleza.applock", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.ivMore).performClick();
        assertEquals("market://search?q=pub:pelleza", shadowOf(activity).getNextStartedActivity().getDataString());

        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves an intent, as on a device without a store app. The test expects the app to show
        // a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.ivRate).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        // The offline check comes first: More shows the no-internet toast, not the store one.
        StandIn.goOffline();
        activity.findViewById(R.id.ivMore).performClick();
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
    }

    private static int reports() {
        // Counts the install-report lines in the whole output. With a limit of -1, split keeps
        // trailing empty pieces, so "x install report: App Lock" splits into "x " and "", which
        // gives 2 - 1 = 1. Without the limit, the trailing piece would be dropped and the count
        // would be 0.
        return StandIn.output().split("install report: App Lock", -1).length - 1;
    }

    @Test
    public void installReportIsSentOnceOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the online state can be restored after going offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        StandIn.goOffline();
        Robolectric.buildActivity(FirstActivity.class).setup();
        // Started offline, the app leaves the gm flag at "0".
        assertEquals("0", prefs.getString("gm", ""));

        shadowOf(cm).setActiveNetworkInfo(online);
        // Read now, because reports from earlier tests stay in the shared output.
        int before = reports();
        Robolectric.buildActivity(FirstActivity.class).setup();
        // Online, the flag becomes "1" and exactly one report reaches the server.
        assertEquals("1", prefs.getString("gm", ""));
        StandIn.waitFor(() -> reports() == before + 1);
        Robolectric.buildActivity(FirstActivity.class).setup();
        // A third start must send no further report. The sleep gives a stray request time to
        // arrive before the count.
        Thread.sleep(300);
        assertEquals(before + 1, reports());
    }

    /** Back on the splash opens the exit screen with its grid and the rate prompt; back again ends in the thank-you dialog. */
    @Test
    public void exitScreenEndsInThankYouDialog() throws Exception {
        Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Back on the splash finishes it and starts BackActivity.
        first.onBackPressed();
        assertTrue(first.isFinishing());
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(BackActivity.class.getName(), next.getComponent().getClassName());

        BackActivity back = Robolectric.buildActivity(BackActivity.class, next).setup().get();
        RecyclerView grid = loadedGrid(back);
        assertEquals("Photo Vault", firstName(grid));
        StandIn.waitFor(() -> iconWidth(grid, 1) == 64);
        // Advances the main looper clock by 200 ms, which runs delayed posts. The rate prompt is
        // expected to be showing by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // Declining the prompt clears AppConfig.showRate.
        rate.findViewById(R.id.nothanks).performClick();
        assertFalse(AppConfig.showRate);

        back.onBackPressed();
        // The rate dialog stays the latest until the thank-you dialog appears. btn_exit exists
        // only in the thank-you dialog, which is how the wait tells the two apart.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit) != null);
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        thanks.findViewById(R.id.btn_exit).performClick();
        assertTrue(back.isFinishing());
    }
}
