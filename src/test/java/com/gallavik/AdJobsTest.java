/*
 * Robolectric tests that start the game activity, drive it through its spinners and buttons or
 * direct XlabHelper calls, and then check where each ad view lands. Ad views are found by label
 * with the base class's ads lookup, and placement is read from the layout params of the container
 * sitting directly in the content view. Backstage settings saved mid-test move native and feed ads
 * into AdBaseActivity, whose start is caught from the shadowed game and built by hand.
 */
package com.gallavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.backstage.backstageControl;
import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.hcrzzrr.R;
import com.gallavik.ui.AdBaseActivity;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads the game shows on demand, in the game activity after a normal start-up.
 * The full-screen ones are in FullScreenAdsTest.
 */
public class AdJobsTest extends AppTestBase {

    /**
     * Labels handed to ads to pick out banner, native and feed views.
     */
    private static final String BANNER = "横幅广告";
    private static final String NATIVE = "原生广告 native";
    private static final String FEED = "原生广告 feed";

    /** The placement of the helper's container that holds the ad view (the child of the content). */
    static FrameLayout.LayoutParams slot(View ad) {
        View v = ad;
        // Climbs until the parent is the content view, so the result is the outermost container
        // the helper added, not the ad view itself, whose own params may differ.
        while (((View) v.getParent()).getId() != android.R.id.content) {
            v = (View) v.getParent();
        }
        return (FrameLayout.LayoutParams) v.getLayoutParams();
    }

    static FrameLayout.LayoutParams only(Activity activity, String label) {
        List<View> found = ads(activity, label);
        // Failing on a count other than one, rather than taking the first match, catches a helper
        // that added the same ad twice.
        assertEquals(label + " views", 1, found.size());
        return slot(found.get(0));
    }

    /** Distance on screen from the ad view's bottom edge to the bottom of the activity's content. */
    static int gapBelow(View ad) {
        View content = ad.getRootView().findViewById(android.R.id.content);
        int[] a = new int[2];
        int[] c = new int[2];
        ad.getLocationInWindow(a);
        content.getLocationInWindow(c);
        // c[1] plus the content height is the content's bottom and a[1] plus the ad height is the
        // ad's; with content at 0 and 1920 high and a 150 high ad at 1770, the gap is 0.
        return c[1] + content.getHeight() - a[1] - ad.getHeight();
    }

    static int gapAbove(View ad) {
        int[] a = new int[2];
        int[] c = new int[2];
        ad.getLocationInWindow(a);
        ad.getRootView().findViewById(android.R.id.content).getLocationInWindow(c);
        // Top edges only: an ad at window y 210 under content that also starts at 210 gives 0.
        return a[1] - c[1];
    }

    @Test
    public void bannersAtTheAskedGravityAndHideRemovesThem() throws InterruptedException {
        MainActivity game = startGame();
        // Show with spinner item 0 puts up the plain banner, expected bottom-centre before any
        // call moves it.
        demo(game, R.id.spinner_show, R.id.btn_show, 0);
        idle(300);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, only(game, BANNER).gravity);

        // Side 1 moves the banner to the top, with the 20 passed turned into dp for the top
        // margin.
        XlabHelper.moveBanner(1, 20);
        idle(10);
        FrameLayout.LayoutParams moved = only(game, BANNER);
        assertEquals(Gravity.TOP | Gravity.CENTER, moved.gravity);
        assertEquals(SizeUtils.dp2px(20), moved.topMargin);

        // type 2: the game spot ShowFeedBottomBannerAd -> FeedAdHelper4's feed view at the bottom
        demo(game, R.id.spinner_show, R.id.btn_show, 1);
        idle(300);
        only(game, FEED);
        // Measured while the view still exists, since the hide below removes it.
        int feedGap = gapBelow(ads(game, FEED).get(0));

        demo(game, R.id.spinner_hide, R.id.btn_hide, 0);
        idle(300);
        assertTrue(ads(game, BANNER).isEmpty());
        assertTrue(ads(game, FEED).isEmpty());
        assertEquals("feed banner on the bottom edge", 0, feedGap);

        // Show acts on the show spinner's choice (1, the feed banner), not on Hide's (0, the banner)
        pastThrottle();
        game.findViewById(R.id.btn_show).performClick();
        idle(300);
        // Still no banner: the show spinner holds item 1, so only the feed banner comes back.
        assertTrue(ads(game, BANNER).isEmpty());

