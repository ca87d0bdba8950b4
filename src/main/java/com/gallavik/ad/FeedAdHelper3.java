/*
 * Manages one feed ad that the whole app shares through static state. loadAd builds a FeedAd,
 * loads it into a shared FrameLayout container for the current activity, and can chain into showAd
 * once the load succeeds; on error or timeout, tryLoadAgain may schedule delayed reloads. showAd
 * reads placement values from the extra parameters and may hand off to FeedAdHelper4 or
 * FeedAdHelper5. It shows only over the game activity and honours a cooldown, loading first if
 * nothing is ready, then places the container and shows the ad. Closing the ad runs hideAd, which
 * tears down the view and starts a new load. The flags mAdLoading, isLoaded and isShowing
 * coordinate these paths.
 */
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

public class FeedAdHelper3 {
    private static final String TAG = "FeedAdHelper3.";

    /**
     * The single ad instance: replaced on every load, destroyed before a new load and in removeAd,
     * and recreated empty by showAd when null.
     */
    private static FeedAd mAd;
    /**
     * Created once from the application context and reused for every show; it is detached from any
     * earlier parent before being added to a new activity, because a view can have only one
     * parent.
     */
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    /**
     * Set on load success and cleared when the ad is shown or fails to show; isAdLoaded needs this
     * flag as well as mAd.isLoaded(), so a shown ad no longer counts as ready.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();

    /**
     * 是否开启加载重试，默认不开启
     */
    public static boolean isNeedTryLoadAgain = false;
    /**
     * 尝试加载最大次数，默认为2次
     */
    public static int tryMaxLoadNum = 2;
    /**
     * 尝试加载间隔，默认为5s
     */
    private static int tryMaxLoadTime = 5 * 1000;
    /**
     * 尝试加载次数
     */
    private static int tryLoadNum = 0;
    /**
     * 显示加载最大次数，默认为1次
     */
    public static int showMaxLoadNum = 1;
    /**
     * 显示加载次数
     */
    private static int showLoadNum = 0;
    /**
     * 定点广告类型
     */
    public static int TYPE_SPOT = 0;
    /**
     * 定时广告类型
     */
    public static int TYPE_TIMER = 1;
    /**
     * 刷新广告类型
     */
    public static int TYPE_REFRESH = 2;

    /**
     * 当前状态
     */
    private static boolean isShowing = false;
    private static boolean isFirstStartRefresh = true;

    //特殊广告
    private static int iType = 0;
    /**
     * These placement values are passed into AdUtils.analysisSpecialAd on each showAd call and
     * overwritten with its result, so they carry over from one call to the next.
     */
    private static int iX = 0;
    private static int iY = 0;
    private static int iH = 0;
    private static int iW = 0;
    private static int iRefresh = 0;
    private static int iMore = 0;

    /**
     * 加载Ad
     */
    public static void loadAd() {
        // Loads without showing and asks for a new id rather than the last one.
        loadAd(false, false);
    }

    /**
     * 加载Ad
     *
     * @param needShow   需要显示
     * @param useLastId  使用上次id，默认false
     */
    public static void loadAd(boolean needShow, boolean useLastId) {
        // Falls back to gravity 0, zero margins, type 0 (TYPE_SPOT) and paras "0"; these only
        // matter if needShow chains into showAd.
        loadAd(needShow, useLastId, 0, 0, 0, 0, "0");
    }

    /**
     * 加载Ad
     * @param needShow   需要显示
     * @param useLastId  使用上次id，默认false
     * @param gravity    位置
     * @param horizontalMargin x坐标
     * @param verticalMargin   y坐标
     * @param type       定点或定时或刷新广告类型
     * @param paras      额外参数
     */
    public static void loadAd(boolean needShow, boolean useLastId, int gravity, int horizontalMargin, int verticalMargin, int type, String paras) {
        // A direct load is not a retry, so a show chained from it resets showLoadNum.
        loadAd(needShow, useLastId, gravity, horizontalMargin, verticalMargin, type, paras, false);
    }

