package com.gallavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reward video: the stand-in's video plays 5 s; closing after that verifies the reward.
 */
public class RewardAdsTest extends AppTestBase {

    private static final String VIDEO = "激励视频";

    /** Plays the video on screen for ms, then closes it. */
    private static void watch(long ms) {
        // 100 ms lets the video dialog appear before it is checked.
        idle(100);
        assertNotNull("reward video on screen", shownDialog(VIDEO));
        idle(ms);
        close(VIDEO);
    }

    @Test
    public void actionRewardedAfterTheWholeVideoNotWhenClosedEarly() {
        startGame();
        List<Boolean> rewards = new ArrayList<>();
        XlabHelper.showRewardVideoAd(rewards::add, 1);
        // 5000 ms is the whole video, so the reward is true.
        watch(5000);
        assertEquals(Arrays.asList(true), rewards);

        // the next video was loaded while the first one played
        XlabHelper.showRewardVideoAd(rewards::add, 1);
        // Closed after 1000 ms, before the 5 s end, so the answer is false.
        watch(1000);
        assertEquals(Arrays.asList(true, false), rewards);
    }

    @Test
    public void callBackFlagAndTheLoadFailurePath() throws Exception {
        startGame();
        int toasts = ShadowToast.shownToastCount();
        // With true, a tip toast is shown when no video is loaded; none may appear while one is
        // loaded.
        assertTrue(XlabHelper.isRewardVideoAdLoaded(true));
        assertEquals("no tip while loaded", toasts, ShadowToast.shownToastCount());

        String[] ids = Config.AD_ID_REWARD_ARR;
        try {
            // an id of "0" has no ad: the load started by the next show fails
            Config.AD_ID_REWARD_ARR = new String[]{"0"};
            XlabHelper.showRewardVideoAd();
            // The reward flag reads 1 while a video is asked for or shown, 2 after a rewarded
            // close and 3 for no reward.
            assertEquals(1, XlabHelper.rewardVideoCallBack());
            watch(5000);
            assertEquals(2, XlabHelper.rewardVideoCallBack());

            assertFalse(XlabHelper.isRewardVideoAdLoaded(true));
            idle(100);
            assertEquals("广告正在准备！", ShadowToast.getTextOfLatestToast());

            // no video comes: the retries give up after about 27.5 s and answer no reward
            pastThrottle();
            XlabHelper.showRewardVideoAd();
            // 27000 ms is short of the roughly 27.5 s retry span, and the next 1000 ms passes it.
            idle(27000);
            assertEquals(1, XlabHelper.rewardVideoCallBack());
            idle(1000);
            assertEquals(3, XlabHelper.rewardVideoCallBack());

            // under examination the request is rewarded at once, and only once
            SPUtils.put("is_examine", "1");
            List<Boolean> rewards = new ArrayList<>();
            XlabHelper.showRewardVideoAd(rewards::add, 1);
            // 30 s of idling shows that no second reward follows the immediate one.
            idle(30000);
            assertEquals(Arrays.asList(true), rewards);
        } finally {
            Config.AD_ID_REWARD_ARR = ids;
        }
    }

    // type 2 rewards at once with a native ad, but in a shielded area the video decides
    @Test
    public void typeTwoPlaysTheVideoInAShieldedArea() {
        MainActivity game = startGame();
        SPUtils.put("AS_CITY", "Beijing");
        SPUtils.put("shielded_area", "[\"Beijing\"]");
        XlabHelper.showRewardVideoAd(2);
        watch(1000);
        // Closed after 1 s in a shielded area, the video gives no reward, so the flag is 3.
        assertEquals(3, XlabHelper.rewardVideoCallBack());

        SPUtils.put("shielded_area", "[\"Shanghai\"]");
        XlabHelper.showRewardVideoAd(2);
        idle(100);
        // Outside the shielded area, type 2 rewards at once and shows one native ad.
        assertEquals(2, XlabHelper.rewardVideoCallBack());
        assertEquals(1, ads(game, "原生广告 native").size());
    }

    @Test
    public void implRewardsThroughTheGamesNativeCallback() {
        startGame();
        GameNative.load();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            XlabHelper.showRewardVideoAdImpl(1);
            watch(5000);
        } finally {
            System.setOut(out);
        }
        // The printed output is the failure message, so a miss shows what the library printed.
        assertTrue(printed.toString(), printed.toString().contains("rewarded true"));
    }
}
