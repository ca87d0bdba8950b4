/*
 * Builds a demo screen where each button fires one XlabHelper or PromoSDK call, or a local action
 * such as copying the device id or throwing on purpose. The two spinners only store the chosen row
 * index in ShowType and HideType. Nothing is shown or hidden until the matching button is pressed,
 * and then showAd or hideAd switches on the stored index. Each onCreate posts one request for the
 * authentication dialog and the anti-addiction tips. The back key and the exit button both end in
 * appExit, and onStop stops asset music.
 */
package com.gallavik.hcrzzrr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavik.Callback;
import com.gallavik.XlabHelper;
import com.gallavik.promo.PromoSDK;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SoundUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.Arrays;

/**
 * Demo screen that drives each XlabHelper entry point from a button. The show spinner sets ShowType
 * for Show and the hide spinner sets HideType for Hide.
 */
public class MainActivity extends Activity {

    /**
     * Used only by the android Log calls in this class; the LogUtils calls do not take it.
     */
    private static final String TAG = "xlab";

    /**
     * Assigned in onCreate and used as the Context for toasts and PromoSDK.login. It is read only
     * from click handlers, which exist only after onCreate has run.
     */
    private Activity mActivity;

    /**
     * Starts at 0, the spinner's first row, so pressing Show before picking anything shows the
     * first banner case; an index above 11 reaches the default branch and only logs.
     */
    private int ShowType = 0;

    /**
     * Starts at 0, so Hide before any pick hides the banner; an index above 2 only logs.
     */
    private int HideType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mActivity = this;

