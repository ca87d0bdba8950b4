package com.gallavik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallavik.service.PermanentService;
import com.gallavik.utils.LogUtils;

/**
 * The permanent notification was swiped away: restarts PermanentService so it posts the
 * notification again.
 */
public class NotificationDeleteReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationDeleteReceiver.";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(TAG + "onReceive");
        // Any exception while stopping or starting is only logged. The notification then stays
        // gone until the service is started again.
        try {
            // The notification is posted in PermanentService.onCreate, so the running service is
            // stopped and a new one started. alive is cleared here because the old onDestroy has
            // not run yet, and startService returns early while it is set.
            context.stopService(new Intent(context, PermanentService.class));
            PermanentService.alive.set(false);
            PermanentService.startService(context);
        } catch (Exception e) {
            LogUtils.e(TAG + "restart service error,e=" + e);
        }
    }
}
