/*
 * Checks the ad rules against JUnit under Robolectric, from AppTestBase's simulated launch. The
 * pure-rule tests set SPUtils keys or manifest meta-data and call AdUtils and XlabMean directly.
 * The view tests first call startGame, then ask a helper to show an ad. They run the posted work
 * with idle and find the ad view by the prefix of its label text. The Config id arrays,
 * AdUtils.feedIdLoopNum and Constants.PREF_CAN_SHOW_AD are static for the whole process, so the
 * test saves them before each test and puts them back after it. Otherwise one test's ids or
 * counter would leak into the next test.
 */
package com.gallavik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallavik.ad.AdUtils;
import com.gallavik.ad.BannerAdHelper;
import com.gallavik.ad.BannerAdHelper2;
import com.gallavik.ad.BannerAdHelper3;
import com.gallavik.ad.FeedAdHelper;
import com.gallavik.ad.FeedAdHelper5;
import com.gallavik.ad.InterstitialAdHelper;
import com.gallavik.ad.NativeAdHelper;
import com.gallavik.ad.NativeDialogAdHelper;
import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.ui.AdBaseActivity;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ad rules the ad jobs rest on: AdUtils' id choice, parsing and show gates,
 * XlabMean's queries and throttle, and the helpers' cooldown and launch gates.
 */
public class AdRulesTest extends AppTestBase {

    /**
     * Label prefixes that the ad views and dialogs start with. The lookups match with startsWith,
     * so NATIVE and FEED share their first word and differ only by the suffix.
     */
    private static final String NATIVE = "原生广告 native", FEED = "原生广告 feed", BANNER = "横幅广告",
            INTER = "插屏广告";

    private String[] feedIds, halfInterIds;

    @Before
    public void keepConfig() {
        // Keeps the arrays themselves, because the tests assign new arrays rather than editing
        // these ones.
        feedIds = Config.AD_ID_FEED_ARR;
        halfInterIds = Config.AD_ID_HALFINTER_ARR;
    }

    @After
    public void restoreConfig() {
        Config.AD_ID_FEED_ARR = feedIds;
        Config.AD_ID_HALFINTER_ARR = halfInterIds;
        // Every two-argument getFeedId call advances this shared counter, so it goes back to zero
        // to keep one test from moving the next test's pick.
        AdUtils.feedIdLoopNum = 0;
        // canShowAdSwitches and the throttle test turn ads off and may fail before they turn them
        // back on.
        Constants.PREF_CAN_SHOW_AD = true;
    }

    @Test
    public void feedIdByTypeRoundRobinAndFinalId() {
        // With no ids configured the result is "0", the id that the feed tests further down use to
        // force a failed load.
        Config.AD_ID_FEED_ARR = new String[0];
        assertEquals("0", AdUtils.getFeedId("native", false));
        // A single entry with no "type:" prefix is returned for any type, with isFinal true or
        // false.
        Config.AD_ID_FEED_ARR = new String[]{"only"};
        assertEquals("only", AdUtils.getFeedId("native", true, 0));
        assertEquals("only", AdUtils.getFeedId("banner", false, 1));

        // Each entry is "type:" followed by that type's ids joined with "_".
        Config.AD_ID_FEED_ARR = new String[]{"native:n1_n2_n3", "banner:b1"};
        assertEquals("b1", AdUtils.getFeedId("banner", false));
        // The banner call just made may have moved the shared counter, so it is reset before the
        // round-robin is measured.
        AdUtils.feedIdLoopNum = 0;
        // Starting from 0, the calls take index 0, 1 and 2, and the fourth wraps to index 0 again,
        // which gives n1 n2 n3 n1.
        String[] loop = {AdUtils.getFeedId("native", false), AdUtils.getFeedId("native", false),
                AdUtils.getFeedId("native", false), AdUtils.getFeedId("native", false)};
        assertArrayEquals(new String[]{"n1", "n2", "n3", "n1"}, loop);
        // Twenty rounds make it unlikely that a random pick returning n3 would go unnoticed. The
        // three-argument form leaves the round-robin counter where it was.
        for (int i = 0; i < 20; i++) {
            assertEquals("isFinal keeps the last id", "n3", AdUtils.getFeedId("native", true, 0));
            assertNotEquals("random picks leave the last id out", "n3", AdUtils.getFeedId("native", false, 0));
        }

        // The round-robin counter is shared by all types; a shorter list (another type, or ids
        // the backstage replaced) must still get one of its own ids.
        Config.AD_ID_FEED_ARR = new String[]{"native:n1_n2_n3", "banner:b1_b2"};
        // The counter has not been reset since the four calls above, so it carries on from them
        // and lands on n2 this time.
        assertEquals("n2", AdUtils.getFeedId("native", false));
        // At this point the shared counter is beyond the banner list's two ids, so any answer is
        // accepted as long as it is one of that list's own ids.
        String banner = AdUtils.getFeedId("banner", false);
        assertTrue(banner, banner.equals("b1") || banner.equals("b2"));
    }

