package com.gallavik.ad;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallavik.XlabHelper;
import com.gallavik.XlabMean;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Countdown text on the game activity (setting timer_ad_tips "cd_gravity_colour"); at 0 it goes
 * away and the ad shows.
 */
public class TimerAdTips {
    private static final String TAG = "TimerAdTips.";
    // One countdown at a time.
    private static final AtomicBoolean running = new AtomicBoolean();

    /**
     * Does nothing when no activity has resumed or a countdown is already running. Must be called
     * on the UI thread, since it adds a view. With seconds <= 0 the ad shows at once and the text
     * is added and removed in the same call.
     */
    public static void start(int gravity, int seconds, int colour, int adType) {
        LogUtils.d(TAG + "start,gravity=" + gravity + ",seconds=" + seconds + ",colour=" + colour + ",adType=" + adType);
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        if (activity == null) {
            LogUtils.d(TAG + "currentActivity is null");
            return;
        }
        // Checked after the activity test, so a missing activity never leaves the flag set. Only
        // the end of the countdown clears it again.
        if (running.getAndSet(true)) {
            LogUtils.d(TAG + "is running");
            return;
        }
        TextView tipsTv = new TextView(activity);
        tipsTv.setTextSize(16);
        tipsTv.setTextColor(getColor(colour));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = XlabMean.convertGravity(gravity);
        int margin = SizeUtils.dp2px(10);
        lp.setMargins(margin, margin, margin, margin);
        activity.addContentView(tipsTv, lp);
        // The channel decides the text's language once, not every second.
        tick(tipsTv, seconds, adType, AdUtils.isOutChannel());
    }

    /**
     * Shows the number, then calls itself one second later with one less. Example: seconds=3 shows
     * 3, 2, 1, and the ad comes about 3 s after start.
     */
    private static void tick(TextView tipsTv, int second, int adType, boolean isOutChannel) {
        if (second <= 0) {
            LogUtils.d(TAG + "time is up");
            // The view is only removed while it still has a parent.
            if (tipsTv.getParent() != null) {
                ((ViewGroup) tipsTv.getParent()).removeView(tipsTv);
            }
            // Cleared before the ad shows, so a new countdown can start from then on.
            running.set(false);
            showAd(adType);
            return;
        }
        if (isOutChannel) {
            tipsTv.setText("Ad in " + second + "s");
        } else {
            tipsTv.setText(second + "秒后展示广告");
        }
        ThreadUtils.runOnUiThreadDelayed(() -> tick(tipsTv, second - 1, adType, isOutChannel), 1000);
    }

    private static void showAd(int adType) {
        // Any other adType ends the countdown without showing an ad.
        if (adType == XlabHelper.TYPE_NORMAL) {
            InterstitialAdHelper.showAd(false);
        } else if (adType == XlabHelper.TYPE_FEED) {
            FeedAdHelper5.showAd(Gravity.CENTER, 0, 0);
        }
    }

    // 1 white, 2 red, 3 yellow, otherwise black
    private static int getColor(int colour) {
        switch (colour) {
            case 1:
                return Color.WHITE;
            case 2:
                return Color.RED;
            case 3:
                return Color.YELLOW;
            default:
                return Color.BLACK;
        }
    }
}
