/*
 * Tests the point tab and the partner's reward screen under Robolectric. pointTab() starts a test
 * server, registers a line, opens ActMain on tab 4 and returns that fragment's view for each test
 * to tap. A tapped offer either shows a dialog, whose title shownTitle() reads, or starts a screen
 * for a result, which the shadow activity records. The reward-screen tests build FreePangPang
 * straight from an intent and inspect its WebView.
 */
package com.melrivio.socall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brabelor.lib.AES_Util;
import com.brabelor.lib.FreePangPang;
import com.fyber.requesters.AdScreen;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The point tab (FragAd, tab 4 of ActMain) with its ad offers, and the partner's reward screen. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    /**
     * Set by pointTab(); the tests read strings, preferences, fragments and started screens
     * through it.
     */
    ActMain main;

    View pointTab() throws Exception {
        TestPhone.server();
        TestPhone.registered("84901110009");
        main = Robolectric.buildActivity(com.velrania.vietnamcall.ActMain.class).setup().get();
        main.changeTab(4);
        // Idling runs the fragment transaction from changeTab, so the fragment tagged "4" exists
        // and has a view when it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("4").getView();
    }

    /**
     * Reads the latest alert dialog the shadow recorded, whether or not it is still showing.
     */
    static String shownTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void pointTabRefreshesTheBalanceFromTheServer() throws Exception {
        TextView point = (TextView) pointTab().findViewById(R.id.ad_so_point);
        // Before any sync the label shows the no-point message, not "0p".
        assertEquals(main.getString(R.string.comment_no_point), point.getText().toString());

        TestPhone.server().account("84901110009").addPoints(150, "test");
        shadowOf(main).clickMenuItem(R.id.action_ad_sync);
        // The sync answers asynchronously, so the main looper is driven until the label reads
        // 150p.
        TestPhone.idleUntil(() -> "150p".equals(point.getText().toString()));
        assertEquals("150p", point.getText().toString());
        // The synced balance is also kept in userPref under CurPoints.
        assertEquals(150, main.getSharedPreferences("userPref", 0).getInt("CurPoints", 0));
    }

    @Test
    public void tnkShowsItsOfferList() throws Exception {
        pointTab().findViewById(R.id.ad_btn_tnk).performClick();
        assertEquals(main.getString(R.string.title_get_point), shownTitle());
    }

    @Test
    public void tapjoyOfferwallShowsWhenReady() throws Exception {
        pointTab().findViewById(R.id.ad_btn_tapjoy).performClick();
        // The offerwall dialog appears only after posted work runs, so the looper is idled before
        // its title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tapjoy: offerwall_unit", shownTitle());
    }

    @Test
    public void tapjoyVideoIsEnabledWhenReadyAndLoadsAgainAfterShowing() throws Exception {
        View button = pointTab().findViewById(R.id.ad_btn_tapjoy_video);
        assertTrue(button.isEnabled());
        button.performClick();
        assertEquals("Tapjoy: video_unit", shownTitle());
        FragAd ad = (FragAd) main.getSupportFragmentManager().findFragmentByTag("4");
        // Dismissing the video dialog and idling lets the fragment load again, after which the
        // placement reports its content ready.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad._videoPlacement.isContentReady());
    }

    @Test
    public void fyberOfferwallStartsItsScreen() throws Exception {
        pointTab().findViewById(R.id.ad_btn_fyber).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AdScreen.class.getName(), started.intent.getComponent().getClassName());
        // A request code started from a fragment reaches the activity with extra bits above the
        // low 16, so only the low 16 bits are compared with the fragment's constant.
        assertEquals(FragAd.requestFyberOfferwall, started.requestCode & 0xffff);
    }

    @Test
    public void fyberVideoStartsOnceWhenAvailable() throws Exception {
        View button = pointTab().findViewById(R.id.ad_btn_fyber_video);
        assertTrue(button.isEnabled());
        button.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Unlike the offerwall, this request code is compared unmasked.
        assertEquals(FragAd.requestFyberVideo, started.requestCode);
        assertEquals("REWARDED_VIDEO", started.intent.getStringExtra("format"));
        // The button is disabled after one click, so a second tap can't start the video again.
        assertFalse(button.isEnabled());
    }

    @Test
    public void freePangPangLoadsThePartnerAddress() throws Exception {
        Intent start = new Intent().putExtra("com.brabelor.cust_id", "84901110009")
                .putExtra("com.brabelor.title", "Points").putExtra("com.brabelor.market", "google");
        FreePangPang screen = Robolectric.buildActivity(FreePangPang.class, start).setup().get();
        // The WebView is the first child of the screen's root layout, which is the first child of
        // the content frame.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The text between key= and the suffix is not compared, so only the encrypted package name
        // and the parameter order around it are checked.
        assertTrue(url.startsWith("http://partner.rewards.example/partner/index.php?pn=" + AES_Util.encrypt("vietnamcall") + "&key="));
        // The URL ends with the encrypted customer id, then the title extra as given, then a fixed
        // SDK version, bar colour and the market extra.
        assertTrue(url.endsWith("&ci=" + AES_Util.encrypt("84901110009")
                + "&ti=Points&sdk_ver=3.0&title_bar_color=902919&market=google"));
    }

    @Test
    public void freePangPangAsksTheUserBeforeAPageGetsTheLocation() throws Exception {
        Intent start = new Intent().putExtra("com.brabelor.cust_id", "84901110009");
        FreePangPang screen = Robolectric.buildActivity(FreePangPang.class, start).setup().get();
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ArrayList<Boolean> answers = new ArrayList<Boolean>();
        // The callback records each allow answer it receives.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://ads.example/",
                (origin, allow, retain) -> answers.add(allow));
        // No answer reaches the page until the user responds to the dialog.
        assertTrue(answers.isEmpty());
        // Tapping the negative button answers the page exactly once, with allow false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false), answers);
    }
}
