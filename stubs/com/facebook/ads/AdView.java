/* Stand-in for the Audience Network SDK (ad service, not rebuilt): it never fills. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A banner that stays empty. */
public class AdView extends View {

    /**
     * placementId and adSize are ignored.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
        // never fills
    }
}
