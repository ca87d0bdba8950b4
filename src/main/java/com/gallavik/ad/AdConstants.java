package com.gallavik.ad;

import com.gallavik.utils.SPUtils;

/**
 * Local ad defaults, in seconds or counts.
 */
public class AdConstants {

    // Cooldown used when NTV_CD / ITL_CD / HITL_CD are not stored.
    public static int getLocalNtvInterval() {
        return 30;
    }

    // Interstitials wait this long after launch (interstitial_show_distance).
    public static int getItlShowAfterLaunchInterval() {
        // Gives 0 when interstitial_show_distance has never been stored.
        return SPUtils.getInt("interstitial_show_distance", 0);
    }

    public static int getBannerShowAfterLaunchInterval() {
        // Banners may show right after launch.
        return 0;
    }

    // Large enough that closing never stops banners.
    public static int getBannerDoNotShowAfterCloseCount() {
        return 10000;
    }

    // A closed banner comes back after banner_interval seconds.
    public static int getBannerShowAfterCloseInterval() {
        // Gives 0 when banner_interval has never been stored.
        return SPUtils.getInt("banner_interval", 0);
    }
}
