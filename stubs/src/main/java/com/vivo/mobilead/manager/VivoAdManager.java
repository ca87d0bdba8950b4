// Stand-in for the vivo ad SDK's VivoAdManager (not the real SDK): init answers success at once and follows the
// activity in front, where the interstitial stand-in shows.
package com.vivo.mobilead.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.vivo.mobilead.model.VAdConfig;

import java.lang.ref.WeakReference;

public class VivoAdManager {
    private static final String TAG = "VivoAdManager";
    private static final VivoAdManager INSTANCE = new VivoAdManager();
    private static WeakReference<Activity> front = new WeakReference<>(null);

    public static VivoAdManager getInstance() {
        return INSTANCE;
    }

    /** The resumed activity of the app given to init, or null. */
    public static Activity frontActivity() {
        return front.get();
    }

    public void init(Application application, VAdConfig config, VInitCallback callback) {
        Log.d(TAG, "init");
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) {
                front = new WeakReference<>(a);
            }

            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityPaused(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
            }
        });
        callback.suceess();
    }
}
