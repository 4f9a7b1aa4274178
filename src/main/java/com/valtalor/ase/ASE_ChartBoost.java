/*
 * Connects the Chartboost SDK to the host activity. init creates and starts the shared Chartboost
 * object on the UI thread, and the show, cache and lifecycle methods post their SDK calls to that
 * thread as well. As the SDK's delegate, the class forwards clicks, closes, dismissals and load
 * failures through SendMessage with a ChartBoostEvent index and the location, or an empty string
 * for More Apps. The rule setters store flags that the should callbacks hand back to the SDK, and
 * the public dismissed flag tracks whether an interstitial is showing or pending.
 */
package com.valtalor.ase;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

public class ASE_ChartBoost extends ASE_PluginBase implements ChartboostDelegate {
	static final String TAG = "_ChartBoost";
	
	private static ASE_ChartBoost pInstance = null;
	public static ASE_ChartBoost Instance() 
			{
				if ( pInstance == null ) {
					pInstance = new ASE_ChartBoost();			
				}
				return pInstance;
			}
	
	public ASE_ChartBoost() 
	{ 
		pInstance = null;
		SetMethodName("ChartBoostEvent"); 
	}
	
	/**
	 * Indices 0 to 3 are interstitial events and 4 to 7 are More Apps events; interstitial events
	 * carry the location as the message.
	 */
	public static enum ChartBoostEvent
	{
		CBEVENT_INTERSTITIAL_DISMISS(0),
		CBEVENT_INTERSTITIAL_CLOSE(1),
		CBEVENT_INTERSTITIAL_CLICK(2),
		CBEVENT_INTERSTITIAL_LOADFAIL(3),
		
		CBEVENT_MOREAPPS_DISMISS(4),
		CBEVENT_MOREAPPS_CLOSE(5),
		CBEVENT_MOREAPPS_CLICK(6),
		CBEVENT_MOREAPPS_LOADFAIL(7);
		
		private final int index;
		ChartBoostEvent( int index ) { this.index = index; }
		public int index() { return index; }		
	}
	
	// member vars
	public boolean dismissed = true;
	private boolean bInterstitalShouldRequest = true;
	private boolean bInterstitalShouldDisplay = true;
	private boolean bMoreAppsShouldRequest = true;
	private boolean bMoreAppsShouldDisplay = true;
	
	private Chartboost pChartboost = null;

