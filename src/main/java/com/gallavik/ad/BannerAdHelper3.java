/*
 * Loads one banner ad at a time into a shared FrameLayout and shows it on the game activity.
 * loadAd replaces any earlier BannerAd and uses mAdLoading so only one load is pending at a time.
 * showAd runs a chain of gates: ad policy, time since launch, stored close count and close time,
 * and the current activity. It then attaches the container, and if nothing is loaded it starts a
 * load and calls itself again on the UI thread until the load lands or the retries run out.
 * Closing the banner destroys it, stores the close time and count, and preloads the next one
 * through hideAd; all state is static, so the class is a single shared banner slot.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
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

public class BannerAdHelper3 {
    private static final String TAG = "BannerAdHelper3";
    /**
     * Set by getAndSet in loadAd and cleared by every load callback, so a second loadAd while one
     * is pending returns early.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    /**
     * Created once when the class loads and moved between activities by showAd; the BannerAd draws
     * into it.
     */
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
    private static final ViewGroup mContainerTop = new FrameLayout(Xlab.getContext());
    private static BannerAd mAd;
    /**
     * Set when a load succeeds and cleared once the ad is shown, so a displayed banner no longer
     * counts as loaded and the next loadAd replaces it.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();
    /**
     * Counts delayed calls of showAd made while waiting for a load; reset to 0 when showAd reaches
     * the show step.
     */
    private static int showRetryCount = 0;
    /**
     * Gravity used for the last attach of mContainer; a different gravity forces a re-attach with
     * new layout params.
     */
    private static int lastGravity = 0;
    /**
     * Makes the first call that reaches the show step return without showing; only later calls
     * show the ad.
     */
    private static boolean isFirst = true;

    /**
     * Returns early if an ad is loaded, no activity is current, or a load is pending; otherwise it
     * destroys any earlier BannerAd before creating the new one, so only one instance is held.
     */
    public static void loadAd() {
        try {
            if (isAdLoaded()) {
                LogUtils.d("Banner load.Is loaded,not load again");
                return;
            }
            Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
            if (currentActivity == null) {
                LogUtils.d("Banner load.currentActivity is null");
                return;
            }
            if (mAdLoading.getAndSet(true)) {
                LogUtils.d("Banner load.Is loading,not load again");
                return;
            }
            if (mAd != null) {
                mAd.destroy();
                mAd = null;
            }
            LogUtils.d("Banner load." + Config.AD_ID_BANNER);
            mAd = new BannerAd();
            mAd.loadAd(currentActivity, mContainer, Config.AD_ID_BANNER, new AdLoadListener() {
                // Only success sets isLoaded; error and timeout just free the loading flag and
                // leave the next showAd or loadAd to try again.
                @Override
                public void onLoaded() {
                    LogUtils.d("Banner load.success");
                    mAdLoading.set(false);
                    isLoaded.set(true);
                }

                @Override
                public void onError(String e) {
                    LogUtils.e("Banner load.error.e=" + e);
                    mAdLoading.set(false);
                }

                @Override
                public void onTimeout() {
                    LogUtils.e("Banner load.timeout");
                    mAdLoading.set(false);
                }
            });
        } catch (Exception e) {
            LogUtils.e("Banner load ad error，e=" + e);
        }
    }

    /**
     * All three must hold: an instance exists, it reports itself loaded, and it has not been shown
     * since it loaded.
     */
    public static boolean isAdLoaded() {
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    /**
     * Seconds since the epoch of the last showAd call that was not a refresh; timedRefreshAd
     * measures from it.
     */
    private static int bannerShowTime;
    /**
     * Gravity of that same call, reused by timedRefreshAd.
     */
    private static int mGravity;

    public static void showAd(int gravity) {
        showAd(gravity, false);
    }

    /**
     * isRefresh true leaves bannerShowTime and mGravity untouched, so a refresh does not restart
     * the refresh timer.
     */
    public static void showAd(int gravity, boolean isRefresh) {
        try {
            if (!AdUtils.canShowAd(TAG, AdUtils.BannerAd)) return;
            if (!isRefresh) {
                LogUtils.d("Banner show3. Game use show banner");
                bannerShowTime = (int) (System.currentTimeMillis() / 1000);
                mGravity = gravity;
            }
            long nowTime = System.currentTimeMillis();
            // Launch time in milliseconds; with nothing stored it reads 0 and this gate passes.
            // Example: a 30 s setting and a launch 10 s ago give 10000 < 30000, so the call
            // returns.
            long launchTime = SPUtils.getLong("app_launch", 0L);
            long launchInterval = AdConstants.getBannerShowAfterLaunchInterval() * 1000L;
            if (nowTime - launchTime < launchInterval) {
                LogUtils.d("Banner show3." + "After launch app " + launchInterval + "s can show banner ad.");
                return;
            }
            // The close count only grows in onClose and is never reset here, so with a limit of 3
            // the banner stops after the third close, and a limit of 0 blocks it from the start.
            int closeCount = SPUtils.getInt("banner_close_count", 0);
            int bannerDoNotShowCount = AdConstants.getBannerDoNotShowAfterCloseCount();
            if (closeCount >= bannerDoNotShowCount) {
                LogUtils.d("Banner show3.close over close count.");
                return;
            }
            // The close time in milliseconds, written when the banner is closed.
            long bannerCloseTime = SPUtils.getLong("BANNER_SHOW_TIME", 0L);
            // Seconds turned into ms to match the stored close time. Example: a 60 s setting and a
            // close 20 s ago give 20000 < 60000, so the call returns.
            long closeInterval = AdConstants.getBannerShowAfterCloseInterval() * 1000L;
            if (nowTime - bannerCloseTime < closeInterval) {
                LogUtils.d("Banner show3.close Interval to short." + "Interval = " + closeInterval);
                return;
            }
            Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
            if (currentActivity == null) {
                LogUtils.d("Banner3 show.currentActivity is null.");
                return;
            }
            String appId = Config.AD_APP_ID;
            LogUtils.d(appId + "YOUR_AD_APP_IDS");
            // These app ids may show the banner outside the game activity
            if (!"YOUR_AD_APP_IDS".contains(appId) && !currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())) {
                LogUtils.d("Banner show3.currentActivity is not game activity.");
                return;
            }
            // 320 dp wide with the height of the ad; gravity places it inside the activity content
            // view.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(SizeUtils.dp2px(320), ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = gravity;
            // In sensor landscape with a START gravity, the left margin puts the banner's right
            // edge at the screen centre. Example: a 2400 px screen at 3x density gives 320 dp =
            // 960 px and a margin of 1200 - 960 = 240 px.
            if (AppUtils.getUnityActivityScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                if ((gravity & Gravity.START) == Gravity.START) {
                    params.leftMargin = ScreenUtils.getAppScreenWidth(Xlab.getContext()) / 2 - SizeUtils.dp2px(320);
                }
            }
            // The container is attached once and re-attached only when the gravity or the activity
            // changes. With the same gravity in the same activity, the earlier params stay in place.
            if (mContainer.getParent() == null) {
                lastGravity = gravity;
                currentActivity.addContentView(mContainer, params);
            } else {
                // Re-attaches when the gravity changed or the container sits in another activity's
                // content view; the old parent must drop it first because a view can have only one
                // parent.
                if (lastGravity != gravity || mContainer.getParent() != currentActivity.findViewById(android.R.id.content)) {
                    lastGravity = gravity;
                    LogUtils.d("Banner show3 ad,clean Container parent child");
                    ((ViewGroup) mContainer.getParent()).removeView(mContainer);
                    currentActivity.addContentView(mContainer, params);
                }
            }
            // Retries 10 times 300 ms apart, then 10 more 1000 ms apart, calling showAd with the
            // same gravity. Once the counter reaches 20, execution goes on to the show step.
            if (!isAdLoaded()) {
                LogUtils.d("Banner show3.Is unload,goto load");
                // loadAd returns early while a load is pending, so the repeated retries do not
                // start extra loads.
                loadAd();
                // Each retry uses the one-argument showAd, so isRefresh is false, bannerShowTime
                // and mGravity are set again and every gate is checked again. The 20 retries span
                // about 3 s + 10 s = 13 s.
                if (showRetryCount < 10) {
                    showRetryCount++;
                    ThreadUtils.runOnUiThreadDelayed(() -> showAd(gravity), 300);
                    return;
                } else if (showRetryCount < 20) {
                    showRetryCount++;
                    ThreadUtils.runOnUiThreadDelayed(() -> showAd(gravity), 1000);
                    return;
                }
            }
            // Reached once the ad is loaded or all 20 retries are used, so the next wait starts
            // from zero.
            showRetryCount = 0;
            if (isFirst) {
                isFirst = false;
                return;
            }
            LogUtils.d("Banner show3 ad,gravity is " + gravity);
            mAd.showAd(currentActivity, mContainer, new AdShowListener() {
                @Override
                public void onShown() {
                    LogUtils.d("Banner show3. success");
                    isLoaded.set(false);
                }

                @Override
                public void onClose() {
                    LogUtils.d("Banner show3. close");
                    // hideAd destroys this banner and starts loading the next; the close time in
                    // ms and the raised close count then feed the gates at the top of showAd.
                    hideAd();
                    SPUtils.put("BANNER_SHOW_TIME", System.currentTimeMillis());
                    int oldCloseCount = SPUtils.getInt("banner_close_count", 0);
                    SPUtils.put("banner_close_count", oldCloseCount + 1);
                }

                @Override
                public void onRewarded() {
                    LogUtils.d("Banner show3. rewarded");
                }

                @Override
                public void onError(String e) {
                    LogUtils.e("Banner show3. error,e=" + e);
                }
            });
        } catch (Exception e) {
            LogUtils.e("show banner ad error,e=" + e);
        }
    }

    /**
     * Changes the gravity and dp top margin of the attached container in place, and does nothing
     * before the first attach, since the params are null until then. lastGravity is left as it
     * was, so a later showAd with that same gravity in the same activity keeps the moved position.
     */
    public static void moveBanner(int gravity, int topMargin) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mContainer.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.gravity = gravity;
            layoutParams.topMargin = SizeUtils.dp2px(topMargin);
            mContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Removes the ad views and destroys the instance, then calls loadAd even when no ad existed,
     * so a new banner starts loading at once.
     */
    public static void hideAd() {
        if (mAd != null) {
            mContainer.removeAllViews();
            mAd.destroy();
            mAd = null;
        }
        loadAd();
    }

    /**
     * Waits banner_interval seconds, then shows again at mGravity with isRefresh true if more than
     * that many seconds have passed since bannerShowTime. A value of -1 turns it off and 0 means
     * 10 s.
     */
    private static void timedRefreshAd() {
        int interval = SPUtils.getInt("banner_interval", 0);
        if (interval == -1) {
            LogUtils.d("Banner show3. banner interval is -1");
            return;
        }
        if (interval == 0) {
            interval = 10;
            LogUtils.d("Banner show3. banner interval is ignore," + interval);
        }
        int finalInterval = interval;
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("Banner show3. Refresh");
                int nowTime = (int) (System.currentTimeMillis() / 1000);
                // Strictly greater: with a 30 s interval and the last show at 1000 s, a run at
                // 1030 s skips the refresh.
                if (nowTime - bannerShowTime > finalInterval) {
                    LogUtils.d("Banner show3. Refresh banner.");
                    showAd(mGravity, true);
                }
            }
        }, interval * 1000L);
    }
}
