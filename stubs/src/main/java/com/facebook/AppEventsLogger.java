// Stand-in for the Facebook SDK 3.x (the client of a sign-in service, which is not rebuilt here):
// only the members that the project calls.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    /** The service counts the app's activations; here the event is only logged. */
    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "activateApp " + context.getPackageName() + " for " + applicationId);
    }
}
