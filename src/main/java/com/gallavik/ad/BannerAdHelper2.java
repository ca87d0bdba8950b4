/*
 * Runs the same load, gate and show flow for a second banner with the fixed unit
 * Config.AD_ID_BANNER2. Its close time and close count are kept under their own keys,
 * "BANNER2_SHOW_TIME" and "banner2_close_count". showAd refuses to show while the shared container
 * is attached or holds a view. hideAd empties the container, detaches it, destroys the ad and
 * preloads the next one. All state lives in static fields reached from the UI-thread callbacks and
 * timers.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Config;
import com.gallavik.Xlab;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ScreenUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Banner 广告帮助类
 */
public class BannerAdHelper2 {
    private static final String TAG = "BannerAdHelper2";
    private static final long ShowTimeOut = 3;
    /**
     * Claimed by getAndSet in loadAd and released by each load callback, so one load runs at a
     * time.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    /**
     * One view reused for every show; it holds the ad view between attach in showAd and removal in
     * hideAd.
     */
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
    /**
     * Set on load success and cleared in onShown, so a shown ad stops counting as loaded.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();
    public static int waitCount = 0;
    public static int showMaxLoadNum = 1;
    private static int showLoadNum = 0;
    /**
     * Cleared by checkAdSuccess and set by onShown, onError or the timer, telling the timer
     * whether a callback came back.
     */
    private static boolean AdIsOver = false;
    private static BannerAd mAd;

    /**
     * 预加载Banner广告
     */
    public static void loadAd() {
        // Preload only; with needShow false the success callback shows nothing.
        loadAd(false, 0, false, false);
    }