    /**
     * 加载Ad
     * @param needShow   需要显示
     * @param useLastId  使用上次id，默认false
     * @param gravity    位置
     * @param horizontalMargin x坐标
     * @param verticalMargin   y坐标
     * @param type       定点或定时或刷新广告类型
     * @param paras      额外参数
     * @param isTry 是否重试，默认false
     */
    public static void loadAd(boolean needShow, boolean useLastId, int gravity, int horizontalMargin, int verticalMargin, int type, String paras, boolean isTry) {
        // Keeps a ready, unshown ad instead of destroying it for a new request.
        if (isAdLoaded()) {
            LogUtils.d(TAG + "load." + "Is loaded,not load again");
            return;
        }

        // This check runs before mAdLoading is claimed, so returning here cannot leave the loading
        // flag stuck at true.
        final Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "load." + "currentActivity is null");
            return;
        }

        // getAndSet claims the loading slot atomically, so overlapping calls start one request;
        // every outcome (loaded, error, timeout) resets it.
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG + "load." + "Is loading,not load again");
            return;
        }

        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        mAd = new FeedAd();
        // The "square" key picks this helper's id; useLastId is false unless a caller asks for the
        // previous id.
        final String feedId = AdUtils.getFeedId("square", useLastId);
        LogUtils.d(TAG + "load.feedId is " + feedId);
        LogUtils.d(TAG + "load." + "start load");
        XlabHelper.onEventCustom("AD_FEED_SQUARE_LOAD");
        mAd.loadAd(currentActivity, mContainer, feedId, new AdLoadListener() {
            @Override
            public void onLoaded() {
                LogUtils.d(TAG + "load." + "success");
                mAdLoading.set(false);
                // Clearing tryLoadNum on success gives the next failure streak the full retry
                // budget again.
                isLoaded.set(true);
                tryLoadNum = 0;

                XlabHelper.onEventCustom("AD_FEED_SQUARE_LOAD_SUCCESS");

                // isTry is passed through, so a show that started this load keeps its showLoadNum
                // and cannot loop through load and show forever.
                if (needShow) {
                    LogUtils.d(TAG + "load." + "needShow is " + needShow);
                    showAd(gravity, horizontalMargin, verticalMargin, type, paras, isTry);
                }
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "load.error." + "e=" + e);
                mAdLoading.set(false);

                XlabHelper.onEventCustom("AD_FEED_SQUARE_LOAD_FAIL", "AD_PARA_MSG", e);
                // useNewId is true here, so any retry calls loadAd with useLastId false and
                // fetches a fresh id.
                tryLoadAgain(isNeedTryLoadAgain, needShow, true, gravity, horizontalMargin, verticalMargin, type, paras);
            }

            @Override
            public void onTimeout() {
                LogUtils.e(TAG + "load." + "timeout");
                mAdLoading.set(false);
                XlabHelper.onEventCustom("AD_FEED_SQUARE_LOAD_FAIL", "AD_PARA_MSG", "timeout");
                tryLoadAgain(isNeedTryLoadAgain, needShow, true, gravity, horizontalMargin, verticalMargin, type, paras);
            }
        });
    }

    /**
     * 加载重试
     * @param isNeedTryLoadAgain 是否开启加载重试
     * @param needShow   需要显示
     * @param useNewId   是否不使用上次id重试
     * @param gravity    位置
     * @param horizontalMargin x坐标
     * @param verticalMargin   y坐标
     * @param type       定点或定时或刷新广告类型
     * @param paras      额外参数
     */
    private static void tryLoadAgain(boolean isNeedTryLoadAgain, final boolean needShow, final boolean useNewId, final int gravity, final int horizontalMargin, final int verticalMargin, final int type, final String paras) {
        // The parameter shadows the static field; both callbacks pass the field. With
        // tryMaxLoadNum 2, the first two failures schedule retries (tryLoadNum becomes 1, then 2),
        // and a third failure in a row schedules none.
        if (isNeedTryLoadAgain && tryLoadNum < tryMaxLoadNum) {
            tryLoadNum++;
            if (!useNewId) {
                LogUtils.e(TAG + "load error." + "use last id try load " + tryLoadNum);
                // The retry runs on the UI thread after tryMaxLoadTime ms (5000 by default)
                // through the seven-argument loadAd, so it counts as a non-retry load.
                ThreadUtils.runOnUiThreadDelayed(() -> loadAd(needShow, true, gravity, horizontalMargin, verticalMargin, type, paras), tryMaxLoadTime);
            } else {
                LogUtils.e(TAG + "load error." + "try load " + tryLoadNum);
                ThreadUtils.runOnUiThreadDelayed(() -> loadAd(needShow, false, gravity, horizontalMargin, verticalMargin, type, paras), tryMaxLoadTime);
            }
        }
    }

    /**
     * 广告是否加载
     */
    public static boolean isAdLoaded() {
        // All three must hold: an ad exists, it reports loaded, and it has not yet been shown.
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    /**
     * 显示Ad
     * @param gravity    位置
     * @param horizontalMargin x坐标
     * @param verticalMargin   y坐标
     */
    public static void showAd(int gravity, int horizontalMargin, int verticalMargin) {
        // A plain show is treated as TYPE_SPOT with paras "0", so the spot cooldown applies.
        showAd(gravity, horizontalMargin, verticalMargin, TYPE_SPOT, "0");
    }

    /**
     * 显示Ad
     * @param gravity    位置
     * @param horizontalMargin x坐标
     * @param verticalMargin   y坐标
     * @param type       定点或定时或刷新广告类型
     */
    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type) {
        showAd(gravity, horizontalMargin, verticalMargin, type, "0");
    }

    /**
     * 显示Ad
     * @param gravity    位置
     * @param horizontalMargin x坐标
     * @param verticalMargin   y坐标
     * @param type       定点或定时或刷新广告类型
     * @param paras      额外参数
     */
    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type, String paras) {
        showAd(gravity, horizontalMargin, verticalMargin, type, paras, false);
    }

    /**
     * 显示Ad
     * @param gravity    位置
     * @param horizontalMargin x坐标
     * @param verticalMargin   y坐标
     * @param type       定点或定时或刷新广告类型
     * @param paras      额外参数
     * @param isTry      是否重试
     */
    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type, String paras, boolean isTry) {
        // A fresh request restarts the load budget, while a show chained from onLoaded (isTry
        // true) keeps the count that sent it there.
        if (!isTry) {
            showLoadNum = 0;
        }
        // When AdUtils.canShowAd rejects the show, the failure is reported as "noMatch" and
        // nothing else changes.
        if (!AdUtils.canShowAd(TAG, "FeedAd3")) {
            XlabHelper.onEventCustom("AD_FEED_SQUARE_SHOW_FAIL", "AD_PARA_MSG", "noMatch");
            return;
        }

        // Taken before any other work and used below as "now" for the spot cooldown.
        long showTime = System.currentTimeMillis();

        // After removeAd, mAd is null; an empty FeedAd is created so setType can be called, and
        // since it is not loaded the code further down takes the load path.
        if (mAd == null) {
            mAd = new FeedAd();
        }

        // The returned array is read in the order type, x, y, height, width, refresh, more.
        int[] val = AdUtils.analysisSpecialAd(TAG, 3, iType, iX, iY, iH, iW, iRefresh, iMore, paras);
        iType = val[0];
        iX = val[1];
        iY = val[2];
        iH = val[3];
        iW = val[4];
        iRefresh = val[5];
        iMore = val[6];

        // For type 3, the "open_square" preference (default 1) must not be 0; if it passes,
        // SquareAdTimer is started and the show continues here.
        if (iType == 3) {
            mAd.setType(3);
            int squareOpen = SPUtils.getInt("open_square", 1);
            if (squareOpen == 0) {
                LogUtils.d(TAG + "show." + "Square switch is close,can not show");
                return;
            }
            SquareAdTimer.start(0, gravity, paras);
        } else if (iType == 4) {
            LogUtils.d(TAG + "show." + "goto FeedAdHelper4");
            ThreadUtils.runOnUiThreadDelayed(() -> FeedAdHelper4.showAd(gravity, horizontalMargin, verticalMargin, type, paras), 44);
            return;
        } else if (iType == 5) {
            LogUtils.d(TAG + "show." + "goto FeedAdHelper5");
            ThreadUtils.runOnUiThreadDelayed(() -> FeedAdHelper5.showAd(gravity, horizontalMargin, verticalMargin, type, paras), 55);
            return;
        } else {
            mAd.setType(3);
        }

        LogUtils.d(TAG + "show." + "gravity=" + gravity
                + ",horizontalMargin=" + horizontalMargin
                + ",verticalMargin=" + verticalMargin
                + ",type=" + type
                + ",paras" + paras);

        final Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "load." + "currentActivity is null,return");
            return;
        }
        // The ad appears only when the current activity's class name equals
        // AppUtils.getUnityActivityName(); otherwise the request ends here without loading.
        String activityName = currentActivity.getClass().getName();
        String gameActivityName = AppUtils.getUnityActivityName();
        if (!activityName.equals(gameActivityName)) {
            LogUtils.d(TAG + "load." + "currentActivity is not game activity,wait ad.\ngame activity is" + gameActivityName + "\ncurrentActivity is " + currentActivity);
            return;
        }

        // Cooldown for spot shows only: NTV_CD is in seconds. With NTV_CD 30 and a last show
        // 20,000 ms ago, 20000 < 30000, so the request is rejected. FEED_SHOW_TIME defaults to 0,
        // which lets the first show through.
        if (type == TYPE_SPOT) {
            long feedShowTime = SPUtils.getLong("FEED_SHOW_TIME", 0);
            long umNativeIntervalMS = SPUtils.getInt("NTV_CD", AdConstants.getLocalNtvInterval()) * 1000L;
            long elapsed = showTime - feedShowTime;

            if (elapsed < umNativeIntervalMS) {
                LogUtils.d(TAG + "show." + "Interval too short,umeng set cd is " + umNativeIntervalMS + "ms,and now interval is " + elapsed + "ms");
                XlabHelper.onEventCustom("AD_FEED_SQUARE_SHOW_FAIL", "AD_PARA_MSG", "noMatch");
                return;
            }
        }

        // A refresh request replaces the ad on screen; other types are ignored while one is
        // showing. removeAd starts no load, so the load below shows the new ad in its place.
        if (isShowing) {
            if (type != TYPE_REFRESH) {
                LogUtils.d(TAG + "show." + "showing");
                return;
            }
            LogUtils.d(TAG + "show." + "refresh");

            removeAd();
        }

        // With showMaxLoadNum 1, the first unready request loads with isTry true and shows from
        // onLoaded; if the ad is still not ready by then, the count is already 1 and the request
        // simply returns.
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

        // The ad is ready, so the next request may again load once if needed.
        showLoadNum = 0;


        // -1 equals ViewGroup.LayoutParams.MATCH_PARENT, which fills the parent along any side
        // whose size is 0. Otherwise size n becomes n+1 dp; for example iW 99 gives dp2px(100).
        int w = -1;
        int h = -1;
        if (iW != 0) {
            w = SizeUtils.dp2px(iW + 1);
        }
        if (iH != 0) {
            h = SizeUtils.dp2px(iH + 1);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);

        //自由定位
        if (iX > 0 && iY > 0) {//左上
            layoutParams.leftMargin = SizeUtils.dp2px(iX + 1);
            layoutParams.topMargin = SizeUtils.dp2px(iY + 1);
            layoutParams.gravity = Gravity.TOP;
        } else if (iX < 0 && iY > 0) {//右上
            //x轴取反，使满足用户倒置，然后+1 才是真实位置
            layoutParams.rightMargin = SizeUtils.dp2px(1 - iX);
            layoutParams.topMargin = SizeUtils.dp2px(iY + 1);
            layoutParams.gravity = Gravity.TOP | Gravity.END;
        } else if (iX > 0 && iY < 0) {//左下
            //y轴取反，使满足用户倒置，然后+1 才是真实位置
            layoutParams.leftMargin = SizeUtils.dp2px(iX + 1);
            layoutParams.bottomMargin = SizeUtils.dp2px(1 - iY);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.START;
        } else if (iX < 0 && iY < 0) {//右下 x y都取反，使满足用户倒置，然后+1 才是真实位置
            layoutParams.rightMargin = SizeUtils.dp2px(1 - iX);
            layoutParams.bottomMargin = SizeUtils.dp2px(1 - iY);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        } else if (iX == 0 && iY > 0) {//上中
            layoutParams.topMargin = SizeUtils.dp2px(iY + 1);
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else if (iX == 0 && iY < 0) {//下中 y轴取反，使满足用户倒置，然后+1 才是真实位置
            layoutParams.bottomMargin = SizeUtils.dp2px(1 - iY);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else if (iX > 0 && iY == 0) {//左中
            layoutParams.leftMargin = SizeUtils.dp2px(iX + 1);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
        } else if (iX < 0 && iY == 0) {//右中 x轴取反，使满足用户倒置，然后+1 才是真实位置
            layoutParams.rightMargin = SizeUtils.dp2px(1 - iX);
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        } else if (iX == 0 && iY == 0) {//中
            layoutParams.gravity = Gravity.CENTER;
        }

        // This is needed because the same container may still hang in an earlier activity or in
        // this one from a previous show.
        if (mContainer.getParent() != null) {
            LogUtils.d(TAG + "show ad" + ",clean Container parent child");
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
        // addContentView lays the container over the activity's existing content, using the params
        // built above.
        currentActivity.addContentView(mContainer, layoutParams);

        LogUtils.d(TAG + "show ad");
        XlabHelper.onEventCustom("AD_FEED_SQUARE_SHOW");
        mAd.showAd(currentActivity, mContainer, paras, new AdShowListener() {
            @Override
            public void onShown() {
                LogUtils.d(TAG + "show." + "onShown");
                // Marking the ad spent lets the next loadAd past its isAdLoaded check.
                isLoaded.set(false);
                // In this branch isShowing stays false, so a later showAd of any type is not
                // turned away as already showing.
                if (gravity == 101 && iMore == 1) {//手动循环刷新分支，不标记为显示中
                    isShowing = false;
                } else {
                    isShowing = true;
                }
                XlabHelper.onEventCustom("AD_FEED_SQUARE_SHOW_SUCCESS");

                // Only spot shows record the time, so timer and refresh shows neither start nor
                // extend the cooldown.
                if (type == TYPE_SPOT) {
                    SPUtils.put("FEED_SHOW_TIME", System.currentTimeMillis());
                }
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "show." + "onClose");
                // hideAd also starts a load, so a replacement ad gets ready after each close.
                isShowing = false;
                hideAd();
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show." + "onRewarded");
                isShowing = false;
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "show." + "onError " + e);
                // A show error clears both flags but leaves the container attached and starts no
                // reload.
                isLoaded.set(false);
                isShowing = false;
                XlabHelper.onEventCustom("AD_FEED_SQUARE_SHOW_FAIL", "AD_PARA_MSG", e);
            }
        });
    }

    /**
     * 隐藏Ad
     */
    public static void hideAd() {
        // removeAd sets mAd to null first, so the loadAd that follows passes its isAdLoaded check
        // and builds a new ad.
        removeAd();
        loadAd();
    }

    /**
     * Destroys the ad, detaches the container and clears isShowing; it leaves isLoaded and
     * mAdLoading unchanged and starts no load.
     */
    private static void removeAd() {
        LogUtils.d(TAG + "show ad" + ",hide");
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }

        if (mContainer.getParent() != null) {
            LogUtils.d(TAG + "show ad" + ",clean Container parent child");
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
        // Clearing this is what lets the refresh path in showAd go on to load and show a new ad.
        isShowing = false;
    }
}
