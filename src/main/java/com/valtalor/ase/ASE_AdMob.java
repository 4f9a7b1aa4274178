/*
 * Shows Google Mobile Ads banners and interstitials in the activity from GetActivity, and reports
 * load results through SendMessage with AdMobEvent indices. init stores the publisher id and the
 * test flag, which createBanner, refreshAd and requestInterstital read later, so init comes first.
 * Every view change is posted to the UI thread. createBanner builds an AdView, places it through
 * prepLayout (in a PopupWindow on a NativeActivity, or as added content otherwise) and then loads
 * it. The interstitial is built once and reloaded on each request; isInterstitalReady and
 * showInterstital check whether it has loaded.
 */
package com.valtalor.ase;

import android.app.NativeActivity;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ASE_AdMob extends ASE_PluginBase { 
	
	static final String TAG = "_AdMob";
	
	private static ASE_AdMob pInstance = null;
	/**
	 * Creates the shared instance on the first call and returns the same object after that; the
	 * public constructor can still make other instances.
	 */
	public static ASE_AdMob Instance() 
	{
		if ( pInstance == null ) {
			pInstance = new ASE_AdMob();			
		}
		return pInstance;
	}
	
	public ASE_AdMob() 
	{ 
		SetMethodName("AdMobEvent"); 
	}
	
	/**
	 * Codes passed as SendMessage's first argument; failure events carry the SDK error code as a
	 * string, and success events carry an empty string.
	 */
	public static enum AdMobEvent { 
		AD_DID_RECEIVED_AD(0),
		AD_FAILED_TO_RECEIVED_AD(1),
		INTERSTITIAL_DID_RECEIVED_AD(2),
		INTERSTITIAL_FAILED_TO_RECEIVED_AD(3); 
		private final int index;
		AdMobEvent( int index ) { this.index = index; }
		public int index() { return index; }
	}

	/**
	 * The indices match the cases in createBanner: 0 to 3 map to fixed AdSize values and fixed
	 * popup sizes, and 4 maps to SMART_BANNER with a full-width popup.
	 */
	public static enum AdMobBannerType	{
		phone_320x50(0), 
		tablet_300x250(1),
		tablet_468x60(2),
		tablet_728x90(3),
		SmartBanner(4); 
		private final int index;
		AdMobBannerType( int index ) { this.index = index; }
		public int index() { return index; }
		}

	// member vars
	private String sPublisherId = "";
	private boolean bIsTesting =  false;
	private InterstitialAd pInterstitial = null;
	private AdView pAdView = null;
	private RelativeLayout pLayout;
	private PopupWindow pPopupWindow;
	private LinearLayout pMainLayout;
	/**
	 * Written by the UI-thread task in isInterstitalReady and read on the caller's thread, hence
	 * volatile.
	 */
	private volatile boolean bIsInterstitialReady;
	
	/**
	 * Only stores the values, with no checks; when the test flag is set, each request registers
	 * the hashed device id as a test device.
	 */
	public void init( String publisherID, boolean isTesting )
	{
		sPublisherId = publisherID;
		bIsTesting = isTesting;
	}
	
	public void createBanner( String bannerId, AdMobBannerType bannerType, boolean bannerOnBottom ) 
	{
		createBanner( bannerId, bannerType.index(), bannerOnBottom );
	}

	/**
	 * An int outside 0..4 hits the default cases, so no AdSize is set, and on a NativeActivity the
	 * popup gets 0 by 0 pixels.
	 */
	public void createBanner( String bannerId, int bannerType, boolean bannerOnBottom ) 
	{
		if ( sPublisherId == null )
        {
             Log.i("ASE_AdMob","You cannot request a banner without first calling init!");
		} 
        else 
        {
			// With a null or empty bannerId the unit id is the publisher id alone; otherwise they
			// are joined by a slash, e.g. "pub" and "b1" give "pub/b1".
			String adUnitId = sPublisherId;
			if (bannerId != null && bannerId.length() > 0) { 
                adUnitId = sPublisherId + "/" + bannerId; 
            }
			final String finalAdUnitId = adUnitId;
			GetActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Already on the UI thread, so destroyBanner's task runs at once, before the new
					// AdView replaces the old one.
					if ( pAdView != null )
                    {
                        // destroy it on the main thread
                        destroyBanner( );
					}
					pAdView = new AdView( GetActivity() );
					pAdView.setAdUnitId(finalAdUnitId);
					
					switch ( bannerType ) { 
					case 0: pAdView.setAdSize( AdSize.BANNER ); break;
					case 1: pAdView.setAdSize( AdSize.MEDIUM_RECTANGLE ); break;
					case 2: pAdView.setAdSize( AdSize.FULL_BANNER ); break;
					case 3: pAdView.setAdSize( AdSize.LEADERBOARD ); break;
                    case 4: pAdView.setAdSize( AdSize.SMART_BANNER ); break;
					default: break;
					}
					
					// prepLayout creates the shared RelativeLayout on first use, or else detaches
					// it from its old parent or dismisses the old popup so it can be added again
					// below.
					prepLayout( bannerOnBottom );
                    pLayout.addView(pAdView);
					
					// On a NativeActivity the banner sits in a PopupWindow anchored to a new empty
					// LinearLayout, which replaces the content view; other activities get the
					// layout added over their content.
					if ( GetActivity() instanceof NativeActivity ) 	{
                        if(bannerType==AdMobBannerType.SmartBanner.index()){
                            pPopupWindow = new PopupWindow(null,ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
                        }else{
                            pPopupWindow = new PopupWindow(null,ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);

                            int nWidth=0, nHeight=0;
					        switch(bannerType)
					        {
					        case 0: nWidth = 320; nHeight = 50; break;
					        case 1: nWidth = 300; nHeight = 250; break;
					        case 2: nWidth = 468; nHeight = 60; break;
					        case 3: nWidth = 728; nHeight = 90; break;
					        default: break;
					        }

					        // For types 0..3 the popup gets the ad's nominal size, e.g. type 3
					        // gives 728 by 90, in density-independent pixels as the ad measures it.
					        float fDensity = GetActivity().getResources().getDisplayMetrics().density;
					        // Math.round gives whole pixels, e.g. 728 by 90 at density 1.5 gives
					        // 1092 by 135.
					        pPopupWindow.setWidth(Math.round(nWidth * fDensity));
					        pPopupWindow.setHeight(Math.round(nHeight * fDensity));
                        }
								
						pMainLayout = new LinearLayout( GetActivity() );
						pLayout.setPadding(0, 0, 0, 0);
						ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						params.setMargins(0, 0, 0, 0);						
						// Setting a fresh LinearLayout as the content view gives the popup an
						// attached anchor; each new banner repeats this.
						GetActivity().setContentView(pMainLayout, params);

                        pPopupWindow.setContentView(pLayout);
						// The anchor supplies only the window; gravity alone puts the popup at top
						// or bottom centre, with zero offsets.
						pPopupWindow.showAtLocation(pMainLayout, (bannerOnBottom ? Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM : Gravity.CENTER_HORIZONTAL | Gravity.TOP), 0, 0);
						pPopupWindow.update();
					} else {
						// The container fills the screen, and the gravity prepLayout set pins the
						// ad to top or bottom centre.
						GetActivity().addContentView( pLayout, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT ) );
					}																				
					
					pLayout.setVisibility(View.VISIBLE);
					// The ad loads asynchronously, so the listener below is attached before its
					// result arrives.
					refreshAd();
					
					// Add an AdListener
					pAdView.setAdListener( new AdListener() {
					    @Override
					    public void onAdLoaded() {
					        // Invalidating and re-laying out the container lets it resize to the
					        // loaded ad; the event is sent without waiting for this task.
					        GetActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    if ( pLayout != null )
                                    {
                                        pLayout.invalidate();
                                        pLayout.requestLayout();
                                    }
                                }
					        });
					        SendMessage( AdMobEvent.AD_DID_RECEIVED_AD.index(), "" );
					        Log.d("ASE_AdMob", "adView: " + "onReceiveAd" );							
					    }

					    @Override
					    public void onAdFailedToLoad( int errorCode ) {
					    	// The error code is sent as a decimal string, e.g. code 3 arrives as
					    	// "3".
					    	SendMessage( AdMobEvent.AD_FAILED_TO_RECEIVED_AD.index(), String.valueOf(errorCode) );
					    	Log.d("ASE_AdMob", "onFailedToReceiveAd. errorCode: " + String.valueOf(errorCode));
					    }
					});
				}
			} );
		}
	}

	/**
	 * Clears the layout, destroys the AdView and drops the reference, but the popup stays until
	 * prepLayout or onPause dismisses it.
	 */
	public void destroyBanner( )
    {
        if ( pAdView != null )
        {
            // The null check runs on the calling thread and the teardown runs on the UI thread;
            // the inner check covers the AdView being cleared in between.
            GetActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // pLayout is set here, because an AdView exists only after createBanner has
                    // run prepLayout and added the AdView to the layout.
                    pLayout.removeAllViews();
					pLayout.setVisibility(View.GONE);
					if ( pAdView != null ) { pAdView.destroy(); }
                    pAdView = null;
                }
            });
        }
    }

    /**
     * Loads a fresh request into the current banner, and does nothing when there is no banner.
     */
    public void refreshAd( )
    {
        if ( pAdView != null )
        {
            GetActivity().runOnUiThread(new Runnable(){
                public void run() {
                	if ( bIsTesting )
                	{
                		// In testing mode the MD5-hashed id from GetAndroidID is registered as a
                		// test device.
                		AdRequest request = new AdRequest.Builder().addTestDevice(GetAndroidID()).build();
                		pAdView.loadAd(request);
                	} else 
                	{
                		AdRequest request = new AdRequest.Builder().build();
                		pAdView.loadAd(request);
                	}
                }
            });
        }
    }

    /**
     * The InterstitialAd and its listener are built on the first call only; later calls keep the
     * first unit id, ignore the argument and just load again.
     */
    public void requestInterstital( final String interstitialUnitId )
	{
		GetActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if ( pInterstitial == null ) 
				{	
					pInterstitial = new InterstitialAd( GetActivity() );				
					pInterstitial.setAdUnitId(interstitialUnitId);
					pInterstitial.setAdListener( new AdListener() {
						@Override
					    public void onAdLoaded() {
					        SendMessage( AdMobEvent.INTERSTITIAL_DID_RECEIVED_AD.index(), "" );
					        Log.d("ASE_AdMob", "interstitial: " + "onReceiveAd" );	
					    }

					    @Override
					    public void onAdFailedToLoad( int errorCode ) {
					    	SendMessage( AdMobEvent.INTERSTITIAL_FAILED_TO_RECEIVED_AD.index(), String.valueOf(errorCode) );
					    	Log.d("ASE_AdMob", "interstitial onFailedToReceiveAd. errorCode: " + String.valueOf(errorCode));
					    }
					});
				}
				
				if ( bIsTesting )
                {
                	AdRequest request = new AdRequest.Builder().addTestDevice(GetAndroidID()).build();
            		pInterstitial.loadAd(request);
                } else
                {
                	AdRequest request = new AdRequest.Builder().build();
            		pInterstitial.loadAd(request);
                }
			}
		});		
	}
	
	/**
	 * From another thread the UI task is posted, not awaited, so the value returned is the one
	 * set by an earlier call, and the first call yields false.
	 */
	public boolean isInterstitalReady()
	{
		boolean bIsReady = false;
		if ( pInterstitial != null )
		{ 
			GetActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					bIsInterstitialReady = pInterstitial.isLoaded();
				}
			});
			bIsReady = bIsInterstitialReady;
		}
		return bIsReady;
	}
	
	
	public void showInterstital() 
	{
		if ( pInterstitial != null )
		{ 
			GetActivity().runOnUiThread(new Runnable() {
				public void run() {
					// If loading has not finished, nothing happens and no event is sent; callers
					// can check isInterstitalReady first.
					if ( pInterstitial.isLoaded() ) 
                    {
						pInterstitial.show();
					}
				}
			});
		}
	}
	
	/**
	 * Hashes the ANDROID_ID setting with MD5 and prints it as 32 uppercase hex digits; %032X
	 * left-pads with zeros because BigInteger drops leading zero bytes.
	 */
	public String GetAndroidID()
	{
		String androidId;
        String rawId = Settings.Secure.getString( GetActivity().getContentResolver(), Settings.Secure.ANDROID_ID ); 
        MessageDigest m;
		try {
	        m = MessageDigest.getInstance( "MD5" );
	        m.update( rawId.getBytes(), 0, rawId.length() );
	        //get md5 bytes
	        byte p_md5Data[] = m.digest();  
	        //create a hex string
	        androidId = String.format( "%032X", new BigInteger( 1, p_md5Data ) );
		} catch( NoSuchAlgorithmException e ) {
			// Without MD5, the first 32 characters of the raw id are used instead.
			androidId = rawId.substring(0 , 32);
		} 
		return androidId;
	}
	
	/**
	 * Called on the UI thread by createBanner; the RelativeLayout is created once and reused for
	 * every later banner.
	 */
	protected void prepLayout( boolean bOnBottom )
	{
		if ( pLayout == null )
		{
			pLayout = new RelativeLayout( GetActivity() );
		} else if ( !( GetActivity() instanceof NativeActivity ) ) {
			// The parent is cast to FrameLayout; a layout that is not attached has a null parent
			// and is left as it is.
			FrameLayout parentView = (FrameLayout)pLayout.getParent();
			if(parentView != null) {
				parentView.removeView( pLayout );
			}
		} else {
			if ( pPopupWindow != null ) {
				pPopupWindow.dismiss();
				pPopupWindow = null;
			}
		}
		// This gravity places the AdView inside the container for both kinds of activity.
		pLayout.setGravity(bOnBottom ? Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM : Gravity.CENTER_HORIZONTAL | Gravity.TOP);
	}
	
	/**
	 * Dismisses the banner popup while paused; the next createBanner builds a new one.
	 */
	public void onPause()
	{
		if( pPopupWindow != null ) {
			pPopupWindow.dismiss();
			pPopupWindow = null;
		}
	}
}
