package com.gallavik.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.gallavik.Config;
import com.gallavik.Xlab;

/**
 * Package and activity information of the host app, read from the PackageManager.
 */
public class AppUtils {
    /**
     * Each log line starts with this prefix, so lines from this class can be picked out under the
     * shared "xlab" tag.
     */
    private static final String TAG = "AppUtils.";

    // Set by the game through XlabHelper.setGameActivityName; wins over the manifest value.
    public static String GAME_ACTIVITY_NAME = "";

    /**
     * The game activity's class name: the one the game set, else the AS_GAME_ACTIVITY meta-data
     * ("" when neither is there).
     */
    public static String getUnityActivityName() {
        if (!GAME_ACTIVITY_NAME.isEmpty()) {
            return GAME_ACTIVITY_NAME;
        }
        return Config.getId("AS_GAME_ACTIVITY");
    }

    /**
     * The screenOrientation the manifest declares for the game activity, or
     * SCREEN_ORIENTATION_UNSPECIFIED when the activity is not found.
     */
    public static int getUnityActivityScreenOrientation() {
        Context context = Xlab.getContext();
        try {
            ActivityInfo info = context.getPackageManager()
                    .getActivityInfo(new ComponentName(context, getUnityActivityName()), 0);
            // One of the ActivityInfo.SCREEN_ORIENTATION_* constants, such as
            // SCREEN_ORIENTATION_LANDSCAPE.
            return info.screenOrientation;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG + "getUnityActivityScreenOrientation error,e=" + e);
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }

    // The application label; "0" when it cannot be read.
    public static String getAppName() {
        Context context = Xlab.getContext();
        PackageInfo info = getPackageInfo(context);
        // A missing package record and a record without applicationInfo both give "0".
        if (info == null || info.applicationInfo == null) {
            return "0";
        }
        CharSequence label = info.applicationInfo.loadLabel(context.getPackageManager());
        return label == null ? "0" : label.toString();
    }

    /**
     * The manifest version code; 0 when the package info cannot be read.
     */
    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo(Xlab.getContext());
        return info == null ? 0 : info.versionCode;
    }

    // Install time in ms; 0 when unknown.
    public static long getFirstInstallTime(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.firstInstallTime;
    }

    /**
     * Reads the current configuration, so the answer changes after a rotation; any orientation
     * other than portrait gives false.
     */
    public static boolean getIsPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Looks up the app's own package; it returns null and logs instead of throwing, so every
     * caller must check for null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG + "getPackageInfo error,e=" + e);
            return null;
        }
    }
}
