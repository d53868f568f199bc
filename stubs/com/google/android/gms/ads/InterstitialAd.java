// Stand-in for the ad service's interstitial ad, which is not rebuilt here: it never loads an ad.
// Just the members that CropActivity calls.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads nothing: tells the listener that no ad was found. */
    public void loadAd(AdRequest adRequest) {
        adListener.onAdFailedToLoad(3);
    }

    /** Whether an ad has loaded: none ever does. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad. */
    public void show() {
    }
}
