package com.gallavik.backstage;

import com.gallavik.promo.PromoSDK;
import com.gallavik.utils.LogUtils;

/**
 * Hands custom events to the channel SDK's event log.
 */
public class UpEventUtil {
    private static final String TAG = "UpEventUtil.";

    // priority is only logged; every event goes to PromoSDK.eventLog.
    public static void onEventCustomMean(int priority, String eventID, String key, String value) {
        LogUtils.d(TAG + "onEventCustomMean,priority=" + priority + ",eventID=" + eventID + ",key=" + key + ",value=" + value);
        // eventID, key and value are passed on unchanged.
        PromoSDK.eventLog(eventID, key, value);
    }
}
