// Stand-in for the Facebook SDK 3.x (the client of a sign-in service, which is not rebuilt here):
// only the members that the project calls.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

/**
 * Ties the session to an activity's life. The bridge hands its callback to each session that it
 * opens, so the helper adds it to none, and a session kept on the device is reopened by
 * Session.openActiveSession.
 */
public class UiLifecycleHelper {
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }
}
