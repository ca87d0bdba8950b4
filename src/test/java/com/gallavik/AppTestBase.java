package com.gallavik;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.provider.XlabProvider;
import com.gallavik.ui.SplashActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;

/**
 * Does the host's part as the launcher does (a vivo phone, XlabProvider created at process start)
 * and drives the app as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startProcess() {
        ShadowBuild.setManufacturer("vivo");
        Robolectric.setupContentProvider(XlabProvider.class, "com.gzcc.ggxhd.vivo.xlabprovider");
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static ActivityController<SplashActivity> launchSplash() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        idle(100);
        return splash;
    }

    /** Launches, agrees to the privacy dialog and returns the game activity the splash opens. */
    public static MainActivity startGame() {
        SplashActivity splash = launchSplash().get();
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        if (agreement != null && agreement.isShowing()) {
            agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        idle(9000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opened no game", next);
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }
}
