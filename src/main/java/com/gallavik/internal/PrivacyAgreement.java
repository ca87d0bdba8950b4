package com.gallavik.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.gallavik.Callback;
import com.gallavik.ad.AdUtils;
import com.gallavik.promo.PromoSDK;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;

/**
 * Privacy agreement dialog on the splash activity. The answer is stored, so it is asked once per
 * install; every later start goes straight on to PromoSDK.onUserAgreed.
 */
public class PrivacyAgreement {

    private static final String TAG = "PrivacyAgreement.";
    private static final String KEY_AGREED = "privacy_agreed";

    /**
     * Call on the UI thread once an activity has resumed. The callback goes to
     * PromoSDK.onUserAgreed on every path except disagree, where it is never called.
     */
    public static void showPrivacyAgreement(Callback callback) {
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        // Channels that need no agreement, and users who already agreed, skip the dialog.
        if (!PromoSDK.showPrivacyAgreement() || SPUtils.getBoolean(KEY_AGREED, false)) {
            LogUtils.d(TAG + "agreed or not needed");
            PromoSDK.onUserAgreed(activity, callback);
            return;
        }

        String title = "用户协议与隐私政策";
        String message = "欢迎使用本游戏！我们非常重视您的个人信息和隐私保护。"
                + "在您使用本游戏前，请仔细阅读《用户协议》和《隐私政策》。"
                + "点击“同意”即表示您已阅读并同意以上内容。";
        String agree = "同意";
        String disagree = "不同意";

        // Out-channel builds get English texts instead of the Chinese defaults.
        if (AdUtils.isOutChannel()) {
            title = "User Agreement and Privacy Policy";
            message = "Welcome! We value your personal information and privacy. "
                    + "Please read the User Agreement and the Privacy Policy before playing. "
                    + "Tap \"Agree\" to accept them.";
            agree = "Agree";
            disagree = "Disagree";
        }

        LogUtils.d(TAG + "show dialog");
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtils.d(TAG + "agree");
                        // Stored before onUserAgreed, so a failure in the start-up flow does not
                        // bring the dialog back.
                        SPUtils.put(KEY_AGREED, true);
                        PromoSDK.onUserAgreed(activity, callback);
                    }
                })
                .setNegativeButton(disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Disagreeing closes the app; the dialog comes back on the next start.
                        LogUtils.d(TAG + "disagree");
                        // Only this activity finishes. The callback is not called, so the start-up
                        // flow stops here.
                        activity.finish();
                    }
                })
                .show();
    }
}
