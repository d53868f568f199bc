// Stand-in for the ad service's listener, which is not rebuilt here: the callbacks CropActivity overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
