package com.gallavik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

/**
 * Start-up on another maker's phone, in a process of its own: once initialised on a vivo
 * phone, the ad SDK stays so for the process.
 */
public class OtherMakerStartUpTest extends AppTestBase {

    // the ad SDK stays off, and each start goes on to the game when the splash ad fails, well
    // before the 8 s timeout
    @Test
    public void eachStartOpensTheGameWithoutTheSplashAd() {
        // Set before the splash is launched, so that every start-up check sees the other maker.
        ShadowBuild.setManufacturer("Xiaomi");
        for (int start = 1; start <= 2; start++) {
            SplashActivity splash = launchSplash().get();
            AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
            // The agreement dialog may show only on the first start, so it is clicked only when
            // showing.
            if (agreement != null && agreement.isShowing()) {
                click(agreement, AlertDialog.BUTTON_POSITIVE);
            }
            // 4500 ms is well under the 8 s timeout, so the game opening here means the failed
            // splash ad led on to it.
            idle(4500);
            assertEquals("start " + start, MainActivity.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
