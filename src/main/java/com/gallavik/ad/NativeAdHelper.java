package com.gallavik.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Xlab;
import com.gallavik.XlabHelper;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static entry point for the banner-style native ad. It holds one NativeAd and one shared
 * container that is attached to the current activity at each show.
 */
public class NativeAdHelper {
    private static final String TAG = "NativeAdHelper.";
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    private static NativeAd mAd;
    /**
     * Built once from the application context and reused across activities. Each show detaches it
     * and attaches it again with that show's layout params.
     */
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
    private static int mGravity;
    private static int mHorizontalMargin;
    private static int mVerticalMargin;
    /**
     * Mirrors NativeAd's own flag. onShown clears it so a shown ad is not reported as loaded
     * again.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();
    private static boolean isNeedShow = false;
    public static int TYPE_SPOT = 0;
    public static int TYPE_TIMER = 1;

    public static void loadAd() {
        if (isAdLoaded()) {
            LogUtils.d(TAG + "load.Is loaded,not load again");
            return;
        }
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "load.currentActivity is null");
            return;
        }
        // getAndSet makes this the single-flight guard. onLoaded, onError and onTimeout release it,
        // and a load that never calls back leaves later loads blocked.
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG + "load.Is loading,not load again");
            return;
        }
        // The old ad is destroyed before the new load, so its view leaves the shared container.
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        //Loop
        String loopId = AdUtils.getMoreId("native", 1);
        LogUtils.d(TAG + "load.loop:" + loopId);

        LogUtils.d(TAG + "load.start");
        XlabHelper.onEventCustom("AD_NATIVE_LOAD");
        mAd = new NativeAd();
        mAd.loadAd(currentActivity, mContainer, loopId, new AdLoadListener() {
            @Override
            public void onLoaded() {
                LogUtils.d(TAG + "load.success");
                mAdLoading.set(false);
                isLoaded.set(true);
                XlabHelper.onEventCustom("AD_NATIVE_LOAD_SUCCESS");
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "load.error.e=" + e);
                mAdLoading.set(false);
                XlabHelper.onEventCustom("AD_NATIVE_LOAD_FAIL", "AD_PARA_MSG", e);
            }

            @Override
            public void onTimeout() {
                LogUtils.d(TAG + "load.timeout");
                mAdLoading.set(false);
                XlabHelper.onEventCustom("AD_NATIVE_LOAD_FAIL", "AD_PARA_MSG", "timeout");
            }
        });
    }

    public static boolean isAdLoaded() {
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin) {
        showAd(gravity, horizontalMargin, verticalMargin, TYPE_SPOT);
    }

    /**
     * Counts the show retries that wait for a load, at most five. A shown ad resets it for the next
     * show.
     */
    private static int showRetryCount = 0;

    public static void showAd(final int gravity, final int horizontalMargin, final int verticalMargin, final int type) {

        try {
            if (!AdUtils.canShowAd(TAG, "NativeAd")) {
                return;
            }
            final long curTime = System.currentTimeMillis();
            // Only spot shows obey the cooldown. The timer type skips it, and only spot shows
            // record their time in onShown.
            if (type == TYPE_SPOT) {
                long lastTime = SPUtils.getLong("NATIVE_SHOW_TIME", 0);
                //多久显示一次
                long cd = SPUtils.getInt("NTV_CD", AdConstants.getLocalNtvInterval()) * 1000L;
                long interval = curTime - lastTime;
                if (interval < cd) {
                    LogUtils.d(TAG + "show.Interval too short,umeng set cd is " + cd + "ms,and now interval is " + interval + "ms");
                    XlabHelper.onEventCustom("AD_NATIVE_SHOW_FAIL", "AD_PARA_MSG", "noMatch");
                    return;
                }
            }
            if (!isAdLoaded()) {
                LogUtils.d(TAG + "show.Is unload,goto load");
                loadAd();
                if (showRetryCount < 5) {
                    showRetryCount++;
                    ThreadUtils.runOnUiThreadDelayed(() -> showAd(gravity, horizontalMargin, verticalMargin, type), 500);
                }
                return;
            }
            Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
            // Shows only over the Unity game activity. The last test checks whether the fixed
            // class name contains the current activity's name, not the other way round.
            if (currentActivity == null || !currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName()) || "com.kwad.sdk.api.proxy.app.FeedDownloadActivity".contains(currentActivity.getClass().getName())) {
                LogUtils.d(TAG + "show.currentActivity is null or not game activity.\n" +
                        "currentActivity is " + (currentActivity == null ? null : currentActivity.getClass().getName()) + ",getUnityActivityName is " + AppUtils.getUnityActivityName());
                return;
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(SizeUtils.dp2px(320), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Gravity.START and END contain the LEFT and RIGHT bits, so these checks match plain
            // LEFT and RIGHT as well as START and END. Only the margin on the aligned side is set.
            if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                layoutParams.leftMargin = SizeUtils.dp2px(horizontalMargin);
            } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                layoutParams.rightMargin = SizeUtils.dp2px(horizontalMargin);
            }

            if ((gravity & Gravity.TOP) == Gravity.TOP) {
                layoutParams.topMargin = SizeUtils.dp2px(verticalMargin);
            } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                layoutParams.bottomMargin = SizeUtils.dp2px(verticalMargin);
            }
            layoutParams.gravity = gravity;

            // A view can have only one parent, so the container leaves its last place (which may be
            // an earlier activity) before it is added with this show's gravity and margins.
            if (mContainer.getParent() != null) {
                ((ViewGroup) mContainer.getParent()).removeView(mContainer);
            }
            currentActivity.addContentView(mContainer, layoutParams);
            LogUtils.d(TAG + "show ad");
            mAd.showAd(currentActivity, mContainer, new AdShowListener() {
                @Override
                public void onShown() {
                    LogUtils.d(TAG + "show." + " success");
                    isLoaded.set(false);
                    showRetryCount = 0;
                    XlabHelper.onEventCustom("AD_NATIVE_SHOW_SUCCESS");
                    if (type == TYPE_SPOT) {
                        SPUtils.put("NATIVE_SHOW_TIME", System.currentTimeMillis());
                    }
                }

                @Override
                public void onError(String e) {
                    LogUtils.e(TAG + "show." + " error,e=" + e);
                    XlabHelper.onEventCustom("AD_NATIVE_SHOW_FAIL", "AD_PARA_MSG", e);
                }

                @Override
                public void onClose() {
                    LogUtils.d(TAG + "show." + " close");
                    // Closing drops the ad and starts loading the next one at once, so one is
                    // ready for the next show.
                    hideAd();
                }

                @Override
                public void onRewarded() {
                    LogUtils.d(TAG + "show." + " rewarded");
                }
            });

        } catch (Exception e) {
            LogUtils.d(TAG + "Show native error,e=" + e);
            XlabHelper.onEventCustom("AD_NATIVE_SHOW_FAIL", "AD_PARA_MSG", e.getMessage());
        }
    }

    public static void hideAd() {
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }

        loadAd();
    }

}
