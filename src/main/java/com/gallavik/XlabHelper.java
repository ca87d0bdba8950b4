/*
 * Static facade that a game calls for ads, payments, analytics events, sound, toasts and network
 * checks. Each call is logged and then forwarded to XlabMean, UpEventUtil, PromoSDK,
 * ChannelDialog, SoundUtils or the ad timers. Overloads that take doubles mostly truncate them to
 * int and reuse the int forms, and the shorter forms fill in defaults such as GRAVITY_CENTER,
 * GRAVITY_BOTTOM, priority 0 or empty strings. Results come back through Action callbacks, through
 * the native payRewarded method, or through static flags that callers poll. Shared static state
 * covers the in-game flag, the toast rate-limit timestamp and a five-second cache of the last
 * network check.
 */
package com.gallavik;

import android.content.Context;
import android.widget.Toast;

import com.gallavik.ad.FullScreenVideoAdTimer;
import com.gallavik.ad.HalfScreenVideoAdTimer;
import com.gallavik.ad.InterstitialAdHelper;
import com.gallavik.backstage.UpEventUtil;
import com.gallavik.internal.ActivityTracker;
import com.gallavik.promo.PromoSDK;
import com.gallavik.ui.ChannelDialog;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.NetCheckUtil;
import com.gallavik.utils.SoundUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class XlabHelper {

    /**
     * setInGameScene writes this flag. Because it is an AtomicBoolean, a write made on one thread
     * is visible to reads on another without any locking.
     */
    public static final AtomicBoolean inGameScene = new AtomicBoolean();

    /**
     * Gravity codes passed as the gravity argument of the banner, native, square and text-button
     * calls. showXlabAd defaults to GRAVITY_BOTTOM, and the intervalNativeAd forms that take no
     * position use GRAVITY_CENTER.
     */
    public static final int GRAVITY_CENTER = 2;
    public static final int GRAVITY_TOP = 1;
    public static final int GRAVITY_BOTTOM = 3;
    public static final int GRAVITY_TOP_LEFT = 4;
    public static final int GRAVITY_TOP_RIGHT = 5;
    public static final int GRAVITY_BOTTOM_LEFT = 6;
    public static final int GRAVITY_BOTTOM_RIGHT = 7;

    public static final int GRAVITY_SPECIAL = 100;

    public static final int GRAVITY_SPECIAL_YM = 101;

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_FEED = 2;
    public static final int TYPE_TWO_AD = 3;



    /**
     * Ad type codes that showXlabAd switches on. A value of 1 takes the interstitial path and 0
     * takes the half-screen path; any other value is only logged.
     */
    public static final int TYPE_INSERT_SCREEN = 1;
    public static final int TYPE_HALF_INSERT_SCREEN = 0;

    public static final String Spot_Main_Activity = "SpotMainActivity";
    public static final String Spot_Set_Activity = "SpotSetActivity";
    public static final String Spot_Select_Activity = "SpotSelectActivity";
    public static final String Spot_Leave_Select_Activity = "SpotLeaveSelectActivity";

    public static final String Spot_Start_Play = "SpotStartPlay";
    public static final String Spot_End_Play = "SpotEndPlay";
    public static final String Spot_Start_Course = "SpotStartCourse";
    public static final String Spot_End_Course = "SpotEndCourse";

    public static final String Spot_Test = "SpotTest";

    public static String ENTICE_CLICK_TIME = "entice_click_time";
    public static String CLICK_SCREEN_NUM = "click_num";

    /**
     * Result flags that payCallBack and rewardVideoCallBack return as they are, for callers that
     * poll. This class only reads them and never resets them.
     */
    public static int iPayCallBack=0;
    public static int CallBackFlag=0;
    /**
     * The time of the last shown toast.
     */
    public static long lastShowToastTime = 0;
    /**
     * State for GetConnectNet: the time of the last real probe, the cache length in ms, and that
     * probe's result. The time starts at 0, so the first call is always far outside the window and
     * always probes.
     */
    private static long GetConnectNetCdTime = 0;
    private static int GetConnectNetCd = 5000;
    private static boolean GetConnectNetCdReturn = true;

    /**
     * Single-method callback for ad and payment results, so a lambda or method reference fits it.
     * showPayImpl supplies the native payRewarded this way.
     */
    public interface Action {
        void onReward(boolean success);
    }

    /**
     * Logs the new value before storing it in the shared inGameScene flag.
     */
    public static void setInGameScene(boolean inGameScene) {
        log("setInGameScene inGameScene: " + inGameScene);
        XlabHelper.inGameScene.set(inGameScene);
    }

    public static boolean notInShieldedArea() {
        return XlabMean.notInShieldedAreaMean();
    }

    public static String getChannelName() {
        log("getChannelName");
        return XlabMean.getChannelNameMean();
    }

    /**
     * Posts GamePlan.GamePlanA(spotName) to the UI thread after 123 ms for the exact string
     * "GameOver" and after 1 ms for any other spot. spotName must be non-null, because equals is
     * called on it before anything is posted.
     */
    public static void sendGameSpot(String spotName) {
        log("sendGameSpot" + "=" + spotName);
        long dt = 1;
        if(spotName.equals("GameOver")){
            dt = 123;
        }
        ThreadUtils.runOnUiThreadDelayed(() -> GamePlan.GamePlanA(spotName), dt);
    }

    /**
     * Logs the key and returns whatever XlabMean gives back for it, unchanged.
     */
    public static String getControlParameters(String key) {
        log("Get control parameters key = " + key);
        return XlabMean.getControlParametersMean(key);
    }


    public static void onEventRegister() {
        log("onEventRegister");
        XlabMean.onEventRegisterMean();
    }

    public static void onEventPurchase() {
        log("onEventPurchase");
        XlabMean.onEventPurchaseMean();
    }

    /**
     * Every shorter onEventCustom overload ends here. They fill in priority 0 and empty strings
     * for key and value as needed, so onEventCustom("lvl") becomes (0, "lvl", "", "").
     */
    public static void onEventCustom(int priority, String eventID, String key, String value) {
        log("onEventCustom," + "type=" + priority + ",eventID=" + eventID + ",key=" + key + ",value=" + value);
        UpEventUtil.onEventCustomMean(priority, eventID, key, value);
    }

    public static void onEventCustom(String eventID) {
        onEventCustom(0, eventID, "", "");
    }

    public static void onEventCustom(int priority, String eventID) {
        onEventCustom(priority, eventID, "", "");
    }

    public static void onEventCustom(String eventID, String key, String value) {
        onEventCustom(0, eventID, key, value);
    }


    /**
     * Logs, then hands the context to PromoSDK.init.
     */
    public static void initSDK(Context context) {
        log("initSDK");
        PromoSDK.init(context);
    }

    public static void appExit() {
        log("appExit");
        XlabMean.appExitMean();
    }

    /**
     * Passes null as the Action, so this form delivers no result callback from showPayMean.
     */
    public static void showPay(String key,String price, String name) {
        log("showPay,"+"goods="+key+",price="+price+",type="+name);
        XlabMean.showPayMean(key,price,name,null);
    }

    public static void showPay(String key,String price, String name, Action action) {
        log("showPay,"+"goods="+key+",price="+price+",type="+name+",action="+action);
        XlabMean.showPayMean(key,price,name,action);
    }

    /**
     * XlabHelper::payRewarded matches Action.onReward(boolean), so the payment outcome reaches the
     * JNI-bound payRewarded. If the native library is not loaded when the callback fires, the call
     * throws UnsatisfiedLinkError.
     */
    public static void showPayImpl(String key,String price, String name) {
        log("showPay,"+"goods="+key+",price="+price+",type="+name);
        Action a = XlabHelper::payRewarded;
        XlabMean.showPayMean(key,price,name,a);
    }

    /**
     * Returns the polled flag without changing it, so repeated calls keep seeing the same value.
     */
    public static int payCallBack() {
        log("payCallBack,iPayCallBack="+iPayCallBack);
        return iPayCallBack;
    }

    /**
     * Queries XlabMean first, then logs the answer, so the log shows the actual result.
     */
    public static boolean isRemoveAllAd() {
        boolean back = XlabMean.isRemoveAllAdMean();
        log("isRemoveAllAd,back="+back);
        return back;
    }

    public static boolean appExitWithCallBack() {
        log("appExitWithCallBack");
        return XlabMean.appExitWithCallBackMean();
    }

    public static void showAntiAddictionTips() {
        log("showAntiAddictionTips");
        XlabMean.showAntiAddictionTipsMean();
    }

    public static void showAuthenticationDialog() {
        log("showAuthenticationDialog");
        XlabMean.showAuthenticationDialogMean();
    }

    /**
     * The order changes on forwarding: gravity and type become SetButDialog(type, gravity, sx).
     */
    public static void showTextBut(int gravity, String type,String sx) {
        log("showTextBut( " + gravity + ","+type+","+sx+")");
        // The button dialog is posted after a 2000 ms delay; hideTextBut posts its hide with the
        // same delay, so a hide issued after a show runs after it.
        ThreadUtils.runOnUiThreadDelayed(() -> ChannelDialog.SetButDialog(type,gravity,sx), 2000L);
    }

    public static void showTextBut(int gravity, String type) {
        showTextBut(gravity, type,"0");
    }

    /**
     * The cast truncates the double gravity, so 3.9 becomes 3, which is GRAVITY_BOTTOM.
     */
    public static void showTextBut(double gravity, String type) {
        showTextBut((int) gravity, type,"0");
    }

    public static void showTextBut(double gravity, String type,String sx) {
        showTextBut((int) gravity, type,sx);
    }

    /**
     * text is only logged. The posted hide call is the same whatever text holds.
     */
    public static void hideTextBut(String text) {
        log("hideTextBut "+text);
        ThreadUtils.runOnUiThreadDelayed(()->ChannelDialog.HideSetBut(), 2000);
    }

    /**
     * Name and loop flag go to SoundUtils.openAssetMusics unchanged.
     */
    public static void playSound(String name,boolean isLoop) {
        log("playSound,"+"name="+name+"isLoop="+isLoop);
        SoundUtils.openAssetMusics(name,isLoop);
    }

    public static void stopSound() {
        log("stopSound");
        SoundUtils.stopAssetMusics();
    }

    /**
     * Same check with no toast.
     */
    public static boolean isRewardVideoAdLoaded(){
        return isRewardVideoAdLoaded(false);
    }

    /**
     * The "ad is preparing" toast is shown when tip is true and the ad is not loaded yet; the
     * 3000 ms window keeps repeated polling from stacking toasts.
     */
    public static boolean isRewardVideoAdLoaded(boolean tip) {
        boolean back = XlabMean.isRewardVideoAdLoadedMean();
        if(tip && !back) {
            showToast("广告正在准备！", 3000);
        }
        return back;
    }

    /**
     * Forwards the Action to XlabMean; this class does not invoke the callback itself.
     */
    public static void showRewardVideoAd(Action action) {
        log("showRewardVideoAd action: " + action);
        XlabMean.showRewardVideoAdMean(action);
    }

    public static void showRewardVideoAd(Action action,int type) {
        log("showRewardVideoAd action: " + action+",type:"+type);
        XlabMean.showRewardVideoAdMean(action,type);
    }

    /**
     * Defaults type to 1.
     */
    public static void showRewardVideoAdImpl() {
        showRewardVideoAdImpl(1);
    }

    public static void showRewardVideoAdImpl(int type) {
        log("showRewardVideoAdImpl,type="+type);
        XlabMean.showRewardVideoAdImplMean(type);
    }

    public static void showRewardVideoAd() {
        log("showRewardVideoAd");
        XlabMean.showRewardVideoAdMean();
    }

    public static void showRewardVideoAd(int type) {
        log("showRewardVideoAd,type="+type);
        XlabMean.showRewardVideoAdMean(type);
    }

    /**
     * Returns CallBackFlag without resetting it, so a caller that polls sees the same value until
     * something else changes it.
     */
    public static int rewardVideoCallBack() {
        return CallBackFlag;
    }

    /**
     * Truncates type, so 2.9 becomes 2, then uses the int overload.
     */
    public static void showRewardVideoAd(final Action action,double type) {
        showRewardVideoAd(action,(int) type);
    }

    public static void showRewardVideoAdImpl(double type) {
        showRewardVideoAdImpl((int) type);
    }

    public static void showRewardVideoAd(double type) {
        showRewardVideoAd((int) type);
    }

    /**
     * The immediate show and hide forms pass false with a zero delay as the first two arguments to
     * XlabMean. The forms that take a float delay pass true with that delay.
     */
    public static void showBannerAd(int gravity) {
        log("showBannerAd gravity: " + gravity);
        XlabMean.showBannerAdMean(false,0,gravity);
    }

    /**
     * Reaches a different showBannerAdMean overload, ordered as gravity, delay, type with no
     * boolean flag.
     */
    public static void showBannerAd(int gravity,int delay, int type) {
        log("showBannerAd="+ gravity+",delay="+delay+",type="+type);
        XlabMean.showBannerAdMean(gravity, delay, type);
    }

    public static void showBannerAd(int gravity,int delay, int type,int x,int y,int w,int h) {
        log("showBannerAd="+ gravity+",delay="+delay+",type="+type);
        XlabMean.showBannerAdMean(gravity, delay, type,x,y,w,h);
    }

    public static void hideBannerAd() {
        log("hideBannerAd");
        XlabMean.hideBannerAdMean(false,0);
    }

    public static void showBannerAd(double gravity) {
        showBannerAd((int) gravity);
    }

    /**
     * Unlike most double overloads, this one truncates each argument and calls XlabMean directly,
     * so nothing is logged.
     */
    public static void showBannerAd(double gravity,double delay, double type) {
        XlabMean.showBannerAdMean((int) gravity, (int) delay,(int) type);
    }

    public static void showBannerAd(double gravity,double delay, double type,double x,double y,double w,double h) {
        showBannerAd((int) gravity, (int) delay,(int) type,(int)x,(int)y,(int)w,(int)h);
    }

    /**
     * The float delay is forwarded as given, with the delayed flag set to true.
     */
    public static void showBannerAd(int gravity, float delay) {
        log("showBannerAd gravity: " + gravity+ ", delay: " + delay);
        XlabMean.showBannerAdMean(true, delay,gravity);
    }

    /**
     * Forwards gravity with a single margin, which the log labels as vertical.
     */
    public static void moveBanner(int gravity,int margin){
        log("moveBanner gravity: " + gravity+", verticalMargin: "+margin);
        XlabMean.moveBannerAdMean(gravity, margin);
    }

    public static void hideBannerAd(float delay) {
        log("hideBannerAd delay: "+delay);
        XlabMean.hideBannerAdMean(true,delay);
    }

    public static void show2BannerAd(int gravity) {
        log("showBanner2Ad");
        XlabMean.show2BannerAdMean(gravity);
    }

    /**
     * Defaults delay to 0 and type to 1. The next overload then adds zero x, y, w and h.
     */
    public static void showNativeAd(int gravity){
        showNativeAd(gravity,0,1);
    }

    public static void showNativeAd(int gravity,int delay,int type) {
        showNativeAd( gravity, delay, type,0,0,0,0);
    }

    public static void showNativeAd(int gravity,int delay,int type,int x,int y,int w,int h) {
        log("showNativeAd="+ gravity+",delay="+delay+",type="+type+",x="+x+",y="+y+",w="+w+",h="+h);
        XlabMean.showNativeAdMean(gravity, delay, type, x, y, w, h);
    }

    public static void hideNativeAd() {
        log("hideNativeAd");
        XlabMean.hideNativeAdMean(false,0);
    }

    public static void showSquareAd(int gravity,int delay,int type,int x,int y,int w,int h) {
        log("showSquareAd="+ gravity+",delay="+delay+",type="+type);
        XlabMean.showSquareAdMean(gravity, delay, type,x,y,w,h);
    }

    public static void hideSquareAd() {
        log("SquareAd");
        XlabMean.hideSquareAdMean(false,0);
    }

    /**
     * paras goes last, with the delay and both offsets set to 0 and the delayed flag false.
     */
    public static void showNativeAd(int gravity, String paras) {
        log("showNativeAd gravity: " + gravity+" ,paras="+paras);
        XlabMean.showNativeAdMean(false,gravity, 0,0,0,paras);
    }

    /**
     * The float delay and paras are forwarded without conversion.
     */
    public static void showNativeSquareAd(int gravity, float delay, String paras) {
        log("showNativeSquareAd gravity: " + gravity+" ,paras="+paras);
        XlabMean.showNativeSquareAdMean(gravity,delay,paras);
    }

    /**
     * Routes to showNativeBannerAdMean, with the same argument shape as showNativeSquareAd.
     */
    public static void showNativeBannerAd(int gravity, float delay, String paras) {
        log("showNativeSquareAd gravity: " + gravity+" ,paras="+paras);
        XlabMean.showNativeBannerAdMean(gravity,delay,paras);
    }

    /**
     * Routes to showNativeInsertAdMean, with the same argument shape as showNativeSquareAd.
     */
    public static void showNativeInterAd(int gravity, float delay, String paras) {
        log("showNativeSquareAd gravity: " + gravity+" ,paras="+paras);
        XlabMean.showNativeInsertAdMean(gravity,delay,paras);
    }

    /**
     * Delayed hide: the flag is true, and delay and paras are passed on as given.
     */
    public static void hideNativeAd(float delay, String paras) {
        log("hideNativeAd="+paras);
        XlabMean.hideNativeAdMean(true,delay,paras);
    }

    /**
     * Truncates gravity, then falls through to the defaults of the single-int form.
     */
    public static void showNativeAd(double gravity) {
        log("showNativeAd gravity: " + gravity);
        showNativeAd((int) gravity);
    }

    public static void showNativeAd(double gravity, double delay,double type) {
        showNativeAd((int) gravity, (int) delay,(int) type);
    }

    public static void showNativeAd(double gravity, double delay,double type,double x,double y,double w,double h) {
        showNativeAd((int) gravity, (int) delay,(int) type,(int)x,(int)y,(int)w,(int)h);
    }

    public static void showSquareAd(double gravity, double delay,double type,double x,double y,double w,double h) {
        showSquareAd((int) gravity, (int) delay,(int) type,(int)x,(int)y,(int)w,(int)h);
    }

    public static void showNativeAd(int gravity, int delay) {
        log("showNativeAd gravity: " + gravity+ ", delay: " + delay);
        // Delay goes in as int seconds converted to milliseconds (2 becomes 2000), while the float
        // overloads below forward delay as given.
        XlabMean.showNativeAdMean(false, gravity,delay*1000L,0,0,"0");
    }

    public static void showNativeAd(int gravity, float delay) {
        log("showNativeAd gravity: " + gravity+ ", delay: " + delay);
        XlabMean.showNativeAdMean(false, gravity,delay,0,0,"0");
    }

    /**
     * Uses the same seconds-to-ms conversion as the two-argument int form, so delay 3 with offsets
     * 10 and 20 reaches XlabMean as 3000, 10, 20.
     */
    public static void showNativeAd(int gravity, int delay,int xOffset,int yOffset) {
        log("showNativeAd gravity: " + gravity+ ", delay: " + delay+ ", horizontalMargin: " + xOffset+ ", verticalMargin: " + yOffset);
        XlabMean.showNativeAdMean(false, gravity,delay*1000L,xOffset,yOffset,"0");
    }

    /**
     * Here the delay is not scaled; only the offsets are passed the same way as in the int form.
     */
    public static void showNativeAd(int gravity, float delay,int xOffset,int yOffset) {
        log("showNativeAd gravity: " + gravity+ ", delay: " + delay+ ", horizontalMargin: " + xOffset+ ", verticalMargin: " + yOffset);
        XlabMean.showNativeAdMean(false, gravity,delay,xOffset,yOffset,"0");
    }

    /**
     * Delayed hide of the native ad, with the float delay unscaled.
     */
    public static void hideNativeAd(float delay) {
        log("hideNativeAd");
        XlabMean.hideNativeAdMean(true,delay);
    }

    /**
     * Queries first, then logs the actual result.
     */
    public static boolean isInterstitialAdLoaded() {
        boolean back = XlabMean.isInterstitialAdLoadedMean();
        log("isInterstitialAdLoaded: "+back);
        return back;
    }

    /**
     * Immediate show with the interval flag false and empty event name and value.
     */
    public static void showInterstitialAd() {
        log("showInterstitialAd");
        XlabMean.showInterstitialAdMean(false,0,false,"","");
    }

    /**
     * Forwards the event name and value so XlabMean receives them with the show request.
     */
    public static void showInterstitialAd(String eventName,String eventValue) {
        log("showInterstitialAd"+",eventName="+eventName+",eventValue="+eventValue);
        XlabMean.showInterstitialAdMean(false,0,false,eventName,eventValue);
    }

    /**
     * Reads InterstitialAdHelper.adCallBackFlag without resetting it.
     */
    public static int rewardInterstitialCallBack() {
        int callback = InterstitialAdHelper.adCallBackFlag;
        log("rewardInterstitialCallBack="+callback);
        return InterstitialAdHelper.adCallBackFlag;
    }

    /**
     * Always passes 1000 as the delay, with the delayed flag false.
     */
    public static void showHalfInsertScreenAd() {
        log("showHalfInsertScreenAd");
        XlabMean.showHalfInsertScreenMean(false,1000);
    }

    /**
     * Adds 1000 to v before forwarding, so v = 500 reaches XlabMean as 1500 with the delayed flag
     * true.
     */
    public static void showHalfInsertScreenAd(float v) {
        log("showHalfInsertScreenAd");
        XlabMean.showHalfInsertScreenMean(true, v+1000);
    }


    /**
     * Alias with the same behavior as showHalfInsertScreenAd.
     */
    public static void showHalfInsertScreen() {
        showHalfInsertScreenAd();
    }

    public static void showHalfInsertScreen(float v) {
        showHalfInsertScreenAd( v);
    }

    public static void showInterstitialAd(int delay) {
        log("showInterstitialAd delay: "+delay);
        // delay is seconds; the multiply uses a long literal so large values like 3000000 s do not
        // overflow int.
        XlabMean.showInterstitialAdMean( true, delay*1000L,false,"","");
    }

    /**
     * Multiplies by 1000 first, then calls the float form, which forwards without scaling again.
     * So 1.5 becomes 1500.0.
     */
    public static void showInterstitialAd(double delay) {
        log("showInterstitialAd delay: "+delay);
        showInterstitialAd( (float) (delay*1000));
    }

    /**
     * Passes the delay unscaled, unlike the int form. showXlabAd arrives here with its float
     * delay_show.
     */
    public static void showInterstitialAd(float delay) {
        log("showInterstitialAd delay: "+delay);
        XlabMean.showInterstitialAdMean( true, delay,false,"","");
    }

    /**
     * Shows with no delay and passes interval through as the third argument, with empty event
     * strings.
     */
    public static void showInterstitialAd(boolean interval) {
        log("showInterstitialAd useInterval: "+interval);
        XlabMean.showInterstitialAdMean( false, 0,interval,"","");
    }

    /**
     * Straight pass-through to XlabMean.showFeedInterstitialAdMean, with no arguments.
     */
    public static void showFeedInterstitialAd() {
        log("showFeedInterstitialAd");
        XlabMean.showFeedInterstitialAdMean();
    }

    public static void intervalNativeAd(int second,boolean doNotShowInGameScene) {
        log("intervalNativeAd intervalSecond: " + second+ ", doNotShowInGameScene: " + doNotShowInGameScene);
        // The int and double forms without a position use GRAVITY_CENTER with zero margins.
        XlabMean.intervalNativeAdMean(second,GRAVITY_CENTER,doNotShowInGameScene,0,0);
    }

    /**
     * FullScreenVideoAdTimer.start is posted to the UI thread, so it runs there even when this
     * method is called from another thread.
     */
    public static void intervalInterstitialAd(int second,boolean doNotShowInGameScene) {
        log("intervalInterstitialAd intervalSecond: " + second+ ", doNotShowInGameScene: " + doNotShowInGameScene);
        ThreadUtils.runOnUiThread(() -> FullScreenVideoAdTimer.start(second,doNotShowInGameScene));
    }

    /**
     * Same pattern as the full-screen timer, but starts HalfScreenVideoAdTimer instead.
     */
    public static void halfIntervalInterstitialAd(int second,boolean doNotShowInGameScene) {
        log("halfIntervalInterstitialAd intervalSecond: " + second+ ", doNotShowInGameScene: " + doNotShowInGameScene);
        ThreadUtils.runOnUiThread(() -> HalfScreenVideoAdTimer.start(second,doNotShowInGameScene));
    }

    /**
     * Truncates seconds, so 2.7 becomes 2, with GRAVITY_CENTER and zero margins.
     */
    public static void intervalNativeAd(double second,boolean doNotShowInGameScene) {
        log("intervalNativeAd intervalSecond: " + second+ ", doNotShowInGameScene: " + doNotShowInGameScene);
        XlabMean.intervalNativeAdMean((int) second,GRAVITY_CENTER,doNotShowInGameScene,0,0);
    }

    public static void intervalNativeAd(int second,int gravity,boolean doNotShowInGameScene) {
        log("intervalNativeAd intervalSecond: " + second+ ", gravity: " + gravity+ ", doNotShowInGameScene: " + doNotShowInGameScene);
        XlabMean.intervalNativeAdMean(second,gravity,doNotShowInGameScene,0,0);
    }

    /**
     * Full form: the interval, gravity, in-game flag and both margins go to XlabMean unchanged.
     */
    public static void intervalNativeAd(int second,int gravity, boolean doNotShowInGameScene,int x,int y) {
        log("intervalNativeAd intervalSecond: " + second+ ", gravity: " + gravity+ ", doNotShowInGameScene: " + doNotShowInGameScene+ ", horizontalMargin: "+x+", verticalMargin: "+y);
        XlabMean.intervalNativeAdMean(second,gravity,doNotShowInGameScene,x,y);
    }

    /**
     * Nearly every facade method logs through here before forwarding, so one LogUtils call traces
     * the SDK calls.
     */
    public static void log(String message){
        LogUtils.d(true , message);
    }

    public static void showToast(String t){
        // Toasts must be created on the UI thread, so the call is posted there; this overload has
        // no rate limit and does not update lastShowToastTime.
        ThreadUtils.runOnUiThread(()-> Toast.makeText(Xlab.getContext(), t, Toast.LENGTH_SHORT).show());
    }

    public static void showToast(String t,long dt){
        // lastShowToastTime holds the time of the last shown toast; with dt
        // 3000 a toast at 10000 ms blocks any other until nowTime exceeds 13000. The window is
        // shared across all callers, so one caller's toast can swallow another's message.
        long nowTime = System.currentTimeMillis();
        // skip the toast if the previous one was shown less than dt ms ago
        if(nowTime - lastShowToastTime > dt) {
            lastShowToastTime = nowTime;
            ThreadUtils.runOnUiThread(() -> Toast.makeText(Xlab.getContext(), t, Toast.LENGTH_SHORT).show());
        } else {
            log("show toast too frequently");
        }
    }

    /**
     * The time is stamped before NetCheckUtil.checkNet runs, so the window counts from when the
     * probe started. A failed probe at t=20000 makes calls up to t=24999 return false; at t=25000
     * the difference is exactly 5000, which is not below the limit, so the next call probes again.
     */
    public static boolean GetConnectNet(boolean showTip){
        LogUtils.d("GetConnectNet,"+showTip);
        boolean ret;

        long nowTime = System.currentTimeMillis();
        // Cache window: a call within GetConnectNetCd ms (5000) of the last real check returns the
        // stored result without probing again, and without showing the tip dialog even when showTip
        // is true and the cached value is false.
        if( (nowTime - GetConnectNetCdTime) < GetConnectNetCd){
            LogUtils.d("GetConnectNet,"+showTip);
            return GetConnectNetCdReturn;
        }
        GetConnectNetCdTime = nowTime;
        ret = NetCheckUtil.checkNet(null);

        // The tip dialog appears only after a fresh probe that fails.
        if(showTip && !ret){
            ActivityTracker.showNetTipsDialog();
        }

        // The cached result is saved after the tip decision; cached calls inside the window return
        // it.
        GetConnectNetCdReturn = ret;
        LogUtils.d("GetConnectNet,back="+ret);
        return ret;
    }

    /**
     * Writes the shared static AppUtils.GAME_ACTIVITY_NAME, replacing any earlier value.
     */
    public static void setGameActivityName(String activityName){
        AppUtils.GAME_ACTIVITY_NAME = activityName;
    }

    /**
     * Defaults to GRAVITY_BOTTOM and zero delays. So showXlabAd(0) ends in
     * showHalfInsertScreenMean(true, 1000.0), and showXlabAd(1) ends in
     * showInterstitialAdMean(true, 0.0, false, "", "").
     */
    public static void showXlabAd(int type){
        showXlabAd(type,GRAVITY_BOTTOM,0.0f,0.0f);
    }

    /**
     * delay_show takes the float paths: the half-screen route adds 1000 to it, and the
     * interstitial route forwards it unscaled.
     */
    public static void showXlabAd(int type,int gravity,float delay_show,float delay_close){
        log("showXlabAd,AdType="+type+",AdGravity="+gravity+",delayShow="+delay_show+",delayClose="+delay_close);
        switch (type){
            case TYPE_HALF_INSERT_SCREEN:
                showHalfInsertScreen(delay_show);
                break;
            case TYPE_INSERT_SCREEN:
                showInterstitialAd(delay_show);
                break;
            default:
                log("showXlabAd adtype error");
        }

    }

    /**
     * Implemented in native code bound through JNI. Calling either method before its native
     * library is loaded throws UnsatisfiedLinkError.
     */
    public static native void rewarded(boolean rewarded);
    public static native void payRewarded(boolean rewarded);
}
