package com.gallavik;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.gallavik.utils.LogUtils;

/**
 * Build-time ids of this channel. The id arrays are not final, since the backstage settings
 * (Umeng.get*Id) may replace them at run time.
 */
public class Config {
    private static final String TAG = "Config.";

    // "<promo>_<ad>" channel name; callers split it on "_", so it must keep one.
    public static final String CHANNEL = "vivo_vivo";

    public static final String AD_APP_ID = "a1b2c3";
    public static final String PROMO_APP_ID = "105000001";

    public static final String AD_ID_SPLASH = "splash_001";
    public static final String AD_ID_BANNER = "banner_001";
    public static final String AD_ID_BANNER2 = "banner_002";
    public static final String AD_ID_FEED = "feed_001";
    // "0" would turn reward videos off, so a real id is kept here.
    public static final String AD_ID_REWARD_VIDEO = "reward_001";

    // Plain id lists; AdUtils rotates through them. Feed ids hold no ':' so every feed type
    // shares them.
    public static String[] AD_ID_FEED_ARR = {"feed_001", "feed_002"};
    public static String[] AD_ID_NATIVE_ARR = {"native_001"};
    public static String[] AD_ID_INTER_ARR = {"inter_001"};
    public static String[] AD_ID_HALFINTER_ARR = {"half_inter_001"};
    public static String[] AD_ID_REWARD_ARR = {"reward_001"};
    public static String[] AD_ID_BANNER_ARR = {"banner_001"};

    // Overseas ad channels; AdUtils.isOutChannel matches AS_AD_CHANNEL against these.
    public static final String[] OUT_CHANNEL = {"huaweiout", "toponout"};

    /**
     * Reads one application meta-data value from the manifest, as a string. Values aapt stores as
     * booleans or numbers (for example AS_NEED_AGREEMENT "true") come back in their text form. A
     * missing key gives "".
     */
    public static String getId(String key) {
        try {
            // Xlab.init must have run first, since the context comes from it. Meta-data is only
            // filled in when GET_META_DATA is passed; without the flag info.metaData is null.
            ApplicationInfo info = Xlab.getContext().getPackageManager()
                    .getApplicationInfo(Xlab.getContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // An app with no meta-data entries at all gives a null bundle, which is treated like a
            // missing key.
            if (metaData == null) {
                return "";
            }
            // Bundle.get is used instead of getString, because getString returns null for values
            // not stored as strings.
            Object value = metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG + "getId error,e=" + e);
            return "";
        }
    }
}
