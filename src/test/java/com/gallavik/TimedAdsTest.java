package com.gallavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.utils.SPUtils;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowLooper;

/**
 * Timed ads and the feed refreshes. Each timer starts once per process (one JVM per class). The timers tick on a
 * background thread that follows Robolectric's clock. The full-screen test runs first: the ads
 * preloaded at start-up follow the activities of the process's first Application.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TimedAdsTest extends AppTestBase {

    private static final String FEED = "原生广告 feed";

    /** Runs the clock forward in small steps; after each, the timer thread posts any due tick. */
    private static void run(long ms) {
        // The clock moves in 250 ms steps, e.g. run(9500) is 38 steps. After each step the timer
        // thread's looper is run, then idle(0) runs on the main looper whatever it posted.
        for (long t = 0; t < ms; t += 250) {
            idle(250);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Only the timer thread, matched by its name, is run here. Other background
                // loopers stay as they are.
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
        // 9.5 s is just short of the 10 s interval. The next 1 s crosses it.
        run(9500);
        assertNull(shownAd());
        run(1000);
        assertEquals("广告位 inter_001", shownAd());
        close("插屏广告");
        // the timer's shows skip ITL_CD; in the game scene it waits
        XlabHelper.setInGameScene(true);
        // In the game scene a full interval passes with no ad.
        run(10000);
        assertNull(shownAd());
        XlabHelper.setInGameScene(false);
        run(10000);
        assertEquals("广告位 inter_001", shownAd());

        // the half interstitial timer on the backstage interval (6 s) rather than the game's; met
        // by the interstitial, it waits for it and stays a timer show, free of the spot cooldown
        SPUtils.put("half_interstitial_interval", 6);
        // The last-show time is stored as wall-clock milliseconds.
        SPUtils.put("HITL_SHOW_TIME", System.currentTimeMillis());
        XlabHelper.halfIntervalInterstitialAd(60, false);
        // 6.5 s passes the 6 s backstage interval, well before the 60 s that was passed in.
        run(6500);
        close("插屏广告");
        run(1000);
        assertEquals("广告位 half_inter_001", shownAd());
    }

    @Test
    public void nativeTimersShowOutsideTheGameSceneOnly() throws Exception {
        MainActivity game = startGame();
        XlabHelper.intervalNativeAd(5, true);
        run(5500);
        assertEquals("the first after one interval", 1, ads(game, "原生广告 native").size());
        XlabHelper.hideNativeAd();
        XlabHelper.setInGameScene(true);
        run(10000);
        assertTrue("not in the game scene", ads(game, "原生广告 native").isEmpty());

        // the timer on feed ads keeps the same schedule and scope
        SPUtils.put("nativity_timer_use_feed", 1);
        XlabHelper.setInGameScene(false);
        pastThrottle();
        XlabHelper.intervalNativeAd(3, true);
        run(3500);
        assertEquals("the first after one interval", 1, ads(game, FEED).size());
        findText(ads(game, FEED).get(0), "关闭").performClick();
        XlabHelper.setInGameScene(true);
        // 6 s is two 3 s intervals inside the game scene, and neither may show a feed ad.
        run(6000);
        assertTrue("not in the game scene", ads(game, FEED).isEmpty());
        XlabHelper.setInGameScene(false);
        run(3000);
        assertEquals(1, ads(game, FEED).size());
        // both keep running: back in the game scene they stay quiet in the next test
        XlabHelper.setInGameScene(true);
    }

    private static View feedAt(MainActivity game, int gravity) {
        for (View feed : ads(game, FEED)) {
            // A feed ad is told apart by the gravity of its slot. If no ad matches, null is
            // returned.
            if (AdJobsTest.slot(feed).gravity == gravity) return feed;
        }
        return null;
    }

    /** A refresh puts a new ad where the old one was: paras refresh:N, and the square timer. */
    @Test
    public void refreshesReplaceTheFeedAdInPlace() {
        MainActivity game = startGame();
        SPUtils.put("NTV_CD", 0);
        int bottom = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, topRight = Gravity.TOP | Gravity.END;
        // refresh:10 replaces the banner every 10 s, so run(10000) reaches the first refresh.
        XlabHelper.showNativeBannerAd(101, 0, "Native_Special_type:4_x:0_y:-10_h:60_w:0_refresh:10");
        idle(300);
        View banner = feedAt(game, bottom);
        assertNotNull(banner);
        run(10000);
        assertNotNull(feedAt(game, bottom));
        // Same position, different view: the old ad was replaced rather than kept.
        assertNotSame(banner, feedAt(game, bottom));

        SPUtils.put("feed_refresh_square", 10);
        XlabHelper.showSquareAd(2, 0, 2, -10, 200, 80, 80);
        idle(300);
        View square = feedAt(game, topRight);
        assertNotNull(square);
        // 21 s is more than two 10 s periods of feed_refresh_square.
        run(21000);
        assertNotNull(feedAt(game, topRight));
        assertNotSame(square, feedAt(game, topRight));
    }
}
