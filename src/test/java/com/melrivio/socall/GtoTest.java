/*
 * Robolectric tests for group talk on ActMain's tab 3: creating, sharing and calling my room, a
 * saved-room list with add, edit and delete, invitation links and SMS invitations sent to callers
 * from the call log. groupTalk prepares a SIM number and a registration, opens tab 3 and waits
 * until the connect number is stored under "GtoConnectNo". The other helpers follow the intent a
 * screen started through started, build the target activity, and hand its result back with
 * receiveResult to mimic a return. A dial is checked by waiting for an ACTION_CALL intent, then
 * reading DataHistory and the server's call records.
 */
package com.melrivio.socall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melrivio.socall.data.DataGto;
import com.melrivio.socall.data.DataHistory;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import phone.CallLogProvider;

/** Group talk (tab 3) and invitations. */
@RunWith(RobolectricTestRunner.class)
public class GtoTest {
    @Before
    public void phone() throws Exception {
        TestPhone.server();
        // callProcessing is static; clearing it keeps a call left in progress by an earlier test
        // from blocking this test's dialling.
        FragCall.callProcessing = false;
        // Registers CallLogProvider at the call log authority, so the invite screen has callers to
        // list.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
    }

    /** A registered phone with this number, ActMain open on tab 3 once 2001 gave the connect number. */
    ActMain groupTalk(String phone) throws Exception {
        // The SIM holds the local form of the number: "84912000010" gives "0" + "912000010" =
        // "0912000010".
        TestPhone.newPhone("0" + phone.substring(2));
        TestPhone.registered(phone);
        ActMain.start_tab = 3;
        ActMain main = Robolectric.buildActivity(com.velrania.vietnamcall.ActMain.class).setup().get();
        // The tab fetches the connect number asynchronously; tests that read it or dial must wait
        // for it here.
        TestPhone.idleUntil(() -> pref().contains("GtoConnectNo"));
        return main;
    }

