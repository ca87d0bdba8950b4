/*
 * Static entry points that game code calls to show or hide ads, grant rewards, start a payment,
 * exit, and show compliance dialogs. Each method reads the channel string in Config and remote
 * switches held in SPUtils, then hands the work to an ad or SDK helper, usually posted to the UI
 * thread through ThreadUtils, sometimes with a delay. Most show and hide methods share one guard:
 * a per-method timestamp drops any call that comes within 500 ms of the last accepted one. The
 * channel plan and XlabHelper.notInShieldedArea decide which helper runs. Results return through
 * an Action callback, XlabHelper.rewarded, the XlabHelper.CallBackFlag field, or
 * payCallBackResult, which a background thread polls.
 */
package com.gallavik;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;

import com.gallavik.ad.AdUtils;
import com.gallavik.ad.BannerAdHelper;
import com.gallavik.ad.BannerAdHelper2;
import com.gallavik.ad.BannerAdHelper3;
import com.gallavik.ad.FeedAdHelper;
import com.gallavik.ad.FeedAdHelper2;
import com.gallavik.ad.FeedAdHelper3;
import com.gallavik.ad.FeedAdHelper4;
import com.gallavik.ad.FeedAdHelper5;
import com.gallavik.ad.HalfInterstitialAdHelper;
import com.gallavik.ad.InterstitialAdHelper;
import com.gallavik.ad.NativeAdHelper;
import com.gallavik.ad.NativeAdTimer;
import com.gallavik.ad.NativeAdTimer2;
import com.gallavik.ad.NativeDialogAdHelper;
import com.gallavik.ad.RewardVideoAdHelper;
import com.gallavik.auth.Auth;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.promo.PromoSDK;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ThreadUtils;
import com.gallavik.zay.ZayActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;

/**
 * Every member is static, so the debounce timestamps and flags below are shared by all callers in
 * the process.
 */
public class XlabMean {

    // 防止频繁调用广告的参数
    private static final int builtInCd = 500;
    /**
     * Each last...Time field holds the System.currentTimeMillis() of the last accepted call of one
     * method. They start at 0, so the first call of each method always passes the 500 ms check.
     */
    private static long lastHalfInsertScreenTime;
    private static long lastShowBannerTime;
    private static long lastMoveBannerTime;
    private static long lastHideBannerTime;
    private static long lastShow2BannerTime;
    private static long lastHideNativeTime;
    private static long lastFeedInterstitialTime;
    private static long lastInterstitialTime;
    private static long lastIntervalNativeTime;
    private static long lastNativeSquareTime;
    private static long lastNativeBannerTime;
    private static long lastNativeInsertTime;
    private static long lastRewardVideoTime;
    private static long lastRewardVideoFlagTime;
    private static long lastRewardVideoImplTime;

    // 小米渠道是否首次展示banner
    private static boolean isbannerFirst = true;

    /**
     * These are the same values 1, 2 and 3 that the flag-based reward methods below write into
     * XlabHelper.CallBackFlag: 1 while the video is pending, 2 on reward, 3 on no reward.
     */
    public static final int REWARD_VIDEO_SHOW_ING = 1;
    public static final int REWARD_VIDEO_SHOW_SUCCESS = 2;
    public static final int REWARD_VIDEO_SHOW_FAIL = 3;
    /**
     * Kept volatile because ZayActivity's payment flow and DownPictureThread touch it on different
     * threads, and the polling loop must see each new write.
     */
    public static volatile int payCallBackResult;//0 正在支付，1支付成功，2支付失败

    // 游戏控制的广告类型
    public static int GameControlAdType;

    /**
     * Return values of checkIsSpecial. Only XiaoMiPlan is compared against anywhere in this class.
     */
    private static final int NormalPlan = 0;
    private static final int XiaoMiPlan = 1;
    private static final int MetaPlan = 2;

    // 指定渠道：小米、233
    public static int checkIsSpecial() {
        // The second underscore-separated part of CHANNEL picks the plan. For example "abc_xiaomi"
        // gives "xiaomi", so XiaoMiPlan. CHANNEL must contain an underscore: with none, split
        // returns one element and index 1 throws ArrayIndexOutOfBoundsException.
        String channelPart = Config.CHANNEL.split("_")[1];
        if(channelPart.equals("xiaomi")){
            return XiaoMiPlan;
        }else if(channelPart.equals("233")){
            return MetaPlan;
        }else{
            return NormalPlan;
        }
    }


    /**
     * Returns true only when the remote switch "native_use_dialog" is exactly "1". A missing value
     * falls back to "0", so false.
     */
    public static boolean checkNeedDialog() {
        String appId = Config.AD_APP_ID;
        String useDialog = SPUtils.getString("native_use_dialog","0");

        LogUtils.d("isNeedDialog is " + useDialog);
        if(useDialog.equals("1")){
            LogUtils.d("checkNeedDialog ym is true");
            return true;
        }else{
            return false;
        }
    }

    // 半插屏广告
    public static void showHalfInsertScreenMean(final boolean useDelay, final float after) {
        // The call event is logged before the debounce check, so throttled calls are still
        // counted.
        XlabHelper.onEventCustom("AD_FULLSCREEN_CALL");
        long now = System.currentTimeMillis();
        // Worked case: if the last accepted call was at 10,000 ms, a call at 10,300 (gap 300) is
        // dropped and one at 10,600 (gap 600) passes and becomes the new reference.
        if (now - lastHalfInsertScreenTime < builtInCd) {
            XlabHelper.log("showHalfInsertScreenMean frequently");
            return;
        }
        lastHalfInsertScreenTime = now;
        // When useDelay is true, after is used as milliseconds. When it is false, the delay is a
        // fixed 500 ms.
        if (useDelay) {
            ThreadUtils.runOnUiThreadDelayed(() -> HalfInterstitialAdHelper.showAd(false), (long) after);
        } else {
            ThreadUtils.runOnUiThreadDelayed(() -> HalfInterstitialAdHelper.showAd(false), 500);
        }
    }

