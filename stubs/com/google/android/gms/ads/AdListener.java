/*
 * Stand-in for the ads SDK's AdListener, which is not served here: the callbacks that the
 * stand-in InterstitialAd reports. No ad service is rebuilt.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
