/*
 * Starts the Audience Network ad SDK once per process, before any activity requests its ads.
 */
package pelleza.applock.splashdata;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        AudienceNetworkAds.initialize(this);

    }
}
