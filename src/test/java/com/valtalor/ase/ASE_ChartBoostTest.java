package com.valtalor.ase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/**
 * Tests the Chartboost bridge under Robolectric. Each test calls init on a separate thread, as the
 * engine does, and then drains the looper. It then drives caching, showing, back presses, rules,
 * lifecycle calls or clicks, and compares the dismissed flag and the reported messages in order.
 */
public class ASE_ChartBoostTest extends BridgeTestBase {
	private final ASE_ChartBoost chartboost = new ASE_ChartBoost();

	private void init(String appId) throws InterruptedException {
		start(Activity.class);
		// init runs off the main thread; join waits for it, and idle runs whatever it posted to
		// the main looper.
		Thread engine = new Thread(() -> chartboost.init(appId, "signature"));
		engine.start();
		engine.join();
		idle();
	}

	@Test
	public void aCachedInterstitialShowsUntilBackClosesIt() throws Exception {
		init("app");
		chartboost.cacheInterstitial("Level end");
		chartboost.showInterstitial("Level end");
		// dismissed stays false while an interstitial is on screen, and the back press below
		// closes it.
		assertFalse(chartboost.dismissed);
		chartboost.onBackPressed();
		assertTrue(chartboost.dismissed);
		// An empty location is reported under the name Default.
		chartboost.showInterstitial("");
		chartboost.onBackPressed();
		assertEquals(Arrays.asList("ChartBoostEvent 1 Level end", "ChartBoostEvent 0 Level end",
				"ChartBoostEvent 1 Default", "ChartBoostEvent 0 Default"), messages);
	}

	@Test
	public void moreAppsShowUntilBackClosesThem() throws Exception {
		init("app");
		chartboost.cacheMoreApps();
		chartboost.showMoreApps();
		// The first back press closes More Apps and reports event 4; the second finds nothing open
		// and reports nothing.
		chartboost.onBackPressed();
		chartboost.onBackPressed();
		assertEquals(Arrays.asList("ChartBoostEvent 5 ", "ChartBoostEvent 4 "), messages);
	}

	@Test
	public void theRulesStopARequestOrADisplay() throws Exception {
		init("app");
		// After each rule change the following show stays hidden, so no event at all is reported
		// and dismissed stays true.
		chartboost.setInterstitialRules("Level end", false, true);
		chartboost.showInterstitial("Level end");
		assertTrue("nothing shows, so nothing is left to dismiss", chartboost.dismissed);
		chartboost.setInterstitialRules("Level end", true, false);
		chartboost.showInterstitial("Level end");
		assertTrue(chartboost.dismissed);
		chartboost.setMoreAppsRules(false, true);
		chartboost.showMoreApps();
		chartboost.setMoreAppsRules(true, false);
		chartboost.showMoreApps();
		chartboost.onBackPressed();
		assertEquals(Collections.emptyList(), messages);
	}

	@Test
	public void withoutAnAppIdLoadsFail() throws Exception {
		// With an empty app id, both caches fail as events 3 and 7. Showing then fails too, under
		// Default, and nothing is left to dismiss.
		init("");
		chartboost.cacheInterstitial("Level end");
		chartboost.cacheMoreApps();
		chartboost.showInterstitial("");
		assertTrue(chartboost.dismissed);
		assertEquals(Arrays.asList("ChartBoostEvent 3 Level end", "ChartBoostEvent 7 ", "ChartBoostEvent 3 Default"), messages);
	}

	@Test
	public void lifecycleForwardsReachTheSdk() throws Exception {
		init("app");
		// Stop, start and destroy reach the SDK between the calls, and the only reports are the
		// two failures listed below.
		chartboost.onStop();
		chartboost.cacheInterstitial("Level end");
		chartboost.onStart();
		chartboost.cacheInterstitial("Level end");
		chartboost.showInterstitial("Level end");
		chartboost.onDestroy();
		chartboost.onBackPressed();
		chartboost.cacheMoreApps();
		assertEquals(Arrays.asList("ChartBoostEvent 3 Level end", "ChartBoostEvent 7 "), messages);
	}

	@Test
	public void clicksAreReported() throws Exception {
		init("app");
		// Clicks report event 2 with the location, and event 6 with empty text for More Apps.
		chartboost.didClickInterstitial("Level end");
		chartboost.didClickMoreApps();
		assertEquals(Arrays.asList("ChartBoostEvent 2 Level end", "ChartBoostEvent 6 "), messages);
	}
}
