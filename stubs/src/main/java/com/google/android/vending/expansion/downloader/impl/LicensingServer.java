// Stand-in for Google Play's licensing server, which can't be reached here: it refuses every
// request, so no download can start.
package com.google.android.vending.expansion.downloader.impl;

import android.content.Context;

final class LicensingServer {
    /** Whether the app's licence, signed for its public key and salt, allows the download. */
    static boolean allowsDownload(Context context, String publicKey, byte[] salt) {
        return false;
    }
}
