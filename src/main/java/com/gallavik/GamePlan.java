package com.gallavik;

import android.view.Gravity;

import com.gallavik.ad.FeedAdHelper;
import com.gallavik.ad.FeedAdHelper4;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

/**
 * Game spots. XlabHelper.sendGameSpot hands each spot name here on the UI thread; the feed
 * banner and feed native spots show their ads, and any other spot is only reported as an event.
 */
public class GamePlan {
    private static final String TAG = "GamePlan.";

    /**
     * Called on the UI thread, because the feed helpers add views. A null spot throws
     * NullPointerException from the string switch.
     */
    public static void GamePlanA(String spot) {
        LogUtils.d(TAG + "GamePlanA,spot=" + spot);
        switch (spot) {
            // The landscape names place the feed banner like their portrait twins.
            case "ShowFeedTopBannerAd":
            case "ShowLandscapeFeedTopBannerAd":
                // XlabHelper gravity codes are converted to Android Gravity flags before
                // FeedAdHelper4 gets them.
                FeedAdHelper4.showAd(XlabMean.convertGravity(XlabHelper.GRAVITY_TOP), 0, 0);
                break;
            case "ShowFeedCenterBannerAd":
                FeedAdHelper4.showAd(XlabMean.convertGravity(XlabHelper.GRAVITY_CENTER), 0, 0);
                break;
            case "ShowFeedBottomBannerAd":
            case "ShowLandscapeFeedBottomBannerAd":
                FeedAdHelper4.showAd(XlabMean.convertGravity(XlabHelper.GRAVITY_BOTTOM), 0, 0);
                break;
            case "ShowFeedTopLeftBannerAd":
                FeedAdHelper4.showAd(XlabMean.convertGravity(XlabHelper.GRAVITY_TOP_LEFT), 0, 0);
                break;
            case "ShowFeedTopRightBannerAd":
                FeedAdHelper4.showAd(XlabMean.convertGravity(XlabHelper.GRAVITY_TOP_RIGHT), 0, 0);
                break;
            case "ShowFeedBottomLeftBannerAd":
                FeedAdHelper4.showAd(XlabMean.convertGravity(XlabHelper.GRAVITY_BOTTOM_LEFT), 0, 0);
                break;
            case "ShowFeedBottomRightBannerAd":
                FeedAdHelper4.showAd(XlabMean.convertGravity(XlabHelper.GRAVITY_BOTTOM_RIGHT), 0, 0);
                break;
            case "HideFeedBannerAd":
                FeedAdHelper4.hideAd();
                break;
            case "ShowFeedNativeAd":
                // The native spot is always centred and passes Gravity.CENTER as it is, with no
                // conversion.
                FeedAdHelper.showAd(Gravity.CENTER, 0, 0);
                break;
            default:
                // Unlisted spots are only reported. A new show spot must be added above, or it
                // becomes an event and shows nothing.
                XlabHelper.onEventCustom(spot);
                break;
        }
    }

    /**
     * Special feed ads placed by the game. paras carries the type and the x/y/h/w area
     * ("Native_Special_type:3_x:.._y:.._h:.._w:.."); FeedAdHelper passes gravity 101 with it on to
     * FeedAdHelper3, which parses it. Game calls may come from another thread, so the show runs
     * on the UI thread like the spots.
     */
    public static void ymAdEvent(String method, String paras) {
        LogUtils.d(TAG + "ymAdEvent,method=" + method + ",paras=" + paras);
        // method is only logged, so every ymAdEvent call shows a special feed ad whatever method
        // it names.
        ThreadUtils.runOnUiThread(() -> FeedAdHelper.showAd(XlabHelper.GRAVITY_SPECIAL_YM, 0, 0, FeedAdHelper.TYPE_SPOT, paras));
    }
}
