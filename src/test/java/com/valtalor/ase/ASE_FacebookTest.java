package com.valtalor.ase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.facebook.GraphServer;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Tests the Facebook bridge under Robolectric with the login flow acted out step by step. Each
 * login or reauthorization starts ASE_FacebookProxyActivity, which the tests build from the
 * started intent. The login screen that the proxy starts is then answered with a token or a
 * cancellation. GraphServer supplies the Graph answers, dialogs finish through redirects given to
 * their WebView, and profile pictures come through a URL handler installed once per JVM. The
 * checks read the bridge's getters, the session state, the loaded URLs, popup sizes and the
 * messages in order.
 */
public class ASE_FacebookTest extends BridgeTestBase {
	/**
	 * Static because the URL handler is installed once per JVM and keeps adding to this same list.
	 */
	private static final List<String> fetched = new ArrayList<>();
	private Activity activity;
	private ASE_Facebook facebook;

	/** A new start of the game: a fresh bridge and no active session; the device keeps its data. */
	private void restart(Class<? extends Activity> activityClass) throws Exception {
		// Clears the private pInstance field by reflection, so Instance() below builds a new
		// bridge. The active session is cleared as well, while the app's stored data stays as it
		// was.
		Field instance = ASE_Facebook.class.getDeclaredField("pInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		Session.setActiveSession(null);
		activity = start(activityClass);
		facebook = ASE_Facebook.Instance();
	}

	@Before
	public void setUp() throws Exception {
		restart(Activity.class);
		// Logins in these tests read the user's name and id from this /me answer.
		GraphServer.put("/me", new JSONObject().put("name", "Ann").put("id", "42"));
	}

	/** Runs the proxy that the bridge started, up to the login screen it starts in turn. */
	private ActivityController<ASE_FacebookProxyActivity> proxy() {
		// Idle first so the bridge's request to start the proxy has been recorded.
		idle();
		return Robolectric.buildActivity(ASE_FacebookProxyActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
	}

	/** The login screen answers as the service does: a token, or cancelled for null. Returns what it was asked. */
	private Intent answer(ActivityController<ASE_FacebookProxyActivity> proxy, String token) {
		Intent screen = shadowOf(proxy.get()).getNextStartedActivity();
		// The proxy's onActivityResult hands this result to the active session and finishes, which
		// the isFinishing check below confirms.
		shadowOf(proxy.get()).receiveResult(screen, token == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				new Intent().putExtra("access_token", token));
		idle();
		assertTrue(proxy.get().isFinishing());
		return screen;
	}

	private void logIn(String... permissions) {
		facebook.loginWithReadPermissions(permissions);
		answer(proxy(), "token-1");
	}

	private WebView page() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return find(dialog.getWindow().getDecorView(), WebView.class).get(0);
	}

	/** The dialog's page ends by redirecting. */
	private void redirect(String url) {
		WebView page = page();
		// Returning true means the dialog's client took the redirect itself and reported the
		// result.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
	}

	@Test
	public void initGivesTheKeyHashAndReopensAKeptSession() throws Exception {
		// With these signature bytes the key hash is the Base64 of their SHA-1 digest; "SHA" names
		// SHA-1 in MessageDigest.
		byte[] signature = {1, 2, 3};
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
				new Signature[] {new Signature(signature)};
		facebook.init(true);
		idle();
		assertTrue(facebook.isConnected());
		assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA").digest(signature), Base64.DEFAULT), facebook.getKeyHash());
		assertFalse(facebook.isSessionValid());
		logIn("email");
		// The login outlives the restart, so init on the new bridge reopens a valid session and
		// loads the user. Passing false gives an empty key hash.
		restart(Activity.class);
		facebook.init(false);
		idle();
		assertEquals("", facebook.getKeyHash());
		assertTrue(facebook.isSessionValid());
		assertEquals("Ann", facebook.getUserName());
	}

	@Test
	public void loginWithReadOrPublishPermissionsOpensASession() {
		facebook.loginWithReadPermissions(new String[] {"email"});
		Intent screen = answer(proxy(), "token-1");
		// A read login asks the login screen for the login action with publish false.
		assertEquals(Session.LOGIN_ACTION, screen.getAction());
		assertFalse(screen.getBooleanExtra("publish", true));
		assertTrue(facebook.isSessionValid());
		assertEquals("token-1", facebook.getAccessToken());
		// Permissions come back as a JSON array string; a plain login() below asks for none and
		// gives [].
		assertEquals("[\"email\"]", facebook.getSessionPermissions());
		assertEquals("Ann", facebook.getUserName());
		assertEquals("42", facebook.getUserId());
		facebook.loginWithPublishPermissions(new String[] {"publish_actions"});
		assertTrue(answer(proxy(), "token-2").getBooleanExtra("publish", false));
		assertEquals("[\"publish_actions\"]", facebook.getSessionPermissions());
		facebook.login();
		answer(proxy(), "token-3");
		assertEquals("[]", facebook.getSessionPermissions());
	}

	@Test
	public void aCancelledLoginLeavesNoSession() {
		facebook.login();
		answer(proxy(), null);
		// A cancelled answer leaves the session CLOSED_LOGIN_FAILED, and the user id is the empty
		// string.
		assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());
		assertFalse(facebook.isSessionValid());
		assertEquals("", facebook.getUserId());
	}

