package com.gallavik.utils;

import com.gallavik.Xlab;

public class SizeUtils {

    // dp to px with the display density, rounded to the nearest pixel.
    public static int dp2px(float dpValue) {
        float scale = Xlab.getContext().getResources().getDisplayMetrics().density;
        // Example: 15 dp at density 2.75 is 41.25, plus 0.5 truncates to 41.
        return (int) (dpValue * scale + 0.5f);
    }
}