        Spinner spinnerShow = findViewById(R.id.spinner_show);
        spinnerShow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "showAd type:" + position);
                ShowType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The lambdas ignore the clicked view. ShowType and HideType are read when the button is
        // pressed, so the latest spinner pick wins.
        findViewById(R.id.btn_show).setOnClickListener((v) -> showAd());

        Spinner spinnerHide = findViewById(R.id.spinner_hide);
        spinnerHide.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "hideAd type:" + position);
                // Hide only knows indices 0 to 2.
                HideType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        findViewById(R.id.btn_hide).setOnClickListener((v) -> hideAd());

        findViewById(R.id.btn_login).setOnClickListener((v) -> login());

        findViewById(R.id.btn_pay).setOnClickListener((v) -> pay());

        findViewById(R.id.btn_exit).setOnClickListener((v) -> exit());

        findViewById(R.id.btn_event_register).setOnClickListener((v) -> eventRegister());

        findViewById(R.id.btn_event_purchase).setOnClickListener((v) -> eventPurchase());

        findViewById(R.id.btn_event_custom).setOnClickListener((v) -> eventCustom());

        findViewById(R.id.btn_crash).setOnClickListener((v) -> crash());

        findViewById(R.id.btn_get_and_copy_android).setOnClickListener((v) -> getAndCopyAndroidId());

        findViewById(R.id.btn_test_01).setOnClickListener((v) -> test01());
        findViewById(R.id.btn_test_02).setOnClickListener((v) -> test02());

        TextView tvFramework = findViewById(R.id.tv_framework);
        // Prints the ABI list as a bracketed array string, for example "[arm64-v8a, armeabi-v7a]".
        tvFramework.setText(Arrays.toString(Build.SUPPORTED_ABIS));

        // Posting to the decor view runs both calls in a later message on the main thread, after
        // onCreate has returned, rather than inside onCreate itself.
        getWindow().getDecorView().post(() -> {
            XlabHelper.showAuthenticationDialog();
            XlabHelper.showAntiAddictionTips();
        });
    }

    /**
     * Switches on the stored spinner position, so the case order must stay in step with the order
     * of the show spinner's entries; reordering either one changes which ad a row triggers.
     */
    private void showAd() {
        switch (ShowType) {
            case 0:
                // 展示 banner 广告  | posId = 3 | adType = 0 | bannerType = 1
                XlabHelper.showBannerAd(3, 0, 1);
                break;
            case 1:
                // 展示 banner 广告  | posId = 3 | adType = 0 | bannerType = 2
                XlabHelper.showBannerAd(3, 0, 2);
                break;
            case 2:
                // 展示 banner 广告  | posId = 3 | adType = 0 | bannerType = 2
                // bannerAlign = 1  | x = 0  | y = 100 自定义 设置 x y 偏移量
                XlabHelper.showBannerAd(3, 0, 2, 1, -1, 0, 100);
                break;
            case 3:
                // 展示原生广告 | posId = 2 | adType = 0 | nativeType = 1
                XlabHelper.showNativeAd(2, 0, 1);
                break;
            case 4:
                // 展示原生广告 | posId = 2 | adType = 0 | nativeType = 2
                XlabHelper.showNativeAd(2, 0, 2);
                break;
            case 5:
                // 展示原生广告 | posId = 2 | adType = 0 | nativeType = 2 | alignType = 0 | x = 0
                // adWith = 200  | adHeight = 320
                XlabHelper.showNativeAd(2, 0, 2, 0, 0, 200, 320);
                break;
            case 6:
                // 展示一般插屏广告
                XlabHelper.showInterstitialAd();
                break;
            case 7:
                // 展示半屏插屏广告
                XlabHelper.showHalfInsertScreen();
                break;
            case 8:
                // 展示全屏图片广告
                Toast.makeText(mActivity, "暂时没有 全屏图片广告", Toast.LENGTH_LONG).show();
                // Nothing is displayed for this row; the toast explains that, and the reward
                // callback is then called directly.
                XlabHelper.rewardInterstitialCallBack();
                break;
            case 9:
                // 单激励
                XlabHelper.showRewardVideoAd(new XlabHelper.Action() {
                    @Override
                    public void onReward(boolean result) {
                        Log.e(TAG, "show reward video ad result=" + result);
                    }
                }, 1);
                // About 20000 ms after the reward video is requested, an interstitial is requested
                // whatever the reward result was. No handle to this task is kept, so nothing here
                // cancels it.
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    // 展示一般插屏广告
                    XlabHelper.showInterstitialAd();
                }, 20000);
                break;
            case 10:
                // 双激励
                XlabHelper.showRewardVideoAd(new XlabHelper.Action() {
                    @Override
                    public void onReward(boolean result) {
                        Log.e(TAG, "show reward video ad result=" + result);
                    }
                }, 2);
                break;
            case 11:
                // 方形广告
                // 展示方形广告 posId = 2 | adType = 0 | nativeType = 2
                // alignType = -10 | x = 200 | y = 80 | width = 80
                XlabHelper.showSquareAd(2, 0, 2, -10, 200, 80, 80);
                break;
            default:
                Log.e(TAG, "showAd type error");
                break;
        }
    }

    /**
     * There are only three hide calls, one each for banner, native and square. The interstitial
     * and reward rows of the show spinner have no matching hide index.
     */
    private void hideAd() {
        switch (HideType) {
            case 0:
                // 隐藏 banner 广告
                XlabHelper.hideBannerAd();
                break;
            case 1:
                // 隐藏 原生广告
                XlabHelper.hideNativeAd();
                break;
            case 2:
                // 隐藏 方形广告
                XlabHelper.hideSquareAd();
                break;
            default:
                Log.e(TAG, "hideAd type error");
        }
    }

    private void login() {
        // The callback is empty, so this screen ignores when login completes.
        PromoSDK.login(mActivity, new Callback() {
            @Override
            public void callback() {

            }
        });
    }

    private void pay() {
        // Only logs the result; the three string arguments are passed through as they are.
        XlabHelper.showPay("测试物品", "1", "1", new XlabHelper.Action() {
            @Override
            public void onReward(boolean result) {
                Log.d(TAG, "pay result=" + result);
            }
        });
    }

    private void exit() {
        XlabHelper.appExit();
    }

    private void eventRegister() {
        XlabHelper.onEventRegister();
    }

    private void eventPurchase() {
        XlabHelper.onEventPurchase();
    }

    private void eventCustom() {
        // Sends one custom event with three plain string arguments.
        XlabHelper.onEventCustom("OPEN_GAME", "USER", "TOM");
    }

    private void crash() {
        // Throws on the main thread inside a click listener, and nothing here catches it. The
        // exception reaches the thread's uncaught handler, which by default ends the app process.
        throw new IllegalArgumentException("hello");
    }

    private void getAndCopyAndroidId() {
        // String concatenation below turns a null id into the text "null" in the log and the
        // toast.
        @SuppressLint("HardwareIds") String androidId = Settings.System.
                getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        LogUtils.d("androidId: " + androidId);
        Toast.makeText(mActivity, "Android id已复制：" + androidId, Toast.LENGTH_LONG).show();

        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The package name is used as the clip label; only the id text is the clip content.
        ClipData clipData = ClipData.newPlainText(this.getPackageName(), androidId);
        cm.setPrimaryClip(clipData);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default finish does not happen here; leaving
        // is left entirely to appExit.
        LogUtils.d("onBackPressed");
        XlabHelper.appExit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs whenever the activity stops being visible, for example on a home press. onStart
        // does not restart the music.
        Log.d(TAG, "onStop");
        // 停止播放声音
        SoundUtils.stopAssetMusics();
    }

    private void test01() {
        Log.d(TAG, "click test01");
        // Logs the click, then passes the fixed values straight to showTextBut.
        XlabHelper.showTextBut(2, "1");
    }

    private void test02() {
        Log.d(TAG, "click test02");
        // This interstitial call carries an extra key and value. The authentication dialog is then
        // requested again, the same call onCreate posts.
        XlabHelper.showInterstitialAd("ExtraData", "123456");

        XlabHelper.showAuthenticationDialog();
    }


}
