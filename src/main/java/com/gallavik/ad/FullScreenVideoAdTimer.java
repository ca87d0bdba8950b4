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
        // Starts only once per process.
        if (running.getAndSet(true)) {
            LogUtils.d(TAG + "is running");
            return;
        }
        // A stored interstitial_interval of -1 turns the timer off.
        int ymIntervalSecond = SPUtils.getInt("interstitial_interval", 0);
        if (ymIntervalSecond == -1) {
            LogUtils.d(TAG + "is -1");
            return;
        }
        LogUtils.d(TAG + "ymIntervalSecond =" + ymIntervalSecond);
        int finalIntervalSecond = intervalSecond;
        // 以umeng为准
        if (ymIntervalSecond > 0) {
            LogUtils.d(TAG + "use youmeng intervalSecond");
            finalIntervalSecond = ymIntervalSecond;
        }
        if (finalIntervalSecond <= 0) {
            LogUtils.d(TAG + "intervalSecond is " + finalIntervalSecond + ",not run");
            return;
        }
        LogUtils.d(TAG + "run intervalSecond=" + finalIntervalSecond);
        runTimer(finalIntervalSecond, doNotShowInGameScene);
    }

    private static void runTimer(final int intervalSecond, final boolean doNotShowInGameScene) {
        ThreadUtils.Task<Void> task = new ThreadUtils.Task<Void>() {
            @Override
            public Void doInBackground() {
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                boolean isInGameScene = XlabHelper.inGameScene.get();
                LogUtils.d(TAG + "start success.isInGameScene=" + isInGameScene);
                if (doNotShowInGameScene && isInGameScene) {
                    LogUtils.d(TAG + "in game scene,not show");
                    return;
                }
                InterstitialAdHelper.showAd(false, InterstitialAdHelper.TYPE_TIMER);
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
        ThreadUtils.executeBySingleAtFixRate(task, intervalSecond, intervalSecond, TimeUnit.SECONDS);
    }
}