        // Two banners are expected, one in each top corner; their order in the list is not relied
        // on.
        XlabHelper.show2BannerAd(1);
        idle(300);
        List<Integer> sides = new ArrayList<>();
        for (View banner : ads(game, BANNER)) {
            sides.add(slot(banner).gravity);
        }
        assertEquals(2, sides.size());
        assertTrue(sides.contains(Gravity.START | Gravity.TOP));
        assertTrue(sides.contains(Gravity.END | Gravity.TOP));
    }

    @Test
    public void nativeAdsInTheGameOrInAdBaseActivity() {
        MainActivity game = startGame();
        demo(game, R.id.spinner_show, R.id.btn_show, 3);
        idle(100);
        assertEquals(Gravity.CENTER, only(game, NATIVE).gravity);
        // peek leaves any intent queued; null here means the in-game native ad started no
        // activity.
        assertNull(shadowOf(game).peekNextStartedActivity());
        demo(game, R.id.spinner_hide, R.id.btn_hide, 1);
        idle(100);
        assertTrue(ads(game, NATIVE).isEmpty());

        // type 2 goes through the feed spot ShowFeedNativeAd to FeedAdHelper
        XlabHelper.showNativeAd(2, 0, 2);
        idle(100);
        assertEquals(Gravity.CENTER, only(game, FEED).gravity);

        // Saving native_use_dialog as 1 moves the next native ad into AdBaseActivity, as the
        // checks below show.
        backstageControl.saveControlData(backstage("is_use_umeng_control", "0",
                "native_use_dialog", "1", "NTV_CD", "0"));
        XlabHelper.showNativeAd(2, 0, 1);
        // Three seconds of idling lets the request reach its activity start before the intent is
        // taken.
        idle(3000);
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(AdBaseActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records startActivity, so the ad activity is built from the caught
        // intent for the helper to fill.
        AdBaseActivity dialog = Robolectric.buildActivity(AdBaseActivity.class, next).setup().get();
        idle(1000);
        assertEquals(1, ads(dialog, NATIVE).size());
        // its close button closes the ad activity
        ((ViewGroup) ads(dialog, NATIVE).get(0)).getChildAt(1).performClick();
        idle(100);
        assertTrue(dialog.isFinishing());
    }

    /** The one feed view whose container sits at that gravity. */
    static FrameLayout.LayoutParams feedAt(Activity activity, int gravity) {
        // Stays null when no feed container has that gravity, which callers use to assert a
        // removal.
        FrameLayout.LayoutParams at = null;
        for (View feed : ads(activity, FEED)) {
            if (slot(feed).gravity == gravity) {
                assertNull("one feed view at " + gravity, at);
                at = slot(feed);
            }
        }
        return at;
    }

    @Test
    public void specialFeedAdsPlacedByTheParsedAreaAndHiddenByStyle() throws Exception {
        MainActivity game = startGame();
        SPUtils.put("NTV_CD", 0);
        // Demo 11: showSquareAd(2,0,2,-10,200,80,80) -> ymAdEvent -> FeedAdHelper (101) -> FeedAdHelper3
        demo(game, R.id.spinner_show, R.id.btn_show, 11);
        idle(300);
        FrameLayout.LayoutParams square = feedAt(game, Gravity.TOP | Gravity.END);
        assertNotNull(square);
        // The asserted numbers are each one dp past the arguments: size 80 becomes 81, x -10 a
        // right margin of 11, y 200 a top margin of 201.
        assertEquals(SizeUtils.dp2px(81), square.width);
        assertEquals(SizeUtils.dp2px(81), square.height);
        assertEquals(SizeUtils.dp2px(11), square.rightMargin);
        assertEquals(SizeUtils.dp2px(201), square.topMargin);

        // types 4 and 5 are handed on to FeedAdHelper4 and FeedAdHelper5
        XlabHelper.showNativeBannerAd(101, 0, "Native_Special_type:4_x:-10_y:0_h:60_w:0");
        XlabHelper.showNativeInterAd(101, 0, "Native_Special_type:5_x:20_y:30_h:100_w:200");
        idle(300);
        FrameLayout.LayoutParams banner = feedAt(game, Gravity.CENTER_VERTICAL | Gravity.END);
        assertEquals(SizeUtils.dp2px(61), banner.height);
        assertEquals(SizeUtils.dp2px(11), banner.rightMargin);
        FrameLayout.LayoutParams inter = feedAt(game, Gravity.TOP);
        assertEquals(SizeUtils.dp2px(201), inter.width);
        assertEquals(SizeUtils.dp2px(21), inter.leftMargin);
        assertEquals(SizeUtils.dp2px(31), inter.topMargin);

        // hideNativeAd (type5) leaves the square and the feed banner; hideSquareAd (type3) the banner
        XlabHelper.hideNativeAd();
        idle(100);
        assertNull(feedAt(game, Gravity.TOP));
        assertEquals(2, ads(game, FEED).size());
        pastThrottle();
        demo(game, R.id.spinner_hide, R.id.btn_hide, 2);
        idle(100);
        assertNull(feedAt(game, Gravity.TOP | Gravity.END));
        assertNotNull(feedAt(game, Gravity.CENTER_VERTICAL | Gravity.END));
        pastThrottle();
        // The "All" style clears whatever feed views remain.
        XlabHelper.hideNativeAd(0, "All");
        idle(100);
        assertTrue(ads(game, FEED).isEmpty());

        // Hide 2 once more (its load of the dropped ad still lands), then Show 11 again
        pastThrottle();
        demo(game, R.id.spinner_hide, R.id.btn_hide, 2);
        pastThrottle();
        // Showing item 11 again must put the square back at top-end after the two hides.
        demo(game, R.id.spinner_show, R.id.btn_show, 11);
        idle(300);
        assertNotNull(feedAt(game, Gravity.TOP | Gravity.END));
    }

    @Test
    public void feedInterstitialInTheGameOrInAdBaseActivity() throws Exception {
        MainActivity game = startGame();
        SPUtils.put("NTV_CD", 0);
        // the game hides its native ad first (this also reloads FeedAdHelper5's ad)
        XlabHelper.hideNativeAd();
        idle(100);
        XlabHelper.showFeedInterstitialAd();
        idle(300);
        FrameLayout.LayoutParams full = only(game, FEED);
        // Full width and centred marks the in-game feed interstitial.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, full.width);
        assertEquals(Gravity.CENTER, full.gravity);
        // FeedAd's own close icon (beside the stand-in's view) closes it
        ViewGroup container = (ViewGroup) ads(game, FEED).get(0).getParent();
        container.getChildAt(1).performClick();
        idle(300);
        assertTrue(ads(game, FEED).isEmpty());

        // With native_use_dialog 1 the next interstitial opens AdBaseActivity instead of drawing
        // in the game.
        backstageControl.saveControlData(backstage("is_use_umeng_control", "0", "native_use_dialog", "1"));
        pastThrottle();
        XlabHelper.showFeedInterstitialAd();
        idle(100);
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(AdBaseActivity.class.getName(), next.getComponent().getClassName());
        AdBaseActivity dialog = Robolectric.buildActivity(AdBaseActivity.class, next).setup().get();
        idle(600);
        assertEquals(1, ads(dialog, FEED).size());
        // The ad sits only in the dialog activity; the game stays empty.
        assertTrue(ads(game, FEED).isEmpty());
        // closing it closes the ad activity
        ((ViewGroup) ads(dialog, FEED).get(0).getParent()).getChildAt(1).performClick();
        idle(100);
        assertTrue(ads(dialog, FEED).isEmpty());
        // Both the view's removal and the finishing are checked, so a close that only hides the
        // view fails.
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void gameSpotsShowAndHideTheFeedBanner() {
        MainActivity game = startGame();
        // The spot name alone chooses placement: top-end, as tall as the banner's own content.
        XlabHelper.sendGameSpot("ShowFeedTopRightBannerAd");
        idle(300);
        assertEquals(Gravity.TOP | Gravity.END, only(game, FEED).gravity);
        assertEquals("the banner's own height", ViewGroup.LayoutParams.WRAP_CONTENT, only(game, FEED).height);
        int feedGap = gapAbove(ads(game, FEED).get(0));
        XlabHelper.sendGameSpot("HideFeedBannerAd");
        idle(100);
        assertTrue(ads(game, FEED).isEmpty());
        // Checked after the hide, using the gap taken while the view existed.
        assertEquals("feed banner on the top edge", 0, feedGap);
    }
}
