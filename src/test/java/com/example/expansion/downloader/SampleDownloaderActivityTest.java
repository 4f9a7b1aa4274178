/*
 * Tests the expansion download screen under Robolectric. Before each test, the binding for the
 * download service is pointed at a Messenger on the main looper that copies each message it gets
 * into received. Tests can then read what the screen sent and reply through its replyTo. Helpers
 * write OBB files of chosen sizes, drain the main looper, and find views by label or id in the
 * window's view tree. Each test drives the screen through lifecycle steps, state changes, progress
 * messages or clicks, and checks the text, visibility, notifications and intents that follow.
 */
package com.example.expansion.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valtalor.ase.BridgeTestBase.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SampleDownloaderActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ComponentName service = new ComponentName(app, SampleDownloaderService.class);
	/**
	 * Filled on the main looper, so it holds a screen's messages only after idle(); index 0 is the
	 * first message the screen sends once connected.
	 */
	private final List<Message> received = new ArrayList<>();

	/**
	 * setLength sets the file's length without writing content, so a second call with another size
	 * changes the size of the same file.
	 */
	private void obbFile(String name, long size) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.valtalor.ase");
		dir.mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(new File(dir, name), "rw")) {
			file.setLength(size);
		}
	}

	/**
	 * Runs every task queued on the main looper, including Messenger deliveries and UI updates
	 * that the screen posts.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		for (TextView view : find(activity.getWindow().getDecorView(), TextView.class)) texts.add(view.getText().toString());
		return texts;
	}

	/**
	 * Matches the whole label exactly, case included, so "Resume Download" on the dashboard and
	 * "Resume download" on the cellular panel are different buttons. Returns null when no button
	 * has the label, which the tests read as the control not being shown.
	 */
	private static Button button(Activity activity, String label) {
		for (Button view : find(activity.getWindow().getDecorView(), Button.class)) {
			if (view.getText().toString().equals(label)) return view;
		}
		return null;
	}

	/**
	 * Reads the status line by its view id; the cast fails if that id names a view that is not a
	 * TextView.
	 */
	private static String status(Activity activity) {
		return ((TextView) activity.findViewById(654321)).getText().toString();
	}

	/** Plays the system's binding: onStart's connect reaches a service that records what it is sent. */
	@Before
	public void recordingService() {
		Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// The looper recycles the original Message once handleMessage returns, so a copy
				// is kept.
				received.add(Message.obtain(msg));
			}
		});
		// Any bindService to the download service's component now gets this binder, so the
		// screen's connect in onStart reaches the recording handler.
		shadowOf(app).setComponentNameAndServiceForBindService(service, messenger.getBinder());
	}

	@Test
	public void initiateDownloadStartsTheScreen() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		SampleDownloaderActivity.initiateDownload(game);
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(SampleDownloaderActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.hasCategory(Intent.CATEGORY_DEFAULT));
	}

	@Test
	public void deliveredFilesNeedNoDownload() throws Exception {
		// A main file of version 3 and a patch file of version 4 with exactly these lengths count
		// as delivered; if either were missing or sized differently, the download test below would
		// apply instead.
		obbFile("main.3.com.valtalor.ase.obb", 687801613L);
		obbFile("patch.4.com.valtalor.ase.obb", 512860L);
		Robolectric.buildActivity(SampleDownloaderActivity.class).setup();
		// Robolectric lists the binding too; only a started download carries the notification's PendingIntent.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			assertFalse(started.hasExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT));
		}
	}

	@Test
	public void aMissingOrWrongSizedFileStartsTheUnlicensedDownload() throws Exception {
		obbFile("main.3.com.valtalor.ase.obb", 687801613L);
		// Two passes over one screen setup: with -1 no patch file is written, and 512861 writes a
		// patch one byte longer than the delivered 512860. Both passes must start a download.
		for (long patchSize : new long[] {-1, 512861L}) {
			if (patchSize > 0) obbFile("patch.4.com.valtalor.ase.obb", patchSize);
			while (shadowOf(app).getNextStartedService() != null) ;
			// Only create runs here: the download start is recorded then, while binding waits for
			// start(), after the real service's binder is wired in below.
			ActivityController<SampleDownloaderActivity> screen = Robolectric.buildActivity(SampleDownloaderActivity.class).create();
			// The while loop above emptied earlier start records, so this is the request made by
			// this pass's create.
			Intent start = shadowOf(app).getNextStartedService();
			assertTrue(start.hasExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT));
			// A tap before the service connects is not lost in a crash.
			button(screen.get(), "").performClick();
			// Builds the real SampleDownloaderService from that start intent and runs one start
			// command. Its binder then replaces the recording one, so the status below comes from
			// the service's own licence check.
			SampleDownloaderService downloader = Robolectric.buildService(SampleDownloaderService.class, start).create().startCommand(0, 1).get();
			shadowOf(app).setComponentNameAndServiceForBindService(service, downloader.onBind(start));
			screen.start().resume();
			idle();
			assertEquals("Download failed because you may not have purchased this app", status(screen.get()));
			NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification posted for the download carries a content intent, built from the
			// PendingIntent extra in the start request.
			assertTrue(shadowOf(notifications).getAllNotifications().get(0).contentIntent != null);
			// Resume asks the licence again; pause reaches the service.
			button(screen.get(), "Resume Download").performClick();
			idle();
			assertEquals("Download failed because you may not have purchased this app", status(screen.get()));
			// Forcing the downloading state turns the dashboard button to Pause, so the click
			// below reaches the service as a pause.
			screen.get().onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
			button(screen.get(), "Pause Download").performClick();
			idle();
			assertEquals("Download paused", status(screen.get()));
			// After pausing, the same button offers Resume again.
			assertEquals("Resume Download", button(screen.get(), "Resume Download").getText().toString());
		}
	}

	@Test
	public void eachStateShowsItsControls() {
		SampleDownloaderActivity screen = Robolectric.buildActivity(SampleDownloaderActivity.class).setup().get();
		ProgressBar bar = screen.findViewById(53063);
		// IDLE is set first so the dashboard button reads Pause Download and can be found; its
		// parent is the dashboard, and the cellular Resume button's grandparent is the cellular
		// panel.
		screen.onDownloadStateChanged(IDownloaderClient.STATE_IDLE);
		View dashboard = (View) button(screen, "Pause Download").getParent();
		View cellular = (View) button(screen, "Resume download").getParent().getParent();
		// state, dashboard shown, cellular panel shown, paused, indeterminate
		Object[][] states = {
				{IDownloaderClient.STATE_IDLE, true, false, false, true},
				{IDownloaderClient.STATE_CONNECTING, true, false, false, true},
				{IDownloaderClient.STATE_DOWNLOADING, true, false, false, false},
				{IDownloaderClient.STATE_FAILED, false, false, true, false},
				{IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION, false, true, true, false},
				{IDownloaderClient.STATE_PAUSED_ROAMING, true, false, true, false},
				{99, true, false, true, true},
		};
		// Each row is checked in order on the same screen. Row 99 is a state with no case of its
		// own: it keeps the dashboard, shows Resume, and sets the bar indeterminate.
		for (Object[] state : states) {
			screen.onDownloadStateChanged((Integer) state[0]);
			String row = Arrays.toString(state);
			assertEquals(row, state[1], dashboard.getVisibility() == View.VISIBLE);
			assertEquals(row, state[2], cellular.getVisibility() == View.VISIBLE);
			// The paused flag is read through the dashboard button's label: Resume Download when
			// paused, Pause Download otherwise.
			assertTrue(row, button(screen, (Boolean) state[3] ? "Resume Download" : "Pause Download") != null);
			assertEquals(row, state[4], bar.isIndeterminate());
		}
		// The status text left by the last row, state 99, is the unknown-state message.
		assertEquals("Unknown error", status(screen));
	}

	@Test
	public void progressFromTheServiceIsShown() throws Exception {
		SampleDownloaderActivity screen = Robolectric.buildActivity(SampleDownloaderActivity.class).setup().get();
		idle();
		// The screen's first message after connecting carries its client Messenger in replyTo; the
		// test sends progress back through it, as the service would.
		Messenger client = received.get(0).replyTo;
		// Total 687801613 bytes, 343900806 done, 90000 ms left, speed 2.048. The expected texts
		// below work out from these: 343900806 / 687801613 is just under one half, so the
		// truncated percent is 49. 90000 ms reads as 01:30. The byte counts divided by 1048576
		// give 327.97 and 655.94 MB.
		client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS,
				new DownloadProgressInfo(687801613L, 343900806L, 90000L, 2.048f)));
		idle();
		List<String> texts = texts(screen);
		for (String shown : new String[] {"2.00 KB/s", "Time remaining: 01:30", "49%", "327.97MB / 655.94MB"}) {
			assertTrue(shown + " in " + texts, texts.contains(shown));
		}
		ProgressBar bar = screen.findViewById(53063);
		// The bar holds byte counts shifted right by 8 so they fit an int: 687801613 >> 8 is
		// 2686725, and the progress is scaled the same way.
		assertEquals(2686725, bar.getMax());
		assertEquals(343900806 >> 8, bar.getProgress());
	}

	@Test
	public void resumeOverCellularAllowsMobileData() {
		SampleDownloaderActivity screen = Robolectric.buildActivity(SampleDownloaderActivity.class).setup().get();
		idle();
		// This state shows the cellular panel while the dashboard's controls wait on the user's
		// choice.
		screen.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION);
		Button resume = button(screen, "Resume download");
		View cellular = (View) resume.getParent().getParent();
		assertEquals(View.VISIBLE, cellular.getVisibility());
		// The click hides the panel and sends two messages in this order: the cellular download
		// flag, then a request to continue. They land at indexes 1 and 2, after the connect
		// message at 0.
		resume.performClick();
		idle();
		assertEquals(View.GONE, cellular.getVisibility());
		assertEquals(DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS, received.get(1).what);
		assertEquals(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR, received.get(1).getData().getInt(DownloaderServiceMarshaller.PARAM_FLAGS));
		assertEquals(DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD, received.get(2).what);
		// This button leaves the app for the system Wi-Fi settings screen.
		button(screen, "Wi-Fi settings").performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
	}

	@Test
	public void completionClearsNotificationsAndFinishes() {
		SampleDownloaderActivity screen = Robolectric.buildActivity(SampleDownloaderActivity.class).setup().get();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posts an unrelated notification, so the size 0 below shows that completion clears every
		// notification, not only the download's.
		notifications.notify(1, new android.app.Notification());
		screen.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		assertEquals(0, shadowOf(notifications).size());
		// mDownloadFinished is static and would outlive this test, so it is reset below for the
		// tests that follow.
		assertTrue(SampleDownloaderActivity.mDownloadFinished);
		assertTrue(screen.isFinishing());
		SampleDownloaderActivity.mDownloadFinished = false;
	}

	@Test
	public void backGoesHome() {
		SampleDownloaderActivity screen = Robolectric.buildActivity(SampleDownloaderActivity.class).setup().get();
		screen.onBackPressed();
		// Back starts the home screen instead of finishing, so the download screen stays alive
		// behind it.
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void theServiceIsBoundFromStartToStop() {
		// setup runs create, start and resume, binding once in onStart; stop must unbind that same
		// connection.
		ActivityController<SampleDownloaderActivity> screen = Robolectric.buildActivity(SampleDownloaderActivity.class).setup();
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		screen.stop();
		assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}
}
