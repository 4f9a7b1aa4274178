// Stand-in for the Facebook SDK 3.x (the client of a sign-in service, which is not rebuilt here):
// only the members that the project calls.
package com.facebook;

public class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
