/*
 * Keeps one process-wide half-screen interstitial in static state and decides when it may be
 * loaded and shown. loadAd creates a fresh FullscreenVideoAd for a looped position id, guarded by
 * an atomic loading flag that the load callbacks release. showAd runs a chain of checks before
 * showing: global permission, an ad already up, the main interstitial being up, a delay after
 * launch, a cooldown for spot shows, a loaded ad, and the game activity being on top. The show
 * callbacks clear the showing flags, and onClose starts the next load so another ad is prepared
 * once one closes.
 */
package com.gallavik.ad;

import android.app.Activity;

import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class HalfInterstitialAdHelper {

    private static final String TAG = "HalfInterAdHelper.";

    /**
     * Claimed by loadAd with getAndSet and released by whichever load callback fires.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    /**
     * Claimed just before showing and released by onClose or onError.
     */
    private static final AtomicBoolean mAdShowing = new AtomicBoolean();
    /**
     * Set on load success and cleared once the ad is shown; isAdLoaded also checks the ad's own
     * flag.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();

    /**
     * Replaced on every load that passes the guards, and the old instance is destroyed first.
     */
    private static FullscreenVideoAd mAd;

    /**
     * Spot shows obey and record the cooldown, while timer shows skip both.
     */
    public static int TYPE_SPOT = 0;
    public static int TYPE_TIMER = 1;

    public static void loadAd() {
        if (isAdLoaded()) {
            LogUtils.d(TAG+"load.Is loaded,not load again");
            return;
        }

        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        if (activity == null) {
            LogUtils.d(TAG+"load.currentActivity is null");
            return;
        }

        // getAndSet claims the loading slot atomically; the slot is released only by onLoaded,
        // onError or onTimeout, so a load that never reports back blocks all later loads.
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG+"load.Is loading,not load again");
            return;
        }
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }

        //loop id
        mAd = new FullscreenVideoAd();
        String posId = AdUtils.getMoreId("halfInter",1);
        LogUtils.d(TAG+"load.loop:"+posId);
        mAd.loadAd(activity, null, posId, new AdLoadListener() {
            @Override
            public void onLoaded() {
                LogUtils.d(TAG+"load.success");
                mAdLoading.set(false);
                isLoaded.set(true);
            }

            @Override
            public void onError(String e) {
                LogUtils.d(TAG+"load.error.e="+e);
                mAdLoading.set(false);
            }

            @Override
            public void onTimeout() {
                LogUtils.d(TAG+"load.timeout");
                mAdLoading.set(false);
            }
        });
    }

    public static boolean isAdLoaded() {
        // All three must hold: after this helper's onShown, isLoaded is false even though mAd
        // still exists.
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    /**
     * Plain static flag, set in onShown and cleared by onClose, onRewarded and onError, so unlike
     * mAdShowing it becomes true only once the ad is reported visible.
     */
    private static boolean isShowing = false;

    /**
     * Defaults to TYPE_SPOT, so the cooldown applies.
     */
    public static void showAd(boolean checkInterval) {
        showAd(checkInterval,TYPE_SPOT);
    }

    public static void showAd(boolean checkInterval, int type) {
        if(!AdUtils.canShowAd(TAG,"HalfInterstitialAd")){
            return;
        }

        if (isShowing) {
            LogUtils.d(TAG+"show.showing");
            return;
        }

        // While the interstitial is up, this retries after 1000 ms with the same arguments.
        if(InterstitialAdHelper.interstitialIsShowing){
            LogUtils.d(TAG+"show.showing");
            ThreadUtils.runOnUiThreadDelayed(() -> {
                showAd(checkInterval, type);
            }, 1000);
            return;
        }

        long currentTime = System.currentTimeMillis();

        /**
         * 启动后一段时间内不展示广告
         * */
        long appLaunchTime = SPUtils.getLong("app_launch",0);
        // The setting is in seconds: 30 gives 30000 ms, so a show 20000 ms after the stored launch
        // time returns; with no stored launch time the default 0 makes the gap large and the check
        // passes.
        long firstAdInterval = AdConstants.getItlShowAfterLaunchInterval()*1000L;
        if((currentTime - appLaunchTime)<firstAdInterval){
            LogUtils.d(TAG+"show.After launch app "+firstAdInterval+"s can show banner ad.");
            return;
        }

        if(type==TYPE_SPOT) {

            /**
             * 如果距离上次展示时间小于CPCD时间，不予展示广告。
             */
            long showTime = SPUtils.getLong("HITL_SHOW_TIME", 0);
            // HITL_CD is read in seconds with a local default: 60 gives 60000 ms, so a last show
            // 45000 ms ago is refused, and with no stored show time the default 0 lets the first
            // spot show pass.
            long limit = ((long) SPUtils.getInt("HITL_CD", AdConstants.getLocalNtvInterval())) * 1000;
            if (currentTime - showTime <limit) {
                LogUtils.d(TAG+"show.Interval too short," + "umeng set cd is "
                        +limit + "ms,and now interval is " + (currentTime - showTime) + "ms");
                return;
            }
        }

        // A request with no ready ad only starts a load and returns, so this call never shows
        // anything; a later call must show the ad.
        if (!isAdLoaded()) {
            LogUtils.d(TAG + "show.Is unload,goto load");
            loadAd();
            return;
        }

        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        // Shows happen only over the Unity game activity, matched by its class name.
        if (activity==null || !activity.getClass().getName().equals(AppUtils.getUnityActivityName()) ){
            LogUtils.d(TAG+"show.currentActivity is null or not game activity");
            return;
        }

        // Claimed after every other check, so no earlier return leaves this flag set.
        if (mAdShowing.getAndSet(true)) {
            LogUtils.d(TAG+"show.Is showing");
            return;
        }

        LogUtils.d(TAG+"start show");
        mAd.showAd(activity, null, new AdShowListener() {
            @Override
            public void onShown() {
                LogUtils.d(TAG + "show. success");
                isLoaded.set(false);
                isShowing=true;
                if(type==TYPE_SPOT) {
                    // The time is recorded when the ad is shown, not when it is requested, so a
                    // failed show does not start the cooldown.
                    SPUtils.put("HITL_SHOW_TIME", System.currentTimeMillis());
                }
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "show. close");
                mAdShowing.set(false);
                isShowing=false;
                // Begins preparing the next ad as soon as this one closes.
                loadAd();
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show. rewarded");
                isShowing=false;
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "show. error,e=" + e);
                mAdShowing.set(false);
                isShowing=false;
            }
        });
    }
}
