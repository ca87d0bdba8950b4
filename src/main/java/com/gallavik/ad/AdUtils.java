/*
 * Decides whether an ad may be shown, picks ad unit ids from the Config arrays and parses ad
 * layout and setting strings. canShowAd combines the global PREF_CAN_SHOW_AD flag with stored
 * switches, the isExamine check and a start cooldown, and reward video ads skip every check except
 * the global flag. getFeedId and getMoreId choose ids at random or in rotation, and the rotation
 * positions live in static counters, so each result depends on earlier calls. The remaining
 * methods read settings through SPUtils or parse strings built with fixed separators.
 */
package com.gallavik.ad;

import android.view.View;
import android.widget.ImageView;

import com.gallavik.Config;
import com.gallavik.Constants;
import com.gallavik.R;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.Random;

public class AdUtils {

    //广告类型
    public static final String NativeAd = "NativeAd";//原生广告
    public static final String NativeDialogAd = "NativeAd";//通知原生广告
    public static final String FeedAd = "FeedAd";//Feed广告
    public static final String FeedAd2 = "FeedAd2";
    public static final String FeedAd3 = "FeedAd3";
    public static final String FeedAd4 = "FeedAd4";
    public static final String FeedAd5 = "FeedAd5";
    public static final String FeedDialogAd = "FeedDialogAd";//Feed对话框广告
    public static final String BannerAd = "BannerAd";//Banner广告
    public static final String InterstitialAd = "InterstitialAd";//插屏广告
    public static final String RewardVideoAd = "RewardVideoAd";//奖励视频
    public static final String FeedInterstitialAd = "FeedInterstitialAd";//Feed插屏
    public static final String HalfInterstitialAd = "HalfInterstitialAd";//半屏广告
    public static final String FeedSplashAd = "FeedSplashAd";

    /**
     * Next index for the getFeedId rotation; one counter is shared by every idType.
     */
    public static int feedIdLoopNum = 0;
    /**
     * Per-type call counts for getMoreId; only slots 0 to 4 are used (native, inter, halfInter,
     * reward, banner).
     */
    private static int[] idNum = new int[10];
    public final static String feedIdTypeNative = "native";
    public final static String feedIdTypeBanner = "banner";
    public final static String feedIdTypeSquare = "square";
    public final static String feedIdTypeSplash = "splash";
    /**
     * Separates key from value in strings read by getParaValue; it has no regex metacharacters, so
     * split treats it literally.
     */
    public static final String paraSplitTag = "_:_";

    /**
     * Values that analysisSpecialAd substitutes for its arguments when helperNumber is 3.
     */
    private static final int iTpye_ignore_3 = 3;
    private static final int iX_ignore_3 = 20;
    private static final int iY_ignore_3 = 100;
    private static final int iH_ignore_3 = 80;
    private static final int iW_ignore_3 = 80;
    private static final int iMore_ignore_3 = 1;
    private static final int iRefresh_ignore_3 = 0;//在SPUtils的feed_refresh_square判断

    private static boolean canShowAdResult = true;
    // Set when the first_show_ad_cd cooldown has run out; ads stay open for the process then.
    private static boolean openCdOver = false;

