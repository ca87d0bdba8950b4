// Stand-in for the vivo ad SDK's UnifiedVivoNativeExpressAd (not the real SDK): loads a plain framed view.
package com.vivo.mobilead.unified.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoNativeExpressAd {
    private final Activity activity;
    private final AdParams adParams;
    private final UnifiedVivoNativeExpressAdListener listener;

    public UnifiedVivoNativeExpressAd(Activity activity, AdParams adParams, UnifiedVivoNativeExpressAdListener listener) {
        this.activity = activity;
        this.adParams = adParams;
        this.listener = listener;
    }

    /**
     * Unlike the real SDK, no network request is made, and only a null, empty or "0" position id
     * fails.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            String id = adParams.getPositionId();
            if (id == null || id.isEmpty() || "0".equals(id)) {
                listener.onAdFailed(new VivoAdError(402, "no ad for position " + id));
                return;
            }
            listener.onAdReady(new VivoNativeExpressView(activity, id, listener));
        });
    }
}
