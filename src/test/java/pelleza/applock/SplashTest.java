package pelleza.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import helper.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** The manifest's launcher activity starts and shows the catalog's apps from the stand-in. */
    @Test
    public void launcherShowsCatalogGrid() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class)).setup().get();
        for (int id : new int[]{R.id.ivStartApp, R.id.ivPolicy, R.id.ivRate, R.id.ivMore}) {
            assertNotNull(activity.findViewById(id));
        }
        final RecyclerView grid = activity.findViewById(R.id.grid_More_Apps);
        StandIn.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
        grid.measure(0, 0);
        assertEquals("Photo Vault", ((TextView) grid.getChildAt(0).findViewById(R.id.grid_name)).getText().toString());
        PrefStore prefStore = PrefStore.get(context);
        assertEquals(true, prefStore.get("splash1_json").contains("Call Blocker"));
        assertEquals(false, prefStore.get("time_of_get_app_splash").isEmpty());
    }
}
