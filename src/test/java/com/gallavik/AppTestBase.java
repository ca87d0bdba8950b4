package com.gallavik;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.provider.XlabProvider;
import com.gallavik.ui.SplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part as the launcher does (a vivo phone, XlabProvider created at process start)
 * and drives the app as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startProcess() {
        // This runs before the subclasses' @Before methods, since JUnit runs superclass ones
        // first.
        ShadowBuild.setManufacturer("vivo");
        Robolectric.setupContentProvider(XlabProvider.class, "com.gzcc.ggxhd.vivo.xlabprovider");
    }

    public static void idle(long ms) {
        // This moves only Robolectric's main-looper clock, running the posted tasks that fall due.
        // No real time passes.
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
        // On an earlier agreement no dialog shows, so the click is skipped.
        if (agreement != null && agreement.isShowing()) {
            agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Nine seconds of looper time for the splash to finish and start the game.
        idle(9000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opened no game", next);
        // Built from the splash's own intent so that its extras arrive.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** {"data":"[{param_key,param_value},...]"}, the array encoded as a string as the backstage sends it. */
    static String backstage(String... keyValues) {
        try {
            JSONArray list = new JSONArray();
            // Arguments come in key, value pairs. An odd count runs past the end and surfaces as
            // an AssertionError.
            for (int i = 0; i < keyValues.length; i += 2) {
                list.put(new JSONObject().put("param_key", keyValues[i]).put("param_value", keyValues[i + 1]));
            }
            // data holds the array as a string, e.g.
            // {"data":"[{\"param_key\":\"NTV_CD\",\"param_value\":\"5\"}]"}.
            return new JSONObject().put("data", list.toString()).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The first visible TextView under root whose text starts with prefix, or null. */
    static TextView findText(View root, String prefix) {
        // An invisible view hides its whole subtree. The search is depth-first and takes the first
        // match.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), prefix);
            if (found != null) return found;
        }
        return null;
    }

    /** Ad views (the stand-ins' framed views) whose label starts with label, in the activity's content. */
    static List<View> ads(Activity activity, String label) {
        List<View> found = new ArrayList<>();
        collect(activity.findViewById(android.R.id.content), label, found);
        return found;
    }

    private static void collect(View v, String label, List<View> found) {
        // isShown also checks the ancestors. The match's parent, the framed view, is collected.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(label) && v.isShown()) {
            found.add((View) v.getParent());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), label, found);
            }
        }
    }

    /** Picks a demo screen entry and presses its button. */
    static void demo(MainActivity game, int spinner, int button, int position) {
        ((Spinner) game.findViewById(spinner)).setSelection(position);
        // The idle lets the selection reach its listener before the click.
        idle(10);
        game.findViewById(button).performClick();
    }

    /** A dialog button's click reaches its listener through the main looper. */
    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // idle(0) runs what is already posted without moving the clock.
        idle(0);
    }

    /** The last dialog on screen with that title (others, e.g. the no-network dialog, may be up too). */
    static AlertDialog shownDialog(String title) {
        AlertDialog found = null;
        // Each match overwrites the last, so the newest dialog with that title wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog
                    && shadowOf((AlertDialog) d).getTitle().toString().startsWith(title)) {
                found = (AlertDialog) d;
            }
        }
        return found;
    }

    /** The message ("广告位 " + position id) of the interstitial stand-in's dialog on screen. */
    static String shownAd() {
        AlertDialog ad = shownDialog("插屏广告");
        return ad == null ? null : shadowOf(ad).getMessage().toString();
    }

    /** Closes the shown dialog with that title by its button, as the user does. */
    static void close(String title) {
        AlertDialog d = shownDialog(title);
        assertNotNull(title + " on screen", d);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** Lets XlabMean's 500 ms real-time throttle pass before the same call is made again. */
    static void pastThrottle() throws InterruptedException {
        // A real sleep, because idle() does not move the clock this throttle reads.
        Thread.sleep(600);
    }
}
