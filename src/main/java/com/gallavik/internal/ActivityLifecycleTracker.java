package com.gallavik.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.gallavik.promo.PromoSDK;
import com.gallavik.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registered by Xlab.init on the application. It remembers the resumed activity for the ad
 * helpers, counts started activities to tell when the app is in the background, and forwards
 * the lifecycle to the start-up flow and the promo SDK. State is static, so it lasts for the
 * whole process.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ActivityLifecycleTracker.";

    // Weakly held, so a finished activity can still be collected. It stays set after pause, so
    // callers get the last resumed activity.
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * Goes up on start and down on stop. When the app switches activities, the new one starts
     * before the old one stops, so the count stays above 0.
     */
    private static final AtomicInteger startedCount = new AtomicInteger();

    /**
     * Returns null before the first resume and after the last resumed activity has been collected.
     * Callers must check.
     */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /**
     * True when no activity of the app is started, i.e. none is visible.
     */
    public static boolean isInBackground() {
        return startedCount.get() <= 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount.incrementAndGet();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtils.d(TAG + "onActivityResumed," + activity.getClass().getName());
        // Set before the start-up flow runs, which looks the splash activity up through here.
        currentActivity = new WeakReference<>(activity);
        ActivityTracker.onActivityResumed(activity);
        PromoSDK.onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        PromoSDK.onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Counted on stop, not pause, so an activity that is only partly covered, paused but not
        // stopped, keeps the app in the foreground.
        startedCount.decrementAndGet();
        PromoSDK.onActivityStopped();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
