/*
 * Robolectric tests that drive ActMain's call tab against the local server reached through
 * TestPhone. Each test registers its own number in setUp, and start credits points, sets the
 * country and builds the activity. Tests then tap the dial pad and call buttons and check the
 * dialled intent, the server account's points and call list, the call history and the dialogs.
 * FragCall.callProcessing is a static flag shared by every test: setUp clears it, and tests poll
 * it to learn that a call attempt has ended. Tests that swap a server page or change the static
 * ActMain.appType put the old value back in a finally block, so later tests see the usual server
 * and app type.
 */
package com.melrivio.socall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.melrivio.socall.data.DataCountry;
import com.melrivio.socall.data.DataHistory;
import com.melrivio.socall.data.DataRawContact;

import java.time.Duration;
import java.util.Collections;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The call tab as ActMain hosts it, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * Static so it outlives one test instance: each setUp bumps it, so within one loaded class the
     * first test registers "84910000010", the next "84910000011", and no two tests share a server
     * account.
     */
    static int phones = 0;
    String phone;
    LocalServer.Account account;
    ActivityController<ActMain> controller;
    ActMain main;

    @Before
    public void setUp() throws Exception {
        // Sets the device number, then registers the test's own number and keeps its server
        // account, whose points and calls list the tests read directly.
        TestPhone.newPhone("0912345678");
        phone = "849100000" + (10 + phones++);
        TestPhone.registered(phone);
        account = TestPhone.server().account(phone);
        // A test that ended mid-call could leave the static flag set; clearing it lets the first
        // tap of this test start a call.
        FragCall.callProcessing = false;
    }

    /**
     * Must follow setUp, since it credits the account fetched there; the country is written into
     * "userPref" before the activity is built so ActMain reads it on creation.
     */
    void start(String countryIso, int points) throws Exception {
        account.addPoints(points, "test");
        RuntimeEnvironment.getApplication().getSharedPreferences("userPref", 0).edit()
                .putString("countryIso", countryIso).commit();
        controller = Robolectric.buildActivity(ActMain.class).setup();
        main = controller.get();
        // Waits for both the server round trip and the country load: with 700 points the label
        // must read "700p" and the point list must be non-empty.
        TestPhone.idleUntil(() -> text(R.id.call_so_point).equals(points + "p") && DataCountry.getPointList(main).size() > 0);
        // Consumes the activity started at launch, so later getNextStartedActivity calls in a test
        // see only what the call buttons start.
        shadowOf(main).getNextStartedActivity(); // the splash
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Maps each digit to its box by value: '0' goes to call_num_box11 and '1' to '9' go to box1 to
     * box9; any non-digit gives an index outside 0 to 9 and throws.
     */
    void type(String digits) {
        for (char d : digits.toCharArray()) {
            int[] boxes = {R.id.call_num_box11, R.id.call_num_box1, R.id.call_num_box2, R.id.call_num_box3, R.id.call_num_box4,
                    R.id.call_num_box5, R.id.call_num_box6, R.id.call_num_box7, R.id.call_num_box8, R.id.call_num_box9};
            main.findViewById(boxes[d - '0']).performClick();
        }
    }

    /**
     * Waits until an activity start is queued, then removes it, so each call returns the next dial
     * and not one already checked.
     */
    Intent dialled() throws InterruptedException {
        TestPhone.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Skips ProgressDialogs shown while the server request runs and returns only the question or
     * message that follows.
     */
    AlertDialog dialog() throws InterruptedException {
        TestPhone.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void dialPadShowsPointsFlagAndNumber() throws Exception {
        start("vn", 700);
        assertEquals("700p", text(R.id.call_so_point));
        assertNotNull(((android.widget.ImageView) main.findViewById(R.id.call_num_country)).getDrawable());
        // Box12 takes one digit off: "9123" becomes "912", shown with the Vietnam prefix as
        // "+84912".
        type("9123");
        main.findViewById(R.id.call_num_box12).performClick();
        assertEquals("+84912", text(R.id.call_num_recent));
    }

    @Test
    public void pointCallDialsAccessNumberAndCostsAMinute() throws Exception {
        // A point call from Korea dials the access number, and the server charges one minute at 2
        // points a second: 1000 − 60 × 2 = 880.
        start("kr", 1000);
        TestPhone.phoneContacts("Lan", "+84901234567");         // the sync copies her (mobile only) into the book
        // Lan's number differs from the dialled one, so the history entry below falls back to the
        // international number as its name.
        DataRawContact.syncDevice(main, null);
        type("912345678");
        main.findViewById(R.id.call_btn_point).performClick();
        Intent call = dialled();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://0270981000", call.getDataString());
        assertEquals(880, account.points);                       // 2.0 points a second to Vietnam
        assertEquals("+84912345678", account.calls.get(0).getString("to"));
        DataHistory.History last = DataHistory.getList(main, true).get(0);
        assertEquals("912345678", last.number);
        assertEquals("+84912345678", last.name);                 // no contact has the number
        assertEquals(2, last.free);
        // The balance the server returns is also stored locally under "CurPoints".
        assertEquals(880, main.getSharedPreferences("userPref", 0).getInt("CurPoints", 0));
    }

    /**
     * Three free calls leave the 1000 points untouched; the fourth tap gets the Result 30 dialog,
     * which dials alone and is charged like a point call, 1000 − 120 = 880.
     */
    @Test
    public void freeCallsThenAPointCallWhenTheDayIsUsedUp() throws Exception {
        start("kr", 1000);
        type("912345678");
        for (int i = 0; i < 3; i++) {
            main.findViewById(R.id.call_btn_free).performClick();
            assertEquals("tel://0270981000", dialled().getDataString());
            // Pausing and resuming stands for coming back from the dialer before the next tap.
            controller.pause().resume();                        // back from the dialer
        }
        assertEquals(1000, account.points);
        main.findViewById(R.id.call_btn_free).performClick();
        assertTrue(dialog().isShowing());                        // Result 30: dials by itself after 2 s
        // Three seconds of main-looper time covers the dialog's 2-second delay before it dials.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("tel://0270981000", dialled().getDataString());
        assertEquals(880, account.points);
    }

    /**
     * No start call, so nothing is credited and no wait is made for the server; the dialog's
     * positive button switches ActMain to tab 4.
     */
    @Test
    public void withNoPointsTheDialogOpensThePointTab() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("userPref", 0).edit().putString("countryIso", "kr").commit();
        main = Robolectric.buildActivity(ActMain.class).setup().get();
        main.findViewById(R.id.call_btn_point).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, main.mCurrentTab);
    }

    /**
     * For a user in Vietnam the point button asks the server to call back, so no dialer intent is
     * started; the server still charges a minute: 500 − 120 = 380.
     */
    @Test
    public void callbackWaitsForTheServersCall() throws Exception {
        start("vn", 500);
        type("912345678");
        main.findViewById(R.id.call_btn_point).performClick();   // "Call Back" for a user in Vietnam
        TestPhone.idleUntil(() -> account.calls.size() == 1);
        TestPhone.idleUntil(() -> !FragCall.callProcessing);
        assertEquals("callback", account.calls.get(0).getString("type"));
        assertEquals(380, account.points);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(4, DataHistory.getList(main, true).get(0).free);
    }

    /**
     * The answers come in turn: 150 points gives the low-balance dialog and, after one paid
     * minute, 150 − 120 = 30 remain, less than a minute, so the next tap only shows
     * msg_call_nopoint and logs no call.
     */
    @Test
    public void answersLeadWhereTheCodeSendsThem() throws Exception {
        start("kr", 150);
        type("912345678");
        main.findViewById(R.id.call_btn_point).performClick();   // Result 20: low balance, OK dials
        AlertDialog low = dialog();
        low.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("tel://0270981000", dialled().getDataString());
        controller.pause().resume();

        assertEquals(30, account.points);

        // Clears the last dialog so dialog() waits for the new one instead of returning the one
        // already shown.
        ShadowAlertDialog.reset();
        main.findViewById(R.id.call_btn_point).performClick();   // Result 4: less than a minute left
        assertEquals(main.getString(R.string.msg_call_nopoint), shadowOf(dialog()).getMessage().toString());
        assertEquals(1, account.calls.size());

        ShadowAlertDialog.reset();
        // Eight more digits after the nine already typed make seventeen, which the server rejects
        // with its own text.
        type("12345678");                                       // 17 digits: Result 10, the server's message
        main.findViewById(R.id.call_btn_point).performClick();
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("not a phone number"));
        assertTrue(!FragCall.callProcessing);
    }

    /**
     * Replaces the server's "auth_app_viet.php" page through reflection with one that answers
     * null, and puts it back in the finally block so later tests use the real page.
     */
    @Test
    public void httpFailureLetsTheUserTryAgain() throws Exception {
        start("kr", 1000);
        type("912345678");
        // the call page is out of order (404) for this request
        java.lang.reflect.Field field = LocalServer.class.getDeclaredField("pages");
        field.setAccessible(true);
        java.util.Map<String, LocalServer.Page> pages = (java.util.Map<String, LocalServer.Page>) field.get(TestPhone.server());
        LocalServer.Page page = pages.put("auth_app_viet.php", request -> null);
        try {
            main.findViewById(R.id.call_btn_point).performClick();
            TestPhone.idleUntil(() -> !FragCall.callProcessing);
        } finally {
            pages.put("auth_app_viet.php", page);
        }
        // After the failed request the flag is clear, nothing was dialled and the server logged no
        // call, so a second tap can start over.
        assertTrue(!FragCall.callProcessing);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, account.calls.size());
    }

    /**
     * Wraps "request.php" to keep a JSON copy of every form it gets before passing the request on,
     * so the test can read the fields sent.
     */
    @Test
    public void paidCallSendsItsFormOnlyWhole() throws Exception {
        start("kr", 1000);
        java.lang.reflect.Field field = LocalServer.class.getDeclaredField("pages");
        field.setAccessible(true);
        java.util.Map<String, LocalServer.Page> pages = (java.util.Map<String, LocalServer.Page>) field.get(TestPhone.server());
        java.util.List<org.json.JSONObject> forms = new java.util.ArrayList<org.json.JSONObject>();
        LocalServer.Page page = pages.get("request.php");
        pages.put("request.php", request -> {
            forms.add(new org.json.JSONObject(request.toString()));
            return page.answer(request);
        });
        int vietnam = DataCountry.fromISO(main, "vn").id;
        try {
            // the carriers are not stored yet: no form goes, and the user can try again
            FragCall.makeCall(main, 0, vietnam, 0, "912345678");
            TestPhone.idleUntil(() -> !FragCall.callProcessing);
            assertTrue(!FragCall.callProcessing);
            assertEquals(0, forms.size());

            // as the registration stores them, for a brand 300 (roaming) phone on a US network
            main.getSharedPreferences("userPref", 0).edit().putString("netOperator", "310410")
                    .putString("carrier", "AT&T").putString("simOpName", "AT&T").commit();
            // appType is static and shared; the finally block restores 200 whatever the asserts
            // do.
            ActMain.appType = 300;
            FragCall.makeCall(main, 0, vietnam, 0, "912345678");
            TestPhone.idleUntil(() -> account.calls.size() == 1);
        } finally {
            ActMain.appType = 200;
            pages.put("request.php", page);
        }
        // The form's carrier fields come from the preferences written above; CompCode is checked
        // as the literal the server expects.
        assertEquals("AT&T", forms.get(0).getString("Carrier"));
        assertEquals("310410", forms.get(0).getString("NetOperator"));
        assertEquals("222", forms.get(0).getString("CompCode"));
        assertEquals("+84912345678", account.calls.get(0).getString("to"));
    }

    /**
     * With appType 400, a point call to China ends with the flag cleared and no call logged on the
     * server.
     */
    @Test
    public void aPointCallInTheNamyangAppLetsTheUserTryAgain() throws Exception {
        start("kr", 1000);
        ActMain.appType = 400;
        try {
            FragCall.makeCall(main, 2, DataCountry.fromISO(main, "cn").id, 0, "13812345678");
            TestPhone.idleUntil(() -> !FragCall.callProcessing);
        } finally {
            ActMain.appType = 200;
        }
        assertTrue(!FragCall.callProcessing);
        assertEquals(0, account.calls.size());
    }

    /**
     * With the mobile network reported disconnected, no server request is made; the dial uses the
     * stored "2step_kr" number, then a comma pause, then the country code and the number:
     * "0270985000" + "," + "84" + "912345678".
     */
    @Test
    public void withoutDataTheAccessNumberIsDialledWithTheTarget() throws Exception {
        start("kr", 1000);
        type("912345678");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        main.getSharedPreferences("userPref", 0).edit().putString("2step_kr", "0270985000").commit();
        // the disconnected mobile network as the phone reports it
        android.net.NetworkInfo off = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.DISCONNECTED);
        // Reports the mobile network as disconnected, as the phone would when data is off.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, off);
        main.findViewById(R.id.call_btn_point).performClick();
        assertEquals("tel:0270985000,84912345678", dialled().getDataString());
        assertEquals(0, account.calls.size());
    }

    /**
     * Runs on a plain Activity, so only makeRoamingCall is exercised: "0212345678" loses its
     * leading 0 and gains 82, giving "82212345678" after the access number and a comma.
     */
    @Test
    public void roamingCallCutsThePrefixOfItsLastRuleToo() throws Exception {
        try {
            EtcTest.brand(300);                                   // Korea: 010 and 02 lose their 0 for 82
            android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).get();
            FragCall.makeRoamingCall(screen, 0, "0212345678");
            assertEquals("tel:0215550100,82212345678", shadowOf(screen).getNextStartedActivity().getDataString());
        } finally {
            // The brand is reset in finally so other tests see brand 200.
            EtcTest.brand(200);
        }
    }

    /**
     * Tapping the flag starts ActCountry; the picker is built from that intent, its rows are laid
     * out with populateItems so getChildAt works, and its result is passed back to ActMain by
     * hand.
     */
    @Test
    public void pickedCountryIsShownAndDialled() throws Exception {
        start("kr", 1000);
        main.findViewById(R.id.call_num_country).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(ActCountry.class.getName(), pick.getComponent().getClassName());
        ActCountry picker = Robolectric.buildActivity(ActCountry.class, pick).setup().get();
        android.widget.ListView list = (android.widget.ListView) picker.findViewById(R.id.country_list);
        shadowOf(list).populateItems();
        int row = 0;
        // Walks the rows until the English name matches; the loop has no bound, so the list must
        // contain "United States".
        while (!((DataCountry.Country) list.getItemAtPosition(row)).enname.equals("United States"))
            row++;
        assertTrue(((TextView) list.getChildAt(row).findViewById(R.id.list_country_rate)).getText().toString().contains("P/min"));
        shadowOf(list).performItemClick(row);
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("+1", text(R.id.call_num_recent));
    }

    /**
     * Typing the name in full-width letters into the country search leaves the list with no rows.
     */
    @Test
    public void theCountrySearchTakesCharactersPastHangul() throws Exception {
        start("kr", 1000);
        main.findViewById(R.id.call_num_country).performClick();
        ActCountry picker = Robolectric.buildActivity(ActCountry.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) picker.findViewById(R.id.country_search)).setText("ＵＳＡ");   // typed in full width
        assertEquals(0, ((android.widget.ListView) picker.findViewById(R.id.country_list)).getAdapter().getCount());
    }

    /**
     * Vietnam is a free country that is also on the point list, yet searching the paid-country
     * adapter for it finds nothing.
     */
    @Test
    public void searchingThePaidCountriesKeepsThemApart() throws Exception {
        start("kr", 1000);
        com.melrivio.socall.adapter.AdapCountry pay = new com.melrivio.socall.adapter.AdapCountry(main, FragCountry.Country_Pay, "");
        pay.setFilter("Vietnam");                                // a free country, on the point list too
        assertEquals(0, pay.getCount());
    }

    /**
     * After a point call is dialled, an off-hook then an idle phone-state broadcast make the app
     * start ActCallEnd from the application context; the screen is built from that intent and must
     * show a name.
     */
    @Test
    public void callScreensFollowTheCallState() throws Exception {
        start("kr", 1000);
        main.getSharedPreferences("userPref", 0).edit().putString("Ad", "1").commit();
        type("912345678");
        main.findViewById(R.id.call_btn_point).performClick();
        dialled();
        for (String state : new String[] {TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE})
            main.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state)
                    .setPackage(main.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent end = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActCallEnd.class.getName(), end.getComponent().getClassName());
        ActCallEnd screen = Robolectric.buildActivity(ActCallEnd.class, end).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.end_name)).getText().length() > 0);
    }

    @Test
    public void aCallWhoseInCallScreenNeverComesUpLeavesTheNextOneItsScreen() throws Exception {
        start("kr", 1000);
        main.getSharedPreferences("userPref", 0).edit().putString("Ad", "1").commit();
        type("912345678");
        main.findViewById(R.id.call_btn_point).performClick();
        // The outgoing-call number is the dialled URI's part after "tel:" with slashes removed:
        // "//0270981000" becomes "0270981000".
        Intent dial = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER,
                dialled().getData().getSchemeSpecificPart().replace("/", "")).setPackage(main.getPackageName());
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // While ActMain stays the top task, the outgoing call starts no capture screen.
        top.topActivity = main.getComponentName();                // the call fails: the app's screen stays in front
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        main.sendOrderedBroadcast(dial, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Ten seconds of real time pass before polling, so the background wait can run out and
        // clear captureTask.
        Thread.sleep(10000);
        TestPhone.idleUntil(() -> ActCallProcess.captureTask == null);
        assertNull(ActCallProcess.captureTask);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // With the dialer's in-call screen on top, the same broadcast now starts ActCallProcess,
        // so the failed call above left nothing blocking it.
        top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("com.android.dialer", "com.android.incallui.InCallActivity");
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        main.sendOrderedBroadcast(dial, null);                   // the next call: its in-call screen comes up
        TestPhone.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActCallProcess.class.getName(), capture.getComponent().getClassName());
    }

    /**
     * The how-to item opens ActWebView, which shows the help title and loads help.html from the
     * assets; the settings item starts ActEtcSetting.
     */
    @Test
    public void menuOpensHowToAndSettings() throws Exception {
        start("vn", 10);
        shadowOf(main).clickMenuItem(R.id.action_call_howto);
        Intent howTo = shadowOf(main).getNextStartedActivity();
        ActWebView web = Robolectric.buildActivity(ActWebView.class, howTo).setup().get();
        assertEquals(main.getString(R.string.title_etc_help), web.getSupportActionBar().getTitle());
        assertEquals("file:///android_asset/help.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(ActEtcSetting.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
