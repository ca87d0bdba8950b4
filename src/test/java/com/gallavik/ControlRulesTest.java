/*
 * Checks how backstage parameters are applied. Each test builds the backstage JSON with
 * AppTestBase.backstage and feeds it to backstageControl.saveControlData. It then reads the result
 * back through SPUtils, Config, AdUtils or XlabMean. Other tests cover setDefault and the two
 * packed UI parameters, calling the parser methods directly and checking the views after idle.
 * isUseUmeng and isUseUmengControl are static and are changed by the data itself, so each test
 * resets them before and after. The feed id array is also restored, because the feed_id entry
 * replaces it.
 */
package com.gallavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallavik.ad.AdUtils;
import com.gallavik.backstage.backstageControl;
import com.gallavik.backstage.backstageControlMean;
import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The backstage parameter rules: how saveControlData's list is read and applied, the defaults,
 * and the two packed UI parameters (show_text_but, timer_ad_tips).
 */
public class ControlRulesTest extends AppTestBase {

    /**
     * Saved before the test because a feed_id entry replaces Config.AD_ID_FEED_ARR.
     */
    private String[] feedIds;

    @Before
    public void backstageFlags() {
        // Static for the process; every test starts from the state of a fresh start.
        backstageControl.isUseUmeng = true;
        backstageControl.isUseUmengControl = true;
        feedIds = Config.AD_ID_FEED_ARR;
    }

    @After
    public void restore() {
        backstageControl.isUseUmeng = true;
        backstageControl.isUseUmengControl = true;
        Config.AD_ID_FEED_ARR = feedIds;
    }

    @Test
    public void entriesApplyOnlyAfterAFlagHandsControlToTheBackstage() {
        // Entries are read in list order. NTV_CD comes before is_use_umeng_control 0 and is
        // dropped; the entries after it are applied.
        backstageControl.saveControlData(backstage("NTV_CD", "5", "is_use_umeng_control", "0",
                "ITL_CD", "7", "shielded_area", "[\"cn\"]", "feed_id", "f1,f2,f3"));
        assertEquals("an entry before the switch is dropped", -1, SPUtils.getInt("NTV_CD", -1));
        assertEquals(7, SPUtils.getInt("ITL_CD", -1));
        assertFalse("stored where the shielded-area check reads it", XlabMean.notInShieldedAreaMean());
        // The comma-separated feed_id value becomes a new array of three ids.
        assertEquals(3, Config.AD_ID_FEED_ARR.length);
        assertEquals("f3", Config.AD_ID_FEED_ARR[2]);

        // Umeng control back on: init_umeng_change 0 hands over, 100 keeps Umeng (drops the rest).
        backstageControl.saveControlData(backstage("is_use_umeng_control", "1", "init_umeng_change", "0",
                "HITL_CD", "4"));
        assertEquals(4, SPUtils.getInt("HITL_CD", -1));
        // With init_umeng_change 100, the entries after it are dropped, so HITL_CD stays 4.
        backstageControl.saveControlData(backstage("init_umeng_change", "100", "HITL_CD", "9"));
        assertEquals(4, SPUtils.getInt("HITL_CD", -1));
    }

    @Test
    public void keysMatchBareOrWithVersionAndChannelSuffix() {
        // A key may carry a suffix of version and channel. Only the full suffix this build expects
        // is matched; other versions and a partial suffix are skipped.
        backstageControl.saveControlData(backstage("is_use_umeng_control", "0",
                "NTV_CD_105_vivo_vivo", "6", "ITL_CD_104_vivo_vivo", "9", "HITL_CD_105_vivo", "9"));
        assertEquals(6, SPUtils.getInt("NTV_CD", -1));
        assertEquals("another version's key is ignored", -1, SPUtils.getInt("ITL_CD", -1));
        assertEquals("a half suffix is ignored", -1, SPUtils.getInt("HITL_CD", -1));
    }

    @Test
    public void aMalformedListOrValueStopsTheRest() {
        // Entries are applied one at a time, so ITL_CD is stored before the bad NTV_CD value stops
        // everything after it.
        backstageControl.saveControlData(backstage("is_use_umeng_control", "0", "ITL_CD", "7",
                "NTV_CD", "abc", "HITL_CD", "4"));
        assertEquals(7, SPUtils.getInt("ITL_CD", -1));
        assertEquals(-1, SPUtils.getInt("NTV_CD", -1));
        assertEquals("entries after the bad value are not applied", -1, SPUtils.getInt("HITL_CD", -1));

        // No "data" field, or data that is no JSON array: nothing is applied and nothing throws.
        backstageControl.saveControlData("{\"list\":\"[{\\\"param_key\\\":\\\"HITL_CD\\\",\\\"param_value\\\":\\\"4\\\"}]\"}");
        backstageControl.saveControlData("{\"data\":\"HITL_CD=4\"}");
        backstageControl.saveControlData("not json");
        assertEquals(-1, SPUtils.getInt("HITL_CD", -1));
    }

