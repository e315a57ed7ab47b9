/*
 * Lets the user create a room on the server, using the SIM's own phone number as the room number
 * and a four-digit password. onCreate fills the number field from TelephonyManager and locks it.
 * The Next button checks both fields before it starts an AsyncHttp request with the number,
 * stripped of '+', and the password. The reply comes back in onResponseComplete: on success the
 * pair is saved in the "userPref" preferences and the activity finishes with RESULT_OK, while
 * every failure only shows a toast and leaves the screen open. checkNum and showAlert are static
 * so other screens can call them.
 */
package com.melrivio.socall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melrivio.socall.data.DataCountry;
import com.melrivio.socall.http.AsyncHttp;
import com.melrivio.socall.http.AsyncHttpListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ActGtoNew extends ActionBarActivity implements AsyncHttpListener {
    EditText _roomNo;
    EditText _roomPass;
    Button _btnNext;
    /**
     * Type codes given to showAlert to choose which invalid-input message it shows.
     */
    public static final int alert_number    = 1;
    public static final int alert_pass      = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gto_new);
        ActMain.setAppBackground(findViewById(R.id.top_layout));
        ActMain.setBanner(this, findViewById(R.id.common_layout_banner));

        getSupportActionBar().setTitle(R.string.title_gto_new);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // set the background
        View popup = findViewById(R.id.new_popup);
        // appType 100 and 200 each get their own popup background; any other value keeps the
        // layout's default.
        if (ActMain.appType == 100) {
            popup.setBackgroundResource(R.drawable.new_popupbg);
        }
        else if(ActMain.appType == 200) {
            popup.setBackgroundResource(R.drawable.new_popupbg_vietnam);
        }

        // get the mobile number and the iso code
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String iso = manager.getSimCountryIso();
        // The country found from the SIM's ISO code supplies the code field that is used below as
        // the dialing prefix; when there is no match it is null.
        DataCountry.Country country = DataCountry.fromISO(this, iso);
        String phone = manager.getLine1Number();
        // A number already starting with '+' is kept as is. Otherwise one leading 0 is dropped and
        // the country code is prefixed, so "01012345678" with code 82 becomes "+821012345678".
        // With no matching country the raw number is kept. A SIM that reports no number (null)
        // leaves the field empty.
        if( phone != null && !phone.startsWith("+") && country != null ) {
            if (phone.startsWith("0")) {
                phone = phone.substring(1);
            }
            phone = "+" + country.code + phone;
        }
        // set the roomNo text
        _roomNo = (EditText)findViewById(R.id.gto_new_edit_room_num);
        _roomNo.setText(phone);
        // The field is disabled, so the room number always comes from the SIM and the user cannot
        // type one.
        _roomNo.setEnabled(false);
        // set the roomPass text
        _roomPass = (EditText)findViewById(R.id.gto_new_edit_room_pass);

        // set the button
        _btnNext = (Button)findViewById(R.id.gto_new_btn_next);
        if (ActMain.appType == 100) {
            _btnNext.setBackgroundResource(R.drawable.new_nextbt);
        }
        else if(ActMain.appType == 200) {
            _btnNext.setBackgroundResource(R.drawable.new_nextbt_vietnam);
        }
        _btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check data
                if( _roomNo.getText().toString().length() < 4 ||
                        _roomNo.getText().toString().length() > 15 )
                {
                    ActGtoNew.showAlert(ActGtoNew.this, ActGtoNew.alert_number);
                    return;
                }

                // checkNum allows one leading '+', so a country-prefixed number passes, but any
                // other non-digit character fails.
                if( !ActGtoNew.checkNum(_roomNo.getText().toString())) {
                    ActGtoNew.showAlert(ActGtoNew.this, ActGtoNew.alert_number);
                    return;
                }

                // The password must be exactly four characters, each accepted by checkNum, so
                // "1234" passes and "12a4" fails.
                if( _roomPass.getText().toString().length() != 4 ||
                        !ActGtoNew.checkNum(_roomPass.getText().toString())) {
                    ActGtoNew.showAlert(ActGtoNew.this, ActGtoNew.alert_pass);
                    return;
                }
                // The server gets the number without its '+', so "+821012345678" is sent as
                // "821012345678".
                String roomNo = _roomNo.getText().toString().replace("+", "");
                // Work code 2002 (work_gto_new) selects this request. The reply comes back to this activity
                // through onResponseComplete or onHTTPFailure.
                AsyncHttp newHttp = new AsyncHttp(ActGtoNew.this, ActGtoNew.this, AsyncHttp.work_gto_new);
                // From Honeycomb on, a plain execute runs AsyncTasks one at a time on a single
                // thread, so the thread pool is named here to run this request alongside other
                // tasks. Older versions use execute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    newHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, roomNo, _roomPass.getText().toString());
                else
                    newHttp.execute(roomNo, _roomPass.getText().toString());
            }
        });
    }

    @Override
    public void onResponseComplete(int work, String strResult) {
        try {
            JSONObject json = new JSONObject(strResult);
            // The reply must be a JSON object with an integer "Result". A reply that is not JSON,
            // or that has no "Result", throws JSONException, which the catch below turns into a
            // toast.
            int errCode = json.getInt("Result");
            if( errCode == 0 ) {
                // save the gto info into the shared preference
                String roomNo = _roomNo.getText().toString().replace("+", "");
                SharedPreferences pref = getSharedPreferences("userPref", MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("MyGtoRoomNo", roomNo);
                edit.putString("MyGtoRoomPass", _roomPass.getText().toString());
                // commit writes synchronously, so the saved room is already stored when the caller
                // resumes after finish.
                edit.commit();

                this.setResult(RESULT_OK);
                this.finish();
            }
            else if( errCode == 1 ) {
                // Result codes 1 and 2 each have a fixed message. The activity stays open, so the
                // user can change the password and try again.
                String msg = "다른 사람이 사용하고 있습니다.";
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
            else if( errCode == 2 ) {
                String msg = "이미 생성한 room이 있습니다.";
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
            else {
                // Any other code is put into the message, so a Result of 5 shows "오류(5) 발생!!".
                String msg = "오류(" + errCode + ") 발생!!";
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Toast.makeText(this, "서버와의 통신 중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onHTTPFailure() {
        // A transport failure gets only a toast and leaves the form as it is.
        Toast.makeText(ActGtoNew.this, "Failed to New GTO!", Toast.LENGTH_LONG).show();
    }

    // Action Bar Event
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The Up button sets RESULT_CANCELED before going back, so the caller does not
                // treat the room as created.
                this.setResult(RESULT_CANCELED);
                onBackPressed();
                break;
            }
        }

        // super is still called for the home item after onBackPressed has already run.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false for null or empty input. It returns true only when every character is a digit,
     * with a '+' allowed at index 0 alone, so "+8210" passes and "82+10" fails.
     */
    public static boolean checkNum(String str) {
        boolean ret = false;
        if( str == null || str.length() == 0 ) {
            return ret;
        }

        for( int i = 0; i < str.length(); i++ ) {
            if( str.charAt(i) < '0' || str.charAt(i) > '9' ) {
                if( i == 0 && str.charAt(i) == '+')
                    continue;
                return false;
            }
        }
        return true;
    }

    /**
     * A type other than the two alert codes leaves the message empty, but the dialog is still
     * shown.
     */
    public static void showAlert(Context context, int type) {
        String msg = "";
        if( type == ActGtoNew.alert_number ) {
            msg = context.getString(R.string.msg_gct_invalid_num);
        }
        else if( type == ActGtoNew.alert_pass ) {
            msg = context.getString(R.string.msg_gct_invalid_pass);
        }
        // show the alert dialog
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.app_name)
                .setMessage(msg)
                .setPositiveButton(R.string.title_dialog_okay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The OK button only closes the dialog; the form keeps its input.
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

}
