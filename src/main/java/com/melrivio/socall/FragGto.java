/*
 * Runs the group-call tab, where the user creates a room, joins a room, shares a room or calls
 * their own room. At startup it sends an auth request whose reply stores a connect number under
 * "GtoConnectNo" in the "userPref" preferences. Both join paths send the connect number, room
 * number, pass code and a Y/N flag through AsyncHttp. On success, onResponseComplete logs a
 * history entry, sets ActCallProcess fields and dials the connect number from the reply. The
 * static FragCall.callProcessing flag is shared with the call tab: the own-room tap sets it and
 * each failure path clears it so the user can try again.
 */
package com.melrivio.socall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivio.socall.data.DataCountry;
import com.melrivio.socall.data.DataHistory;
import com.melrivio.socall.etc.ReceiverOutgoing;
import com.melrivio.socall.http.AsyncHttp;
import com.melrivio.socall.http.AsyncHttpListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FragGto extends Fragment implements AsyncHttpListener
{
    /**
     * Request codes given to startActivityForResult, so onActivityResult can tell which screen
     * returned.
     */
    public static final int requestGtoNew = 3001;
    public static final int requestGtoJoin = 3002;

    Button _gtoNew;
    Button _gtoJoin;
    Button _gtoInvite;
    /**
     * The whole own-room panel is the tap target that starts a call to the user's stored room.
     */
    View _gtoMyRoom;
    TextView _gtoMyRoomNo;
    TextView _gtoMyRoomPass;
    /** The room of the last 2003 request: the user's own room, or the one joined from the list. */
    String _gtoCallRoomNo;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_gto, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ActMain.setAppBackground(getView().findViewById(R.id.top_layout));
        ActMain.setBanner(getActivity(), getView().findViewById(R.id.common_layout_banner));

        // The auth request takes no parameters. Its reply fills GtoConnectNo, which both join
        // paths read later, so a join sent before this reply arrives reads "" instead.
        AsyncHttp authHttp = new AsyncHttp(getActivity(), this, AsyncHttp.work_gto_auth);
        // From Honeycomb on, the thread-pool executor lets this request run beside other
        // AsyncTasks instead of queueing behind them on the serial default.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
            authHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            authHttp.execute();

        _gtoNew = (Button)getView().findViewById(R.id.gto_btn_new);
        _gtoNew.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), ActGtoNew.class);
                startActivityForResult(intent,requestGtoNew);
            }
        });

        _gtoJoin = (Button)getView().findViewById(R.id.gto_btn_join);
        // Only appType 100 and 200 get their own artwork; any other value keeps the layout's
        // default background.
        if( ActMain.appType == 100 )
            _gtoJoin.setBackgroundResource(R.drawable.joinboxbt);
        else if( ActMain.appType == 200 )
            _gtoJoin.setBackgroundResource(R.drawable.joinboxbt_vietnam);
        _gtoJoin.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), ActGtoJoinList.class);
                startActivityForResult(intent,requestGtoJoin);
            }
        });

        _gtoInvite = (Button)getView().findViewById(R.id.gto_btn_share);
        if( ActMain.appType == 100 )
            _gtoInvite.setBackgroundResource(R.drawable.invite_bt);
        else if( ActMain.appType == 200 )
            _gtoInvite.setBackgroundResource(R.drawable.invite_bt_vietnam);
        _gtoInvite.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The invite uses the stored room. If none exists, both values are "" and the
                // message is still built, with empty fields.
                SharedPreferences pref = getActivity().getSharedPreferences("userPref",Context.MODE_PRIVATE);
                String roomNo = pref.getString("MyGtoRoomNo","");
                String roomPass = pref.getString("MyGtoRoomPass","");

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Only appType 100 and 200 set EXTRA_TEXT; for other values the chooser opens with
                // no text.
                if( ActMain.appType == 100)
                {
                    intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.msg_gct_invite),
                            roomNo, roomPass, "http://share.example/app/invite.html?id=" + roomNo + "&pw=" + roomPass));
                }
                else if( ActMain.appType == 200 )
                {
                    intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.msg_gct_invite_vietnam),
                            roomNo, roomPass, "http://share.example/app/vietnam.html?id=" + roomNo + "&pw=" + roomPass));
                }
                startActivity(Intent.createChooser(intent, "Share With"));
            }
        });

        _gtoMyRoom = getView().findViewById(R.id.gto_layout_mygto);
        if( ActMain.appType == 100 )
            _gtoMyRoom.setBackgroundResource(R.drawable.my_gto_gobox);
        else if( ActMain.appType == 200 )
            _gtoMyRoom.setBackgroundResource(R.drawable.my_gto_gobox_vietnam);
        _gtoMyRoom.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Ignores taps while a call request is already in flight.
                if( FragCall.callProcessing )
                    return;

                SharedPreferences pref = getActivity().getSharedPreferences("userPref",Context.MODE_PRIVATE);
                String connectNo = pref.getString("GtoConnectNo","");
                String roomNo = pref.getString("MyGtoRoomNo","");
                String roomPass = pref.getString("MyGtoRoomPass","");

                // With a "" default, getString does not give null here, so the length check
                // decides: an empty room number shows the toast instead.
                if( roomNo != null && roomNo.length() > 0 )
                {
                    // Set before the request so repeated taps are dropped until a failure path
                    // clears the flag.
                    FragCall.callProcessing = true;
                    _gtoCallRoomNo = roomNo;
                    AsyncHttp myGtoHttp = new AsyncHttp(getActivity(), FragGto.this, AsyncHttp.work_gto_join);

                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
                        myGtoHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, connectNo,roomNo,roomPass,"N");
                    else
                        myGtoHttp.execute(connectNo,roomNo,roomPass,"N");
                }
                else
                    Toast.makeText(getActivity(),"먼저 방을 생성해야 합니다!", Toast.LENGTH_SHORT).show();
            }
        });


        // Fills the room panel from preferences. updateInfo needs getView(), which only exists
        // once the view has been created.
        SharedPreferences pref = getActivity().getSharedPreferences("userPref",Context.MODE_PRIVATE);
        String roomNo = pref.getString("MyGtoRoomNo","");
        String roomPass = pref.getString("MyGtoRoomPass","");
        updateInfo(roomNo,roomPass);
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // When the new-room screen returns OK, preferences are re-read so the panel shows the room
        // now stored.
        if(requestCode == requestGtoNew && resultCode == Activity.RESULT_OK )
        {
            SharedPreferences pref = getActivity().getSharedPreferences("userPref",Context.MODE_PRIVATE);
            String roomNo = pref.getString("MyGtoRoomNo","");
            String roomPass = pref.getString("MyGtoRoomPass","");

            updateInfo(roomNo,roomPass);
        }
        else if(requestCode == requestGtoJoin && resultCode == Activity.RESULT_OK )
        {
            SharedPreferences pref = getActivity().getSharedPreferences("userPref",Context.MODE_PRIVATE);
            String connectNo = pref.getString("GtoConnectNo","");
            String roomNo = data.getStringExtra("roomNo");
            String roomPass = data.getStringExtra("roomPass");

            // Kept because the success reply carries only a connect number, not the room, and the
            // reply handler still needs it.
            _gtoCallRoomNo = roomNo;
            AsyncHttp myGtoHttp = new AsyncHttp(getActivity(), FragGto.this, AsyncHttp.work_gto_join);

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
                myGtoHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, connectNo,roomNo,roomPass,"Y");
            else
                myGtoHttp.execute(connectNo,roomNo,roomPass,"Y");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the user's own room on the tab. onActivityCreated calls this as its last step.
     */
    void updateInfo(String roomNo, String roomPass)
    {
        // Looks the views up again on each call and caches them in the fields.
        _gtoMyRoomNo = (TextView)getView().findViewById(R.id.gto_info_roomnum);
        _gtoMyRoomNo.setText(roomNo);

        _gtoMyRoomPass = (TextView)getView().findViewById(R.id.gto_info_roompass);
        _gtoMyRoomPass.setText(roomPass);
    }

	@Override
    public void onResponseComplete(int work, String strResult)
    {
        // The same listener serves both request kinds and tells them apart by the work code given
        // to the AsyncHttp constructor.
        if( work == AsyncHttp.work_gto_auth)
        {
            //ConnectNo 발급
            try {
                JSONObject json = new JSONObject(strResult);
                int result = json.getInt("Result");
                // Result 0 stores ConnectNo, or "" when the key is absent, so an earlier number is
                // overwritten. Result 1 and other codes only show a toast and leave the stored
                // value alone.
                if( result == 0 )
                {
                    SharedPreferences pref = getActivity().getSharedPreferences("userPref",Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();

                    if( json.has("ConnectNo") ) {
                        String connectNo = json.getString("ConnectNo");
                        edit.putString("GtoConnectNo", connectNo);
                    }
                    else
                        edit.putString("GtoConnectNo", "");
                    // commit writes synchronously, so the value is saved before a later join reads
                    // it.
                    edit.commit();
                }
                else if( result == 1 )
                {
                    Log.d("socall", "미등록");
                    Toast.makeText(getActivity(), "미등록", Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(getActivity(), "오류(" + result + ") 발생!", Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                Toast.makeText(getActivity(), "서버와의 통신중 오류 발생", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
        else if( work == AsyncHttp.work_gto_join )
        {
            try {
                JSONObject json = new JSONObject(strResult);
                int result = json.getInt("Result");
                // Even with Result 0, an empty ConnectNo quietly ends the attempt and only
                // releases the call flag.
                if( result == 0 )
                {
                    //OK
                    String connectNo = json.getString("ConnectNo");
                    if( connectNo == null || connectNo.length() == 0 )
                    {
                        FragCall.callProcessing = false;
                        return;
                    }

                    SharedPreferences pref = getActivity().getSharedPreferences("userPref",Context.MODE_PRIVATE);
                    String setting = pref.getString("Ad","");
                    String locale = pref.getString("Language","koKR");
                    // Language is stored as language plus country, e.g. the default "koKR" gives
                    // new Locale("ko", "KR"). The code expects at least two characters.
                    Locale l = new Locale(locale.substring(0,2),locale.substring(2));

                    // An Ad setting of "1" sets ReceiverOutgoing.captureFlag before dialing.
                    if( setting.equals("1") )
                        ReceiverOutgoing.captureFlag = true;

                    // callType 3 and history.free 3 mark a group call. FragHistory sends taps on
                    // free == 3 entries back to this tab (changeTab(3)).
                    ReceiverOutgoing.callType = 3;
                    DataHistory.History history = new DataHistory.History();
                    Calendar cal = Calendar.getInstance();
                    // The call time is stored as text, formatted at MEDIUM date and time style in
                    // the locale read above.
                    history.calltime = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM,SimpleDateFormat.MEDIUM,l).format(cal.getTime());
                    history.country = 1;
                    history.free = 3;
                    DataCountry.getCountry(getActivity(),1);
                    history.name = "SO Call GCT";
                    history.contacts = 0;
                    // The history records the number of the room called, not the connect number
                    // that is dialed.
                    history.number = _gtoCallRoomNo;
                    DataHistory.getInstance(getActivity()).addHistory(history);

                    // These ActCallProcess fields are set from this call before the dial intent
                    // starts.
                    ActCallProcess.name = "SO Call GCT";
                    ActCallProcess.num = _gtoCallRoomNo;
                    ActCallProcess.country = 0;

                    // ACTION_CALL dials at once with no dialer confirmation and needs the
                    // CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://"+connectNo));
                    startActivity(intent);
                }
                else if( result == 3 )
                {
                    FragCall.confirmMessage(getActivity(), getString(R.string.msg_call_noservice));
                    FragCall.callProcessing = false;
                }
                else if( result == 4 )
                {
                    Toast.makeText(getActivity(), "ROOM Number 가 없습니다.", Toast.LENGTH_LONG).show();
                    FragCall.callProcessing = false;
                }
                else if( result == 5 )
                {
                    Toast.makeText(getActivity(), "Pass Code 가 틀렸습니다.", Toast.LENGTH_LONG).show();
                    FragCall.callProcessing = false;
                }
                else
                {
                    Toast.makeText(getActivity(), "알 수 없는 오류(" + result + ") 발생!", Toast.LENGTH_LONG).show();
                    FragCall.callProcessing = false;
                }
            } catch (JSONException e) {
                Toast.makeText(getActivity(), "서버와의 통신중 오류 발생", Toast.LENGTH_LONG).show();
                e.printStackTrace();
                FragCall.callProcessing = false;
            }
        }
    }

	/**
	 * Called for a network failure on either request. Clearing the flag lets a new own-room tap
	 * through.
	 */
	@Override
    public void onHTTPFailure()
    {
        Toast.makeText(getActivity(), "서버와의 통신 실패", Toast.LENGTH_LONG).show();
        FragCall.callProcessing = false;
    }

}
