/*
 * Robolectric tests of ActMain's contacts tab over the app's own contact book. setUp registers a
 * phone and loads the country data; saved writes contacts straight into DataContact, and openTab
 * then builds ActMain and picks out the tab's fragment. The row helpers render each row afresh
 * from the fragment's adapter, so checks see what the list would show right now. The menu and
 * button helpers idle the main looper after each tap, so work the tap posts has run before the
 * asserts. Tests cover the order of the list, search, tap to call, bookmarks, edit, delete,
 * copying phone contacts, form checks and sync.
 */
package com.melrivio.socall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melrivio.socall.data.DataContact;
import com.melrivio.socall.data.DataCountry;
import com.melrivio.socall.data.DataRawContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The contacts tab (ActMain's tab 1) over the app's own contact book. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    ActMain main;
    FragContacts contacts;

    @Before
    public void registeredPhone() throws Exception {
        TestPhone.server(); // the call tab asks it for the points
        TestPhone.newPhone("0912345678");
        TestPhone.registered("84912345678");
        // Runs before any test body, so DataCountry is set up against the application before saved
        // calls DataCountry.fromNum.
        DataCountry.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Every saved contact is in Vietnam, found from a +84 number, and its numbers are stored
     * without the prefix; the list shows them as "+84" plus the stored digits, mobile first.
     */
    static DataContact.Contact saved(String name, String wired, String wireless, int bookmark) {
        DataContact.Contact c = new DataContact.Contact();
        c.name = name;
        c.country = DataCountry.fromNum("+84901234567");
        c.wired_phone = wired;
        c.wireless_phone = wireless;
        c.memo = "";
        c.socall = 1;
        c.bookmark = bookmark;
        c.lookup = "saved-" + name;
        DataContact.getInstance(RuntimeEnvironment.getApplication()).addContact(c);
        return c;
    }

    /**
     * Switches to tab 1 and idles the looper so the fragment is attached before it is looked up by
     * its tag "1".
     */
    void openTab() {
        main = Robolectric.buildActivity(ActMain.class).setup().get();
        main.changeTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        contacts = (FragContacts) main.getSupportFragmentManager().findFragmentByTag("1");
    }

    /**
     * Passing a null convertView inflates a new row each time, so a row taken before a change does
     * not show the change.
     */
    View row(int position) {
        return contacts._contactAdapter.getView(position, null, contacts._contactList);
    }

    String name(int position) {
        return ((TextView) row(position).findViewById(R.id.list_contact_name)).getText().toString();
    }

    /** The activity that the last tap started. */
    static ShadowActivity.IntentForResult started(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The last question shown (the call tab's progress dialogs aside). */
    static AlertDialog dialog() {
        AlertDialog found = null;
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof AlertDialog && !(shown instanceof ProgressDialog))
                found = (AlertDialog) shown;
        return found;
    }

    /** A menu item, or a dialog's button, and what the main looper then runs. */
    static void menu(Activity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void button(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The bookmarked Cuc comes first, then An and Binh; only the first Vietnam row shows the
     * country header, so Binh's row hides it.
     */
    @Test
    public void browseShowsBookmarksFirstThenCountryGroupsWithNumbers() {
        saved("Binh", "", "901234567", 0);
        saved("An", "283123456", "987654321", 0);
        saved("Cuc", "", "912000000", 1);
        openTab();

        assertEquals(3, contacts._contactList.getAdapter().getCount());
        assertEquals("Cuc", name(0));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.contact_layout_bookmark).getVisibility());
        assertEquals("An", name(1));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.contact_layout_country).getVisibility());
        assertTrue(((TextView) row(1).findViewById(R.id.list_contact_country_info)).getText().toString().startsWith("Vietnam "));
        // An's mobile number is listed before his landline, each with the +84 prefix.
        assertEquals("+84987654321, +84283123456", ((TextView) row(1).findViewById(R.id.list_contact_num)).getText().toString());
        assertEquals(View.GONE, row(2).findViewById(R.id.contact_layout_country).getVisibility());
    }

    @Test
    public void searchByNameFiltersAndAnEmptySearchShowsAll() {
        saved("Binh", "", "901234567", 0);
        saved("An", "", "987654321", 0);
        openTab();
        // The fragment's options menu is inflated into a MenuBuilder so its SearchView can be
        // typed into directly.
        MenuBuilder menu = new MenuBuilder(main);
        contacts.onCreateOptionsMenu(menu, main.getMenuInflater());
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_contact_search));

        menu(main, R.id.action_contact_edit);
        // "BI" matches "Binh" regardless of case and leaves out "An".
        search.setQuery("BI", false);
        assertEquals(1, contacts._contactList.getAdapter().getCount());
        assertEquals("Binh", name(0));
        // A bookmark set while searching keeps the list searched.
        row(0).findViewById(R.id.list_contact_bookmark).performClick();
        assertEquals(1, contacts._contactList.getAdapter().getCount());
        search.setQuery("", false);
        assertEquals(2, contacts._contactList.getAdapter().getCount());
    }

    /**
     * With two numbers a choice dialog opens; its positive button sends the landline, with
     * Vietnam, to the call tab at tab 0.
     */
    @Test
    public void tapAContactWithTwoNumbersAsksWhichAndTheCallTabDialsIt() {
        saved("An", "283123456", "987654321", 0);
        openTab();

        contacts._contactList.performItemClick(row(0), 0, 0);
        button(DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, main.mCurrentTab);
        FragCall call = (FragCall) main.getSupportFragmentManager().findFragmentByTag("0");
        assertEquals("283123456", call.mNumber.toString());
        assertEquals("Vietnam", call.mCountry.enname);
    }

    /**
     * With no numbers no dialog opens, since dialog() still returns the same object, and the call
     * tab opens with an empty number.
     */
    @Test
    public void tapAContactWithNoNumberGoesStraightToTheCallTab() {
        saved("Nobody", "", "", 0);
        openTab();

        Object before = dialog();
        contacts._contactList.performItemClick(row(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(before, dialog());
        assertEquals(0, main.mCurrentTab);
        assertEquals("", ((FragCall) main.getSupportFragmentManager().findFragmentByTag("0")).mNumber.toString());
    }

    /**
     * In edit mode the bookmark button moves Binh above An and stores bookmark 1; pressing it
     * again puts An first and stores 0 for Binh.
     */
    @Test
    public void bookmarkMovesAContactToTheTopAndBack() {
        saved("An", "", "987654321", 0);
        saved("Binh", "", "901234567", 0);
        openTab();
        menu(main, R.id.action_contact_edit);

        row(1).findViewById(R.id.list_contact_bookmark).performClick();
        assertEquals("Binh", name(0));
        assertEquals(1, DataContact.getList(main, true).get(0).bookmark);
        row(0).findViewById(R.id.list_contact_bookmark).performClick();
        assertEquals("An", name(0));
        assertEquals(0, DataContact.getList(main, true).get(1).bookmark);
    }

    /**
     * The row's edit button starts ActAddContact for result with the contact's rowid; the form's
     * result is passed back by hand, and the list and the book both show the new name.
     */
    @Test
    public void editOpensTheContactAndTheListShowsTheChange() {
        DataContact.Contact an = saved("An", "", "987654321", 0);
        openTab();
        menu(main, R.id.action_contact_edit);

        row(0).findViewById(R.id.list_contact_edit).performClick();
        ShadowActivity.IntentForResult edit = started(main);
        assertEquals(FragContacts.requestEditContact, edit.requestCode);
        assertEquals(an.rowid, edit.intent.getIntExtra("contact", 0));
        ActAddContact form = Robolectric.buildActivity(ActAddContact.class, edit.intent).setup().get();
        ((TextView) form.findViewById(R.id.add_contact_name)).setText("An Nguyen");
        form.findViewById(R.id.add_contact_save).performClick();
        shadowOf(main).receiveResult(edit.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        assertEquals("An Nguyen", name(0));
        assertEquals("An Nguyen", DataContact.getList(main, true).get(0).name);
    }

    /**
     * In delete mode the row button asks first: the negative button keeps both contacts, the
     * positive one removes An from both the list and the book.
     */
    @Test
    public void deleteAsksFirstAndRemovesOnlyOnOkay() {
        saved("An", "", "987654321", 0);
        saved("Binh", "", "901234567", 0);
        openTab();
        menu(main, R.id.action_contact_delete);

        row(0).findViewById(R.id.list_contact_edit).performClick();
        AlertDialog dialog = dialog();
        assertEquals("Delete An from your contacts?", shadowOf(dialog).getMessage().toString());
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, DataContact.getList(main, true).size());

        row(0).findViewById(R.id.list_contact_edit).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, contacts._contactList.getAdapter().getCount());
        assertEquals("Binh", name(0));
        assertEquals(1, DataContact.getList(main, true).size());
    }

    /**
     * The phone contact is synced and then deleted from the book, so the tab starts empty and the
     * copy has to come through ActContactAll and its form, started with request code 4001.
     */
    @Test
    public void addFromThePhoneCopiesAContactIntoTheBook() {
        TestPhone.phoneContacts("Ji-woo", "+821012345678");
        DataRawContact.syncDevice(RuntimeEnvironment.getApplication(), null);
        // The sync saved her too; the user has since deleted her from the app's book.
        DataContact.getInstance(RuntimeEnvironment.getApplication()).delContact(DataContact.getList(RuntimeEnvironment.getApplication()).get(0));
        openTab();
        assertEquals(0, contacts._contactList.getAdapter().getCount());

        menu(main, R.id.action_contact_add);
        ShadowActivity.IntentForResult all = started(main);
        ActContactAll phoneList = Robolectric.buildActivity(ActContactAll.class, all.intent).setup().get();
        menu(phoneList, R.id.action_contactall_copy);
        View phoneRow = phoneList._contactAdapter.getView(0, null, phoneList._contactList);
        phoneRow.findViewById(R.id.list_contact_edit).performClick();
        ShadowActivity.IntentForResult copy = started(phoneList);
        assertEquals(4001, copy.requestCode);
        ActAddContact form = Robolectric.buildActivity(ActAddContact.class, copy.intent).setup().get();
        form.findViewById(R.id.add_contact_save).performClick();
        shadowOf(phoneList).receiveResult(copy.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        phoneRow = phoneList._contactAdapter.getView(0, null, phoneList._contactList);
        // Once copied, the phone row hides its copy button.
        assertEquals(View.INVISIBLE, phoneRow.findViewById(R.id.list_contact_edit).getVisibility());
        phoneList.finish();
        // Even with a cancelled result the tab shows the copied contact.
        shadowOf(main).receiveResult(all.intent, Activity.RESULT_CANCELED, null);

        assertEquals(1, contacts._contactList.getAdapter().getCount());
        assertEquals("Ji-woo", name(0));
        assertEquals("+821012345678", ((TextView) row(0).findViewById(R.id.list_contact_num)).getText().toString());
    }

    @Test
    public void theFormAsksForTheNameAndTakesTheCountryOfALandline() {
        // The phone contact is inserted straight into raw_contacts with an empty name and only a
        // landline, so the form opened by its lookup must ask for the name.
        DataRawContact.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("INSERT INTO raw_contacts"
                + " (device, name, wired_phone, wireless_phone, memo, rawid, lookup) VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[] {1, "", "+84281234567", " ", " ", 1, "landline"}); // a phone contact with a landline only
        ActAddContact form = Robolectric.buildActivity(ActAddContact.class, new Intent().putExtra("lookup", "landline")).setup().get();
        form.findViewById(R.id.add_contact_save).performClick();
        // Saving without a name shows a toast and starts no other screen.
        assertEquals(form.getString(R.string.msg_contact_name), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(form).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.add_contact_name)).setText("Minh");
        form.findViewById(R.id.add_contact_save).performClick();
        assertTrue(form.isFinishing());                          // Vietnam, from the landline: no country picker
    }

    @Test
    public void theFormTakesTheShortNumbersOfThePhone() {
        // Both rows share rawid 1 but differ in lookup, and the form is opened by lookup; each
        // short number must appear unchanged in the landline field.
        String[][] numbers = {{"12", "short"}, {"+8", "code"}};   // a service number, a bare calling code
        for (String[] number : numbers) {
            DataRawContact.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("INSERT INTO raw_contacts"
                    + " (device, name, wired_phone, wireless_phone, memo, rawid, lookup) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    new Object[] {1, "Taxi", number[0], " ", " ", 1, number[1]});
            ActAddContact form = Robolectric.buildActivity(ActAddContact.class, new Intent().putExtra("lookup", number[1])).setup().get();
            assertEquals(number[0], ((EditText) form.findViewById(R.id.add_contact_wired)).getText().toString());
        }
    }

    /**
     * With countryIso removed, a sync still copies the one phone contact into the book.
     */
    @Test
    public void aSyncWithoutTheUsersCountryStillCopiesThePhoneContacts() {
        TestPhone.phoneContacts("Lan", "+84901234567");
        RuntimeEnvironment.getApplication().getSharedPreferences("userPref", 0).edit().remove("countryIso").commit();
        DataRawContact.syncDevice(RuntimeEnvironment.getApplication(), null);
        assertEquals(1, DataContact.getList(RuntimeEnvironment.getApplication()).size());
    }

    /**
     * The sync item asks first; its positive button starts ActSync for result, which finishes by
     * itself, and passing its result code back makes the tab reload and show Lan.
     */
    @Test
    public void syncFromTheMenuCopiesThePhoneContactsAndReloads() throws Exception {
        TestPhone.phoneContacts("Lan", "+84901234567");
        openTab();
        assertEquals(0, contacts._contactList.getAdapter().getCount());

        menu(main, R.id.action_contact_sync);
        button(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult sync = started(main);
        assertEquals(ActSync.class.getName(), sync.intent.getComponent().getClassName());
        final ActSync screen = Robolectric.buildActivity(ActSync.class, sync.intent).setup().get();
        TestPhone.idleUntil(() -> screen.isFinishing());
        shadowOf(main).receiveResult(sync.intent, shadowOf(screen).getResultCode(), null);

        assertEquals(1, contacts._contactList.getAdapter().getCount());
        assertEquals("Lan", name(0));
    }
}