    public static boolean canShowAd(final String tag, String adType){
        // The result lives in a static field; the delayed task below sets openCdOver when the
        // cooldown ends, so later calls pass the first_show_ad_cd check.
        canShowAdResult = true;
        if(!Constants.PREF_CAN_SHOW_AD){
            LogUtils.d(tag + "show.Ym switch is close,can not show");
            canShowAdResult = false;
        }

        // An unset game switch counts as on; reward videos are exempt from it.
        if(!SPUtils.getBoolean("game_control_ad_switch", true)) {
            if(!adType.equals(AdUtils.RewardVideoAd)){
                LogUtils.d(tag + "show.Game switch is close,can not show");
                canShowAdResult = false;
            }
        }

        if(AdUtils.isExamine()){
            LogUtils.d(tag + "is Examine");
            if(!adType.equals(AdUtils.RewardVideoAd)){
                if(!adType.equals(AdUtils.RewardVideoAd)){
                    LogUtils.d(tag + "show.Game is examine,can not show");
                    canShowAdResult = false;
                }
            }
        }

        // The cooldown is in seconds, and 0 or an unset value means no cooldown.
        int openCd = SPUtils.getInt("first_show_ad_cd", 0);
        if(openCd > 0 && !openCdOver){
            LogUtils.d(tag + "openCd=" + openCd + ",ad is close");
            if(!adType.equals(AdUtils.RewardVideoAd)) {
                // A timer starts only when nothing earlier in this call already refused the ad.
                // Each such call during the cooldown schedules another timer, and the first one to
                // fire opens ads; e.g. openCd 30 fires 30000 ms after the first such call.
                if (canShowAdResult) {
                    canShowAdResult = false;
                    // 冷却时间结束后恢复可显示
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        LogUtils.d(tag + "openCd=" + openCd + ",ad is open");
                        openCdOver = true;
                    }, openCd * 1000L);
                }
            }
        }

        return canShowAdResult;
    }

    /**
     * Defaults to rotation (type 1).
     */
    public static String getFeedId(String idType, boolean isFinal){
        return getFeedId(idType, isFinal, 1);
    }

    //type 取广告id方式，0=随机id，1=顺序轮询
    public static String getFeedId(String idType, boolean isFinal, int type){
        // Stays "0" when type is neither 0 nor 1 and more than one id is available.
        String feedId = "0";

        String[] idArr = Config.AD_ID_FEED_ARR;
        int length = Config.AD_ID_FEED_ARR.length;
        if(length == 0){
            LogUtils.d("getFeedId." + "id is null");
            return "0";
        }

        // Split format uses entries like "native:id1_id2". Every entry is scanned, matching uses
        // contains and the last match wins, so idType "native" on that entry gives ["id1", "id2"];
        // with no match idArr stays the whole raw config array.
        boolean isSplit = Config.AD_ID_FEED_ARR[0].contains(":");
        if(isSplit){
            idArr = Config.AD_ID_FEED_ARR;
            LogUtils.d("getFeedId.id type is " + idType);
            for (int i = 0; i < length; i++) {
                String id = Config.AD_ID_FEED_ARR[i];
                if(id.contains(idType)){
                    // Only the text between the first and second colon is kept.
                    String idStr = id.split(":")[1];
                    if(idStr.contains("_")){
                        idArr = idStr.split("_");
                    }else {
                        idArr = new String[]{idStr};
                    }
                }
            }
        }

        if(idArr.length == 1){
            feedId = idArr[0];
        }else if(type == 0){
            // With isFinal and more than two ids, the last id is reserved and returned; otherwise
            // random picks leave it out. E.g. with 4 ids, Math.random() * 3 truncates to index 0,
            // 1 or 2. With exactly 2 ids, either can be chosen.
            if (isFinal && idArr.length>2) {
                LogUtils.d("getFeedId." + "needUseLastId");
                feedId = idArr[idArr.length - 1];//最后一条置底的广告id
            } else {
                if (idArr.length > 1) {
                    if (idArr.length > 2) {
                        LogUtils.d("getFeedId." + "idArr.length-1");
                        feedId = idArr[(int) (Math.random() * (idArr.length-1))];//排除最后一条，随机
                    } else {
                        LogUtils.d("getFeedId." + "idArr.length");
                        feedId = idArr[(int) (Math.random() * idArr.length)];//随机
                    }
                } else if (idArr.length == 1) {
                    LogUtils.d("getFeedId." + "idArr[0]");
                    feedId = idArr[0];
                } else {
                    // Reached only when idArr is empty, as when a matched entry's value is "_",
                    // which split turns into an empty array.
                    LogUtils.d("getFeedId." + "AD_ID_FEED");
                    feedId = Config.AD_ID_FEED;
                }
            }
        }else if(type == 1){
            // E.g. 3 ids with the counter at 2 returns idArr[2] and stores 0 for the next call.
            int loopNum = AdUtils.feedIdLoopNum;
            // The counter is shared by every type, so it can be past the end of a shorter list.
            if(loopNum >= idArr.length){
                loopNum = 0;
            }
            feedId = idArr[loopNum];
            loopNum++;
            if(loopNum >= idArr.length){
                loopNum = 0;
            }
            AdUtils.feedIdLoopNum = loopNum;
        }

        LogUtils.d("getFeedId." + "getAdIdFeedArr,feed id is " + feedId);

        return feedId;
    }

    /**
     * adType picks the Config array and its idNum slot; showType 0 picks at random, 1 rotates, and
     * any other value returns "0". Unknown adType values return "0" without touching a counter.
     */
    public static String getMoreId(String adType, int showType){
        String id = "0";
        String[] moreId;
        int length = 0;

        int position = 0;
        if(adType.equals("native")){
            moreId = Config.AD_ID_NATIVE_ARR;
            length = Config.AD_ID_NATIVE_ARR.length;
            position = 0;
            // The counter counts the calls; the rotation uses the one before this call, so the
            // first rotating call on a multi-id array returns index 0.
            idNum[position] = idNum[position] + 1;
        }else if(adType.equals("inter")){
            moreId = Config.AD_ID_INTER_ARR;
            length = Config.AD_ID_INTER_ARR.length;
            position = 1;
            idNum[position] = idNum[position] + 1;
        }else if(adType.equals("halfInter")){
            moreId = Config.AD_ID_HALFINTER_ARR;
            length = Config.AD_ID_HALFINTER_ARR.length;
            position = 2;
            idNum[position] = idNum[position] + 1;
        }else if(adType.equals("reward")){
            moreId = Config.AD_ID_REWARD_ARR;
            length = Config.AD_ID_REWARD_ARR.length;
            position = 3;
            idNum[position] = idNum[position] + 1;
        }else if(adType.equals("banner")){
            moreId = Config.AD_ID_BANNER_ARR;
            length = Config.AD_ID_BANNER_ARR.length;
            position = 4;
            idNum[position] = idNum[position] + 1;
        }else {
            LogUtils.d("getMoreId." + "AdType " + adType + " is error");
            return "0";
        }

        // The counter was bumped before these checks, so calls for empty or single-id arrays still
        // advance it.
        if(length == 0){
            LogUtils.d("getMoreId." + adType + " id is null");
            return "0";
        }else if(length == 1){
            return moreId[0];
        }

        if(showType==0){
            // Uniform over all indexes, with a fresh Random on each call.
            int randomNum = new Random().nextInt(length);
            LogUtils.d("getMoreId." + "randomNum=" + randomNum);
            id = moreId[randomNum];
        }else if(showType == 1){
            int showIdNum = idNum[position] - 1;
            // Past the end, the counter restarts and index 0 is returned. With 3 ids, successive
            // calls yield indexes 0, 1, 2, 0, 1.
            if(showIdNum >= length){
                showIdNum = 0;
                idNum[position] = 1;
                id = moreId[showIdNum];
            }else {
                id = moreId[showIdNum];
            }
        }

        return id;
    }

    /**
     * Returns the value only when the text before the first separator equals key, e.g. "size_:_3"
     * with key "size" gives "3" and "a_:_b_:_c" with key "a" gives "b".
     */
    public static String getParaValue(String para, String key){
        String value = "";
        if(para==null || para.length()<1){
            return "";
        }

        if(para.contains(paraSplitTag)){
            String paraKey = para.split(paraSplitTag)[0];
            if(paraKey.equals(key)){
                // The -1 limit keeps an empty trailing value, so "size_:_" yields an empty string
                // instead of an out-of-range index.
                value = para.split(paraSplitTag, -1)[1];
            }
        }else {
            return "";
        }
        return value;
    }

    /**
     * Parses "key:value" tokens joined by '_' into slots type=0, x=1, y=2, h=3, w=4, refresh=5,
     * more=6; e.g. "type:2_x:10" gives values[0]=2 and values[1]=10. Slots 7 to 9 are never
     * written, and unknown keys are skipped.
     */
    public static int[] analysisSpecialAd(String tag, int helperNumber, int iType, int iX, int iY, int iH,
                                          int iW, int iRefresh, int iMore, String dataStr) {
        LogUtils.d(tag + "analysis ad data=" + dataStr);
        int[] values = new int[10];
        // With helperNumber 3, preset defaults replace the arguments, but only for logging. Slots
        // not named in dataStr stay 0 in the returned array.
        if(helperNumber == 3){
            iX = iX_ignore_3;
            iY = iY_ignore_3;
            iType = iTpye_ignore_3;
            iH = iH_ignore_3;
            iW = iW_ignore_3;
            iRefresh = iRefresh_ignore_3;
            iMore = iMore_ignore_3;
        }
        // A non-numeric value, a matched key without ':' or a null dataStr throws here; the error
        // is logged and slots filled before it are kept.
        try {
            String[] dataArr = dataStr.split("_");
            for (int j = 0; j < dataArr.length; j++) {
                switch (dataArr[j].split(":")[0]) {
                    case "type":
                        iType = Integer.parseInt(dataArr[j].split(":")[1]);
                        values[0] = iType;
                        break;
                    case "x":
                        iX = Integer.parseInt(dataArr[j].split(":")[1]);
                        values[1] = iX;
                        break;
                    case "y":
                        iY = Integer.parseInt(dataArr[j].split(":")[1]);
                        values[2] = iY;
                        break;
                    case "h":
                        iH = Integer.parseInt(dataArr[j].split(":")[1]);
                        values[3] = iH;
                        break;
                    case "w":
                        iW = Integer.parseInt(dataArr[j].split(":")[1]);
                        values[4] = iW;
                        break;
                    case "refresh":
                        iRefresh = Integer.parseInt(dataArr[j].split(":")[1]);
                        values[5] = iRefresh;
                        break;
                    case "more":
                        iMore = Integer.parseInt(dataArr[j].split(":")[1]);
                        values[6] = iMore;
                        break;
                    default:
                        break;
                }
            }


            //未设置刷新间隔时取配置值
            if (iRefresh == 0) {
                iRefresh = SPUtils.getInt("feed_refresh_square", 0);
                values[5] = iRefresh;
            }

            LogUtils.d(tag + "analysis ad data return,"
                    + "iTpye=" + iType + ",iX=" + iX + ",iY=" + iY + ",iH=" + iH
                    +",iW=" + iW + ",iMore=" + iMore + ",iRefresh=" + iRefresh);

        } catch (Exception e) {
            LogUtils.e(true, tag + "show.analysisSpecialAd error,e=" + e);
        }

        return values;
    }

    /**
     * Size setting "0", "1" or "2" together with style 1 or 2 chooses the close-button drawable;
     * other values leave the background unchanged. A nonzero feed_delay_show_close, in
     * milliseconds, hides the button and shows it again after that delay.
     */
    public static void setFeedAdCloseBut(String tag, ImageView imageview, int style){
        try {
            String size = SPUtils.getString("feed_close_size", "0");
            // A non-numeric delay throws before any drawable is set, so the button is left as it
            // was.
            int time = Integer.parseInt(SPUtils.getString("feed_delay_show_close", "0"));

            if(size.equals("0")){
                if(style == 1){
                    imageview.setBackgroundResource(R.drawable.ic_feed_ad_close_1);
                }else if(style == 2){
                    imageview.setBackgroundResource(R.drawable.ic_feed_ad_close_2);
                }
            }else if(size.equals("1")){
                if(style == 1){
                    imageview.setBackgroundResource(R.drawable.ic_feed_ad_close_1_1);
                }else if(style == 2){
                    imageview.setBackgroundResource(R.drawable.ic_feed_ad_close_2_1);
                }
            }else if(size.equals("2")){
                if(style == 1){
                    imageview.setBackgroundResource(R.drawable.ic_feed_ad_close_1_2);
                }else if(style == 2){
                    imageview.setBackgroundResource(R.drawable.ic_feed_ad_close_2_2);
                }
            }

            if(time > 0){
                imageview.setVisibility(View.GONE);
                ThreadUtils.runOnUiThreadDelayed(()->{
                    imageview.setVisibility(View.VISIBLE);
                }, time);
            }

        } catch (Exception e) {
            LogUtils.d(tag + "Set feed ad close but error,e=" + e);
        }
    }

    /**
     * Besides returning the match, it stores "true" or "false" under AS_IS_OUT_CHANNEL on every
     * call.
     */
    public static boolean isOutChannel(){
        String[] channels = Config.OUT_CHANNEL;
        String channel=Config.getId("AS_AD_CHANNEL");
        for(int i=0;i<channels.length;i++){
            if(channels[i].equals(channel)){
                SPUtils.put("AS_IS_OUT_CHANNEL", "true");
                return true;
            }
        }
        SPUtils.put("AS_IS_OUT_CHANNEL", "false");
        return false;
    }

    /**
     * "1" means examine mode, and "0" or an empty string means not. Any other value is read as one
     * country code or a comma list, matched case-insensitively against AS_COUNTRY; e.g. "US,GB"
     * with country "gb" gives true.
     */
    public static boolean isExamine(){
        String isExamine = SPUtils.getString("is_examine");
        if(isExamine.equals("1")){
            return true;
        }else if(isExamine.equals("0")){
            return false;
        }else if(isExamine.length() == 0){
            return false;
        }

        String country = SPUtils.getString("AS_COUNTRY");
        LogUtils.d("isExamine.country=" + country + ",isExamine=" + isExamine);
        if(isExamine.contains(",")){
            String[] examineArr=isExamine.split(",");
            for(int i=0;i<examineArr.length;i++){
                if(examineArr[i].equalsIgnoreCase(country)){
                    return true;
                }
            }
        }else {
            if(isExamine.equalsIgnoreCase(country)){
                return true;
            }
        }
        return false;
    }
}
