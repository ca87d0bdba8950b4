/*
 * Loads one banner ad into a shared static container and shows it over the Unity game activity,
 * gated by launch time, close count and close interval read through SPUtils. showAd runs the gates
 * in order. If the game activity is not in front it polls with waitAd. If no ad is ready it calls
 * loadAd, whose success callback calls showAd again. Otherwise it attaches the container, starts a
 * 3-second retry timer in checkAdSuccess and hands the container to the ad. Closing the ad goes
 * through hideAd, which destroys the ad and preloads the next one, then records the close time and
 * count that later gates read.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Config;
import com.gallavik.Xlab;
import com.gallavik.XlabHelper;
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
public class BannerAdHelper {
    private static final String TAG = "BannerAdHelper.";
    /**
     * Seconds; checkAdSuccess multiplies it by 1000 for its delay.
     */
    private static final long ShowTimeOut = 3;
    /**
     * Claimed by getAndSet in loadAd and released by each of the three load callbacks, so at most
     * one load runs at a time.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    /**
     * A single view created from the application context and reused for every activity; showAd
     * detaches it from any earlier parent before adding it again.
     */
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
    /**
     * Set on load success and cleared in onShown, so a shown ad stops counting as loaded even
     * though mAd still holds it.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();
    public static int waitCount = 0;
    /**
     * How many times in a row showAd may load-and-show before it falls back to preloading only.
     */
    public static int showMaxLoadNum = 1;
    /**
     * Reset to 0 once showAd finds a loaded ad.
     */
    private static int showLoadNum = 0;
    /**
     * Cleared by checkAdSuccess; set by onShown, onError or the timer itself, which tells the
     * timer whether a callback arrived.
     */
    private static boolean AdIsOver = false;
    private static BannerAd mAd;
    /**
     * Gravity and time in seconds of the last non-refresh show, read by timedRefreshAd.
     */
    private static int mGravity;
    private static int bannerShowTime;

    /**
     * 预加载Banner广告
     */
    public static void loadAd() {
        // needShow false means onLoaded only marks the ad ready; gravity 0 is never used.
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
        try {
            // A loaded ad that has not been shown yet is kept rather than replaced.
            if (isAdLoaded()) {
                LogUtils.d(TAG + "load.Is loaded,not load again");
                return;
            }
            Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
            if (currentActivity == null) {
                LogUtils.d(TAG + "load.currentActivity is null");
                return;
            }
            // The flag is claimed only after the cheaper checks pass, so an early return never
            // leaves it set.
            if (mAdLoading.getAndSet(true)) {
                LogUtils.d(TAG + "load.Is loading,not load again");
                return;
            }
            // Any earlier ad object, shown or failed, is destroyed before a new one takes its
            // place.
            if (mAd != null) {
                LogUtils.d(TAG + "load.mAd destroy and new");
                mAd.destroy();
                mAd = null;
            }

            //随机取一个优先
            String adUnitId = AdUtils.getMoreId("banner", 1);
            LogUtils.d(TAG + "load.loop:" + adUnitId);

            XlabHelper.onEventCustom("AD_BANNER_LOAD");
            mAd = new BannerAd();
            mAd.loadAd(currentActivity, mContainer, adUnitId, new AdLoadListener() {
                @Override
                public void onLoaded() {
                    LogUtils.d(TAG + "load.success");
                    mAdLoading.set(false);
                    isLoaded.set(true);
                    XlabHelper.onEventCustom("AD_BANNER_LOAD_SUCCESS");
                    // needShow is true only when showAd asked for this load, so success feeds
                    // straight back into showAd, which now passes the isAdLoaded check.
                    if (needShow) {
                        LogUtils.d(TAG + "load.needShow is ture");
                        showAd(gravity, isRefresh, isTry);
                    }
                }

                @Override
                public void onError(String e) {
                    // A failed or timed-out load only frees the loading slot; nothing here
                    // retries.
                    LogUtils.e(TAG + "load.error.e=" + e);
                    mAdLoading.set(false);
                    XlabHelper.onEventCustom("AD_BANNER_LOAD_FAIL", "AD_PARA_MSG", e);
                }

                @Override
                public void onTimeout() {
                    LogUtils.e(TAG + "load.timeout");
                    mAdLoading.set(false);
                    XlabHelper.onEventCustom("AD_BANNER_LOAD_FAIL", "AD_PARA_MSG", "timeout");
                }
            });
        } catch (Exception e) {
            LogUtils.e("Banner load ad error，e=" + e);
        }
    }

    public static boolean isAdLoaded() {
        // All three must hold: an ad object exists, it reports loaded, and it has not been shown
        // since that load.
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    /**
     * Polls once per second until the foreground activity is the Unity game activity, then shows
     * with isTry set. Polling continues only while waitCount is below 50 (about 50 s), and a
     * successful match resets it to 0.
     */
    private static void waitAd(final int gravity, final boolean isRefresh) {
        //获取最上层的Activity
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null || !currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())) {
            if (waitCount < 50) {
                waitCount++;
                // Each poll reschedules itself; after 50 misses the request is dropped without a
                // log.
                ThreadUtils.runOnUiThreadDelayed(() -> waitAd(gravity, isRefresh), 1000);
            }
        } else {
            waitCount = 0;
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
     * Gates run in this order: ad policy, launch interval, close count, close interval, a current
     * activity, the game activity in front, and a loaded ad. The three time and count gates report
     * "noMatch" when they block.
     */
    public static void showAd(final int gravity, final boolean isRefresh, final boolean isTry) {
        try {
            //能否显示广告，屏蔽
            if (!AdUtils.canShowAd(TAG, AdUtils.BannerAd)) {
                return;
            }
            //当前时间
            long now = System.currentTimeMillis();

            //如果不是刷新
            if (!isRefresh) {
                LogUtils.d(TAG + "show. Game use show banner");
                // Refresh calls skip this, keeping the time and gravity of the last show the game
                // asked for.
                bannerShowTime = (int) (System.currentTimeMillis() / 1000);
                mGravity = gravity;
            }

            //本次启动之后到现在的时间大于显示的时间才显示广告
            long launchTime = SPUtils.getLong("app_launch", 0);
            long launchInterval = AdConstants.getBannerShowAfterLaunchInterval() * 1000L;//化成毫秒
            // Example: a 30 s setting gives 30000 ms, so a launch 10 s ago (10000 < 30000) blocks
            // the show; with no stored launch time, now - 0 is always large enough.
            if (now - launchTime < launchInterval) {
                LogUtils.d(TAG + "show." + "After launch app " + launchInterval + "s can show banner ad.");
                XlabHelper.onEventCustom("AD_BANNER_SHOW_FAIL", "AD_PARA_MSG", "noMatch");
                return;
            }

            //关闭累计次数达到设置次数不显示广告
            int closeCount = SPUtils.getInt("banner_close_count", 0);
            // Example: with a limit of 3, the third close stores 3 and every later show stops
            // here.
            if (closeCount >= AdConstants.getBannerDoNotShowAfterCloseCount()) {
                LogUtils.d(TAG + "show." + "close over close count.");
                XlabHelper.onEventCustom("AD_BANNER_SHOW_FAIL", "AD_PARA_MSG", "noMatch");
                return;
            }

            //关闭间隔要大于设置的时间
            long bannerCloseTime = SPUtils.getLong("BANNER_SHOW_TIME", 0);
            long interval = AdConstants.getBannerShowAfterCloseInterval() * 1000L;//化成毫秒
            if (now - bannerCloseTime < interval) {
                LogUtils.d(TAG + "show." + "close Interval to short.Interval = " + interval);
                XlabHelper.onEventCustom("AD_BANNER_SHOW_FAIL", "AD_PARA_MSG", "noMatch");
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
                    BannerAdHelper.loadAd(true, gravity, isRefresh, isTry);
                } else {
                    LogUtils.d(TAG + "show." + "Is unload,return");
                    BannerAdHelper.loadAd(false, gravity, isRefresh, isTry);
                }
                return;
            }

            //显示次数清空
            showLoadNum = 0;

            FrameLayout.LayoutParams params;
            // Portrait uses the full width; channels containing "toponout" get a fixed 50 dp
            // height, and landscape uses a 320 dp width.
            if (AppUtils.getIsPortrait(currentActivity)) {
                LogUtils.d(TAG + "getIsPortrait is true");
                if (Config.getId("AS_CHANNEL").contains("toponout")) {
                    DisplayMetrics metrics = currentActivity.getResources().getDisplayMetrics();
                    params = new FrameLayout.LayoutParams(metrics.widthPixels, SizeUtils.dp2px(50));
                } else {
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                }
            } else {
                LogUtils.d(TAG + "getIsPortrait is false");
                if (Config.getId("AS_CHANNEL").contains("toponout")) {
                    //banner广告宽度->320dp, 高度->50dp
                    params = new FrameLayout.LayoutParams(SizeUtils.dp2px(320), SizeUtils.dp2px(50));
                } else {
                    params = new FrameLayout.LayoutParams(SizeUtils.dp2px(320), FrameLayout.LayoutParams.WRAP_CONTENT);
                }
            }
            //设置显示的位置
            params.gravity = gravity;
            //横屏且靠左显示时设置左边距
            int unityOrientation = AppUtils.getUnityActivityScreenOrientation();
            // Masking with Gravity.START (0x800003) and comparing with it applies this branch only
            // to start-aligned banners on a sensor-landscape game activity.
            if (unityOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE && (gravity & Gravity.START) == Gravity.START) {
                LogUtils.d(TAG + "getIsPortrait is SENSOR_LANDSCAP");
                // Example: a 2400 px wide screen with 320 dp = 960 px gives 1200 - 960 = 240 px;
                // the margin turns negative when half the width is under 320 dp.
                params.leftMargin = ScreenUtils.getAppScreenWidth(Xlab.getContext()) / 2 - SizeUtils.dp2px(320);
            }

            // A view can have only one parent, so addContentView would throw if the container were
            // still attached elsewhere.
            if (mContainer.getParent() != null) {
                LogUtils.d(TAG + "clean Container parent child");
                ViewGroup parent = (ViewGroup) mContainer.getParent();
                parent.removeView(mContainer);
            }
            currentActivity.addContentView(mContainer, params);

            //3秒后加载失败的处理
            checkAdSuccess(gravity);

            LogUtils.d(TAG + "gravity is " + gravity);
            XlabHelper.onEventCustom("AD_BANNER_SHOW");
            mAd.showAd(currentActivity, mContainer, new AdShowListener() {
                @Override
                public void onShown() {
                    LogUtils.d(TAG + "show." + "success");
                    // Clearing isLoaded makes the next showAd start a fresh load instead of
                    // reusing this ad.
                    isLoaded.set(false);
                    AdIsOver = true;
                    XlabHelper.onEventCustom("AD_BANNER_SHOW_SUCCESS");
                }

                @Override
                public void onClose() {
                    LogUtils.d(TAG + "show." + "close");
                    // hideAd destroys the ad and starts a preload before the close time and count
                    // are stored for the gates.
                    hideAd();

                    //保存关闭时间
                    SPUtils.put("BANNER_SHOW_TIME", System.currentTimeMillis());
                    //保存关闭次数
                    int count = SPUtils.getInt("banner_close_count", 0);
                    count += 1;
                    SPUtils.put("banner_close_count", count);
                }

                @Override
                public void onRewarded() {
                    LogUtils.d(TAG + "show." + "rewarded");
                }

                @Override
                public void onError(String e) {
                    LogUtils.e(TAG + "show." + "error,e=" + e);
                    // Marking the callback as received stops the timer's retry; no reload starts
                    // here.
                    AdIsOver = true;
                    XlabHelper.onEventCustom("AD_BANNER_SHOW_FAIL", "AD_PARA_MSG", e);
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG + "show ad.error,e=" + e);
            // Any exception is logged and reported as a show failure with its message.
            XlabHelper.onEventCustom("AD_BANNER_SHOW_FAIL", "AD_PARA_MSG", e.getMessage());
        }
    }

    /**
     * 重定义BannerAd的位置
     *
     * @param gravity      重定义的位置
     * @param topMarginDip 和顶部的间隔
     */
    public static void moveBanner(int gravity, int topMarginDip) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mContainer.getLayoutParams();
        // Layout params stay null until the container is first attached by showAd, so before that
        // this does nothing.
        if (layoutParams != null) {
            layoutParams.gravity = gravity;
            layoutParams.topMargin = SizeUtils.dp2px(topMarginDip);
            mContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * 隐藏广告
     */
    public static void goneAd() {
        if (mAd != null) {
            // Only visibility changes; the ad and the container stay in place, and visibleAd
            // reverses it.
            mContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 显示广告
     */
    public static void visibleAd() {
        if (mAd != null) {
            mContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏广告
     */
    public static void hideAd() {
        LogUtils.e(TAG + "hideAd");
        if (mAd != null) {
            // The container stays attached, now empty, and loadAd preloads a replacement unless no
            // activity is current or a load is running.
            mContainer.removeAllViews();
            mAd.destroy();
            mAd = null;
        }
        loadAd();
    }

    /**
     * Banner 定时刷新操作
     */
    @SuppressWarnings("unused")
    private static void timedRefreshAd() {
        int interval = SPUtils.getInt("banner_interval", 0);
        // "banner_interval" is in seconds: -1 turns refresh off and 0 becomes 10.
        if (interval == -1) {
            LogUtils.d(TAG + "show.banner interval is -1");
            return;
        }
        if (interval == 0) {
            interval = 10;
            LogUtils.d(TAG + "show.banner interval is ignore," + interval);
        }
        final int bannerInterval = interval;

        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG + "show.Refresh");
                int current = (int) (System.currentTimeMillis() / 1000);
                //距上次显示超过间隔才刷新
                if (current - bannerShowTime > bannerInterval) {
                    LogUtils.d(TAG + "show.Refresh banner.");
                    // isRefresh true leaves bannerShowTime and mGravity unchanged.
                    showAd(mGravity, true);
                }
            }
        }, interval * 1000L);
    }

    /**
     * banner没有成功的处理
     */
    private static void checkAdSuccess(final int gravity) {
        AdIsOver = false;
        // After 3 s, if neither onShown nor onError of this show has set AdIsOver, the show is
        // retried once with default refresh flags. Setting the flag first prevents a second retry
        // from this timer.
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                //没有回调执行超时处理
                if (!AdIsOver) {
                    AdIsOver = true;
                    LogUtils.d(TAG + "show.Ad not back,timeout,again goto");
                    // The retry goes through every gate again and may start another timer of its
                    // own.
                    ThreadUtils.runOnUiThreadDelayed(() -> BannerAdHelper.showAd(gravity), 1);
                }
            }
        }, ShowTimeOut * 1000);
    }
}