    @Test
    public void moreIdRotatesInListOrderAndWraps() throws Exception {
        Config.AD_ID_HALFINTER_ARR = new String[]{"h0", "h1", "h2"};
        // The per-type counters as a new process has them (other tests may have moved them).
        Field counters = AdUtils.class.getDeclaredField("idNum");
        counters.setAccessible(true);
        Arrays.fill((int[]) counters.get(null), 0);
        List<String> ids = new ArrayList<>();
        // With the second argument 1, each call moves the halfInter counter by one and wraps after
        // h2, so five calls give h0 h1 h2 h0 h1.
        for (int i = 0; i < 5; i++) ids.add(AdUtils.getMoreId("halfInter", 1));
        assertEquals(List.of("h0", "h1", "h2", "h0", "h1"), ids);
        // In this run the video type has no ids configured, and it yields "0".
        assertEquals("0", AdUtils.getMoreId("video", 1));
        Config.AD_ID_HALFINTER_ARR = new String[]{"h0"};
        assertEquals("h0", AdUtils.getMoreId("halfInter", 1));
        // With one id, the same id comes back whether the second argument is 1 or 0.
        assertEquals("h0", AdUtils.getMoreId("halfInter", 0));
    }

    @Test
    public void paraValueAndSpecialAdParsing() {
        // A key and its value are split by "_:_". The key must match exactly, and a plain ":"
        // separator, a null string or an empty value all give "".
        assertEquals("5", AdUtils.getParaValue("refresh_:_5", "refresh"));
        assertEquals("", AdUtils.getParaValue("more_:_5", "refresh"));
        assertEquals("", AdUtils.getParaValue("refresh:5", "refresh"));
        assertEquals("", AdUtils.getParaValue(null, "refresh"));
        assertEquals("key with no value", "", AdUtils.getParaValue("refresh_:_", "refresh"));

        // The stored square refresh value fills the refresh slot when the spec string gives none.
        SPUtils.put("feed_refresh_square", 15);
        // Result slots in order: type, x, y, h, w, refresh, more, then three slots that stay 0
        // here. The leading "Native_Special_" does not stop type:3 from being read.
        int[] v = AdUtils.analysisSpecialAd("t.", 0, 0, 0, 0, 0, 0, 0, 0,
                "Native_Special_type:3_x:20_y:100_h:80_w:90_more:1");
        assertArrayEquals(new int[]{3, 20, 100, 80, 90, 15, 1, 0, 0, 0}, v);
        v = AdUtils.analysisSpecialAd("t.", 0, 0, 0, 0, 0, 0, 0, 0, "type:4_refresh:7");
        assertEquals(4, v[0]);
        assertEquals("a given refresh wins", 7, v[5]);
        // "y:abc" does not parse, so parsing stops after type and x. The refresh slot then stays 0
        // instead of taking the stored 15.
        v = AdUtils.analysisSpecialAd("t.", 0, 0, 0, 0, 0, 0, 0, 0, "type:5_x:12_y:abc_h:80");
        assertArrayEquals("a bad pair stops parsing, earlier slots kept",
                new int[]{5, 12, 0, 0, 0, 0, 0, 0, 0, 0}, v);
    }