    @Test
    public void setDefaultStoresTheDefaultsTheReadersUse() {
        backstageControl.saveControlData(backstage("is_use_umeng_control", "0", "NTV_CD", "5",
                "native_use_dialog", "1", "is_examine", "1", "kaiping_key", "0", "open_square", "0"));
        assertTrue(XlabMean.checkNeedDialog());
        assertTrue(AdUtils.isExamine());
        assertFalse(SPUtils.getBoolean("kaiping_key", true));

        // setDefault overwrites what the backstage stored, and the checks read it back through the
        // same getters the ad code uses.
        backstageControl.setDefault();
        assertEquals(30, SPUtils.getInt("NTV_CD", -1));
        assertEquals(30, SPUtils.getInt("ITL_CD", -1));
        assertFalse(XlabMean.checkNeedDialog());
        assertFalse(AdUtils.isExamine());
        assertTrue(SPUtils.getBoolean("kaiping_key", false));
        assertEquals(1, SPUtils.getInt("open_square", -1));
        // An empty shielded_area is not parsed as a list and counts as shielded nowhere.
        assertEquals("", SPUtils.getString("shielded_area", null));
        assertTrue(XlabMean.notInShieldedAreaMean());
    }

    private static View setButBar(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View bar = content.findViewById(R.id.gromore_but_layout);
        // The layout found by id sits two levels below the frame that is positioned, so the frame
        // is its grandparent; null when the bar is absent.
        return bar == null ? null : (View) bar.getParent().getParent();
    }

    @Test
    public void showTextButUnpacksDelayGravityTypeOncePerProcess() {
        Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 5213: delay 5 s, gravity 2 (centre), type 1 (gromore buttons), colour 3.
        backstageControlMean.ControlMean("show_text_but", "", 5213);
        // At 6990 ms the bar is not there yet; by 7010 ms it is, so it appears after the 5 s delay
        // plus the further 2 s.
        idle(6990);
        assertNull("not before 5 s + the 2 s of showTextBut", setButBar(game));
        idle(20);
        View bar = setButBar(game);
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) bar.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, game.findViewById(R.id.gromore_but_layout).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.use_but).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.oppo_but_layout).getVisibility());

        XlabHelper.hideTextBut("");
        idle(2000);
        assertNull(game.findViewById(R.id.gromore_but_layout));
        // A second value once the bar is hidden brings nothing back, because the bar is set up
        // only once per process.
        backstageControlMean.ControlMean("show_text_but", "", 1100);
        idle(4000);
        assertNull("only once per process", game.findViewById(R.id.oppo_but_layout));
    }

    private static TextView countdown(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Searches only the direct children of the content view for the countdown text, and
        // returns null once it is gone.
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().endsWith("秒后展示广告")) {
                return (TextView) child;
            }
        }
        return null;
    }

    @Test
    public void timerAdTipsNeedsCdGravityAndColour() {
        Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A value with no "_" is dropped quietly, and no countdown appears.
        backstageControlMean.exeTimerAdTips("5");
        idle(200);
        assertNull("a value without _ is rejected", countdown(game));
        try {
            // A value with only two parts throws ArrayIndexOutOfBoundsException out of
            // exeTimerAdTips to the caller.
            backstageControlMean.exeTimerAdTips("5_2");
            fail("a value with two parts throws to the caller");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        idle(200);
        assertNull(countdown(game));

        // The backstage route: "cd_gravity_colour".
        backstageControl.saveControlData(backstage("is_use_umeng_control", "0", "timer_ad_tips", "3_3_2"));
        idle(100);
        TextView tips = countdown(game);
        assertEquals("3秒后展示广告", tips.getText().toString());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) tips.getLayoutParams()).gravity);
        assertEquals(android.graphics.Color.RED, tips.getCurrentTextColor());
        // After 3.1 s the countdown has reached 0 and the view is removed.
        idle(3100);
        assertNull("gone at 0", countdown(game));
    }
}
