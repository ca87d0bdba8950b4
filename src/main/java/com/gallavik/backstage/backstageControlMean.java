/*
 * Turns two remote settings into delayed main-thread UI actions: an encoded integer drives a text
 * button, and an underscore-separated string drives a timer tip.
 */
package com.gallavik.backstage;

import com.gallavik.XlabHelper;
import com.gallavik.ad.TimerAdTips;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

public class backstageControlMean {
    private static final String TAG = "backstageControlMean.";

    /**
     * One-shot guard: the first show_text_but call clears it, so later calls do nothing, even when
     * the first value was too small to show anything.
     */
    private static boolean showTextButFlag = true;

    /**
     * Unknown keys are ignored. For "show_text_but" the integer showTextButSetting argument, not value,
     * is what gets decoded. The switch throws if key is null.
     */
    public static void ControlMean(String key, String value, int showTextButSetting) {

        switch (key) {
            case "show_text_but":

                exeShowTextBut(showTextButSetting);

                break;

            case "timer_ad_tips":

                exeTimerAdTips(value);

                break;
        }
    }

    /**
     * Reads value as decimal digits. For example, 5213 gives delay 5, gravity 2, type 1 and colour
     * 3, and the button shows after 5000 ms. Values below 100 show nothing. From 10000 up, all the
     * leading digits go into delay, so 12345 waits 12 s.
     */
    private static void exeShowTextBut(int value) {
        if (showTextButFlag) {
            showTextButFlag = false;

            if (value >= 100) {
                int delay = value / 1000;
                value -= delay * 1000;
                int gravity = value / 100;
                value -= gravity * 100;
                int type = value / 10;
                value -= type * 10;
                int colour = value;

                ThreadUtils.runOnUiThreadDelayed(() -> {
                    LogUtils.d(TAG + "ShowTextBut" + " delay is " + delay + "," +
                            "gravity is " + gravity + "," + "type is " + type + "," + "colour is " + colour);
                    XlabHelper.showTextBut(gravity, type + "", colour + "");
                }, delay * 1000);
            }
        }
    }

    /**
     * value must be "cd_gravity_colour" with three integer parts; for example, "30_2_1" gives cd
     * 30, gravity 2 and colour 1. Fewer than three parts, or a non-number, throws.
     */
    public static void exeTimerAdTips(String value) {
        if (!value.contains("_")) {
            LogUtils.d("TimerAdTips." + "value error,need _");
            return;
        }

        int cd = Integer.parseInt(value.split("_")[0]);
        int gravity = Integer.parseInt(value.split("_")[1]);
        int colour = Integer.parseInt(value.split("_")[2]);

        LogUtils.d("TimerAdTips." + "time=" + cd + "," + "type=" + gravity);

        ThreadUtils.runOnUiThreadDelayed(() -> {
            TimerAdTips.start(gravity, cd, colour, XlabHelper.TYPE_FEED);
        }, 100);
    }
}
