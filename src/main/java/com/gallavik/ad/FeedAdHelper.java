/*
 * Loads and shows native feed ads in a shared FrameLayout on the game activity. showAd passes a
 * chain of gates: special 101 calls go to FeedAdHelper3, then come ad policy, another insert
 * showing, a cooldown for spot calls, alternation with FeedAdHelper2, an ad already on screen, and
 * the current activity. If no ad is loaded it calls loadAd with needShow true, and onLoaded calls
 * showAd back with isLoadingShowRetry true. Load failures go through tryLoadAgain, which retries
 * with the last id and then hands over to HalfInterstitialAdHelper. The show callbacks keep
 * isShowing and insertIsShowing in step, and hideAd destroys the ad and starts the next plain
 * load.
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

public class FeedAdHelper {
    private static final String TAG = "FeedAdHelper.";
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
    private static FeedAd mAd;
    private static final AtomicBoolean isLoaded = new AtomicBoolean();

    /**
     * These three are public and non-final, so they are read at each use rather than fixed.
     */
    public static boolean isNeedTryLoadAgain = true;
    public static int tryMaxLoadNum = 2;
    /**
     * Failed loads since the last success; only onLoaded resets it, so once it reaches
     * tryMaxLoadNum no retry happens until a load succeeds.
     */
    private static int tryLoadNum = 0;

    public static int showMaxLoadNum = 1;
    /**
     * Loads started by showAd in the current show attempt; a fresh showAd resets it, while the
     * call back from onLoaded keeps it.
     */
    private static int showLoadNum = 0;

    /**
     * SPOT shows obey the cooldown and stamp FEED_SHOW_TIME; TIMER and REFRESH skip both, and
     * REFRESH also replaces an ad on screen.
     */
    public static int TYPE_SPOT = 0;
    public static int TYPE_TIMER = 1;
    public static int TYPE_REFRESH = 2;


    /**
     * Plain preload: no show after loading and no last-id fallback on the first try.
     */
    public static void loadAd() {
        loadAd(false, false);
    }

    /**
     * The default layout values, type 0 and paras "0" matter only when needShow is true.
     */
    public static void loadAd(boolean needShow, boolean needUseLastId) {
        loadAd(needShow, needUseLastId, 0, 0, 0, 0, "0");
    }

    public static void loadAd(boolean needShow, boolean needUseLastId, int gravity, int horizontalMargin, int verticalMargin, int type, String paras) {
        loadAd(needShow, needUseLastId, gravity, horizontalMargin, verticalMargin, type, paras, false);
    }

    /**
     * Returns early if an ad is loaded or no activity is current, otherwise destroys any earlier
     * FeedAd and loads a new one. The show arguments travel into the callbacks, so a load started
     * by showAd can finish the show itself.
     */
    public static void loadAd(boolean needShow, boolean needUseLastId, int gravity, int horizontalMargin, int verticalMargin, int type, String paras, boolean isLoadingShowRetry) {
        if (isAdLoaded()) {
            LogUtils.d(TAG + "load.Is loaded,not load again");
            return;
        }
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "load.currentActivity is null");
            return;
        }
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        mAd = new FeedAd();
        // needUseLastId selects the last id from AdUtils, which the first retry in tryLoadAgain
        // asks for.
        String feedId = AdUtils.getFeedId("native", needUseLastId);
        LogUtils.d(TAG + "load.feedId is " + feedId);
        LogUtils.d(TAG + "load.start load");
        XlabHelper.onEventCustom("AD_FEED_LOAD");
        mAd.loadAd(currentActivity, mContainer, feedId, new AdLoadListener() {
            @Override
            public void onLoaded() {
                LogUtils.d(TAG + "load.success");
                mAdLoading.set(false);
                isLoaded.set(true);
                // A success clears the failure count, so the next failure chain gets its full
                // retries.
                tryLoadNum = 0;
                XlabHelper.onEventCustom("AD_FEED_LOAD_SUCCESS");
                // isLoadingShowRetry passes through; coming from showAd it is true, so the
                // re-entered showAd keeps showLoadNum and skips the FeedAdHelper2 alternation.
                if (needShow) {
                    LogUtils.d(TAG + "load.needShow is " + needShow);
                    showAd(gravity, horizontalMargin, verticalMargin, type, paras, isLoadingShowRetry);
                }
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "load.error.e=" + e);
                mAdLoading.set(false);
                XlabHelper.onEventCustom("AD_FEED_LOAD_FAIL", "AD_PARA_MSG", e);
                // The static isNeedTryLoadAgain is read at failure time, so a change made while
                // loading still takes effect.
                tryLoadAgain(isNeedTryLoadAgain, needShow, needUseLastId, gravity, horizontalMargin, verticalMargin, type, paras, isLoadingShowRetry);
            }

            @Override
            public void onTimeout() {
                LogUtils.e(TAG + "load.timeout");
                mAdLoading.set(false);
                XlabHelper.onEventCustom("AD_FEED_LOAD_FAIL", "AD_PARA_MSG", "timeout");
                tryLoadAgain(isNeedTryLoadAgain, needShow, needUseLastId, gravity, horizontalMargin, verticalMargin, type, paras, isLoadingShowRetry);
            }
        });
    }

    /**
     * The parameter isNeedTryLoadAgain hides the static field of the same name, and callers pass
     * the field's value. A load that already used the last id and has needShow false only raises
     * the count.
     */
    private static void tryLoadAgain(boolean isNeedTryLoadAgain, boolean needShow, boolean needUseLastId, int gravity, int horizontalMargin, int verticalMargin, int type, String paras, boolean isLoadingShowRetry) {
        // With tryMaxLoadNum = 2, a first failure retries with the last id. If that load also
        // fails, a show that asked for the ad falls back to a half interstitial, and later
        // failures stop here.
        if (isNeedTryLoadAgain && tryLoadNum < tryMaxLoadNum) {
            tryLoadNum++;
            if (!needUseLastId) {
                LogUtils.e(TAG + "load error.use last id try load " + tryLoadNum);
                loadAd(needShow, true, gravity, horizontalMargin, verticalMargin, type, paras, isLoadingShowRetry);
            } else if (needShow) {
                LogUtils.e(TAG + "load error.use half interstitial id try load " + tryLoadNum);
                ThreadUtils.runOnUiThreadDelayed(() -> HalfInterstitialAdHelper.showAd(false), 10);
            }
        }
    }

    /**
     * onShown clears isLoaded, so this is false from the moment an ad appears until a new one
     * loads.
     */
    public static boolean isAdLoaded() {
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    /**
     * These shorter forms default type to TYPE_SPOT and paras to "0", and each counts as a fresh
     * call with isLoadingShowRetry false.
     */
    public static void showAd(int gravity, int horizontalMargin, int verticalMargin) {
        showAd(gravity, horizontalMargin, verticalMargin, TYPE_SPOT, "0");
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type) {
        showAd(gravity, horizontalMargin, verticalMargin, type, "0");
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type, String paras) {
        showAd(gravity, horizontalMargin, verticalMargin, type, paras, false);
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type, String paras, boolean isLoadingShowRetry) {
        // Only fresh calls reset the count; the call coming back from onLoaded keeps it, so one
        // show attempt starts at most showMaxLoadNum loads.
        if (!isLoadingShowRetry) {
            showLoadNum = 0;
        }
        // Checked before every gate below, so these calls skip canShowAd and all later checks in
        // this class.
        if (gravity == 101 && paras.contains("Special")) {
            LogUtils.d(TAG + "goto FeedAdHelper3");
            FeedAdHelper3.showAd(gravity, horizontalMargin, verticalMargin, type, paras);
            return;
        }
        LogUtils.d(TAG + "show.gravity=" + gravity + ",horizontalMargin=" + horizontalMargin + ",verticalMargin=" + verticalMargin + ",type=" + type + ",paras=" + paras);
        if (!AdUtils.canShowAd(TAG, "FeedAd")) {
            XlabHelper.onEventCustom("AD_FEED_SHOW_FAIL", "AD_PARA_MSG", "noMatch");
            return;
        }
        long nowTime = System.currentTimeMillis();
        // insertIsShowing is public; this class sets it in onShown and clears it on close, reward,
        // error and hideAd.
        if (insertIsShowing) {//其他插页广告显示  直接返回
            LogUtils.d(TAG + "other insert is showing,return");
            return;
        }
        if (type == TYPE_SPOT) {
            long adTime = SPUtils.getLong("FEED_SHOW_TIME", 0L);
            // NTV_CD holds the cooldown in seconds and falls back to the local value from
            // AdConstants. Example: a 60 s cooldown and a spot show 45 s ago give 45000 < 60000,
            // so the call returns.
            long interval = SPUtils.getInt("NTV_CD", AdConstants.getLocalNtvInterval()) * 1000L;
            long elapsed = nowTime - adTime;
            if (elapsed < interval) {
                LogUtils.d(TAG + "show." + "Interval too short," + "umeng set cd is " + interval + "ms," + "and now interval is " + elapsed + "ms");
                XlabHelper.onEventCustom("AD_FEED_SHOW_FAIL", "AD_PARA_MSG", "noMatch");
                return;
            }
        }
        // Created here when missing so setType below has an instance to act on.
        if (mAd == null) {
            mAd = new FeedAd();
        }
        // Gravity 100 and 101 act as codes for the fixed special layout further down; 100 also
        // sets type 2, 101 leaves the type as it was, and any other value sets type 1.
        if (gravity == 100) {
            LogUtils.d(TAG + "load.special");
            isSpecialGame = true;
            mAd.setType(2);
        } else if (gravity == 101) {
            LogUtils.d(TAG + "load.ym special");
            isSpecialGame = true;
        } else {
            LogUtils.d(TAG + "load.normal");
            isSpecialGame = false;
            mAd.setType(1);
        }
        // Normal feed ads alternate between this helper and FeedAdHelper2; the show that this
        // helper's own load re-enters keeps its turn.
        if (!isSpecialGame && !isLoadingShowRetry) {
            // The turn flips before the checks below, so a call that stops at a later check still
            // uses up its turn. Starting from true, calls 1, 3 and 5 stay here and calls 2 and 4
            // go to FeedAdHelper2, which receives no paras.
            if (isFeed1) {
                LogUtils.d(TAG + "show." + "Use feed 1");
                isFeed1 = false;
            } else {
                LogUtils.d(TAG + "show." + "Use feed 2");
                isFeed1 = true;
                FeedAdHelper2.showAd(gravity, horizontalMargin, verticalMargin, type);
                return;
            }
        }
        if (isShowing) {
            // A refresh destroys the ad on screen through hideAd, which also clears the showing
            // flags and starts a plain load, and then carries on with the checks below.
            if (type != TYPE_REFRESH) {
                LogUtils.d(TAG + "show.showing");
                return;
            } else {
                LogUtils.d(TAG + "show.refresh");
                hideAd();
            }
        }

        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "load.currentActivity is null,return");
            return;
        }
        // Only the Unity activity, matched by class name, may host the feed; any other activity
        // makes the call return without a retry.
        if (!currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())) {
            LogUtils.d(TAG + "load.currentActivity is not game activity,wait ad.\n" +
                    "game activity is" + AppUtils.getUnityActivityName() + "\n" +
                    "currentActivity is " + currentActivity);
            return;
        }

        // Without a loaded ad, a fresh call starts one load with needShow true so that onLoaded
        // finishes this show; once the count is used up the call just returns.
        if (!isAdLoaded()) {
            if (showLoadNum < showMaxLoadNum) {
                showLoadNum++;
                LogUtils.d(TAG + "show." + "Is unload,goto load");
                loadAd(true, false, gravity, horizontalMargin, verticalMargin, type, paras, true);
            } else {
                LogUtils.d(TAG + "show." + "Is unload,return");
            }
            return;
        }
        showLoadNum = 0;

        FrameLayout.LayoutParams params;
        // Special layout: wrap-content width, 220 dp high, 20 dp side margins and 240 dp from the
        // top; the caller's gravity and margins are ignored.
        if (isSpecialGame) {
            LogUtils.d(TAG + "show." + "GRAVITY_SPECIAL");
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, SizeUtils.dp2px(220));
            params.leftMargin = SizeUtils.dp2px(20);
            params.rightMargin = SizeUtils.dp2px(20);
            params.topMargin = SizeUtils.dp2px(240);
            params.gravity = Gravity.TOP;
        } else {
            LogUtils.d(TAG + "show." + "Normal");
            // Normal layout is 320 dp wide. Example: gravity BOTTOM | RIGHT (0x55) with margins 10
            // and 20 matches RIGHT and BOTTOM, giving a 10 dp right and a 20 dp bottom margin;
            // CENTER (0x11) matches none of the four, so it gets no margin.
            params = new FrameLayout.LayoutParams(SizeUtils.dp2px(320), FrameLayout.LayoutParams.WRAP_CONTENT);
            // Margins apply only on the side named by gravity. LEFT (or START) is checked before
            // RIGHT (or END), and TOP before BOTTOM.
            if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                params.leftMargin = SizeUtils.dp2px(horizontalMargin);
            } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                params.rightMargin = SizeUtils.dp2px(horizontalMargin);
            }

            if ((gravity & Gravity.TOP) == Gravity.TOP) {
                params.topMargin = SizeUtils.dp2px(verticalMargin);
            } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                params.bottomMargin = SizeUtils.dp2px(verticalMargin);
            }

            params.gravity = gravity;
        }
        // The container is detached from its old parent and re-added on each show, so the new
        // params and the current activity take effect.
        if (mContainer.getParent() != null) {
            LogUtils.d(TAG + "show ad,clean Container parent child");
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
        currentActivity.addContentView(mContainer, params);
        LogUtils.d(TAG + "show ad,and " + Constants.PREF_CAN_SHOW_AD);
        XlabHelper.onEventCustom("AD_FEED_SHOW");
        mAd.showAd(currentActivity, mContainer, new AdShowListener() {
            // On show, the ad stops counting as loaded, both showing flags go up, and spot shows
            // stamp the time that the cooldown gate reads.
            @Override
            public void onShown() {
                LogUtils.d(TAG + "show.onShown");
                isLoaded.set(false);
                isShowing = true;
                insertIsShowing = true;
                XlabHelper.onEventCustom("AD_FEED_SHOW_SUCCESS");

                if (type == TYPE_SPOT) {
                    SPUtils.put("FEED_SHOW_TIME", System.currentTimeMillis());
                }
                FeedAdHelper5.handleOtherAd();
            }

            // Close clears the flags and calls hideAd, which destroys the ad and preloads the next
            // one.
            @Override
            public void onClose() {
                LogUtils.d(TAG + "show.onClose");
                isShowing = false;
                insertIsShowing = false;
                hideAd();
                FeedAdHelper5.handleOtherAd();
            }

            // Reward and error clear the showing flags but leave the ad in place; only close and
            // hideAd destroy it.
            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show.onRewarded");
                isShowing = false;
                insertIsShowing = false;
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "show.onError" + e);
                isShowing = false;
                insertIsShowing = false;
                XlabHelper.onEventCustom("AD_FEED_SHOW_FAIL", "AD_PARA_MSG", e);
            }
        });
    }

    /**
     * Clears both flags even when no ad exists, destroys any ad, then starts a plain preload with
     * needShow false.
     */
    public static void hideAd() {
        LogUtils.d(TAG + "hideAd");
        isShowing = false;
        insertIsShowing = false;
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        loadAd();
    }

    /**
     * Whose turn it is for a normal show: true means this helper.
     */
    private static boolean isFeed1 = true;

    private static boolean isShowing = false;

    /**
     * Set on each show call from the gravity code and used to pick the layout.
     */
    private static boolean isSpecialGame = false;

    /**
     * While true, showAd returns before the cooldown check.
     */
    public static boolean insertIsShowing = false;

    private static boolean isFirstStartRefresh = true;

    private static int maxLoadNum = 0;
}
