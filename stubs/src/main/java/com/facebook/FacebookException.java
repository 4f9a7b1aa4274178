// Stand-in for the Facebook SDK 3.x (the client of a sign-in service, which is not rebuilt here):
// only the members that the project calls.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
