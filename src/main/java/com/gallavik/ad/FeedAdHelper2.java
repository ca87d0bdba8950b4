/*
 * Keeps one native feed ad in static state, loads it into a single reusable FrameLayout and shows
 * it on the current game activity at a gravity-based position. loadAd creates a new FeedAd and its
 * callbacks mark it loaded, or hand off to tryLoadAgain, which retries with the last id or falls
 * back to a half-screen interstitial. showAd applies several gates, then either starts a load that
 * shows once it succeeds or attaches the container and shows the ad. The shared
 * FeedAdHelper.insertIsShowing flag blocks overlapping shows. Closing goes through hideAd, which
 * destroys the ad and preloads the next one.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Constants;
import com.gallavik.Xlab;
import com.gallavik.XlabHelper;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class FeedAdHelper2 {
    private static final String TAG = "FeedAdHelper2.";
    private static FeedAd mAd;
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    /**
     * Created once at class load with the application context. It is moved between activities on
     * each show instead of being rebuilt.
     */
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
    /**
     * Set true on load success and cleared once the ad is shown, so an ad that has been displayed
     * no longer counts as loaded.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();

    public static boolean isNeedTryLoadAgain = true;
    public static int tryMaxLoadNum = 2;
    /**
     * Counts failed-load retries. It is reset only in onLoaded, so failures add up across calls
     * until one load succeeds.
     */
    private static int tryLoadNum = 0;
    public static int showMaxLoadNum = 1;
    /**
     * Counts loads started from showAd for the current show request. showMaxLoadNum 1 allows one
     * such load before showAd gives up.
     */
    private static int showLoadNum = 0;

    public static int TYPE_SPOT = 0;
    public static int TYPE_TIMER = 1;
    public static int TYPE_REFRESH = 2;

    private static boolean isShowing = false;

    public static void loadAd() {
        loadAd(false, false);
    }

    public static void loadAd(boolean needShow, boolean needUseLastId) {
        loadAd(needShow, needUseLastId, 0, 0, 0, 0);
    }

    public static void loadAd(boolean needShow, boolean needUseLastId, int gravity, int horMargin, int verMargin, int type) {
        loadAd(needShow, needUseLastId, gravity, horMargin, verMargin, type, false);
    }

    public static void loadAd(boolean needShow, boolean needUseLastId, int gravity, int horMargin, int verMargin, int type, boolean isTry) {
        // A loaded but not yet shown ad is kept, so a call with needShow true does nothing here
        // and does not show it.
        if (isAdLoaded()) {
            LogUtils.d(TAG + "load." + "Is loaded,not load again");
            return;
        }
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "load." + "currentActivity is null");
            return;
        }
        // Any earlier ad, even one still loading, is destroyed and replaced, so only callbacks of
        // the newest FeedAd should matter.
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        mAd = new FeedAd();
        // needUseLastId is false on a first attempt and true on the retry made by tryLoadAgain.
        String feedId = AdUtils.getFeedId("native", needUseLastId);
        LogUtils.d(TAG + "load." + "feedId is " + feedId);
        LogUtils.d(TAG + "load." + "start load");
        XlabHelper.onEventCustom("AD_FEED2_LOAD");
        mAd.loadAd(currentActivity, mContainer, feedId, new AdLoadListener() {

            @Override
            public void onLoaded() {
                LogUtils.d(TAG + "load." + "success");
                mAdLoading.set(false);
                isLoaded.set(true);
                tryLoadNum = 0;
                XlabHelper.onEventCustom("AD_FEED2_LOAD_SUCCESS");
                // The show parameters are captured from this call. With isTry true, showAd keeps
                // showLoadNum instead of resetting it, which stops a load-show loop.
                if (needShow) {
                    LogUtils.d(TAG + "load." + "needShow is " + needShow);
                    showAd(gravity, horMargin, verMargin, type, isTry);
                }
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "load." + "error." + "e=" + e);
                mAdLoading.set(false);
                XlabHelper.onEventCustom("AD_FEED2_LOAD_FAIL","AD_PARA_MSG",e);
                // With the defaults (isNeedTryLoadAgain true, tryMaxLoadNum 2), a failure with the
                // normal id starts a retry with the last id.
                tryLoadAgain(isNeedTryLoadAgain, needShow, needUseLastId, gravity, horMargin, verMargin, type, isTry);
            }

            @Override
            public void onTimeout() {
                LogUtils.e(TAG + "load." + "timeout");
                mAdLoading.set(false);
                XlabHelper.onEventCustom("AD_FEED2_LOAD_FAIL","AD_PARA_MSG","timeout");
                tryLoadAgain(isNeedTryLoadAgain, needShow, needUseLastId, gravity, horMargin, verMargin, type, isTry);
            }
        });

    }

    /**
     * After a failed load with the normal id, the load is retried with the last id; after a failed
     * load with the last id, the half-screen interstitial is shown instead when a show asked for the
     * ad. tryLoadNum is only reset by a successful load, so at most tryMaxLoadNum retries happen
     * between successes.
     */
    private static void tryLoadAgain(boolean isNeedTry, boolean needShow, boolean needUseLastId, int gravity, int horMargin, int verMargin, int type, boolean isTry) {
        //如果加载失败，则重试：未使用最后一个id时用其重试，否则改为展示半屏插屏
        if (isNeedTry && tryLoadNum < tryMaxLoadNum) {
            // Example with tryMaxLoadNum 2: the first failure sets it to 1 and retries with the
            // last id. The second failure sets it to 2 and, if a show was wanted, opens the
            // interstitial. A third failure finds 2 < 2 false and does nothing.
            tryLoadNum += 1;
            if (!needUseLastId) {
                LogUtils.e(TAG + "load error.use last id try load " + tryLoadNum);
                // The retry keeps the call's gravity, margins, type and isTry for the later show.
                loadAd(needShow, true, gravity, horMargin, verMargin, type, isTry);
            } else if (needShow) {
                LogUtils.e(TAG + "load error.use half interstitial id try load " + tryLoadNum);
                // Posted to the UI thread with a 10 ms delay rather than called directly from the
                // load callback.
                ThreadUtils.runOnUiThreadDelayed(() -> HalfInterstitialAdHelper.showAd(false), 10);
            }
        }
    }

    public static boolean isAdLoaded() {
        // All three must hold. mAd can report loaded after it was shown, and isLoaded rules that
        // case out.
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    public static void showAd(int gravity, int horMargin, int verMargin, int type) {
        showAd(gravity, horMargin, verMargin, type, false);
    }

    public static void showAd(int gravity, int horMargin, int verMargin, int type, boolean isTry) {
        if (!isTry) {
            // A fresh show request resets the load budget. Calls made from onLoaded pass isTry
            // true and keep the count.
            showLoadNum = 0;
        }

        if (!AdUtils.canShowAd(TAG, "FeedAd2")) {
            XlabHelper.onEventCustom("AD_FEED2_SHOW_FAIL","AD_PARA_MSG","noMatch");
            return;
        }

        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "load." + "currentActivity is null,return");
            return;
        }
        // Shows only while the game activity is in front. Other activities return without a load
        // or a retry.
        if (!currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())) {
            LogUtils.d(TAG + "load." + "currentActivity is not game activity,wait ad.\n" + "game activity is" + AppUtils.getUnityActivityName() + "\n" + "currentActivity is " + currentActivity);
            return;
        }
        if (isShowing) {
            LogUtils.d(TAG + "show.showing");
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();

        if (FeedAdHelper.insertIsShowing) {
            LogUtils.d(TAG + "other insert is showing,return");
            return;
        }

        if (type == TYPE_SPOT) {
            long lastShowTime = SPUtils.getLong("FEED_SHOW_TIME", 0);
            // The cooldown is stored in seconds. Example: NTV_CD 30 gives 30000 ms, so a spot show
            // 10000 ms after the last one fails because 10000 < 30000.
            long cdMillis = SPUtils.getInt("NTV_CD", AdConstants.getLocalNtvInterval()) * 1000L;
            long interval = currentTimeMillis - lastShowTime;
            if (interval < cdMillis) {
                LogUtils.d(TAG + "show." + "Interval too short,umeng set cd is " + cdMillis + "ms,and now interval is " + interval + "ms");
                XlabHelper.onEventCustom("AD_FEED2_SHOW_FAIL","AD_PARA_MSG","noMatch");
                return;
            }
        }

        if (!isAdLoaded()) {
            // The first unloaded call starts a load that shows on success. If that show still
            // finds no ad, showLoadNum is already 1, so it returns without loading again.
            if (showLoadNum < showMaxLoadNum) {
                showLoadNum += 1;
                LogUtils.d(TAG + "show." + "Is unload,goto load");
                loadAd(true, false, gravity, horMargin, verMargin, type, true);
            } else {
                LogUtils.d(TAG + "show." + "Is unload,return");
            }
            return;
        }
        showLoadNum = 0;
        // Fixed width of 320 dp, converted to pixels, with content height.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(SizeUtils.dp2px(320.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        // START and END contain the LEFT and RIGHT bits, so masking with LEFT and RIGHT matches
        // both forms. Only one horizontal margin and one vertical margin are ever set.
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            lp.leftMargin = SizeUtils.dp2px(horMargin);
        } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            lp.rightMargin = SizeUtils.dp2px(horMargin);
        }

        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            lp.topMargin = SizeUtils.dp2px(verMargin);
        } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            lp.bottomMargin = SizeUtils.dp2px(verMargin);
        }
        lp.gravity = gravity;

        // A View can have only one parent, so the container is detached from the previous activity
        // before it is added to this one.
        if (mContainer.getParent() != null) {
            LogUtils.d(TAG + "show ad,clean Container parent child");
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
        currentActivity.addContentView(mContainer, lp);

        if (mAd == null) {
            mAd = new FeedAd();
        }

        // With gravity 100, none of the LEFT, RIGHT, TOP or BOTTOM masks above fully match, so no
        // margin is set in that case.
        if (gravity == 100) {
            LogUtils.d(TAG + "load." + "special");
            mAd.setType(2);
        } else {
            mAd.setType(0);
        }

        LogUtils.d(TAG + "show ad,and " + Constants.PREF_CAN_SHOW_AD);
        XlabHelper.onEventCustom("AD_FEED2_SHOW");

        mAd.showAd(currentActivity, mContainer, new AdShowListener() {

            @Override
            public void onShown() {
                LogUtils.d(TAG + "show." + "onShown");
                // Once displayed, the ad stops counting as loaded, so the next loadAd call
                // replaces it with a fresh one.
                isLoaded.set(false);
                isShowing = true;
                FeedAdHelper.insertIsShowing = true;
                XlabHelper.onEventCustom("AD_FEED2_SHOW_SUCCESS");
                if (type == FeedAdHelper.TYPE_SPOT) {
                    // Only spot shows record this timestamp, which the cooldown check above reads.
                    SPUtils.put("FEED_SHOW_TIME", System.currentTimeMillis());
                }
                FeedAdHelper5.handleOtherAd();
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "show." + "onClose");
                isShowing = false;
                FeedAdHelper.insertIsShowing = false;
                // hideAd clears the flags again, destroys this ad and starts preloading the next
                // one without showing it.
                hideAd();
                FeedAdHelper5.handleOtherAd();
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show." + "onRewarded");
                // A reward only clears the flags. The container and ad stay in place until
                // onClose.
                isShowing = false;
                FeedAdHelper.insertIsShowing = false;
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "show." + "onError" + e);
                // After a show error the ad is not destroyed here, and isLoaded stays as it was.
                isShowing = false;
                FeedAdHelper.insertIsShowing = false;
                XlabHelper.onEventCustom("AD_FEED2_SHOW_FAIL","AD_PARA_MSG",e);
            }
        });

    }

    /**
     * Clears both showing flags before destroying, so other helpers are no longer blocked by this
     * ad.
     */
    public static void hideAd() {
        isShowing = false;
        FeedAdHelper.insertIsShowing = false;
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        // Runs the plain load with needShow false, so the next ad is only preloaded. It returns
        // early if no activity is current.
        loadAd();
    }


}
