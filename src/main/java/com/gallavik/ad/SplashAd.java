package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.vivo.ad.model.AdError;
import com.vivo.ad.splash.SplashAdListener;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.splash.SplashAdParams;
import com.vivo.mobilead.splash.VivoSplashAd;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Vivo splash ad. Only loadAndShowAd and isLoaded do anything; the other Ad methods are empty.
 */
public class SplashAd implements Ad {
    private static final String TAG = "SplashAd.";
    private static String APP_TITLE = "HEYTAP广告联盟";
    private static String APP_DESC = "让天下没有难做的广告";
    private static final int FETCH_TIME_OUT = 3000;

    private SplashAdParams adParams;
    private VivoSplashAd vivoSplashAd;

    final AtomicBoolean isLoaded = new AtomicBoolean();

    public static boolean isShow = false;

    /**
     * @deprecated use {@link #loadAndShowAd(Activity, String, ViewGroup, AdLoadListener, AdShowListener)}
     */
    @Override
    public void loadAd(Activity activity, ViewGroup splashContainer, String adUnitId, AdLoadListener adLoadListener) {

    }

    /**
     * @deprecated use {@link #loadAndShowAd(Activity, String, ViewGroup, AdLoadListener, AdShowListener)}
     */
    @Override
    public void showAd(Activity activity, ViewGroup splashContainer, AdShowListener adShowListener) {

    }

    /**
     * @deprecated use {@link #loadAndShowAd(Activity, String, ViewGroup, AdLoadListener, AdShowListener)}
     */
    @Override
    public void showAd(Activity activity, ViewGroup splashContainer, String adUnitId, AdShowListener adShowListener) {

    }

    /**
     * @deprecated use {@link #loadAndShowAd(Activity, String, ViewGroup, AdLoadListener, AdShowListener)}
     */
    @Override
    public void bindLoadListener(Activity activity, AdLoadListener adLoadListener) {
    }

    /**
     * @deprecated use {@link #loadAndShowAd(Activity, String, ViewGroup, AdLoadListener, AdShowListener)}
     */
    @Override
    public void bindShowListener(Activity activity, AdShowListener adShowListener) {
    }

    /**
     * @deprecated use {@link #loadAndShowAd(Activity, String, ViewGroup, AdLoadListener, AdShowListener)}
     */
    @Override
    public void bindDislikeListener(Activity activity, AdShowListener adShowListener) {

    }

    /**
     * load and show ad
     *
     * @param activity     activity
     * @param adUnitId     ad id
     */
    @Override
    public void loadAndShowAd(Activity activity, String adUnitId, ViewGroup splashContainer,
                              AdLoadListener adLoadListener, AdShowListener adShowListener) {
        // The whole load runs after a fixed 3-second delay on the UI thread.
        ThreadUtils.runOnUiThreadDelayed(() -> {
            try {
                LogUtils.d(TAG + "loadAndShowAd");
                // When the SDK is not initialised, this is reported as a load error, so the caller
                // goes on as after any failed load. Nothing is retried.
                if (!AdSDK.isInit()) {
                    LogUtils.d(TAG + "is not init");
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        if (adLoadListener != null) {
                            adLoadListener.onError("ad sdk is not init");
                        }
                    }, 1000);
                    return;
                }

                // The title and description come from the app name, replacing the static defaults.
                APP_TITLE = AppUtils.getAppName();
                APP_DESC = AppUtils.getAppName();

                /**
                 * create ad params of splash ad
                 */
                SplashAdParams.Builder builder = new SplashAdParams.Builder(adUnitId);

                //create params
                builder.setFetchTimeout(FETCH_TIME_OUT);
                builder.setAppTitle(APP_TITLE);
                builder.setAppDesc(APP_DESC);
                builder.setBackUrlInfo(new BackUrlInfo("vivobrowser://browser.vivo.com?i=12", "test"));
                // set portrait
                builder.setSplashOrientation(1);
                //build ad params
                adParams = builder.build();

                /**
                 * create splash ad listener
                 */
                SplashAdListener splashAdListener = new SplashAdListener() {
                    @Override
                    public void onADDismissed() {
                        LogUtils.d(TAG + "onAdDismissed");
                        // destroy is empty here, so dismissal only forwards onClose.
                        destroy();
                        if (adShowListener != null) {
                            adShowListener.onClose();
                        }
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        // Load failure is reported through the load listener. The close listener
                        // gets no onClose in this case.
                        LogUtils.d(TAG + "onNoAD: " + adError.toString());
                        if (null != adLoadListener) {
                            adLoadListener.onError(adError.toString());
                        }
                    }

                    @Override
                    public void onADPresent() {
                        LogUtils.d(TAG + "onADPresent");
                        isLoaded.set(false);
                        // The ad has loaded: the caller clears its loading flag.
                        if (adLoadListener != null) {
                            adLoadListener.onLoaded();
                        }
                        if (adShowListener != null) {
                            adShowListener.onShown();
                        }
                    }

                    @Override
                    public void onADClicked() {
                        /**
                         * do not close ad when clicking on the ad
                         */
                        LogUtils.d(TAG + "onADClicked");
                        // A click also reports onShown, so a listener may get onShown twice for
                        // one splash.
                        isLoaded.set(false);
                        if (adShowListener != null) {
                            adShowListener.onShown();
                        }
                    }
                };
                /**
                 * create ad object of vivo
                 */
                vivoSplashAd = new VivoSplashAd(activity, splashAdListener, adParams);
                vivoSplashAd.loadAd();
            } catch (Exception e) {
                // Any exception during setup is reported as a load error with the exception text.
                LogUtils.d(TAG + "error,e=" + e);
                if (adLoadListener != null) {
                    adLoadListener.onError(e.toString());
                }
            }
        }, 3000);
    }

    /**
     * destroy splash ad
     */
    @Override
    public void destroy() {
    }

    /**
     * returns whether the ad is loaded
     *
     * @return true: ad load succeed
     * false: ad not load or load failed
     */
    @Override
    public boolean isLoaded() {
        // isLoaded is only ever cleared, never set, so this returns false in every case shown.
        return vivoSplashAd != null && isLoaded.get();
    }
}
