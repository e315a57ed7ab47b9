/*
 * Watches phone-state and outgoing-call broadcasts to place the app's own screens around a call.
 * Depending on stored preferences and the selected product's prefixes, a dialled number may be
 * cancelled and sent to a service picker or the main screen. Otherwise, when captureFlag is set, a
 * CaptureTask waits for the system in-call screen and then opens ActCallProcess. Once the phone
 * goes idle after being off-hook, ActCallEnd is opened. The static currentState and incommingNum
 * carry state between separate onReceive calls. modifyCallLog relabels the newest call-log entry
 * using callType and ActCallProcess.num.
 */
package com.melrivio.socall.etc;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melrivio.socall.ActCallEnd;
import com.melrivio.socall.ActCallProcess;
import com.melrivio.socall.ActMain;
import com.melrivio.socall.ActServiceSelect;
import com.melrivio.socall.FragCall;
import com.melrivio.socall.data.DataProduct;

public class ReceiverOutgoing extends BroadcastReceiver {
    /**
     * Last phone state seen. It is -1 when there is none or after an outgoing call, and otherwise
     * a TelephonyManager CALL_STATE value; the idle and off-hook checks compare against it.
     */
    static int currentState = -1;
    /**
     * Saved on RINGING and compared at OFFHOOK against the last four digits of ActCallProcess.num.
     */
    static String incommingNum;//수신 번호

