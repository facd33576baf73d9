/* Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): it never fills. */
package com.google.android.gms.ads;

/** Callbacks under their obfuscated names; this stand-in only ever calls onAdFailedToLoad. */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
