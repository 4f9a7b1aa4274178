package com.example.expansion.downloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's download service: the downloader asks the licensing server with this key and salt.
 */
public class SampleDownloaderService extends DownloaderService {
    /**
     * Placeholder: each game puts its own Base64 public key from the Play console here.
     */
    private static final String BASE64_PUBLIC_KEY = "REPLACE_WITH_THE_GAME_S_LICENSING_PUBLIC_KEY";

    /**
     * Twenty random bytes of the game's own.
     */
    private static final byte[] SALT = new byte[] {
            1, 43, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -108, -33, 45, -1, 84
    };

    /**
     * Returned as it stands. The downloader uses it for its licensing check.
     */
    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        // Returns the shared array itself, so a caller that writes into it changes the salt for
        // every later call.
        return SALT;
    }
}
