// Stand-in for the Google Mobile Ads SDK (an ad service, served by no registry here): only the
// members that ASE_AdMob calls.
package com.google.android.gms.ads;

/**
 * Hears how a load ended; both answers are empty unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
