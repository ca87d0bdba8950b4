package com.gallavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.utils.SPUtils;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowLooper;

/**
 * Timed ads (J11). Each timer starts once per process (one JVM per class). The timers tick on a
 * background thread that follows Robolectric's clock. The full-screen test runs first: the ads
 * preloaded at start-up follow the activities of the process's first Application.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TimedAdsTest extends AppTestBase {

    /** Runs the clock forward in small steps; after each, the timer thread posts any due tick. */
    private static void run(long ms) {
        for (long t = 0; t < ms; t += 250) {
            idle(250);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().getName().equals("xlab-single")) {
                    shadowOf(looper).idle();
                }
            }
            idle(0);
        }
    }

    @Test
    public void fullScreenTimersShowAtEachInterval() {
        startGame();
        XlabHelper.intervalInterstitialAd(10, true);
        run(9500);
        assertNull(shownAd());
        run(1000);
        assertEquals("广告位 inter_001", shownAd());
        close("插屏广告");
        // the timer's shows skip ITL_CD; in the game scene it waits
        XlabHelper.setInGameScene(true);
        run(10000);
        assertNull(shownAd());
        XlabHelper.setInGameScene(false);
        run(10000);
        assertEquals("广告位 inter_001", shownAd());
        close("插屏广告");

        // the half interstitial timer on the backstage interval (6 s) rather than the game's
        SPUtils.put("half_interstitial_interval", 6);
        XlabHelper.halfIntervalInterstitialAd(60, false);
        run(5500);
        assertNull(shownAd());
        run(1000);
        assertEquals("广告位 half_inter_001", shownAd());
    }

    @Test
    public void nativeTimerShowsOutsideTheGameSceneOnly() {
        MainActivity game = startGame();
        XlabHelper.setInGameScene(true);
        XlabHelper.intervalNativeAd(5, true);
        run(12000);
        assertTrue("not in the game scene", ads(game, "原生广告 native").isEmpty());
        XlabHelper.setInGameScene(false);
        run(5000);
        assertEquals(1, ads(game, "原生广告 native").size());
    }
}
