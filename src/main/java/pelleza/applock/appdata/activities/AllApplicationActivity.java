/*
 * Shows every launchable app except the home launcher and this app, sorted by name, with each
 * row's checked state read from LockSettings under the app's package name. onCreate sets up the
 * ads and views, then LoadAppsTask starts MyService, builds the list on a background thread
 * through loadApps and binds it to AppListAdapter on the main thread. The history button opens
 * HistoryActivity and shows an AdMob interstitial if one has loaded. The settings button shows a
 * loading dialog and reaches SettingActivity either through a Facebook interstitial when online or
 * after a one-second delay when offline.
 */
package pelleza.applock.appdata.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import pelleza.applock.R;
import pelleza.applock.appdata.receiver.MyService;
import pelleza.applock.appdata.utils.AppItem;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import adapters.AppListAdapter;
import prefs.LockSettings;
import loading.LoadingDialog;
import loading.LoadingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AllApplicationActivity extends AppCompatActivity {
    /**
     * Reassigned by loadApps on the background thread and read in onPostExecute, which AsyncTask
     * runs only after doInBackground has returned.
     */
    private ArrayList<AppItem> apps;
    private AppListAdapter appAdapter;
    private ListView appList;
    private LockSettings prefs;
    ImageView historyButton;
    ImageView settingsButton;
    private PackageManager packageManager;
    private InterstitialAd interstitialAd;
    LoadingDialog loadingDialog;
    public static boolean interstitialEnabled = true;
    public static boolean bannerEnabled = true;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;


    private void openSettings() {
        final Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    /**
     * The banner container is made visible and filled only when a network is available; offline it
     * keeps the visibility set by the layout.
     */
    private void loadBanner() {
        AdView adView = new AdView(getApplicationContext(), getResources().getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
        LinearLayout layout = (LinearLayout) findViewById(R.id.fb_banner_container);
        if (isOnline()) {
            layout.setVisibility(View.VISIBLE);
            layout.addView(adView);
            adView.loadAd();
        }
    }

    /**
     * Resolves the default home activity first, then queries all CATEGORY_LAUNCHER activities.
     * Label and icon loading happen here, which is why this runs from doInBackground and not on
     * the UI thread. prefs and packageManager must already be set when this is called.
     */
    private ArrayList<AppItem> loadApps() {
        apps = new ArrayList<AppItem>();
        Map<String, AppItem> appMap = new HashMap<String, AppItem>();
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = packageManager.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        String currentHomePackage = resolveInfo.activityInfo.packageName;
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);

        for (ResolveInfo info : list) {
            // the home launcher itself is not offered for locking
            if (info.activityInfo.packageName.equalsIgnoreCase(currentHomePackage))
                continue;
            AppItem app = new AppItem();
            app.setTitle(info.activityInfo.applicationInfo.loadLabel(packageManager).toString());
            app.setIcon(info.activityInfo.applicationInfo.loadIcon(packageManager));
            app.setLink(info.activityInfo.applicationInfo.packageName);
            // A package with no stored preference starts unchecked.
            app.setChecked(prefs.get(info.activityInfo.applicationInfo.packageName, false));
            // Keying the map by package name collapses a package with several launcher activities
            // into one item, and the last activity seen wins. For example, a package with two
            // launcher entries appears once in the list.
            appMap.put(info.activityInfo.applicationInfo.packageName, app);
        }
        for(Map.Entry<String, AppItem> appItem : appMap.entrySet()){
            // This app's own package is dropped here, at copy time, rather than in the loop above.
            if(!appItem.getValue().getLink().equals(getPackageName())){
                apps.add(appItem.getValue());
            }
        }
        // Case-insensitive title order, so "camera" sorts before "Gallery".
        Collections.sort(apps, new AppNameComparator());
        return apps;
    }

    /**
     * The listener reloads the ad after every close, so the next history click can find a loaded
     * ad without any further setup.
     */
    private com.google.android.gms.ads.InterstitialAd createAdMobInterstitial() {
        com.google.android.gms.ads.InterstitialAd ad = new com.google.android.gms.ads.InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.google_interstitial_id));
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                loadAdMobInterstitial();
            }

            @Override
            public void onAdLoaded() {

            }

        });
        return ad;
    }

    private void loadAdMobInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobInterstitial.loadAd(adRequest);
    }

    /**
     * If no ad has finished loading, nothing is shown and the history screen opens without
     * waiting.
     */
    private void showAdMobInterstitial() {
        if (adMobInterstitial != null && adMobInterstitial.isLoaded())
            adMobInterstitial.show();
    }

    /**
     * Returns true for a network that is still connecting as well as one that is connected.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * The dialog is not cancelable, so it stays up until an ad callback or the offline timeout
     * calls hideLoading. When offline, it waits 1000 ms, then hides the dialog and opens settings
     * without trying an ad.
     */
    public void showLoadingThenAd() {
        LoadingView loadingView = new LoadingView(getApplicationContext());
        loadingDialog.setView(loadingView);
        loadingDialog.setCancelable(false);
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        loadingDialog.show();
        if (isOnline()) {
            loadFacebookInterstitial();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    openSettings();
                }
            }, 1000);
        }
    }

    public void hideLoading() {
        loadingDialog.dismiss();
    }

    /**
     * Each call builds a new InterstitialAd and replaces the field. Every outcome ends in
     * openSettings: on an error the dialog is hidden and settings opens directly; on a load the
     * dialog is hidden and the ad is shown, and dismissing the ad opens settings.
     */
    public void loadFacebookInterstitial() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial_id_2));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("TAG", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("TAG", "Interstitial ad dismissed.");
                openSettings();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
                hideLoading();
                openSettings();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
                hideLoading();
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("TAG", "Interstitial ad clicked!");

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("TAG", "Interstitial ad impression logged!");
            }
        });
        interstitialAd.loadAd();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_application);
        loadingDialog = new LoadingDialog(this);
        // Loading starts at creation so the ad may be ready by the time the history button is
        // pressed.
        adMobInterstitial = createAdMobInterstitial();
        loadAdMobInterstitial();
        loadBanner();
        // prefs and packageManager are assigned before LoadAppsTask is executed below, because
        // loadApps reads both.
        prefs = new LockSettings(this);
        packageManager = getPackageManager();
        appList = (ListView) findViewById(R.id.lvApps);
        historyButton = (ImageView) findViewById(R.id.ivHistory);
        settingsButton = (ImageView) findViewById(R.id.ivSettings);

        new LoadAppsTask().execute();

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllApplicationActivity.this.startActivity(new Intent(AllApplicationActivity.this, HistoryActivity.class));
                showAdMobInterstitial();
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingThenAd();

            }
        });
    }

    /**
     * onPreExecute starts MyService and shows a non-cancelable progress dialog. onPostExecute
     * binds the adapter to the list and then dismisses the dialog, so the user cannot act on an
     * empty list.
     */
    class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;


        @Override
        protected Void doInBackground(Void... voids) {
            apps = loadApps();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            appAdapter = new AppListAdapter(AllApplicationActivity.this, R.layout.row_all_apps, apps);
            appList.setAdapter(appAdapter);
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AllApplicationActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading Apps...");
            startService(new Intent(AllApplicationActivity.this, MyService.class));
            progressDialog.show();
        }
    }

    /**
     * A raw Comparator: compare casts both arguments to AppItem, so sorting a list that holds any
     * other type throws ClassCastException.
     */
    class AppNameComparator implements Comparator {
        public int compareAppNames(AppItem app1, AppItem app2) {
            return app1.getTitle().compareToIgnoreCase(app2.getTitle());
        }

        @Override
        public int compare(Object object, Object object1) {
            return compareAppNames((AppItem) object, (AppItem) object1);
        }
    }
}
