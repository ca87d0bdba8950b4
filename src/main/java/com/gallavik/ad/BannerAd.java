/*
 * Wraps one vivo banner ad for the Ad interface. loadAd builds a UnifiedVivoBannerAd and keeps the
 * view the SDK passes to onAdReady. showAd moves that view into the caller's container, and the
 * SDK's onAdShow and onAdClose callbacks then report to the listener given to that showAd. Load
 * results go to the listener passed to loadAd, and show events go to the one stored by showAd, so
 * the two are kept apart. A close destroys the SDK ad and empties the container before onClose
 * runs.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps one vivo banner ad: load it, put its view into a container, and tear it down on close.
 */
public class BannerAd implements Ad {
    private static final String TAG = "BannerAd.";
    /**
     * Replaced by a new SDK ad on each loadAd call that gets past the init check.
     */
    private UnifiedVivoBannerAd mBannerAd;
    /**
     * The view delivered by onAdReady; showAd refuses to run while it is null.
     */
    private View bannerView;
    private AdShowListener adShowListener;
    /**
     * Container of the latest showAd call, which destroy empties.
     */
    private ViewGroup mParent;
    // Set by onAdReady, cleared by onAdShow.
    private final AtomicBoolean isLoaded = new AtomicBoolean();

    /**
     * Shared by every BannerAd. It logs "not init" once per stretch of waiting and is reset when a
     * load gets past the check, so the next wait logs again.
     */
    private static boolean isInitLogFirst = true;

    @Override
    public void loadAd(Activity activity, ViewGroup container, String adUnitId, AdLoadListener listener) {
        try {
            // 未初始化时每1000ms重试
            if (!AdSDK.isInit()) {
                if (isInitLogFirst) {
                    LogUtils.d(TAG + "not init.");
                    isInitLogFirst = false;
                }
                // Retries the same call on the UI thread after 1000 ms, with no limit, until AdSDK
                // reports init; the load listener hears nothing while it waits.
                ThreadUtils.runOnUiThreadDelayed(() -> loadAd(activity, container, adUnitId, listener), 1000);
                return;
            }
            isInitLogFirst = true;
            LogUtils.d(TAG + "load ad." + adUnitId);
            AdParams.Builder builder = new AdParams.Builder(adUnitId);
            // Load results go to listener. Show results go to adShowListener, as set by the latest
            // showAd on this instance.
            mBannerAd = new UnifiedVivoBannerAd(activity, builder.build(), new UnifiedVivoBannerAdListener() {
                @Override
                public void onAdReady(View adView) {
                    LogUtils.d(TAG + "onAdReady");
                    bannerView = adView;
                    isLoaded.set(true);
                    if (listener != null) {
                        listener.onLoaded();
                    }
                }

                @Override
                public void onAdFailed(VivoAdError vivoAdError) {
                    LogUtils.d(TAG + "onAdFailed=" + vivoAdError.getMsg());
                    if (listener != null) {
                        listener.onError(vivoAdError.getMsg());
                    }
                }

                @Override
                public void onAdClick() {
                    LogUtils.d(TAG + "onAdClick");
                }

                @Override
                public void onAdShow() {
                    LogUtils.d(TAG + "onAdShow");
                    // After a show, a second showAd on this instance fails with "not load" until a
                    // new load completes.
                    isLoaded.set(false);
                    if (adShowListener != null) {
                        adShowListener.onShown();
                    }
                }

                @Override
                public void onAdClose() {
                    LogUtils.d(TAG + "onAdClose");
                    // destroy runs before onClose, so the container is already empty when the
                    // listener reacts.
                    destroy();
                    if (adShowListener != null) {
                        adShowListener.onClose();
                    }
                }
            });
            mBannerAd.loadAd();
        } catch (Exception e) {
            LogUtils.d(TAG + "loadAd error,e=" + e);
            if (listener != null) {
                listener.onError(e.toString());
            }
        }
    }

    @Override
    public void showAd(Activity activity, ViewGroup container, AdShowListener listener) {
        try {
            LogUtils.d(TAG + "showAd");
            // Stored before the checks, so destroy empties this container even when this show is
            // refused.
            this.mParent = container;
            if (!isLoaded() || bannerView == null) {
                LogUtils.d(TAG + "is unloaded");
                if (listener != null) {
                    listener.onError("not load");
                }
                return;
            }
            if (activity.isFinishing() || activity.isDestroyed()) {
                LogUtils.d(TAG + "is finishing or destroyed");
                if (listener != null) {
                    listener.onError("activity is finishing");
                }
                return;
            }
            LogUtils.d(TAG + "start showAd");
            this.adShowListener = listener;
            // The view reports onAdShow once it is attached to the window.
            if (bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            // Clearing the container drops any earlier ad view, so the banner becomes its only
            // child; it is added at full width and wrap height.
            mParent.removeAllViews();
            mParent.addView(bannerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        } catch (Exception e) {
            LogUtils.e(TAG + "ad show error:" + e);
            if (listener != null) {
                listener.onError(e.toString());
            }
        }
    }

    @Override
    public boolean isLoaded() {
        // True only between onAdReady and onAdShow of the current SDK ad; a missing SDK ad also
        // gives false.
        return mBannerAd != null && isLoaded.get();
    }

    @Override
    public void destroy() {
        LogUtils.d(TAG + "destroy");
        if (mBannerAd != null) {
            mBannerAd.destroy();
        }
        if (mParent != null) {
            mParent.removeAllViews();
        }
    }
}
