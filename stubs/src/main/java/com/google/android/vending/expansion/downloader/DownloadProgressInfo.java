// Replacement of the Play APK-expansion downloader library (served by no registry): only the
// members that the project calls.
package com.google.android.vending.expansion.downloader;

/**
 * Bytes done of all the files, the time left in milliseconds and the speed in bytes per
 * millisecond.
 */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining;
    public float mCurrentSpeed;

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
        mCurrentSpeed = currentSpeed;
    }
}
