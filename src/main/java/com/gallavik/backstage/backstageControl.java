/*
 * Applies remotely delivered key/value settings to the Umeng class. saveControlData unpacks a JSON
 * payload into param_key/param_value pairs and feeds each pair, in order, to controlMean.
 * controlMean first updates two static gate flags and then forwards the pair to setPara only while
 * at least one of those flags is false. setPara matches the key against a fixed set of names,
 * accepting either the bare name or the name with a version-code and channel suffix, and passes
 * the value to the matching Umeng method. setDefault calls the same Umeng methods with null
 * instead of a value.
 */
package com.gallavik.backstage;

import com.gallavik.Config;
import com.gallavik.internal.Umeng;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class backstageControl {
    private static final String TAG = "backstageControl.";
    /**
     * Gate flag, set from "init_umeng_change". Together with isUseUmengControl it decides in
     * controlMean whether a pair reaches setPara: pairs are skipped only while both flags are
     * true.
     */
    public static boolean isUseUmeng = true;
    /**
     * Second gate flag, set from "is_use_umeng_control".
     */
    public static boolean isUseUmengControl = true;
    public static boolean isCheckBackstageOver = false;

    /**
     * Expects a JSON object whose "data" field is a string holding a JSON array of objects with
     * "param_key" and "param_value". Pairs are applied in array order, so a gate key placed early
     * changes how later pairs in the same payload are handled.
     */
    public static void saveControlData(String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);
            String list = jsonObj.getString("data");

            LogUtils.d(TAG + "saveControlData,data=" + list);

            if (list == null) return;

            // "data" is itself JSON text, so it is parsed a second time as an array.
            JSONArray array = new JSONArray(list);
            for (int j = 0; j < array.length(); j++) {
                // Both fields are required on every element. A missing field or a bad number
                // inside controlMean throws, which ends the loop at that element. Pairs already
                // applied stay applied, and the error is only logged.
                controlMean(
                        array.getJSONObject(j).getString("param_key"),
                        array.getJSONObject(j).getString("param_value")
                );
            }

        } catch (Exception e) {
            LogUtils.e(TAG + "saveControlData error,e=" + e);
        }
    }

    public static void controlMean(String key, String value) {

        // suffix is only logged here; isTheKey builds its own copy for matching.
        String suffix = "_" + AppUtils.getAppVersionCode() + "_" + Config.CHANNEL;
        LogUtils.d(TAG + "suffix=" + suffix);

        // The value is parsed as an int. A non-numeric value throws NumberFormatException out of
        // controlMean, which stops saveControlData's loop.
        if (isTheKey(key, "is_use_umeng_control")) {
            LogUtils.d(TAG + "is_use_umeng_control is " + value);

            // Zero disables; any other number, including a negative one, enables.
            if (Integer.valueOf(value) == 0) {
                isUseUmengControl = false;
            } else {
                isUseUmengControl = true;
            }
        }

        if (isTheKey(key, "init_umeng_change")) {
            LogUtils.d(TAG + "init_umeng_change is " + value);

            // Percent chance that isUseUmeng becomes true, drawn anew each time this key arrives.
            int chance = Integer.valueOf(value);

            // 0 and 100 are settled directly, so no random draw is made at the extremes.
            if (chance == 0) isUseUmeng = false;
            else if (chance == 100) isUseUmeng = true;
            else {
                // random falls in 0..99, so with chance 30 the values 0 to 29 give true, about 30
                // percent of draws. A chance above 100 always yields true, and a negative one
                // always yields false.
                int random = (int) (Math.random() * 100);
                if (random < chance) {
                    LogUtils.e(TAG + "isChanceYminit return true");
                    isUseUmeng = true;
                } else {
                    LogUtils.e(TAG + "isChanceYminit return false");
                    isUseUmeng = false;
                }
            }
        }

        // Both flags are updated above before this test, so a gate key in this same pair already
        // counts. With the defaults, both true, every pair returns here and setPara is not reached
        // until a gate key turns one flag off.
        if (isUseUmengControl && isUseUmeng) return;
        setPara(key, value);
    }

    /**
     * Passes null to each Umeng method that setPara can call, in the same order; what null means
     * is decided inside each method. A key added to setPara needs a matching line here.
     */
    public static void setDefault() {
        Umeng.getItlCd(null);

        Umeng.getNtvCd(null);

        Umeng.getKaipingKey(null);

        Umeng.getAuth(null);

        Umeng.getShieldedArea(null);

        Umeng.getNativeShowDistance(null);

        Umeng.getNativeInterval(null);

        Umeng.getInterstitialShowDistance(null);

        Umeng.getInterstitialInterval(null);

        Umeng.getBannerInterval(null);

        Umeng.getEnticeClickTime(null);

        Umeng.getFeedCloseSize(null);

        Umeng.getFeedDelayShowClose(null);

        Umeng.getNativeIsUseDialog(null);

        Umeng.getHitlCd(null);

        Umeng.getHalfInterstitialInterval(null);

        Umeng.getHalfInterstitialShowDistance(null);

        Umeng.getFeedCloseChance(null);

        Umeng.getFeedCoverChance(null);

        Umeng.getFeedCoverChanceSquare(null);

        Umeng.getFeedCoverChanceInsert(null);

        Umeng.getFeedCoverChanceBanner(null);

        Umeng.getFeedSquareCloseChance(null);

        Umeng.getFeedInsertCloseChance(null);

        Umeng.getFeedBannerCloseChance(null);

        Umeng.getFeedRefreshBanner(null);

        Umeng.getFeedRefreshSquare(null);

        Umeng.getFeedCover(null);

        Umeng.getKaipingRate(null);

        Umeng.getNativeId(null);

        Umeng.getFeedId(null);

        Umeng.getInterId(null);

        Umeng.getHalfInterId(null);

        Umeng.getRewardId(null);

        Umeng.getBannerId(null);

        Umeng.getClickScreenNum(null);

        Umeng.getSpotValid(null);

        Umeng.getSpotValidChance(null);

        Umeng.getFeedBannerUi(null);

        Umeng.getNativeAndBannerModel(null);

        Umeng.getAdControl(null);

        Umeng.getUseInterstitialType(null);

        Umeng.getIsShowFeedSplash(null);

        Umeng.getFirstShowAdCD(null);

        Umeng.getOpenSquare(null);

        Umeng.getOpenDebug(null);

        Umeng.getNativityTimerUseFeed(null);

        Umeng.getNotNetCanPlay(null);

        Umeng.isShowNativityClose(null);

        Umeng.isNativeSpotUseFeed(null);

        Umeng.isExamine(null);

        Umeng.twoAdInsertChance(null);

        Umeng.bannerRefresh(null);

        Umeng.fullScreenDownOrClick(null);

        Umeng.getSquareInterval(null);

        Umeng.getSquareShowDistance(null);

        Umeng.showTextButInMain(null);

        Umeng.showTimerAdTips(null);

        Umeng.setFeedNativeClosePosition(null);
    }

    /**
     * Each test is a separate if, not else-if, so the key is compared against every name even
     * after a match. Several keys go to methods whose names differ from the key, such as
     * "open_third_debug" to getOpenDebug, "native_use_dialog" to getNativeIsUseDialog and
     * "show_text_but" to showTextButInMain, so search by the key string when tracing one. A key
     * that matches no name is ignored apart from the opening log line.
     */
    public static void setPara(String key, String value) {
        LogUtils.d(TAG + "Use backstage control");

        if (isTheKey(key, "ITL_CD")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getItlCd(value);//插屏代码位
        }

        if (isTheKey(key, "NTV_CD")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getNtvCd(value);//原生代码位
        }

        if (isTheKey(key, "kaiping_key")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getKaipingKey(value);
        }

        if (isTheKey(key, "AUTH")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getAuth(value);
        }

        if (isTheKey(key, "shielded_area")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getShieldedArea(value);
        }

        if (isTheKey(key, "native_show_distance")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getNativeShowDistance(value);
        }

        if (isTheKey(key, "native_interval")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getNativeInterval(value);
        }

        if (isTheKey(key, "interstitial_show_distance")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getInterstitialShowDistance(value);
        }

        if (isTheKey(key, "interstitial_interval")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getInterstitialInterval(value);
        }

        if (isTheKey(key, "banner_interval")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getBannerInterval(value);
        }

        if (isTheKey(key, "entice_click_time")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getEnticeClickTime(value);
        }

        if (isTheKey(key, "feed_close_size")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getFeedCloseSize(value);//原生关闭大小
        }

        if (isTheKey(key, "feed_delay_show_close")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getFeedDelayShowClose(value);
        }

        if (isTheKey(key, "native_use_dialog")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getNativeIsUseDialog(value);
        }

        if (isTheKey(key, "HITL_CD")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getHitlCd(value);
        }

        if (isTheKey(key, "half_interstitial_interval")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getHalfInterstitialInterval(value);
        }

        if (isTheKey(key, "half_interstitial_show_distance")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getHalfInterstitialShowDistance(value);
        }

        if (isTheKey(key, "feed_close_chance")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getFeedCloseChance(value);//原生关闭概率
        }

        if (isTheKey(key, "feed_cover_chance")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getFeedCoverChance(value);
        }

        if (isTheKey(key, "feed_cover_chance_square")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getFeedCoverChanceSquare(value);
        }

        if (isTheKey(key, "feed_cover_chance_insert")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getFeedCoverChanceInsert(value);
        }

        if (isTheKey(key, "feed_cover_chance_banner")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getFeedCoverChanceBanner(value);
        }

        if (isTheKey(key, "feed_close_chance_square")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getFeedSquareCloseChance(value);
        }

        if (isTheKey(key, "feed_close_chance_insert")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getFeedInsertCloseChance(value);
        }

        if (isTheKey(key, "feed_close_chance_banner")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getFeedBannerCloseChance(value);
        }

        if (isTheKey(key, "feed_refresh_banner")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getFeedRefreshBanner(value);
        }

        if (isTheKey(key, "feed_refresh_square")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getFeedRefreshSquare(value);
        }

        if (isTheKey(key, "feed_cover")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getFeedCover(value);
        }

        if (isTheKey(key, "kaiping_rate")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getKaipingRate(value);
        }

        if (isTheKey(key, "native_id")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getNativeId(value);
        }

        if (isTheKey(key, "feed_id")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getFeedId(value);
        }

        if (isTheKey(key, "inter_id")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getInterId(value);
        }

        if (isTheKey(key, "half_inter_id")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getHalfInterId(value);
        }

        if (isTheKey(key, "reward_id")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getRewardId(value);
        }

        if (isTheKey(key, "click_screen_num")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getClickScreenNum(value);
        }

        if (isTheKey(key, "spot_valid")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getSpotValid(value);
        }

        if (isTheKey(key, "spot_valid_chance")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getSpotValidChance(value);
        }

        if (isTheKey(key, "feed_banner_ui")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getFeedBannerUi(value);
        }

        if (isTheKey(key, "native_and_banner_model")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getNativeAndBannerModel(value);
        }

        if (isTheKey(key, "AdControl")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getAdControl(value);
        }

        if (isTheKey(key, "use_interstitial_type")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getUseInterstitialType(value);
        }

        if (isTheKey(key, "is_show_feed_splash")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getIsShowFeedSplash(value);
        }

        if (isTheKey(key, "first_show_ad_cd")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getFirstShowAdCD(value);
        }

        if (isTheKey(key, "open_square")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getOpenSquare(value);
        }

        if (isTheKey(key, "open_third_debug")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getOpenDebug(value);
        }

        if (isTheKey(key, "nativity_timer_use_feed")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getNativityTimerUseFeed(value);
        }

        if (isTheKey(key, "not_net_can_play")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getNotNetCanPlay(value);
        }

        if (isTheKey(key, "is_show_nativity_close")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.isShowNativityClose(value);
        }

        if (isTheKey(key, "is_native_spot_use_feed")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.isNativeSpotUseFeed(value);
        }

        if (isTheKey(key, "is_examine")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.isExamine(value);
        }

        if (isTheKey(key, "two_ad_insert_chance")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.twoAdInsertChance(value);
        }

        if (isTheKey(key, "banner_refresh")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.bannerRefresh(value);
        }

        if (isTheKey(key, "banner_id")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getBannerId(value);
        }

        if (isTheKey(key, "full_screen_down_or_click")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.fullScreenDownOrClick(value);
        }

        if (isTheKey(key, "square_interval")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getSquareInterval(value);
        }

        if (isTheKey(key, "square_show_distance")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.getSquareShowDistance(value);
        }

        if (isTheKey(key, "show_text_but")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.showTextButInMain(value);
        }

        if (isTheKey(key, "timer_ad_tips")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.showTimerAdTips(value);
        }

        if (isTheKey(key, "feed_native_close_position")) {
            LogUtils.d(TAG + key + "=" + value);
            Umeng.setFeedNativeClosePosition(value);
        }
    }

    /**
     * True when key equals thisKey, or thisKey followed by "_", the app version code, "_" and
     * Config.CHANNEL. For example, with version code 12 and channel "abc", both "ITL_CD" and
     * "ITL_CD_12_abc" match "ITL_CD", while a suffix carrying another version code does not. A
     * null key throws NullPointerException.
     */
    private static boolean isTheKey(String key, String thisKey) {
        String suffix = "_" + AppUtils.getAppVersionCode() + "_" + Config.CHANNEL;

        if (key.equals(thisKey) || key.equals(thisKey + suffix)) {
            return true;
        } else return false;
    }
}
