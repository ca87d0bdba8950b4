package com.gallavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.gallavik.backstage.backstageControl;
import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.ui.SplashActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Start-up and the game screen's own jobs: privacy agreement, splash, back key, network watch,
 * feed splash, login, exit and the compliance dialogs.
 * Names sort the back-key test first: ActivityTracker's "game opened" flag lasts for the process,
 * and only before the first game start does the 8 s timeout reach the game-over check.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartUpTest extends AppTestBase {

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog dialog) {
        // String.valueOf turns a missing title into "null" instead of throwing, so the assertion
        // fails with a readable message.
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    private static Intent nextStarted(Activity activity) {
        // This consumes the queued intent. A second call returns the next started activity, or
        // null, and never the same one twice.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void goOffline() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The active network stays present but DISCONNECTED, so a check on connectivity sees the
        // device as offline.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    // Back on the splash asks first; "退出游戏。" ends the splash and the start-up does not open the game.
    @Test
    public void aBackKeyOnSplashConfirmsAndExitEndsTheStart() {
        SplashActivity splash = launchSplash().get();
        // The privacy agreement must be accepted before the splash ad and the later start-up steps
        // run.
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        idle(3500);

        splash.onBackPressed();
        AlertDialog confirm = latestDialog();
        assertTrue(confirm.isShowing());
        assertEquals("温馨提示", title(confirm));
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        // The positive button on the back confirmation keeps the splash running.
        assertFalse(splash.isFinishing());

        splash.onBackPressed();
        AlertDialog again = latestDialog();
        assertEquals("退出游戏。", again.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        click(again, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        // This is a static flag, set by the exit choice, and it stays set for the rest of the
        // process.
        assertTrue(SplashActivity.SPLASH_ACTIVITY_IS_GAMEOVER);

        // 9000 ms passes the 8 s timeout, which would otherwise hand over to the game.
        idle(9000);
        assertNull(nextStarted(splash));
    }

    // Privacy agreement on first launch, splash ad, game; a second start skips the dialog.
    @Test
    public void firstLaunchAsksPrivacyThenOpensGameAndSecondStartSkipsIt() {
        SplashActivity splash = launchSplash().get();
        assertNotNull(((ImageView) splash.findViewById(R.id.iv_icon)).getDrawable());
        AlertDialog agreement = latestDialog();
        assertTrue(agreement.isShowing());
        assertEquals("用户协议与隐私政策", title(agreement));
        click(agreement, AlertDialog.BUTTON_POSITIVE);

        idle(3500);
        // the vivo splash ad covers the splash screen
        assertNotNull(findText(splash.getWindow().getDecorView(), "跳过"));
        // The game may only start after the ad dismisses: 3.5 s + 5 s.
        assertNull(nextStarted(splash));
        idle(5000);
        Intent game = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // If the count stays the same, no agreement dialog was shown on the second start.
        int dialogs = ShadowDialog.getShownDialogs().size();
        SplashActivity second = launchSplash().get();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        idle(9000);
        assertEquals(MainActivity.class.getName(), nextStarted(second).getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    // Disagree closes the app; nothing else starts.
    @Test
    public void disagreeClosesTheSplash() {
        SplashActivity splash = launchSplash().get();
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        idle(9000);
        assertNull(nextStarted(splash));
    }

    // Offline with the game in front: toast and dialog 5 s after launch; "我知道了" checks again, "退出游戏" finishes.
    @Test
    public void noNetworkShowsTipsAndExitFinishes() {
        MainActivity main = startGame();
        goOffline();
        idle(5000);
        assertEquals("网络异常，请重新检查网络！", ShadowToast.getTextOfLatestToast());
        AlertDialog tips = latestDialog();
        assertTrue(tips.isShowing());
        assertEquals("温馨提示：", title(tips));

        click(tips, AlertDialog.BUTTON_POSITIVE);
        AlertDialog again = latestDialog();
        assertTrue(again != tips && again.isShowing());

        click(again, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    // The remote setting not_net_can_play turns the watch off.
    @Test
    public void noNetworkWatchOffWhenNotNetCanPlay() {
        SplashActivity splash = launchSplash().get();
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // The setting is stored after the agreement, so it replaces the defaults the start-up
        // saved.
        backstageControl.saveControlData(backstage("is_use_umeng_control", "0", "not_net_can_play", "1"));
        goOffline();
        idle(20000);
        // The game still opens after 20 s offline, and the missing toast shows the watch never
        // fired.
        assertNotNull(nextStarted(splash));
        assertNull(ShadowToast.getLatestToast());
    }

    // With is_show_feed_splash=1 a feed ad shows over the splash; closing it opens the game,
    // on a second start in the same process too.
    @Test
    public void feedSplashShowsOverSplashAndCloseOpensGame() {
        SplashActivity splash = launchSplash().get();
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // The second pass checks that the feed splash still works on a later start in the same
        // process.
        for (int start = 1; start <= 2; start++) {
            if (start == 2) {
                splash = launchSplash().get();
            }
            // the remote setting arrives after the start-up has stored its defaults
            backstageControl.saveControlData(backstage("is_use_umeng_control", "0", "is_show_feed_splash", "1"));
            // 9000 ms passes the point where the game opens without a feed splash, so an open game
            // would show up here.
            idle(9000);
            assertNull(nextStarted(splash));
            assertFalse(splash.isFinishing());

            View close = findText(splash.getWindow().getDecorView(), "关闭");
            assertNotNull("feed ad over splash " + start, close);
            close.performClick();
            idle(100);
            assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
            assertTrue(splash.isFinishing());
        }
    }

    // The vivo login runs 1.5 s after the game opens; the Demo Login button signs in again.
    @Test
    public void loginAfterGameOpensAndFromDemoButton() {
        // This static flag lives for the whole process, so it is reset before each check. A true
        // value then comes from this login.
        Constants.PREF_IS_LOGIN_SUCCESS = false;
        MainActivity main = startGame();
        idle(1500);
        assertTrue(Constants.PREF_IS_LOGIN_SUCCESS);

        Constants.PREF_IS_LOGIN_SUCCESS = false;
        main.findViewById(com.gallavik.hcrzzrr.R.id.btn_login).performClick();
        idle(100);
        assertTrue(Constants.PREF_IS_LOGIN_SUCCESS);
    }

    // Demo Exit and Back show the vivo exit dialog; cancel keeps the game, confirm finishes it.
    @Test
    public void exitDialogCancelKeepsAndConfirmFinishes() throws InterruptedException {
        MainActivity main = startGame();
        main.findViewById(com.gallavik.hcrzzrr.R.id.btn_exit).performClick();
        AlertDialog exit = latestDialog();
        assertTrue(exit.isShowing());
        assertEquals("退出游戏", title(exit));
        click(exit, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());

        // PromoSDK.appExit keeps time by the wall clock. Robolectric idling does not advance it,
        // so only a real sleep gets past the 200 ms guard.
        Thread.sleep(250); // PromoSDK.appExit ignores calls within 200 ms (real time)
        main.onBackPressed();
        AlertDialog back = latestDialog();
        assertTrue(back != exit && back.isShowing());
        click(back, AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    // Anti-addiction tips once per install; the real-name dialog refuses empty fields, then not again.
    @Test
    public void complianceDialogsOnGameOpen() {
        startGame();
        // idle(0) runs only tasks that are already due, which brings up the anti-addiction tips.
        idle(0);
        AlertDialog tips = latestDialog();
        assertEquals("健康游戏忠告", title(tips));
        click(tips, AlertDialog.BUTTON_POSITIVE);
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Calling it again shows nothing, because the tips are shown once per install.
        XlabHelper.showAntiAddictionTips();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // The real-name dialog follows the tips 1 s later.
        idle(1000);
        AlertDialog auth = latestDialog();
        assertEquals("实名认证", title(auth));
        click(auth, AlertDialog.BUTTON_POSITIVE);
        assertEquals("请输入姓名和身份证号码", ShadowToast.getTextOfLatestToast());
        assertTrue(auth.isShowing());

        // The custom view's first child holds the form: the name field at index 0 and the ID
        // number at index 1.
        ViewGroup form = (ViewGroup) ((ViewGroup) auth.findViewById(android.R.id.custom)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("张三");
        ((EditText) form.getChildAt(1)).setText("110101199001011234");
        click(auth, AlertDialog.BUTTON_POSITIVE);
        assertFalse(auth.isShowing());

        dialogs = ShadowDialog.getShownDialogs().size();
        XlabHelper.showAuthenticationDialog();
        // 1.5 s gives any delayed dialog time to appear before the count is compared.
        idle(1500);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