    // banner广告
    public static void showBannerAdMean(final boolean useDelay, final float after, final int position) {
        // Unlike the half-screen method, the AD_BANNER_CALL event is sent only after the debounce
        // passes.
        long now = System.currentTimeMillis();
        if (now - lastShowBannerTime < builtInCd) {
            XlabHelper.log("showBannerAdMean frequently");
            return;
        }
        lastShowBannerTime = now;
        XlabHelper.onEventCustom("AD_BANNER_CALL");
        // XiaoMi channels go through the shielded-area and top-banner routing in
        // showBannerXiaoMiPlan.
        if (checkIsSpecial() == XiaoMiPlan) {
            showBannerXiaoMiPlan(useDelay, after, position);
        } else {
            // Non-XiaoMi channels always wait a fixed 130 ms. useDelay and after are ignored on
            // this path.
            ThreadUtils.runOnUiThreadDelayed(() -> BannerAdHelper.showAd(convertGravity(position)), 50 + 80);
        }
    }


    /**
     * The remote value "is_native_spot_use_feed" overrides the caller's type: "1" forces the feed
     * spot path (2), "2" forces the plain banner (1), and anything else keeps the caller's type.
     * Type 1 calls the debounced banner overload, with after used as milliseconds.
     */
    public static void showBannerAdMean(final int position, final int after,final int type){
        XlabHelper.onEventCustom("AD_BANNER_CALL");
        String useFeed = SPUtils.getString("is_native_spot_use_feed");
        int finalType;
        if(useFeed.equals("1")){
            finalType = 2;
        }else if (useFeed.equals("2")) {
            finalType = 1;
        }else{
            finalType = type;
        }
        if(finalType==1){
            showBannerAdMean(true,after,position);
        }else{
            String mediationName;
            // true 竖屏，false 横屏
            boolean isPortrait = !Config.getId("AS_ORIENTATION").contains("landscape");
            // Positions 1 to 7 match the numbering in convertGravity. Any other position falls
            // back to the portrait bottom spot name.
            switch (position) {
                case 1:
                    if (isPortrait) {
                        mediationName = "ShowFeedTopBannerAd";
                    } else {
                        mediationName = "ShowLandscapeFeedTopBannerAd";
                    }
                    break;
                case 2:
                    mediationName = "ShowFeedCenterBannerAd";
                    break;
                case 3:
                    if (isPortrait) {
                        mediationName = "ShowFeedBottomBannerAd";
                    } else {
                        mediationName = "ShowLandscapeFeedBottomBannerAd";
                    }
                    break;
                case 4:
                    mediationName = "ShowFeedTopLeftBannerAd";
                    break;
                case 5:
                    mediationName = "ShowFeedTopRightBannerAd";
                    break;
                case 6:
                    mediationName = "ShowFeedBottomLeftBannerAd";
                    break;
                case 7:
                    mediationName = "ShowFeedBottomRightBannerAd";
                    break;
                default:
                    mediationName = "ShowFeedBottomBannerAd";
                    break;
            }
            XlabHelper.sendGameSpot(mediationName);
        }

    }

    /**
     * There is no remote override here. Type 1 shows the plain banner. Any other type sends a
     * custom-region event whose value lists the coordinates in x, y, h, w order.
     */
    public static void showBannerAdMean(final int position, final int after, final int type, final int x, final int y, final int w, final int h){
        XlabHelper.onEventCustom("AD_BANNER_CALL");
        if(type==1){
            showBannerAdMean(true, after, position);
        }else{
            GamePlan.ymAdEvent("showBannerAdMean","Native_Special_type:4_x:"+x+"_y:"+y+"_h:"+h+"_w:"+w);
        }

    }

    // 移动banner广告
    public static void moveBannerAdMean(final int position, final int offsetY) {
        // Moves are debounced separately from shows, so a move right after a show is not blocked
        // by the show's timestamp.
        long now = System.currentTimeMillis();
        if (now - lastMoveBannerTime < builtInCd) {
            XlabHelper.log("moveBannerAdMean frequently");
            return;
        }
        lastMoveBannerTime = now;
        // On XiaoMi, the move goes to the same helper that showBannerXiaoMiPlan used for that
        // position.
        if (checkIsSpecial() == XiaoMiPlan) {
            moveBannerXiaoMiPlan(position, offsetY);
        } else {
            ThreadUtils.runOnUiThread(() -> BannerAdHelper.moveBanner(convertGravity(position), offsetY));
        }
    }

    // 隐藏banner广告
    public static void hideBannerAdMean(final boolean useDelay, final float after) {
        // Hides use their own timestamp, so a hide issued 100 ms after a show still runs.
        long now = System.currentTimeMillis();
        if (now - lastHideBannerTime < builtInCd) {
            XlabHelper.log("hideBannerAdMean frequently");
            return;
        }
        lastHideBannerTime = now;
        float delay;
        // If useDelay is false, the hide runs after 5 ms. If true, it runs after the given delay.
        if (!useDelay) {
            delay = 5;
        } else {
            delay = after;
        }
        // All three banner helpers are hidden with the same delay. This covers the XiaoMi top
        // banner in BannerAdHelper3 and the right-side banner of the pair in BannerAdHelper2.
        ThreadUtils.runOnUiThreadDelayed(BannerAdHelper::hideAd, (long)delay);
        ThreadUtils.runOnUiThreadDelayed(BannerAdHelper2::hideAd, (long)delay);
        ThreadUtils.runOnUiThreadDelayed(BannerAdHelper3::hideAd, (long)delay);
        // The game spot side is also told to hide its feed banner, which covers banners shown
        // through sendGameSpot.
        XlabHelper.sendGameSpot("HideFeedBannerAd");
    }

