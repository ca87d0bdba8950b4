package com.gallavik.backstage;

import com.gallavik.utils.LogUtils;

/**
 * Reports ad load and show failures as custom events.
 */
public class uploadPlatform {
    private static final String TAG = "uploadPlatform.";

    public static void uploadAdData(String event, String what, String error) {
        LogUtils.d(TAG + "uploadAdData,event=" + event + ",what=" + what + ",error=" + error);
        // Priority is always 0. what becomes the key and error the value of the custom event.
        UpEventUtil.onEventCustomMean(0, event, what, error);
    }
}
