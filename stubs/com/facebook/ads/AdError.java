/* Stand-in for the Audience Network SDK (ad service, not rebuilt): it never fills. */
package com.facebook.ads;

public class AdError {

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** Stand-in only: posts the no-fill answer to the main looper, so it comes after loadAd returns. */
    public static void postNoFill(final Ad ad, final AdErrorListener listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onError(ad, new AdError("No fill"));
            }
        });
    }

    public interface AdErrorListener {
        void onError(Ad ad, AdError adError);
    }
}
