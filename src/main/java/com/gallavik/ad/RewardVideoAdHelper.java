/*
 * Keeps one rewarded video ad in static state and turns its callbacks into an onReward result for
 * the caller's action. loadAd starts at most one load and logs load events. showAd grants the
 * reward at once when ads may not be shown, polls on a fixed schedule while the ad is not loaded,
 * and shows it only on the game activity. isFirstBack is set before each show and cleared by
 * onRewarded and onError, which stops later callbacks from reporting a second result.
 * rewardVideoIsShowing is true from onShown until onClose or onError, and getRewardVideoIsShowing
 * exposes it.
 */
package com.gallavik.ad;

import android.app.Activity;

import com.gallavik.Config;
import com.gallavik.XlabHelper;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class RewardVideoAdHelper {
    private static final String TAG = "RewardVideoAdHelper.";

    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    private static final AtomicBoolean mAdShowing = new AtomicBoolean();
    private static RewardVideoAd mAd;

    /**
     * This flag alone decides isAdLoaded here: it is set on load success and cleared once the ad
     * is shown.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();

    private static boolean isFirstError = true;
    private static boolean isFirstBack;
    /**
     * Drives the retry schedule in showAd; it is reset to 0 when the ad is found loaded and when
     * the retries run out.
     */
    private static int showRetryCount = 0;
    //time out
    private static boolean adIsCallBack = false;

    private static boolean rewardVideoIsShowing = false;

    /**
     * load rewarded video ad
     */
    public static void loadAd() {
        // A loaded ad is kept, so calls made after a successful load do nothing.
        if (isAdLoaded()) {
            LogUtils.d(TAG + "load.Is loaded,not load again");
            return;
        }

        final Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "load.currentActivity is null");
            return;
        }

        // The flag is claimed atomically, so concurrent callers start at most one load; every load
        // callback clears it.
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG + "load.Is loading,not load again");
            return;
        }

        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        XlabHelper.onEventCustom("AD_REWARD_LOAD");
        String adId = AdUtils.getMoreId("reward", 1);
        LogUtils.d(TAG + "load." + adId);
        mAd = new RewardVideoAd();
        // A rewarded video takes no container, so null is passed.
        mAd.loadAd(currentActivity, null, adId, new AdLoadListener() {
            @Override
            public void onTimeout() {
                LogUtils.d(TAG + "load.timeout");
                mAdLoading.set(false);
                XlabHelper.onEventCustom("AD_REWARD_LOAD_FAIL", "AD_PARA_MSG", "timeout");
            }

            @Override
            public void onLoaded() {
                LogUtils.d(TAG + "load.success");
                mAdLoading.set(false);
                RewardVideoAdHelper.isLoaded.set(true);
                XlabHelper.onEventCustom("AD_REWARD_LOAD_SUCCESS");
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "load.error.e=" + e);
                mAdLoading.set(false);
                XlabHelper.onEventCustom("AD_REWARD_LOAD_FAIL", "AD_PARA_MSG", e);
            }
        });
    }

    /**
     * returns whether the ad is loaded
     *
     * @return true: ad load succeed
     * false: ad not load or load failed
     */
    public static boolean isAdLoaded() {
        return isLoaded.get();
    }

    /**
     * show rewarded video ad
     *
     * @param action Callback function
     */
    public static void showAd(final XlabHelper.Action action) {
        // When ads may not be shown the reward is granted, so the caller goes on as if the video
        // had been watched.
        if (!AdUtils.canShowAd(TAG, AdUtils.RewardVideoAd)) {
            if (action != null) {
                LogUtils.d(TAG + "show.onReward true");
                action.onReward(true);
            }
            return;
        }

        if (!isAdLoaded()) {
            // While under examination the reward is granted right away, once: the request ends
            // here, and the load serves later requests.
            if (AdUtils.isExamine() && action != null) {//examining ,onReward(true) regardless of ad loading
                action.onReward(true);
                loadAd();
                return;
            }
            // Retry schedule: the first miss starts a load. The next four misses poll every 500
            // ms, then 25 more poll every 1000 ms, so about 2.5 s plus 25 s in all. After that the
            // counter resets and the caller gets onReward(false).
            if (showRetryCount == 0) {
                LogUtils.d(TAG + "show.Is unload,goto load." + showRetryCount);
                showRetryCount++;
                loadAd();
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    showAd(action);
                }, 500);
            } else if (showRetryCount < 5) {
                showRetryCount++;
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    showAd(action);
                }, 500);
            } else if (showRetryCount < 30) {
                showRetryCount++;
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    showAd(action);
                }, 1000);
            } else {
                showRetryCount = 0;
                if (action != null) {
                    action.onReward(false);
                }
            }
            return;
        }

        // The ad is loaded, so the next miss starts the retry schedule from the first step again.
        showRetryCount = 0;

        final Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        // No retry here: the caller gets onReward(false) at once and the loaded ad stays ready for
        // the next call.
        if (currentActivity == null
                || !currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())) {
            LogUtils.d(TAG + "show.currentActivity is null or not game activity");
            if (action != null) {
                action.onReward(false);
            }
            return;
        }

        XlabHelper.onEventCustom("AD_REWARD_SHOW");
        // Reset before each show, so the first result callback of this show reaches the action.
        isFirstBack = true;

        LogUtils.d(TAG + "show ad,currentActivity=" + currentActivity);
        mAd.showAd(currentActivity, null, new AdShowListener() {
            @Override
            public void onShown() {
                LogUtils.d(TAG + "show. success");
                RewardVideoAdHelper.isFirstError = true;
                isLoaded.set(false);

                adIsCallBack = true;
                rewardVideoIsShowing = true;

                // Config.CHANNEL must contain an underscore, since the part after the first one is
                // read; for the "oppo" channel the next ad is not preloaded on show.
                if (!Config.CHANNEL.split("_")[1].equals("oppo")) {
                    loadAd();
                }

                XlabHelper.onEventCustom("AD_REWARD_SHOW_SUCCESS");
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "show. close");
                mAdShowing.set(false);
                adIsCallBack = true;
                rewardVideoIsShowing = false;

                // onClose reports false only if neither onRewarded nor onError has answered
                // already; it does not clear isFirstBack.
                if (action != null && isFirstBack) {
                    action.onReward(false);
                }
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show. rewarded");
                mAdShowing.set(false);
                adIsCallBack = true;

                if (action != null) {
                    if (isFirstBack) {
                        action.onReward(true);
                    }
                    isFirstBack = false;
                }
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "show. error,e=" + e);
                mAdShowing.set(false);
                adIsCallBack = true;
                rewardVideoIsShowing = false;

                // Calls equals on e, so e must not be null; an "unLoad" error starts a fresh load.
                if (e.equals("unLoad")) {
                    loadAd();
                }

                if (action != null) {
                    if (isFirstBack) {
                        action.onReward(false);
                    }
                    isFirstBack = false;
                }

                XlabHelper.onEventCustom("AD_REWARD_SHOW_FAIL", "AD_PARA_MSG", e);
            }
        });
    }

    /**
     * Arms a 60 s check that sends onReward(false) unless a show callback sets adIsCallBack first;
     * action must not be null because it is called without a check.
     */
    private static void getIsTimeOut(final XlabHelper.Action action) {
        adIsCallBack = false;
        ThreadUtils.runOnUiThreadDelayed(() -> {
            if (!adIsCallBack) {
                LogUtils.d("RewardVideoAdHelper.show time out");
                adIsCallBack = true;
                action.onReward(false);
            }
        }, 60000);
    }

    public static boolean getRewardVideoIsShowing() {
        return rewardVideoIsShowing;
    }
}