	@Test
	public void logoutForgetsTheSessionAndUser() {
		logIn("email");
		facebook.logout();
		assertFalse(facebook.isSessionValid());
		assertEquals("", facebook.getAccessToken());
		assertEquals("[]", facebook.getSessionPermissions());
		assertEquals("", facebook.getUserName());
	}

	@Test
	public void reauthorizeAddsReadOrPublishPermissions() {
		logIn("email");
		// Reauthorization takes its permissions as JSON array text. It updates the open session's
		// token and appends the new permission after the existing ones.
		facebook.reauthorizeWithReadPermissions("[\"user_friends\"]");
		assertFalse(answer(proxy(), "token-2").getBooleanExtra("publish", true));
		assertEquals(SessionState.OPENED_TOKEN_UPDATED, Session.getActiveSession().getState());
		assertEquals("[\"email\",\"user_friends\"]", facebook.getSessionPermissions());
		facebook.reauthorizeWithPublishPermissions("[\"publish_actions\"]", "only_me");
		Intent screen = answer(proxy(), "token-3");
		assertTrue(screen.getBooleanExtra("publish", false));
		// The audience reaches the login screen upper-cased, so only_me becomes ONLY_ME.
		assertEquals("ONLY_ME", screen.getStringExtra("audience"));
		assertEquals("token-3", facebook.getAccessToken());
		// Text that is not a JSON array, whether broken or an object, starts no proxy, so no
		// activity is recorded.
		facebook.reauthorizeWithReadPermissions("[email");
		facebook.reauthorizeWithPublishPermissions("{}", "friends");
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void dialogsAskedLoggedOutShowAfterLogin() {
		// Logged out, the dialog waits and a login starts instead. Once that login's answer comes,
		// the feed dialog loads with the given fields.
		facebook.showDialog("Name", "Caption", "Description", "http://game", "http://image");
		assertNull(ShadowDialog.getLatestDialog());
		answer(proxy(), "token-1");
		assertTrue(shadowOf(page()).getLastLoadedUrl().startsWith("https://m.facebook.com/dialog/feed?"));
		assertTrue(shadowOf(page()).getLastLoadedUrl().contains("caption=Caption"));
		redirect("fbconnect://success?post_id=1_2");
		Dialog feed = ShadowDialog.getLatestDialog();
		facebook.reauthorizeWithReadPermissions("[\"user_friends\"]");
		answer(proxy(), "token-2");
		// The reauthorization's login must not show the waiting feed dialog a second time.
		assertSame("the waiting dialog shows once", feed, ShadowDialog.getLatestDialog());
		facebook.logout();
		// After logout, an invite also waits for a login before its request dialog shows.
		facebook.inviteFriends("Title", "Come", "data");
		answer(proxy(), "token-1");
		assertTrue(shadowOf(page()).getLastLoadedUrl().contains("/dialog/apprequests?"));
		redirect("fbconnect://success?request=9");
		assertEquals(Arrays.asList("FacebookEvent 0 post_id=1_2", "FacebookEvent 2 request=9"), messages);
	}

	@Test
	public void dialogsLoggedInReportSentOrCancelled() {
		logIn();
		facebook.showDialog("Name", "Caption", "Description", "http://game", "http://image");
		idle();
		// Cancelling the feed reports event 1 with a reason, and a success with no post id reports
		// event 1 with empty text. Invites report event 2 when a request id returns; a cancelled
		// or empty invite reports event 3.
		ShadowDialog.getLatestDialog().cancel();
		idle();
		facebook.showDialog("Name", "Caption", "Description", "http://game", "http://image");
		redirect("fbconnect://success");
		facebook.inviteFriends("Title", "Come", "data");
		redirect("fbconnect://success?request=9");
		facebook.inviteFriends("Title", "Come", "data");
		ShadowDialog.getLatestDialog().cancel();
		idle();
		facebook.inviteFriends("Title", "Come", "data");
		redirect("fbconnect://success");
		assertEquals(Arrays.asList("FacebookEvent 1 User canceled the dialog", "FacebookEvent 1 ",
				"FacebookEvent 2 request=9", "FacebookEvent 3 User canceled the dialog", "FacebookEvent 3 "), messages);
	}

	@Test
	public void anotherDialogTypeGoesThroughTheGenericDialog() {
		logIn();
		Bundle params = new Bundle();
		params.putString("product", "coins");
		// A dialog type with no method of its own loads its name under /dialog/. Its URL carries
		// the app id, the session token and the escaped fbconnect redirect.
		facebook.showDialog("pay", params);
		String url = shadowOf(page()).getLastLoadedUrl();
		assertTrue(url.startsWith("https://m.facebook.com/dialog/pay?"));
		assertTrue(url.contains("app_id=000000000000000") && url.contains("access_token=token-1")
				&& url.contains("redirect_uri=fbconnect%3A%2F%2Fsuccess"));
		redirect("fbconnect://success?post_id=3");
		// Null parameters still open the dialog, and cancelling it reports event 1.
		facebook.showDialog("pay", null);
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertEquals(Arrays.asList("FacebookEvent 0 post_id=3", "FacebookEvent 1 User canceled the dialog"), messages);
	}

	@Test
	public void graphRequestsReachTheGraph() throws Exception {
		logIn();
		GraphServer.put("/me/apprequests", new JSONObject().put("data", "request 5"));
		GraphServer.put("/me/friends", new JSONObject().put("data", "Bob"));
		GraphServer.put("/5", new JSONObject());
		GraphServer.put("/method/auth.revokeAuthorization", new JSONObject());
		List<String> answers = new ArrayList<>();
		facebook.getAppRequests(response -> answers.add(response.toString()));
		facebook.getFriends(response -> answers.add(response.toString()));
		facebook.deleteRequest("5");
		facebook.postAction("cook", "meal", "http://game/meal", "game");
		facebook.restRequest("delete", "auth.revokeAuthorization", null);
		// The first delete and the REST delete remove their objects, so the second delete of 5
		// fails with event 5. For the same reason the later GET of the revoked path returns an
		// error.
		idle();
		facebook.deleteRequest("5");
		Request.Callback error = response -> answers.add(response.getError().getErrorMessage());
		facebook.graphRequest("/method/auth.revokeAuthorization", "get", null, error);
		idle();
		assertEquals(Arrays.asList("{\"data\":\"request 5\"}", "{\"data\":\"Bob\"}", "No object at /method/auth.revokeAuthorization"), answers);
		assertEquals(Arrays.asList("FacebookEvent 4 5", "FacebookEvent 6 ", "FacebookEvent 5 No object at /5"), messages);
	}

	@Test
	public void withoutASessionRequestsFail() {
		List<JSONObject> answers = new ArrayList<>();
		// Without a session, both callbacks get null, and postAction reports event 7 once.
		facebook.getAppRequests(answers::add);
		facebook.getFriends(answers::add);
		facebook.postAction("cook", "meal", "http://game/meal", "game");
		idle();
		assertEquals(Arrays.asList(null, null), answers);
		assertEquals(Arrays.asList("FacebookEvent 7 An open session is required"), messages);
	}

	@Test
	public void profilePicturesComeFromTheGraph() throws Exception {
		// URL.setURLStreamHandlerFactory may be called only once per JVM, so a system property
		// records that it was done.
		if (System.getProperty("ase.urlHandler") == null) {
			System.setProperty("ase.urlHandler", "set");
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
			// Plays the network: only user 42 has a picture.
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				protected URLConnection openConnection(URL url) {
					return new URLConnection(url) {
						public void connect() {
						}

						public InputStream getInputStream() throws IOException {
							fetched.add(url.toString());
							// Only paths under /42/ return the 4 by 4 PNG; any other user throws,
							// which leaves the image with a drawable but no bitmap.
							if (!url.getPath().startsWith("/42/")) throw new IOException("404 " + url);
							return new ByteArrayInputStream(png.toByteArray());
						}
					};
				}
			});
		}
		// The inline executor makes the picture load run straight away on the calling thread
		// instead of in the background.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		ImageView picture = new ImageView(activity);
		facebook.LoadProfilePicture(picture, "42", ASE_Facebook.FacebookTypePicture.LARGE);
		idle();
		assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap() != null);
		facebook.LoadProfilePicture(picture, "7");
		idle();
		assertNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
		// LARGE adds type=large to the picture URL, and the call with no type adds no query.
		assertEquals(Arrays.asList("https://graph.facebook.com/42/picture?type=large", "https://graph.facebook.com/7/picture"), fetched);
	}

	@Test
	public void resourcesAreFoundByName() {
		// A missing name yields 0 for an id and an empty array for an id array.
		assertTrue(ASE_Facebook.idForResource("facebook_app_id", "string") != 0);
		assertEquals(0, ASE_Facebook.idForResource("missing", "string"));
		assertArrayEquals(new int[] {10, 20}, ASE_Facebook.idArrayForResource("level_scores", "array"));
		assertArrayEquals(new int[0], ASE_Facebook.idArrayForResource("missing", "array"));
	}

	@Test
	public void theLikeButtonLikesTheGivenAddress() {
		facebook.showLikeButton("http://game/page", 0, 0);
		WebView button = find(activity.getWindow().getDecorView(), WebView.class).get(0);
		// The like button's page carries the given address as its href parameter.
		assertTrue(shadowOf(button).getLastLoadedUrl().contains("href=http://game/page&"));
		facebook.hideLikeButton();
		assertEquals(View.GONE, ((View) button.getParent()).getVisibility());
	}

	@Test
	@Config(shadows = ShadowNativeActivity.class)
	public void onANativeActivityTheLikeButtonIsAPopup() throws Exception {
		restart(NativeActivity.class);
		facebook.showLikeButton("http://game/page", 10, 20);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// On a native activity the button is a popup showing at the given offset, with this fixed
		// size in pixels.
		assertEquals(1280, popup.getWidth());
		assertEquals(360, popup.getHeight());
	}
}