    @Test
    public void canShowAdSwitches() {
        assertTrue(AdUtils.canShowAd("t.", AdUtils.NativeAd));
        // This global switch blocks every type, reward video included.
        Constants.PREF_CAN_SHOW_AD = false;
        assertFalse(AdUtils.canShowAd("t.", AdUtils.NativeAd));
        assertFalse(AdUtils.canShowAd("t.", AdUtils.RewardVideoAd));
        Constants.PREF_CAN_SHOW_AD = true;

        // Turning this switch off makes isRemoveAllAdMean true, which blocks banners and the other
        // types but still lets reward video through.
        SPUtils.put("game_control_ad_switch", false);
        assertTrue(XlabMean.isRemoveAllAdMean());
        assertFalse(AdUtils.canShowAd("t.", AdUtils.BannerAd));
        assertTrue(AdUtils.canShowAd("t.", AdUtils.RewardVideoAd));
        SPUtils.put("game_control_ad_switch", true);
        assertFalse(XlabMean.isRemoveAllAdMean());

        // Review mode blocks interstitials but, as with the switch above, leaves reward video
        // allowed.
        SPUtils.put("is_examine", "1");
        assertFalse(AdUtils.canShowAd("t.", AdUtils.InterstitialAd));
        assertTrue(AdUtils.canShowAd("t.", AdUtils.RewardVideoAd));
    }

    @Test
    public void firstShowAdCdBlocksUntilTheCooldownEnds() {
        // The cooldown is in seconds and runs on the clock that idle advances. At 1900 ms the gate
        // is still closed; at 2100 ms it is open.
        SPUtils.put("first_show_ad_cd", 2);
        assertFalse(AdUtils.canShowAd("t.", AdUtils.NativeAd));
        assertTrue(AdUtils.canShowAd("t.", AdUtils.RewardVideoAd));
        idle(1900);
        assertFalse(AdUtils.canShowAd("t.", AdUtils.InterstitialAd));
        idle(200);
        assertTrue("open again after 2 s", AdUtils.canShowAd("t.", AdUtils.NativeAd));
    }

    @Test
    public void outChannelAndExamineByCountry() {
        // The channel comes from the AS_AD_CHANNEL manifest meta-data. The result is also stored
        // as the string "false" or "true" under AS_IS_OUT_CHANNEL.
        assertFalse("vivoad is domestic", AdUtils.isOutChannel());
        assertEquals("false", SPUtils.getString("AS_IS_OUT_CHANNEL"));
        // This Bundle is the live package info that later reads see, so the finally block must
        // restore the channel or the tests that follow would run as an out channel.
        Bundle metaData = metaData();
        metaData.putString("AS_AD_CHANNEL", "huaweiout");
        try {
            assertTrue(AdUtils.isOutChannel());
            assertEquals("true", SPUtils.getString("AS_IS_OUT_CHANNEL"));
            // Out channels shield by country (AS_COUNTRY), not by city.
            SPUtils.put("AS_COUNTRY", "GB");
            // AS_COUNTRY "GB" matches the entry "gb", so the country comparison ignores case.
            SPUtils.put("shielded_area", "[\"gb\"]");
            assertFalse(XlabMean.notInShieldedAreaMean());
            SPUtils.put("shielded_area", "[\"cn\"]");
            assertTrue(XlabMean.notInShieldedAreaMean());
        } finally {
            metaData.putString("AS_AD_CHANNEL", "vivoad");
        }

        // With nothing stored this is false, and "0" is false too. Any other value is either "1"
        // or a comma list of country codes, which is tested against AS_COUNTRY ignoring case.
        assertFalse(AdUtils.isExamine());
        SPUtils.put("is_examine", "0");
        assertFalse(AdUtils.isExamine());
        SPUtils.put("is_examine", "1");
        assertTrue(AdUtils.isExamine());
        SPUtils.put("AS_COUNTRY", "gb");
        SPUtils.put("is_examine", "US,GB");
        assertTrue(AdUtils.isExamine());
        SPUtils.put("is_examine", "GB");
        assertTrue(AdUtils.isExamine());
        SPUtils.put("is_examine", "US,CN");
        assertFalse(AdUtils.isExamine());
    }

