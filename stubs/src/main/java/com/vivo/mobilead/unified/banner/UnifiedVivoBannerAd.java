// Stand-in for the vivo ad SDK's UnifiedVivoBannerAd (not the real SDK): loads a framed banner view with a close button.
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

import java.util.concurrent.atomic.AtomicBoolean;

public class UnifiedVivoBannerAd {
    private final Activity activity;
    private final AdParams adParams;
    private final UnifiedVivoBannerAdListener listener;
    private View adView;

    public UnifiedVivoBannerAd(Activity activity, AdParams adParams, UnifiedVivoBannerAdListener listener) {
        this.activity = activity;
        this.adParams = adParams;
        this.listener = listener;
    }

    /**
     * Unlike the real vivo ad SDK, which requests a banner from its ad server, this stub makes no
     * network call. It fails with code 402 only for a null, empty or "0" position id, and
     * otherwise builds a local placeholder view.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            String id = adParams.getPositionId();
            if (id == null || id.isEmpty() || "0".equals(id)) {
                listener.onAdFailed(new VivoAdError(402, "no ad for position " + id));
                return;
            }
            adView = createView(id);
            listener.onAdReady(adView);
        });
    }

    public void destroy() {
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    private View createView(String id) {
        FrameLayout layout = new FrameLayout(activity);
        layout.setBackgroundColor(Color.rgb(0xF0, 0xF0, 0xF0));
        TextView text = new TextView(activity);
        text.setText("横幅广告 " + id);
        text.setTextColor(Color.BLACK);
        text.setPadding(40, 30, 40, 30);
        layout.addView(text, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER_VERTICAL | Gravity.START));
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(v -> listener.onAdClose());
        layout.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER_VERTICAL | Gravity.END));
        // shown once, the first time it is on screen
        AtomicBoolean shown = new AtomicBoolean();
        layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!shown.getAndSet(true)) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return layout;
    }
}
