package com.gallavik.utils;

import android.content.Context;

public class ScreenUtils {

    // Width in px of the area the app draws in, for the current orientation.
    public static int getAppScreenWidth(Context context) {
        // Read on each call, so after a rotation it gives the new width.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