    @Test
    public void gravityChannelAndAdSwitchType() {
        // The expected gravities for positions 1 to 7, in order: top centre, centre, bottom
        // centre, then the four corners.
        int[] expected = {Gravity.TOP | Gravity.CENTER, Gravity.CENTER, Gravity.BOTTOM | Gravity.CENTER,
                Gravity.TOP | Gravity.START, Gravity.TOP | Gravity.END,
                Gravity.BOTTOM | Gravity.START, Gravity.BOTTOM | Gravity.END};
        for (int i = 1; i <= 7; i++) assertEquals("position " + i, expected[i - 1], XlabMean.convertGravity(i));
        // Positions outside 1 to 7 and below 100, such as 0, -1 and 99, fall back to CENTER.
        assertEquals(Gravity.CENTER, XlabMean.convertGravity(0));
        assertEquals(Gravity.CENTER, XlabMean.convertGravity(-1));
        assertEquals(Gravity.CENTER, XlabMean.convertGravity(99));
        // 100 and 101 come back unchanged rather than mapped.
        assertEquals(100, XlabMean.convertGravity(100));
        assertEquals(101, XlabMean.convertGravity(101));

        assertEquals(0, XlabMean.checkIsSpecial());
        // Both results here are read under the channel meta-data the tests run with by default.
        assertEquals("vivo", XlabMean.getChannelNameMean());
        XlabMean.setAdSwitchTypeMean("3");
        assertEquals(3, XlabMean.GameControlAdType);
        try {
            // A value that is not a number is not caught inside, so the NumberFormatException
            // reaches the caller.
            XlabMean.setAdSwitchTypeMean("x");
            fail("not a number");
        } catch (NumberFormatException expectedError) {
        }
    }

    @Test
    public void shieldedAreaByCity() {
        assertTrue("not set: everywhere", XlabMean.notInShieldedAreaMean());
        SPUtils.put("AS_CITY", "Beijing");
        // "Beijing" is shielded by the entry "bei jing", so the city comparison here ignores both
        // case and the space.
        SPUtils.put("shielded_area", "[\"shanghai\", \"bei jing\"]");
        assertFalse(XlabMean.notInShieldedAreaMean());
        SPUtils.put("shielded_area", "[\"shanghai\"]");
        assertTrue(XlabMean.notInShieldedAreaMean());
        SPUtils.put("shielded_area", "[\"CN\"]");
        assertFalse("cn, in any case: all of the country", XlabMean.notInShieldedAreaMean());
        // An unclosed JSON array fails to parse and counts as shielded rather than open.
        SPUtils.put("shielded_area", "[\"shanghai\"");
        assertFalse("malformed: shielded", XlabMean.notInShieldedAreaMean());
    }

    @Test
    public void repeatedCallsWithin500msAreDropped() throws Exception {
        // With ads switched off the reward comes back at once, so each accepted call counts.
        Constants.PREF_CAN_SHOW_AD = false;
        List<Boolean> rewards = new ArrayList<>();
        // The throttle works on real time, so a second call made straight away is dropped even
        // though both calls go through immediately.
        XlabMean.showRewardVideoAdMean(rewards::add);
        XlabMean.showRewardVideoAdMean(rewards::add);
        assertEquals(1, rewards.size());
        // The wait uses Thread.sleep and not idle, because the 500 ms window is measured on the
        // wall clock and the looper clock does not move it.
        Thread.sleep(600);
        XlabMean.showRewardVideoAdMean(rewards::add);
        assertEquals(List.of(true, true), rewards);
    }

    /** The manifest meta-data Config.getId reads, changeable as a build for another channel. */
    private static Bundle metaData() {
        // Robolectric's mutable package info for this app; a put into its metaData is seen by the
        // next read in the same test.
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData;
    }

    /** The stand-in's ad view (text "<kind> <id>") in the activity's content, or null. */
    private static View adView(Activity activity, String prefix) {
        TextView label = findText(activity.findViewById(android.R.id.content), prefix);
        // The label sits directly inside the ad's frame, so its parent is the ad view. The result
        // is null when no visible label has that prefix.
        return label == null ? null : (View) label.getParent();
    }

    private static void close(View ad) {
        // Finds the close label inside the ad and clicks it, then idles so the work the click
        // posts can remove the ad.
        findText(ad, "关闭").performClick();
        idle(100);
    }

