// Stand-in for the Chartboost SDK (an ad service, served by no registry here): only the members
// that ASE_ChartBoost calls. Impressions are kept as cached or shown; nothing is drawn.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    static final String DEFAULT_LOCATION = "Default";

    private static Chartboost sharedChartboost;

    private Activity activity;
    private String appId;
    private String appSignature;
    private ChartboostDelegate delegate;
    private boolean sessionStarted;
    private boolean firstSession;
    private final Set<String> cachedInterstitials = new HashSet<String>();
    private boolean moreAppsCached;
    /** The location of the interstitial on screen, or null. */
    private String shownInterstitial;
    private boolean moreAppsShown;

    public static Chartboost sharedChartboost() {
        if (sharedChartboost == null) {
            sharedChartboost = new Chartboost();
        }
        return sharedChartboost;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        this.activity = activity;
        this.appId = appId;
        this.appSignature = appSignature;
        this.delegate = delegate;
    }

    /** Impressions are always kept apart from the activity's views here, so this changes nothing. */
    public void setImpressionsUseActivities(boolean impressionsUseActivities) {
    }

    /** Counts the app's sessions on the device; the first one is asked about separately. */
    public void startSession() {
        SharedPreferences preferences = activity.getSharedPreferences("chartboost", Activity.MODE_PRIVATE);
        int sessions = preferences.getInt("sessions", 0) + 1;
        preferences.edit().putInt("sessions", sessions).apply();
        firstSession = sessions == 1;
        sessionStarted = true;
    }

    public void onStart(Activity activity) {
        this.activity = activity;
    }

    /** A stopped activity can show nothing: loads fail until it starts again. */
    public void onStop(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    /** The destroyed activity's impressions go with it. */
    public void onDestroy(Activity activity) {
        onStop(activity);
        cachedInterstitials.clear();
        moreAppsCached = false;
        shownInterstitial = null;
        moreAppsShown = false;
    }

    /**
     * Nothing is fetched here: a load succeeds whenever these hold, while the SDK fetches each
     * impression from its servers and can fail.
     */
    private boolean canLoad() {
        return activity != null && sessionStarted && appId != null && appId.length() > 0
                && appSignature != null && appSignature.length() > 0;
    }

    /** Asks the delegate, then fetches; false when refused or when the load fails. */
    private boolean requestInterstitial(String location) {
        if (!delegate.shouldRequestInterstitial(location)
                || (firstSession && !delegate.shouldRequestInterstitialsInFirstSession())) {
            return false;
        }
        if (!canLoad()) {
            delegate.didFailToLoadInterstitial(location);
            return false;
        }
        return true;
    }

    public void cacheInterstitial() {
        cacheInterstitial(DEFAULT_LOCATION);
    }

    public void cacheInterstitial(String location) {
        if (requestInterstitial(location)) {
            cachedInterstitials.add(location);
            delegate.didCacheInterstitial(location);
        }
    }

    public void showInterstitial() {
        showInterstitial(DEFAULT_LOCATION);
    }

    public void showInterstitial(String location) {
        if (!cachedInterstitials.contains(location) && !requestInterstitial(location)) {
            return;
        }
        cachedInterstitials.add(location);
        if (delegate.shouldDisplayInterstitial(location)) {
            cachedInterstitials.remove(location);
            shownInterstitial = location;
            delegate.didShowInterstitial(location);
        }
    }

    private boolean requestMoreApps() {
        if (!delegate.shouldRequestMoreApps()) {
            return false;
        }
        if (!canLoad()) {
            delegate.didFailToLoadMoreApps();
            return false;
        }
        return true;
    }

    public void cacheMoreApps() {
        if (requestMoreApps()) {
            moreAppsCached = true;
            delegate.didCacheMoreApps();
        }
    }

    /** An uncached page is fetched first. */
    public void showMoreApps() {
        if (!moreAppsCached) {
            // Nothing is drawn here, so the loading view's answer changes nothing.
            delegate.shouldDisplayLoadingViewForMoreApps();
            if (!requestMoreApps()) {
                return;
            }
        }
        moreAppsCached = true;
        if (delegate.shouldDisplayMoreApps()) {
            moreAppsCached = false;
            moreAppsShown = true;
            delegate.didShowMoreApps();
        }
    }

    /** Closes what is shown; true when something was. */
    public boolean onBackPressed() {
        if (shownInterstitial != null) {
            String location = shownInterstitial;
            shownInterstitial = null;
            delegate.didCloseInterstitial(location);
            delegate.didDismissInterstitial(location);
            return true;
        }
        if (moreAppsShown) {
            moreAppsShown = false;
            delegate.didCloseMoreApps();
            delegate.didDismissMoreApps();
            return true;
        }
        return false;
    }
}
