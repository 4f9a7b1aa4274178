// Stand-in for the Google Mobile Ads SDK (an ad service, served by no registry here): only the
// members that ASE_AdMob calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad: loaded once its ad unit id is set, until show() uses it.
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean isLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        request.answer(adUnitId != null && adUnitId.length() > 0, new AdRequest.Ad() {
            public AdListener listener() {
                return adListener;
            }

            public void loaded(boolean loaded) {
                isLoaded = loaded;
            }
        });
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Displays nothing here; the real ad opens full screen.
     */
    public void show() {
        isLoaded = false;
    }
}
