/*
 * Wraps one vivo native express ad for the feed helpers. loadAd requests an express view and keeps
 * it when onAdReady arrives. showAd puts that view, centred, into the caller's container with a 24
 * dp close button in the top-right corner. A close from either the SDK's onAdClose or the button
 * goes through close, which destroys the view, empties the container and then tells the show
 * listener. type is set by the helper before showing and here only picks the close button style.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps one vivo native express ad used as a feed ad: load it, put its view and a close button
 * into a container, and tear it down on close.
 */
public class FeedAd implements Ad {
    private static final String TAG = "FeedAd.";
    /**
     * Replaced by a new SDK ad on each loadAd call that gets past the init check.
     */
    private UnifiedVivoNativeExpressAd mNativeExpressAd;
    /**
     * Express view from onAdReady; showAd needs it non-null, and destroy releases it.
     */
    private VivoNativeExpressView nativeExpressView;
    /**
     * Listener of the latest showAd call; onAdShow and close report to it.
     */
    private AdShowListener adShowListener;
    private ViewGroup mParent;
    // Set by onAdReady, cleared by onAdShow.
    private final AtomicBoolean isLoaded = new AtomicBoolean();
    // Which helper shows it: 0/1 normal, 2 special, 3 square, 4 banner, 5 interstitial.
    private int type = 0;

    /**
     * Shared by every FeedAd. It logs "not init" once per stretch of waiting and is reset when a
     * load gets past the check.
     */
    private static boolean isInitLogFirst = true;

    public void setType(int type) {
        this.type = type;
    }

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
                // reports init.
                ThreadUtils.runOnUiThreadDelayed(() -> loadAd(activity, container, adUnitId, listener), 1000);
                return;
            }
            isInitLogFirst = true;
            LogUtils.d(TAG + "load ad." + adUnitId);
            AdParams.Builder builder = new AdParams.Builder(adUnitId);
            // The express width is fixed, whatever the size of the container the view later goes
            // into.
            builder.setNativeExpressWidth(320);
            mNativeExpressAd = new UnifiedVivoNativeExpressAd(activity, builder.build(), new UnifiedVivoNativeExpressAdListener() {
                @Override
                public void onAdReady(VivoNativeExpressView vivoNativeExpressView) {
                    LogUtils.d(TAG + "onAdReady");
                    nativeExpressView = vivoNativeExpressView;
                    isLoaded.set(true);
                    if (listener != null) {
                        listener.onLoaded();
                    }
                }

                @Override
                public void onAdShow(VivoNativeExpressView vivoNativeExpressView) {
                    LogUtils.d(TAG + "onAdShow");
                    // Once the view is shown, the instance reports unloaded, so the next show
                    // needs a new load.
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
                    LogUtils.d(TAG + "onAdClose");
                    // The SDK's close and the close button share close, so both tear down in the
                    // same order.
                    close();
                }

                @Override
                public void onAdClick(VivoNativeExpressView vivoNativeExpressView) {
                    LogUtils.d(TAG + "onAdClick");
                }
            });
            mNativeExpressAd.loadAd();
        } catch (Exception e) {
            LogUtils.d(TAG + "loadAd error,e=" + e);
            if (listener != null) {
                listener.onError(e.toString());
            }
        }
    }

    @Override
    public void showAd(Activity activity, ViewGroup container, AdShowListener listener) {
        // Without paras, "0" is what gets logged.
        showAd(activity, container, "0", listener);
    }

    /**
     * paras are the layout settings the feed helpers already applied to the container; here they
     * are only logged.
     */
    @Override
    public void showAd(Activity activity, ViewGroup container, String paras, AdShowListener listener) {
        try {
            LogUtils.d(TAG + "showAd,type=" + type + ",paras=" + paras);
            // Stored before the checks, so destroy empties this container even when the show is
            // refused.
            this.mParent = container;
            // "not load" is the error the feed helpers retry on.
            if (!isLoaded() || nativeExpressView == null) {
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
            if (nativeExpressView.getParent() != null) {
                ((ViewGroup) nativeExpressView.getParent()).removeView(nativeExpressView);
            }
            mParent.removeAllViews();
            // The view reports onAdShow once it is attached to the window.
            mParent.addView(nativeExpressView, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));

            // Own close button in the top right corner; banner and square feeds use style 2.
            ImageView closeIv = new ImageView(activity);
            // For example, type 4 (banner) or type 3 (square) gives style 2, and type 0, 1, 2 or 5
            // gives style 1.
            int style = (type == 3 || type == 4) ? 2 : 1;
            AdUtils.setFeedAdCloseBut(TAG, closeIv, style);
            closeIv.setOnClickListener(v -> {
                LogUtils.d(TAG + "click close");
                close();
            });
            // 24 dp is converted to pixels for this screen. The button is added after the ad view,
            // so in the FrameLayout it draws on top of the ad.
            int size = SizeUtils.dp2px(24);
            mParent.addView(closeIv, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        } catch (Exception e) {
            LogUtils.e(TAG + "ad show error:" + e);
            if (listener != null) {
                listener.onError(e.toString());
            }
        }
    }

    /**
     * destroy runs before onClose, so the listener sees an empty container when it reacts.
     */
    private void close() {
        destroy();
        if (adShowListener != null) {
            adShowListener.onClose();
        }
    }

    @Override
    public boolean isLoaded() {
        // True only between onAdReady and onAdShow; a missing SDK ad also gives false.
        return mNativeExpressAd != null && isLoaded.get();
    }

    @Override
    public void destroy() {
        LogUtils.d(TAG + "destroy");
        // Releases the SDK view; removing all views then takes out both the ad view and the close
        // button.
        if (nativeExpressView != null) {
            nativeExpressView.destroy();
        }
        if (mParent != null) {
            mParent.removeAllViews();
        }
    }
}
