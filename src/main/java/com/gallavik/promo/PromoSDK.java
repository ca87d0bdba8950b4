/*
 * Connects the game's promo hooks to the vivo union SDK. onUserAgreed runs a one-time SDK setup
 * and then the caller's callback. login starts the vivo login and registers an account listener
 * that keeps Constants.PREF_IS_LOGIN_SUCCESS in step with login and logout. appExit sends the exit
 * through the vivo exit dialog. Most other hooks are empty, and the only state kept across calls
 * is the init flag and the last exit time. onUserAgreed is the only path into initSDK.
 */
package com.gallavik.promo;

import android.app.Activity;
import android.content.Context;

import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.gallavik.Callback;
import com.gallavik.Config;
import com.gallavik.Constants;
import com.gallavik.promo.util.VivoUnionHelper;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class PromoSDK {

    private static final String TAG = "PromoSDK.";
    /**
     * getAndSet(true) lets only the first initSDK call through and is never reset. A failed first
     * attempt therefore still blocks every retry.
     */
    private static final AtomicBoolean init = new AtomicBoolean();
    /**
     * Time in milliseconds of the last appExit that got past the debounce. Starting at 0 lets the
     * first call through.
     */
    private static long exitTime = 0;

    public static void init(Context context) {
    }

    /**
     * 用户授权后调用初始化
     */
    public static void onUserAgreed(Activity context, Callback callback) {
        LogUtils.d(true, TAG + "onUserAgreed");
        initSDK(context);
        // Runs even if initialisation failed, because initSDK catches its own exceptions. Unlike
        // in login, callback is not null-checked here.
        callback.callback();
    }

    //初始化SDK
    private static void initSDK(Context context) {
        //防止重复初始化
        if (init.getAndSet(true)) {
            LogUtils.d(TAG + "already init");
            return;
        }
        LogUtils.d(TAG + "init");
        try {
            String id = Config.PROMO_APP_ID;
            LogUtils.d(TAG + "start init." + id);

            // SPUtils is initialised before the vivo SDK so preferences are ready for anything the
            // SDK triggers.
            SPUtils.init(context);
            VivoUnionHelper.initSdk(context, id, false, true);
        } catch (Exception e) {
            LogUtils.e(TAG + "init,error,e=" + e);
        }
    }

    public static void login(Activity context, Callback callback) {
        try {
            LogUtils.d(true, TAG + "login");
            VivoUnionSDK.login(context);
            // Each login call registers a new listener after starting the login.
            VivoUnionSDK.registerAccountCallback(context, new VivoAccountCallback() {
                @Override
                public void onVivoAccountLogin(String userName, String uid, String authToken) {
                    LogUtils.d(TAG + "onSuccess,userName=" + userName + ",uid=" + uid);
                    // A successful login sets the flag and a logout clears it. A cancelled login
                    // leaves it unchanged.
                    Constants.PREF_IS_LOGIN_SUCCESS = true;
                    if (callback != null) {
                        LogUtils.d(true, TAG + "login callback success.");
                        callback.callback();
                    }
                }

                @Override
                public void onVivoAccountLogout(int arg0) {
                    LogUtils.d(TAG + "onVivoAccountLogout,arg0=" + arg0);
                    Constants.PREF_IS_LOGIN_SUCCESS = false;
                }

                @Override
                public void onVivoAccountLoginCancel() {
                    LogUtils.d(TAG + "onVivoAccountLoginCancel");
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG + "login error.e=" + e);
        }
    }

    public static void eventLog(String arg0, String arg1, String arg2) {
    }

    public static void eventLog(String arg0) {
    }

    public static void onResume(Activity context) {
    }

    public static void onPause(Activity context) {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public static boolean doNotRequestLocationPermission() {
        return true;
    }

    public static void more(Activity context) {
        LogUtils.d(TAG + "more");
    }

    public static void appExit(Activity activity) {
        // Calls less than 200 ms apart are dropped, and only accepted calls update exitTime. For
        // example, calls at 1000 and 1150 keep only the first, while a call at 1250 goes through.
        if (System.currentTimeMillis() - exitTime < 200) {
            LogUtils.d(TAG + "exit.frequent call.");
            return;
        }
        exitTime = System.currentTimeMillis();

        LogUtils.d(TAG + "start exit");
        VivoUnionSDK.exit(activity, new VivoExitCallback() {
            @Override
            public void onExitCancel() {
                LogUtils.d(TAG + "appExit onExitCancel");
            }

            @Override
            public void onExitConfirm() {//退出游戏关闭
                LogUtils.d(TAG + "appExit onExitConfirm");
                // The activity is finished only when the player confirms; cancelling just logs.
                activity.finish();
            }
        });
    }

    public static boolean showPrivacyAgreement() {
        String needAgreement = Config.getId("AS_NEED_AGREEMENT");
        LogUtils.d(TAG + "data=" + needAgreement);
        // Uses substring tests, and "true" is checked first. So "false,true" gives true, and a
        // value containing neither word also gives true.
        if (needAgreement.contains("true")) {
            return true;
        } else if (needAgreement.contains("false")) {
            return false;
        }
        return true;
    }

    public static void onNextDayStay() {
    }

    public static void onEventRegister() {
    }

    public static void onEventPurchase() {
    }

    public static void onActivityStopped() {
    }

    public static void onWatchAppAd() {
    }
}
