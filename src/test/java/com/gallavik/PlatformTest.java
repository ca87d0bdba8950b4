package com.gallavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.receiver.NotificationClickReceiver;
import com.gallavik.receiver.NotificationDeleteReceiver;
import com.gallavik.service.PermanentService;
import com.gallavik.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The permanent notification and the demo screen's extras.
 */
public class PlatformTest extends AppTestBase {

    // Xlab.init starts the service; it posts the custom notification; click opens the app, delete brings it back.
    @Test
    public void permanentNotificationOpensAppAndComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // Xlab.init runs while the Application is created, so its service is the first one
        // started.
        Intent started = shadowApp.getNextStartedService();
        assertEquals(PermanentService.class.getName(), started.getComponent().getClassName());

        ServiceController<PermanentService> service = Robolectric.buildService(PermanentService.class, started)
                .create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(R.layout.layout_notification, notification.contentView.getLayoutId());

        // Android 12+ refuses a PendingIntent without FLAG_IMMUTABLE or FLAG_MUTABLE from an app
        // targeting 31+ (the service would crash on create); Robolectric does not check it.
        int mutability = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE;
        assertTrue((shadowOf(notification.contentIntent).getFlags() & mutability) != 0);
        assertTrue((shadowOf(notification.deleteIntent).getFlags() & mutability) != 0);

        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isBroadcast());
        assertEquals(NotificationClickReceiver.class.getName(), click.getComponent().getClassName());
        // onReceive is called directly, as the system would call it when the notification is
        // clicked.
        new NotificationClickReceiver().onReceive(app, click);
        Intent opened = shadowApp.getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK, since there
        // is no activity task to join.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Intent delete = shadowOf(notification.deleteIntent).getSavedIntent();
        assertEquals(NotificationDeleteReceiver.class.getName(), delete.getComponent().getClassName());
        new NotificationDeleteReceiver().onReceive(app, delete);
        // Dismissing the notification starts the service again, which posts it anew.
        assertEquals(PermanentService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }

    // Crash throws; Copy Android id puts the id on the clipboard with a toast; the ABIs are shown.
    @Test
    public void demoExtras() {
        MainActivity main = startGame();
        // The exception from the click handler reaches the caller of performClick.
        assertThrows(IllegalArgumentException.class,
                () -> main.findViewById(com.gallavik.hcrzzrr.R.id.btn_crash).performClick());

        // the phone's id; Android answers Settings.System reads of android_id from Settings.Secure,
        // Robolectric does not, so the id is also put where the demo reads it
        String androidId = "9774d56d682e549c";
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        Settings.System.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        main.findViewById(com.gallavik.hcrzzrr.R.id.btn_get_and_copy_android).performClick();
        assertEquals("Android id已复制：" + androidId, ShadowToast.getTextOfLatestToast());
        ClipboardManager cm = main.getSystemService(ClipboardManager.class);
        assertEquals(androidId, cm.getPrimaryClip().getItemAt(0).getText().toString());

        String abis = ((TextView) main.findViewById(com.gallavik.hcrzzrr.R.id.tv_framework)).getText().toString();
        // The shown text includes at least the device's first supported ABI.
        assertTrue(abis, abis.contains(Build.SUPPORTED_ABIS[0]));
    }
}
