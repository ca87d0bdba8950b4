/*
 * Sets up the vivo ad SDK and tracks whether that setup succeeded. initInApp stores the
 * Application, and init later hands that stored object to VivoAdManager, so initInApp has to run
 * first. On a device whose manufacturer string does not match, init switches off
 * Constants.PREF_CAN_SHOW_AD and never calls the SDK. The init callbacks write the shared
 * initSuccess flag that isInit reads, and every failure schedules another init attempt with no
 * limit on retries.
 */
package com.gallavik.ad;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.model.VLocation;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.gallavik.Config;
import com.gallavik.Constants;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdSDK {
    private static final String TAG = "VIVO_AD.";
    /**
     * Stays false until the SDK reports success; AtomicBoolean makes a value written from the
     * callback visible to isInit callers on other threads.
     */
    private static final AtomicBoolean initSuccess = new AtomicBoolean();
    private static Application application;

    public static boolean isInit(){
        return initSuccess.get();
    }

    public static void initInApp(Application app){
        LogUtils.d(TAG + "initInApp.");
        application = app;
    }

    public static void init(final Context context){
        LogUtils.d(TAG + "init.");
        try {
            // AdUtils.canShowAd checks this cleared flag first, so on other devices every ad type
            // is refused.
            if(!isVivoPhone()){
                LogUtils.e(TAG + "phone is not vivo,ad error");
                Constants.PREF_CAN_SHOW_AD = false;
                return;
            }

            String appId = Config.AD_APP_ID;
            LogUtils.d(TAG + appId);

            // The controller forbids phone-state access and supplies no IMEI or location, while
            // allowing Wi-Fi state, external writes, location use and personalized recommendation.
            VAdConfig vAdConfig = new VAdConfig.Builder()
                    .setMediaId(appId)
                    .setDebug(true)
                    .setCustomController(new VCustomController() {
                        @Override
                        public boolean isCanUsePhoneState() {
                            return false;
                        }

                        @Override
                        public boolean isCanUseWifiState() {
                            return true;
                        }

                        @Override
                        public boolean isCanUseWriteExternal() {
                            return true;
                        }

                        @Override
                        public boolean isCanUseLocation() {
                            return true;
                        }

                        @Override
                        public boolean isCanPersonalRecommend() {
                            return true;
                        }

                        @Override
                        public String getImei() {
                            return null;
                        }

                        @Override
                        public VLocation getLocation() {
                            return null;
                        }
                    })
                    .build();

            // The result arrives through the callback, so isInit can still return false right
            // after this call returns.
            VivoAdManager.getInstance().init(application, vAdConfig, new VInitCallback() {
                @Override
                public void suceess() {
                    // 成功回调
                    LogUtils.d(TAG + "init suceess");
                    initSuccess.set(true);
                }

                @Override
                public void failed(VivoAdError vivoAdError) {
                    // 错误回调，重新初始化
                    LogUtils.e(TAG + "init failed: " + vivoAdError.toString());
                    initSuccess.set(false);
                    // Runs init again with the same context 3 s after logging the error.
                    ThreadUtils.runOnUiThreadDelayed(() -> init(context), 3000);
                }
            });

        } catch (Exception e) {
            // Exceptions while building the config or starting init are only logged; initSuccess
            // keeps its previous value and no retry is scheduled.
            LogUtils.d(TAG + "init.error,e=" + e);
        }
    }

    private static boolean isVivoPhone(){
        if (TextUtils.isEmpty(Build.MANUFACTURER)) {
            return false;
        }
        // Lowercasing makes the test case-insensitive: a manufacturer of "VIVO" matches the
        // prefix, and "bbk" may appear anywhere in the string.
        return Build.MANUFACTURER.toLowerCase().contains("bbk") ||
                Build.MANUFACTURER.toLowerCase().startsWith("vivo");
    }
}
