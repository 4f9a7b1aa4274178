// Replacement of the Play APK-expansion downloader library (served by no registry): only the
// members that the project calls.
package com.google.android.vending.expansion.downloader.impl;

/**
 * The notification of devices before API 14. This app needs 14 or more, so its notifications
 * are V14CustomNotification's, and this flag stays false.
 */
public class V3CustomNotification {
    public static boolean downloadFinished = false;
}
