/*
 * Joins a conference room from an incoming link whose query carries "id" (room number) and "pw"
 * (pass code). When both are usable it sends an auth request, and only from inside that response
 * does it send the join request, using the connect number the server returned. A successful join
 * saves the room locally, logs a history entry and dials the connect number. A link without usable
 * values opens the main screen instead. Both requests report back through onResponseComplete, told
 * apart by their work code, and the room values are kept in fields between the two calls.
 */
package com.melrivio.socall;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.melrivio.socall.data.DataCountry;
import com.melrivio.socall.data.DataGto;
import com.melrivio.socall.data.DataHistory;
import com.melrivio.socall.etc.ReceiverOutgoing;
import com.melrivio.socall.http.AsyncHttp;
import com.melrivio.socall.http.AsyncHttpListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActGtoIntent extends Activity implements AsyncHttpListener {
	/**
	 * Read from the link in onCreate and kept here because the join request and the saving of the
	 * room happen later, inside the response callback.
	 */
	String _joinRoom;
	String _joinPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getIntent() != null) {
			Uri uri = getIntent().getData();
			
			_joinRoom = uri.getQueryParameter("id");
			_joinPass = uri.getQueryParameter("pw");
			
			// Both values must be non-empty and must not be the literal text "undefined"; for
			// example "?id=1234&pw=undefined" falls through to the main screen.
			if ((_joinRoom != null && _joinRoom.length() != 0 && 
					!_joinRoom.equals("undefined"))
					&& (_joinPass != null && _joinPass.length() != 0 && !_joinPass
							.equals("undefined"))) {
				// 가입정보 확인
				AsyncHttp authHttp = new AsyncHttp(this, this, AsyncHttp.work_gto_auth);

				// From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread
				// pool executor is chosen to run this request in parallel.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					authHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					authHttp.execute();
				}

				ActCallEnd.needRunMain = true;

				// Returning here skips the fallback below, so the activity stays alive until
				// onResponseComplete or onHTTPFailure finishes it.
				return;
			}
			else
			{
				Log.d("SO Call", "not information for join");
			}
		}

		// Fallback: open the main screen on tab index 3 and finish, so this activity is not left
		// in the back stack.
		ActMain.start_tab = 3;
		Intent intent = new Intent(this, ActMain.class);
		startActivity(intent);
		finish();

	}
	
	@Override
	public void onResponseComplete(int work, String strResult) {		
		if (work == AsyncHttp.work_gto_auth) { // Auth Login
			try {
				JSONObject json = new JSONObject(strResult);

				int result = json.getInt("Result");

				// Result 0 continues to the join step; 1 and any other code show a message and end
				// the activity.
				if (result == 0) {
					// 상태변경
					SharedPreferences pref = this.getSharedPreferences(
							"userPref", Activity.MODE_PRIVATE);
					SharedPreferences.Editor edit = pref.edit();

					// The connect number is stored under "GtoConnectNo", the key
					// ActGtoJoinList.gctJoin reads. It is then sent first, followed by the room
					// number, the pass code and a flag.
					if (json.has("ConnectNo")) {
						String connectNo = json.getString("ConnectNo");
						edit.putString("GtoConnectNo", connectNo);

						AsyncHttp myGtoHttp = new AsyncHttp(this, this, AsyncHttp.work_gto_join);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							myGtoHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, connectNo, _joinRoom, _joinPass, "N");
						} else {
							myGtoHttp.execute(connectNo, _joinRoom, _joinPass, "Y");
						}
					} else {
						// Error!
						edit.putString("GtoConnectNo", "");
						Toast.makeText(
								this,
								"접속 번호를 얻어올 수 없습니다.",
								Toast.LENGTH_LONG).show();
						finish();
					}

					// Runs in both branches, so a response without ConnectNo stores an empty
					// string over any earlier value.
					edit.commit();
				} else if (result == 1) {
					Toast.makeText(this, "미등록", Toast.LENGTH_LONG).show();
					finish();
					return;
				} else
				{
					Toast.makeText(this, "오류(" + result + ") 발생!", Toast.LENGTH_LONG).show();
					finish();
					return;
				}
			} catch (JSONException e) {
				Toast.makeText(this, "서버와의 통신중 오류 발생", Toast.LENGTH_LONG).show();
				e.printStackTrace();
							
				finish();
				return;
			}
		} else if (work == AsyncHttp.work_gto_join) {			
			try {
				JSONObject json = new JSONObject(strResult);

				int result = json.getInt("Result");

				if (result == 0) {
					// 성공
					// 상태변경
					SharedPreferences pref = this.getSharedPreferences("userPref", Activity.MODE_PRIVATE);
					String setting = pref.getString("Ad", "");
					String locale = pref.getString("Language", "koKR");
					// The Language preference is split after its second character, for example
					// "koKR" becomes Locale("ko", "KR"); the value needs at least two characters.
					Locale userLocale = new Locale(locale.substring(0, 2), locale.substring(2));

					// An already saved room with this number is reused; otherwise a new one is
					// built with the number as its name.
					DataGto.Gto gto = DataGto.getGto(this, _joinRoom);

					if (gto == null) {
						gto = new DataGto.Gto();
						gto.num = _joinRoom;
						gto.pass = _joinPass;
						gto.name = _joinRoom;
					}

					Calendar cal = Calendar.getInstance();
					gto.time = SimpleDateFormat.getDateTimeInstance(
							SimpleDateFormat.MEDIUM,
							SimpleDateFormat.MEDIUM, userLocale).format(cal.getTime());

					// A rowid of 0 marks a room not yet stored, so it is added; otherwise the
					// stored row is updated with the new timestamp.
					if (gto.rowid == 0) {
						DataGto.getInstance(this).addGto(gto);
					} else {
						DataGto.getInstance(this).updateGto(gto);
					}

					// 접속번호
					String connectNo = json.getString("ConnectNo");
					
					// 전송설정이 되어있으면 화면 전송
					if (setting.equals("1")) { // 전송
						// Set only when the "Ad" preference is exactly "1"; its default of ""
						// leaves the flag untouched.
						ReceiverOutgoing.captureFlag = true;
					}

					ReceiverOutgoing.callType = 3;
					
					// The history entry records the room number, not the connect number that is
					// actually dialed.
					DataHistory.History history = new DataHistory.History();
					history.calltime = SimpleDateFormat.getDateTimeInstance(
							SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM,
							userLocale).format(cal.getTime());

					history.country = 1;
					history.free = 3;

					DataCountry.getCountry(this, 1);
					history.name = "SO Call GCT";
					history.contacts = 0;
					history.number = gto.num;

					DataHistory.getInstance(this).addHistory(history);
					
					ActCallProcess.name = "SO Call GCT";
					ActCallProcess.num = gto.num;
					ActCallProcess.country = 0;
					// ACTION_CALL dials the connect number directly without showing the dialer,
					// which needs the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel://" + connectNo));
					startActivity(intent);
				} else if (result == 4) {
					// GTO Number 없음
					Toast.makeText(this,
							"ROOM Number 가 없습니다.",
							Toast.LENGTH_LONG).show();
				} else if (result == 5) { // GTO Pass Code 차이
					Toast.makeText(this,
							"Pass Code 가 틀렸습니다.",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, "알 수 없는 오류(" + result
									+ ") 발생!", Toast.LENGTH_LONG).show();
				}

				// Every join outcome ends here, including success, after the call has been
				// started.
				finish();
				return;
			} catch (JSONException e) {
				Toast.makeText(this, "서버와의 통신중 오류 발생", Toast.LENGTH_LONG).show();
				e.printStackTrace();
				
				finish();
				return;
			}
		}

	}

	@Override
	public void onHTTPFailure() {
		finish();
		return;
	}
}