    // 左右两侧同时展示banner
    public static void show2BannerAdMean(final int position) {
        long now = System.currentTimeMillis();
        if (now - lastShow2BannerTime < builtInCd) {
            XlabHelper.log("show2BannerAdMean frequently");
            return;
        }
        lastShow2BannerTime = now;
        // On XiaoMi the pair is shown only outside a shielded area. On other channels it is always
        // shown.
        if (checkIsSpecial() == XiaoMiPlan) {
            if (XlabHelper.notInShieldedArea()) {
                actionShow2BannerAd(position);
            }
        } else {
            actionShow2BannerAd(position);
        }
    }

    /**
     * Nothing is shown when notInShieldedArea returns false. Top-position banners (GRAVITY_TOP)
     * use BannerAdHelper3, and every other position uses BannerAdHelper.
     */
    private static void showBannerXiaoMiPlan(final boolean useDelay, final float after, final int position) {
        if (XlabHelper.notInShieldedArea()) {
            // The first call of the process that passes the area check also shows a top banner at
            // once. If that call itself asks for the top position, BannerAdHelper3.showAd runs
            // twice. The flag is a plain static, so it resets on each process start.
            if (isbannerFirst) {
                isbannerFirst = false;
                ThreadUtils.runOnUiThread(() -> BannerAdHelper3.showAd(convertGravity(XlabHelper.GRAVITY_TOP)));
            }
            if (position == XlabHelper.GRAVITY_TOP) {
                if (useDelay) {
                    ThreadUtils.runOnUiThreadDelayed(() -> BannerAdHelper3.showAd(convertGravity(position)), (long) after);
                } else {
                    ThreadUtils.runOnUiThread(() -> BannerAdHelper3.showAd(convertGravity(position)));
                }
            } else {
                if (useDelay) {
                    ThreadUtils.runOnUiThreadDelayed(() -> BannerAdHelper.showAd(convertGravity(position)), (long) after);
                } else {
                    ThreadUtils.runOnUiThread(() -> BannerAdHelper.showAd(convertGravity(position)));
                }
            }
        }

    }

    /**
     * The helper choice mirrors showBannerXiaoMiPlan, so the move reaches the banner that the show
     * placed for that position.
     */
    private static void moveBannerXiaoMiPlan(final int position, final int offsetY) {
        if (XlabHelper.notInShieldedArea()) {
            if (position == XlabHelper.GRAVITY_TOP) {
                ThreadUtils.runOnUiThread(() -> BannerAdHelper3.moveBanner(convertGravity(position), offsetY));
            } else {
                ThreadUtils.runOnUiThread(() -> BannerAdHelper.moveBanner(convertGravity(position), offsetY));
            }
        }
    }

    private static void actionShow2BannerAd(final int position) {
        // Positions 1, 2 and 3 pick top, centre or bottom. Any other position keeps the raw
        // initial value 3 as the vertical part.
        int y = 3;
        switch (position) {
            case 1:
                y = Gravity.TOP;
                break;
            case 2:
                y = Gravity.CENTER_VERTICAL;
                break;
            case 3:
                y = Gravity.BOTTOM;
                break;
        }
        final int vertical = y;
        // The two banners are posted as separate UI tasks, combining START or END with the same
        // vertical gravity.
        ThreadUtils.runOnUiThread(() -> BannerAdHelper.showAd(Gravity.START | vertical));
        ThreadUtils.runOnUiThread(() -> BannerAdHelper2.showAd(Gravity.END | vertical));
    }



    // 原生
    // position 显示位置
    // after 多久后播放
    // type 广告类型，x/y/w/h 自定义区域
    public static void showNativeAdMean(final int position, final int after, final int type,final int x, final int y, final int w, final int h) {
        XlabHelper.onEventCustom("AD_NATIVE_CALL");
        // For TYPE_TWO_AD, a random number from 0 to 99 is drawn and compared with the remote
        // percentage. For example, with chance 30 the draws 0 to 29 (30 out of 100) show an
        // interstitial and return. Chance 0 never does, and 100 or more always does.
        if(type==XlabHelper.TYPE_TWO_AD){
            int chance = SPUtils.getInt("two_ad_insert_chance");
            XlabHelper.log("showNativeAdMean.online chance is "+chance);
            int rd = new Random().nextInt(100);
            XlabHelper.log("showNativeAdMean.randow is "+ rd);
            if(rd < chance){
                XlabHelper.log("showNativeAdMean."+"use inter ad");
                XlabHelper.showInterstitialAd();
                return;
            }
        }

        // The same remote override as the banner overload: "1" forces the feed path, "2" forces
        // the normal native path.
        int finalType;
        String useFeed = SPUtils.getString("is_native_spot_use_feed");
        if(useFeed.equals("1")){
            finalType = 2;
        }else if (useFeed.equals("2")) {
            finalType = 1;
        }else{
            finalType = type;
        }
        if(finalType == 1){
            // The normal path calls the six-argument overload with useDelay true, so after is used
            // as the delay in milliseconds, with x and y at 0 and style "0".
            showNativeAdMean(true,position, after, 0, 0, "0");
        }else{
            XlabHelper.log("showNativeAdMean."+"use feed ad");
            // Only when all four region values are 0 is the plain feed spot sent. Any non-zero
            // value sends the custom-region event instead.
            if(x==0 && y==0 &&h ==0  &&w==0){
                XlabHelper.sendGameSpot("ShowFeedNativeAd");
            }else{
                GamePlan.ymAdEvent("showNativeAdMean","Native_Special_type:5_x:"+x+"_y:"+y+"_h:"+h+"_w:"+w);
            }

        }
    }



