// Stand-in for the Facebook SDK 3.x (the client of a sign-in service, which is not rebuilt here):
// only the members that the project calls.
package com.facebook;

/**
 * The user cancelled a login or a dialog.
 */
public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
