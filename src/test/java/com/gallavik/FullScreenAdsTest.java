package com.gallavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.hcrzzrr.R;
import com.gallavik.utils.SPUtils;

import org.junit.Test;

/**
 * Interstitial and half interstitial. One test only: the ads preloaded at start-up
 * follow the activities of the process's first Application, so a later test in the same JVM
 * would find them bound to an earlier test's activities.
 */
public class FullScreenAdsTest extends AppTestBase {

    @Test
    public void interstitialFlagsAndHalfInterstitialDelays() throws Exception {
        MainActivity game = startGame();
        assertTrue("preloaded at start-up", XlabHelper.isInterstitialAdLoaded());
        demo(game, R.id.spinner_show, R.id.btn_show, 6);
        idle(100);
        assertEquals("广告位 inter_001", shownAd());
        // The interstitial flag reads 1 while the ad is shown and 2 once it is closed; a refused
        // show sets 3, as checked further on.
        assertEquals(1, XlabHelper.rewardInterstitialCallBack());
        close("插屏广告");
        assertEquals(2, XlabHelper.rewardInterstitialCallBack());

        // refused while the game has its ads switched off (the next one is loaded, no cooldown)
        idle(1000);
        assertTrue(XlabHelper.isInterstitialAdLoaded());
        // ITL_CD is zeroed so that the refusal below comes from the ad switch alone, not from the
        // cooldown.
        SPUtils.put("ITL_CD", 0);
        SPUtils.put("game_control_ad_switch", false);
        pastThrottle();
        XlabHelper.showXlabAd(1);
        idle(100);
        assertEquals(3, XlabHelper.rewardInterstitialCallBack());
        assertNull(shownAd());
        SPUtils.put("game_control_ad_switch", true);

        // half interstitial: showXlabAd(0) after 0 + 1000 ms, (v) after v + 1000 ms, () after 500 ms
        SPUtils.put("HITL_CD", 0);
        XlabHelper.showXlabAd(0);
        // 900 ms is short of the 0 + 1000 ms delay, and the next 200 ms passes it.
        idle(900);
        assertNull(shownAd());
        idle(200);
        assertEquals("广告位 half_inter_001", shownAd());
        close("插屏广告");

        pastThrottle();
        XlabHelper.showHalfInsertScreen(2000f);
        // 2900 ms is short of the 2000 + 1000 ms delay, and the next 200 ms passes it.
        idle(2900);
        assertNull(shownAd());
        idle(200);
        assertEquals("广告位 half_inter_001", shownAd());
        close("插屏广告");

        pastThrottle();
        XlabHelper.showHalfInsertScreen();
        // 400 ms is short of the 500 ms delay, and the next 200 ms passes it.
        idle(400);
        assertNull(shownAd());
        idle(200);
        assertEquals("广告位 half_inter_001", shownAd());
        close("插屏广告");

        // a show on the finishing game is refused (flag 3), and the reopened game shows again
        game.finish();
        pastThrottle();
        XlabHelper.showInterstitialAd();
        idle(100);
        // Flag 3 means refused; no ad window is asked for on the finishing activity.
        assertEquals(3, XlabHelper.rewardInterstitialCallBack());
        startGame();
        SPUtils.put("ITL_CD", 0); // the start-up stored the default again
        pastThrottle();
        XlabHelper.showInterstitialAd();
        idle(100);
        assertEquals("广告位 inter_001", shownAd());
    }
}