    public static void showNativeAdMean(final boolean useDelay, final int position, final float after, final int x, final int y, String style) {
        // Without useDelay, the ad shows after 10 ms.
        float delay=10;
        if(useDelay){
            delay = after;
        }
        // A style containing "Special", or a position of 100 or more, takes the feed helpers.
        // Positions of 100 or more pass through convertGravity unchanged.
        if (style.contains("Special")||position>=100) {
            // checkNeedDialog picks the feed helper: FeedAdHelper5 when the remote dialog switch
            // is "1", otherwise FeedAdHelper.
            if(checkNeedDialog()){
                XlabHelper.log("showNativeAdMean."+"use feed dialog ad");
                ThreadUtils.runOnUiThreadDelayed(() -> FeedAdHelper5.showAd(convertGravity(position), x, y,0,style), (long) delay);
            }else{
                XlabHelper.log("showNativeAdMean."+"use feed ad");
                ThreadUtils.runOnUiThreadDelayed(() -> FeedAdHelper.showAd(convertGravity(position), x, y, 0, style), (long) delay);
            }

        } else {
            // 普通原生
            if (checkNeedDialog()) {
                XlabHelper.log("showNativeAdMean."+"use normal ad");
                // The dialog helper always waits a fixed 2300 ms, whatever useDelay and after say.
                ThreadUtils.runOnUiThreadDelayed(() -> NativeDialogAdHelper.showAd(convertGravity(position), x, y), 2300);
            } else {
                XlabHelper.log("showNativeAdMean."+"use normal dialog ad");
                ThreadUtils.runOnUiThreadDelayed(() -> NativeAdHelper.showAd(convertGravity(position), x, y), (long) delay);
            }
        }

    }

    public static void showSquareAdMean(final int position, final int after, final int type , final int x ,final int y,final int w,final int h){
        // TYPE_NORMAL only writes a log line. Every other type sends the type 3 custom-region
        // event with the given rectangle.
        if(type==XlabHelper.TYPE_NORMAL){
            LogUtils.d(true, "SquareAd暂不支持TYPE_NORMAL");
        }else{
            GamePlan.ymAdEvent("showSquareAdMean","Native_Special_type:3_x:"+x+"_y:"+y+"_h:"+h+"_w:"+w);
        }


    }



    // 自定义广告
    public static void showNativeSquareAdMean(final int position, final float after, String styleCode) {
        // An after of exactly 0 becomes a 10 ms delay; any other value is used as milliseconds.
        // The square, banner and insert variants all show through FeedAdHelper with the caller's
        // style code.
        long now = System.currentTimeMillis();
        if (now- lastNativeSquareTime < builtInCd) {
            XlabHelper.log("showNativeSquareAdMean frequently");
            return;
        }
        lastNativeSquareTime = now;
        float delay;

        if (after == 0) {
            delay = 10;
        } else {
            delay = after;
        }
        ThreadUtils.runOnUiThreadDelayed(() -> FeedAdHelper.showAd(convertGravity(position), 0, 0, 0,styleCode), (long) delay);

    }

    /**
     * This method has its own timestamp, so a square, a banner and an insert request can each pass
     * within the same 500 ms.
     */
    public static void showNativeBannerAdMean(final int position, final float after, String styleCode) {
        long now = System.currentTimeMillis();
        if (now- lastNativeBannerTime < builtInCd) {
            XlabHelper.log("showNativeSquareAdMean frequently");
            return;
        }
        lastNativeBannerTime = now;
        float delay;

        if (after == 0) {
            delay = 10;
        } else {
            delay = after;
        }
        ThreadUtils.runOnUiThreadDelayed(() -> FeedAdHelper.showAd(convertGravity(position), 0, 0, 0,styleCode), (long) delay);

    }

    /**
     * The same flow as the two methods above, guarded by lastNativeInsertTime.
     */
    public static void showNativeInsertAdMean(final int position, final float after, String styleCode) {
        long now = System.currentTimeMillis();
        if (now- lastNativeInsertTime < builtInCd) {
            XlabHelper.log("showNativeSquareAdMean frequently");
            return;
        }
        lastNativeInsertTime = now;
        float delay;

        if (after == 0) {
            delay = 10;
        } else {
            delay = after;
        }
        ThreadUtils.runOnUiThreadDelayed(() -> FeedAdHelper.showAd(convertGravity(position), 0, 0, 0,styleCode), (long) delay);

    }

    // 关闭原生
    public static void hideNativeAdMean(final boolean useDelay, final float after) {
        // A plain native hide uses the "type5" style, so FeedAdHelper5 is hidden as well as the
        // base helpers.
        hideNativeAdMean(useDelay,after,"type5");
    }

    public static void hideSquareAdMean(final boolean useDelay, final float after){
        // A square hide uses "type3", so FeedAdHelper3 is added to the base helpers.
        hideNativeAdMean(useDelay,after,"type3");
    }