    @Test
    public void nativeAndFeedSpotShowsWaitForNtvCd() {
        MainActivity game = startGame();
        // NTV_CD is in seconds; 30 is far more than the few seconds of looper time this test
        // spends.
        SPUtils.put("NTV_CD", 30);
        NativeAdHelper.showAd(Gravity.BOTTOM, 0, 0);
        idle(1000);
        View nativeAd = adView(game, NATIVE);
        assertNotNull(nativeAd);
        close(nativeAd);
        assertNull(adView(game, NATIVE));
        // A plain show right after the close falls inside NTV_CD and is refused.
        NativeAdHelper.showAd(Gravity.BOTTOM, 0, 0);
        idle(1000);
        assertNull("a second spot show within NTV_CD is refused", adView(game, NATIVE));
        // TYPE_TIMER shows go past the NTV_CD check.
        NativeAdHelper.showAd(Gravity.BOTTOM, 0, 0, NativeAdHelper.TYPE_TIMER);
        idle(1000);
        assertNotNull("the timer ignores NTV_CD", adView(game, NATIVE));

        // The feed follows the same pattern as the native ad: refused within the cooldown after a
        // close, and allowed for TYPE_TIMER.
        FeedAdHelper.showAd(100, 0, 0);
        idle(1000);
        View feed = adView(game, FEED);
        assertNotNull(feed);
        close(feed);
        assertNull(adView(game, FEED));
        FeedAdHelper.showAd(100, 0, 0);
        idle(1000);
        assertNull(adView(game, FEED));
        FeedAdHelper.showAd(100, 0, 0, FeedAdHelper.TYPE_TIMER);
        idle(1000);
        assertNotNull(adView(game, FEED));
    }

    @Test
    public void nativeGoesWhereEachShowAsksAndKeepsShowingRoundAfterRound() {
        MainActivity game = startGame();
        // With no cooldown, every show is allowed, so only where the ad is placed is being
        // checked.
        SPUtils.put("NTV_CD", 0);
        NativeAdHelper.showAd(Gravity.BOTTOM, 0, 0);
        idle(1000);
        // A second show while the ad is already up moves it. The margin argument 20 becomes a top
        // margin of 20 dp converted to pixels.
        NativeAdHelper.showAd(Gravity.TOP | Gravity.END, 10, 20);
        idle(1000);
        FrameLayout.LayoutParams at = AdJobsTest.only(game, NATIVE);
        assertEquals(Gravity.TOP | Gravity.END, at.gravity);
        assertEquals(SizeUtils.dp2px(20), at.topMargin);

        // the game activity recreated; then shown again and again without a hide
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Seven shows in a row with no hide in between must never leave more than one native view
        // in the new activity.
        for (int round = 1; round <= 7; round++) {
            NativeAdHelper.showAd(Gravity.BOTTOM, 0, 0);
            idle(1000);
            assertEquals("round " + round, 1, ads(again, NATIVE).size());
        }
    }

    @Test
    public void dialogNativeKeepsShowingWhenLeftWithBack() {
        MainActivity game = startGame();
        SPUtils.put("NTV_CD", 0);
        for (int round = 1; round <= 7; round++) {
            // a plain (not relative) LEFT takes its margin too
            NativeDialogAdHelper.showAd(Gravity.LEFT | Gravity.CENTER_VERTICAL, 10, 0);
            idle(600);
            // Each dialog show starts AdBaseActivity from the game. The test builds that activity
            // from the recorded intent, since Robolectric does not start it by itself.
            Intent next = shadowOf(game).getNextStartedActivity();
            assertNotNull("round " + round, next);
            ActivityController<AdBaseActivity> dialog = Robolectric.buildActivity(AdBaseActivity.class, next).setup();
            idle(600);
            assertEquals("round " + round, SizeUtils.dp2px(10), AdJobsTest.only(dialog.get(), NATIVE).leftMargin);
            dialog.get().onBackPressed();
            // The dialog activity is torn down and a new game activity is built, so that every
            // round starts from a fresh game screen.
            dialog.pause().stop().destroy();
            game = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
    }

    @Test
    public void feedLoadRetryKeepsThePlace() {
        MainActivity game = startGame();
        // the game hides its native first; that load fails on id "0" and is not retried
        Config.AD_ID_FEED_ARR = new String[]{"0"};
        // With retry off, the hide's preload fails once on id "0" and stops there, instead of
        // retrying into the list set just below.
        FeedAdHelper.isNeedTryLoadAgain = false;
        FeedAdHelper.hideAd();
        idle(100);
        FeedAdHelper.isNeedTryLoadAgain = true;
        Config.AD_ID_FEED_ARR = new String[]{"0", "feed_ok"};
        // With the counter at zero, the first load takes "0" and fails, and the retry then takes
        // "feed_ok".
        AdUtils.feedIdLoopNum = 0;
        // Position 3 is bottom centre, which the ad must still have after the retried load.
        XlabHelper.showNativeBannerAd(3, 0, "0");
        idle(300);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, AdJobsTest.only(game, FEED).gravity);
    }

