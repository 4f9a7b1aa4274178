// Replacement of the Play APK-expansion downloader library (served by no registry): only the
// members that the project calls.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Builds expansion-file names such as "main.3.<package>.obb" for version 3, and the app's OBB
 * folder on shared storage that doesFileExist checks by exact size, deleting a mismatched file
 * when asked; it also turns byte counts into megabyte text and downloader states into messages.
 */
public class Helpers {
    /** "main.<version>.<package>.obb", or "patch." for a patch file. */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** The app's OBB folder on the shared storage. */
    static File getSaveFilePath(Context c) {
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName());
    }

    /** Whether the file is in the app's OBB folder with exactly the given size. */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(getSaveFilePath(c), fileName);
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }

    /** "<done>MB / <total>MB" with two decimals. */
    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        return String.format("%.2fMB / %.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
    }

    public static String getDownloaderStringFromState(int state) {
        switch (state) {
            case IDownloaderClient.STATE_IDLE: return "Waiting for download to start";
            case IDownloaderClient.STATE_FETCHING_URL: return "Looking for resources to download";
            case IDownloaderClient.STATE_CONNECTING: return "Connecting to the download server";
            case IDownloaderClient.STATE_DOWNLOADING: return "Downloading resources";
            case IDownloaderClient.STATE_COMPLETED: return "Download finished";
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST: return "Download paused";
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                return "Download paused because Wi-Fi is disabled";
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                return "Download paused because no Wi-Fi is available";
            case IDownloaderClient.STATE_PAUSED_ROAMING: return "Download paused because you are roaming";
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                return "Download paused because the external storage is unavailable";
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                return "Download failed because you may not have purchased this app";
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                return "Download failed because the resources could not be found";
            case IDownloaderClient.STATE_FAILED_CANCELED: return "Download cancelled";
            case IDownloaderClient.STATE_FAILED: return "Download failed";
            default: return "Unknown error";
        }
    }
}
