/*
 * Shows feed or native ads on a repeating schedule. start works out the interval as NativeAdTimer
 * does. It also returns without scheduling when notInShieldedArea() is false and the
 * AS_PROMO_CHANNEL id matches the checked channel. After one interval on the UI thread, a
 * fixed-rate task picks a scope on each tick. show then sends TYPE_TIMER shows to FeedAdHelper5
 * outside shielded areas and to NativeAdHelper inside them.
 */
package com.gallavik.ad;

import com.gallavik.Config;
import com.gallavik.XlabHelper;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Same schedule and scope as NativeAdTimer, but it picks feed helpers outside shielded areas.
 */
public class NativeAdTimer2 {
    private static final AtomicBoolean running = new AtomicBoolean();
    private static final String TAG = "NativeAdTimer2.";

    public static void start(final int intervalSecond, final int gravity, final boolean doNotShowInGameScene, final int horizontalMargin, final int verticalMargin) {
        // Set before any check and never cleared, so after the -1 or shielded-area return, later
        // start calls also do nothing.
        if (running.getAndSet(true)) {
            LogUtils.d(TAG + "is running");
            return;
        }
        if (SPUtils.getInt("native_interval", 0) == -1) {
            LogUtils.d(TAG + "is -1");
            return;
        }
        //综合判断
        //以umeng为准
        int ymIntervalSecond = SPUtils.getInt("native_interval", 0);
        LogUtils.d(TAG + "ymIntervalSecond =" + ymIntervalSecond);
        int finalIntervalSecond = intervalSecond;
        // A positive stored native_interval wins: argument 20 with stored 90 gives 90, while
        // stored 0 keeps 20.
        if (ymIntervalSecond > 0) {
            LogUtils.d(TAG + "use youmeng intervalSecond");
            finalIntervalSecond = ymIntervalSecond;
        }
        //屏蔽地区
        if (!XlabHelper.notInShieldedArea()) {
            //是否是小米渠道
            if (Config.getId("AS_PROMO_CHANNEL").equals("xiaomi")) {
                // Only the shielded-area case with that channel stops here. Other channels still
                // get the timer, and show then uses NativeAdHelper for them.
                LogUtils.d(TAG + "In shielded area,return");
                return;
            }
        }

        LogUtils.d(TAG + "run,intervalSecond=" + finalIntervalSecond);
        int finalIntervalSecond1 = finalIntervalSecond;
        // The first tick waits one interval here, and the fixed-rate task then starts with no
        // delay.
        ThreadUtils.runOnUiThreadDelayed(() -> runTimer(finalIntervalSecond1, gravity, doNotShowInGameScene, horizontalMargin, verticalMargin), finalIntervalSecond * 1000L);
    }

    private static void runTimer(final int intervalSecond, final int gravity, final boolean doNotShowInGameScene, final int horizontalMargin, final int verticalMargin) {
        ThreadUtils.Task<Void> task = new ThreadUtils.Task<Void>() {
            @Override
            public Void doInBackground() {
                // Nothing runs in the background; each tick acts in onSuccess.
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                LogUtils.d(TAG + "start success");
                boolean isInGameScene = XlabHelper.inGameScene.get();
                int showScope = SPUtils.getInt("native_show_scope", 0);
                LogUtils.d(TAG + "isInGameScene=" + isInGameScene + ",type=" + showScope);
                // As in NativeAdTimer, native_interval 0 lets doNotShowInGameScene pick the scope:
                // 3 (outside the game scene only) if set, else 1 (always).
                if (SPUtils.getInt("native_interval") == 0) {
                    if (doNotShowInGameScene) {
                        showScope = 3;
                    } else {
                        showScope = 1;
                    }
                }
                // Scope 0, the stored default, becomes 1. Values above 3 match no branch and show
                // nothing.
                if (showScope == 0) {
                    showScope = 1;
                }
                // Scope 1 shows on every tick, 2 only while inGameScene is true, and 3 only while
                // it is false.
                if (showScope == 1) {
                    show(gravity, horizontalMargin, verticalMargin);
                } else if (showScope == 2) {
                    if (isInGameScene) {
                        show(gravity, horizontalMargin, verticalMargin);
                    }
                } else if (showScope == 3) {
                    if (!isInGameScene) {
                        show(gravity, horizontalMargin, verticalMargin);
                    }
                }
            }

            @Override
            public void onCancel() {
                LogUtils.d(TAG + "cancel");
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.e(TAG + "fail,e=" + t);
            }
        };
        // Repeats every intervalSecond seconds. For example, 90 gives ticks at about 90, 180 and
        // 270 s after start.
        ThreadUtils.executeBySingleAtFixRate(task, 0, intervalSecond, TimeUnit.SECONDS);
    }

    private static void show(int gravity, int horizontalMargin, int verticalMargin) {
        //是否屏蔽地区
        if (XlabHelper.notInShieldedArea()) {
            // FeedAdHelper5 shows in AdBaseActivity itself when native_use_dialog is 1
            FeedAdHelper5.showAd(gravity, horizontalMargin, verticalMargin, FeedAdHelper.TYPE_TIMER);
        } else {
            // Inside a shielded area the plain native helper shows instead, with the same
            // placement and TYPE_TIMER.
            NativeAdHelper.showAd(gravity, horizontalMargin, verticalMargin, NativeAdHelper.TYPE_TIMER);
        }
    }


}
