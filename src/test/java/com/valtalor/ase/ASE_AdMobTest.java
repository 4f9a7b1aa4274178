package com.valtalor.ase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NativeActivity;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

/**
 * Tests the AdMob bridge under Robolectric. Banner tests find the AdView in the window's view tree
 * or, on a native activity, take the latest popup window, and check sizes, gravity and the
 * reported messages. Interstitial tests check that readiness appears only after the looper runs,
 * that another thread sees it, and that an empty unit id fails. messages holds each report as a
 * string such as "AdMobEvent 0 ".
 */
public class ASE_AdMobTest extends BridgeTestBase {
	/**
	 * A new bridge per test instead of Instance(), so banners and interstitial state never carry
	 * over between tests.
	 */
	private final ASE_AdMob admob = new ASE_AdMob();

	private List<AdView> banners(Activity activity) {
		return find(activity.getWindow().getDecorView(), AdView.class);
	}

	@Test
	public void createBannerShowsEachSizeOnTopOrBottomOfAPlainActivity() {
		Activity activity = start(Activity.class);
		admob.init("pub", false);
		// Banner widths are nominal dp widths times this rounded density; type 2, for example,
		// expects 468 × density pixels.
		int density = Math.round(activity.getResources().getDisplayMetrics().density);
		int[] widths = {320, 300, 468, 728};
		// Types 0 to 3 have the fixed widths in the table, while type 4 takes the full 2000-pixel
		// exact width it is measured with. Even types pass true and must sit at the bottom, odd
		// types at the top.
		for (int type = 0; type <= 4; type++) {
			admob.createBanner("banner", type, type % 2 == 0);
			idle();
			List<AdView> banners = banners(activity);
			assertEquals("one banner replaces the last", 1, banners.size());
			AdView banner = banners.get(0);
			banner.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), 0);
			assertEquals(type < 4 ? widths[type] * density : 2000, banner.getMeasuredWidth());
			int vertical = ((RelativeLayout) banner.getParent()).getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
			assertEquals(type % 2 == 0 ? Gravity.BOTTOM : Gravity.TOP, vertical);
		}
		// Each of the five banners reports one success, event 0 with empty text.
		assertEquals(Arrays.asList("AdMobEvent 0 ", "AdMobEvent 0 ", "AdMobEvent 0 ", "AdMobEvent 0 ", "AdMobEvent 0 "), messages);
	}

	@Test
	public void aBannerWithoutSizeOrUnitIdFailsAsAnInvalidRequest() {
		start(Activity.class);
		admob.init("pub", false);
		// Type 5 lies outside the 0 to 4 range; this and the empty publisher id below each fail as
		// event 1 with text 1, while the later call with a unit id succeeds.
		admob.createBanner("", 5, true);
		idle();
		admob.init("", false);
		admob.createBanner("", ASE_AdMob.AdMobBannerType.phone_320x50, true);
		idle();
		admob.createBanner("banner", 0, true);
		idle();
		assertEquals(Arrays.asList("AdMobEvent 1 1", "AdMobEvent 1 1", "AdMobEvent 0 "), messages);
	}

	@Test
	@Config(shadows = ShadowNativeActivity.class, qualifiers = "xhdpi")
	public void onANativeActivityTheBannerIsAPopupOfItsNominalSizeUntilPause() {
		// The xhdpi qualifier gives density 2, so type 3's 728 by 90 popup measures 1456 by 180
		// pixels.
		start(NativeActivity.class);
		admob.init("pub", false);
		admob.createBanner("banner", 3, false);
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(728 * 2, popup.getWidth());
		assertEquals(90 * 2, popup.getHeight());
		assertTrue(popup.isShowing());
		// A new banner dismisses the earlier popup; type 4 then fills the width as MATCH_PARENT.
		admob.createBanner("banner", 4, true);
		idle();
		assertFalse("the earlier popup is dismissed", popup.isShowing());
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, popup.getWidth());
		assertEquals(Arrays.asList("AdMobEvent 0 ", "AdMobEvent 0 "), messages);
		// onPause dismisses the banner popup.
		admob.onPause();
		assertFalse(popup.isShowing());
	}

	@Test
	public void destroyBannerEmptiesTheLayout() {
		Activity activity = start(Activity.class);
		admob.init("pub", false);
		admob.createBanner("banner", 0, true);
		idle();
		RelativeLayout layout = (RelativeLayout) banners(activity).get(0).getParent();
		admob.destroyBanner();
		assertEquals(0, layout.getChildCount());
		assertEquals(View.GONE, layout.getVisibility());
	}

	@Test
	public void inTestModeTheHashedAndroidIdIsTheTestDevice() throws Exception {
		Activity activity = start(Activity.class);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		byte[] md5 = MessageDigest.getInstance("MD5").digest("0123456789abcdef".getBytes());
		// The test device id is the MD5 of ANDROID_ID as 32 upper-case hex digits; %032X keeps
		// leading zeros.
		assertEquals(String.format("%032X", new BigInteger(1, md5)), admob.GetAndroidID());
		admob.init("pub", true);
		admob.createBanner("banner", 0, true);
		idle();
		admob.refreshAd();
		idle();
		assertEquals(Arrays.asList("AdMobEvent 0 ", "AdMobEvent 0 "), messages);
	}

	@Test
	public void anInterstitialIsReadyOnceLoadedUntilShown() throws Exception {
		start(Activity.class);
		admob.requestInterstital("pub/interstitial");
		// Loading finishes only when the looper runs, so the unit is not ready straight after the
		// request.
		assertFalse(admob.isInterstitalReady());
		idle();
		assertTrue(admob.isInterstitalReady());
		boolean[] ready = new boolean[1];
		// The engine calls from its own thread; this read must see the ready answer set on the
		// main thread.
		Thread engine = new Thread(() -> ready[0] = admob.isInterstitalReady());
		engine.start();
		engine.join();
		assertTrue("the engine's thread hears the last answer", ready[0]);
		// Showing uses the loaded interstitial up: readiness drops at once and event 2 is
		// reported.
		admob.showInterstital();
		assertFalse(admob.isInterstitalReady());
		assertEquals(Arrays.asList("AdMobEvent 2 "), messages);
		ASE_AdMob other = new ASE_AdMob();
		// An empty unit id fails on load as event 3 with text 1, after the earlier event 2.
		other.requestInterstital("");
		idle();
		assertFalse(other.isInterstitalReady());
		assertEquals("AdMobEvent 3 1", messages.get(1));
	}
}
