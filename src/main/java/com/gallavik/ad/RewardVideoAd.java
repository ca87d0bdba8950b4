/*
 * Wraps one vivo reward video for the Ad interface. loadAd builds a UnifiedVivoRewardVideoAd with
 * one listener for ad events and a media listener for playback, and onAdReady marks it loaded.
 * showAd then plays it over the activity, without any container. Show, close, reward and
 * video-error events report to the listener stored by the latest accepted showAd. Load results go
 * to the listener passed to loadAd.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps one vivo reward video ad. onRewarded comes when the SDK verifies the reward, onClose when
 * the video is closed.
 */
public class RewardVideoAd implements Ad {
    private static final String TAG = "RewardVideoAd.";

    /**
     * Replaced by a new SDK ad on each loadAd call that gets past the init check.
     */
    private UnifiedVivoRewardVideoAd mRewardVideoAd;

    // Set by onAdReady, cleared by onAdShow.
    private final AtomicBoolean isLoaded = new AtomicBoolean();

    /**
     * Set by showAd and read by both listeners, so events that come before any show reach no one.
     */
    private AdShowListener adShowListener;

    /**
     * Shared by every RewardVideoAd. It logs "not init" once per stretch of waiting and is reset
     * when a load gets past the check.
     */
    private static boolean isInitLogFirst = true;

    /**
     * Of the playback events, only onVideoError reaches the show listener; the rest are only
     * logged.
     */
    private final MediaListener mediaListener = new MediaListener() {
        @Override
        public void onVideoStart() {
            LogUtils.d(TAG + "onVideoStart");
        }

        @Override
        public void onVideoPause() {
            LogUtils.d(TAG + "onVideoPause");
        }

        @Override
        public void onVideoPlay() {
            LogUtils.d(TAG + "onVideoPlay");
        }

        @Override
        public void onVideoError(VivoAdError vivoAdError) {
            // A video that cannot play is a failed show.
            LogUtils.d(TAG + "onVideoError,e=" + vivoAdError.toString());
            if (adShowListener != null) {
                adShowListener.onError(vivoAdError.getMsg());
            }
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

    @Override
    public void loadAd(Activity activity, ViewGroup parent, String posId, final AdLoadListener adLoadListener) {
        try {
            // 未初始化时每1000ms重试
            if (!AdSDK.isInit()) {
                if (isInitLogFirst) {
                    LogUtils.d(TAG + "not init.");
                    isInitLogFirst = false;
                }
                // Retries the same call on the UI thread after 1000 ms, with no limit, until AdSDK
                // reports init.
                ThreadUtils.runOnUiThreadDelayed(() -> loadAd(activity, parent, posId, adLoadListener), 1000);
                return;
            }
            isInitLogFirst = true;
            LogUtils.d(TAG + "start load ad." + posId);

            UnifiedVivoRewardVideoAdListener listener = new UnifiedVivoRewardVideoAdListener() {
                @Override
                public void onAdReady() {
                    LogUtils.d(TAG + "onAdReady");
                    isLoaded.set(true);
                    if (adLoadListener != null) {
                        adLoadListener.onLoaded();
                    }
                }

                @Override
                public void onAdFailed(VivoAdError vivoAdError) {
                    LogUtils.d(TAG + "onAdFailed,e=" + vivoAdError.toString());
                    if (adLoadListener != null) {
                        adLoadListener.onError(vivoAdError.getMsg());
                    }
                }

                @Override
                public void onAdClick() {
                    LogUtils.d(TAG + "onAdClick");
                }

                @Override
                public void onAdShow() {
                    LogUtils.d(TAG + "onAdShow");
                    // After a show, a second showAd on this instance fails with "unLoad" until a
                    // new load completes.
                    isLoaded.set(false);
                    if (adShowListener != null) {
                        adShowListener.onShown();
                    }
                }

                // Close and reward are separate calls, so a listener must not treat onClose as a
                // reward.
                @Override
                public void onAdClose() {
                    LogUtils.d(TAG + "onAdClose");
                    if (adShowListener != null) {
                        adShowListener.onClose();
                    }
                }

                @Override
                public void onRewardVerify() {
                    LogUtils.d(TAG + "onRewardVerify");
                    if (adShowListener != null) {
                        adShowListener.onRewarded();
                    }
                }
            };
            AdParams.Builder builder = new AdParams.Builder(posId);
            // The same fixed back-link values are attached to every request.
            builder.setBackUrlInfo(new BackUrlInfo("vivobrowser://browser.vivo.com", "testabcdteststststststtsst"));
            mRewardVideoAd = new UnifiedVivoRewardVideoAd(activity, builder.build(), listener);
            // The media listener is set on the same SDK ad before its load starts.
            mRewardVideoAd.setMediaListener(mediaListener);
            mRewardVideoAd.loadAd();
        } catch (Exception e) {
            LogUtils.d(TAG + "loadAd error,e=" + e);
            if (adLoadListener != null) {
                adLoadListener.onError(e.toString());
            }
        }
    }

    @Override
    public void showAd(Activity activity, ViewGroup parent, AdShowListener adShowListener) {
        try {
            LogUtils.d(TAG + "showAd");
            // "unLoad" makes RewardVideoAdHelper load again.
            if (!isLoaded()) {
                LogUtils.d(TAG + "is unloaded");
                if (adShowListener != null) {
                    adShowListener.onError("unLoad");
                }
                return;
            }
            if (activity.isFinishing() || activity.isDestroyed()) {
                LogUtils.d(TAG + "is finishing or destroyed");
                if (adShowListener != null) {
                    adShowListener.onError("activity is finishing");
                }
                return;
            }
            LogUtils.d(TAG + "start showAd");
            // Stored only after both checks pass, so a refused show leaves the earlier listener in
            // place.
            this.adShowListener = adShowListener;
            // The SDK plays the video over the activity; parent is not used here.
            mRewardVideoAd.showAd(activity);
        } catch (Exception e) {
            LogUtils.e(TAG + "ad show error:" + e);
            if (adShowListener != null) {
                adShowListener.onError(e.toString());
            }
        }
    }

    @Override
    public boolean isLoaded() {
        // True from onAdReady until onAdShow of the current SDK ad; a missing SDK ad also gives
        // false.
        return mRewardVideoAd != null && isLoaded.get();
    }

    @Override
    public void destroy() {
        LogUtils.d(TAG + "destroy");
    }
}
