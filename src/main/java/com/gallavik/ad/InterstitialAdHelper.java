/*
 * Applies the same static load-and-show gating as the half-screen helper to the main interstitial,
 * and sends analytics events through XlabHelper at load start, load result, show start and show
 * result. showAd also builds an event string from its name and value arguments and records its
 * outcome in the public adCallBackFlag, which other code can poll. interstitialIsShowing is
 * published so that HalfInterstitialAdHelper defers its own shows while this ad is up. A close
 * both starts a reload and sets the flag to 2.
 */
package com.gallavik.ad;

import android.app.Activity;

import com.gallavik.XlabHelper;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class InterstitialAdHelper {

    private static final String TAG = "InterstitialAdHelper.";

    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    private static final AtomicBoolean mAdShowing = new AtomicBoolean();
    private static final AtomicBoolean isLoaded = new AtomicBoolean();

    private static FullscreenVideoAd mAd;

    public static int TYPE_SPOT = 0;
    public static int TYPE_TIMER = 1;

    /**
     *  1=ad callback;2=load new ad when close ad;3=show fail, new ad can show directly.
     */
    public static int adCallBackFlag = 0;

    public static void loadAd() {
        if (isAdLoaded()) {
            LogUtils.d(TAG + "load.Is loaded,not load again");
            return;
        }

        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        if (activity == null) {
            LogUtils.d(TAG + "load.currentActivity is null");
            return;
        }

        // Atomically claims the loading slot, which only the three load callbacks release.
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG + "load.Is loading,not load again");
            return;
        }
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }

        // Sent only after the loaded, activity and loading-slot checks pass, so skipped calls send
        // no event.
        XlabHelper.onEventCustom("AD_FULLSCREEN_LOAD");

        //loop id
        String posId = AdUtils.getMoreId("inter",1);
        LogUtils.d(TAG + "load.loop:" + posId);

        LogUtils.d(TAG + "load.start");
        mAd = new FullscreenVideoAd();
        mAd.loadAd(activity, null, posId, new AdLoadListener() {
            @Override
            public void onLoaded() {
                LogUtils.d(TAG + "load.onLoaded");
                mAdLoading.set(false);
                isLoaded.set(true);
                XlabHelper.onEventCustom("AD_FULLSCREEN_LOAD_SUCCESS");
            }

            @Override
            public void onError(String e) {
                LogUtils.d(TAG + "load.onError，e=" + e);
                mAdLoading.set(false);
                // The error text goes out as the AD_PARA_MSG parameter; timeouts send the literal
                // text timeout instead.
                XlabHelper.onEventCustom("AD_FULLSCREEN_LOAD_FAIL", "AD_PARA_MSG", e);
            }

            @Override
            public void onTimeout() {
                LogUtils.d(TAG + "load.timeout");
                mAdLoading.set(false);
                XlabHelper.onEventCustom("AD_FULLSCREEN_LOAD_FAIL", "AD_PARA_MSG", "timeout");
            }
        });
    }

    public static boolean isAdLoaded() {
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    private static boolean isShowing = false;
    /**
     * Public, and read by HalfInterstitialAdHelper, which retries its own show after 1000 ms while
     * this is true.
     */
    public static boolean interstitialIsShowing = false;

    public static void showAd(boolean checkInterval) {
        showAd(checkInterval, TYPE_SPOT, "", "");
    }

    public static void showAd(boolean checkInterval, int type) {
        showAd(checkInterval, type, "", "");
    }

    public static void showAd(boolean checkInterval, int type, String eventName, String eventValue) {

        LogUtils.d(TAG + "show.useInterval=" + checkInterval + ",type=" + type + ",eventName=" + eventName + ",eventValue=" + eventValue);
        // Set to 1 before any check; each early return below overwrites it with 3, and a show that
        // starts leaves it at 1 until a callback changes it.
        adCallBackFlag = 1;
        String event = "";

        // Built only when a name is given: name level and value 3 give level_:_3, otherwise the
        // event stays empty.
        if (eventName != null && !eventName.equals("")) {
            event = eventName + "_:_" + eventValue;
        }
        FullscreenVideoAd.adEvent(event);

        if (!AdUtils.canShowAd(TAG,"InterstitialAd")) {
            adCallBackFlag = 3;
            return;
        }

        if (isShowing) {
            LogUtils.d(TAG + "show.showing");
            adCallBackFlag = 3;
            return;
        }

        long currentTime = System.currentTimeMillis();

        /**
         * 启动后一段时间内不展示广告
         * */
        long appLaunchTime = SPUtils.getLong("app_launch", 0);
        // Same launch delay as the half-screen helper, in seconds times 1000, so 30 gives 30000
        // ms.
        long firstAdInterval = AdConstants.getItlShowAfterLaunchInterval() * 1000L;
        if ((currentTime - appLaunchTime) < firstAdInterval) {
            LogUtils.d(TAG + "show.After launch app " + firstAdInterval + "s can show banner ad.");
            adCallBackFlag = 3;
            return;
        }


        if (type == TYPE_SPOT) {

            /**
             * 如果距离上次展示时间小于CPCD时间，不予展示广告。
             */
            long showTime = SPUtils.getLong("ITL_SHOW_TIME", 0);
            // Uses its own keys ITL_CD and ITL_SHOW_TIME, so this cooldown runs separately from
            // the half-screen one: a 60 s setting refuses a spot show 45000 ms after the last.
            long limit = ((long) SPUtils.getInt("ITL_CD", AdConstants.getLocalNtvInterval())) * 1000;
            if (currentTime - showTime < limit) {
                LogUtils.d(TAG + "show.Interval too short," + "umeng set cd is "
                        + limit + "ms,and now interval is " + (currentTime - showTime) + "ms");
                adCallBackFlag = 3;
                return;
            }
        }

        // A load is requested before the flag is set to 3, so a caller that sees 3 knows this
        // request showed nothing.
        if (!isAdLoaded()) {
            LogUtils.d(TAG + "show.Is unload,goto load");
            loadAd();
            adCallBackFlag = 3;
            return;
        }

        Activity activity = ActivityLifecycleTracker.getCurrentActivity();

        if (activity == null) {
            LogUtils.d(TAG + "show.currentActivity is null");
            adCallBackFlag = 3;
            return;
        }

        if (!activity.getClass().getName().equals(AppUtils.getUnityActivityName())) {
            LogUtils.d(TAG + "show.currentActivity is  not game activity");
            adCallBackFlag = 3;
            return;
        }

        /** 渠道包中，激励视频未关闭时不能显示插屏。
         */
        if (AdUtils.isOutChannel() && RewardVideoAdHelper.getRewardVideoIsShowing()) {
            LogUtils.d(TAG + "show.reward video is showing");
            adCallBackFlag = 3;
            return;
        }

        // Claimed last, so every earlier return leaves it clear.
        if (mAdShowing.getAndSet(true)) {
            LogUtils.d(TAG + "show.Is showing");
            adCallBackFlag = 3;
            return;
        }

        XlabHelper.onEventCustom("AD_FULLSCREEN_SHOW");

        LogUtils.d(TAG + "show.start");
        // The composed event string is passed through as the event value.
        mAd.showAd(activity, null, event, new AdShowListener() {
            @Override
            public void onShown() {
                LogUtils.d(TAG + "show.success");
                isLoaded.set(false);
                isShowing = true;
                interstitialIsShowing = true;
                if (type == TYPE_SPOT) {
                    SPUtils.put("ITL_SHOW_TIME", System.currentTimeMillis());
                }

                XlabHelper.onEventCustom("AD_FULLSCREEN_SHOW_SUCCESS");

            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "show. close");
                mAdShowing.set(false);
                isShowing = false;
                interstitialIsShowing = false;
                // The reload is requested before the flag becomes 2, so a caller that sees 2 knows
                // a new load has already been asked for.
                loadAd();
                adCallBackFlag = 2;
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show. rewarded");
                // A reward clears both showing flags and sets 2, while the reload is left to
                // onClose.
                isShowing = false;
                interstitialIsShowing = false;
                adCallBackFlag = 2;
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "show. error,e=" + e);
                // A show error frees every showing flag so that the next showAd can proceed.
                mAdShowing.set(false);
                isShowing = false;
                interstitialIsShowing = false;
                XlabHelper.onEventCustom("AD_FULLSCREEN_SHOW_FAIL", "AD_PARA_MSG", e);
                adCallBackFlag = 3;
            }
        });
    }


}
