/*
 * Keeps one feed ad in a static FeedAd and shows it in a FrameLayout that is moved onto whichever
 * game activity is in front. loadAd guards against double loads, replaces the ad and rolls the
 * full-screen cover, then FeedAd.loadAd reports back through callbacks that may show the ad or
 * retry. showAd runs a chain of gates: wait for the game activity, a cooldown, and a load if
 * nothing is loaded. It then attaches the container directly or inside AdBaseActivity and lets
 * mAdShowAd track the outcome. All state is static and shared by every call, and closing an ad
 * through hideAd removes it and starts the next load.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Config;
import com.gallavik.Constants;
import com.gallavik.R;
import com.gallavik.Xlab;
import com.gallavik.XlabHelper;
import com.gallavik.backstage.uploadPlatform;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.ui.AdBaseActivity;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;
import com.gallavik.utils.ViewUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class FeedAdHelper5 {
    private static final String TAG = "FeedAdHelper5.";

    private static final String UploadEvent = "FeedInter";

    /**
     * The only ad instance. loadAd destroys and replaces it, removeAd sets it to null, and showAd
     * creates an unloaded one when it is null.
     */
    private static FeedAd mAd = null;

    /**
     * Set atomically when a load starts and cleared in each of the three load callbacks, so a
     * second load can't begin while one is in flight.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();

    /**
     * Built once from the application context and reattached to each activity that shows the ad.
     * Every attach first detaches it, because an Android view with a parent can't be added again.
     */
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
    /**
     * Holds the inflated cover background that setmAdUI adds beneath the ad; hideCover empties and
     * detaches it.
     */
    private static final ViewGroup mContainer2 = new FrameLayout(Xlab.getContext());

    /**
     * Set when a load succeeds and cleared by every show callback, so an ad that has been shown
     * counts as unloaded and the next show loads again.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();

    /**
     * True from onShown until close, reward, error or removeAd. It blocks showAd for every type
     * and decides what handleOtherAd does.
     */
    private static boolean insertIsShowing = false;

    /**
     * Load retries are off by default; when on, tryLoadNum counts them and is reset to 0 on a
     * successful load.
     */
    public static boolean isNeedTryLoadAgain = false;
    public static int tryMaxLoadNum = 1;
    private static int tryLoadNum = 0;

    /**
     * Show retries are on by default, with tryShowNum reset only in onShown.
     */
    public static boolean isNeedTryShowAgain = true;
    public static int tryMaxShowNum = 1;
    private static int tryShowNum = 0;

    /**
     * Caps how many loads one show sequence may start. showLoadNum is reset by a non-retry show
     * and whenever a show finds the ad loaded.
     */
    public static int showMaxLoadNum = 1;
    private static int showLoadNum = 0;

    /**
     * Last value read from the "feed_cover" setting during loadAd.
     */
    private static int isNeedAllScreen = 0;

    /**
     * TYPE_SPOT is the only type held to the cooldown and the only one that stamps FEED_SHOW_TIME;
     * TYPE_REFRESH is the only type that passes the isShowing gate.
     */
    public static int TYPE_SPOT = 0;
    public static int TYPE_TIMER = 1;
    public static int TYPE_REFRESH = 2;

    /**
     * Outcome of the latest cover roll; when true, setmAdUI sizes the ad to fill its parent.
     */
    public static boolean isOpenCover = false;

    public static int waitCount = 0;

    /**
     * Usually follows insertIsShowing, but onShown can leave it false for gravity 101 with iMore
     * 1.
     */
    private static boolean isShowing = false;

    private static boolean isFirstStartRefresh = true;

    /**
     * Placement values that persist between shows: showAd passes the current seven values to
     * AdUtils.analysisSpecialAd and stores the seven it returns, in this order.
     */
    private static int iType = 0;
    private static int iX = 0;
    private static int iY = 0;
    private static int iH = 0;
    private static int iW = 0;
    private static int iRefresh = 0;
    private static int iMore = 0;

    /**
     * 主动去加载信息流广告
     */
    public static void loadAd() {
        // Loads without showing and passes false for mustUseLastId.
        loadAd(false, false);
    }

    public static void loadAd(boolean needShow, boolean mustUseLastId) {
        // Defaults to zero gravity and margins, type 0 (TYPE_SPOT) and paras "0".
        loadAd(needShow, mustUseLastId, 0, 0, 0,0, "0");
    }

    public static void loadAd(boolean needShow, boolean mustUseLastId, int gravity, int horizontalMargin, int verticalMargin,int type, String paras) {
        // Marks the call as a non-retry.
        loadAd(needShow, mustUseLastId, gravity, horizontalMargin, verticalMargin,type, paras, false);
    }

    /**
     * The atomic flag is claimed only after the loaded and activity checks, so those early returns
     * never leave mAdLoading stuck at true.
     */
    public static void loadAd(boolean needShow, boolean mustUseLastId, int gravity, int horizontalMargin, int verticalMargin,int type, String paras, boolean isRetry) {
        // 如果广告已经加载完成，就不去加载了
        if (isAdLoaded()) {
            LogUtils.d(TAG + "load.Is loaded,not load again");
            return;
        }
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "load.currentActivity is null");
            return;
        }

        // getAndSet reads the old value and sets true in one step, so only one of two racing
        // callers gets past.
        if (mAdLoading.getAndSet(true)) {
            // 标记为true 说明有广告已经准备去加载了，就不让去加载了
            LogUtils.d(TAG + "load.Is loading,not load again");
            return;
        }
        // Any existing ad is destroyed here, including one already shown, because onShown clears
        // isLoaded and isAdLoaded then no longer stops this path.
        if (mAd != null) {
            LogUtils.d(TAG + "load.mAd destroy and new");
            mAd.destroy();
            mAd = null;
        }
        mAd = new FeedAd();
        // Closes AdBaseActivity if it is the activity in front.
        finishADActivity(currentActivity);

        String id = AdUtils.getFeedId("native", mustUseLastId);
        LogUtils.d(TAG + "load.feedId is " + id);

        // 是否需要全屏
        isNeedAllScreen = SPUtils.getInt("feed_cover", 0);
        // The cover roll uses a whole number from 0 to 99, and the cover opens when that number is
        // below the chance: a chance of 30 opens on 30 of 100 values, 0 never opens, 100 always.
        if (isNeedAllScreen == 1) {
            int chance = SPUtils.getInt("feed_cover_chance", 0);
            double random = Math.random() * 100;
            int openCoverChange = (int) random;
            if (openCoverChange >= chance) {
                LogUtils.d(TAG + "isNeedAllScreen close");
                isOpenCover = false;
            } else {
                LogUtils.d(TAG + "isNeedAllScreen open");
                isOpenCover = true;
            }
        } else {
            LogUtils.d(TAG + "isNeedAllScreen is " + isNeedAllScreen);
            isOpenCover = false;
        }

        LogUtils.d(TAG + "load.start load");

        XlabHelper.onEventCustom("AD_FEED_NATIVE_LOAD");

        // Each callback clears mAdLoading first, so a retry or show started from inside it is not
        // refused as a load already in progress.
        mAd.loadAd(currentActivity, mContainer, id, new AdLoadListener() {
            @Override
            public void onLoaded() {
                LogUtils.d(TAG + "load.success");
                mAdLoading.set(false);
                isLoaded.set(true);

                tryLoadNum = 0;
                XlabHelper.onEventCustom("AD_FEED_NATIVE_LOAD_SUCCESS");

                // isRetry passes straight through. When showAd itself started this load, it passed
                // true, so the follow-up show keeps showLoadNum and cannot loop into endless
                // loads.
                if (needShow) {
                    LogUtils.d(TAG + "load.needShow is " + needShow);
                    showAd(gravity, horizontalMargin, verticalMargin,type, paras, isRetry);
                }
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "load.error.e=" + e);
                mAdLoading.set(false);

                uploadPlatform.uploadAdData(UploadEvent, "Load error", e);

                XlabHelper.onEventCustom("AD_FEED_NATIVE_LOAD_FAIL", "AD_PARA_MSG", e);

                // Load errors and timeouts both pass true for useHalfInterstitial, so a retry
                // hands over to the half interstitial instead of reloading this ad.
                tryLoadAgain(isNeedTryLoadAgain, needShow, true, gravity, horizontalMargin, verticalMargin,type, paras);
            }

            @Override
            public void onTimeout() {
                LogUtils.e(TAG + "load.timeout");
                mAdLoading.set(false);
                XlabHelper.onEventCustom("AD_FEED_NATIVE_LOAD_FAIL", "AD_PARA_MSG", "timeout");
                tryLoadAgain(isNeedTryLoadAgain, needShow, true, gravity, horizontalMargin, verticalMargin,type, paras);
            }
        });
    }

    private static void tryLoadAgain(boolean isNeedAgain, final boolean needShow, final boolean useHalfInterstitial,
                                     final int gravity,final int horizontalMargin,final int verticalMargin, final int type, final String paras) {
        // Does nothing while isNeedTryLoadAgain is false, as it is by default. With it on and
        // tryMaxLoadNum 1, the first failure raises tryLoadNum from 0 to 1 and retries, and later
        // failures are ignored until a successful load resets the count.
        if (isNeedAgain) {
            if (tryLoadNum < tryMaxLoadNum) {
                tryLoadNum++;
                if (!useHalfInterstitial) {
                    LogUtils.e(TAG + "load error.use last id try load " + tryLoadNum);
                    // Reloads after one second with mustUseLastId forced true and marked as a
                    // retry.
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        loadAd(needShow, true, gravity,horizontalMargin,verticalMargin, type, paras, true);
                    }, 1000);
                } else {
                    LogUtils.e(TAG + "load error.use half interstitial id try load " + tryLoadNum);
                    // Asks HalfInterstitialAdHelper to show after 10 ms in place of another feed
                    // load.
                    ThreadUtils.runOnUiThreadDelayed(() -> HalfInterstitialAdHelper.showAd(false), 10);
                }
            }
        }
    }

    /**
     * Retries the show only once the game activity is in front. Each call from showAd starts its
     * own polling chain, and all chains share waitCount.
     */
    private static void waitAd(final int gravity,final int horizontalMargin,final int verticalMargin,final int type, final String paras){
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null || !currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())){
            // Polls once a second for up to 50 seconds, then gives up silently until a successful
            // wait resets the count.
            if (waitCount < 50){
                waitCount++;
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    waitAd(gravity,horizontalMargin,verticalMargin, type, paras);
                }, 1000);
            }
            return;
        }
        waitCount = 0;
        // Passes isRetry true, so a show that had to wait does not reset showLoadNum.
        ThreadUtils.runOnUiThreadDelayed(() -> {
            showAd(gravity,horizontalMargin,verticalMargin,type,paras,true);
        }, 1);
    }

    public static boolean isAdLoaded() {
        // The flag alone can outlive the ad: a second hideAd drops the ad whose load is still
        // running, and that load then sets the flag.
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    public static void showAd(int gravity,int horizontalMargin,int verticalMargin){
        // A plain show is a spot show with paras "0", so it is held to the cooldown.
        showAd(gravity,horizontalMargin,verticalMargin,TYPE_SPOT,"0");
    }

    public static void showAd(int gravity,int horizontalMargin,int verticalMargin,int type){
        showAd(gravity,horizontalMargin,verticalMargin,type,"0");
    }

    public static void showAd(int gravity,int horizontalMargin,int verticalMargin,int type, String paras){
        // Non-retry, so showLoadNum is reset at the top of the full method.
        showAd(gravity,horizontalMargin,verticalMargin,type,paras,false);
    }

    public static void showAd(int gravity,int horizontalMargin,int verticalMargin,int type, String paras,boolean isRetry) {
        LogUtils.d(TAG + "show.gravity=" + gravity + ",horizontalMargin=" + horizontalMargin + ",verticalMargin=" + verticalMargin + ",type=" + type + ",paras" + paras);
        // Any exception from the gates or from attaching views is logged and dropped, leaving the
        // flags as they were at that point.
        try {
            // Only fresh callers reset the counter; waitAd, tryShowAgain and the show after a load
            // pass true, so their loads count toward showMaxLoadNum.
            if (!isRetry) {
                showLoadNum = 0;
            }
            // Refused shows are reported with the same noMatch message as the cooldown.
            if (!AdUtils.canShowAd(TAG, "FeedAd5")) {
                XlabHelper.onEventCustom("AD_FEED_NATIVE_SHOW_FAIL", "AD_PARA_MSG", "noMatch");
                return;
            }
            final Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
            if (currentActivity == null) {
                LogUtils.d(TAG + "load.currentActivity is null,return");
                return;
            }

            // Any other activity hands the call to waitAd, which will retry the show once the game
            // activity is in front.
            if (!currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())){
                LogUtils.d(TAG+"load.currentActivity is not game activity,wait ad.\ngame activity is"+AppUtils.getUnityActivityName()+"\ncurrentActivity is "+currentActivity);
                waitAd(gravity,horizontalMargin, verticalMargin,type, paras);
                return;
            }
            // This gate comes before any type check, so it returns for a refresh too.
            if (insertIsShowing) {
                LogUtils.d(TAG + "other insert is showing,return");
                return;
            }
            // Taken once and compared with the stored FEED_SHOW_TIME in milliseconds.
            long currentTime = System.currentTimeMillis();

            // 解析特殊的广告数据
            int[] values = AdUtils.analysisSpecialAd(TAG, 5, iType, iX, iY, iH, iW, iRefresh, iMore, paras);
            iType = values[0];
            iX = values[1];
            iY = values[2];
            iH = values[3];
            iW = values[4];
            iRefresh = values[5];
            iMore = values[6];

            // A FeedAd made here isn't loaded, so isAdLoaded sends the call on to loadAd, which
            // destroys it and makes another. setType runs on every show, so that new instance also
            // gets type 5 before it is shown.
            if (mAd == null) {
                mAd = new FeedAd();
            }
            mAd.setType(5);

            if (type == TYPE_SPOT) {
                long lastShowTime = SPUtils.getLong("FEED_SHOW_TIME", 0L);
                // NTV_CD is in seconds. With NTV_CD 30 the interval is 30000 ms, so a spot show
                // 20000 ms after the last one returns here. With no stored time, lastShowTime is 0
                // and the first show always passes.
                long interval = SPUtils.getInt("NTV_CD", AdConstants.getLocalNtvInterval()) * 1000L;
                long timeInterval = currentTime - lastShowTime;
                if (timeInterval < interval) {
                    LogUtils.d(TAG + "show.Interval too short,umeng set cd is " + interval + "ms,and now interval is " + timeInterval + "ms");
                    XlabHelper.onEventCustom("AD_FEED_NATIVE_SHOW_FAIL", "AD_PARA_MSG", "noMatch");
                    return;
                }
            }
            // While an ad is showing, only a refresh replaces it. removeAd destroys mAd without a
            // load of its own, so the isAdLoaded check below sends this call on to load with
            // needShow set.
            if (isShowing) {
                if (type != TYPE_REFRESH) {
                    LogUtils.d(TAG + "load.showing");
                    return;
                } else {
                    LogUtils.d(TAG + "load.refresh");
                    removeAd();
                }
            }
            if (!isAdLoaded()) {
                // With showMaxLoadNum 1, a fresh show with no ad raises showLoadNum from 0 to 1
                // and loads with needShow. If the show that follows still finds no ad, 1 < 1 fails
                // and it stops. The show then finishes later from onLoaded, not here.
                if (showLoadNum < showMaxLoadNum) {
                    showLoadNum++;
                    LogUtils.d(TAG + "show.Is unload,goto load");
                    loadAd(true, false, gravity, horizontalMargin, verticalMargin,type,paras, true);
                } else {
                    LogUtils.d(TAG + "show.Is unload,return");
                }
                return;
            }

            // 重置显示时触发加载的次数
            showLoadNum = 0;
            // "1" shows the ad inside AdBaseActivity; any other value, including the default "0",
            // attaches it to the game activity.
            final String nativeAdShowType = SPUtils.getString("native_use_dialog", "0");
            if (nativeAdShowType.equals("1")) {
                LogUtils.d(TAG + "show.use dialog");
                if (!currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())) {
                    LogUtils.d(TAG + "show ad,is not game activity");
                    return;
                }
                currentActivity.startActivity(new Intent(currentActivity, AdBaseActivity.class));
                // new Handler() binds to the calling thread's Looper, so this path must run on a
                // thread that has one, such as the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Activity c2 = ActivityLifecycleTracker.getCurrentActivity();
                        if (null != c2) {
                            LogUtils.d(TAG + "currentActivity2=" + c2);
                            if (!c2.getClass().getName().equals("com.gallavik.ui.AdBaseActivity")) {
                                // If AdBaseActivity isn't in front after 500 ms, the five-argument
                                // showAd runs again 600 ms later as a fresh show that passes every
                                // gate again.
                                ThreadUtils.runOnUiThreadDelayed(() -> showAd(gravity,horizontalMargin, verticalMargin,type, paras), 600);
                                return;
                            }
                            if (mContainer.getParent() != null) {
                                LogUtils.d(TAG + "show. ad,clean Container parent child");
                                ViewGroup parent = (ViewGroup) mContainer.getParent();
                                parent.removeView(mContainer);
                            }

                            // setmAdUI may add the cover container to the activity first, so
                            // adding mContainer after it keeps the ad drawn above the cover.
                            FrameLayout.LayoutParams lp = setmAdUI(c2);
                            XlabHelper.onEventCustom("AD_FEED_NATIVE_SHOW");
                            c2.addContentView(mContainer, lp);
                            mAdShowAd(c2,gravity, horizontalMargin, verticalMargin,type,paras, false);
                        } else {
                            LogUtils.d(TAG + "currentActivity2 is null");
                        }
                    }
                }, 500);
            } else {
                LogUtils.d(TAG + "show.use container");
                if (mContainer.getParent() != null) {
                    LogUtils.d(TAG + "show.ad,clean Container parent child");
                    ViewGroup parent = (ViewGroup) mContainer.getParent();
                    parent.removeView(mContainer);
                }
                FrameLayout.LayoutParams lp = setmAdUI(currentActivity);
                currentActivity.addContentView(mContainer, lp);

                XlabHelper.onEventCustom("AD_FEED_NATIVE_SHOW");

                mAdShowAd(currentActivity, gravity, horizontalMargin, verticalMargin,type,paras, false);
            }

        } catch (Exception e) {
            LogUtils.e(TAG + "show.error，e=" + e);
        }
    }

    /**
     * Huawei channels get a fixed centred box, full width (MATCH_PARENT) in portrait.
     */
    private static FrameLayout.LayoutParams setmAdUI(Activity currentActivity) {
        // -1 is MATCH_PARENT, so a missing width or height fills the parent.
        int w = -1;
        int h = -1;
        String channel = Config.getId("AS_CHANNEL");
        FrameLayout.LayoutParams lp = null;
        // For a channel containing this string, the box has a fixed size and ignores iX, iY, iW,
        // iH and the cover.
        if (channel.contains("huawei")) {
            if (Config.getId("AS_ORIENTATION").contains("landscape")) {
                LogUtils.d(TAG + "AS_ORIENTATION is landscape");
                w = SizeUtils.dp2px(400);
                h = SizeUtils.dp2px(350);
            } else {
                LogUtils.d(TAG + "AS_ORIENTATION is portrait");
                w = FrameLayout.LayoutParams.MATCH_PARENT;
                h = SizeUtils.dp2px(350);
            }
            lp = new FrameLayout.LayoutParams(w, h);
            lp.gravity = Gravity.CENTER;
            return lp;
        } else {

            // A width of zero keeps MATCH_PARENT; otherwise one is added before converting, so iW
            // 300 becomes 301 dp.
            if (iW != 0) {
                w = iW + 1;
                w = SizeUtils.dp2px(w);
            }
            if (iH != 0) {
                h = iH + 1;
                h = SizeUtils.dp2px(h);
            }
            // The cover is rolled again here, separately from loadAd, so the show uses this roll.
            // When feed_cover is no longer 1, isOpenCover keeps the value from the last load.
            int feedCover = SPUtils.getInt("feed_cover", 0);
            if (feedCover == 1) {
                int chance = SPUtils.getInt("feed_cover_chance", 0);
                double random = Math.random() * 100;
                int openCoverChange = (int) random;
                if (openCoverChange >= chance) {
                    LogUtils.d(TAG + "isNeedAllScreen close");
                    isOpenCover = false;
                } else {
                    LogUtils.d(TAG + "isNeedAllScreen open");
                    isOpenCover = true;
                }
            }
            // The background is attached whenever feed_cover is 1, even if the roll kept the cover
            // closed. Being clickable, it takes taps meant for the views below it. hideCover
            // empties the container so backgrounds don't stack.
            if (feedCover == 1) {
                lp = new FrameLayout.LayoutParams(-1, -1);
                LayoutInflater layoutInflater = LayoutInflater.from(currentActivity);
                View view = layoutInflater.inflate(R.layout.layout_feed_background, null);
                view.setClickable(true);
                mContainer2.addView(view);
                currentActivity.addContentView(mContainer2, lp);
            }
            // An open cover overrides iW and iH and makes the ad full size.
            if (isOpenCover) {
                w = -1;
                h = -1;
            }
            // Placement comes only from iX and iY; the gravity and margin arguments of showAd
            // don't reach this method. The sign of each value picks the edge, and its size plus
            // one gives the margin in dp. For example, iX 20 and iY -30 give a left margin of 21
            // dp and a bottom margin of 31 dp with BOTTOM|START.
            lp = new FrameLayout.LayoutParams(w, h);
            if (iX > 0 && iY > 0) {
                lp.leftMargin = SizeUtils.dp2px(iX + 1);
                lp.topMargin = SizeUtils.dp2px(iY + 1);
                // TOP alone has no horizontal part, so the box sits at the left edge.
                lp.gravity = Gravity.TOP;
            } else if (iX < 0 && iY > 0) {
                lp.rightMargin = SizeUtils.dp2px(1 - iX);
                lp.topMargin = SizeUtils.dp2px(iY + 1);
                lp.gravity = Gravity.TOP | Gravity.END;
            } else if (iX > 0 && iY < 0) {
                lp.leftMargin = SizeUtils.dp2px(iX + 1);
                lp.bottomMargin = SizeUtils.dp2px(1 - iY);
                lp.gravity = Gravity.BOTTOM | Gravity.START;
            } else if (iX < 0 && iY < 0) {
                lp.rightMargin = SizeUtils.dp2px(1 - iX);
                lp.bottomMargin = SizeUtils.dp2px(1 - iY);
                lp.gravity = Gravity.BOTTOM | Gravity.END;
            } else if (iX == 0 && iY > 0) {
                lp.topMargin = SizeUtils.dp2px(iY + 1);
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else if (iX == 0 && iY < 0) {
                lp.bottomMargin = SizeUtils.dp2px(1 - iY);
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            } else if (iX > 0 && iY == 0) {
                lp.leftMargin = SizeUtils.dp2px(iX + 1);
                // No horizontal gravity is set, so the box sits at the left edge, centred
                // vertically.
                lp.gravity = Gravity.CENTER_VERTICAL;
            } else if (iX < 0 && iY == 0) {
                lp.rightMargin = SizeUtils.dp2px(1 - iX);
                lp.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
            } else if (iX == 0 && iY == 0) {
                // Zero for both centres the box with no margins.
                lp.gravity = Gravity.CENTER;
            }
            return lp;
        }
    }

    /**
     * Shows mAd in mContainer and updates the shared flags from its callbacks; callers must have
     * attached mContainer first.
     */
    private static void mAdShowAd(final Activity currentActivity,final int gravity,final int horizontalMargin, final int verticalMargin, final int type, final String paras, final boolean isRetry) {
        LogUtils.d(TAG + "show.ad,and " + Constants.PREF_CAN_SHOW_AD);
        mAd.showAd(currentActivity, mContainer, paras, new AdShowListener() {
            @Override
            public void onShown() {
                LogUtils.d(TAG + "show.onShown");
                // Clearing this makes isAdLoaded false, so the ad on screen can't be shown again
                // and the next show starts a load.
                isLoaded.set(false);
                insertIsShowing = true;
                tryShowNum = 0;
                // With gravity 101 and iMore 1, isShowing stays false so the isShowing gate won't
                // hold back later shows. insertIsShowing is still set.
                if (gravity == 101 && iMore == 1) {
                    isShowing = false;
                } else {
                    isShowing = true;
                }
                XlabHelper.onEventCustom("AD_FEED_NATIVE_SHOW_SUCCESS");
                // Only spot shows stamp the time the cooldown reads.
                if (type == TYPE_SPOT) {
                    SPUtils.put("FEED_SHOW_TIME", System.currentTimeMillis());
                }
                // Runs after insertIsShowing is set, so FeedAdHelper4 is hidden.
                handleOtherAd();
                LogUtils.d(TAG + "isC=" + ViewUtils.isViewCovered(mContainer));
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "show.onClose");
                isLoaded.set(false);
                isShowing = false;
                insertIsShowing = false;
                hideAd();
                // Runs after insertIsShowing is cleared, so FeedAdHelper4 becomes visible again.
                handleOtherAd();
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show.onRewarded");
                isLoaded.set(false);
                isShowing = false;
                insertIsShowing = false;
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "show.onError " + e);
                isLoaded.set(false);
                isShowing = false;
                insertIsShowing = false;

                // Removes the cover but leaves mContainer attached; the retry's show detaches it
                // before adding it again.
                hideCover();
                uploadPlatform.uploadAdData(UploadEvent, "Show error", e);
                XlabHelper.onEventCustom("AD_FEED_NATIVE_SHOW_FAIL", "AD_PARA_MSG", e);
                tryShowAgain(isNeedTryShowAgain, e, gravity, horizontalMargin, verticalMargin, type,paras, true);

                // Closes the dialog host if the show used one.
                finishADActivity(currentActivity);
            }
        });
    }

    /**
     * 如果广告显示失败，重新显示一次
     */
    private static void tryShowAgain(boolean isNeedTry, final String error, final int gravity, final int horizontalMargin,final int verticalMargin, final int type, final String paras, final boolean isRetry) {
        // With the defaults, true and a maximum of 1, a failure gets one retry. Further failures
        // get none until onShown resets tryShowNum.
        if (isNeedTry) {
            if (tryShowNum < tryMaxShowNum) {
                tryShowNum++;
                LogUtils.e(TAG + "show." + error + " error.try again." + tryShowNum);

                // A "not load" error waits one second before retrying; any other error retries at
                // once.
                if (error.equals("not load")) {
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        showAd(gravity, horizontalMargin, verticalMargin, type, paras, true);
                    }, 1000);
                } else {
                    showAd(gravity, horizontalMargin, verticalMargin, type, paras, true);
                }
            }
        }
    }

    /**
     * Hiding always destroys the ad and starts a new load without a show, so a fresh ad is ready
     * for the next show. This runs from onClose; a refresh only removes the ad.
     */
    public static void hideAd() {
        removeAd();
        loadAd();
    }

    /**
     * Leaves isLoaded as it is, but with mAd set to null isAdLoaded still returns false.
     */
    private static void removeAd() {
        LogUtils.d(TAG + "load. ad,hide");
        insertIsShowing = false;
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        if (mContainer.getParent() != null) {
            LogUtils.d(TAG + "load. ad,clean Container parent child");
            ViewGroup parent = (ViewGroup) mContainer.getParent();
            parent.removeView(mContainer);
        }
        isShowing = false;
        hideCover();
    }

    /**
     * Applies only when native_and_banner_model is 1: FeedAdHelper4's ad is hidden while
     * insertIsShowing is true and made visible otherwise.
     */
    public static void handleOtherAd() {
        int isNeed = SPUtils.getInt("native_and_banner_model", 0);
        if (isNeed == 1) {
            if (insertIsShowing) {
                FeedAdHelper4.goneAd();
            } else {
                FeedAdHelper4.visibleAd();
            }
        }
    }

    /**
     * Empties the container as well as detaching it, because setmAdUI adds a new background on
     * each show.
     */
    private static void hideCover() {
        if (mContainer2.getParent() != null) {
            LogUtils.d(TAG + "load.hide cover");
            ViewGroup parent = (ViewGroup) mContainer2.getParent();
            parent.removeView(mContainer2);
        }
        mContainer2.removeAllViews();
    }

    /**
     * Matches by class name, so other activities and a null activity are left alone.
     */
    private static void finishADActivity(Activity activity) {
        if (activity != null && activity.getClass().getName().equals("com.gallavik.ui.AdBaseActivity")) {
            activity.finish();
        }
    }
}
