/*
 * Runs a repeating timer that shows a square feed ad in refresh mode. start chooses the interval
 * from stored config or its argument, rejects intervals of 5 s or less, and uses running to keep
 * one timer at most. After the first interval plus 133 ms, runTimer schedules a fixed-rate task.
 * On each tick that task reads the stored scope and the game-scene flag to decide whether to call
 * FeedAdHelper3.showAd.
 */
package com.gallavik.ad;

import com.gallavik.XlabHelper;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SquareAdTimer {
    private static final String TAG = "SquareAdTimer.";

    private static final AtomicBoolean running = new AtomicBoolean();
    private static final AtomicBoolean startFlag = new AtomicBoolean();


    public static void start(final int intervalSecond, final int gravity, final String paras) {
        // The first check to fire only sets startFlag. Each later check calls start again, which
        // schedules another check, so from the second start call on start reruns about every 5555
        // ms; running stops those reruns from adding timers.
        ThreadUtils.runOnUiThreadDelayed(() -> {
            if (startFlag.getAndSet(true)) {
                start(intervalSecond, gravity, paras);
            }
        }, 5555);

        // A stored -1 turns the timer off, even though the delayed check above is already
        // scheduled.
        if (SPUtils.getInt("feed_refresh_square", 0) == -1) {
            LogUtils.d(TAG + "is -1");
            return;
        }

        int feedRefreshSquare = SPUtils.getInt("feed_refresh_square", 0);
        int effectiveSeconds = intervalSecond;
        // A positive stored value overrides the argument. Example: argument 30 with a stored 45
        // gives 45 s, and a stored 0 keeps 30 s.
        if (feedRefreshSquare > 0) {
            LogUtils.d(TAG + "use youmeng intervalSecond " + feedRefreshSquare);
            effectiveSeconds = feedRefreshSquare;
        }

        // Intervals of 5 s or less never start a timer.
        if (effectiveSeconds <= 5) {
            LogUtils.d(TAG + "not start.intervalSecond=" + effectiveSeconds);
            return;
        }

        // running is set here and never cleared in this class, so after one timer is scheduled
        // every later start returns here.
        if (running.getAndSet(true)) {
            LogUtils.d(TAG + "is running");
            return;
        }

        LogUtils.d(TAG + "run intervalSecond=" + effectiveSeconds);
        int finalEffectiveSeconds = effectiveSeconds;
        // The timer is scheduled after the interval plus 133 ms, e.g. 30133 ms for 30 s; runTimer
        // then gets the interval in seconds as both its delay and its period.
        ThreadUtils.runOnUiThreadDelayed(() -> {
            runTimer(finalEffectiveSeconds, gravity, paras);
        }, effectiveSeconds * 1000L + 133);
    }

    private static void runTimer(final int intervalSecond, final int gravity, final String paras) {
        ThreadUtils.executeBySingleAtFixRate(new ThreadUtils.Task<Void>() {
            @Override
            public Void doInBackground() {
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                LogUtils.d(TAG + "start success.");
                boolean isInGameScene = XlabHelper.inGameScene.get();
                int scope = SPUtils.getInt("square_show_distance", 0);
                LogUtils.d(TAG + "isInGameScene=" + isInGameScene + ",show scope=" + scope);

                // Scope 0 (unset) counts as 1 and always shows. Scope 2 shows only in the game
                // scene and 3 only outside it; any other value never shows.
                if (scope == 0) {
                    scope = 1;
                }
                if (scope == 1) {
                    show(gravity, paras);
                } else if (scope == 2) {
                    if (isInGameScene) {
                        show(gravity, paras);
                    }
                } else if (scope == 3) {
                    if (!isInGameScene) {
                        show(gravity, paras);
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
        }, intervalSecond, intervalSecond, TimeUnit.SECONDS);
    }

    private static void show(int gravity, String paras) {
        // The square ad always uses zero margins and the refresh type, with the caller's gravity
        // and paras.
        FeedAdHelper3.showAd(gravity, 0, 0, FeedAdHelper3.TYPE_REFRESH, paras,false);
    }

}
