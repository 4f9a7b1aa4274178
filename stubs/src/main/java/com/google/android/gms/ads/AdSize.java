// Stand-in for the Google Mobile Ads SDK (an ad service, served by no registry here): only the
// members that ASE_AdMob calls.
package com.google.android.gms.ads;

/**
 * A banner's size in density-independent pixels; the smart banner takes the full width.
 */
public final class AdSize {
    static final int FULL_WIDTH = -1;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    /**
     * Fixed at 50 high here; the real height follows the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