    /**
     * 预加载Banner广告
     *
     * @param needShow  是否需要显示
     * @param gravity   显示广告的位置
     * @param isRefresh 是否是刷新广告
     */
    public static void loadAd(final boolean needShow, final int gravity, final boolean isRefresh, final boolean isTry) {
        // A ready but unshown ad is kept rather than replaced.
        if (isAdLoaded()) {
            LogUtils.d(TAG + "load.Is loaded,not load again");
            return;
        }
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "load.currentActivity is null");
            return;
        }
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG + "load.Is loading,not load again");
            return;
        }
        // Any earlier ad object is destroyed before the new one is created.
        if (mAd != null) {
            LogUtils.d(TAG + "load.mAd destroy and new");
            mAd.destroy();
            mAd = null;
        }
        mAd = new BannerAd();
        mAd.loadAd(currentActivity, mContainer, Config.AD_ID_BANNER2, new AdLoadListener() {
            @Override
            public void onLoaded() {
                LogUtils.d(TAG + "load.success");
                mAdLoading.set(false);
                isLoaded.set(true);
                // Only loads started by showAd pass needShow true, so success re-enters showAd
                // with the same arguments.
                if (needShow) {
                    LogUtils.d(TAG + "load.needShow is ture");
                    showAd(gravity, isRefresh, isTry);
                }
            }

            // Failure only frees the loading slot. Nothing retries here; the next showAd or hideAd
            // starts another load (past showMaxLoadNum a showAd only preloads).
            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "load.error.e=" + e);
                mAdLoading.set(false);
            }

            @Override
            public void onTimeout() {
                LogUtils.e(TAG + "load.timeout");
                mAdLoading.set(false);
            }
        });
    }

    public static boolean isAdLoaded() {
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    private static void waitAd(final int gravity, final boolean isRefresh) {
        //获取最上层的Activity
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        // Shares the polling rule with BannerAdHelper: once per second, only while waitCount is
        // below 50.
        if (currentActivity == null || !currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())) {
            if (waitCount < 50) {
                waitCount++;
                ThreadUtils.runOnUiThreadDelayed(() -> waitAd(gravity, isRefresh), 1000);
            }
        } else {
            waitCount = 0;
            // isTry is forced to true for shows reached through polling.
            ThreadUtils.runOnUiThreadDelayed(() -> showAd(gravity, isRefresh, true), 1);
        }
    }

    /**
     * 显示广告
     *
     * @param gravity 广告的位置
     */
    public static void showAd(int gravity) {
        showAd(gravity, false);
    }

    /**
     * 显示广告
     *
     * @param gravity   广告的位置
     * @param isRefresh 是否需要刷新
     */
    public static void showAd(final int gravity, final boolean isRefresh) {
        showAd(gravity, isRefresh, false);
    }

    /**
     * Gates run in order: ad policy, launch interval, close count, close interval, current
     * activity, game activity in front, loaded ad; each block returns quietly after a log.
     */
    public static void showAd(final int gravity, final boolean isRefresh, final boolean isTry) {

        //能否显示广告，屏蔽
        if (!AdUtils.canShowAd(TAG, AdUtils.BannerAd)) {
            return;
        }

        long now = System.currentTimeMillis();

        //本次启动之后到现在的时间大于显示的时间才显示广告
        long launchTime = SPUtils.getLong("app_launch", 0);
        long launchInterval = AdConstants.getBannerShowAfterLaunchInterval() * 1000L;//化成毫秒
        // Example: a 30 s setting gives 30000 ms, so 10 s after launch the show is blocked.
        if (now - launchTime < launchInterval) {
            LogUtils.d(TAG + "show." + "After launch app " + launchInterval + "s can show banner ad.");
            return;
        }

        //关闭累计次数达到设置次数不显示广告
        int closeCount = SPUtils.getInt("banner2_close_count", 0);
        // Example: with a limit of 3, the third close stores 3 and every later show stops here.
        if (closeCount >= AdConstants.getBannerDoNotShowAfterCloseCount()) {
            LogUtils.d(TAG + "show." + "close over close count.");
            return;
        }

        //关闭间隔要大于设置的时间
        long bannerCloseTime = SPUtils.getLong("BANNER2_SHOW_TIME", 0);
        long interval = AdConstants.getBannerShowAfterCloseInterval() * 1000L;//化成毫秒
        if (now - bannerCloseTime < interval) {
            LogUtils.d(TAG + "show." + "close Interval to short.Interval = " + interval);
            return;
        }

        //获取最上层的Activity
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "show." + "currentActivity is null.");
            return;
        }
        if (!currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())) {
            LogUtils.d(TAG + "load.currentActivity is not game activity,wait ad.\ngame activity is" + AppUtils.getUnityActivityName() + "\ncurrentActivity is " + currentActivity);
            waitAd(gravity, isRefresh);
            return;
        }

        if (!isAdLoaded()) {
            //未超过最大加载次数时加载后显示，否则只预加载
            if (showLoadNum < showMaxLoadNum) {
                showLoadNum++;
                LogUtils.d(TAG + "show." + "Is unload,goto load");
                BannerAdHelper2.loadAd(true, gravity, isRefresh, isTry);
            } else {
                LogUtils.d(TAG + "show." + "Is unload,return");
                BannerAdHelper2.loadAd(false, gravity, isRefresh, isTry);
            }
            return;
        }

        //显示次数清空
        showLoadNum = 0;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(SizeUtils.dp2px(320), FrameLayout.LayoutParams.WRAP_CONTENT);
        //设置显示的位置
        params.gravity = gravity;
        // Example: 2400 px wide with 320 dp = 960 px gives 1200 - 960 = 240 px; the value turns
        // negative when half the width is under 320 dp.
        params.rightMargin = ScreenUtils.getAppScreenWidth(Xlab.getContext()) / 2 - SizeUtils.dp2px(320);
        //容器已在使用时不再显示
        if (mContainer.getParent() != null || mContainer.getChildCount() != 0) {
            LogUtils.d(TAG + "show.mContainer parent not null");
            return;
        }

        if (mContainer.getParent() != null) {
            LogUtils.d(TAG + "clean Container parent child");
            ViewGroup parent = (ViewGroup) mContainer.getParent();
            parent.removeView(mContainer);
        }
        currentActivity.addContentView(mContainer, params);

        //3秒后加载失败的处理
        checkAdSuccess(gravity);

        LogUtils.d(TAG + "gravity is " + gravity);
        mAd.showAd(currentActivity, mContainer, new AdShowListener() {
            @Override
            public void onShown() {
                LogUtils.d(TAG + "show." + "success");
                // Marks the callback for the timer, then clears isLoaded so the next show needs a
                // fresh load.
                AdIsOver = true;
                isLoaded.set(false);
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "show." + "close");

                //保存关闭时间
                SPUtils.put("BANNER2_SHOW_TIME", System.currentTimeMillis());

                hideAd();

                //保存关闭次数
                int count = SPUtils.getInt("banner2_close_count", 0);
                count += 1;
                SPUtils.put("banner2_close_count", count);
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show." + "rewarded");
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "show." + "error,e=" + e);
                // Only stops the timer's retry; the container stays attached until hideAd.
                AdIsOver = true;
            }
        });
    }

    /**
     * 隐藏广告
     */
    public static void hideAd() {
        LogUtils.e(TAG + "hideAd");
        if (mAd != null) {
            mContainer.removeAllViews();
            mAd.destroy();
            mAd = null;
        }
        // The container leaves the activity too, so the next show attaches it again.
        if (mContainer.getParent() != null) {
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
        loadAd();
    }

    /**
     * banner没有成功的处理
     */
    private static void checkAdSuccess(final int gravity) {
        // Reset before scheduling; after 3 s with no callback the timer sets it and retries once
        // through every gate.
        AdIsOver = false;
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                //没有回调执行超时处理
                if (!AdIsOver) {
                    AdIsOver = true;
                    LogUtils.d(TAG + "show." + "Ad not back,timeout,again goto");
                    ThreadUtils.runOnUiThreadDelayed(() -> BannerAdHelper2.showAd(gravity), 1);
                }
            }
        }, ShowTimeOut * 1000);
    }
}
