package com.gallavik.internal;

import com.gallavik.Config;
import com.gallavik.XlabHelper;
import com.gallavik.ad.AdConstants;
import com.gallavik.backstage.backstageControlMean;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;

/**
 * Stores the remote parameters that backstageControl hands over, one setter per key, under the key
 * and type their readers use. A null value (setDefault) stores the readers' own default.
 */
public class Umeng {
    private static final String TAG = "Umeng.";

    // A non-numeric value throws NumberFormatException up to backstageControl.saveControlData.
    private static void putInt(String key, String value, int def) {
        LogUtils.d(TAG + key + "=" + value);
        // Stored as an int, so readers must read it as one. Example: "30" stores 30, and null
        // under ITL_CD stores the local interval.
        SPUtils.put(key, value == null ? def : Integer.parseInt(value));
    }

    private static void putString(String key, String value, String def) {
        LogUtils.d(TAG + key + "=" + value);
        // An empty string is stored as is; only null falls back to def.
        SPUtils.put(key, value == null ? def : value);
    }

    // Ad ids: a comma separated list replaces the Config ids, null keeps them.
    private static String[] ids(String value, String[] def) {
        // Example: "a,b," gives {a, b}, and "a, b" keeps the space in " b". An empty string gives
        // a single empty id, not the old ones.
        return value == null ? def : value.split(",");
    }

    //冷却时间(秒)
    public static void getItlCd(String value) {
        // All three cooldowns fall back to the same local interval.
        putInt("ITL_CD", value, AdConstants.getLocalNtvInterval());
    }

    public static void getNtvCd(String value) {
        putInt("NTV_CD", value, AdConstants.getLocalNtvInterval());
    }

    public static void getHitlCd(String value) {
        putInt("HITL_CD", value, AdConstants.getLocalNtvInterval());
    }

    //开屏广告开关,"1"为开
    public static void getKaipingKey(String value) {
        LogUtils.d(TAG + "kaiping_key=" + value);
        // null counts as on. Of the given values only "1" is on, so "0" or "true" store false.
        SPUtils.put("kaiping_key", value == null || "1".equals(value));
    }

    //实名认证城市
    public static void getAuth(String value) {
        putString("AUTH_CITY", value, "");
    }

    public static void getShieldedArea(String value) {
        putString("shielded_area", value, "");
    }

    public static void getEnticeClickTime(String value) {
        putString("entice_click_time", value, "");
    }

    public static void getFeedCloseSize(String value) {
        // Kept as a string, default included. A non-numeric value is stored without error, unlike
        // the putInt keys.
        putString("feed_close_size", value, "0");
    }

    public static void getFeedDelayShowClose(String value) {
        putString("feed_delay_show_close", value, "0");
    }

    public static void getNativeIsUseDialog(String value) {
        putString("native_use_dialog", value, "0");
    }

    public static void isNativeSpotUseFeed(String value) {
        putString("is_native_spot_use_feed", value, "");
    }

    public static void isExamine(String value) {
        putString("is_examine", value, "");
    }

    //原生定时广告的显示范围,NativeAdTimer读取
    public static void getNativeShowDistance(String value) {
        putInt("native_show_scope", value, 0);
    }

    public static void getNativeInterval(String value) {
        putInt("native_interval", value, 0);
    }

    public static void getInterstitialShowDistance(String value) {
        putInt("interstitial_show_distance", value, 0);
    }

    public static void getInterstitialInterval(String value) {
        putInt("interstitial_interval", value, 0);
    }

    public static void getBannerInterval(String value) {
        putInt("banner_interval", value, 0);
    }

    public static void getHalfInterstitialInterval(String value) {
        putInt("half_interstitial_interval", value, 0);
    }

    public static void getHalfInterstitialShowDistance(String value) {
        putInt("half_interstitial_show_distance", value, 0);
    }

    public static void getFeedCloseChance(String value) {
        putInt("feed_close_chance", value, 0);
    }

    public static void getFeedCoverChance(String value) {
        putInt("feed_cover_chance", value, 0);
    }

    public static void getFeedCoverChanceSquare(String value) {
        putInt("feed_cover_chance_square", value, 0);
    }

    public static void getFeedCoverChanceInsert(String value) {
        putInt("feed_cover_chance_insert", value, 0);
    }

    public static void getFeedCoverChanceBanner(String value) {
        putInt("feed_cover_chance_banner", value, 0);
    }

