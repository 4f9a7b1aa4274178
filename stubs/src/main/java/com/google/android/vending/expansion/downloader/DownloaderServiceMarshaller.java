// Replacement of the Play APK-expansion downloader library (served by no registry): only the
// members that the project calls.
package com.google.android.vending.expansion.downloader;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * The messages that a client sends to the download service.
 */
public class DownloaderServiceMarshaller {
    public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
    public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
    public static final int MSG_SET_DOWNLOAD_FLAGS = 3;
    public static final int MSG_REQUEST_CLIENT_UPDATE = 4;
    public static final String PARAM_FLAGS = "flags";

    /** An IDownloaderService that sends each call to the service's Messenger. */
    public static IDownloaderService CreateProxy(final Messenger msg) {
        return new IDownloaderService() {
            private void send(Message message) {
                try {
                    msg.send(message);
                } catch (RemoteException e) {
                    Log.e("DownloaderService", "the download service is gone", e);
                }
            }

            public void requestPauseDownload() {
                send(Message.obtain(null, MSG_REQUEST_PAUSE_DOWNLOAD));
            }

            public void requestContinueDownload() {
                send(Message.obtain(null, MSG_REQUEST_CONTINUE_DOWNLOAD));
            }

            public void setDownloadFlags(int flags) {
                Message message = Message.obtain(null, MSG_SET_DOWNLOAD_FLAGS);
                Bundle data = new Bundle();
                data.putInt(PARAM_FLAGS, flags);
                message.setData(data);
                send(message);
            }

            public void onClientUpdated(Messenger clientMessenger) {
                Message message = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
                message.replyTo = clientMessenger;
                send(message);
            }
        };
    }
}