    @Test
    public void normalFeedShowsTheAdItLoadedForThatShow() throws Exception {
        MainActivity game = startGame();
        // FeedAdHelper's turn of the alternation with FeedAdHelper2, and no ad of its own (the
        // preload fails on id "0")
        Field feed1 = FeedAdHelper.class.getDeclaredField("isFeed1");
        feed1.setAccessible(true);
        feed1.set(null, true);
        Config.AD_ID_FEED_ARR = new String[]{"0"};
        FeedAdHelper.isNeedTryLoadAgain = false;
        FeedAdHelper.hideAd();
        idle(100);
        FeedAdHelper.isNeedTryLoadAgain = true;
        Config.AD_ID_FEED_ARR = feedIds;
        // TYPE_TIMER skips the cooldown, so the show itself loads an ad, because the preload above
        // left none.
        FeedAdHelper.showAd(Gravity.BOTTOM, 0, 0, FeedAdHelper.TYPE_TIMER);
        idle(300);
        assertEquals(1, ads(game, FEED).size());
        // After the ad is shown nothing stays loaded, which means the ad loaded for this show was
        // the one put on screen.
        assertFalse("the ad loaded for this show is the one shown", FeedAdHelper.isAdLoaded());
        close(adView(game, FEED));
    }

    @Test
    public void bannerAskedOverAnotherScreenShowsWhenTheGameIsBack() {
        startGame();
        // AdBaseActivity now covers the game, so the banner request comes in while the game is not
        // in front.
        Robolectric.buildActivity(AdBaseActivity.class).setup();
        BannerAdHelper.showAd(Gravity.BOTTOM);
        idle(2000);
        // A new game activity coming to the front is enough for the pending banner to appear, with
        // no second request.
        MainActivity back = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2000);
        assertNotNull(adView(back, BANNER));
    }

    @Test
    public void topBannerFollowsTheGameActivity() {
        MainActivity game = startGame();
        // the first show that finds the ad loaded only loads it
        BannerAdHelper3.showAd(Gravity.TOP);
        idle(1000);
        BannerAdHelper3.showAd(Gravity.TOP);
        idle(1000);
        assertNotNull(adView(game, BANNER));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        BannerAdHelper3.showAd(Gravity.TOP);
        idle(1000);
        assertNotNull("in the game activity now in front", adView(again, BANNER));
    }

    @Test
    public void bannerWaitsAfterCloseAndStopsAtTheCloseCount() {
        MainActivity game = startGame();
        // banner_interval is in seconds and is counted from the last close.
        SPUtils.put("banner_interval", 30);
        BannerAdHelper.showAd(Gravity.BOTTOM);
        idle(1000);
        close(adView(game, BANNER));
        assertNull(adView(game, BANNER));
        // Each close adds one to banner_close_count.
        assertEquals(1, SPUtils.getInt("banner_close_count", 0));
        BannerAdHelper.showAd(Gravity.BOTTOM);
        idle(1000);
        assertNull("within banner_interval of the close", adView(game, BANNER));

        SPUtils.put("banner_interval", 0);
        // A count of 10000 blocks the banner and 9999 does not, so the limit lies between those
        // two values.
        SPUtils.put("banner_close_count", 10000);
        BannerAdHelper.showAd(Gravity.BOTTOM);
        idle(1000);
        assertNull("closed too often", adView(game, BANNER));
        SPUtils.put("banner_close_count", 9999);
        BannerAdHelper.showAd(Gravity.BOTTOM);
        idle(1000);
        assertNotNull(adView(game, BANNER));
    }

    @Test
    public void secondBannerKeepsItsOwnCloseTimeAndCount() {
        MainActivity game = startGame();
        SPUtils.put("banner_interval", 30);
        // closes of an earlier run
        SPUtils.put("BANNER2_SHOW_TIME", System.currentTimeMillis());
        BannerAdHelper2.showAd(Gravity.TOP);
        idle(1000);
        assertNull("within banner_interval of its own close", adView(game, BANNER));
        SPUtils.put("BANNER2_SHOW_TIME", 0L);
        // Clearing the close time alone is not enough here; the close count also blocks, just as
        // it does for the first banner.
        SPUtils.put("banner2_close_count", 10000);
        BannerAdHelper2.showAd(Gravity.TOP);
        idle(1000);
        assertNull("closed too often", adView(game, BANNER));

        SPUtils.put("banner2_close_count", 0);
        BannerAdHelper.showAd(Gravity.BOTTOM);
        idle(1000);
        // Closing the first banner records only its own time and count, which is why the second
        // banner can still show right after.
        close(adView(game, BANNER));
        BannerAdHelper2.showAd(Gravity.TOP);
        idle(1000);
        View second = adView(game, BANNER);
        assertNotNull("banner 1's close does not hold banner 2", second);
        close(second);
        // Each banner's count went up once, by its own close only.
        assertEquals(1, SPUtils.getInt("banner2_close_count", 0));
        assertEquals(1, SPUtils.getInt("banner_close_count", 0));
        SPUtils.put("banner_interval", 0);
        BannerAdHelper2.showAd(Gravity.TOP);
        idle(1000);
        assertNotNull("shown again after its close", adView(game, BANNER));
    }

    @Test
    public void feedInterstitialCoverRollAndHuaweiBox() {
        MainActivity game = startGame();
        // feed_cover 1 turns the cover feature on; after that, only the chance roll decides.
        SPUtils.put("feed_cover", 1);
        // The 0-99 roll opens the cover below the chance; the load and the show each roll.
        SPUtils.put("feed_cover_chance", 0);
        // Three hundred rounds make it unlikely that a roll under chance 0 ever opened the cover
        // without the test noticing. Each hideAd triggers a load, and that load rolls too.
        for (int i = 0; i < 300; i++) {
            FeedAdHelper5.hideAd();
            assertFalse("load roll, chance 0", FeedAdHelper5.isOpenCover);
            idle(10);
            FeedAdHelper5.showAd(Gravity.CENTER, 0, 0, FeedAdHelper5.TYPE_TIMER);
            assertFalse("show roll, chance 0", FeedAdHelper5.isOpenCover);
        }
        SPUtils.put("feed_cover_chance", 100);
        // With chance 100, every roll of 0 to 99 falls below it, so the load opens the cover.
        FeedAdHelper5.hideAd();
        assertTrue("load roll, chance 100", FeedAdHelper5.isOpenCover);

        SPUtils.put("feed_cover", 0);
        Bundle metaData = metaData();
        // Under this channel, with the cover off, the feed interstitial is drawn in a fixed box:
        // full width and 350 dp high in portrait, centred.
        metaData.putString("AS_CHANNEL", "huawei");
        try {
            FeedAdHelper5.hideAd();
            idle(10);
            FeedAdHelper5.showAd(Gravity.CENTER, 0, 0, FeedAdHelper5.TYPE_TIMER);
            idle(300);
            FrameLayout.LayoutParams box = AdJobsTest.only(game, FEED);
            assertEquals("portrait: full width", ViewGroup.LayoutParams.MATCH_PARENT, box.width);
            assertEquals(SizeUtils.dp2px(350), box.height);
            assertEquals(Gravity.CENTER, box.gravity);
        } finally {
            metaData.putString("AS_CHANNEL", "vivo_vivo");
        }
    }

    @Test
    public void interstitialWaitsForLaunchDistanceAndItlCd() {
        startGame();
        SPUtils.put("ITL_CD", 30);
        // interstitial_show_distance is counted in seconds from app launch; 3600 keeps the first
        // show refused.
        SPUtils.put("interstitial_show_distance", 3600);
        InterstitialAdHelper.showAd(false);
        idle(500);
        // A refused show sets adCallBackFlag to 3, and no dialog opens.
        assertEquals("within an hour of app_launch", 3, InterstitialAdHelper.adCallBackFlag);
        assertNull(shownDialog(INTER));

        SPUtils.put("interstitial_show_distance", 0);
        InterstitialAdHelper.showAd(false);
        idle(500);
        assertNotNull(shownDialog(INTER));
        // Clicking the dialog's positive button closes the interstitial, which sets the flag to 2
        // and starts ITL_CD.
        shownDialog(INTER).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals(2, InterstitialAdHelper.adCallBackFlag);

        InterstitialAdHelper.showAd(false);
        idle(500);
        assertEquals("within ITL_CD", 3, InterstitialAdHelper.adCallBackFlag);
        assertNull(shownDialog(INTER));
        // A TYPE_TIMER show skips ITL_CD and opens the dialog even though the cooldown is still
        // running.
        InterstitialAdHelper.showAd(false, InterstitialAdHelper.TYPE_TIMER);
        idle(500);
        assertNotNull("the timer ignores ITL_CD", shownDialog(INTER));
    }
}
