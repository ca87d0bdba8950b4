package com.gallavik.utils;

public class TimeUtils {
    private static final String TAG = "TimeUtils.";
    private static final String KEY_FIRST_OPEN_TIME = "first_open_time";

    // Stores when the game was first opened; later calls keep the first value.
    public static void setFirstOpenTime() {
        // 0 means not yet stored, since a missing key reads as 0.
        if (SPUtils.getLong(KEY_FIRST_OPEN_TIME) == 0) {
            long now = System.currentTimeMillis();
            SPUtils.put(KEY_FIRST_OPEN_TIME, now);
            LogUtils.d(TAG + "setFirstOpenTime=" + now);
        }
    }
}
