/*
 * Launches the splash screen under Robolectric as if on a vivo phone, lets three seconds of
 * simulated time pass, and prints what is on screen without clicking anything. main runs the
 * single test through JUnitCore so it can be started as a plain program, and turns the test result
 * into the exit code. The test sets up the host first, then launches the splash. It then reports
 * the activity, any activity the splash started, and the texts of the latest dialog if it is
 * showing. printTexts collects those texts by walking the dialog's view tree depth-first.
 */
package com.gallavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavik.provider.XlabProvider;
import com.gallavik.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app the way a vivo phone would (mvn -q test-compile exec:exec@start) and prints what
 * is on screen. It clicks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status 1 when any failure was recorded, so a calling script can tell a failed run
        // from a passing one.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        // the host's part: a vivo phone, the provider created at process start, the game's library
        ShadowBuild.setManufacturer("vivo");
        Robolectric.setupContentProvider(XlabProvider.class, "com.gzcc.ggxhd.vivo.xlabprovider");
        GameNative.load();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // setup() takes the activity through create, start, resume and visible, so anything it
        // shows or posts in those steps is already in place.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The main looper runs only the tasks that fall due within these 3 s of simulated clock;
        // tasks posted for later stay queued and leave no trace in the printout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // peek, unlike get, leaves the intent queued; null means the splash has started nothing so
        // far.
        Intent next = shadowOf(splash).peekNextStartedActivity();
        System.out.println("activity: " + splash.getClass().getName() + (splash.isFinishing() ? " (finishing)" : "")
                + (next == null ? "" : ", started " + next));
        // Only the most recently created dialog is examined, and only if it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    // title, message and buttons: every shown text of the dialog, top to bottom
    private static void printTexts(View view) {
        // An invisible view is skipped together with its whole subtree, so hidden buttons and
        // empty panels print nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews too, so their labels print here, while views with empty text are
        // left out.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
