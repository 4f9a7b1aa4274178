// Stand-in for the Facebook SDK 3.x (the client of a sign-in service, which is not rebuilt here):
// only the members that the project calls.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.facebook.internal.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A user's session. Logging in is the service's own screen, started for result; its answer (OK
 * with an "access_token", or cancelled) reaches the session through onActivityResult. An opened
 * session's token is kept on the device until closeAndClearTokenInformation.
 */
public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** The action of the service's login screen. */
    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static Session activeSession;

    private final SharedPreferences preferences;
    private final String applicationId;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    /** What the login screen was asked for, until it answers. */
    private List<String> requestedPermissions;

    /** A session of the token kept on the device, if there is one. */
    public Session(Context context) {
        preferences = context.getSharedPreferences("com.facebook.Session", Context.MODE_PRIVATE);
        applicationId = Utility.getMetadataApplicationId(context);
        accessToken = preferences.getString("token", "");
        if (accessToken.length() > 0) {
            state = SessionState.CREATED_TOKEN_LOADED;
            permissions.addAll(Arrays.asList(TextUtils.split(preferences.getString("permissions", ""), ",")));
        }
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Opens the kept session without a screen; with none kept, logs in when allowLoginUI, else
     * opens nothing and returns null.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        if (session.state != SessionState.CREATED_TOKEN_LOADED && !allowLoginUI) {
            return null;
        }
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public void openForRead(OpenRequest request) {
        open(request, false);
    }

    public void openForPublish(OpenRequest request) {
        open(request, true);
    }

    /**
     * Nothing here stops a second open. The real SDK throws UnsupportedOperationException when the
     * session is already opened or has a request pending. This stub instead adds the callback
     * again and either reopens or logs in again.
     */
    private void open(OpenRequest request, boolean publish) {
        if (request.callback != null) {
            callbacks.add(request.callback);
        }
        if (state == SessionState.CREATED_TOKEN_LOADED) {
            change(SessionState.OPENED, null);
        } else {
            change(SessionState.OPENING, null);
            logIn(request.activity, request.permissions, publish, SessionDefaultAudience.FRIENDS);
        }
    }

    /**
     * These two calls start a login even when the session is not open or already has a login
     * pending; in those cases the real SDK throws UnsupportedOperationException.
     */
    public void requestNewReadPermissions(NewPermissionsRequest request) {
        logIn(request.activity, request.permissions, false, request.audience);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        logIn(request.activity, request.permissions, true, request.audience);
    }

    private void logIn(Activity activity, List<String> requested, boolean publish, SessionDefaultAudience audience) {
        requestedPermissions = requested;
        Intent intent = new Intent(LOGIN_ACTION)
                .putExtra("app_id", applicationId)
                .putExtra("permissions", requested.toArray(new String[0]))
                .putExtra("publish", publish)
                .putExtra("audience", audience.name());
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /** Takes the login screen's answer; false when the result is not the screen's. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || requestedPermissions == null) {
            return false;
        }
        boolean wasOpened = isOpened();
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode == Activity.RESULT_OK && token != null) {
            accessToken = token;
            for (String permission : requestedPermissions) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
            preferences.edit().putString("token", token)
                    .putString("permissions", TextUtils.join(",", permissions)).apply();
            change(wasOpened ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED, null);
        } else {
            change(wasOpened ? state : SessionState.CLOSED_LOGIN_FAILED,
                    new FacebookOperationCanceledException("Log in canceled"));
        }
        requestedPermissions = null;
        return true;
    }

    /**
     * This stub clears only the kept token and permissions, while the real SDK also clears the
     * Facebook cookies of the app's web views.
     */
    public void closeAndClearTokenInformation() {
        preferences.edit().clear().apply();
        accessToken = "";
        permissions.clear();
        change(SessionState.CLOSED, null);
    }

    private void change(SessionState newState, Exception exception) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, exception);
        }
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public static class OpenRequest {
        final Activity activity;
        List<String> permissions = new ArrayList<String>();
        StatusCallback callback;

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        final Activity activity;
        final List<String> permissions;
        SessionDefaultAudience audience = SessionDefaultAudience.FRIENDS;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }

        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
            this.audience = audience;
            return this;
        }
    }
}
