/*
 * Shows native ads on a repeating schedule. start works out the interval: a positive stored
 * native_interval overrides the argument, and -1 disables the timer. It then waits one interval on
 * the UI thread before runTimer starts a fixed-rate task. On each tick the task picks a show scope
 * from native_show_scope and the game-scene flag, and when the scope allows it, show routes to the
 * dialog helper or to NativeAdHelper with TYPE_TIMER.
 */
package com.gallavik.ad;

import com.gallavik.XlabHelper;
import com.gallavik.XlabMean;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeAdTimer {
    /**
     * Set at the first start and never cleared, so every later start returns here, including after
     * the -1 return below.
     */
    private static final AtomicBoolean running = new AtomicBoolean();
    private static final String TAG = "NativeAdTimer. ";

    public static void start(final int intervalSecond, final int gravity, final boolean doNotShowInGameScene, final int horizontalMargin, final int verticalMargin) {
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
        // For example, argument 30 with stored 45 gives 45, while a stored 0, or a negative value
        // other than -1, keeps 30.
        int finalIntervalSecond = intervalSecond;
        if (ymIntervalSecond > 0) {
            LogUtils.d(TAG + "use youmeng intervalSecond");
            finalIntervalSecond = ymIntervalSecond;
        }

        LogUtils.d(TAG + "run intervalSecond=" + finalIntervalSecond);
        int finalIntervalSecond1 = finalIntervalSecond;
        ThreadUtils.runOnUiThreadDelayed(() -> runTimer(finalIntervalSecond1, gravity, doNotShowInGameScene, horizontalMargin, verticalMargin), finalIntervalSecond * 1000L);
    }

    private static void runTimer(final int intervalSecond, final int gravity, final boolean doNotShowInGameScene, final int horizontalMargin, final int verticalMargin) {
        ThreadUtils.Task<Void> task = new ThreadUtils.Task<Void>() {
            @Override
            public Void doInBackground() {
                // The task does no background work; each tick makes its decision in onSuccess.
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                LogUtils.d(TAG + "start success.");
                boolean isInGameScene = XlabHelper.inGameScene.get();
                int showScope = SPUtils.getInt("native_show_scope", 0);
                LogUtils.d(TAG + "isInGameScene=" + isInGameScene + ",type=" + showScope);
                // With native_interval at 0 the stored scope is ignored: a true
                // doNotShowInGameScene gives 3, and false gives 1.
                if (SPUtils.getInt("native_interval") == 0) {
                    if (doNotShowInGameScene) {
                        showScope = 3;
                    } else {
                        showScope = 1;
                    }
                }
                // Scope 1 shows on every tick, 2 only in the game scene and 3 only outside it. An
                // unset 0 counts as 1, and any other value shows nothing.
                if (showScope == 0) {
                    showScope = 1;
                }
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
        // start has already waited one interval, so the first show runs at once, then one every
        // interval. For example, 60 s gives shows at about 60, 120 and 180 s.
        ThreadUtils.executeBySingleAtFixRate(task, 0, intervalSecond, TimeUnit.SECONDS);
    }

    private static void show(int gravity, int horizontalMargin, int verticalMargin) {
        //是否显示弹窗广告
        if (XlabMean.checkNeedDialog()) {
            // Both helpers get TYPE_TIMER, which in NativeAdHelper skips the NATIVE_SHOW_TIME
            // cooldown check and leaves that time unchanged.
            NativeDialogAdHelper.showAd(gravity, horizontalMargin, verticalMargin, NativeAdHelper.TYPE_TIMER);
        } else {
            NativeAdHelper.showAd(gravity, horizontalMargin, verticalMargin, NativeAdHelper.TYPE_TIMER);
        }
    }


}
