/*
 * Wraps one native express ad from the ad SDK behind the Ad interface. loadAd waits until AdSDK
 * reports it is initialized, retrying every second, and then builds and loads the ad. When the ad
 * is ready, onAdReady keeps the returned view and sets the loaded flag. showAd adds that view to
 * the given container only while the flag is set, and the SDK's show, close and click callbacks
 * then use the listener and container that showAd stored. onAdShow clears the flag, so one load
 * serves one show; loadAndShowAd chains a load to a show.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class NativeAd implements Ad {
    private static final String TAG = "NativeAd.";
    private UnifiedVivoNativeExpressAd mNativeTempletAd;
    private VivoNativeExpressView nativeExpressView;
    private AdShowListener adShowListener;
    private ViewGroup mParent;
    /**
     * Set in onAdReady and cleared in onAdShow. isLoaded() also needs mNativeTempletAd, so it
     * reads false before the first load is built.
     */
    private final AtomicBoolean isLoaded = new AtomicBoolean();
    private boolean isPlaying = false;
    /**
     * Attached to the view in showAd. Only pause and play change isPlaying; the other callbacks
     * just log.
     */
    private MediaListener mediaListener = new MediaListener() {
        @Override
        public void onVideoStart() {
            LogUtils.d(TAG + "onVideoStart");
        }

        @Override
        public void onVideoPause() {
            LogUtils.d(TAG + "onVideoPause");
            isPlaying = false;
        }

        @Override
        public void onVideoPlay() {
            LogUtils.d(TAG + "onVideoPlay");
            isPlaying = true;
        }

        @Override
        public void onVideoError(VivoAdError vivoAdError) {
            LogUtils.d(TAG + "onVideoError");
        }

        @Override
        public void onVideoCompletion() {
            LogUtils.d(TAG + "onVideoCompletion");
        }

        @Override
        public void onVideoCached() {
            LogUtils.d(TAG + "onVideoCached");
        }
    };

    /**
     * Static, so every NativeAd shares it. It lets the not-init message log once per waiting
     * spell, and it is reset once AdSDK is initialized so that a later wait logs again.
     */
    private static boolean isInitLogFirst = true;

    @Override
    public void loadAd(Activity activity, ViewGroup container, String adUnitId, AdLoadListener listener) {
        try {
            if (!AdSDK.isInit()) {
                if (isInitLogFirst) {
                    LogUtils.d(TAG + "not init.");
                    isInitLogFirst = false;
                }
                // Retries the same call every 1000 ms on the UI thread with no limit. The listener
                // hears nothing until the SDK is initialized and the real load runs.
                ThreadUtils.runOnUiThreadDelayed(() -> loadAd(activity, container, adUnitId, listener), 1000);
                return;
            }
            isInitLogFirst = true;
            LogUtils.d(TAG + "load ad." + adUnitId);
            AdParams.Builder builder = new AdParams.Builder(adUnitId);
            builder.setNativeExpressWidth(320);
            // Each call replaces mNativeTempletAd. Its callbacks write the instance fields that
            // showAd and destroy also use.
            mNativeTempletAd = new UnifiedVivoNativeExpressAd(activity, builder.build(), new UnifiedVivoNativeExpressAdListener() {
                @Override
                public void onAdReady(VivoNativeExpressView vivoNativeExpressView) {
                    LogUtils.d(TAG + "onAdReady");
                    nativeExpressView = vivoNativeExpressView;
                    // Set before listener.onLoaded, so a listener that shows at once, as
                    // loadAndShowAd does, finds isLoaded() true.
                    isLoaded.set(true);
                    if (listener != null) {
                        listener.onLoaded();
                    }
                }

                @Override
                public void onAdShow(VivoNativeExpressView vivoNativeExpressView) {
                    LogUtils.d(TAG + "onAdShow");
                    // Clearing the flag makes showAd return early for this view until a new load
                    // succeeds.
                    isLoaded.set(false);
                    if (adShowListener != null) {
                        adShowListener.onShown();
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
                public void onAdClose(VivoNativeExpressView vivoNativeExpressView) {
                    // destroy empties mParent, the container recorded by showAd, before the show
                    // listener hears onClose.
                    destroy();
                    if (adShowListener != null) {
                        adShowListener.onClose();
                    }
                }

                @Override
                public void onAdClick(VivoNativeExpressView vivoNativeExpressView) {
                    LogUtils.d(TAG + "onAdClick");
                    // A click ends the ad the same way a close does: the view is destroyed, the
                    // container is emptied and onClose is sent.
                    destroy();
                    if (adShowListener != null) {
                        adShowListener.onClose();
                    }
                }
            });
            // Any exception during building or loading reaches the caller's listener as onError.
            mNativeTempletAd.loadAd();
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
            // Recorded before the checks, so destroy still empties this container even when the
            // show returns early below.
            this.mParent = container;
            if (!isLoaded()) {
                LogUtils.d(TAG + "is unloaded");
                return;
            }

            if (activity.isFinishing() || activity.isDestroyed()) {
                LogUtils.d(TAG + "is finishing or destroyed");
                return;
            }
            LogUtils.d(TAG + "start showAd");
            // Stored only once both checks pass. An early return never calls this listener and
            // keeps the previous one for the SDK callbacks.
            this.adShowListener = listener;
            if (nativeExpressView != null) {
                nativeExpressView.setMediaListener(mediaListener);
                // Empties the container first so that it holds just this ad view, sized to wrap
                // its content.
                mParent.removeAllViews();
                mParent.addView(nativeExpressView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
        } catch (Exception e) {
            LogUtils.e(TAG + "ad show error:" + e);
        }
    }

    @Override
    public void bindLoadListener(Activity activity, AdLoadListener listener) {

    }

    @Override
    public void bindShowListener(Activity activity, AdShowListener listener) {

    }

    @Override
    public void bindDislikeListener(Activity activity, AdShowListener listener) {

    }

    @Override
    public void showAd(Activity activity, ViewGroup group, String adUnitId, AdShowListener listener) {

    }

    @Override
    public void loadAndShowAd(Activity activity, String adUnitId, ViewGroup viewGroup, AdLoadListener adLoadListener, AdShowListener adShowListener) {
        // Load results are forwarded to adLoadListener. onTimeout is dropped, and this class's own
        // loadAd never calls it.
        loadAd(activity, viewGroup, adUnitId, new AdLoadListener() {
            @Override
            public void onLoaded() {
                if (adLoadListener != null) {
                    adLoadListener.onLoaded();
                }
                // Runs after onAdReady has set the flag, so showAd passes its loaded check; the
                // activity checks still apply.
                showAd(activity, viewGroup, adShowListener);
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
        return mNativeTempletAd != null && isLoaded.get();
    }

    @Override
    public void destroy() {
        // Either reference may be null: the view before onAdReady, and the container before any
        // showAd.
        if (nativeExpressView != null) {
            nativeExpressView.destroy();
        }
        if (mParent != null) {
            mParent.removeAllViews();
        }
    }
}
