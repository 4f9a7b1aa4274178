// Stand-in for the Chartboost SDK (an ad service, served by no registry here): only the members
// that ASE_ChartBoost calls.
package com.chartboost.sdk;

/**
 * What the SDK asks before a request or a display, and what it reports after.
 */
public interface ChartboostDelegate {
    boolean shouldRequestInterstitial(String location);

    boolean shouldRequestInterstitialsInFirstSession();

    boolean shouldDisplayInterstitial(String location);

    void didCacheInterstitial(String location);

    void didFailToLoadInterstitial(String location);

    void didShowInterstitial(String location);

    void didCloseInterstitial(String location);

    void didDismissInterstitial(String location);

    void didClickInterstitial(String location);

    boolean shouldRequestMoreApps();

    boolean shouldDisplayLoadingViewForMoreApps();

    boolean shouldDisplayMoreApps();

    void didCacheMoreApps();

    void didFailToLoadMoreApps();

    void didShowMoreApps();

    void didCloseMoreApps();

    void didDismissMoreApps();

    void didClickMoreApps();

    void didFailToLoadUrl(String url);
}