    /**
     * While true, the next call gets the capture flow; it is cleared once the end screen has been
     * started.
     */
    public static boolean captureFlag = false;
    /**
     * Selects the name modifyCallLog writes: 1, 2 and 3 each map to a label, and any other value
     * leaves the cached name untouched.
     */
    public static int callType = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The IDLE check runs before the OFFHOOK and RINGING branches update currentState, so it
        // still sees the state from the previous broadcast.
        if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            String phone_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Only a hang-up that follows off-hook counts as a call end; clearing captureFlag
            // stops later idle broadcasts from reopening the end screen.
            if (phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE) && currentState == TelephonyManager.CALL_STATE_OFFHOOK && captureFlag) {
                Intent callEnd = new Intent(context, ActCallEnd.class); //다시 콜백 받기
                callEnd.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                callEnd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                callEnd.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(callEnd);
                captureFlag = false;
            }


            if (phone_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                //이 루틴은 발신에서는 호출이 안된다.
                //수신전화일 경우에도 이 부분이 이용된다.
                if (currentState == TelephonyManager.CALL_STATE_RINGING && ActCallProcess.num != null && ActCallProcess.num.length() > 4 && incommingNum != null && incommingNum.endsWith(ActCallProcess.num.substring(ActCallProcess.num.length() - 4)) && captureFlag && ActCallProcess.captureTask == null && ActCallProcess.process_activity == null) {//국제전화 끝에 번호 네자리가 같고 수신 전화일때
                    Log.d("socall", "new capture task for incomming make before!!!!");
                    ActCallProcess.captureTask = new CaptureTask(context);
                    Log.d("socall", "new capture task for incomming make!!!!");
                    if (Utils.hasHoneycomb())
                        ActCallProcess.captureTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, incommingNum);
                    else
                        ActCallProcess.captureTask.execute(incommingNum);
                    Log.d("socall", "new capture task for incommin running start!!!!");
                }


                // Set only after the check above, which needs the earlier RINGING value.
                currentState = TelephonyManager.CALL_STATE_OFFHOOK;
            }

            if (phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                currentState = TelephonyManager.CALL_STATE_RINGING;
                incommingNum = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER); //캡쳐 중인 번호
            }
        } else if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            // Rerouting applies only under the one package name checked here; any other package
            // goes straight to the capture step below.
            if (context.getPackageName().equals("com.velrania.sjroaming")) {
                SharedPreferences pref = context.getSharedPreferences("userPref", Context.MODE_PRIVATE);
                boolean outgoingSkip = pref.getBoolean("outgoingSkip", false);
                int selProduct = pref.getInt("selProduct", 0);
                int twoStepMode = pref.getInt("2step_mode", 0);
                // outgoingSkip is one-shot: it is cleared and the call passes unchanged, with no
                // capture task.
                if (outgoingSkip) {
                    //다시 전화걸기
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putBoolean("outgoingSkip", false);
                    edit.commit();
                    currentState = -1;
                    return;
                } else {
                    String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                    // Mode 0 lets every number through untouched and starts no capture.
                    if (twoStepMode == 0) {
                        currentState = -1;
                        return;
                    }
                    // The product is picked by the saved index selProduct.
                    DataProduct.Product product = DataProduct.getList(context).get(selProduct);
                    if (product != null && product.rule0 != null && product.rule0.length > 0) {
                        for (int i = 0; i < product.rule0.length; i++) {
                            // The first matching prefix decides; e.g. prefix "00" catches
                            // "0012345".
                            if (number.startsWith(product.rule0[i])) {
                                // setResultData(null) on this ordered broadcast cancels the
                                // dialled call, so the app handles the number instead.
                                if (twoStepMode == 1 || twoStepMode == 2) {
                                    //전화번호를 배제한다.
                                    setResultData(null);
                                }
                                // Mode 1 opens ActServiceSelect with the number as targetNo.
                                if (twoStepMode == 1) {
                                    Bundle bun = new Bundle();
                                    bun.putString("targetNo", number);

                                    Intent ii = new Intent(context, ActServiceSelect.class);
                                    ii.putExtras(bun);


                                    PendingIntent pi = PendingIntent.getActivity(context, 0, ii, PendingIntent.FLAG_ONE_SHOT);
                                    try {
                                        pi.send();
                                    } catch (PendingIntent.CanceledException e) {
                                        Log.d("IS Phone", e.getMessage());
                                    }
                                    return;
                                } else if (twoStepMode == 2) {
                                    // Mode 2 hands the number over through the static
                                    // FragCall.catchedCall and then opens ActMain.
                                    FragCall.catchedCall = number;

                                    Intent ii = new Intent(context, ActMain.class);
                                    PendingIntent pi = PendingIntent.getActivity(context, 0, ii, PendingIntent.FLAG_ONE_SHOT);

                                    try {
                                        pi.send();
                                    } catch (PendingIntent.CanceledException e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }
                                // Any other mode stops at the first matching prefix and falls
                                // through to the capture step.
                                break;
                            }
                        }
                    } else if (product != null && (product.rule0 == null || product.rule0.length == 0)) {
                        if (twoStepMode == 1) {
                            setResultData(null);
                            Bundle bun = new Bundle();
                            bun.putString("targetNo", number);

                            Intent ii = new Intent(context, ActServiceSelect.class);
                            ii.putExtras(bun);

                            PendingIntent pi = PendingIntent.getActivity(context, 0, ii, PendingIntent.FLAG_ONE_SHOT);

                            try {
                                pi.send();
                            } catch (PendingIntent.CanceledException e) {
                                Log.d("IS Phone", e.getMessage());
                            }
                            return;
                        } else if (twoStepMode == 2) {
                            setResultData(null);
                            FragCall.catchedCall = number;
                            Intent ii = new Intent(context, ActMain.class);
                            PendingIntent pi = PendingIntent.getActivity(context, 0, ii, PendingIntent.FLAG_ONE_SHOT);

                            try {
                                pi.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                    }
                }
            }

            // Resetting to -1 keeps the following OFFHOOK broadcast from taking the incoming-call
            // branch, which needs RINGING.
            currentState = -1;

            // Starts a capture only when none is running and no ActCallProcess is open, so one
            // call gets one task.
            if (captureFlag && ActCallProcess.captureTask == null && ActCallProcess.process_activity == null) {
                Log.d("socall", "new capture task make before!!!!");

                ActCallProcess.captureTask = new CaptureTask(context);

                Log.d("socall", "new capture task make!!!!");
                // From Honeycomb on, AsyncTask runs tasks one after another by default; the
                // thread-pool executor keeps this wait loop from holding up other tasks.
                if (Utils.hasHoneycomb())
                    ActCallProcess.captureTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
                else
                    ActCallProcess.captureTask.execute(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
                Log.d("socall", "new capture task running start!!!!");
            }
        }
    }

    /**
     * A non-static inner class, so each instance is tied to a ReceiverOutgoing object. It is
     * stored in ActCallProcess.captureTask while running.
     */
    public class CaptureTask  extends AsyncTask<String, Void, Boolean> {
        Context mContext;

        public CaptureTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // The top activity is polled every 50 ms until a top class name contains one of the two
            // in-call names. After 10 seconds without it (the call failed, or the phone doesn't
            // report it) the task ends without a capture screen.
            String className = am.getRunningTasks(1).get(0).topActivity.flattenToString();
            long end = System.currentTimeMillis() + 10000;

            // wait until the in-call screen is in front
            while(!className.contains("com.android.phone.InCallScreen") && !className.contains("InCallActivity")) {
                if (System.currentTimeMillis() > end)
                    return false;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                className = am.getRunningTasks(1).get(0).topActivity.flattenToString();
            }

            // NEW_TASK is needed to start an activity from a non-activity context; NO_HISTORY
            // keeps it off the back stack.
            Intent callProcess = new Intent(mContext, ActCallProcess.class);
            callProcess.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            callProcess.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callProcess.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // params[0] is the dialled or incoming number, passed on as sendNum.
            callProcess.putExtra("sendNum", params[0]);
            mContext.startActivity(callProcess);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread after both success and timeout, freeing the slot so the next
            // call can start a fresh task.
            ActCallProcess.captureTask = null;
            super.onPostExecute(result);
        }
    }

    /**
     * Rewrites the newest call-log row: the cached name comes from callType and the number comes
     * from ActCallProcess.num. Nothing happens when the log is empty or the query returns null.
     */
    public void modifyCallLog(Context context) {
        String[] CALL_PROJECTION = new String[] {
                CallLog.Calls._ID,
                CallLog.Calls.TYPE,
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.NUMBER
        };
        // The query is sorted by date descending, so the first row is the latest call.
        Cursor c = context.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, CALL_PROJECTION, null, null, android.provider.CallLog.Calls.DATE + " DESC");
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            int _id = c.getInt(0);
            ContentValues values = new ContentValues();
            if (callType == 1) {
                values.put(android.provider.CallLog.Calls.CACHED_NAME, "SO Call Free");
            } else if (callType == 2) {
                values.put(CallLog.Calls.CACHED_NAME, "SO Call Point");
            } else if (callType == 3) {
                values.put(CallLog.Calls.CACHED_NAME, "SO Call GCT");
            }
            // The number is always replaced, even when callType leaves the name unchanged.
            values.put(android.provider.CallLog.Calls.NUMBER, ActCallProcess.num);
            context.getContentResolver().update(ContentUris.withAppendedId(android.provider.CallLog.Calls.CONTENT_URI, _id), values, null, null);
        }
        // The cursor is closed whether or not a row was found.
        if (c != null)
            c.close();
    }
}
