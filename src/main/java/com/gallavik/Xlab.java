package com.gallavik;

import android.app.Application;
import android.content.Context;

import com.gallavik.ad.AdSDK;
import com.gallavik.ad.BannerAdHelper;
import com.gallavik.ad.HalfInterstitialAdHelper;
import com.gallavik.ad.InterstitialAdHelper;
import com.gallavik.ad.NativeAdHelper;
import com.gallavik.ad.RewardVideoAdHelper;
import com.gallavik.backstage.backstageControl;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.service.PermanentService;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;

/**
 * SDK core. init runs from XlabProvider at process start; the other init steps run from the
 * start-up flow (ActivityTracker) once the user has agreed.
 */
public class Xlab {
    private static final String TAG = "Xlab.";
    /**
     * Null until init runs; getContext returns it as it is.
     */
    private static Context mContext;

    /**
     * Keeps the application context for the whole process, prepares preferences and the ad SDK,
     * starts tracking activities and starts the permanent notification service.
     */
    public static void init(Context context) {
        LogUtils.d(TAG + "init");
        // The application context is kept so that no activity is held for the life of the process.
        mContext = context.getApplicationContext();
        // Preferences are set up before any later step can read them.
        SPUtils.init(mContext);
        // The application context of an app process is its Application. The cast is needed to
        // register the activity callbacks.
        Application application = (Application) mContext;
        AdSDK.initInApp(application);
        // Registered at process start so that the first activity is tracked as well.
        // ActivityLifecycleTracker.getCurrentActivity relies on this.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        PermanentService.startService(mContext);
    }

    public static Context getContext() {
        return mContext;
    }

    //后台参数默认值
    public static void initUmeng(Context context) {
        LogUtils.d(TAG + "initUmeng");
        // This only writes the default backstage settings; the context is not used.
        backstageControl.setDefault();
    }

    public static void initAdSDK(Context context) {
        LogUtils.d(TAG + "initAdSDK");
        AdSDK.init(context);
    }

    //注册和次日留存事件
    public static void initEvent(Context context) {
        LogUtils.d(TAG + "initEvent");
        XlabMean.onEventRegisterMean();
    }

    /**
     * Preloads the ads the game shows on demand, so the first show does not wait for a load.
     */
    public static void cacheAd() {
        LogUtils.d(TAG + "cacheAd");
        InterstitialAdHelper.loadAd();
        HalfInterstitialAdHelper.loadAd();
        RewardVideoAdHelper.loadAd();
        NativeAdHelper.loadAd();
        BannerAdHelper.loadAd();
    }
}
