// Stand-in for the Google Mobile Ads SDK (an ad service, served by no registry here): only the
// members that ASE_AdMob calls.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    /** The SDK's code for a request that lacks an ad unit id or an ad size. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    /**
     * Answers a load later on the UI thread, never inside loadAd: loaded when the request is
     * complete, otherwise failed as an invalid request. The listener is read when the answer
     * comes, so one attached after loadAd still hears it.
     */
    void answer(final boolean complete, final Ad ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                ad.loaded(complete);
                AdListener listener = ad.listener();
                if (listener == null) {
                    return;
                }
                if (complete) {
                    listener.onAdLoaded();
                } else {
                    // Only invalid requests fail here; the real SDK also fails on network errors
                    // and no fill.
                    listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    /** What a loaded view or interstitial tells the request. */
    interface Ad {
        AdListener listener();

        void loaded(boolean loaded);
    }

    public static final class Builder {
        /** Test ads and live ones are alike here, so the device id changes nothing. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
