/* Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): it never fills. */
package com.google.android.gms.ads;

/** The ad callbacks; this stand-in only ever calls onAdFailedToLoad. */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }
}
