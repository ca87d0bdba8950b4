/*
 * Loads and shows one native feed banner at a time, kept in static state and drawn inside one
 * shared FrameLayout that is attached to the current activity's content. loadAd builds a fresh
 * FeedAd and fetches it; on success it can go straight on to showAd, and on error or timeout it
 * may retry after a delay. showAd runs gates (policy check, game activity, spot cooldown, already
 * showing) and loads on demand if nothing is ready. It then sizes and places the container from
 * the paras values and hands it to the ad. Close, hide, gone and visible calls detach the banner,
 * replace it or toggle it without destroying it.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Constants;
import com.gallavik.Xlab;
import com.gallavik.XlabHelper;
import com.gallavik.backstage.uploadPlatform;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class FeedAdHelper4 {
  private static final String TAG = "FeedAdHelper4.";
  private static final String UploadEvent = "FeedBanner";

  /**
   * Replaced on every real load and destroyed by removeAd; null means no ad is held.
   */
  private static FeedAd mAd;
  /**
   * Set with getAndSet at the start of a load and cleared in each load callback, so a second load
   * while one is in flight is dropped.
   */
  private static final AtomicBoolean mAdLoading = new AtomicBoolean();

  /**
   * One container reused for every show; it is moved between activities rather than rebuilt.
   */
  private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());

  /**
   * Marks a loaded ad not yet used; cleared by every show callback, so a banner that was shown
   * once does not count as ready.
   */
  private static final AtomicBoolean isLoaded = new AtomicBoolean();

  // 是否启用加载失败重试，默认不重试
  public static boolean isNeedTryLoadAgain = false;
  // 加载广告最大重试次数，默认2次
  public static int tryMaxLoadNum = 2;
  // 重试的延时间隔，默认5秒
  private static int tryMaxLoadTime = 5 * 1000;
  // 当前重试次数
  private static int tryLoadNum = 0;

  // 显示广告未加载时,最大尝试加载广告次数,默认加载一次
  public static int showMaxLoadNum = 1;
  // 当前尝试加载广告次数
  private static int showLoadNum = 0;

  // 是否启用显示广告出错重试，默认重试
  public static boolean isNeedTryShowAgain = true;
  // 最大显示重试次数，默认1次
  public static int tryMaxShowNum = 1;
  /**
   * Show retries used since the last successful show; onShown resets it.
   */
  private static int tryShowNum = 0;

  /**
   * Show modes: spot is subject to the cooldown, and refresh replaces a banner already on screen.
   */
  public static int TYPE_SPOT = 0, TYPE_TIMER = 1, TYPE_REFRESH = 2; 

  private static boolean isShowing = false;
  /**
   * Lets only the first refresh timer scheduled from a non-refresh show fire; later chains come
   * from refresh shows alone.
   */
  private static boolean isFirstStartRefresh = true;

  /**
   * Placement values parsed from paras; they persist between calls and are fed back into the
   * parser, so later calls start from the last parsed layout.
   */
  private static int specialType = 0;
  private static int specialX = 0;
  private static int specialY = 0;
  private static int specialH = 0;
  private static int specialW = 0;
  private static int refreshSeconds = 0;
  private static int moreFlag = 0;

  public static void loadAd() {
    loadAd(false, false);
  } 

  public static void loadAd(boolean needShow, boolean useLastId) {
    loadAd(needShow,useLastId,0,0,0,0,"0"); 
  }

  public static void loadAd(boolean needShow, boolean useLastId, int gravity, int horizontalMargin, int verticalMargin, int type, String paras) {
    loadAd(needShow,useLastId,gravity,horizontalMargin,verticalMargin,type,paras,false);

  }

  /**
   * The activity check comes before the loading flag is set, so a null activity never leaves the
   * flag stuck on.
   */
  public static void loadAd(boolean needShow, boolean useLastId, int gravity, int horizontalMargin, int verticalMargin, int type, String paras, boolean isTry) {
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

    // Any earlier ad, including one already shown, is destroyed before the new one is made.
    if (mAd != null) {
      LogUtils.d(TAG + "load.mAd destroy and new");
      mAd.destroy();
      mAd = null;
    }

    mAd = new FeedAd();

    // useLastId picks between reusing the previous banner id and asking AdUtils for another.
    final String feedId = AdUtils.getFeedId("banner",useLastId);
    LogUtils.d(TAG + "load.feedId is " + feedId);
    LogUtils.d(TAG + "load.start load");
    XlabHelper.onEventCustom("AD_FEED_BANNER_LOAD");
    mAd.loadAd(currentActivity, mContainer, feedId, new AdLoadListener() {
      @Override
      public void onLoaded() {
        LogUtils.d(TAG + "load.success");
        mAdLoading.set(false);
        isLoaded.set(true);
        // A success resets the retry budget, so later failures get the full number of retries
        // again.
        tryLoadNum = 0;

        XlabHelper.onEventCustom("AD_FEED_BANNER_LOAD_SUCCESS");

        if (needShow) {
          LogUtils.d(TAG + "load.needShow is " + needShow);
          // isTry is forwarded, so a show that caused this load keeps its showLoadNum and cannot
          // start another load.
          showAd(gravity,horizontalMargin,verticalMargin,type,paras,isTry);
        }
      }

      @Override
      public void onError(String e) {
        LogUtils.e(TAG + "load.error.e=" + e);
        mAdLoading.set(false);
        uploadPlatform.uploadAdData(UploadEvent, "Load error", e);

        XlabHelper.onEventCustom("AD_FEED_BANNER_LOAD_FAIL", "AD_PARA_MSG", e);
        // Both failure paths pass useNewId as true, so retries always take the branch that asks
        // for a fresh id.
        tryLoadAgain(isNeedTryLoadAgain, needShow, true,gravity, horizontalMargin, verticalMargin, type, paras);
      }

      @Override
      public void onTimeout() {
        LogUtils.e(TAG + "load.timeout");
        mAdLoading.set(false);

        XlabHelper.onEventCustom("AD_FEED_BANNER_LOAD_FAIL", "AD_PARA_MSG", "timeout");
        tryLoadAgain(isNeedTryLoadAgain, needShow, true, gravity, horizontalMargin, verticalMargin, type, paras);
      }
    });
  }

  /**
   * With tryMaxLoadNum 2, failures one and two each schedule a reload 5 s later (tryLoadNum 1,
   * then 2), and a third failure stops because 2 < 2 is false. The retry goes through the
   * seven-argument loadAd, so isTry is false there.
   */
  private static void tryLoadAgain(boolean needTryLoadAgain, boolean needShow, boolean useNewId,int gravity, int horizontalMargin, int verticalMargin, int type, String paras) {
    if (!needTryLoadAgain) {
      return;
    }
    if (tryLoadNum < tryMaxLoadNum) {
      tryLoadNum++;
      if (!useNewId) {
        // 当前id重试加载
        LogUtils.e(TAG + "load error.use last id try load " + tryLoadNum);
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
          @Override
          public void run() {
            loadAd(needShow, true,gravity, horizontalMargin, verticalMargin, type, paras);
          }
        }, tryMaxLoadTime);
      } else {
        // 更换id重试加载
        LogUtils.e(TAG + "load error.try load " + tryLoadNum);
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
          @Override
          public void run() {
            loadAd(needShow, false,gravity, horizontalMargin, verticalMargin, type, paras);
          }
        }, tryMaxLoadTime);

      }
    }


  }

  /**
   * All three must hold: an ad object, the SDK reporting it loaded, and the flag showing it has
   * not been shown yet.
   */
  public static boolean isAdLoaded() {
    return mAd != null && mAd.isLoaded() && isLoaded.get();
  }

  public static void showAd(int gravity, int horizontalMargin, int verticalMargin) {
    showAd(gravity,horizontalMargin,verticalMargin,TYPE_SPOT,"0");
  }

  public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type) {
    showAd(gravity,horizontalMargin,verticalMargin,type,"0");
  }

  public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type, String paras) {
    showAd(gravity,horizontalMargin,verticalMargin,type,paras,false);
  }

  /**
   * isTry false marks a fresh request from outside and restores the on-demand load budget; retries
   * and show-after-load pass true so the budget carries over.
   */
  public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type, String paras, boolean isTry) {
    LogUtils.d(TAG + "show" + ".gravity=" + gravity + ",horizontalMargin=" + horizontalMargin + ",verticalMargin=" + verticalMargin +",type=" + type + ",paras" + paras);
    if (!isTry) {
      showLoadNum = 0;
    }

    if (!AdUtils.canShowAd(TAG,"FeedAd4")) {
      XlabHelper.onEventCustom("AD_FEED_BANNER_SHOW_FAIL", "AD_PARA_MSG", "noMatch");
      return;
    }
    Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
    if (currentActivity == null) {
      LogUtils.d(TAG + "load.currentActivity is null,return");
      return;
    }
    // Shows only on the Unity game activity; on any other screen the call is dropped rather than
    // queued.
    if (!currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())) {
      LogUtils.d(TAG + "load.currentActivity is not game activity,wait ad.\ngame activity is" + AppUtils.getUnityActivityName() + "\ncurrentActivity is " + currentActivity);
      return;
    }


    long nowTime = System.currentTimeMillis();

    if (mAd == null) {
      mAd = new FeedAd();
    }

    // Seven ints come back in a fixed order: type, x, y, height, width, refresh seconds and more
    // flag.
    int[] paramsInt = AdUtils.analysisSpecialAd(TAG,4,specialType,specialX,specialY,specialH,specialW,refreshSeconds,moreFlag,paras);
    specialType = paramsInt[0];
    specialX = paramsInt[1];
    specialY = paramsInt[2];
    specialH = paramsInt[3];
    specialW = paramsInt[4];
    refreshSeconds = paramsInt[5];
    moreFlag = paramsInt[6];

    mAd.setType(4);
    if (type == TYPE_SPOT) {
      // 判断上一次显示广告的时间
      long lastShowTime = SPUtils.getLong("FEED_SHOW_TIME", 0);
      //频次控制 cd 默认时间
      int cdTimeDefaultRule = AdConstants.getLocalNtvInterval();

      // The cooldown is stored in seconds. With NTV_CD 30 and the last spot show 10 s ago, the
      // interval is 10000 ms, below 30000 ms, so the show is skipped.
      int cdTime = SPUtils.getInt("NTV_CD", cdTimeDefaultRule);
      long cdTimeMillis = cdTime * 1000L;

      long intervalTime = nowTime - lastShowTime;
      if (intervalTime < cdTimeMillis) {
        // 频次控制
        LogUtils.d(TAG + "show" + ".Interval too short,umeng set cd is " + cdTimeMillis +"ms,and now interval is " + intervalTime +"ms");
        return;
      }
    }
    // A refresh replaces the ad on screen. removeAd takes it off without a load of its own, so the
    // check below finds no loaded ad and loads with needShow set, and the new ad takes its place.
    if (isShowing) {
      if (type == TYPE_REFRESH) {
        LogUtils.d(TAG + "show" + ".refresh");
        removeAd();
      } else {
        LogUtils.d(TAG + "show" + ".showing");
        return;
      }
    }

    if (!isAdLoaded()) {
      // With showMaxLoadNum 1, the first miss starts one load that will show on success. If that
      // load-and-show path still finds nothing loaded, it stops here instead of looping.
      if (showLoadNum < showMaxLoadNum) {
        showLoadNum++;

        LogUtils.d(TAG + "show" + ".Is unload,goto load");
        loadAd(true, false, gravity, horizontalMargin, verticalMargin, type, paras, true);
      } else {
        LogUtils.d(TAG + "show" + ".Is unload,return");
      }
      return;
    }
    showLoadNum = 0;

    /**
     * 衍生刷新需求，刷新时间最短5秒
     */
    if (refreshSeconds >= 5) {
      // Schedules a refresh show after refreshSeconds. The runnable captures this call's type, so
      // the timer from a refresh show chains the next one, while timers from later spot shows do
      // nothing once the first has fired.
      ThreadUtils.runOnUiThreadDelayed(new Runnable() {
        @Override
        public void run() {
          if (isFirstStartRefresh || type == TYPE_REFRESH) {
            isFirstStartRefresh = false;
            showAd(gravity, horizontalMargin, verticalMargin, TYPE_REFRESH, paras);
          }
        }
      }, refreshSeconds * 1000L);
    }

    // Sizes from paras are in dp with one added: specialW 320 gives dp2px(321). A zero means no
    // size was given.
    int width = specialW == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : SizeUtils.dp2px(specialW +1);
    // A spot banner (any gravity but the special 101, no size in paras) keeps its own height.
    int height = specialH == 0 ? (gravity != XlabHelper.GRAVITY_SPECIAL_YM ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT) : SizeUtils.dp2px(specialH +1);

    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
    // The sign of each offset chooses the edge. Positive values are measured from the left or top
    // as value + 1, and negative ones from the right or bottom as 1 - value, so specialX -20 gives
    // rightMargin dp2px(21). Zero on one axis centres on that axis.
    if (specialX > 0 && specialY > 0) {
      // 左上角
      params.leftMargin = SizeUtils.dp2px(specialX +1);
      params.topMargin = SizeUtils.dp2px(specialY +1);
      params.gravity = Gravity.TOP;
    } else if (specialX < 0 && specialY > 0) {
      // 右上角
      params.rightMargin = SizeUtils.dp2px(1-specialX);
      params.topMargin = SizeUtils.dp2px(specialY +1);
      params.gravity = Gravity.END | Gravity.TOP;
    } else if (specialX > 0 && specialY < 0) {
      // 左下角
      params.leftMargin = SizeUtils.dp2px(specialX +1);
      params.bottomMargin = SizeUtils.dp2px(1-specialY);
      params.gravity = Gravity.START | Gravity.BOTTOM;
    } else if (specialX < 0 && specialY < 0) {
      // 右下角
      params.rightMargin = SizeUtils.dp2px(1-specialX);
      params.bottomMargin = SizeUtils.dp2px(1-specialY);
      params.gravity = Gravity.END | Gravity.BOTTOM;
    } else if (specialX == 0 && specialY > 0) {
      params.topMargin = SizeUtils.dp2px(specialY +1);
      params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
    } else if (specialX == 0 && specialY < 0) {
      params.bottomMargin = SizeUtils.dp2px(1-specialY);
      params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    }else if (specialX > 0 && specialY == 0) {
      params.leftMargin = SizeUtils.dp2px(specialX +1);
      params.gravity = Gravity.CENTER_VERTICAL;
    } else if (specialX < 0 && specialY == 0) {
      params.rightMargin = SizeUtils.dp2px(1-specialX);
      params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
    } else if (specialX == 0 && specialY == 0) {
      // No position in paras: a spot banner sits where the spot asked.
      params.gravity = gravity != XlabHelper.GRAVITY_SPECIAL_YM ? gravity : Gravity.CENTER;
    }

    // A View may have only one parent, and addContentView would throw if the container were still
    // attached to an earlier activity.
    if (mContainer.getParent() != null) {
      LogUtils.d(TAG + "show ad,clean Container parent child");
      ((ViewGroup) mContainer.getParent()).removeView(mContainer);
    }
    currentActivity.addContentView(mContainer, params);
    LogUtils.d(TAG + "show ad,and " + Constants.PREF_CAN_SHOW_AD);
    XlabHelper.onEventCustom("AD_FEED_BANNER_SHOW");
    mAd.showAd(currentActivity, mContainer, paras, new AdShowListener() {

      @Override
      public void onShown() {
        LogUtils.d(TAG + "show" + ".onShown");
        isLoaded.set(false);
        tryShowNum = 0;
        // For gravity 101 with moreFlag 1, isShowing stays false, so later non-refresh shows are
        // not blocked by this banner.
        if (gravity == 101 && moreFlag == 1) {
          isShowing = false;
        } else {
          isShowing = true;
        }
        XlabHelper.onEventCustom("AD_FEED_BANNER_SHOW_SUCCESS");
        if (type == TYPE_SPOT) {
          // Only spot shows stamp the time the cooldown reads, so timer and refresh shows do not
          // delay the next spot show.
          SPUtils.put("FEED_SHOW_TIME", System.currentTimeMillis());
        }
      }

      @Override
      public void onClose() {
        LogUtils.d(TAG + "show" + ".onClose");
        isLoaded.set(false);
        isShowing = false;
        // Closing tears down the banner and preloads a replacement without showing it.
        hideAd();
      }

      @Override
      public void onRewarded() {
        LogUtils.d(TAG + "show" + ".onRewarded");
        isLoaded.set(false);
        isShowing = true;
      }

      @Override
      public void onError(String e) {
        LogUtils.e(TAG + "show" + ".onError" + e);
        isLoaded.set(false);
        isShowing = false;
        uploadPlatform.uploadAdData(UploadEvent, "Show error", e);

        XlabHelper.onEventCustom("AD_FEED_BANNER_SHOW_FAIL", "AD_PARA_MSG", e);
        // Passes isTry true so the retry does not reset the on-demand load budget. With
        // tryMaxShowNum 1, one retry is made per run of errors.
        tryShowAgain(isNeedTryShowAgain, e,gravity,horizontalMargin,verticalMargin,type,paras,true);
      }
    });

  }

  private static void tryShowAgain(boolean needTryShowAgain, String error, int gravity,
                                   int horizontalMargin, int verticalMargin, int type, String paras, boolean isTryShowAgain) {
    if (!needTryShowAgain) {
      return;
    }
    if (tryShowNum < tryMaxShowNum) {
      tryShowNum++;
      LogUtils.e(TAG + "show." + error + " error.try again." + tryShowNum);
      showAd(gravity,horizontalMargin,verticalMargin,type,paras,isTryShowAgain);
    }
  }

  /**
   * Removes the banner and starts loading the next one, which waits until showAd is called.
   */
  public static void hideAd() {
    removeAd();
    loadAd();
  }

  /**
   * Does not clear isLoaded, but with mAd set to null isAdLoaded still reports false.
   */
  private static void removeAd() {
    LogUtils.d(TAG + "show ad,hide");
    if (mAd != null) {
      mAd.destroy();
      mAd = null;
    }
    if (mContainer.getParent() != null) {
      LogUtils.d(TAG + "show ad,clean Container parent child");
      ((ViewGroup) mContainer.getParent()).removeView(mContainer);
    }
    isShowing = false;
  }

  /**
   * Only hides the container; the ad stays alive and attached, so visibleAd can bring it back
   * without a reload.
   */
  public static void goneAd() {
    if (mAd != null) {
      mContainer.setVisibility(View.GONE);
    }
  }

  public static void visibleAd() {
    if (mAd != null) {
      mContainer.setVisibility(View.VISIBLE);
    }
  }


}
