// Stand-in for the vivo union SDK's VivoUnionSDK (not the real SDK): guest login, exit dialog, unpaid pay.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class VivoUnionSDK {
    private static final String TAG = "VivoUnionSDK";
    private static boolean init;
    private static VivoAccountCallback accountCallback;
    // set only by tests
    private static boolean payResult;

    public static void initSdk(Context context, String appId, boolean debug) {
        init = true;
        Log.d(TAG, "initSdk,appId=" + appId);
    }

    /**
     * Unlike the real SDK, no vivo account is signed in, and a fixed guest account is reported
     * instead.
     */
    public static void login(Activity activity) {
        Log.d(TAG, "login,init=" + init);
        // the caller registers its callback right after this call
        new Handler(Looper.getMainLooper()).post(() -> {
            if (accountCallback != null) {
                accountCallback.onVivoAccountLogin("guest", "10000001", "guest-token");
            }
        });
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", (d, w) -> callback.onExitConfirm())
                .setNegativeButton("取消", (d, w) -> callback.onExitCancel())
                .show();
    }

    /**
     * Unlike the real SDK, nothing is charged. The result is payResult, which is false unless
     * setPayResult changed it.
     */
    public static void pay(Activity activity, String goodsName, String goodsPrice, VivoPayCallback callback) {
        Log.d(TAG, "pay,goodsName=" + goodsName + ",goodsPrice=" + goodsPrice);
        boolean paid = payResult;
        new Handler(Looper.getMainLooper()).post(() -> callback.onVivoPayResult(paid));
    }

    public static void setPayResult(boolean paid) {
        payResult = paid;
    }
}