    /**
     * Both hide overloads share lastHideNativeTime. A hideSquareAdMean call 100 ms after
     * hideNativeAdMean is therefore dropped.
     */
    public static void hideNativeAdMean(final boolean useDelay, final float after, String style) {
        long now = System.currentTimeMillis();
        if (now- lastHideNativeTime < builtInCd) {
            XlabHelper.log("hideNativeAdMean frequently");
            return;
        }
        lastHideNativeTime = now;
        float delay;
        if (!useDelay) {
            delay = 10;
        } else {
            delay = after;
        }
        // These four helpers are hidden for every style. The switch below only adds more, and an
        // unknown style hides just these four.
        ThreadUtils.runOnUiThreadDelayed(NativeAdHelper::hideAd, (long) delay);
        ThreadUtils.runOnUiThreadDelayed(FeedAdHelper::hideAd, (long) delay);
        ThreadUtils.runOnUiThreadDelayed(FeedAdHelper2::hideAd, (long) delay);
        ThreadUtils.runOnUiThreadDelayed(FeedAdHelper5::hideAd, (long) delay);
        switch (style) {
            case "All":
                XlabHelper.log("hideNativeAdMean All");
                ThreadUtils.runOnUiThreadDelayed(FeedAdHelper3::hideAd, (long) delay);
                ThreadUtils.runOnUiThreadDelayed(FeedAdHelper4::hideAd, (long) delay);
                ThreadUtils.runOnUiThreadDelayed(FeedAdHelper5::hideAd, (long) delay);
                break;
            case "AllExcludeType4":
                XlabHelper.log("hideNativeAdMean AllExcludeType4");
                ThreadUtils.runOnUiThreadDelayed(FeedAdHelper3::hideAd, (long) delay);
                ThreadUtils.runOnUiThreadDelayed(FeedAdHelper5::hideAd, (long) delay);
                break;
            case "type3":
                XlabHelper.log("hideNativeAdMean type3");
                ThreadUtils.runOnUiThreadDelayed(FeedAdHelper3::hideAd, (long) delay);
                break;
            case "type4":
                XlabHelper.log("hideNativeAdMean type4");
                ThreadUtils.runOnUiThreadDelayed(FeedAdHelper4::hideAd, (long) delay);
                break;
            case "type5":
                XlabHelper.log("hideNativeAdMean type5");
                ThreadUtils.runOnUiThreadDelayed(FeedAdHelper5::hideAd, (long) delay);
                break;
            default:
                break;
        }
    }

    // 全屏插屏广告
    public static void showFeedInterstitialAdMean() {
        // Shows FeedAdHelper5 centred, with zero offsets, on the UI thread without any delay.
        long now = System.currentTimeMillis();
        if (now- lastFeedInterstitialTime< builtInCd) {
            XlabHelper.log("showFeedInterstitialAdMean frequently");
            return;
        }
        lastFeedInterstitialTime = now;
        ThreadUtils.runOnUiThread(() -> FeedAdHelper5.showAd(Gravity.CENTER, 0, 0));
    }

    /**
     * Returns the loaded state from before the check. When no ad is loaded, the check also starts
     * a load, so repeated polling warms up the next interstitial.
     */
    public static boolean isInterstitialAdLoadedMean() {
        boolean loaded = InterstitialAdHelper.isAdLoaded();
        if (!loaded) InterstitialAdHelper.loadAd();
        return loaded;
    }

    /**
     * The event is counted before the debounce. useInterval and the event name and value are
     * passed to InterstitialAdHelper unchanged.
     */
    public static void showInterstitialAdMean(final boolean useDelay, final float after, boolean useInterval, String eventName, String eventValue) {
        XlabHelper.onEventCustom("AD_FULLSCREEN_CALL");
        long now = System.currentTimeMillis();
        if (now- lastInterstitialTime< builtInCd) {
            XlabHelper.log("showInterstitialAdMean frequently");
            return;
        }
        lastInterstitialTime = now;
        if(useDelay){
           ThreadUtils.runOnUiThreadDelayed(()-> InterstitialAdHelper.showAd(useInterval, 0, eventName, eventValue),(long) after);
        }else{
            ThreadUtils.runOnUiThread(() -> InterstitialAdHelper.showAd(useInterval, 0, eventName, eventValue));
        }
    }

    // 激励类广告
    public static boolean isRewardVideoAdLoadedMean() {
        boolean loaded = RewardVideoAdHelper.isAdLoaded();
        // An ad id of "0" always reports loaded and skips loading, which matches the show methods
        // that grant the reward at once for that id.
        if (Config.AD_ID_REWARD_VIDEO.equals("0")) return true;
        if (!loaded) RewardVideoAdHelper.loadAd();
        return loaded;
    }



    /**
     * The timer helper is NativeAdTimer2 on XiaoMi channels, or when the remote value
     * "nativity_timer_use_feed" is 1. Otherwise it is NativeAdTimer. It is started on the UI
     * thread with the converted gravity.
     */
    public static void intervalNativeAdMean(int interval, int position, boolean doNotShowInGameScene, int x, int y) {
        long now = System.currentTimeMillis();
        if (now- lastIntervalNativeTime< builtInCd) {
            XlabHelper.log("intervalNativeAdMean frequently");
            return;
        }
        lastIntervalNativeTime = now;
        int timerUseFeed = SPUtils.getInt("nativity_timer_use_feed",0);
        if (checkIsSpecial() == XiaoMiPlan) {
            ThreadUtils.runOnUiThread(() -> NativeAdTimer2.start(interval, convertGravity(position), doNotShowInGameScene, x, y));
        } else {
            if (timerUseFeed == 1) {
                ThreadUtils.runOnUiThread(() -> NativeAdTimer2.start(interval, convertGravity(position), doNotShowInGameScene, x, y));
            } else {
                ThreadUtils.runOnUiThread(() -> NativeAdTimer.start(interval, convertGravity(position), doNotShowInGameScene, x, y));
            }
        }

    }



