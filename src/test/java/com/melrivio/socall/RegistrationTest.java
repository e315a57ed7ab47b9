/*
 * Walks a new user through the first start, in which each screen starts the next for a result
 * under ActMain.requestUser: ActMain, ActLanguage, ActEtcMyInfoEdit, ActAgreement, then ActSync.
 * next() builds whichever screen was asked for, and back() returns each result in reverse order.
 * The other tests start one screen on its own. A phone with no line number takes a typed number. A
 * denied phone-state permission leaves sync showing a failure. A server whose rate table and
 * startup pages hang still lets the SIM's number be saved. All checks read userPref.
 */
package com.melrivio.socall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.melrivio.socall.data.DataContact;
import com.melrivio.socall.data.DataCountry;
import com.melrivio.socall.data.DataRawContact;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** First start of a new user: language, number, agreement, sync (ActMain → ActLanguage → …). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    SharedPreferences pref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userPref", 0);
    }

    /** Starts the screen the activity asked for under requestUser. */
    Activity next(Activity from, Class<?> expected) {
        // ActMain also starts the ActIntro splash, as StartTest shows; one such start is skipped
        // so the screen after it can be checked.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        if (started.intent.getComponent().getClassName().equals(ActIntro.class.getName()))
            started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        assertEquals(ActMain.requestUser, started.requestCode);
        // The screen is built with the very intent it was started with, so back() can hand that
        // intent to receiveResult as the request it answers.
        return Robolectric.buildActivity(expected.asSubclass(Activity.class), started.intent).setup().get();
    }

    /** Hands a finished screen's result to the screen that started it. */
    void back(Activity child, Activity parent) {
        // Only a finishing screen has set its final result.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void newUserIsRegisteredAndBackAtMain() throws Exception {
        // Starts the local server before any screen sends a request.
        TestPhone.server();
        TestPhone.newPhone("0912345678");
        // Two pairs, so sync is expected to copy exactly two device contacts.
        TestPhone.phoneContacts("Lan", "+84901234567", "Ji-woo", "+821012345678");
        ActMain main = Robolectric.buildActivity(com.velrania.vietnamcall.ActMain.class).setup().get();

        Activity language = next(main, ActLanguage.class);
        language.findViewById(R.id.language_btn_english).performClick();
        Activity number = next(language, ActEtcMyInfoEdit.class);
        // The number screen sets countryIso from the phone on a background task; the field is read
        // only after that.
        TestPhone.idleUntil(() -> pref().contains("countryIso"));
        // The line number 0912345678 is shown without its leading zero.
        assertEquals("912345678", ((EditText) number.findViewById(R.id.from_number_input)).getText().toString());
        number.findViewById(R.id.myinfo_edit_btn_okay).performClick();
        Activity agreement = next(number, ActAgreement.class);
        agreement.findViewById(R.id.agreement_btn_agree).performClick();
        Activity sync = next(agreement, ActSync.class);
        // ActSync finishes by itself once its work is done.
        TestPhone.idleUntil(sync::isFinishing);
        // Results go back innermost first, since each screen answers the one that started it.
        back(sync, agreement);
        back(agreement, number);
        back(number, language);
        back(language, main);

        assertEquals(Activity.RESULT_OK, shadowOf(language).getResultCode());
        assertFalse(main.isFinishing());
        assertEquals("enUS", pref().getString("Language", ""));
        // The stored number is the country code 84 followed by the number without its leading
        // zero.
        assertEquals("84912345678", pref().getString("phoneNumber", ""));
        assertTrue(pref().getBoolean("Agreement", false));
        assertFalse(pref().getString("deviceId", "").isEmpty());
        assertTrue(pref().getBoolean("syncNumber", false));
        assertEquals("vn", pref().getString("countryIso", ""));
        // The server's rate table is the app's point-call list; the phone's contacts are copied.
        assertEquals(LocalServer.data("rate_table.csv").split("\n").length - 1, DataCountry.getPointList(main).size());
        // The two contacts given to phoneContacts appear both as device raw contacts and as app
        // contacts.
        assertEquals(2, DataRawContact.getDeviceList(main).size());
        assertEquals(2, DataContact.getList(main).size());
    }

    @Test
    public void aPhoneWithoutItsNumberTakesTheNumberTyped() throws Exception {
        TestPhone.server();
        // An empty line number, so the number field cannot be prefilled.
        TestPhone.newPhone("");
        // The number screen alone, with an empty intent.
        Activity number = Robolectric.buildActivity(ActEtcMyInfoEdit.class, new Intent()).setup().get();
        TestPhone.idleUntil(() -> pref().contains("countryIso"));
        EditText field = (EditText) number.findViewById(R.id.from_number_input);
        assertEquals("", field.getText().toString());
        // The empty field stays editable for typing.
        assertTrue(field.isEnabled());
        // Typed with spaces and a leading zero; it is stored as "84987654321".
        field.setText("098 765 4321");
        number.findViewById(R.id.myinfo_edit_btn_okay).performClick();
        // The agreement screen is started only after the number has been accepted.
        next(number, ActAgreement.class);
        assertEquals("84987654321", pref().getString("phoneNumber", ""));
    }

    @Test
    public void syncWithoutThePhonePermissionShowsItsFailure() throws Exception {
        TestPhone.newPhone("0912345678");
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The permission is restored in the finally block, even when an assertion fails.
        shadowOf(phone).setReadPhoneStatePermission(false);
        try {
            ActSync sync = Robolectric.buildActivity(ActSync.class, new Intent()).setup().get();
            // Sync's result shows only after its task has finished and posted back to the main
            // looper.
            TestPhone.idleUntil(() -> sync.mTask.getStatus() == AsyncTask.Status.FINISHED);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // The failure dialog keeps the screen open until the user dismisses it.
            assertFalse(sync.isFinishing());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(sync.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(sync).getResultCode());
            // No deviceId is stored on this path.
            assertFalse(pref().contains("deviceId"));
        } finally {
            shadowOf(phone).setReadPhoneStatePermission(true);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void serverUnreachableLeavesNumberScreenToRetry() throws Exception {
        LocalServer server = TestPhone.server();
        TestPhone.newPhone("0912345678");
        // The server's page table is private and is reached through reflection; a copy is kept and
        // put back in finally, so later tests find every page again.
        Field field = LocalServer.class.getDeclaredField("pages");
        field.setAccessible(true);
        Map<String, LocalServer.Page> pages = (Map<String, LocalServer.Page>) field.get(server);
        Map<String, LocalServer.Page> saved = new HashMap<String, LocalServer.Page>(pages);
        pages.clear();
        // Both handlers wait on this latch, so the requests hang rather than fail until countDown.
        CountDownLatch unreachable = new CountDownLatch(1);
        // After release, each handler answers with null.
        pages.put("socall_rate_table.php", request -> { unreachable.await(); return null; });
        pages.put("startup.php", request -> { unreachable.await(); return null; });
        try {
            Activity number = Robolectric.buildActivity(ActEtcMyInfoEdit.class, new Intent()).setup().get();
            // OK before the country list has answered waits for it.
            number.findViewById(R.id.myinfo_edit_btn_okay).performClick();
            // Nothing is saved while the country list is still pending.
            assertFalse(pref().contains("phoneNumber"));
            // Releasing the handlers lets both requests end; the test then waits until the
            // progress dialog closes.
            unreachable.countDown();
            TestPhone.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

            // country_date is written only after a usable country list, and none came.
            assertFalse(pref().contains("country_date"));
            // The country and the number come from the phone all the same.
            assertEquals("vn", pref().getString("countryIso", null));
            assertEquals("912345678", ((EditText) number.findViewById(R.id.from_number_input)).getText().toString());
            number.findViewById(R.id.myinfo_edit_btn_okay).performClick();
            // The second OK, after the wait, leads on to the agreement screen.
            next(number, ActAgreement.class);
            assertEquals("84912345678", pref().getString("phoneNumber", ""));
        } finally {
            // Restores the original pages over the two hanging ones.
            pages.putAll(saved);
        }
    }
}
