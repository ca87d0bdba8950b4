package com.gallavik.promo.util;

import android.content.Context;

import com.vivo.unionsdk.open.VivoUnionSDK;
import com.gallavik.utils.LogUtils;

/**
 * Wraps the vivo union SDK start-up call and logs its arguments first.
 */
public class VivoUnionHelper {

    private static final String TAG = "VivoUnionHelper.";

    /**
     * The last flag is only logged; the vivo union SDK takes the app id and the debug switch.
     */
    public static void initSdk(Context context, String appId, boolean debug, boolean flag) {
        LogUtils.d(TAG + "initSdk,appId=" + appId + ",debug=" + debug + ",flag=" + flag);
        VivoUnionSDK.initSdk(context, appId, debug);
    }
}
