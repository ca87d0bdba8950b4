package com.gallavik.utils;

import android.graphics.Rect;
import android.view.View;

public class ViewUtils {

    /**
     * True when the view is not fully visible on screen: not shown, clipped by its parents or the
     * window, or partly outside them.
     */
    public static boolean isViewCovered(View view) {
        if (!view.isShown()) {
            return true;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return true;
        }
        // A 100x50 view that shows only 100x30 on screen counts as covered.
        return rect.width() < view.getWidth() || rect.height() < view.getHeight();
    }
}
