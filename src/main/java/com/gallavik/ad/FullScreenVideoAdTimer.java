/*
 * Runs periodic interstitials. start picks the interval from the stored setting or the caller's
 * value and schedules a fixed-rate task whose onSuccess shows the ad. When asked to, it skips a
 * tick while the game scene flag is set. HalfScreenVideoAdTimer shares this scheduling, passing
 * its own running flag, setting key and show action.
 */
package com.gallavik.ad;

import com.gallavik.XlabHelper;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shows an interstitial every interval. The first show comes after one interval.
 */
public class FullScreenVideoAdTimer {
    private static final AtomicBoolean running = new AtomicBoolean();
    private static final String TAG = "FullScreenVideoAdTimer.";

    public static void start(final int intervalSecond, final boolean doNotShowInGameScene) {
        start(running, TAG, "interstitial_interval", intervalSecond, doNotShowInGameScene,
                () -> InterstitialAdHelper.showAd(false, InterstitialAdHelper.TYPE_TIMER));
    }

    /**
     * Shared with HalfScreenVideoAdTimer: starts only once per process (running), a stored interval
     * under key replaces intervalSecond when positive and -1 turns the timer off.
     */
    static void start(AtomicBoolean running, String tag, String key, int intervalSecond,
                      boolean doNotShowInGameScene, Runnable show) {
        // running is set before the interval checks, so a start that ends with the timer off still
        // blocks every later start on this flag.
        if (running.getAndSet(true)) {
            LogUtils.d(tag + "is running");
            return;
        }
        int ymIntervalSecond = SPUtils.getInt(key, 0);
        if (ymIntervalSecond == -1) {
            LogUtils.d(tag + "is -1");
            return;
        }
        LogUtils.d(tag + "ymIntervalSecond =" + ymIntervalSecond);
        // For example, stored 45 and intervalSecond 60 give 45; stored 0 and 60 give 60; stored 0
        // and 0 leave the timer off.
        int finalIntervalSecond = intervalSecond;
        // 以umeng为准
        if (ymIntervalSecond > 0) {
            LogUtils.d(tag + "use youmeng intervalSecond");
            finalIntervalSecond = ymIntervalSecond;
        }
        if (finalIntervalSecond <= 0) {
            LogUtils.d(tag + "intervalSecond is " + finalIntervalSecond + ",not run");
            return;
        }
        LogUtils.d(tag + "run intervalSecond=" + finalIntervalSecond);
        // The background step does nothing, and each tick's work happens in onSuccess. The first
        // delay and the period are both the chosen interval.
        ThreadUtils.executeBySingleAtFixRate(new ThreadUtils.Task<Void>() {
            @Override
            public Void doInBackground() {
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                boolean isInGameScene = XlabHelper.inGameScene.get();
                LogUtils.d(tag + "start success.isInGameScene=" + isInGameScene);
                // A skipped tick is not made up; the next try comes one interval later.
                if (doNotShowInGameScene && isInGameScene) {
                    LogUtils.d(tag + "in game scene,not show");
                    return;
                }
                show.run();
            }

            @Override
            public void onCancel() {
                LogUtils.d(tag + "cancel");
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.e(tag + "fail,e=" + t);
            }
        }, finalIntervalSecond, finalIntervalSecond, TimeUnit.SECONDS);
    }
}