    public static boolean notInShieldedAreaMean() {
        // The stored value is a JSON array of strings. An empty value means no shielding, so the
        // method returns true.
        String n = SPUtils.getString("shielded_area", "");
        if (n.equals("")) {
            XlabHelper.log("notInShieldedAreaMean."+"Is null,true");//屏蔽地区限制未设置,默认开启
            return true;
        } else {
            try {
                JSONArray json = new JSONArray(n);
                // The first matching entry returns false. Only a full pass without a match returns
                // true. Example: on an overseas channel with ["US"] and AS_COUNTRY "us", the
                // case-insensitive match returns false.
                for (int i = 0; i < json.length(); i++) {
                    String c = json.getString(i);
                    if (c == null) {
                        XlabHelper.log("notInShieldedAreaMean."+"c is null,false");
                        return false;
                    }
                    // The overseas or domestic choice is made again for each entry. Overseas
                    // channels compare the stored country code; domestic channels compare the
                    // current city.
                    if (AdUtils.isOutChannel()) {//国外渠道
                        String currentCountry = SPUtils.getString("AS_COUNTRY");
                        if (currentCountry.equalsIgnoreCase(c)) {
                            XlabHelper.log("notInShieldedAreaMean."+"country.false");
                            return false;
                        }
                    } else {//国内渠道
                        String curCity = Auth.getCurCity();
                        // Spaces are removed from each entry before comparing, and case is ignored.
                        // A "cn" entry blocks every domestic user, whatever the city.
                        if (curCity.equalsIgnoreCase(c.replace(" ", ""))
                                || "cn".equalsIgnoreCase(c.replace(" ", ""))) {
                            XlabHelper.log("notInShieldedAreaMean."+"city.false");
                            return false;
                        }
                    }
                }
                XlabHelper.log("notInShieldedAreaMean."+"true");//不在屏蔽地区
                return true;
            } catch (Exception e) {
                // A parse or read error is logged and falls through to return false, so broken
                // data counts as shielded.
                XlabHelper.log("notInShieldedAreaMean.error."+e.toString());
            }
            XlabHelper.log("notInShieldedAreaMean."+"Is end,false");//解析出现异常时默认返回false
            return false;
        }
    }

    /**
     * 渠道名字
     *
     */
    public static String getChannelNameMean() {
        // Takes the part before the first underscore, and spells "xiaomi" as "XiaoMi". If CHANNEL
        // has no underscore, the whole string is returned.
        String channelname = Config.CHANNEL.split("_")[0];
        if(channelname.equals("xiaomi")){
            channelname="XiaoMi";
        }
        XlabHelper.log("channelName is " + channelname);
        return channelname;
    }

    /**
     * 获取控制其它参数
     *
     * @param key 参数名（暂未使用）
     */
    public static String getControlParametersMean(String key) {
        String value = SPUtils.getString(XlabHelper.ENTICE_CLICK_TIME);//固定读取该参数，未使用key
        XlabHelper.log("Get control parameters = " + value);
        return value;
    }

    /**
     * 注册事件回调，以及次日留存事件
     */
    public static void onEventRegisterMean() {
        // The "register" flag is saved before the SDK call, so the register event fires only once
        // while the stored preference lasts.
        boolean isRegisteredOrNot = SPUtils.getBoolean("register", false);
        if (!isRegisteredOrNot) {
            SPUtils.put("register", true);
            PromoSDK.onEventRegister();
            XlabHelper.log("onEventRegister");
        }

        Calendar curCalendar = Calendar.getInstance();
        curCalendar.setTime(new Date());
        // Today is compared, year included, with the calendar day after install, so 31 Dec to
        // 1 Jan counts and a year and a day does not.
        int nowYear = curCalendar.get(Calendar.YEAR);
        int nowDay = curCalendar.get(Calendar.DAY_OF_YEAR);


        // The install time is moved forward one calendar day in the default time zone and compared
        // with today. The stay event fires only if this method runs on that exact day.
        long installTime = AppUtils.getFirstInstallTime(Xlab.getContext());
        curCalendar.setTime(new Date(installTime));
        curCalendar.add(Calendar.DAY_OF_YEAR, 1);
        int nextDay = curCalendar.get(Calendar.DAY_OF_YEAR);

        // The "onNextDayStay" flag makes the next-day event fire at most once, even if the method
        // is called many times that day.
        boolean isOnNextDayStayOrNot = SPUtils.getBoolean("onNextDayStay", false);
        if (!isOnNextDayStayOrNot && nowYear == curCalendar.get(Calendar.YEAR) && nowDay == nextDay) {
            SPUtils.put("onNextDayStay", true);
            PromoSDK.onNextDayStay();
        }

    }

    /**
     * 支付事件回调
     */
    public static void onEventPurchaseMean() {
        PromoSDK.onEventPurchase();
    }

    /**
     * 退出游戏
     */
    public static void appExitMean() {
        // The current activity is looked up on the UI thread. If there is none, the exit request
        // is dropped with no log.
        ThreadUtils.runOnUiThread(() -> {
            Activity activity = ActivityLifecycleTracker.getCurrentActivity();
            if (activity == null) {
                return;
            }
            PromoSDK.appExit(activity);
        });
    }

    /**
     * 退出游戏(带回调)
     */
    public static boolean appExitWithCallBackMean() {
        // 小米渠道走appExit接口，返回true表示需要主动退出App
        if (Config.CHANNEL.contains("xiaomi")) {
            appExitMean();
            return false;
        }
        return true;
    }

    /**
     * 显示防沉迷提示
     */
    public static void showAntiAddictionTipsMean() {
        // The tips show only when the remote switch SHOW_ANTI_ADDICTION_TIPS is true and the local
        // "showantiaddictiontips" flag is still false.
        if (!SPUtils.getBoolean("SHOW_ANTI_ADDICTION_TIPS", false)) {
            XlabHelper.log("showAntiAddictionTipsMean,PREF_SHOW_ANTI_ADDICTION_TIPS is false,return");
            return;
        }
        if (SPUtils.getBoolean("showantiaddictiontips", false)) {
            XlabHelper.log("showAntiAddictionTipsMean,PREF_SHOWANTIADDICTIONTIPS is true,return");
            return;
        }
        ThreadUtils.runOnUiThread(() -> {
            Activity activity = ActivityLifecycleTracker.getCurrentActivity();
            if (activity == null) {
                return;
            }
            Auth.showAntiAddictionTips(activity);
            // The shown flag is set only after a dialog was actually shown for a live activity. A
            // call with no activity leaves it unset, so a later call can try again.
            SPUtils.put("showantiaddictiontips", true);
        });
    }

