// Stand-in for the vivo ad SDK's VivoNativeExpressView (not the real SDK): a framed view naming the position id, with a close button.
package com.vivo.mobilead.unified.nativead;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.mobilead.unified.base.callback.MediaListener;

public class VivoNativeExpressView extends FrameLayout {
    private final UnifiedVivoNativeExpressAdListener listener;
    private MediaListener mediaListener;
    private boolean shown;

    VivoNativeExpressView(Context context, String positionId, UnifiedVivoNativeExpressAdListener listener) {
        super(context);
        this.listener = listener;
        setBackgroundColor(Color.rgb(0xF0, 0xF0, 0xF0));
        TextView text = new TextView(context);
        text.setText("原生广告 " + positionId);
        text.setTextColor(Color.BLACK);
        text.setPadding(40, 60, 40, 60);
        addView(text, new LayoutParams(-2, -2, Gravity.CENTER));
        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(v -> listener.onAdClose(this));
        addView(close, new LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
    }

    /**
     * The listener is kept but never called here, whereas the SDK reports video events of video
     * ads to it.
     */
    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void destroy() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // shown once, the first time it is on screen
        if (!shown) {
            shown = true;
            listener.onAdShow(this);
        }
    }
}
