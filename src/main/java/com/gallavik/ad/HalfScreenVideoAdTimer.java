package com.gallavik.ad;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shows a half interstitial every interval, on FullScreenVideoAdTimer's schedule; the stored
 * half_interstitial_interval overrides the interval.
 */
public class HalfScreenVideoAdTimer {
    /**
     * Has its own flag, so it starts apart from the full-screen timer, but still only once per
     * process.
     */
    private static final AtomicBoolean running = new AtomicBoolean();
    private static final String TAG = "HalfScreenVideoAdTimer.";

    public static void start(final int intervalSecond, final boolean doNotShowInGameScene) {
        FullScreenVideoAdTimer.start(running, TAG, "half_interstitial_interval", intervalSecond, doNotShowInGameScene,
                () -> HalfInterstitialAdHelper.showAd(false, HalfInterstitialAdHelper.TYPE_TIMER));
    }
}
