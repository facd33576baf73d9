/* Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): it never fills. */
package com.google.android.gms.ads;

public class AdRequest {

    /**
     * Has only build; the SDK's builder also sets request options.
     */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
