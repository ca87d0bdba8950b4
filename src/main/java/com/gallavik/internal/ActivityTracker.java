/*
 * Drives startup from the splash activity. When that activity resumes, the privacy agreement is
 * shown, then permissions are requested. Only inside the permission callback are PromoSDK, several
 * Xlab init methods and Auth set up and the splash ad loaded. The splash ad listeners, an 8-second
 * fallback timer and the no-splash path all end in launch, which opens the game activity or hands
 * over to a feed splash ad, and which also starts a repeating network check. These paths share
 * static flags (isInit, isGOEnd, mAdLoading, isShowingDialog), and every delayed step runs through
 * ThreadUtils on the UI thread.
 */
package com.gallavik.internal;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.gallavik.Config;
import com.gallavik.Constants;
import com.gallavik.Xlab;
import com.gallavik.ad.AdLoadListener;
import com.gallavik.ad.AdShowListener;
import com.gallavik.ad.AdUtils;
import com.gallavik.ad.FeedSplashAdHelper;
import com.gallavik.ad.SplashAd;
import com.gallavik.auth.Auth;
import com.gallavik.backstage.backstageControlMean;
import com.gallavik.promo.PromoSDK;
import com.gallavik.ui.SplashActivity;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.NetCheckUtil;
import com.gallavik.utils.PermissionUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ThreadUtils;
import com.gallavik.utils.TimeUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Every member is static, so this state lasts for the process and is not reset when the splash
 * activity is recreated.
 */
public class ActivityTracker {
    private static final String TAG = "ActivityTracker.";

    /**
     * Set just before a splash ad load and cleared on loaded, load error or timeout. While it is
     * true, a second loadSplashAd returns early, but only after its fallback timer has already
     * been scheduled.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    private static Activity mActivity;
    /**
     * Holds the int hashCode of the splash instance the agreement was last started for. A repeat
     * resume of that same instance returns early, while a new instance shows the agreement again.
     */
    private static final AtomicLong currentActivityHashCode = new AtomicLong(0);
    /**
     * Set to true in the permission callback whatever the grant result.
     */
    public static boolean isHavePrivacy = false;
    /**
     * Set only after every init call and loadAd have returned; launch and checkGotoChannel wait on
     * it.
     */
    private static boolean isInit = false;
    private static boolean isLogin = false;
    /**
     * Never assigned in this class; launch and checkGotoChannel poll it together with isInit.
     */
    public static boolean isXiaomiInitEnd = false;
    /**
     * Set by launch only after its readiness and activity checks pass; checkIsGoEnd reads it to
     * skip the fallback launch.
     */
    private static boolean isGOEnd = false;
    /**
     * Keeps the network dialog from stacking. It is cleared only by the dialog buttons or the
     * catch block in showNetTipsDialog.
     */
    private static boolean isShowingDialog = false;

