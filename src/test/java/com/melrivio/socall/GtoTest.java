package com.melrivio.socall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import phone.CallLogProvider;

/** Group talk (tab 3) and invitations, issue 7. */
@RunWith(RobolectricTestRunner.class)
public class GtoTest {
    @Before
    public void phone() throws Exception {
        TestPhone.server();
        TestPhone.registered("84912000001");
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
    }

    /** Invites the callers of the call log: the sending screen stays 2 s, then closes with RESULT_OK. */
    ActInviteProcess invite() throws Exception {
        ActEtcInvite invite = Robolectric.buildActivity(com.velrania.vietnamcall.ActEtcInvite.class).setup().get();
        ListView list = (ListView) invite.findViewById(R.id.list_invite);
        assertEquals(3, list.getAdapter().getCount());
        invite.findViewById(R.id.invite_btn_okay).performClick();
        Intent next = shadowOf(invite).getNextStartedActivity();
        ActInviteProcess sending = Robolectric.buildActivity(ActInviteProcess.class, next).setup().get();
        TestPhone.idleUntil(() -> sending.mTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("(2/3)", ((TextView) sending.findViewById(R.id.invite_progress)).getText().toString());
        assertFalse(sending.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(sending.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sending).getResultCode());
        return sending;
    }

    @Test
    public void inviteSendsOneSmsToEachCallerOfTheCallLog() throws Exception {
        ActInviteProcess sending = invite();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertTrue(sms.getDestinationAddress().startsWith("09123456"));
        assertEquals(sending.getString(R.string.msg_recommand_vietnam_vn), sms.getText());
    }

    @Test
    public void aSecondInvitationWaitsForItsEndToo() throws Exception {
        invite();
        invite();
    }
}
