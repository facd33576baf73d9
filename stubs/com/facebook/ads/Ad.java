/* Stand-in for the Audience Network SDK (ad service, not rebuilt): it never fills. */
package com.facebook.ads;

/**
 * The SDK's Ad declares methods such as loadAd and destroy; this one is empty.
 */
public interface Ad {
}
