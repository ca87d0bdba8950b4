/*
 * Keeps one native ad in static state and shows it over the game screen inside a separate
 * AdBaseActivity. loadAd starts at most one load at a time and sets isLoaded when the load
 * succeeds. showAd checks whether ads may be shown and, for spot shows, a stored cooldown. It then
 * polls until the ad is loaded and the game activity is on top. Next it launches AdBaseActivity
 * and, 500 ms later, adds a container to that activity and shows the ad in it. When the ad closes,
 * hideAd destroys it and starts the next load. An error only finishes the ad activity.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Xlab;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.ui.AdBaseActivity;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class NativeDialogAdHelper {
    private static final String TAG = "NativeDialogAdHelper.";

    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    /**
     * One FrameLayout built from the application context and passed to every load; the show path
     * builds a fresh container inside the ad activity instead.
     */
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
    /**
     * The current ad instance; it is replaced on each load and set to null by hideAd.
     */
    private static NativeAd mAd;
    /**
     * Set by onLoaded and cleared by onShown, so a loaded ad counts for one show only, even while
     * mAd itself still reports loaded.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();

    private static int mGravity;
    private static int mHorizontalMargin;
    private static int mVerticalMargin;

    private static boolean isNeedShow = false;

    /**
     * Only TYPE_SPOT is tested below: it turns on the cooldown check and the recording of the show
     * time, and any other value skips both.
     */
    public static int TYPE_SPOT = 0;// spot show
    public static int TYPE_TIMER = 1;// timer show

    /**
     * Shared retry budget for both retry paths in showAd: load retries stop at 5 and activity
     * retries at 50. A shown ad resets it for the next show.
     */
    private static int showRetryCount = 0;

    /**
     * load new native ad
     */
    public static void loadAd() {
        // An ad that is already loaded is kept, so repeated calls do not throw it away.
        if (isAdLoaded()) {
            LogUtils.d("Native dialog load.Is loaded,not load again");
            return;
        }

        // The ad load needs an activity; without one no load is started and the loading flag is
        // left untouched.
        final Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d("Native dialog load.currentActivity is null");
            return;
        }

        // Claims the loading flag atomically, so concurrent callers start at most one load.
        // onLoaded, onError and onTimeout clear it.
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d("Native dialog load.Is loading,not load again");
            return;
        }


        // The old instance is destroyed only after the flag is claimed, so only the caller that
        // wins the load tears it down.
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }

        // If the ad activity is still on top it is finished before loading; finishADActivity does
        // nothing to any other activity.
        finishADActivity(currentActivity);

        LogUtils.d("Load native ad.");
        String adId = AdUtils.getMoreId("native",1);
        LogUtils.d(TAG + "load.loop:" + adId);

        mAd = new NativeAd();
        mAd.loadAd(currentActivity, mContainer, adId, new AdLoadListener() {
            @Override
            public void onTimeout() {
                LogUtils.d("Native dialog load.timeout");
                mAdLoading.set(false);
            }

            @Override
            public void onLoaded() {
                LogUtils.d("Native dialog load.success");
                mAdLoading.set(false);
                // Only success sets isLoaded; after a timeout or error isAdLoaded stays false, so
                // showAd keeps polling and calls loadAd again.
                NativeDialogAdHelper.isLoaded.set(true);
            }

            @Override
            public void onError(String e) {
                LogUtils.e("Native dialog load.error.e=" + e);
                mAdLoading.set(false);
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
        // All three must hold: an instance exists, the ad reports loaded, and it has not been
        // shown since it loaded.
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    /**
     * @see #showAd(int, int, int, int)
     */
    public static void showAd(int gravity, int horizontalMargin, int verticalMargin) {
        // Defaults to TYPE_SPOT, so this overload is subject to the cooldown.
        showAd(gravity, horizontalMargin, verticalMargin, TYPE_SPOT);
    }

    /**
     * show ad
     *
     * @param gravity          the location of the ad,like left|top、right|bottom and so on
     * @param horizontalMargin left or right dimen
     * @param verticalMargin   top or bottom dimen
     * @param type             timer or spot
     */
    public static void showAd(final int gravity, final int horizontalMargin, final int verticalMargin, final int type) {
        try {
            // When ads are not allowed the call ends with no retry scheduled.
            if (!AdUtils.canShowAd(TAG, "NativeAd")) {
                return;
            }

            long currentTime = System.currentTimeMillis();
            if(type == TYPE_SPOT) {
                long lastShowTime = SPUtils.getLong("NATIVE_SHOW_TIME", 0);
                // NTV_CD is stored in seconds, with a local default, and converted to ms. Example:
                // NTV_CD=30 gives cd=30000; with the last show at 100000 and now at 120000,
                // interval=20000 < 30000, so nothing is shown. With no stored show time,
                // lastShowTime is 0 and the check passes.
                long cd = (long) (SPUtils.getInt("NTV_CD", AdConstants.getLocalNtvInterval())) * 1000;
                long interval = currentTime - lastShowTime;
                if (interval < cd) {
                    LogUtils.d("Native dialog show.Interval too short,umeng set cd is " +
                            cd + "ms,and now interval is " + interval + "ms");
                    return;
                }
            }

            // Each call on this path also calls loadAd, which returns early while a load is
            // already running.
            if (!isAdLoaded()) {
                LogUtils.d("Native dialog show.Is unload,goto load");
                loadAd();
                // Starts a load, then polls again after 500 ms. There are at most five such polls,
                // counted against the shared showRetryCount.
                if (showRetryCount < 5) {
                    showRetryCount++;
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        showAd(gravity, horizontalMargin, verticalMargin, type);
                    }, 500);
                }

                return;
            }


            final Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
            LogUtils.d("currentActivity=" + currentActivity);

            // The ad is shown only on top of the game activity. Otherwise it retries every second
            // until showRetryCount reaches 50.
            if (currentActivity == null ||
                    !currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())) {
                LogUtils.d("Native dialog show.currentActivity is null or not game activity." + showRetryCount);
                if (showRetryCount < 50) {
                    showRetryCount++;
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        showAd(gravity, horizontalMargin, verticalMargin, type);
                    }, 1000);
                }
                return;
            }

            // The ad box is 320 dp wide and as tall as its content; the margins below are given in
            // dp and converted to pixels.
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    SizeUtils.dp2px(320), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only one horizontal margin is applied. LEFT (also START) is checked first, so when
            // gravity has both LEFT and RIGHT bits, LEFT wins.
            if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                layoutParams.leftMargin = SizeUtils.dp2px(horizontalMargin);
            } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                layoutParams.rightMargin = SizeUtils.dp2px(horizontalMargin);
            }

            // The vertical margin follows the same rule: TOP is tested before BOTTOM, and only one
            // of them is set.
            if ((gravity & Gravity.TOP) == Gravity.TOP) {
                layoutParams.topMargin = SizeUtils.dp2px(verticalMargin);
            } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                layoutParams.bottomMargin = SizeUtils.dp2px(verticalMargin);
            }

            layoutParams.gravity = gravity;
            if (!currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())) {
                return;
            }
            // The ad is attached to AdBaseActivity, which opens on top of the game activity; the
            // game activity's own layout is not touched.
            Intent intent = new Intent(currentActivity, AdBaseActivity.class);
            currentActivity.startActivity(intent);

            // new Handler() binds to the calling thread's Looper, so showAd must run on a thread
            // that has one; otherwise the constructor throws and the catch below only logs it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Activity currentActivity2 = ActivityLifecycleTracker.getCurrentActivity();
                    if (currentActivity2 != null) {
                        LogUtils.d("currentActivity2=" + currentActivity2);
                        // If AdBaseActivity is not on top yet, the whole showAd runs again after
                        // 600 ms with all its checks; this retry does not count toward
                        // showRetryCount.
                        if (!currentActivity2.getClass().getName().equals("com.gallavik.ui.AdBaseActivity")) {
                            ThreadUtils.runOnUiThreadDelayed(() -> {
                                showAd(gravity, horizontalMargin, verticalMargin, type);
                            }, 600);
                            return;
                        }

                        LogUtils.d("Native dialog show ad");
                        final FrameLayout container = new FrameLayout(currentActivity2);
                        // The layout params built from the caller's gravity and margins are used
                        // here, on the ad activity's new container.
                        currentActivity2.addContentView(container, layoutParams);
                        mAd.showAd(currentActivity2, container, new AdShowListener() {
                            @Override
                            public void onShown() {
                                LogUtils.d("Native dialog show. success");
                                // After a successful show the ad must be loaded again, the retry
                                // budget starts over, and for a spot show the time is saved so the
                                // cooldown is measured from now.
                                isLoaded.set(false);
                                showRetryCount = 0;

                                if(type == TYPE_SPOT) {
                                    SPUtils.put("NATIVE_SHOW_TIME",System.currentTimeMillis());
                                }
                            }

                            @Override
                            public void onClose() {
                                LogUtils.d("Native dialog show. close");
                                // hideAd destroys the ad and starts the next load; the ad activity
                                // is then finished so the game is back on top.
                                hideAd();
                                finishADActivity(currentActivity2);
                            }

                            @Override
                            public void onRewarded() {
                                LogUtils.d("Native dialog show. rewarded");
                            }

                            @Override
                            public void onError(String e) {
                                LogUtils.e("Native dialog show. error,e=" + e);
                                // On error only the ad activity is closed; mAd and isLoaded are
                                // left as they were.
                                finishADActivity(currentActivity2);
                            }
                        });
                    } else {
                        LogUtils.d("currentActivity2 is null");

                    }
                }
            }, 500);
        } catch (Exception e) {
            // Any exception is only logged; no retry is scheduled from here.
            LogUtils.d("Show native dialog error,e=" + e);
        }
    }

    /**
     * finish native activity
     *
     * @param currentActivity current activity
     */
    private static void finishADActivity(Activity currentActivity) {
        // The activity is matched by class name; null or any other activity is left open.
        if (currentActivity != null &&
                currentActivity.getClass().getName().equals("com.gallavik.ui.AdBaseActivity")) {
            currentActivity.finish();
        }
    }

    /**
     * destroy ad
     */
    public static void hideAd() {
        // With mAd cleared, isAdLoaded is false, so the following loadAd starts a new load unless
        // there is no current activity or a load is already running.
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        loadAd();
    }
}
