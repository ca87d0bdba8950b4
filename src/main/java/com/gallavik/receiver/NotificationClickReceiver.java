package com.gallavik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallavik.utils.LogUtils;

/**
 * Click on the permanent notification: opens the app through its launcher intent.
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationClickReceiver.";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(TAG + "onReceive");
        // null when the package has no launcher activity. The click then only logs.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            LogUtils.e(TAG + "no launch intent");
            return;
        }
        // A receiver has no task of its own, so the activity needs a new one.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A launcher intent with a new task brings an existing task of the app to the front, as a
        // home-screen tap does.
        context.startActivity(launchIntent);
    }
}
