/*
 * Puts a feed ad over the current splash activity and then hands over to the game. showAd adds a
 * container to the activity, loads a splash feed id into a FeedAd and shows it there. Each end of
 * that path leads to gotoGame: a refusal from AdUtils, a load error, a timeout, a show error or a
 * close. Two weak references limit showAd and gotoGame to once per splash activity without keeping
 * it alive. mAd is a single static field, so a newer show replaces the ad of an older one.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.internal.ActivityTracker;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SizeUtils;

import java.lang.ref.WeakReference;

/**
 * Feed ad over the splash activity (setting is_show_feed_splash=1). When it closes, fails or is
 * refused, the game activity is opened and the splash finishes.
 */
public class FeedSplashAdHelper {
    private static final String TAG = "FeedSplashAdHelper.";
    /**
     * Passed unchanged to ActivityTracker.gotoGame; it stays empty until setGotoActivity runs.
     */
    private static String gotoActivityName = "";
    private static FeedAd mAd;
    // Each splash shows its feed ad once and opens the game once.
    private static WeakReference<Activity> startedSplash = new WeakReference<>(null);
    private static WeakReference<Activity> gotoGameSplash = new WeakReference<>(null);

    public static void setGotoActivity(String className) {
        LogUtils.d(TAG + "setGotoActivity=" + className);
        gotoActivityName = className;
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin) {
        final Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        if (activity == null) {
            LogUtils.d(TAG + "currentActivity is null");
            return;
        }
        // A second call for the same splash activity returns here, so it never loads two ads.
        if (startedSplash.get() == activity) {
            LogUtils.d(TAG + "is started");
            return;
        }
        // Marked before the AdUtils check, so a refused splash also counts as started.
        startedSplash = new WeakReference<>(activity);
        if (!AdUtils.canShowAd(TAG, AdUtils.FeedSplashAd)) {
            gotoGame(activity);
            return;
        }

        FrameLayout container = new FrameLayout(activity);
        // Full width and wrap height, placed by gravity. Margins arrive in dp: the horizontal one
        // applies left and right, the vertical one top and bottom.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
        lp.gravity = gravity;
        int h = SizeUtils.dp2px(horizontalMargin);
        int v = SizeUtils.dp2px(verticalMargin);
        lp.setMargins(h, v, h, v);
        // addContentView lays the container over the splash's existing content instead of
        // replacing it.
        activity.addContentView(container, lp);

        String feedId = AdUtils.getFeedId(AdUtils.feedIdTypeSplash, false);
        LogUtils.d(TAG + "load.feedId is " + feedId);
        mAd = new FeedAd();
        mAd.loadAd(activity, container, feedId, new AdLoadListener() {
            @Override
            public void onLoaded() {
                LogUtils.d(TAG + "load.success");
                mAd.showAd(activity, container, "0", new AdShowListener() {
                    @Override
                    public void onShown() {
                        LogUtils.d(TAG + "show.onShown");
                    }

                    @Override
                    public void onClose() {
                        LogUtils.d(TAG + "show.onClose");
                        gotoGame(activity);
                    }

                    @Override
                    public void onRewarded() {
                        LogUtils.d(TAG + "show.onRewarded");
                    }

                    @Override
                    public void onError(String e) {
                        LogUtils.e(TAG + "show.onError " + e);
                        gotoGame(activity);
                    }
                });
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "load.error.e=" + e);
                gotoGame(activity);
            }

            @Override
            public void onTimeout() {
                LogUtils.e(TAG + "load.timeout");
                gotoGame(activity);
            }
        });
    }

    private static void gotoGame(Activity activity) {
        // Only the first ending per splash opens the game; any later callback for the same
        // activity stops here.
        if (gotoGameSplash.get() == activity) {
            return;
        }
        gotoGameSplash = new WeakReference<>(activity);
        // Destroying the ad empties its container before the splash is left.
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        // The splash was closed by the user in the meantime.
        if (activity.isFinishing() || activity.isDestroyed()) {
            LogUtils.d(TAG + "splash is finishing or destroyed");
            return;
        }
        LogUtils.d(TAG + "goto " + gotoActivityName);
        ActivityTracker.gotoGame(activity, gotoActivityName);
        // The splash finishes after starting the game, so it leaves the back stack.
        activity.finish();
    }
}
