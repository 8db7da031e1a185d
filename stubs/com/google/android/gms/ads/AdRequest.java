/*
 * Stand-in for the ads SDK's AdRequest, which is not served here: an empty request that the
 * stand-in AdView and InterstitialAd take. No ad service is rebuilt.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
