package com.valtalor.ase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Plays the engine: hands the bridges an activity and records what they send, as "method index text". */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTestBase {
	/**
	 * Filled only by start's receiver, in the order the bridges send.
	 */
	protected final List<String> messages = new ArrayList<>();

	protected Activity start(Class<? extends Activity> activityClass) {
		Activity activity = Robolectric.buildActivity(activityClass).setup().get();
		ASE_PluginBase.SetActivity(activity);
		ASE_PluginBase.SetReceiver((method, event, text) -> messages.add(method + " " + event + " " + text));
		return activity;
	}

	protected static void idle() {
		// Runs the tasks queued on the main looper; messages from posted work appear only after
		// this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The views of a type below root, in order. */
	public static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Root first, then each child's subtree depth-first.
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}
}
