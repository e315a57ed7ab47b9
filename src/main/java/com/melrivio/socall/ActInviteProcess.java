/*
 * Sends an invitation SMS to each entry of the static inviteList, shows "(n/total)" progress and
 * then closes with RESULT_OK. The SMS loop runs in an AsyncTask while an InviteHandler waits two
 * seconds. Whichever of the two ends first sets the shared static endFlag, and the second one
 * finishes the activity. The screen therefore stays up for at least two seconds and until every
 * message has been handed to SmsManager. ProgressHandler turns each per-message Message into the
 * progress text.
 */
package com.melrivio.socall;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.melrivio.socall.adapter.AdapInvite;

import java.util.List;

public class ActInviteProcess extends ActionBarActivity {
    /**
     * Must be set by the caller before this activity starts, because sendSMS iterates it directly.
     */
    public static List<AdapInvite.CallHistory> inviteList = null;

    TextView _progress;
    AsyncTask<String, Void, String> mTask;
    /**
     * Static, so it is shared by the AsyncTask callback and the static InviteHandler. It can keep
     * its value from an earlier run.
     */
    static boolean endFlag = false;
    InviteHandler mHandler;

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // the instance state is intentionally not saved
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_process);
        ActMain.setAppBackground(findViewById(R.id.top_layout));

        _progress = (TextView)findViewById(R.id.invite_progress);
        _progress.setText("");

        ProgressHandler handler = new ProgressHandler(this, _progress);
        // Reset before either finisher starts; otherwise a true left over from an earlier run
        // would let the first one to end finish the activity at once.
        endFlag = false;

        mTask = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... strings) {
                // Runs on a worker thread. Progress reaches the screen only through the handler,
                // which was created on the main thread.
                sendSMS(handler);
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // A true flag means the two-second handler already fired, so this task is the
                // second to end and closes the screen; otherwise it only marks itself done.
                if( endFlag == true ) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActInviteProcess.this.setResult(RESULT_OK);
                            ActInviteProcess.this.finish();
                        }
                    });
                }
                else {
                    endFlag = true;
                }
                super.onPostExecute(s);
            }
        };

        mTask.execute();

        mHandler = new InviteHandler(this);
        mHandler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * For each entry, reads "countryIso" from userPref and chooses the invitation text by appType
     * and that code. appType 100 and 200 each have their own set of texts, and a code other than
     * kr, jp, cn or vn gets the _en text. For any other appType no SMS is sent, but progress is
     * still reported.
     */
    void sendSMS(ProgressHandler handler) {
        int progress = 0;
        for( AdapInvite.CallHistory history : inviteList ) {
            SharedPreferences pref = getSharedPreferences("userPref", MODE_PRIVATE);
            String geo = pref.getString("countryIso", null);
            SmsManager manager = SmsManager.getDefault();
            if( ActMain.appType == 100 ) {
                if( geo.equalsIgnoreCase("kr")) {
                    manager.sendTextMessage(history.num, null, getString(R.string.msg_recommand_kr), null, null);
                }
                else if( geo.equalsIgnoreCase("jp")) {
                    manager.sendTextMessage(history.num, null, getString(R.string.msg_recommand_jp), null, null);
                }
                else if( geo.equalsIgnoreCase("cn")) {
                    manager.sendTextMessage(history.num, null, getString(R.string.msg_recommand_cn), null, null);
                }
                else if( geo.equalsIgnoreCase("vn")) {
                    manager.sendTextMessage(history.num, null, getString(R.string.msg_recommand_vn), null, null);
                }
                else {
                    manager.sendTextMessage(history.num, null, getString(R.string.msg_recommand_en), null, null);
                }
            }
            else if( ActMain.appType == 200 ) {
                if( geo.equalsIgnoreCase("kr")) {
                    manager.sendTextMessage(history.num, null, getString(R.string.msg_recommand_vietnam_kr), null, null);
                }
                else if( geo.equalsIgnoreCase("jp")) {
                    manager.sendTextMessage(history.num, null, getString(R.string.msg_recommand_vietnam_jp), null, null);
                }
                else if( geo.equalsIgnoreCase("cn")) {
                    manager.sendTextMessage(history.num, null, getString(R.string.msg_recommand_vietnam_cn), null, null);
                }
                else if( geo.equalsIgnoreCase("vn")) {
                    manager.sendTextMessage(history.num, null, getString(R.string.msg_recommand_vietnam_vn), null, null);
                }
                else {
                    manager.sendTextMessage(history.num, null, getString(R.string.msg_recommand_vietnam_en), null, null);
                }
            }

            Message m = new Message();
            m.what = 100;
            // arg1 is the count before this send, so with three entries the texts shown are
            // "(0/3)", "(1/3)" and "(2/3)".
            m.arg1 = progress;
            m.arg2 = inviteList.size();
            handler.sendMessage(m);

            progress++;
        }
    }

    // Inner Class Area
    static class ProgressHandler extends Handler {
        /**
         * Only messages with what == 100 are handled. Since the handler already runs on the main
         * thread, the text update also happens there.
         */
        Activity _activity = null;
        TextView _progress;
        public ProgressHandler(Activity activity, TextView progress) {
            _activity = activity;
            _progress = progress;
        }
        @Override
        public void handleMessage(final Message message) {
            if( message.what == 100 ) {
                if( _activity != null ) {
                    _activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _progress.setText("(" + (message.arg1) + "/" + message.arg2 + ")");
                        }
                    });
                }
            }
        }
    }

    private static class InviteHandler extends Handler {
        ActInviteProcess activity;
        public InviteHandler(ActInviteProcess act) {
            this.activity = act;
        }

        @Override
        public void handleMessage(Message msg) {
            // A true flag means the SMS task already ended, so this two-second timer is the second
            // to finish; otherwise it marks itself done and leaves closing to the task.
            if( endFlag == true ) {
                // return to the calling activity
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.setResult(RESULT_OK);
                        activity.finish();
                    }
                });
            }
            else {
                endFlag = true;
            }
        }

    }
}
