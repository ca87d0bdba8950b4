/*
 * Drives the game's services through XlabHelper and backstageControl inside Robolectric, then
 * checks the results in SPUtils settings, callback flags, on-screen views, toasts and shadow media
 * players. Pay tests click the game, find the pay screen among the started activity intents, build
 * it from that intent and click its views by their text. Answers that may come after the click
 * returns are polled for up to 3 s. Backstage payloads made by backstage(...) go to
 * saveControlData, and the test then reads the keys the ad code reads. Static state a test changes
 * (native ids, System.out, the pay result) is restored in finally blocks.
 */
package com.gallavik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallavik.backstage.backstageControl;
import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.hcrzzrr.R;
import com.gallavik.utils.SPUtils;
import com.gallavik.zay.ZayActivity;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Pay, events, remote parameters, queries, toasts and sound, as the game reaches them. */
public class GameServicesTest extends AppTestBase {

    // The stand-in answers unpaid; Pay and Cancel both end as "not paid"
    @Test
    public void payAnswersNotPaidToEveryCaller() throws Exception {
        MainActivity game = startGame();

        // payCallBack is already 1 right after the click, before the pay screen has answered.
        game.findViewById(R.id.btn_pay).performClick();
        assertEquals(1, XlabHelper.payCallBack());
        // This must follow the click, because openedPayScreen consumes started-activity intents
        // until it meets the pay screen.
        ZayActivity zay = openedPayScreen();
        assertTrue(texts(zay).containsAll(List.of("商品：测试物品", "价格：1")));
        click(zay, "取消");
        assertTrue(zay.isFinishing());
        // The flag may change after the click returns, so it is polled rather than asserted once.
        await(() -> XlabHelper.payCallBack() == 3);

        // The queue takes the boolean answer; poll with a 2 s timeout waits for it, and a null
        // there would mean no answer came.
        BlockingQueue<Boolean> answers = new LinkedBlockingQueue<>();
        XlabHelper.showPay("金币", "6", "1", answers::add);
        assertEquals(1, XlabHelper.payCallBack());
        zay = openedPayScreen();
        assertTrue(texts(zay).containsAll(List.of("商品：金币", "价格：6")));
        click(zay, "支付");
        idle(100);
        assertTrue(zay.isFinishing());
        assertEquals(Boolean.FALSE, answers.poll(2, TimeUnit.SECONDS));
        await(() -> XlabHelper.payCallBack() == 3);

        // showPayImpl answers through the game's native callback
        GameNative.load();
        // Standard output is redirected so the line printed by the native callback can be
        // searched; the finally restores it even when the wait times out.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            XlabHelper.showPayImpl("钻石", "12", "1");
            click(openedPayScreen(), "支付");
            idle(100);
            await(() -> printed.toString().contains("payRewarded false"));
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void paidAnswerRewardsTheGame() throws Exception {
        startGame();
        BlockingQueue<Boolean> answers = new LinkedBlockingQueue<>();
        // The pay result is reset in finally so later tests get the unpaid answer even if the
        // click fails.
        VivoUnionSDK.setPayResult(true);
        try {
            XlabHelper.showPay("金币", "6", "1", answers::add);
            click(openedPayScreen(), "支付");
            idle(100);
        } finally {
            VivoUnionSDK.setPayResult(false);
        }
        assertEquals(Boolean.TRUE, answers.poll(2, TimeUnit.SECONDS));
        // Flag 2 marks a paid answer, unlike the 3 seen for cancel and unpaid.
        await(() -> XlabHelper.payCallBack() == 2);
    }

    // Register once per install, next-day stay only the day after install; events reach the hook
    @Test
    public void eventsRegisterOnceAndCountTheNextDay() {
        // With the install time set to now, register is stored but the next-day flag is not, since
        // today is not the day after install.
        setInstallTime(System.currentTimeMillis());
        XlabHelper.onEventRegister();
        assertTrue(SPUtils.getBoolean("register"));
        assertFalse(SPUtils.getBoolean("onNextDayStay"));

        // the calendar day after install, year included: a year and a day ago is not it
        Calendar yesterday = Calendar.getInstance();
        // Yesterday at noon, moved back one year: the same month and day, so only the year check
        // can reject it; noon keeps the date from shifting near midnight.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 12);
        yesterday.add(Calendar.YEAR, -1);
        setInstallTime(yesterday.getTimeInMillis());
        XlabHelper.onEventRegister();
        assertFalse(SPUtils.getBoolean("onNextDayStay"));
        // Moving the year forward again gives exactly the calendar day after install.
        yesterday.add(Calendar.YEAR, 1);
        setInstallTime(yesterday.getTimeInMillis());
        XlabHelper.onEventRegister();
        assertTrue(SPUtils.getBoolean("register"));
        assertTrue(SPUtils.getBoolean("onNextDayStay"));

        // custom and purchase events run through UpEventUtil to the vivo build's (empty) event log
        XlabHelper.onEventPurchase();
        // These calls assert nothing; the test only requires that they run without throwing.
        XlabHelper.onEventCustom("OPEN_GAME");
        XlabHelper.onEventCustom(1, "OPEN_GAME");
        XlabHelper.onEventCustom("OPEN_GAME", "USER", "TOM");
        XlabHelper.onEventCustom(2, "OPEN_GAME", "USER", "TOM");
    }

    // Defaults at start-up, then each backstage value where the ad code reads it
    @Test
    public void remoteParametersAreStoredWhereTheAdsReadThem() {
        // The array is kept so the finally can restore it, because a native_id value replaces the
        // static Config array.
        String[] nativeIds = Config.AD_ID_NATIVE_ARR;
        try {
            // The expected defaults are NTV_CD 30, native_use_dialog "0", kaiping_key true and
            // open_square 1, with the native ids left as they were.
            Xlab.initUmeng(RuntimeEnvironment.getApplication());
            assertEquals(30, SPUtils.getInt("NTV_CD", -1));
            assertEquals("0", SPUtils.getString("native_use_dialog", null));
            assertTrue(SPUtils.getBoolean("kaiping_key", false));
            assertEquals(1, SPUtils.getInt("open_square", -1));
            assertArrayEquals(nativeIds, Config.AD_ID_NATIVE_ARR);

            // A key ending in "_105_" plus the channel is stored under its bare name, so
            // ITL_CD_105_<channel> = 7 is read back as ITL_CD.
            String suffix = "_" + 105 + "_" + Config.CHANNEL;
            backstageControl.saveControlData(backstage("is_use_umeng_control", "0", "NTV_CD", "12",
                    "native_use_dialog", "1", "kaiping_key", "0", "AUTH", "北京", "native_id", "n1,n2",
                    "ITL_CD" + suffix, "7", "entice_click_time", "3"));
            assertEquals(12, SPUtils.getInt("NTV_CD", -1));
            assertEquals("1", SPUtils.getString("native_use_dialog", null));
            assertFalse(SPUtils.getBoolean("kaiping_key", true));
            // The AUTH value is stored under AUTH_CITY, not AUTH.
            assertEquals("北京", SPUtils.getString("AUTH_CITY", null));
            assertArrayEquals(new String[]{"n1", "n2"}, Config.AD_ID_NATIVE_ARR);
            assertEquals(7, SPUtils.getInt("ITL_CD", -1));
            // The answer "3" is the entice_click_time value, returned here for the argument "any".
            assertEquals("3", XlabHelper.getControlParameters("any"));
        } finally {
            Config.AD_ID_NATIVE_ARR = nativeIds;
        }
    }

    @Test
    public void remoteParametersFollowTheControlFlagsAndStopAtBadValues() {
        // both use-Umeng flags on: backstage values are not applied
        backstageControl.saveControlData(backstage("is_use_umeng_control", "1", "init_umeng_change", "100",
                "NTV_CD", "5"));
        // The -1 default shows NTV_CD was not stored at all.
        assertEquals(-1, SPUtils.getInt("NTV_CD", -1));

        // A truncated JSON payload must not throw and must store nothing.
        backstageControl.saveControlData("{\"data\":\"[{\\\"param_key\\\"");
        backstageControl.saveControlData(backstage("is_use_umeng_control", "0", "HITL_CD", "x",
                "NTV_CD", "5"));
        // The bad value "x" for HITL_CD also keeps NTV_CD, which comes after it, from being
        // stored.
        assertEquals(-1, SPUtils.getInt("HITL_CD", -1));
        assertEquals(-1, SPUtils.getInt("NTV_CD", -1));
        // The same NTV_CD value is stored when no control flag is set and no value is bad.
        backstageControl.saveControlData(backstage("NTV_CD", "5"));
        assertEquals(5, SPUtils.getInt("NTV_CD", -1));
    }

    // timer_ad_tips "cd_gravity_colour" counts down on the game, then shows the feed interstitial
    @Test
    public void timerAdTipsCountsDownThenShowsTheFeedAd() {
        MainActivity game = startGame();
        backstageControl.saveControlData(backstage("is_use_umeng_control", "0", "timer_ad_tips", "3_2_1"));
        // The short idle lets the posted countdown view be added to the game's window.
        idle(150);
        TextView tips = findText(game.getWindow().getDecorView(), "3秒后展示广告");
        assertNotNull(tips);
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) tips.getLayoutParams()).gravity);
        assertEquals(Color.WHITE, tips.getCurrentTextColor());
        // After one second the countdown text drops from 3 to 2.
        idle(1000);
        assertEquals("2秒后展示广告", tips.getText().toString());
        // A further 2.1 s passes the 3 s countdown, so the tip is removed and a feed ad is on
        // screen.
        idle(2100);
        assertNull(tips.getParent());
        assertTrue(texts(game).stream().anyMatch(t -> t.startsWith("原生广告 feed_")));
    }

    // Values from Config and the stored settings
    @Test
    public void queriesAnswerFromConfigAndSettings() {
        assertEquals("vivo", XlabHelper.getChannelName());

        // With no shielded_area stored, any city is outside the shielded area.
        assertTrue(XlabHelper.notInShieldedArea());
        SPUtils.put("AS_CITY", "深圳");
        // The city 深圳 matches the entry "深 圳", so the space in the stored entry does not prevent a
        // match.
        backstageControl.saveControlData(backstage("is_use_umeng_control", "0", "shielded_area", "[\"北京\",\"深 圳\"]"));
        assertFalse(XlabHelper.notInShieldedArea());
        SPUtils.put("AS_CITY", "广州");
        assertTrue(XlabHelper.notInShieldedArea());
        // The entry "cn" shields the city 广州 as well.
        backstageControl.saveControlData(backstage("shielded_area", "[\"cn\"]"));
        assertFalse(XlabHelper.notInShieldedArea());
        // A malformed list makes the check answer false.
        backstageControl.saveControlData(backstage("shielded_area", "[北京"));
        assertFalse(XlabHelper.notInShieldedArea());

        assertFalse(XlabHelper.isRemoveAllAd());
        // Removing all ads follows only this switch being false.
        SPUtils.put("game_control_ad_switch", false);
        assertTrue(XlabHelper.isRemoveAllAd());
    }

    // The net check is cached for 5 s; a toast within dt of the last one is dropped
    @Test
    public void netCheckIsCachedAndToastsAreRateLimited() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(XlabHelper.GetConnectNet(false));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The answer stays false after the network connects, because the first result is cached
        // for 5 s.
        assertFalse(XlabHelper.GetConnectNet(false));

        // The second toast comes within 3000 ms of the first, so only one toast is shown.
        XlabHelper.showToast("第一条", 3000);
        XlabHelper.showToast("第二条", 3000);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("第一条", ShadowToast.getTextOfLatestToast());
    }

    // Assets/name plays (looping when asked); a new sound, stopSound and the game's onStop stop it
    @Test
    public void soundPlaysFromAssetsAndStops() {
        List<MediaPlayer> players = new ArrayList<>();
        // any asset is a 200 ms sound to the shadow player
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // Players are recorded in the order they are created, so indices 0, 1 and 2 are the first,
        // second and third plays.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        XlabHelper.playSound("click.wav", true);
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertTrue(players.get(0).isLooping());
        // Playing a new sound takes the previous player to END before the new one starts.
        XlabHelper.playSound("click.wav", false);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());
        assertFalse(players.get(1).isLooping());
        XlabHelper.stopSound();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());

        // A missing asset creates no player, so the count stays at 2.
        XlabHelper.playSound("missing.wav", false);
        assertEquals(2, players.size());

        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        XlabHelper.playSound("click.wav", true);
        // Pause comes before stop, as in the activity lifecycle, and the stop ends the looping
        // third player.
        game.pause().stop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(2)).getState());
    }

    // ---- helpers ----

    private static void setInstallTime(long time) {
        Context app = RuntimeEnvironment.getApplication();
        // Writes firstInstallTime into the package info that Robolectric's package manager returns
        // for this app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = time;
    }

    /**
     * Started intents that are not the pay screen are skipped and consumed; a null means the queue
     * ran out, and the assertion fails.
     */
    private static ZayActivity openedPayScreen() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !ZayActivity.class.getName().equals(intent.getComponent().getClassName()));
        assertNotNull("pay screen started", intent);
        return Robolectric.buildActivity(ZayActivity.class, intent).setup().get();
    }

    /**
     * Polls every 10 ms and fails with "timed out" once 3 s have passed.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static void click(android.app.Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
    }

    private static List<String> texts(android.app.Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * The walk is depth-first, so texts are collected in view-tree order.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
