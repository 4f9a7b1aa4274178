// Stand-in for the Google Mobile Ads SDK (an ad service, served by no registry here): only the
// members that ASE_AdMob calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A banner: a view of its ad size that loads when it has an ad unit id and a size.
 */
public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Ends the banner: a load still on its way is heard by no listener. */
    public void destroy() {
        adListener = null;
    }

    /**
     * Nothing is fetched or drawn here; the real view requests an ad over the network.
     */
    public void loadAd(AdRequest request) {
        request.answer(adUnitId != null && adUnitId.length() > 0 && adSize != null, new AdRequest.Ad() {
            public AdListener listener() {
                return adListener;
            }

            public void loaded(boolean loaded) {
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.width == AdSize.FULL_WIDTH
                ? MeasureSpec.getSize(widthMeasureSpec) : Math.round(adSize.width * density);
        setMeasuredDimension(width, Math.round(adSize.height * density));
    }
}
