// Replacement of the Play APK-expansion downloader library (served by no registry): only the
// members that the project calls.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * What a client asks of the download service.
 */
public interface IDownloaderService {
    /** The download may use mobile data. */
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    /** Registers the client's Messenger; the service answers with its current state. */
    void onClientUpdated(Messenger clientMessenger);
}
