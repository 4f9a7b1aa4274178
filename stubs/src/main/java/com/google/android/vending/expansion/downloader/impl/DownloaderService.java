// Replacement of the Play APK-expansion downloader library (served by no registry): only the
// members that the project calls.
package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * The download service that an app extends with its licensing key and salt. Before a download it
 * asks the licensing server for the files; it reports each state to its client and its
 * notification.
 */
public abstract class DownloaderService extends Service {
    private int state = IDownloaderClient.STATE_IDLE;
    private int flags;
    private Messenger client;
    private PendingIntent notificationClient;

    private final Messenger serviceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    checkLicence();
                    break;
                case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                    // Stored but never read here; the real service lets a set flag allow mobile
                    // data.
                    flags = msg.getData().getInt(DownloaderServiceMarshaller.PARAM_FLAGS);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    client = msg.replyTo;
                    sendState();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    });

    /** The app's Base64 public key for licensing. */
    public abstract String getPublicKey();

    /** The salt that obfuscates the kept licence answer. */
    public abstract byte[] getSALT();

    @Override
    public IBinder onBind(Intent intent) {
        return serviceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int startFlags, int startId) {
        if (intent != null && intent.hasExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT)) {
            notificationClient = intent.getParcelableExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT);
        }
        checkLicence();
        return START_NOT_STICKY;
    }

    /** Only an allowed licence names the files to fetch; without one the download fails. */
    private void checkLicence() {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        // Always refused here, so no download state follows; the real service goes on to download.
        if (!LicensingServer.allowsDownload(this, getPublicKey(), getSALT())) {
            setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        }
    }

    private void setState(int newState) {
        state = newState;
        sendState();
        V14CustomNotification.show(this, notificationClient, state);
    }

    private void sendState() {
        if (client == null) {
            return;
        }
        try {
            client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
        } catch (RemoteException e) {
            client = null;
        }
    }
}
