package com.gallavik.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.gallavik.Xlab;

import java.util.function.Consumer;

public class NotificationUtils {
    private static final String TAG = "NotificationUtils.";
    private static final String CHANNEL_ID = "xlab";

    /**
     * Builds a notification on the app's channel, lets the caller fill the builder in, then posts
     * it under id. From Android O the channel is created first (creating it again is a no-op).
     */
    public static void notify(int id, Consumer<Notification.Builder> consumer) {
        Context context = Xlab.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance: the permanent notification makes no sound.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, AppUtils.getAppName(),
                    NotificationManager.IMPORTANCE_LOW);
            // Runs on every notify, so the channel always exists before the builder below uses its
            // id.
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The caller fills in the content here; without a small icon the system will not show the
        // notification.
        consumer.accept(builder);
        LogUtils.d(TAG + "notify,id=" + id);
        // Posting again with the same id replaces the earlier notification instead of adding a
        // second one.
        manager.notify(id, builder.build());
    }
}
