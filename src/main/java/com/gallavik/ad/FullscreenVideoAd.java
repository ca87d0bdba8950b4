/*
 * Wraps one SDK interstitial ad behind the Ad interface: loadAd builds ad params for a position
 * id, creates the interstitial and starts its load, and showAd displays it once it is ready. A
 * single listener created in loadAd turns SDK callbacks into AdLoadListener and AdShowListener
 * calls and keeps the isLoaded flag, which is set when the ad is ready and cleared when it is
 * shown. showAd stores the show listener and the callbacks read it, so showAd must come after
 * loadAd, and callbacks report to the most recently passed show listener. loadAndShowAd chains
 * both steps.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class FullscreenVideoAd implements Ad {

    private static final String TAG = "FullscreenVideoAd.";

    private UnifiedVivoInterstitialAd mInterstitialVideoAd;

    /**
     * Set by onAdReady and cleared by onAdShow; isLoaded() also requires the ad instance to exist.
     */
    private final AtomicBoolean isLoaded = new AtomicBoolean();

    /**
     * Assigned only in showAd, after its checks pass, and read by the show and close callbacks.
     */
    private AdShowListener adShowListener;

    /**
     * Static, so shared by every instance: it limits the not-init log to the first attempt of each
     * waiting stretch and is reset once the SDK reports it is initialised.
     */
    private static boolean isInitLogFirst = true;

    private AdParams adParams;

    @Override
    public void loadAd(Activity activity, ViewGroup parent,String posId, final AdLoadListener adLoadListener) {
        try {
            // Until the SDK is initialised, the call re-posts itself on the UI thread every 1000
            // ms with the same arguments, with no retry limit, and the load listener gets no
            // callback meanwhile.
            if (!AdSDK.isInit()) {
                if (isInitLogFirst) {
                    LogUtils.d(TAG + "not init.");
                    isInitLogFirst = false;
                }
                // 延迟调用，尝试继续初始化
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    loadAd(activity, parent,posId, adLoadListener);
                }, 1000);
                return;
            }
            isInitLogFirst = true;
            LogUtils.d(TAG + "start load ad." + posId);

            UnifiedVivoInterstitialAdListener listener = new UnifiedVivoInterstitialAdListener() {
                @Override
                public void onAdReady() {
                    LogUtils.d(TAG + "onAdReady");
                    // The ad is marked ready before the listener is notified, so a listener that
                    // calls showAd from onLoaded, as loadAndShowAd does, passes the isLoaded
                    // check.
                    isLoaded.set(true);
                    if (adLoadListener != null) {
                        adLoadListener.onLoaded();
                    }
                }

                @Override
                public void onAdShow() {
                    LogUtils.d(TAG + "onAdShow");
                    // Cleared on display, so showAd refuses this ad again unless onAdReady fires
                    // anew.
                    isLoaded.set(false);
                    if (adShowListener != null) {
                        adShowListener.onShown();
                    }
                }

                @Override
                public void onAdClick() {
                    LogUtils.d(TAG + "onAdClick");
                }

                @Override
                public void onAdClose() {
                    LogUtils.d(TAG + "onAdClose");
                    destroy();
                    if (adShowListener != null) {
                        adShowListener.onClose();
                    }
                }

                @Override
                public void onAdFailed(VivoAdError vivoAdError) {
                    // Only the error's message text is forwarded to the load listener; the full
                    // error goes to the log.
                    LogUtils.d(TAG + "onAdFailed,e=" + vivoAdError.toString());
                    if (adLoadListener != null) {
                        adLoadListener.onError(vivoAdError.getMsg());
                    }
                }
            };
            // The position id chooses the ad unit, and a back-url entry is attached to the params
            // before they are built.
            AdParams.Builder builder = new AdParams.Builder(posId);
            builder.setBackUrlInfo(new BackUrlInfo("vivobrowser://browser.vivo.com", "testabcdteststststststtsst"));
            adParams = builder.build();
            // Each load replaces any interstitial this object held before, and the listener above
            // is bound to the new one.
            mInterstitialVideoAd = new UnifiedVivoInterstitialAd(activity, adParams, listener);
            mInterstitialVideoAd.loadAd();

        } catch (Exception e) {
            // Any exception from building or loading is reported through onError as its toString
            // text.
            LogUtils.d(TAG + "loadAd error,e=" + e);
            if (adLoadListener != null) {
                adLoadListener.onError(e.toString());
            }
        }
    }

    @Override
    public void showAd(Activity activity, ViewGroup parent, AdShowListener adShowListener) {
        // Delegates to the four-argument form with an empty event value.
        showAd(activity,parent,"",adShowListener);
    }

    @Override
    public void showAd(Activity activity, ViewGroup parent, String eventValue, AdShowListener adShowListener) {
        try {
            LogUtils.d(TAG + "showAd");
            // With no ready ad, this returns after logging, and the listener is not called.
            if (!isLoaded()) {
                LogUtils.d(TAG + "is unloaded");
                return;
            }

            // Showing on a finishing or destroyed activity is refused and reported to the listener
            // as an error, so the caller's showing state is reset.
            if (activity.isFinishing() || activity.isDestroyed()) {
                LogUtils.d(TAG + "is finishing or destroyed");
                if (adShowListener != null) {
                    adShowListener.onError("activity is finishing or destroyed");
                }
                return;
            }

            LogUtils.d(TAG + "start showAd");
            // The listener is stored before the SDK's showAd, so that the onAdShow and onAdClose
            // callbacks reach it.
            this.adShowListener = adShowListener;

            if (mInterstitialVideoAd != null) {
                mInterstitialVideoAd.showAd();
            } else {
                LogUtils.d(TAG + "ad is null");
            }
        } catch (Exception e) {
            // Exceptions while showing are only logged, and the listener is not told.
            LogUtils.e(TAG + "ad show error:" + e);
        }
    }

    @Override
    public void bindLoadListener(Activity activity, AdLoadListener adLoadListener) {
    }

    @Override
    public void bindShowListener(Activity activity, AdShowListener adShowListener) {
    }

    @Override
    public void bindDislikeListener(Activity activity, AdShowListener adShowListener) {
    }

    @Override
    public void loadAndShowAd(Activity activity, String posId, ViewGroup parent, final AdLoadListener adLoadListener, final AdShowListener adShowListener) {
        // The wrapping listener forwards load results to the caller and, on success, shows at once
        // with the given show listener; timeouts are not forwarded.
        loadAd(activity, parent, posId, new AdLoadListener() {
            @Override
            public void onLoaded() {
                if (adLoadListener != null) {
                    adLoadListener.onLoaded();
                }
                showAd(activity, parent, adShowListener);
            }

            @Override
            public void onError(String e) {
                if (adLoadListener != null) {
                    adLoadListener.onError(e);
                }
            }

            @Override
            public void onTimeout() {

            }
        });
    }

    @Override
    public boolean isLoaded() {
        // Both parts are needed: before any load the instance is null, and after onAdShow the flag
        // is false, and either case gives false.
        return mInterstitialVideoAd != null && isLoaded.get();
    }

    @Override
    public void destroy() {
        LogUtils.e(TAG + "destroy");
    }

    public static void adEvent(String key) {
    }

}