    public static void getFeedSquareCloseChance(String value) {
        putInt("feed_close_chance_square", value, 0);
    }

    public static void getFeedInsertCloseChance(String value) {
        putInt("feed_close_chance_insert", value, 0);
    }

    public static void getFeedBannerCloseChance(String value) {
        putInt("feed_close_chance_banner", value, 0);
    }

    public static void getFeedRefreshBanner(String value) {
        putInt("feed_refresh_banner", value, 0);
    }

    public static void getFeedRefreshSquare(String value) {
        putInt("feed_refresh_square", value, 0);
    }

    public static void getFeedCover(String value) {
        putInt("feed_cover", value, 0);
    }

    public static void getKaipingRate(String value) {
        putInt("kaiping_rate", value, 0);
    }

    public static void getClickScreenNum(String value) {
        // The key comes from XlabHelper.CLICK_SCREEN_NUM, not a literal.
        putInt(XlabHelper.CLICK_SCREEN_NUM, value, 0);
    }

    public static void getSpotValid(String value) {
        putInt("spot_valid", value, 0);
    }

    public static void getSpotValidChance(String value) {
        putInt("spot_valid_chance", value, 0);
    }

    public static void getFeedBannerUi(String value) {
        putInt("feed_banner_ui", value, 0);
    }

    public static void getNativeAndBannerModel(String value) {
        putInt("native_and_banner_model", value, 0);
    }

    public static void getAdControl(String value) {
        putInt("AdControl", value, 0);
    }

    public static void getUseInterstitialType(String value) {
        putInt("use_interstitial_type", value, 0);
    }

    public static void getIsShowFeedSplash(String value) {
        putInt("is_show_feed_splash", value, 0);
    }

    public static void getFirstShowAdCD(String value) {
        putInt("first_show_ad_cd", value, 0);
    }

    public static void getOpenSquare(String value) {
        // Defaults to 1, unlike the other int keys here, which default to 0.
        putInt("open_square", value, 1);
    }

    public static void getNativityTimerUseFeed(String value) {
        putInt("nativity_timer_use_feed", value, 0);
    }

    public static void getNotNetCanPlay(String value) {
        putInt("not_net_can_play", value, 0);
    }

    public static void isShowNativityClose(String value) {
        putInt("is_show_nativity_close", value, 0);
    }

    public static void twoAdInsertChance(String value) {
        putInt("two_ad_insert_chance", value, 0);
    }

    public static void bannerRefresh(String value) {
        putInt("banner_refresh", value, 0);
    }

    public static void fullScreenDownOrClick(String value) {
        putInt("full_screen_down_or_click", value, 0);
    }

    public static void getSquareInterval(String value) {
        putInt("square_interval", value, 0);
    }

    public static void getSquareShowDistance(String value) {
        putInt("square_show_distance", value, 0);
    }

    public static void showTextButInMain(String value) {
        putInt("show_text_but", value, 0);
    }

    public static void setFeedNativeClosePosition(String value) {
        putInt("feed_native_close_position", value, 0);
    }

    //"1"打开日志,其他关闭
    public static void getOpenDebug(String value) {
        // Called with null, this also turns logging off.
        LogUtils.setDebug("1".equals(value));
    }

    //倒计时广告提示,格式"cd_gravity_colour"
    public static void showTimerAdTips(String value) {
        // null leaves the tips alone. A value is passed on and not stored here.
        if (value != null) backstageControlMean.ControlMean("timer_ad_tips", value, 0);
    }

    public static void getNativeId(String value) {
        // Changes Config in memory only. Nothing is stored, so each start uses Config's own ids
        // until this runs again.
        Config.AD_ID_NATIVE_ARR = ids(value, Config.AD_ID_NATIVE_ARR);
    }

    public static void getFeedId(String value) {
        Config.AD_ID_FEED_ARR = ids(value, Config.AD_ID_FEED_ARR);
    }

    public static void getInterId(String value) {
        Config.AD_ID_INTER_ARR = ids(value, Config.AD_ID_INTER_ARR);
    }

    public static void getHalfInterId(String value) {
        Config.AD_ID_HALFINTER_ARR = ids(value, Config.AD_ID_HALFINTER_ARR);
    }

    public static void getRewardId(String value) {
        Config.AD_ID_REWARD_ARR = ids(value, Config.AD_ID_REWARD_ARR);
    }

    public static void getBannerId(String value) {
        Config.AD_ID_BANNER_ARR = ids(value, Config.AD_ID_BANNER_ARR);
    }
}