	// interface
	public void init( final String sAppId, final String sAppSignature )
	{
		// This object is passed as the delegate, so SDK callbacks arrive in the methods below.
		GetActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				pChartboost = Chartboost.sharedChartboost();
				pChartboost.onCreate(GetActivity(), sAppId, sAppSignature, ASE_ChartBoost.this);
				pChartboost.setImpressionsUseActivities(true);
				pChartboost.startSession();
			}
		});
		
		// onStart's task is queued after the setup task, so pChartboost is set when it runs;
		// called from the UI thread, both tasks run at once and in that order.
		onStart();
	}

	public void showInterstitial( final String sLocation )
	{
		// Calls made before init's task has run are dropped, because pChartboost is still null.
		if ( pChartboost != null )
		{ 
			GetActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Cleared when a show starts; set back by didDismissInterstitial, or when a
					// failed load or a rule means nothing will show.
					dismissed = false;
					// A null or empty location uses the SDK's default location.
					if ( sLocation != null && sLocation.length() > 0 ) 
                    {
						pChartboost.showInterstitial(sLocation);
					} else { 
						pChartboost.showInterstitial();
					}
				}
			});
		}
	}

	public void cacheInterstitial( final String sLocation )
	{
		if ( pChartboost != null )
		{ 
			GetActivity().runOnUiThread(new Runnable() {
				public void run() {
					if ( sLocation != null && sLocation.length() > 0 ) 
                    {
						pChartboost.cacheInterstitial(sLocation);
					} else { 
						pChartboost.cacheInterstitial();
					}
				}
			});
		}
	}
	
	public void showMoreApps()
	{
		if ( pChartboost != null )
		{ 
			GetActivity().runOnUiThread(new Runnable() {
				public void run() {
					pChartboost.showMoreApps();
				}
			});
		}
	}

	public void cacheMoreApps()
	{
		if ( pChartboost != null )
		{ 
			GetActivity().runOnUiThread(new Runnable() {
				public void run() {
					pChartboost.cacheMoreApps();
				}
			});
		}
	}
	
	/**
	 * The location is not stored; one pair of flags covers every interstitial location.
	 */
	public void setInterstitialRules( String sLocation, boolean bShouldRequest, boolean bShouldDisplay)
	{
		bInterstitalShouldRequest = bShouldRequest;
		bInterstitalShouldDisplay = bShouldDisplay;
	}
	
	public void setMoreAppsRules( boolean bShouldRequest, boolean bShouldDisplay )
	{
		bMoreAppsShouldRequest = bShouldRequest;
		bMoreAppsShouldDisplay = bShouldDisplay;
	}
	
	/**
	 * Unlike the show and cache methods, the lifecycle methods do not check pChartboost, so they
	 * must come after init.
	 */
	public void onStart()
	{
		GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				pChartboost.onStart(GetActivity());
			}
		});
	}

	public void onDestroy()
	{
		GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				pChartboost.onDestroy(GetActivity());
			}
		});
	}

	public void onStop()
	{
		GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				pChartboost.onStop(GetActivity());
			}
		});
	}

	public void onBackPressed()
	{
		GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				pChartboost.onBackPressed();
			}
		});
	}
	
	// delegate implementations
	@Override
	public void didCacheInterstitial(String sLocation) {
	}
	@Override
	public void didCacheMoreApps() {
	}
	/**
	 * Cache, show and URL-failure callbacks above and below do nothing; only clicks, closes,
	 * dismissals and load failures are forwarded.
	 */
	@Override
	public void didClickInterstitial( String sLocation ) {
		SendMessage( ChartBoostEvent.CBEVENT_INTERSTITIAL_CLICK.index(), sLocation );
	}
	@Override
	public void didClickMoreApps() {
		SendMessage( ChartBoostEvent.CBEVENT_MOREAPPS_CLICK.index(), "" );
	}
	@Override
	public void didCloseInterstitial( String sLocation ) {
		SendMessage( ChartBoostEvent.CBEVENT_INTERSTITIAL_CLOSE.index(), sLocation );
	}
	@Override
	public void didCloseMoreApps() {
		SendMessage(ChartBoostEvent.CBEVENT_MOREAPPS_CLOSE.index(),"");
	}
	@Override
	public void didDismissInterstitial( String sLocation ) {
		// The flag is set before the event is sent, so a handler of the event already sees
		// dismissed as true.
		dismissed = true;
		SendMessage( ChartBoostEvent.CBEVENT_INTERSTITIAL_DISMISS.index(), sLocation );
	}
	@Override
	public void didDismissMoreApps() {
		SendMessage( ChartBoostEvent.CBEVENT_MOREAPPS_DISMISS.index(), "" );
	}
	@Override
	public void didFailToLoadInterstitial(String sLocation) {
		dismissed = true;
		SendMessage( ChartBoostEvent.CBEVENT_INTERSTITIAL_LOADFAIL.index(), sLocation );
	}
	@Override
	public void didFailToLoadMoreApps() {
		SendMessage( ChartBoostEvent.CBEVENT_MOREAPPS_LOADFAIL.index(), "" );
	}
	@Override
	public void didFailToLoadUrl(final String sUrl) {
	}
	@Override
	public void didShowInterstitial(String sLocation) {
	}
	@Override
	public void didShowMoreApps() {
	}
	/**
	 * Answers the SDK's queries with the values last set by the rule setters; all default to true.
	 * A refused interstitial will not show, so it counts as dismissed.
	 */
	@Override
	public boolean shouldDisplayInterstitial(String sLocation) {
		dismissed |= !bInterstitalShouldDisplay;
		return bInterstitalShouldDisplay;
	}
	@Override
	public boolean shouldDisplayLoadingViewForMoreApps() {
		return true;
	}
	@Override
	public boolean shouldDisplayMoreApps() {
		return bMoreAppsShouldDisplay;
	}
	@Override
	public boolean shouldRequestInterstitial(String sLocation) {
		// The OR assignment can only set the flag; a true rule leaves dismissed as it was, e.g.
		// still false during a pending show.
		dismissed |= !bInterstitalShouldRequest;
		return bInterstitalShouldRequest;
	}
	/**
	 * Requests in the first session are always allowed, whatever the stored rules say.
	 */
	@Override
	public boolean shouldRequestInterstitialsInFirstSession() {
		return true;
	}
	@Override
	public boolean shouldRequestMoreApps() {
		return bMoreAppsShouldRequest;
	}
}