    /**
     * 显示实名认证弹窗
     */
    public static void showAuthenticationDialogMean() {
        // Runs after 1000 ms. It skips when there is no current activity, or when the AS_CHANNEL
        // config value contains "huawei". The saved AUTH_CITY, or "" if missing, is passed to the
        // dialog.
        ThreadUtils.runOnUiThreadDelayed(() -> {
            Activity activity = ActivityLifecycleTracker.getCurrentActivity();
            if (activity == null) {
                XlabHelper.log("show authentication dialog return");
                return;
            }
            // 华为渠道不显示
            String channel = Config.getId("AS_CHANNEL");
            if (channel.contains("huawei")) {
                XlabHelper.log("show authentication dialog return");
                return;
            }
            Auth.showAuthenticationDialog(activity, SPUtils.getString("AUTH_CITY", ""));
        }, 1000);
    }

    // 激励
    public static void showRewardVideoAdMean(final XlabHelper.Action action) {
        // This is the only Action-based reward overload with a debounce. A throttled call never
        // invokes the action.
        long now = System.currentTimeMillis();
        if (now- lastRewardVideoTime < builtInCd) {
            XlabHelper.log("showRewardVideoAd frequently");
            return;
        }
        lastRewardVideoTime = now;
        XlabHelper.log(Config.AD_ID_REWARD_VIDEO);
        XlabHelper.onEventCustom("AD_REWARD_CALL","AD_PARA_CALL_TYPE","1");
        ThreadUtils.runOnUiThread(() -> {
            // 激励视频广告id为0时直接发放奖励
            if (Config.AD_ID_REWARD_VIDEO.equals("0") && action != null) {
                action.onReward(true);
                return;
            }
            if (Config.CHANNEL.contains("xiaomi")) {
                // On XiaoMi, a real video plays only inside a shielded area. Outside one, a
                // centred native ad is shown and the reward is granted at once, without waiting
                // for that ad.
                if (!XlabHelper.notInShieldedArea()) {
                    RewardVideoAdHelper.showAd(rewarded -> {if (action != null) action.onReward(rewarded);});
                } else {
                    XlabHelper.log("showRewardVideoAd use NativeAd,and at once callback onReward true");
                    XlabHelper.showNativeAd(XlabHelper.GRAVITY_CENTER);
                    if (action != null) action.onReward(true);
                }
            } else {
                RewardVideoAdHelper.showAd(rewarded -> {if (action != null) action.onReward(rewarded);});
            }
        });
    }
    /**
     * There is no debounce here. Type 2 applies the XiaoMi shielded-area rule on any channel.
     * Other types send a second AD_REWARD_CALL event and then play the video.
     */
    public static void showRewardVideoAdMean(final XlabHelper.Action action, final int type) {
        XlabHelper.log(Config.AD_ID_REWARD_VIDEO);
        XlabHelper.onEventCustom("AD_REWARD_CALL","AD_PARA_CALL_TYPE",""+type);
        ThreadUtils.runOnUiThread(() -> {
            // 激励视频广告id为0时直接发放奖励
            if (Config.AD_ID_REWARD_VIDEO.equals("0") && action != null) {
                action.onReward(true);
                return;
            }
            if (type == 2) {
                if (!XlabHelper.notInShieldedArea()) {
                    RewardVideoAdHelper.showAd(rewarded -> {if (action != null) action.onReward(rewarded);});
                } else {
                    XlabHelper.log("showRewardVideoAd use NativeAd,and at once callback onReward true");
                    XlabHelper.showNativeAd(XlabHelper.GRAVITY_CENTER);
                    if (action != null) action.onReward(true);
                }
            } else {
                XlabHelper.onEventCustom("AD_REWARD_CALL");
                RewardVideoAdHelper.showAd(rewarded -> {if (action != null) action.onReward(rewarded);});
            }
        });
    }



    // 激励
    public static void showRewardVideoAdImplMean(final int type) {
        // Results go to XlabHelper.rewarded instead of an Action. The "0" id grants the reward
        // with no null check, because there is no action to test.
        long now = System.currentTimeMillis();
        if (now- lastRewardVideoImplTime < builtInCd) {
            XlabHelper.log("showRewardVideoAdImpl frequently");
            return;
        }
        lastRewardVideoImplTime = now;
        XlabHelper.onEventCustom("AD_REWARD_CALL","AD_PARA_CALL_TYPE",""+type);
        ThreadUtils.runOnUiThread(() -> {
            XlabHelper.log(Config.AD_ID_REWARD_VIDEO);
            // 激励视频广告id为0时直接发放奖励
            if (Config.AD_ID_REWARD_VIDEO.equals("0")) {
                XlabHelper.rewarded(true);
                return;
            }
            if (type == 2) {
                if (!XlabHelper.notInShieldedArea()) {
                    RewardVideoAdHelper.showAd((XlabHelper::rewarded));
                } else {
                    XlabHelper.showNativeAd(XlabHelper.GRAVITY_CENTER);
                    XlabHelper.rewarded(true);
                }
            } else {
                RewardVideoAdHelper.showAd((XlabHelper::rewarded));
            }
        });
    }

