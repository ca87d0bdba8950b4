/*
 * Runs a foreground service that shows a custom notification. startService sends a start intent
 * only while alive is false. onCreate builds the notification and promotes the service to
 * foreground, onStartCommand sets alive, and onDestroy clears it. Because alive becomes true only
 * in onStartCommand, two startService calls made before the first command arrives can both send
 * intents.
 */
package com.gallavik.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.gallavik.R;
import com.gallavik.ad.AdUtils;
import com.gallavik.receiver.NotificationClickReceiver;
import com.gallavik.receiver.NotificationDeleteReceiver;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.NotificationUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class PermanentService extends Service {

    public static AtomicBoolean alive = new AtomicBoolean();

    public static void startService(Context context) {
        LogUtils.d("startService");
        if (alive.get()) return;
        Intent intent = new Intent(context, PermanentService.class);
        // From Android 8 a background start needs startForegroundService, and the service must
        // then call startForeground soon after; onCreate does that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);//启动前台服务
        } else {
            context.startService(intent);//启动普通服务
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service's hashCode serves as the notification id and is passed to startForeground
        // again, so both refer to one notification.
        NotificationUtils.notify(hashCode(), builder -> {
            builder.setSmallIcon(R.drawable.ic_small_icon);
            if (AdUtils.isOutChannel()) {
                builder.setCustomContentView(new RemoteViews(this.getPackageName(), R.layout.layout_notification_huawei));
            } else {
                builder.setCustomContentView(new RemoteViews(this.getPackageName(), R.layout.layout_notification));
            }

            // Request code 1 for the click broadcast and hashCode for the delete broadcast keep
            // the two PendingIntents distinct. FLAG_IMMUTABLE is required when targeting Android
            // 12 or later.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, new Intent(this, NotificationClickReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
            Intent deleteIntent = new Intent(this, NotificationDeleteReceiver.class);
            PendingIntent deleteIntentCall = PendingIntent.getBroadcast(this, this.hashCode(), deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setDeleteIntent(deleteIntentCall);
            // From Android 10 the three-argument startForeground declares a service type, here
            // location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(hashCode(), builder.build(),
                    android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(hashCode(), builder.build());
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        alive.set(true);
        // START_STICKY asks the system to restart the service after a kill. That restart delivers
        // a null intent, which this method ignores.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        alive.set(false);
    }
}
