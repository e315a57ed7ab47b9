/*
 * Checks ActMain's history tab against one real history row. setUp prepares a registered phone
 * that holds points and waits for the country list. It then places one point call with
 * FragCall.makeCall and waits until DataHistory holds exactly that row. Last, it shows tab 2 and
 * lays out the history ListView. The tests then act on that row: its badge calls again and a row
 * click prefills the call tab, a row with an unknown country renders its own fields, delete mode
 * removes it, and add mode links it to a new contact.
 */
package com.melrivio.socall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melrivio.socall.data.DataContact;
import com.melrivio.socall.data.DataHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The history tab as ActMain hosts it; its row comes from a point call placed on the call tab. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Static, so each test in the run registers a number of its own: the first gets "84920000010",
     * the next "84920000011".
     */
    static int phones = 0;
    ActivityController<ActMain> controller;
    ActMain main;
    ListView list;

    @Before
    public void setUp() throws Exception {
        // Must come before the activity is built, because newPhone clears the data classes' cached
        // instances and sets the SIM the start reads.
        TestPhone.newPhone("0912345678");
        // With no name and number pairs, this only registers the contacts provider, which starts
        // empty; add mode later writes to it.
        TestPhone.phoneContacts();
        String phone = "849200000" + (10 + phones++);
        TestPhone.registered(phone);
        // The server account gets 5000 points, matching the CurPoints written below, so the point
        // call can be placed.
        TestPhone.server().account(phone).addPoints(5000, "test");
        controller = Robolectric.buildActivity(ActMain.class).setup();
        main = controller.get();
        // Written after setup, so these values replace the countryIso that registered() stored.
        main.getSharedPreferences("userPref", 0).edit().putString("countryIso", "kr").putInt("CurPoints", 5000).commit();
        // country_date is only written once the server's country list has answered, as the
        // unreachable-server case in RegistrationTest shows.
        TestPhone.idleUntil(() -> main.getSharedPreferences("userPref", 0).getString("country_date", null) != null);
        // The country id comes from the "vn" entry, so the row's number is shown as +84912345678.
        FragCall.makeCall(main, 2, DataCountry().id, -1, "912345678");
        // The call records its history row on a background task, so the main looper is run until
        // the row appears.
        TestPhone.idleUntil(() -> DataHistory.getList(main, true).size() == 1);
        controller.pause().resume();
        // The call above already started an activity; clearing it lets the badge test wait for the
        // badge's own call intent.
        shadowOf(main).clearNextStartedActivities();
        main.changeTab(2);
        // Runs the tab switch's posted work, so the history list exists before findViewById.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list = (ListView) main.findViewById(R.id.history_list);
        // Lays out the adapter's rows, so that getChildAt(0) returns a view.
        shadowOf(list).populateItems();
    }

    /**
     * Looks up the country by ISO code "vn"; setUp passes its id to makeCall.
     */
    static com.melrivio.socall.data.DataCountry.Country DataCountry() {
        return com.melrivio.socall.data.DataCountry.fromISO(org.robolectric.RuntimeEnvironment.getApplication(), "vn");
    }

    @Test
    public void rowPrefillsTheCallTabAndItsBadgeCallsAgain() throws Exception {
        // Spaces are stripped because the number is shown grouped; the row carries the country
        // code with a leading plus.
        assertEquals("+84912345678", ((TextView) list.getChildAt(0).findViewById(R.id.list_history_num)).getText().toString().replace(" ", ""));
        list.getChildAt(0).findViewById(R.id.list_history_free).performClick();
        // The call intent may be posted, so the looper runs until a started activity shows up.
        TestPhone.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CALL, shadowOf(main).getNextStartedActivity().getAction());
        // Brings the activity back to the foreground, as returning from a call would.
        controller.pause().resume();

        shadowOf(list).performItemClick(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, main.mCurrentTab);
        assertEquals("+84912345678", ((TextView) main.findViewById(R.id.call_num_recent)).getText().toString());
    }

    @Test
    public void aRowWhoseCountryIsGoneShowsItsOwnEntry() {
        // Country id 9999 matches no entry in the country list.
        DataHistory.History gone = new DataHistory.History();
        gone.name = "Minh";
        gone.number = "84987654321";
        gone.country = 9999;
        gone.free = 2;
        // It gets the same call time as the existing row, so list order is not fixed by time; row
        // is therefore found by its country id.
        gone.calltime = DataHistory.getList(main, true).get(0).calltime;
        DataHistory.getInstance(main).addHistory(gone);
        com.melrivio.socall.adapter.AdapHistory rows = new com.melrivio.socall.adapter.AdapHistory(main);
        int row = rows.mList.get(0).country == 9999 ? 0 : 1;
        // The row is drawn into a view that last showed the other row, so each field must be
        // rewritten rather than left from that view.
        android.view.View view = rows.getView(row, rows.getView(1 - row, null, list), list);   // a row that showed the other call
        assertEquals("Minh", ((TextView) view.findViewById(R.id.list_history_name)).getText().toString());
        assertEquals("+84987654321", ((TextView) view.findViewById(R.id.list_history_num)).getText().toString().replace(" ", ""));
    }

    @Test
    public void deleteModeRemovesTheRow() {
        // Turning on delete mode rebuilds the rows, so the list is laid out again before its first
        // child is read.
        shadowOf(main).clickMenuItem(R.id.action_history_delete);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.list_history_func).performClick();
        assertEquals(0, list.getAdapter().getCount());
        // The row is gone from the list's adapter and from the stored history.
        assertEquals(0, DataHistory.getList(main, true).size());
    }

    @Test
    public void addModeSavesTheNumberAsAContactAndLinksTheRow() {
        shadowOf(main).clickMenuItem(R.id.action_history_add);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.list_history_func).performClick();
        // The intent carries the number without its country code.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // mobile
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals("912345678", add.getStringExtra("wireless"));

        // The add form is started with that same intent, so its wireless extra fills the number.
        ActAddContact form = Robolectric.buildActivity(ActAddContact.class, add).setup().get();
        ((EditText) form.findViewById(R.id.add_contact_name)).setText("Lan");
        form.findViewById(R.id.add_contact_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Returns the form's result to ActMain, which links the history row to the new contact.
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());

        DataHistory.History row = DataHistory.getList(main, true).get(0);
        // row.contacts now holds the key of the saved contact.
        DataContact.Contact contact = DataContact.getInstance(main).getContact(row.contacts);
        assertEquals("Lan", contact.name);
        assertEquals("912345678", contact.wireless_phone);
        // The contact's device and lookup values build the device's lookup URI, so this reads the
        // contacts provider, not the app's own data.
        Cursor phone = main.getContentResolver().query(ContactsContract.Contacts.getLookupUri(contact.device, contact.lookup),
                new String[] {ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        assertTrue(phone.moveToFirst());
        assertEquals("Lan", phone.getString(0));   // the phone holds her too, under the key the app saved
    }
}
