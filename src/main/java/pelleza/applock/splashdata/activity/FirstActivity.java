/*
 * Start screen. It fills a three-column grid with promoted apps from JSON cached under
 * "splash1_json", and refreshes that cache from the server when the last fetch is six or more
 * hours old, using the same decide, load and fetch cycle as BackActivity. On creation it also
 * sends a one-time DataTask report guarded by the "gm" preference. Its buttons start MainActivity
 * behind a loading dialog and a Facebook interstitial, or open the store page, WebActivity or
 * AppConfig.acLink. Back hands over to BackActivity with the rate prompt enabled.
 */
package pelleza.applock.splashdata.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import pelleza.applock.R;

import adapter.AppGridAdapter;
import loading.LoadingDialog;
import loading.LoadingStyle;
import loading.LoadingView;
import helper.ApiRequest;
import helper.AppConfig;
import helper.DataTask;
import helper.PrefStore;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout startView;
    ImageView policyIcon, rateIcon, moreIcon;

    RecyclerView appsGrid;

    PrefStore prefStore;
    LoadingDialog loadingDialog;

    static SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private long elapsedMillis = 0;
    private boolean dataLoaded = false;
    /**
     * Progress of the one-time report: empty before first use, "0" while pending, "1" once the
     * task has been started.
     */
    private String gmState;
    int launchCount = 0;

    public static ArrayList<String> cachedApps = new ArrayList<>();
    /**
     * Parallel per-app lists for this screen's grid, separate from BackActivity's, rebuilt
     * together by loadSplashData.
     */
    public static ArrayList<String> imageUrls = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appLinks = new ArrayList<>();

    /**
     * Whole hours since the last splash fetch; 0 when either time fails to parse.
     */
    private int elapsedHours = 0;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_first);

        loadingDialog = new LoadingDialog(this);

        cachedApps.clear();
        prefStore = PrefStore.get(this);
        sendGmOnce(getResources().getString(R.string.app_name));

        setupViews();

        // Needs prefStore and the grid from the calls above.
        decideSplashSource();

    }

    /**
     * Moves the "gm" preference from empty to "0" on first use. Then, when online, it runs
     * DataTask with the app name and sets the preference to "1". Offline launches leave "0", so
     * the report is retried on a later launch, and an exception before the write also leaves "0".
     */
    private void sendGmOnce(String applicationName) {
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        gmState = prefs.getString("gm", "");

        if (launchCount == 0 && gmState.equals("")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gm", "0");
            // commit() writes synchronously, so the re-read just below returns the stored value.
            editor.commit();

            gmState = prefs.getString("gm", "");
        }

        if (isNetworkAvailable()) {

            try {
                if (gmState.equals("0")) {
                    new DataTask(getApplicationContext()).execute(applicationName);
                    // Written as soon as execute returns; nothing here waits for or checks the
                    // task's outcome.
                    editor = prefs.edit();
                    editor.putString("gm", "1");
                    editor.commit();
                }
            } catch (Exception ignored) {


            }
        }
    }

    private void setupViews() {

        startView = (LinearLayout) findViewById(R.id.ivStartApp);
        policyIcon = (ImageView) findViewById(R.id.ivPolicy);
        rateIcon = (ImageView) findViewById(R.id.ivRate);
        moreIcon = (ImageView) findViewById(R.id.ivMore);

        startView.setOnClickListener(this);
        policyIcon.setOnClickListener(this);
        rateIcon.setOnClickListener(this);
        moreIcon.setOnClickListener(this);

        appsGrid = (RecyclerView) findViewById(R.id.grid_More_Apps);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        appsGrid.setLayoutManager(gridLayoutManager);

    }

    /**
     * Opens AppConfig.acLink, which the cached JSON may override, in whatever app handles its
     * scheme; if none does, a toast is shown instead.
     */
    private void openAcLink() {
        final Uri uri = Uri.parse(AppConfig.acLink);
        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(rateAppIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same rule as BackActivity.decideSource, with its own stored time. Example: a stored time of
     * 23:30:00 and a current time of 05:29:59 the next day differ by 5 h 59 min 59 s, which
     * truncates to 5, so the cache is used; elapsedMillis keeps the exact 21,599,000 ms.
     */
    private void decideSplashSource() {

        final Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = df.format(c.getTime());

        String oldDate = prefStore.get("time_of_get_app_splash");

        SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date date1 = null;
        Date date2 = null;

        try {
            date1 = myFormat.parse(formattedDate);
            date2 = myFormat.parse(oldDate);
            long differenceMs = date1.getTime() - date2.getTime();

            elapsedMillis = differenceMs;
            elapsedHours = (int) (differenceMs / (1000 * 60 * 60));

        } catch (Exception e) {
            e.printStackTrace();
            // A missing or unparsable stored time gives an age of 0, so loadSplashData fetches
            // only when nothing is cached.
            elapsedHours = 0;
        }

        // use the cached list for six hours or while offline, otherwise refresh it
        if ((elapsedHours >= 0 && elapsedHours < 6) || !isNetworkAvailable()) {
            loadSplashData();
        } else {
            // Asynchronous: on success, the callback caches the body, saves the time and re-enters
            // this method, which then loads the new list.
            fetchSplashData();
        }

    }

    /**
     * Parses the cached JSON the same way as BackActivity.loadExitData. The optional links
     * override AppConfig only when non-empty, and a missing "data" array or entry field throws
     * JSONException, which is logged while the grid keeps its adapter.
     */
    private void loadSplashData() {
        String splashJson = prefStore.get("splash1_json");

        if (!TextUtils.isEmpty(splashJson)) {
            try {
                JSONObject mainObject = new JSONObject(splashJson);

                String ac = mainObject.optString("ac_link");

                if (ac != null && !TextUtils.isEmpty(ac))
                    {
                    AppConfig.acLink = mainObject.optString("ac_link");
                }

                String pp = mainObject.optString("privacy_link");
                if (pp != null && !TextUtils.isEmpty(pp))
                    AppConfig.privacyLink = mainObject.optString("privacy_link");



                JSONArray jsonArray = mainObject.getJSONArray("data");
                if (jsonArray.length() != 0) {

                    // Cleared together so that index i still refers to the same app in all three
                    // lists.
                    imageUrls.clear();
                    appNames.clear();
                    appLinks.clear();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String appname = jsonObject.getString("application_name");
                        String applink = jsonObject.getString("application_link");
                        String img = jsonObject.getString("icon");

                        imageUrls.add(ApiRequest.baseUrl + "images/" + img);
                        appNames.add(appname);
                        appLinks.add(applink);

                    }

                    // Posted to the UI thread because this method is also reached from the fetch
                    // callback.
                    final AppGridAdapter adapter = new AppGridAdapter(FirstActivity.this,appLinks,imageUrls,appNames);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            appsGrid.setAdapter(adapter);
                        }
                    });

                } else {
                    // A successful fetch that again returns an empty list stops here instead of
                    // fetching without end.
                    if (!dataLoaded) fetchSplashData();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            // No cache at all: fetch whatever the computed age.
            fetchSplashData();

        }
    }

    /**
     * Requests "splash_9/" plus AppConfig.appCode on a new thread; failures are ignored and the
     * current grid stays.
     */
    private void fetchSplashData() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                ApiRequest.send("", "splash_9/" + AppConfig.appCode, false, new ApiRequest.ApiCallback() {
                    @Override
                    public void onSuccess(int code, String result) {

                        // Set before re-entering decideSplashSource so an empty list is not
                        // fetched again.
                        dataLoaded = true;

                        //Log the response data
                        System.out.println("Response-" + result);
                        System.out.println("Code-" + code);

                        prefStore.put("splash1_json", result);

                        //save current time whenever new call is made
                        saveSplashTime();

                        // The time saved just above makes the age 0, so this call loads the cache
                        // instead of fetching again.
                        decideSplashSource();


                    }

                    @Override
                    public void onFailure(int code, String responseString) {

                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        // Start and Rate work offline; Policy and More need a network and otherwise show a toast.
        int id = view.getId();
        switch (id) {
            case R.id.ivStartApp:
                showLoadingAndStart();
                break;
            case R.id.ivRate:
                rateApp();
                break;
            case R.id.ivPolicy:
                if (isNetworkAvailable()) {
                    startActivity(new Intent(getApplicationContext(), WebActivity.class));
                } else
                    Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ivMore:
                if (isNetworkAvailable()) {
                    openAcLink();
                } else
                    Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Same intent as BackActivity.openPlayStore: this package's store page in a new, cleared task,
     * or a toast if nothing handles it.
     */
    public void rateApp() {
        final Uri uri = Uri.parse("market://details?id=" + getPackageName());
        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
        rateAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(rateAppIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Must use the pattern that decideSplashSource parses, or every later age reads as 0.
     */
    public void saveSplashTime() {
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentTimeString = df.format(c.getTime());

        prefStore.put("time_of_get_app_splash", currentTimeString);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * FirstActivity is not finished here, so back from MainActivity returns to this screen.
     */
    public void startMainActivity() {
        Intent intent = new Intent(FirstActivity.this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Shows a loading dialog the user cannot cancel. When online, the interstitial callbacks close
     * it and start MainActivity; when offline, a 1000 ms delay does the same.
     */
    public void showLoadingAndStart() {
        LoadingView loadingView = new LoadingView(this);
        loadingView.setColors(new int[]{
                Color.parseColor("#2B898A"),
                Color.parseColor("#F49232"),
                Color.parseColor("#373D4A"),
        });
        loadingView.setStyle(LoadingStyle.Type.COMPLETE_ARC);
        loadingView.setMessage("Please wait...");

        loadingDialog.setLoadingView(loadingView);
        loadingDialog.setCancelable(false);
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        loadingDialog.show();

        if (isNetworkAvailable()) {
            loadInterstitialAd();
        } else {

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    startMainActivity();
                }
            }, 1000);
        }
    }

    /**
     * Sets showRate so that BackActivity.onResume runs its rate counter, then replaces this screen
     * with BackActivity; finishing here keeps this screen out of the back stack.
     */
    @Override
    public void onBackPressed() {

        try {
            AppConfig.showRate = true;
        } catch (Exception exception) {

        }

        startActivity(new Intent(this, BackActivity.class));
        finish();

    }

    public void dismissLoading() {
        loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Releases the interstitial when the screen goes away; the field is null if no ad was ever
        // requested.
        if (interstitialAd != null) interstitialAd.destroy();
        super.onDestroy();
    }

    /**
     * Any earlier ad is destroyed first, so repeated Start taps keep at most one live
     * interstitial. Either outcome closes the loading dialog and starts MainActivity: on error
     * directly, and on load just before the ad is shown.
     */
    public void loadInterstitialAd() {
        if (interstitialAd != null) interstitialAd.destroy();
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial_id_1));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("TAG", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("TAG", "Interstitial ad dismissed.");

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback

                Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
                dismissLoading();
                startMainActivity();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad

                Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
                dismissLoading();
                startMainActivity();

                // Shown after MainActivity has been started, so the ad is launched after it.
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("TAG", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("TAG", "Interstitial ad impression logged!");
            }
        };

        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
    }
}