    /**
     * Matches the exact class name string, so a subclass of the splash activity is not treated as
     * the splash.
     */
    public static void onActivityResumed(Activity activity) {
        String launcherActivityName = "com.gallavik.ui.SplashActivity";
        LogUtils.d(TAG + "launcherActivityName = " + launcherActivityName);
        if (activity.getClass().getName().equals(launcherActivityName)) {
            LogUtils.d(TAG + "User agreement");
            if (currentActivityHashCode.get() == activity.hashCode()) {
                return;
            }
            LogUtils.d(TAG + "Show agreement");
            currentActivityHashCode.set(activity.hashCode());
            PrivacyAgreement.showPrivacyAgreement(() -> {
                // Starts empty, and a list is chosen only on the first run, so later runs pass an
                // empty array. All init below runs only inside the request callback, so startup
                // depends on that callback arriving even for an empty array.
                String[] permissions = {};
                boolean isFirst = SPUtils.getBoolean("is_first", true);
                LogUtils.d(TAG + "Show Permission is " + isFirst);
                if (isFirst) {
                    // This flag decides only whether fine location joins the list. Channels
                    // containing any of the three listed substrings request nothing either way.
                    if (PromoSDK.doNotRequestLocationPermission()) {
                        if (Config.CHANNEL.contains("vivo") || Config.CHANNEL.contains("gromore") ||
                                Config.CHANNEL.contains("topon")) {
                            permissions = new String[]{};
                        } else {
                            permissions = new String[]{Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        }
                    } else {
                        if (Config.CHANNEL.contains("vivo") || Config.CHANNEL.contains("gromore") ||
                                Config.CHANNEL.contains("topon")) {
                            permissions = new String[]{};
                        } else {
                            permissions = new String[]{Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        }
                    }
                    LogUtils.d(TAG + "permissions=" + permissions.toString());
                }

                // The granted value is never read, so init goes ahead after a denial too.
                // PromoSDK, Xlab and Auth are set up before loadAd. is_first is written last, so a
                // failure earlier in the chain means the first-run list is requested again on the
                // next start.
                PermissionUtils.request(activity, permissions, (granted) -> {
                    LogUtils.d(TAG + "onRequestPermissionsResult");
                    isHavePrivacy = true;
                    PromoSDK.init(activity.getApplicationContext());
                    Xlab.initUmeng(activity.getApplicationContext());
                    Xlab.initAdSDK(activity.getApplicationContext());
                    Xlab.initEvent(activity.getApplicationContext());
                    Auth.init(activity.getApplicationContext());
                    saveDebugId(activity);
                    loadAd(activity);
                    isInit = true;
                    SPUtils.put("is_first", false);
                });
            });
        }
    }

    /**
     * Applies only to the one exact channel, when the given activity is the game activity and
     * login has not yet run. It re-checks every 500 ms until isInit and isXiaomiInitEnd are both
     * true, then sets isLogin and schedules login 500 ms later, so login is scheduled at most
     * once.
     */
    private static void checkGotoChannel(Activity activity) {
        LogUtils.d(TAG + "checkGotoChannel isLogin = " + isLogin);
        String unityActivityName = AppUtils.getUnityActivityName();
        if (Config.CHANNEL.equals("xiaomi_xiaomi") && activity.getClass().getName().equals(unityActivityName) && !isLogin) {
            if (isInit && isXiaomiInitEnd) {
                isLogin = true;
                LogUtils.d(TAG + "goto login");
                Runnable runnable = () -> PromoSDK.login(activity, null);
                ThreadUtils.runOnUiThreadDelayed(runnable, 500);
            } else {
                ThreadUtils.runOnUiThreadDelayed(() -> checkGotoChannel(activity), 500);
            }
        }
    }

    /**
     * Stores ANDROID_ID under the "debugId" preference key, overwriting any earlier value, and
     * logs it.
     */
    private static void saveDebugId(Activity activity) {
        String androidId = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        SPUtils.put("debugId", androidId);
        LogUtils.d(true, TAG + "androidId=" + androidId);
    }

    /**
     * The splash load is started before ads are cached, and both run in the same permission
     * callback.
     */
    private static void loadAd(Activity activity) {
        loadSplashAd(activity);
        Xlab.cacheAd();
    }

    /**
     * Decides whether to show a splash ad. For the first exact channel, kaiping_key defaults to
     * false and is forced false in portrait or sensor-portrait. For the second exact channel it is
     * always false. Every other channel reads kaiping_key with a default of true.
     */
    private static void loadSplashAd(Activity activity) {
        LogUtils.d(TAG + "Show splash AD");
        try {
            //开屏广告
            boolean kaiPing = true;
            int screenOrientation = activity.getRequestedOrientation();
            LogUtils.d(TAG + "screenOrientation=" + screenOrientation);
            if (Config.CHANNEL.equals("xiaomi_xiaomi")) {
                kaiPing = SPUtils.getBoolean("kaiping_key", false);
                if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                    LogUtils.d(TAG + "Splash kaiping_key always is false");
                    kaiPing = false;
                }
            } else if (Config.CHANNEL.equals("bytedance_233")) {
                kaiPing = false;
            } else {
                kaiPing = SPUtils.getBoolean("kaiping_key", true);
            }
            if (!kaiPing) {
                LogUtils.d(TAG + "PREF_KAIPING_KEY is " + kaiPing + ",not show splash AD");
                Runnable run = () -> launch(activity);
                // With no splash ad, launch runs after a fixed 2000 ms.
                ThreadUtils.runOnUiThreadDelayed(run, 2000);
                return;
            }

            long countDown = 8000;
            LogUtils.d(TAG + "Splash count down " + countDown);
            // The 8000 ms fallback is scheduled before the early returns below, so the separate
            // splash activity path and the "already loading" path still get it.
            ThreadUtils.runOnUiThreadDelayed(() -> checkIsGoEnd(activity), countDown);
            // For this exact channel, the splash is a separate activity found by name. launch is
            // not called here, so moving on is left to that activity or the 8 s fallback.
            if (Config.CHANNEL.equals("huawei_huawei")) {
                try {
                    LogUtils.d(TAG + "goto huawei");
                    Intent it = new Intent(activity, Class.forName("com.gallavik.ad.SplashActivity"));
                    activity.startActivity(it);
                } catch (ClassNotFoundException e) {
                    LogUtils.d(TAG + "Splash huawei error,e=" + e);
                }
                return;
            }
            if (mAdLoading.get()) {
                LogUtils.d(TAG + "Splash is showing");
                return;
            }
            mAdLoading.set(true);
            // A full-screen container is added on top of the activity's existing content to hold
            // the ad.
            FrameLayout container = new FrameLayout(activity);
            activity.addContentView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            SplashAd splash = new SplashAd();
            // Load error, load timeout, show error and close each call launch, and the fallback
            // timer can too, so launch may run more than once for one splash.
            splash.loadAndShowAd(activity, Config.AD_ID_SPLASH, container, new AdLoadListener() {
                @Override
                public void onLoaded() {
                    LogUtils.d(TAG + "Splash AD loaded");
                    mAdLoading.set(false);
                }

                @Override
                public void onError(String error) {
                    LogUtils.d(TAG + "Splash AD error,e=" + error);
                    mAdLoading.set(false);
                    launch(activity);
                }

                @Override
                public void onTimeout() {
                    LogUtils.d(TAG + "Splash AD timeout");
                    mAdLoading.set(false);
                    launch(activity);
                }
            }, new AdShowListener() {
                @Override
                public void onShown() {
                    LogUtils.d(TAG + "Splash AD shown");
                }

                @Override
                public void onClose() {
                    LogUtils.d(TAG + "Splash AD close");
                    launch(activity);
                }

                @Override
                public void onRewarded() {
                    LogUtils.d(TAG + "Splash AD rewarded");
                }

                @Override
                public void onError(String error) {
                    LogUtils.d(TAG + "Splash AD error,e=" + error);
                    launch(activity);
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG + "Show splash AD error,e=" + e);
            // Any exception in the setup above skips the ad and launches at once.
            launch(activity);
        }
    }

    /**
     * Does nothing once launch has set isGOEnd. Otherwise, channels containing the first substring
     * get no fallback, those containing the second launch after 100 ms, and the rest launch at
     * once.
     */
    private static void checkIsGoEnd(Activity activity) {
        if (!isGOEnd) {
            LogUtils.d(TAG + "Splash timeout");
            if (Config.CHANNEL.contains("xiaomi")) {
                return;
            } else if (Config.CHANNEL.contains("oppo")) {
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    LogUtils.d(TAG + "Splash timeout and goto launch");
                    launch(activity);
                }, 100);
            } else {
                LogUtils.d(TAG + "Splash timeout and goto launch");
                launch(activity);
            }
        }
    }

    /**
     * For the exact channel, launch re-schedules itself every 500 ms until isInit and
     * isXiaomiInitEnd are both true. For example, if init ends 1.2 s after the first call, the
     * third retry at 1.5 s goes through.
     */
    public static void launch(Activity activity) {
        if (Config.CHANNEL.equals("xiaomi_xiaomi")) {
            if (!isInit || !isXiaomiInitEnd) {
                LogUtils.d(TAG + "Xiaomi not ready");
                // A copy is needed because activity is reassigned below, so the lambda cannot
                // capture it directly.
                Activity finalActivity = activity;
                Runnable run = () -> launch(finalActivity);
                ThreadUtils.runOnUiThreadDelayed(run, 500);
                return;
            }
        }
        //判断开屏页是否结束状态
        if (SplashActivity.SPLASH_ACTIVITY_IS_GAMEOVER) {
            LogUtils.d(TAG + "Launch.Splash is game over");
            return;
        }

        //判断activity是否正在被销毁
        if (activity.isFinishing() || activity.isDestroyed()) {
            LogUtils.d(TAG + "Launch.Activity is finishing or destroyed");
            //判断开屏页是否被销毁
            if (SplashActivity.getSplashActivity() == null) {
                LogUtils.d(TAG + "Launch.SplashActivity is null");
                return;
            }
            LogUtils.d(TAG + "Launch.User splashActivity");
            activity = SplashActivity.getSplashActivity();
        }
        // Starts the network loop 5 s later unless not_net_can_play is nonzero. Each call of
        // launch that gets this far schedules its own loop.
        Runnable runnable = () -> {
            int notCheckNet = SPUtils.getInt("not_net_can_play", 0);
            if (notCheckNet == 0) {
                LogUtils.d(TAG + "checkNetAlways");
                checkNetAlways();
            } else {
                LogUtils.d(TAG + "notCheckNetAlways");
            }
        };
        ThreadUtils.runOnUiThreadDelayed(runnable, 5000);
        Constants.PREF_IS_GOTO_GAME = true;
        String className = AppUtils.getUnityActivityName();
        LogUtils.d(TAG + "Launch.goto " + className);
        // Empty means no game activity name is configured, so a fixed class name is used instead.
        if (className.isEmpty()) {
            className = "com.unity3d.player.UnityPlayerActivity";
        }
        // Set only after the early returns above, so the fallback timer skips a launch only once
        // launch has got this far.
        isGOEnd = true;
        // In the feed splash branch, gotoGame is not called and the activity is not finished; the
        // helper is given the class name to open later.
        if (SPUtils.getInt("is_show_feed_splash", 0) == 1) {
            LogUtils.d(TAG + "Launch.goto feed splash");
            FeedSplashAdHelper.setGotoActivity(className);
            ThreadUtils.runOnUiThreadDelayed(() -> FeedSplashAdHelper.showAd(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0), 100);
        } else {
            LogUtils.d(TAG + "Launch.goto " + className);
            gotoGame(activity, className);
            activity.finish();
        }
    }

    /**
     * Re-schedules itself every 10 s before checking, so the loop keeps going whatever the result
     * and has no stop condition. The dialog appears only when the network is down and the app is
     * in the foreground.
     */
    private static void checkNetAlways() {
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        ThreadUtils.runOnUiThreadDelayed(() -> checkNetAlways(), 10000);
        boolean isNet = NetCheckUtil.checkNet(activity);
        if (!isNet && !ActivityLifecycleTracker.isInBackground()) {
            LogUtils.d(TAG + "checkNetAlways is false");
            showNetTipsDialog();
            return;
        }
    }

    /**
     * The texts switch to English when isOutChannel is true. The positive button re-checks the
     * network and shows the dialog again if it is still down. The negative button finishes the
     * current activity.
     */
    public static void showNetTipsDialog() {
        try {
            if (isShowingDialog) {
                LogUtils.d(TAG + "isShowingDialog is " + isShowingDialog);
                return;
            }


            String tips_tips = "温馨提示：";
            String tips_tips_ok = "我知道了";
            String tips_tips_cancel = "退出游戏";
            String tips_no_net_tips = "网络异常，请重新检查网络！";

            if (AdUtils.isOutChannel()) {
                tips_tips = "reminder:";
                tips_tips_ok = "I Know";
                tips_tips_cancel = "Exit the game";
                tips_no_net_tips = "Network abnormality, please recheck the network!";
            }

            // Any exception while building or showing the dialog with this activity ends in the
            // catch below.
            Activity activity = ActivityLifecycleTracker.getCurrentActivity();

            Toast.makeText(activity, tips_no_net_tips, Toast.LENGTH_LONG).show();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(tips_tips);
            builder.setMessage(tips_no_net_tips);
            // Not cancelable, so only the buttons dismiss it, and those buttons are where
            // isShowingDialog is cleared.
            builder.setCancelable(false);
            builder.setPositiveButton(tips_tips_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isShowingDialog = false;
                    boolean isNet = NetCheckUtil.checkNet(activity);
                    if (!isNet) {
                        showNetTipsDialog();
                    }
                }
            });
            builder.setNegativeButton(tips_tips_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isShowingDialog = false;
                    activity.finish();
                }
            });
            // Set before show, so a throw from show reaches the catch, which clears it again.
            isShowingDialog = true;
            builder.show();
        } catch (Exception e) {
            LogUtils.d(TAG + "showNetTipsDialog is error = " + e);
            // No dialog is up, so the next check may show one.
            isShowingDialog = false;
        }
    }

    /**
     * Records the first open time, then schedules login 1.5 s later with the given activity, which
     * launch finishes right after this returns. Login is scheduled before the class lookup, so it
     * still runs when the class is missing. In that case only the error is logged, and the
     * backstage call is skipped.
     */
    public static void gotoGame(Activity activity, String className) {
        try {
            // 存储当时小游戏第一次打开的时间
            TimeUtils.setFirstOpenTime();

            Runnable runnable = () -> PromoSDK.login(activity, null);
            ThreadUtils.runOnUiThreadDelayed(runnable, 1500);
            Intent it = new Intent(activity, Class.forName(className));
            activity.startActivity(it);

            backstageControlMean.ControlMean("show_text_but","",
                    SPUtils.getInt("show_text_but"));
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG + "gotoGame error,e=" + e);
        }
    }
}
