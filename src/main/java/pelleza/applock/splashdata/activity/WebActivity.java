/*
 * Shows the page at AppConfig.privacyLink in a WebView that fills the screen. The plain
 * WebViewClient keeps link clicks loading inside this view instead of handing them to another app.
 */
package pelleza.applock.splashdata.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import helper.AppConfig;

/** Shows the privacy policy page. */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(AppConfig.privacyLink);
    }
}
