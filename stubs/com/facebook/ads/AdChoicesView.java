/* Stand-in for the Audience Network SDK (ad service, not rebuilt): it never fills. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty view: no ad, no AdChoices mark. */
public class AdChoicesView extends View {

    /**
     * nativeAd and expandable are ignored.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
