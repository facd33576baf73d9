/*
 * Registers or changes the recovery email stored under "recovery_address". The field is prefilled
 * with the saved address or, if none exists, the name of the first Google account on the device.
 * On confirm, valid input is saved, EmailUtils.updateState is called, the screen finishes and an
 * AdMob interstitial is shown if one has loaded. A first-time registration also opens
 * AllApplicationActivity.
 */
package pelleza.applock.appdata.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import pelleza.applock.R;
import pelleza.applock.appdata.utils.EmailUtils;

import prefs.LockSettings;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SecurityActivity extends AppCompatActivity implements View.OnClickListener {

	private Button okButton;

	private EditText emailInput;

	private LockSettings prefs;

	private InterstitialAd interstitial;

    /**
     * Returns the name of the first account of type "com.google", or an empty string when the
     * device has none.
     */
    private String getGoogleAccountEmail(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(
                "com.google");
        if (accounts.length > 0) {
            return accounts[0].name;
        }
        return "";
    }

	private InterstitialAd createInterstitial() {
		InterstitialAd ad = new InterstitialAd(this);
		ad.setAdUnitId(getString(R.string.google_interstitial_id));
		ad.setAdListener(new AdListener() {
			@Override
			public void onAdOpened() {

			}

			@Override
			public void onAdClosed() {
				loadInterstitialAd();
			}

			@Override
			public void onAdLoaded() {

			}

		});
		return ad;
	}

	/**
	 * Called once from onCreate and again after each close, so a fresh ad is requested whenever
	 * the previous one has been used.
	 */
	private void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		interstitial.loadAd(adRequest);
	}

	private void showInterstitialAd() {
		if (interstitial != null && interstitial.isLoaded())
			interstitial.show();
	}

	@Override
	public void onClick(View v) {
		String inputText = emailInput.getText().toString().trim();
		if (inputText.trim().equals("")) {
			Toast.makeText(SecurityActivity.this, "Enter Your Email Id",
					Toast.LENGTH_SHORT).show();
		} else if (EmailUtils.isValid(inputText)) {
			String message;
			// An empty saved address marks a first registration, and only then is the app list
			// opened. The check must run before the put below, because afterwards it would see the
			// new address.
			if (prefs.get("recovery_address", "")
					.equalsIgnoreCase("")) {
				startActivity(new Intent(SecurityActivity.this,
						AllApplicationActivity.class));
				message = "Your Email Id Registered Successfully";
			} else {
				message = "Your Email Id Change Successfully";
			}
			Toast.makeText(SecurityActivity.this, message, Toast.LENGTH_SHORT)
					.show();
			prefs.put("recovery_address", inputText);
			// finish() only schedules the activity to close, so the state update and the ad below
			// still run.
			finish();
			EmailUtils.updateState(SecurityActivity.this);
			showInterstitialAd();
		} else {
			Toast.makeText(SecurityActivity.this, "Please Enter a Valid Email Id",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_activity);
		// Loading starts at creation so an ad may be ready when OK is pressed; if none is ready,
		// showInterstitialAd does nothing.
		interstitial = createInterstitial();
		loadInterstitialAd();
		prefs = new LockSettings(this);
        okButton = (Button) findViewById(R.id.recoveryOk);
		emailInput = (EditText) findViewById(R.id.recoverEditText);
		okButton.setOnClickListener(this);
        emailInput.setHint("Enter Your Email Id");
        emailInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        int maxLength = 100;
        // Input is capped at 100 characters.
        emailInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // without a saved address, suggest the first Google account on the device
        if (prefs.get(
                "recovery_address", "")
                .equalsIgnoreCase("")) {
            emailInput.setText(getGoogleAccountEmail(getApplicationContext()) + "");
        } else {
            emailInput.setText(prefs.get("recovery_address", ""));
        }

	}



}
