package com.gallavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallavik.backstage.backstageControl;
import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.hcrzzrr.R;
import com.gallavik.ui.ChannelDialog;
import com.gallavik.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * ChannelDialog's text buttons on the game. Its own class: the show_text_but setting is
 * acted on once per process, at the first hand-over to the game.
 */
public class TextButtonTest extends AppTestBase {

    /**
     * The expected link is this prefix followed by the app name.
     */
    private static final String PRIVACY = "https://static.example/pages/privacy-policy-v2.html?name=";

    @Test
    public void textButtonsOpenSettingsAndLinks() {
        // the backstage answers during the splash, after the start-up stored the defaults:
        // show_text_but 9200 = 9 s after the game opens, centred (2), set/more buttons (type 0)
        ActivityController<SplashActivity> splash = launchSplash();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        backstageControl.saveControlData(backstage("is_use_umeng_control", "0", "show_text_but", "9200"));
        // 9000 ms brings the start-up to the hand-over, where the started game intent is queued.
        idle(9000);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        MainActivity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Before the 9 s delay there is no text button on the game screen.
        assertNull(game.findViewById(R.id.set_but));
        // 12 s passes the 9 s delay from the setting 9200.
        idle(12000);

        View setBut = game.findViewById(R.id.set_but);
        assertNotNull(setBut);
        assertEquals(View.VISIBLE, game.findViewById(R.id.oppo_but_layout).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.gromore_but_layout).getVisibility());
        // The button layout's grandparent is the bar, and its gravity comes from the setting's
        // centre digit.
        View bar = (View) game.findViewById(R.id.oppo_but_layout).getParent().getParent();
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) bar.getLayoutParams()).gravity);

        // Set: QQ text, privacy link (browser), close
        setBut.performClick();
        assertEquals("客服QQ：10000001", ((TextView) game.findViewById(R.id.kefu_qq)).getText().toString());
        Intent link = clickAndGetStarted(game.findViewById(R.id.ys_but));
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(PRIVACY + "Xlab Demo", link.getData().toString());
        game.findViewById(R.id.closeIv).performClick();
        assertNull(game.findViewById(R.id.kefu_qq));

        // Demo Test 01: the agreement and privacy buttons replace the bar after 2 s
        game.findViewById(R.id.btn_test_01).performClick();
        idle(2000);
        assertEquals(View.GONE, game.findViewById(R.id.oppo_but_layout).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.gromore_but_layout).getVisibility());
        link = clickAndGetStarted(game.findViewById(R.id.use_but));
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getData().toString().contains("用户协议"));
        assertEquals(PRIVACY + "Xlab Demo",
                clickAndGetStarted(game.findViewById(R.id.privacy_but)).getData().toString());

        // a hide right after a show leaves no button
        game.findViewById(R.id.btn_test_01).performClick();
        // The hide comes before the 2 s show delay ends, so the button is never added.
        XlabHelper.hideTextBut("1");
        idle(2000);
        assertNull(game.findViewById(R.id.use_but));

        // the tips dialog goes away with its OK button
        ChannelDialog.TipsDialog("");
        game.findViewById(R.id.ok_but).performClick();
        assertNull(game.findViewById(R.id.ok_but));
    }

    private static Intent clickAndGetStarted(View view) {
        // This drains every queued intent, so the intent read after the click is the click's own.
        // The empty body is what the loop needs.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what the start-up started
        }
        view.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }
}
