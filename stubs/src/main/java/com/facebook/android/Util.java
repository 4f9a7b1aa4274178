// Stand-in for the Facebook SDK 3.x (the client of a sign-in service, which is not rebuilt here):
// only the members that the project calls.
package com.facebook.android;

import android.net.Uri;
import android.os.Bundle;

public final class Util {
    /** The bundle as URL-encoded "key=value&key=value", and "" for null. */
    public static String encodeUrl(Bundle parameters) {
        if (parameters == null) {
            return "";
        }
        StringBuilder encoded = new StringBuilder();
        for (String key : parameters.keySet()) {
            if (encoded.length() > 0) {
                encoded.append('&');
            }
            encoded.append(Uri.encode(key)).append('=').append(Uri.encode(String.valueOf(parameters.get(key))));
        }
        return encoded.toString();
    }
}
