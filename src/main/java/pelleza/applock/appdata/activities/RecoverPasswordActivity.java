/*
 * Shows the saved recovery address and, when the send button is pressed, posts that address
 * together with the stored lock password as a form to ApiEndpoints.RECOVERY_URL.
 * SendRecoveryMailTask shows a blocking spinner, sends the request on a background thread and
 * reports success whenever a response body came back. Connectivity is checked first; when offline,
 * only a toast appears.
 */
package pelleza.applock.appdata.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import pelleza.applock.R;

import prefs.LockSettings;
import api.ApiEndpoints;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class RecoverPasswordActivity extends AppCompatActivity implements View.OnClickListener {

	private TextView address;

	private Button sendCodeButton;
	
	private LockSettings prefs;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnsendcode:
			// Both values fall back to empty strings when unset, and the request is still sent
			// with those empty fields.
			String recoveryAddress = prefs.get("recovery_address", "");
			String password = prefs.get("default", "");
			if (isOnline()) {
				// Uri.encode percent-escapes each value so that "&" or "=" inside the address or
				// password cannot split the form; for example, "a&b" is sent as "a%26b".
				new SendRecoveryMailTask(ApiEndpoints.RECOVERY_URL, "email="+Uri.encode(recoveryAddress)+"&password="+Uri.encode(password)).execute();
			} else {
				Toast.makeText(RecoverPasswordActivity.this,
						"Please Enable Internet Connection", Toast.LENGTH_SHORT)
						.show();
			}
			// This write sits after the online check, so it runs whether or not a request was
			// sent.
			prefs.put("resetCode", "" + password);
			break;
		default:
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recover_password);
		prefs = new LockSettings(RecoverPasswordActivity.this);
		address = (TextView) findViewById(R.id.address);
		address.setText(prefs.get("recovery_address", "") + "");
		sendCodeButton = (Button) findViewById(R.id.btnsendcode);
		sendCodeButton.setOnClickListener(this);
	}

	/**
	 * url and form arrive through the constructor; the varargs passed to execute are ignored.
	 */
	private class SendRecoveryMailTask extends AsyncTask<String, String, Void> {
		HttpClient httpClient = new DefaultHttpClient();
		ProgressDialog progressDialog = new ProgressDialog(
				RecoverPasswordActivity.this);
		String response;
		private String url;
		private String form;

		SendRecoveryMailTask(String url, String form){
			this.url = url;
			this.form = form;
		}
		@Override
		public Void doInBackground(String... params) {
			try {
				HttpPost httpPost = new HttpPost(url);
				StringEntity body = new StringEntity(form, "UTF-8");
				body.setContentType("application/x-www-form-urlencoded");
				httpPost.setEntity(body);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// BasicResponseHandler returns the body only for status codes below 300 and throws
				// otherwise, so an error status leaves response null.
				response = httpClient.execute(httpPost, responseHandler);
			} catch (Exception e) {
				// Any failure is only logged. response stays null, which onPostExecute reports as
				// "Mail could not be sent".
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			progressDialog.dismiss();
			Toast.makeText(RecoverPasswordActivity.this, response != null
					? "Mail sent successfully" : "Mail could not be sent", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Please Wait Sending Email...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) RecoverPasswordActivity.this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
}
