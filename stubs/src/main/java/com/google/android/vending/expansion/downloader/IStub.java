// Replacement of the Play APK-expansion downloader library (served by no registry): only the
// members that the project calls.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/**
 * The client's end: its Messenger, and its binding to the download service.
 */
public interface IStub {
    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
