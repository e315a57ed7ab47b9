/*
 * Robolectric tests that drive ActMain's etc tab against TestPhone's LocalServer, tapping list
 * rows, building whatever activity the tap started, and checking views, the "userPref" shared
 * preferences and the server's account records. setUp gives every test a freshly registered
 * number, clears the static adapter lists and opens the tab. The helpers tap, start, list and text
 * wrap the row tap, the intent check and the view lookups. Tests for other brands switch
 * ActMain.appType through brand, which also resets the product table, and always restore 200 in a
 * finally block. Asynchronous fetches are awaited with TestPhone.idleUntil on a condition, not
 * with fixed delays.
 */
package com.melrivio.socall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melrivio.socall.adapter.AdapEtcCoupon;
import com.melrivio.socall.adapter.AdapEtcHistory;
import com.melrivio.socall.adapter.AdapEtcPointList;
import com.melrivio.socall.data.DataProduct;

import java.text.SimpleDateFormat;
import java.util.Date;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The etc tab (ActMain's tab 5) and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class EtcTest {
    /**
     * Static because JUnit builds a new instance for each test, so only a static counter keeps
     * rising across tests.
     */
    static int numbers = 0;
    String number;
    LocalServer server;
    ActMain main;

    @Before
    public void setUp() throws Exception {
        server = TestPhone.server();
        // Counter plus time suffix, e.g. the first test with nanoTime % 1000 == 42 gives "8490" +
        // "5550000" + "42" = "8490555000042"; the suffix has no padding, so the length varies.
        number = "8490" + (5550000 + numbers++) + System.nanoTime() % 1000;
        TestPhone.registered(number);
        // The three adapter lists are static and outlive a test; nulling them makes the later
        // idleUntil(list != null) waits end only on this test's own fetch.
        AdapEtcCoupon.couponList = null;
        AdapEtcHistory.historyList = null;
        AdapEtcPointList.pointList = null;
        // Opened last, after registration, so the tab reads this test's number.
        main = etcTab();
    }

    static ActMain etcTab() {
        // start_tab is static and read when ActMain is built, so it must be set before
        // buildActivity.
        ActMain.start_tab = 5;
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        // Drops whatever ActMain started while setting up, so the first getNextStartedActivity
        // after a tap returns that tap's intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** Taps a row of the etc list and answers what it started. */
    Intent tap(int row) {
        ListView list = list(main, R.id.list_etc);
        // performItemClick needs a row view, so one is inflated from the adapter; the id argument
        // is unused here and passed as 0.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        // Null when the tap started nothing, as the question-call row shows.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Fails on a wrong intent target before building, so a tap on the wrong row is reported
        // here and not as a broken screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String text(ListView list, int row, int id) {
        // Inflates a fresh row each time instead of reading an on-screen child, so it reflects the
        // adapter's data at the moment of the call.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    String string(int id) {
        return main.getString(id);
    }

    @Test
    public void myInfoShowsNumberAndPoints() {
        // CurPoints is written before the screen opens, so the second row reads the point label
        // followed by "120p".
        RuntimeEnvironment.getApplication().getSharedPreferences("userPref", 0).edit().putInt("CurPoints", 120).commit();
        ListView info = list(start(ActEtcMyInfo.class, tap(FragEtc.work_my_info)), R.id.list_etc);
        assertEquals("+" + number, text(info, 0, R.id.list_etc_content));
        // The shop button that is visible on the main tab (see shopButtonOpensTheShop) stays
        // hidden on the my-info screen.
        assertEquals(android.view.View.GONE, info.getRootView().findViewById(R.id.etc_shop).getVisibility());
        assertEquals(string(R.string.content_my_info_point) + "120p", text(info, 1, R.id.list_etc_content));
    }

    @Test
    public void myInfoWithoutAnyNumberShowsTheCountryCode() {
        // With no stored phoneNumber and no SIM line number, the first row falls back to the bare
        // "+84".
        RuntimeEnvironment.getApplication().getSharedPreferences("userPref", 0).edit().remove("phoneNumber").commit();
        shadowOf((android.telephony.TelephonyManager) main.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setLine1Number(null);
        ListView info = list(start(ActEtcMyInfo.class, tap(FragEtc.work_my_info)), R.id.list_etc);
        assertEquals("+84", text(info, 0, R.id.list_etc_content));
    }

    @Test
    public void inviteSharesTheText() {
        Intent chooser = tap(FragEtc.work_invite);
        // The tap starts a chooser; the ACTION_SEND intent that carries the text sits inside it as
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(string(R.string.msg_recommand_friend_vietnam), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shopButtonOpensTheShop() {
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.etc_shop).getVisibility());
        main.findViewById(R.id.etc_shop).performClick();
        assertEquals(ActEtcShop.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Splits the code into three boxes of up to 5 chars and the date into three 2-char boxes:
     * "VIETNAMCALL0500" gives "VIETN", "AMCAL", "L0500" and "240115" gives "24", "01", "15".
     * Math.min lets a shorter code leave later boxes short or empty, but the date must have at
     * least 6 chars.
     */
    static void redeem(ActEtcCoupon coupon, String code, String date) throws Exception {
        int[] boxes = {R.id.coupon_box1, R.id.coupon_box2, R.id.coupon_box3};
        int[] dates = {R.id.coupon_date_box1, R.id.coupon_date_box2, R.id.coupon_date_box3};
        for (int i = 0; i < 3; i++) {
            ((EditText) coupon.findViewById(boxes[i])).setText(code.substring(Math.min(code.length(), i * 5), Math.min(code.length(), i * 5 + 5)));
            ((EditText) coupon.findViewById(dates[i])).setText(date.substring(i * 2, i * 2 + 2));
        }
        // The dialog and points from before the tap are kept so the wait below can tell a new
        // outcome from an old one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        SharedPreferences pref = coupon.getSharedPreferences("userPref", 0);
        int points = pref.getInt("CurPoints", 0);
        ((Button) coupon.findViewById(R.id.coupon_submit)).performClick();
        // Ends when points change (accepted) or when a new dialog that is not the progress dialog
        // appears (refused); && binds tighter than ||, so the ProgressDialog test applies only to
        // the dialog branch.
        TestPhone.idleUntil(() -> pref.getInt("CurPoints", 0) != points || ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
    }

    /**
     * Reads the message of the latest dialog, which after a refused redeem is the refusal text.
     */
    static String refusal() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void couponIsRedeemedOnceAndListed() throws Exception {
        ActEtcCoupon coupon = start(ActEtcCoupon.class, tap(FragEtc.work_coupon));
        ListView rows = list(coupon, R.id.coupon_list);
        TestPhone.idleUntil(() -> AdapEtcCoupon.couponList != null);
        // A freshly registered number starts with no coupons.
        assertEquals(0, rows.getAdapter().getCount());

        redeem(coupon, "VIETNAMCALL0500", "240115");
        // Points go from 0 to 500 and the accepted coupon shows at once as row 0.
        assertEquals(500, coupon.getSharedPreferences("userPref", 0).getInt("CurPoints", 0));
        assertEquals("VIETNAMCALL0500", text(rows, 0, R.id.list_etc_coupon_value2));
        assertEquals("500", text(rows, 0, R.id.list_etc_coupon_value4));

        // The server keeps the redemption: a new visit lists it.
        AdapEtcCoupon.couponList = null;
        // The static list is cleared above, so this second visit lists only what it fetches from
        // the server.
        ListView again = list(start(ActEtcCoupon.class, tap(FragEtc.work_coupon)), R.id.coupon_list);
        TestPhone.idleUntil(() -> AdapEtcCoupon.couponList != null);
        assertEquals(1, again.getAdapter().getCount());
        assertEquals("VIETNAMCALL0500", text(again, 0, R.id.list_etc_coupon_value2));
    }

    @Test
    public void refusedCouponsShowTheirMessageAndAddNothing() throws Exception {
        ActEtcCoupon coupon = start(ActEtcCoupon.class, tap(FragEtc.work_coupon));
        // Each code and date pair gets its own refusal message, and after all four the points are
        // still 0.
        redeem(coupon, "NOSUCHCOUPON123", "240301");
        assertEquals(string(R.string.msg_coupon_invalid), refusal());
        redeem(coupon, "WELCOMEPOINT300", "230610");
        assertEquals(string(R.string.msg_coupon_suspended), refusal());
        redeem(coupon, "SUMMERSALE02023", "230701");
        assertEquals(string(R.string.msg_coupon_expired), refusal());
        redeem(coupon, "EMPTYCOUPON0000", "240101");
        assertEquals(string(R.string.msg_coupon_nopoint), refusal());
        assertEquals(0, coupon.getSharedPreferences("userPref", 0).getInt("CurPoints", 0));
    }

    @Test
    public void callHistoryShowsThisMonthsCalls() throws Exception {
        // Formatted in the same pattern the screen shows, so the row's date can be compared as an
        // exact string.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Two calls as the call pages record them: one this month, one long ago.
        server.account(number).calls.add(new JSONObject().put("date", now).put("type", "point")
                .put("to", "+84281234567").put("price", 30));
        // The 2001 call falls outside the current month and must not be listed.
        server.account(number).calls.add(new JSONObject().put("date", "2001-01-01 10:00:00").put("type", "free")
                .put("to", "+84281234567").put("price", 0));
        ListView rows = list(start(ActEtcHistory.class, tap(FragEtc.work_call_history)), R.id.list_etc_history);
        TestPhone.idleUntil(() -> AdapEtcHistory.historyList != null);
        assertEquals(1, rows.getAdapter().getCount());
        // A call of type "point" shows the short point-call title in the first column.
        assertEquals(string(R.string.title_call_point_short), text(rows, 0, R.id.list_etc_history_value1));
        assertEquals(now, text(rows, 0, R.id.list_etc_history_value2));
        assertEquals("+84281234567", text(rows, 0, R.id.list_etc_history_value4));
        assertEquals("30", text(rows, 0, R.id.list_etc_history_value5));
    }

    @Test
    public void pointHistoryShowsTheLedger() throws Exception {
        ListView rows = list(start(ActEtcPointList.class, tap(FragEtc.work_point_history)), R.id.list_etc_pointlist);
        TestPhone.idleUntil(() -> AdapEtcPointList.pointList != null);
        // A new number has an empty point ledger.
        assertEquals(0, rows.getAdapter().getCount());

        // Entries are added straight on the server; the open screen does not see them until it
        // fetches again.
        server.account(number).addPoints(700, "coupon");
        server.account(number).addPoints(-30, "call");
        rows = list(start(ActEtcPointList.class, tap(FragEtc.work_point_history)), R.id.list_etc_pointlist);
        // pointList is non-null from the first visit, so the wait is on size > 0, not on null as
        // elsewhere.
        TestPhone.idleUntil(() -> AdapEtcPointList.pointList.size() > 0);
        assertEquals(2, rows.getAdapter().getCount());
        // Row 0 holds the later entry (-30, "call"), so the ledger lists the newest first.
        assertEquals("-30", text(rows, 0, R.id.list_etc_pointlist_value2));
        assertEquals("call", text(rows, 0, R.id.list_etc_pointlist_value3));
        assertEquals("700", text(rows, 1, R.id.list_etc_pointlist_value2));
    }

    @Test
    public void noticeRowOpensItsPage() {
        // The notice row hands its title and url to the next screen as intent extras.
        Intent page = tap(FragEtc.work_notice);
        assertEquals(string(R.string.title_etc_notice), page.getStringExtra("title"));
        assertEquals(string(R.string.web_url_notice), page.getStringExtra("url"));
        // ActWebView takes the "title" extra as its action bar title.
        assertEquals(string(R.string.title_etc_notice), start(ActWebView.class, page).getSupportActionBar().getTitle());
    }

    @Test
    public void ratesListThePointCountries() {
        // The point-country table is emptied first, so exactly the one country added shows on the
        // rate screen.
        com.melrivio.socall.data.DataCountry.clearPointCountry(main);
        com.melrivio.socall.data.DataCountry.addPointCountry(main, 10001, "Vietnam", "84", "30", "40");
        ActEtcRate rate = start(ActEtcRate.class, tap(FragEtc.work_rate_point));
        assertEquals(1, list(rate, R.id.rate_list).getAdapter().getCount());
    }

    @Test
    public void questionsGoByMailAndPhone() {
        // The question row starts a mail to the info_question address whose body contains this
        // test's number.
        Intent mail = tap(FragEtc.work_question);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(string(R.string.info_question), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(number));

        assertEquals(null, tap(FragEtc.work_question_call));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://" + string(R.string.info_vendor_call), call.getDataString());
    }

    @Test
    public void versionRowShowsTheVersion() throws Exception {
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        // FragEtc.work_version serves as the row position in the etc list.
        assertEquals(version, text(list(main, R.id.list_etc), FragEtc.work_version, R.id.list_etc_message));
    }

    @Test
    public void languageChosenInSettingsShowsOnReturn() {
        ActEtcSetting setting = start(ActEtcSetting.class, tap(FragEtc.work_setting));
        // Opening settings finishes the main screen, which is why returning has to start ActMain
        // anew.
        assertTrue(main.isFinishing());
        ListView rows = list(setting, R.id.list_etc);
        // Row 0 is the language row; picking dialog item 2 and confirming stores "viVN" under
        // "Language".
        rows.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("viVN", setting.getSharedPreferences("userPref", 0).getString("Language", ""));
        // The chosen language is the one marked in the list.
        assertEquals(0xFFFFF600, ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.list_setting_value3)).getCurrentTextColor());

        // Back from settings starts ActMain with NEW_TASK and CLEAR_TASK rather than returning to
        // a screen below.
        setting.onBackPressed();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActMain.class.getName(), back.getComponent().getClassName());
        // The main screen opens anew in a cleared task, not on top of the one below.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                back.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The rebuilt main screen applies the stored language as its vi_VN locale.
        main = start(ActMain.class, back);
        assertEquals(new java.util.Locale("vi", "VN"), main.getResources().getConfiguration().locale);
    }

    @Test
    public void longPressOnSettingsOpensCountryPass() {
        ListView list = list(main, R.id.list_etc);
        // The long press on the settings row reports itself handled and opens the country pass
        // screen with NO_HISTORY.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, FragEtc.work_setting, 0));
        Intent pass = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue((pass.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        start(ActEtcCountryPass.class, pass);
    }

    /** The products' table as another brand's app builds it at its first start. */
    static void brand(int appType) throws Exception {
        // appType is set before the product singleton and its database are dropped, so the next
        // DataProduct use rebuilds the table for this brand, as at first start.
        ActMain.appType = appType;
        // Nulls the private static _instance by reflection; without it the table of the previous
        // brand stays in memory.
        java.lang.reflect.Field instance = DataProduct.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RuntimeEnvironment.getApplication().deleteDatabase("socallProduct.db");
    }

    @Test
    public void otherBrandsScreensShowTheirLists() throws Exception {
        Intent none = new Intent();
        try {
            // Brand 300: five roaming questions, a first number row of Korea with "010", and
            // "Vietnam" on the use screen.
            brand(300);
            assertEquals(5, list(Robolectric.buildActivity(ActEtcRoamingQuestion.class, none).setup().get(), R.id.list_etc).getAdapter().getCount());
            ListView numbers = list(Robolectric.buildActivity(ActEtc2StepNumber.class, none).setup().get(), R.id.list_etc);
            assertEquals("Korea", text(numbers, 0, R.id.list_etc_2step_value1));
            assertEquals("010", text(numbers, 0, R.id.list_etc_2step_value3));
            TextView use = (TextView) Robolectric.buildActivity(ActEtcUse.class, none).setup().get().findViewById(R.id.etc_use_name);
            assertEquals("Vietnam", use.getText().toString());

            // Brand 400: four rows on the number screen and three on its setting screen.
            brand(400);
            assertEquals(4, list(Robolectric.buildActivity(ActEtcNamyangNumber.class, none).setup().get(), R.id.etc_list).getAdapter().getCount());
            assertEquals(3, list(Robolectric.buildActivity(ActEtcNamyangSetting.class, none).setup().get(), R.id.namyang_setting_list).getAdapter().getCount());
        } finally {
            // Restores the default brand 200 even when an assertion fails, so later tests keep the
            // normal product table.
            brand(200);
        }
    }

    @Test
    public void helpShowsTheWholeHelpText() throws Exception {
        ActEtcHelp help = Robolectric.buildActivity(ActEtcHelp.class, new Intent().putExtra("title", "Help")).setup().get();
        // Read from the source tree, relative to the working directory, and decoded as UTF-8; the
        // screen must show the file's whole text unchanged.
        String text = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets/roaming_help.txt")), "UTF-8");
        assertEquals(text, ((TextView) help.findViewById(R.id.textSetting)).getText().toString());
    }

    @Test
    public void aRecycledRuleRowShowsOnlyItsOwnRules() throws Exception {
        try {
            brand(300);
            ListView numbers = list(Robolectric.buildActivity(ActEtc2StepNumber.class, new Intent()).setup().get(), R.id.list_etc);
            // Korea's row view is passed back as the convertView for row 1, as a ListView would
            // recycle it.
            android.view.View korea = numbers.getAdapter().getView(0, null, numbers);       // two rules
            android.view.View vietnam = numbers.getAdapter().getView(1, korea, numbers);    // one rule
            assertEquals("09", ((TextView) vietnam.findViewById(R.id.list_etc_2step_value3)).getText().toString());
            // Vietnam has one rule, so the second rule's field must be emptied and not keep
            // Korea's leftover text.
            assertEquals("", ((TextView) vietnam.findViewById(R.id.list_etc_2step_value6)).getText().toString());
        } finally {
            brand(200);
        }
    }

    /** Edits the number of a row of ActEtcNamyangNumber in its dialog; returns the dialog's field. */
    static EditText editNumber(ListView rows, int row, String number) {
        // Lays out the list's children so getChildAt can find the row.
        shadowOf(rows).populateItems();
        // The row's edit button opens a dialog whose content view is the EditText returned below.
        rows.getChildAt(row).findViewById(R.id.product_number_edit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        // A null number only opens the dialog, so a caller can read the stored value without
        // saving anything.
        if (number != null) {
            input.setText(number);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Lays the rows out again so they show the saved number.
            shadowOf(rows).populateItems();
        }
        return input;
    }

    @Test
    public void editedNumbersShowInTheirRows() throws Exception {
        try {
            brand(400);
            ActEtcNamyangNumber screen = Robolectric.buildActivity(ActEtcNamyangNumber.class, new Intent()).setup().get();
            ListView rows = list(screen, R.id.etc_list);
            // Turns on edit mode, which puts edit buttons on the rows; editMode is static and is
            // reset in finally.
            screen.findViewById(R.id.etc_list_edit).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();      // the screen laid out before the edits
            editNumber(rows, 3, "777");                            // the balance code's row
            assertEquals("777", ((TextView) rows.getChildAt(3).findViewById(R.id.product_number)).getText().toString());
            // Reopening row 3's dialog shows the saved "777", so the edit is stored and not only
            // displayed.
            assertEquals("777", editNumber(rows, 3, null).getText().toString());
            editNumber(rows, 1, "0701230000");
            assertEquals("0701230000", ((TextView) rows.getChildAt(1).findViewById(R.id.product_number)).getText().toString());
        } finally {
            com.melrivio.socall.adapter.AdapEtcNamyangNumber.editMode = false;
            brand(200);
        }
    }

    /**
     * Types a line, taps the balance button and waits until the latest dialog closes; it relies on
     * the tap showing a dialog.
     */
    static void lookUp(ActProduct product, String line) throws Exception {
        ((EditText) product.findViewById(R.id.product_input_number)).setText(line);
        product.findViewById(R.id.btn_product_point).performClick();
        TestPhone.idleUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void productBalanceShowsForALineTheServerHolds() throws Exception {
        try {
            brand(400);
            ActProduct product = Robolectric.buildActivity(ActProduct.class, new Intent()).setup().get();
            TextView balance = (TextView) product.findViewById(R.id.product_point_view);
            // A line the server does not hold leaves the balance empty; a known line shows "12500
            // KRW".
            lookUp(product, "07099999999");
            assertEquals("", balance.getText().toString());
            lookUp(product, "07012345678");
            assertEquals("12500 KRW", balance.getText().toString());
        } finally {
            brand(200);
        }
    }

    @Test
    public void productPickedStaysPickedWhenTheScreenOpensAgain() throws Exception {
        try {
            brand(400);
            ListView products = list(Robolectric.buildActivity(ActProduct.class, new Intent()).setup().get(), R.id.product_list);
            // Picking row 0 and then row 2 leaves the later pick stored; position 2 is saved as
            // selProduct 3.
            products.performItemClick(null, 0, 0);
            products.performItemClick(null, 2, 0);
            ActProduct again = Robolectric.buildActivity(ActProduct.class, new Intent()).setup().get();
            assertEquals(3, again.getSharedPreferences("userPref", 0).getInt("selProduct", 0));
            // On reopening, the stored pick shows the point-call button.
            assertEquals(android.view.View.VISIBLE, again.findViewById(R.id.product_point_call).getVisibility());
        } finally {
            brand(200);
        }
    }
}
