/* Stand-in for the Audience Network SDK (ad service, not rebuilt): it never fills. */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;

    /**
     * The context and placement ID are ignored.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Answers through onError, after this call returns. */
    public void loadAd() {
        AdError.postNoFill(this, listener);
    }

    /** Drops the listener, so the ad holds on to no screen. */
    public void destroy() {
        listener = null;
    }

    /** Nothing is loaded, so nothing shows. */
    public boolean show() {
        return false;
    }
}
