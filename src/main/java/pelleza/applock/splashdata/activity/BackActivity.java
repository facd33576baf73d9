/*
 * Exit screen that FirstActivity opens on back. It fills a three-column grid with promoted apps
 * parsed from JSON cached under "exit_json", and refreshes that cache on a background thread once
 * the last fetch time is six or more hours old. decideSource, loadExitData and fetchExitData call
 * one another until the cache is loaded or a fetch fails. Back shows a loading dialog, then, after
 * a Google interstitial attempt or a 600 ms offline wait, an exit dialog with a Facebook native ad
 * whose exit button finishes the activity. onResume drives a rate prompt from counters kept
 * through AppConfig.
 */
package pelleza.applock.splashdata.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import pelleza.applock.R;

import adapter.AppGridAdapter;
import loading.LoadingDialog;
import loading.LoadingView;
import helper.ApiRequest;
import helper.AppConfig;
import helper.PrefStore;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackActivity extends AppCompatActivity {

    LinearLayout nativeAdContainer;
    /**
     * Parallel lists filled in step by loadExitData, so index i of each describes the same app;
     * static, so every instance shares them.
     */
    public static ArrayList<String> iconUrls = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appLinks = new ArrayList<>();

    RecyclerView appsGrid;

    LoadingDialog loadingDialog;
    LinearLayout exitDialog;
    private NativeAd nativeAd;
    private InterstitialAd interstitialAd;
    private PrefStore prefStore;
    /**
     * Whole hours since the last stored fetch, truncated toward zero (5 h 59 min gives 5); 0 when
     * either time string fails to parse.
     */
    private int elapsedHours;
    /**
     * Set by a successful fetch; after that, an empty "data" array no longer triggers another
     * fetch, which ends the decide–fetch cycle.
     */
    private boolean remoteDataLoaded = false;
    /**
     * Rate-prompt counter copied from the "dialog_count" setting, changed by both
     * updateDialogCount and the rate button.
     */
    static int dialogCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_back);

        loadingDialog = new LoadingDialog(this);

        prefStore = PrefStore.get(this);

        setupViews();

        // Must follow the prefStore and setupViews calls: it reads the stored fetch time and may
        // attach the grid adapter immediately.
        decideSource();

    }

    private void setupViews() {

        appsGrid = (RecyclerView) findViewById(R.id.grid_More_Apps);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        appsGrid.setLayoutManager(gridLayoutManager);

        exitDialog = (LinearLayout) findViewById(R.id.exit_dialog);

    }

    /**
     * Chooses cache or network from the age of the last fetch. Example: a stored time of 08:00:00
     * and a current time of 13:59:59 the same day differ by 5 h 59 min 59 s, giving 5 hours and
     * the cached list; at 14:00:00 the result is 6 and, when online, a refresh.
     */
    private void decideSource() {

        final Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = df.format(c.getTime());

        String oldDate = prefStore.get("time_of_get_app_EXIT");

        SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date date1 = null;
        Date date2 = null;

        try {
            date1 = myFormat.parse(formattedDate);
            // A missing or unreadable stored time makes parsing throw; the catch then treats the
            // age as 0, so loadExitData runs and fetches only if no cached JSON is present.
            date2 = myFormat.parse(oldDate);
            long differenceMs = date1.getTime() - date2.getTime();

            // A clock set back gives a negative value, which fails the >= 0 test below and so asks
            // for a refresh when online.
            elapsedHours = (int) (differenceMs / (1000 * 60 * 60));

        } catch (Exception e) {
            e.printStackTrace();
            elapsedHours = 0;
        }

        // use the cached list for six hours or while offline, otherwise refresh it
        if ((elapsedHours >= 0 && elapsedHours < 6) || !isNetworkAvailable()) {
            loadExitData();
        } else {
            // The refresh is asynchronous: its success callback stores the body and the time, then
            // calls decideSource again, which now sees an age of 0 and loads the new data.
            fetchExitData();
        }

    }

    /**
     * Parses the cached JSON: optional top-level "ac_link" and "privacy_link", then a required
     * "data" array whose objects each give "application_name", "application_link" and "icon". A
     * missing "data" key or entry field throws JSONException, which is only logged, and the grid
     * keeps its current adapter.
     */
    private void loadExitData() {
        String exitJson = prefStore.get("exit_json");

        if (!TextUtils.isEmpty(exitJson)) {
            try {
                JSONObject mainObject = new JSONObject(exitJson);

                String ac = mainObject.optString("ac_link");
                // optString returns an empty string for an absent key, so AppConfig keeps its
                // current link unless the cache supplies a non-empty one.
                if (ac != null && !TextUtils.isEmpty(ac)) AppConfig.acLink = mainObject.optString("ac_link");

                String pp = mainObject.optString("privacy_link");
                if (pp != null && !TextUtils.isEmpty(pp)) AppConfig.privacyLink = mainObject.optString("privacy_link");

                JSONArray jsonArray = mainObject.getJSONArray("data");
                if (jsonArray.length() != 0) {

                    // All three lists are cleared together before refilling, keeping their indexes
                    // aligned.
                    iconUrls.clear();
                    appNames.clear();
                    appLinks.clear();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String appname = jsonObject.getString("application_name");
                        String applink = jsonObject.getString("application_link");
                        String img = jsonObject.getString("icon");

                        // The icon field is a file name, joined to the server's image path.
                        iconUrls.add(ApiRequest.baseUrl + "images/" + img);
                        appNames.add(appname);
                        appLinks.add(applink);

                    }

                    // This method is also reached from the fetch callback, which need not run on
                    // the main thread, so the adapter is attached through runOnUiThread.
                    final AppGridAdapter adapter = new AppGridAdapter(BackActivity.this,appLinks,iconUrls,appNames);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            appsGrid.setAdapter(adapter);
                        }
                    });

                } else {
                    // An empty list triggers one fetch; once a successful fetch has returned an
                    // empty list again, nothing more is requested.
                    if (!remoteDataLoaded) fetchExitData();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            fetchExitData();

        }
    }

    /**
     * Sends the request for "exit_9/" plus AppConfig.appCode from a new thread, keeping the
     * network call off the main thread; a failure is ignored, so the existing cache and grid stay
     * as they are.
     */
    private void fetchExitData() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                ApiRequest.send("", "exit_9/" + AppConfig.appCode, false, new ApiRequest.ApiCallback() {
                    @Override
                    public void onSuccess(int code, String result) {

                        // Set before decideSource is called again so that an empty list in this
                        // response does not start another fetch.
                        remoteDataLoaded = true;

                        //Log the response data
                        System.out.println("Response-" + result);
                        System.out.println("Code-" + code);

                        prefStore.put("exit_json", result);

                        //save current time whenever new call is made
                        saveExitTime();

                        decideSource();


                    }

                    @Override
                    public void onFailure(int code, String responseString) {

                    }
                });
            }
        }).start();
    }

    /**
     * Builds a fresh exit dialog on every call. When online, it requests a Facebook native ad and
     * fills the dialog's container only when that ad arrives; offline, the ad area and container
     * are hidden. The nativeAd field is replaced on each call, and the listener reads that field.
     */
    private void showExitDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.thanku_app_dialog);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LinearLayout lnAdSize = (LinearLayout) dialog.findViewById(R.id.adsize);

        if (isNetworkAvailable()) {
            lnAdSize.setVisibility(View.VISIBLE);
        } else {
            lnAdSize.setVisibility(View.GONE);
        }

        nativeAdContainer = (LinearLayout)dialog.findViewById(R.id.native_ad_container);

        if (isNetworkAvailable()) {
            nativeAdContainer.setVisibility(View.VISIBLE);

            nativeAd = new NativeAd(this, getResources().getString(R.string.fb_native_id));
            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                    Log.e("TAG", "Native ad finished downloading all assets.");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Native ad failed to load
                    Log.e("TAG", "Native ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Native ad is loaded and ready to be displayed
                    Log.d("TAG", "Native ad is loaded and ready to be displayed!");

                    // Looked up again from this dialog so the ad lands in the dialog that
                    // requested it, even if the field now refers to a later dialog's container.
                    nativeAdContainer = (LinearLayout)dialog.findViewById(R.id.native_ad_container);

                    // Inflate Native Ad into Container
                    LayoutInflater inflater = LayoutInflater.from(BackActivity.this);
                    LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
                    nativeAdContainer.addView(adView);

                    // Add the AdChoicesView
                    LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(BackActivity.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView, 0);

                    // Create native UI using the ad metadata.
                    AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                    TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                    // Set the Text.
                    nativeAdTitle.setText(nativeAd.getAdvertiserName());
                    nativeAdBody.setText(nativeAd.getAdBodyText());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());

                    nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                    // Create a list of clickable views
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);

                    // Register the Title and CTA button to listen for clicks.
                    nativeAd.registerViewForInteraction(
                            adView,
                            nativeAdMedia,
                            nativeAdIcon,
                            clickableViews);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Native ad clicked
                    Log.d("TAG", "Native ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Native ad impression
                    Log.d("TAG", "Native ad impression logged!");
                }
            };

            // Request an ad
            nativeAd.setAdListener(nativeAdListener);
            nativeAd.loadAd();

        } else {
            nativeAdContainer.setVisibility(View.GONE);
        }

        dialog.show();

        View yes = dialog.findViewById(R.id.btn_exit);
        // close the app when the exit button is clicked
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // finish() ends this activity; on API 16 and up, finishAffinity() also ends the
                // activities below it in the task, so the user does not fall back to an earlier
                // screen. Dismissing the dialog afterwards closes its window.
                BackActivity.this.finish();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    finishAffinity();
                dialog.dismiss();



            }
        });
    }

    /**
     * Reads the stored counter, and a value of 1 schedules the rate dialog. When the app has been
     * rated, the counter then steps around 1 to 5: stored 5 becomes 6, which wraps to 1. Starting
     * from 1, the stored values run 2, 3, 4, 5, 1, so the prompt is scheduled on every fifth call.
     * When the app is not rated, the counter does not move.
     */
    private void updateDialogCount() {
        dialogCount = AppConfig.getInt(this, "dialog_count");

        if (dialogCount == 1) {
            if (!isFinishing()) {
                // Posted with a 100 ms delay so the dialog opens after onResume returns;
                // isFinishing is checked again in case the activity began closing during the wait.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            showRateDialog();
                        }
                    }
                }, 100);
            }
        }

        if (AppConfig.getBoolean(this, "isRated")) {
            dialogCount++;

            if (dialogCount == 6) {
                dialogCount = 1;
            }
            AppConfig.setInt(this, "dialog_count", dialogCount);
        }

    }

    private void onAdFinished(){
        showExitDialog();
    }

    /**
     * Only onAdFailedToLoad, onAdLoaded and onAdOpened act here: the first two close the loading
     * dialog and go on to the exit dialog through onAdFinished, and onAdOpened opens the exit dialog.
     */
    private void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(BackActivity.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.google_interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                dismissLoading();
                onAdFinished();

            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                dismissLoading();
                // The exit dialog is opened before the interstitial is shown, so the ad covers it
                // and the dialog is still there when the ad closes.
                onAdFinished();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                showExitDialog();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

        });
    }

    /**
     * Stores the current time in the same pattern decideSource parses; if the two patterns differ,
     * every parse fails and each age reads as 0.
     */
    void saveExitTime() {
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentTimeString = df.format(c.getTime());

        prefStore.put("time_of_get_app_EXIT", currentTimeString);
    }

    /**
     * A network that is still connecting also counts as available, so fetches and ad requests may
     * start before it carries traffic.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Builds a translucent full-screen rate dialog that back and outside taps cannot cancel, so
     * one of its three buttons must close it. It is shown only while AppConfig.showRate is true,
     * and each button sets that flag to false.
     */
    public void showRateDialog() {

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.black_tran1);

        dialog.setContentView(R.layout.rate_dialog);

        TextView rate = (TextView) dialog.findViewById(R.id.rate);
        TextView remind = (TextView) dialog.findViewById(R.id.remindlater);
        TextView nothanks = (TextView) dialog.findViewById(R.id.nothanks);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the store, moves the counter past 1 and marks the app rated, so
                // updateDialogCount starts cycling the counter and the prompt returns only when
                // the counter wraps back to 1.
                openPlayStore();
                dialogCount++;
                AppConfig.setInt(BackActivity.this, "dialog_count", dialogCount);
                AppConfig.setBoolean(BackActivity.this, "isRated", true);
                dialog.dismiss();

                AppConfig.showRate = false;


            }
        });

        remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppConfig.showRate = false;

                // Not rated, with the counter reset to 1: updateDialogCount schedules the prompt
                // again on any later resume that runs while showRate is true. No thanks stores the
                // same state.
                AppConfig.setBoolean(BackActivity.this, "isRated", false);
                AppConfig.setInt(BackActivity.this, "dialog_count", 1);
                dialog.cancel();

                AppConfig.showRate = false;


            }
        });

        nothanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppConfig.setBoolean(BackActivity.this, "isRated", false);
                AppConfig.setInt(BackActivity.this, "dialog_count", 1);
                dialog.cancel();

                AppConfig.showRate = false;


            }
        });

        if (AppConfig.showRate) {
            //showing the dialog
            dialog.show();
        }
    }

    /**
     * Opens this app's store page by package name. CLEAR_TASK takes effect only together with
     * NEW_TASK, so the store starts in a fresh task. If no app handles market: links, a toast is
     * shown instead.
     */
    public void openPlayStore() {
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
     * Shows a loading dialog the user cannot cancel. When online, the interstitial callbacks close
     * it and move on to the exit dialog; when offline, the same happens after a 600 ms wait.
     */
    public void showLoadingAndExit() {
        LoadingView loadingView = new LoadingView(this);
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
                    onAdFinished();
                }
            }, 600);
        }
    }

    /**
     * Back never leaves directly: it starts the loading and ad sequence, and in this class only
     * the exit dialog's button finishes the activity.
     */
    @Override
    public void onBackPressed() {
        showLoadingAndExit();
    }

    /**
     * FirstActivity sets showRate to true just before opening this screen, so the counter logic
     * runs on arrival and stops once a rate button clears the flag.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (AppConfig.showRate)
            updateDialogCount();

    }

    public void dismissLoading() {
        loadingDialog.dismiss();
    }

}
