// Stand-in for the vivo ad SDK's VivoSplashAd (not the real SDK): a full-screen view with a skip button for 5 s.
package com.vivo.mobilead.splash;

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

import com.vivo.ad.model.AdError;
import com.vivo.ad.splash.SplashAdListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class VivoSplashAd {
    private static final long SHOW_TIME = 5000;

    private final Activity activity;
    private final SplashAdListener listener;
    private final SplashAdParams params;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean dismissed = new AtomicBoolean();
    private final Runnable dismissRunnable = this::dismiss;
    private View adView;

    public VivoSplashAd(Activity activity, SplashAdListener listener, SplashAdParams params) {
        this.activity = activity;
        this.listener = listener;
        this.params = params;
    }

    public void loadAd() {
        handler.post(() -> {
            String id = params.positionId;
            if (id == null || id.isEmpty() || "0".equals(id)) {
                listener.onNoAD(new AdError(402, "no ad for position " + id));
                return;
            }
            FrameLayout layout = new FrameLayout(activity);
            layout.setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
            // swallow touches meant for the screen below
            layout.setClickable(true);
            TextView text = new TextView(activity);
            text.setText(params.appTitle);
            text.setTextColor(Color.WHITE);
            text.setTextSize(24);
            layout.addView(text, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
            Button skip = new Button(activity);
            skip.setText("跳过");
            skip.setOnClickListener(v -> dismiss());
            layout.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
            adView = layout;
            activity.addContentView(layout, new ViewGroup.LayoutParams(-1, -1));
            listener.onADPresent();
            handler.postDelayed(dismissRunnable, SHOW_TIME);
        });
    }

    private void dismiss() {
        if (dismissed.getAndSet(true)) {
            return;
        }
        handler.removeCallbacks(dismissRunnable);
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // nothing to tell a screen that is already going away
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        listener.onADDismissed();
    }
}