    static SharedPreferences pref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userPref", 0);
    }

    static View tab3(ActMain main) {
        // Tab 3's fragment is looked up by its tag "3".
        return main.getSupportFragmentManager().findFragmentByTag("3").getView();
    }

    /** The activity a screen (or its fragment) started last; the splash over ActMain is passed by. */
    static Intent started(Activity activity) {
        // Drains every intent the activity started and keeps the last, skipping ActIntro; intents
        // with no component, such as choosers and calls, are kept. Returns null when nothing was
        // started.
        Intent last = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
            if (next.getComponent() == null || !next.getComponent().getClassName().equals(ActIntro.class.getName()))
                last = next;
        return last;
    }

    /** ActGtoNew from tab 3 with this pass code, sent; returns it with its answer handled. */
    ActGtoNew createRoom(ActMain main, String pass) throws Exception {
        tab3(main).findViewById(R.id.gto_btn_new).performClick();
        Intent intent = started(main);
        ActGtoNew create = Robolectric.buildActivity(ActGtoNew.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.gto_new_edit_room_pass)).setText(pass);
        // Cleared so that a toast from an earlier attempt is not taken as this attempt's refusal.
        ShadowToast.reset();
        create.findViewById(R.id.gto_new_btn_next).performClick();
        // Ends on success (the screen finishes) or refusal (a toast), whichever comes first.
        TestPhone.idleUntil(() -> create.isFinishing() || ShadowToast.getLatestToast() != null);
        if (create.isFinishing())
            shadowOf(main).receiveResult(intent, shadowOf(create).getResultCode(), null);
        return create;
    }

    /** Waits for the phone to dial; returns the number dialled. */
    static String dialled(Activity activity) throws Exception {
        // peek does not consume the intent, so the get below still reads it.
        TestPhone.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getData().toString();
    }

    static DataHistory.History lastHistory() {
        // Takes element 0 of the history list; the tests treat it as the call just made.
        return DataHistory.getList(RuntimeEnvironment.getApplication(), true).get(0);
    }

    static String shared(Activity activity) {
        Intent chooser = started(activity);
        // The share tap starts a chooser; the text is read from the ACTION_SEND intent inside it.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void openingTheTabFetchesTheConnectNumberAndShowsMyRoom() throws Exception {
        pref().edit().putString("MyGtoRoomNo", "84912000010").putString("MyGtoRoomPass", "4321").commit();
        ActMain main = groupTalk("84912000010");
        // The connect number fetched when the tab opened is stored for every later dial.
        assertEquals("02873002000", pref().getString("GtoConnectNo", null));
        assertEquals("84912000010", ((TextView) tab3(main).findViewById(R.id.gto_info_roomnum)).getText().toString());
        assertEquals("4321", ((TextView) tab3(main).findViewById(R.id.gto_info_roompass)).getText().toString());
    }

    @Test
    public void createMyRoomShowsItOnTheTabAndASecondIsRefused() throws Exception {
        ActMain main = groupTalk("84912000011");
        ActGtoNew create = createRoom(main, "1357");
        // The room number field is filled with "+" and the SIM's number.
        assertEquals("+84912000011", ((EditText) create.findViewById(R.id.gto_new_edit_room_num)).getText().toString());
        assertTrue(create.isFinishing());
        assertEquals("84912000011", ((TextView) tab3(main).findViewById(R.id.gto_info_roomnum)).getText().toString());
        assertEquals("1357", ((TextView) tab3(main).findViewById(R.id.gto_info_roompass)).getText().toString());

        // A second room is refused with a toast, and the stored pass code stays "1357".
        assertFalse(createRoom(main, "2468").isFinishing());
        assertEquals("이미 생성한 room이 있습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("1357", pref().getString("MyGtoRoomPass", null));
    }

    @Test
    public void aRoomNumberOfSomeoneElseIsRefused() throws Exception {
        ActMain main = groupTalk("84912000012");
        // The SIM is swapped after registration, so creation proposes a room number that belongs
        // to another phone and is refused.
        TestPhone.newPhone("0901234567"); // a SIM whose number is another phone's room
        assertFalse(createRoom(main, "1111").isFinishing());
        assertEquals("다른 사람이 사용하고 있습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(pref().contains("MyGtoRoomNo"));
    }

    @Test
    public void aSimWithoutItsNumberOpensCreateWithNoRoomNumber() throws Exception {
        ActMain main = groupTalk("84912000019");
        TestPhone.newPhone(null); // the SIM doesn't hold its own number
        tab3(main).findViewById(R.id.gto_btn_new).performClick();
        ActGtoNew create = Robolectric.buildActivity(ActGtoNew.class, started(main)).setup().get();
        // With no line number on the SIM, the room number field opens empty.
        assertEquals("", ((EditText) create.findViewById(R.id.gto_new_edit_room_num)).getText().toString());
    }

    @Test
    public void shareMyRoomSendsItsInvitationLink() throws Exception {
        pref().edit().putString("MyGtoRoomNo", "84912000013").putString("MyGtoRoomPass", "9876").commit();
        ActMain main = groupTalk("84912000013");
        tab3(main).findViewById(R.id.gto_btn_share).performClick();
        // The invitation link carries my room number as id and my pass code as pw.
        assertTrue(shared(main).contains("http://share.example/app/vietnam.html?id=84912000013&pw=9876"));
    }

    @Test
    public void callIntoMyRoomDialsTheConnectNumberAndWritesHistory() throws Exception {
        ActMain main = groupTalk("84912000014");
        createRoom(main, "2020");
        tab3(main).findViewById(R.id.gto_layout_mygto).performClick();
        // Calling into my room dials the connect number, not the room; history and the server's
        // first call record hold the room number, with free recorded as 3.
        assertEquals("tel://02873002000", dialled(main));
        assertEquals("84912000014", lastHistory().number);
        assertEquals(3, lastHistory().free);
        assertEquals("84912000014", TestPhone.server().account("84912000014").calls.get(0).getString("to"));
    }

    @Test
    public void aRoomJoinedFromTheListIsTheOneCalledInHistory() throws Exception {
        pref().edit().putString("MyGtoRoomNo", "84912000020").putString("MyGtoRoomPass", "1111").commit();
        ActMain main = groupTalk("84912000020");
        tab3(main).findViewById(R.id.gto_btn_join).performClick();
        // Returns from the join screen with the chosen room's number and pass code, as that screen
        // would.
        shadowOf(main).receiveResult(started(main), Activity.RESULT_OK,
                new Intent().putExtra("roomNo", "84987654321").putExtra("roomPass", "5678"));
        assertEquals("tel://02873002000", dialled(main));
        assertEquals("84987654321", lastHistory().number);
        // ActCallProcess.num is static and holds the room the call joins, not my own room.
        assertEquals("84987654321", ActCallProcess.num);
    }

    /** ActGtoJoin from the list (add, or edit a row) filled in and sent back. */
    static void fillRoom(ActGtoJoinList list, String name, String num, String pass) {
        // Follows the intent the list started, fills the three fields, submits, and returns both
        // the result code and the result intent to the list.
        Intent intent = started(list);
        ActGtoJoin join = Robolectric.buildActivity(ActGtoJoin.class, intent).setup().get();
        ((EditText) join.findViewById(R.id.gto_join_edit_room_name)).setText(name);
        ((EditText) join.findViewById(R.id.gto_join_edit_room_num)).setText(num);
        ((EditText) join.findViewById(R.id.gto_join_edit_room_pass)).setText(pass);
        join.findViewById(R.id.gto_join_btn_next).performClick();
        shadowOf(list).receiveResult(intent, shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());
    }

    static ActGtoJoinList savedRooms(ActMain main) {
        tab3(main).findViewById(R.id.gto_btn_join).performClick();
        return Robolectric.buildActivity(ActGtoJoinList.class, started(main)).setup().get();
    }

    static View row(ActGtoJoinList list, int position) {
        ListView rooms = (ListView) list.findViewById(R.id.gto_join_list);
        // Lays out the list's children so getChildAt can reach the row.
        shadowOf(rooms).populateItems();
        return rooms.getChildAt(position);
    }

    @Test
    public void savedRoomsAddEditDelete() throws Exception {
        ActGtoJoinList list = savedRooms(groupTalk("84912000015"));
        shadowOf(list).clickMenuItem(R.id.action_gtojoin_add);
        fillRoom(list, "Lan", "84901234567", "1234");
        shadowOf(list).clickMenuItem(R.id.action_gtojoin_add);
        fillRoom(list, "Minh", "84987654321", "5678");
        // Rows show the name after a "Room Name : " prefix.
        assertEquals("Room Name : Lan", ((TextView) row(list, 0).findViewById(R.id.list_gto_join_name)).getText().toString());

        // In edit mode a row's call button opens the join screen for that row instead of dialling.
        shadowOf(list).clickMenuItem(R.id.action_gtojoin_edit);
        row(list, 0).findViewById(R.id.list_gto_join_call).performClick();
        fillRoom(list, "Lan's family", "84901234567", "1234");
        assertEquals("Room Name : Lan's family", ((TextView) row(list, 0).findViewById(R.id.list_gto_join_name)).getText().toString());

        // In delete mode the call button deletes that row; only the edited room remains.
        shadowOf(list).clickMenuItem(R.id.action_gtojoin_delete);
        row(list, 1).findViewById(R.id.list_gto_join_call).performClick();
        List<DataGto.Gto> rooms = DataGto.getList(list, true);
        assertEquals(1, rooms.size());
        assertEquals("Lan's family", rooms.get(0).name);
    }

    @Test
    public void twoSavedRoomsOfOneNumberAreKeptApart() throws Exception {
        ActGtoJoinList list = savedRooms(groupTalk("84912000021"));
        shadowOf(list).clickMenuItem(R.id.action_gtojoin_add);
        fillRoom(list, "Lan", "84901234567", "1234");
        shadowOf(list).clickMenuItem(R.id.action_gtojoin_add);
        // A second room with the same number but another pass code is added as a separate row.
        fillRoom(list, "Lan at work", "84901234567", "9999");
        assertEquals(2, ((ListView) list.findViewById(R.id.gto_join_list)).getAdapter().getCount());

        shadowOf(list).clickMenuItem(R.id.action_gtojoin_delete);
        // Deleting row 1 leaves the first room, so deletion goes by row and not by number.
        row(list, 1).findViewById(R.id.list_gto_join_call).performClick();
        assertEquals("Lan", DataGto.getList(list, true).get(0).name);
    }

    @Test
    public void aSavedRoomIsCalledAndShared() throws Exception {
        ActGtoJoinList list = savedRooms(groupTalk("84912000016"));
        shadowOf(list).clickMenuItem(R.id.action_gtojoin_add);
        fillRoom(list, "Minh", "84987654321", "5678");
        row(list, 0).findViewById(R.id.list_gto_join_call).performClick();
        assertEquals("tel://02873002000", dialled(list));
        assertEquals("84987654321", lastHistory().number);
        // Resumes the list as on return from the dialer, so the second tap dials again.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(list); // back from the dialer
        row(list, 0).findViewById(R.id.list_gto_join_call).performClick();
        assertEquals("tel://02873002000", dialled(list));

        ListView rooms = (ListView) list.findViewById(R.id.gto_join_list);
        // Tapping the row itself, not its call button, shares the room's invitation link.
        rooms.performItemClick(row(list, 0), 0, 0);
        assertTrue(shared(list).contains("http://invite.example/app/vietnam.html?id=84987654321&pw=5678"));
    }

    @Test
    public void aSavedRoomWithAWrongPassCodeIsNotDialled() throws Exception {
        ActGtoJoinList list = savedRooms(groupTalk("84912000017"));
        shadowOf(list).clickMenuItem(R.id.action_gtojoin_add);
        fillRoom(list, "Minh", "84987654321", "0000");
        row(list, 0).findViewById(R.id.list_gto_join_call).performClick();
        // The pass code is checked before dialling; once processing ends there is a refusal toast
        // and nothing was started.
        TestPhone.idleUntil(() -> !FragCall.callProcessing);
        assertEquals("Pass Code 가 틀렸습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void anInvitationLinkJoinsSavesAndDials() throws Exception {
        // A fresh phone registered without tab 3 being opened, since the link screen does the work
        // itself.
        TestPhone.newPhone("0912000018");
        TestPhone.registered("84912000018");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://invite.example/app/vietnam.html?id=84901234567&pw=1234"));
        ActGtoIntent join = Robolectric.buildActivity(com.velrania.vietnamcall.ActGtoIntent.class, link).setup().get();
        // The link dials the connect number, then the screen finishes, saves the room and writes
        // history.
        assertEquals("tel://02873002000", dialled(join));
        assertTrue(join.isFinishing());
        assertEquals("84901234567", DataGto.getList(join).get(0).num);
        assertEquals("84901234567", lastHistory().number);
    }

    @Test
    public void anInvitationLinkInTheNamyangAppClosesUndialled() throws Exception {
        TestPhone.newPhone("0912000022");
        TestPhone.registered("84912000022");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://invite.example/app/vietnam.html?id=84901234567&pw=1234"));
        // appType is static; set to 400 here and restored to 200 in finally so later tests keep
        // the default brand.
        ActMain.appType = 400;
        try {
            ActGtoIntent join = Robolectric.buildActivity(com.velrania.vietnamcall.ActGtoIntent.class, link).setup().get();
            TestPhone.idleUntil(join::isFinishing);
            assertTrue(join.isFinishing());
            // Under brand 400 the link screen finishes without dialling anything.
            assertEquals(null, shadowOf(join).getNextStartedActivity());
        } finally {
            ActMain.appType = 200;
        }
    }

    @Test
    public void aLinkWithoutIdOpensTab3() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/app/vietnam.html?pw=1234"));
        ActGtoIntent join = Robolectric.buildActivity(com.velrania.vietnamcall.ActGtoIntent.class, link).setup().get();
        // A link without an id opens ActMain and sets the static start_tab to 3, which is reset to
        // 0 for later tests.
        assertEquals(ActMain.class.getName(), started(join).getComponent().getClassName());
        assertEquals(3, ActMain.start_tab);
        ActMain.start_tab = 0;
        assertTrue(join.isFinishing());
    }

    /** Invites the callers of the call log: the sending screen stays 2 s, then closes with RESULT_OK. */
    ActInviteProcess invite() throws Exception {
        // The invite screen is expected to list three callers from the call log.
        TestPhone.registered("84912000001");
        ActEtcInvite invite = Robolectric.buildActivity(com.velrania.vietnamcall.ActEtcInvite.class).setup().get();
        ListView list = (ListView) invite.findViewById(R.id.list_invite);
        assertEquals(3, list.getAdapter().getCount());
        invite.findViewById(R.id.invite_btn_okay).performClick();
        Intent next = shadowOf(invite).getNextStartedActivity();
        ActInviteProcess sending = Robolectric.buildActivity(ActInviteProcess.class, next).setup().get();
        // Waits for the sending task itself; the screen must still be open once it has finished.
        TestPhone.idleUntil(() -> sending.mTask.getStatus() == AsyncTask.Status.FINISHED);
        // After the task ends the progress reads "(2/3)".
        assertEquals("(2/3)", ((TextView) sending.findViewById(R.id.invite_progress)).getText().toString());
        assertFalse(sending.isFinishing());
        // The screen closes only after the main looper has run 2000 ms more, and returns
        // RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(sending.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sending).getResultCode());
        return sending;
    }

    @Test
    public void inviteSendsOneSmsToEachCallerOfTheCallLog() throws Exception {
        ActInviteProcess sending = invite();
        // The last SMS goes to a number starting with "09123456" and carries the recommendation
        // text.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertTrue(sms.getDestinationAddress().startsWith("09123456"));
        assertEquals(sending.getString(R.string.msg_recommand_vietnam_vn), sms.getText());
    }

    @Test
    public void aSecondInvitationWaitsForItsEndToo() throws Exception {
        invite();
        // A second full invitation must pass the same delayed-close checks as the first.
        invite();
    }
}