    /**
     * This is a polling variant: CallBackFlag is set to 1 before the video is posted, and the
     * video callback changes it to 2 (rewarded) or 3 (not rewarded). It has no "0" id shortcut.
     */
    public static void showRewardVideoAdMean() {
        long now = System.currentTimeMillis();
        if (now- lastRewardVideoFlagTime < builtInCd) {
            XlabHelper.log("showRewardVideoAd frequently");
            return;
        }
        lastRewardVideoFlagTime = now;
        XlabHelper.log(Config.AD_ID_REWARD_VIDEO);
        XlabHelper.onEventCustom("AD_REWARD_CALL");
        XlabHelper.CallBackFlag = 1;
        ThreadUtils.runOnUiThread(() ->RewardVideoAdHelper.showAd(rewarded -> {if(rewarded){
                XlabHelper.CallBackFlag = 2;
            }else{
                XlabHelper.CallBackFlag = 3;
            };}));
    }
    public static void showRewardVideoAdMean(final int type) {
        XlabHelper.log(Config.AD_ID_REWARD_VIDEO);
        // The flag is set to 1 synchronously, before the UI task runs, so a caller polling right
        // after this call sees the pending state. There is no debounce.
        XlabHelper.CallBackFlag = 1;
        XlabHelper.onEventCustom("AD_REWARD_CALL","AD_PARA_CALL_TYPE",""+type);
        ThreadUtils.runOnUiThread(() -> {
            // Unlike the Action versions, type 2 here does not check the "0" id. Outside a shielded
            // area it marks the reward straight away; inside one the reward video decides.
            if (type == 2 && XlabHelper.notInShieldedArea()) {
                XlabHelper.showNativeAd(XlabHelper.GRAVITY_CENTER);
                XlabHelper.CallBackFlag = 2;
            } else {
                RewardVideoAdHelper.showAd(rewarded -> {if(rewarded){
                    XlabHelper.CallBackFlag = 2;
                }else{
                    XlabHelper.CallBackFlag = 3;
                };});
            }
        });
    }

    // 等待支付结果并回调
    private static class DownPictureThread implements Runnable {

        /**
         * The callback that receives the payment result. It may be null, in which case only
         * XlabHelper.iPayCallBack is updated.
         */
        private final XlabHelper.Action action;

        DownPictureThread(XlabHelper.Action action) {
            this.action = action;
        }

        @Override
        public void run() {
            boolean flag =false;
            // The loop re-reads payCallBackResult until it becomes 1 or 2. A value of 1 sets
            // iPayCallBack to 2 and reports true; 2 sets it to 3 and reports false. While the
            // value is 0 or any other number, the loop keeps going.
            while (!flag){
                if(payCallBackResult==1){
                    XlabHelper.iPayCallBack=2;
                    if(action != null) action.onReward(true);
                    flag =true;
                }else if(payCallBackResult==2){
                    XlabHelper.iPayCallBack=3;
                    if(action != null) action.onReward(false);
                    flag =true;
                }
            }
        }
    }
    /**
     * If there is no current activity, nothing is reset, no activity starts, no thread is created
     * and the action is never called.
     */
    public static void showPayMean(final String goods_name,final String goods_price, final String adSwitchType, final XlabHelper.Action action) {
        ThreadUtils.runOnUiThread(()-> {
            Activity activity = ActivityLifecycleTracker.getCurrentActivity();
            if (activity == null) {
                LogUtils.d("showPayMean currentActivity is null,return");
                return;
            }
            // The ad switch string goes through Integer.parseInt, so a non-numeric value throws on
            // the UI thread before the payment page opens.
            XlabMean.setAdSwitchTypeMean(adSwitchType);
            XlabHelper.iPayCallBack = 1;
            // Both result fields are reset before the polling thread starts. Otherwise a 1 or 2
            // left over from an earlier payment would end the new wait at once.
            payCallBackResult=0;

            Intent intent = new Intent();
            intent.putExtra("goods_name",goods_name);
            intent.putExtra("goods_price",goods_price);
            intent.setClass(activity, ZayActivity.class);
            activity.startActivity(intent);
            // The polling thread starts after startActivity has been issued. It runs until
            // ZayActivity's flow writes 1 or 2 into payCallBackResult.
            new Thread(new DownPictureThread(action)).start();
        });

    }

    public static void setAdSwitchTypeMean(final String args) {
        // Throws NumberFormatException for null or non-numeric input, leaving GameControlAdType
        // unchanged.
        GameControlAdType = Integer.parseInt(args);
    }



    // 判断是否关广告
    public static boolean isRemoveAllAdMean() {
        // The remote switch defaults to true, so a missing value means ads are not removed.
        return !SPUtils.getBoolean("game_control_ad_switch", true);
    }

    // 转换对齐方向
    public static int convertGravity(int gravity) {
        // Positions 1 to 7 map to top, centre, bottom and the four corners. Any other value below
        // 100, including 0 and negatives, becomes CENTER. Values of 100 or more are returned
        // unchanged, so 150 stays 150.
        switch (gravity) {
            case 1:
                gravity = Gravity.TOP | Gravity.CENTER;
                break;
            case 2:
                gravity = Gravity.CENTER;
                break;
            case 3:
                gravity = Gravity.BOTTOM | Gravity.CENTER;
                break;
            case 4:
                gravity = Gravity.TOP | Gravity.START;
                break;
            case 5:
                gravity = Gravity.TOP | Gravity.END;
                break;
            case 6:
                gravity = Gravity.BOTTOM | Gravity.START;
                break;
            case 7:
                gravity = Gravity.BOTTOM | Gravity.END;
                break;
            default:
                if (gravity < 100) {
                    gravity = Gravity.CENTER;
                }
                break;
        }
        return gravity;
    }



}
