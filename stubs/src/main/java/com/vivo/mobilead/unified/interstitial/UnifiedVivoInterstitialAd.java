// Stand-in for the vivo ad SDK's UnifiedVivoInterstitialAd (not the real SDK): shows a plain dialog with a close button
// over the activity in front, like the SDK's own ad screen.
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

import java.util.concurrent.atomic.AtomicBoolean;

public class UnifiedVivoInterstitialAd {
    private final Activity activity;
    private final AdParams adParams;
    private final UnifiedVivoInterstitialAdListener listener;
    private final AtomicBoolean ready = new AtomicBoolean();
    private final AtomicBoolean shown = new AtomicBoolean();

    public UnifiedVivoInterstitialAd(Activity activity, AdParams adParams, UnifiedVivoInterstitialAdListener listener) {
        this.activity = activity;
        this.adParams = adParams;
        this.listener = listener;
    }

    /**
     * Unlike the real SDK, no ad is requested from a server. Only a null, empty or "0" position id
     * fails, and any other id is ready on the next main-loop turn.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            String id = adParams.getPositionId();
            if (id == null || id.isEmpty() || "0".equals(id)) {
                listener.onAdFailed(new VivoAdError(402, "no ad for position " + id));
                return;
            }
            ready.set(true);
            listener.onAdReady();
        });
    }

    public void showAd() {
        Activity host = VivoAdManager.frontActivity() != null ? VivoAdManager.frontActivity() : activity;
        if (!ready.get() || host.isFinishing() || host.isDestroyed()) {
            return;
        }
        // each ad shows once
        if (shown.getAndSet(true)) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(host)
                .setTitle("插屏广告")
                .setMessage("广告位 " + adParams.getPositionId())
                .setPositiveButton("关闭", null)
                .create();
        dialog.setOnDismissListener(d -> listener.onAdClose());
        dialog.show();
        listener.onAdShow();
    }
}
