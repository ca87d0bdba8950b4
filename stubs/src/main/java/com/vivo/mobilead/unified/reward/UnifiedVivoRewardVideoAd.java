// Stand-in for the vivo ad SDK's UnifiedVivoRewardVideoAd (not the real SDK): a "video" dialog that plays 5 s.
package com.vivo.mobilead.unified.reward;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class UnifiedVivoRewardVideoAd {
    private static final long VIDEO_TIME = 5000;

    private final AdParams adParams;
    private final UnifiedVivoRewardVideoAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean ready = new AtomicBoolean();
    private final AtomicBoolean shown = new AtomicBoolean();
    private final AtomicBoolean played = new AtomicBoolean();
    private MediaListener mediaListener;

    public UnifiedVivoRewardVideoAd(Activity activity, AdParams adParams, UnifiedVivoRewardVideoAdListener listener) {
        this.adParams = adParams;
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAd() {
        handler.post(() -> {
            String id = adParams.getPositionId();
            if (id == null || id.isEmpty() || "0".equals(id)) {
                listener.onAdFailed(new VivoAdError(402, "no ad for position " + id));
                return;
            }
            ready.set(true);
            listener.onAdReady();
        });
    }

    public void showAd(Activity activity) {
        if (!ready.get() || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // each ad shows once
        if (shown.getAndSet(true)) {
            return;
        }
        Runnable completion = () -> {
            played.set(true);
            if (mediaListener != null) {
                mediaListener.onVideoCompletion();
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("激励视频 " + adParams.getPositionId())
                .setMessage("video")
                .setPositiveButton("关闭", null)
                .create();
        dialog.setOnDismissListener(d -> {
            handler.removeCallbacks(completion);
            // the reward only after the whole video
            if (played.get()) {
                listener.onRewardVerify();
            }
            listener.onAdClose();
        });
        dialog.show();
        listener.onAdShow();
        // The real SDK plays an actual video. This stub plays nothing and counts the video as
        // finished after VIDEO_TIME, 5000 ms, so closing the dialog earlier gives no reward.
        handler.postDelayed(completion, VIDEO_TIME);
    }
}
