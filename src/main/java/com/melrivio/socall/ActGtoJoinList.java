/*
 * Shows the saved rooms through AdapGtoJoin, with action-bar modes for adding, editing, deleting
 * and finishing. Rooms added or edited in ActGtoJoin come back here through onActivityResult,
 * which stores them with DataGto. gctJoin sends a join request using the connect number saved
 * under "GtoConnectNo". Its response stamps and saves the room, logs history and dials the
 * returned number. The static FragCall.callProcessing flag guards against overlapping joins:
 * gctJoin sets it, each failure path clears it, and onResume clears it as well. Tapping a room
 * shares an invite text instead of joining.
 */
package com.melrivio.socall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.melrivio.socall.adapter.AdapGtoJoin;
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

public class ActGtoJoinList extends ActionBarActivity implements AsyncHttpListener, AdapterView.OnItemClickListener {
	/**
	 * Request codes that tell add results from edit results in onActivityResult.
	 */
	public final static int requestGtoJoinAdd = 5001;
	public final static int requestGtoJoinEdit = 5002;
		
	ListView _joinList;
	AdapGtoJoin _joinAdapter;
	/**
	 * The room last touched. gctJoin and onItemClick set it, and the join response saves and dials
	 * it, so it must still point at the joined room when the response arrives.
	 */
	DataGto.Gto mGto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_gto_join_list);
		ActMain.setAppBackground(findViewById(R.id.top_layout));
		ActMain.setBanner(this, findViewById(R.id.common_layout_banner));
		getSupportActionBar().setTitle(R.string.title_gto_join_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		_joinList = (ListView) findViewById(R.id.gto_join_list);
		_joinAdapter = new AdapGtoJoin(this);
		_joinList.setAdapter(_joinAdapter);
		_joinList.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the guard each time the activity resumes, for example after the call screen
		// closes, so a new join can start.
		FragCall.callProcessing = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (ActMain.appType == 100) {
			getMenuInflater().inflate(R.menu.gto_join, menu);
		} else if (ActMain.appType == 200) {
			getMenuInflater().inflate(R.menu.gto_join_vietnam, menu);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 if (item.getItemId() == android.R.id.home) {  
     		setResult(RESULT_CANCELED);  
     		onBackPressed();  
		} else if(item.getItemId() == R.id.action_gtojoin_add) {
			Intent intentNew = new Intent(this, ActGtoJoin.class);
			startActivityForResult(intentNew, requestGtoJoinAdd); // 새전화번호 추가

		} else if (item.getItemId() == R.id.action_gtojoin_edit) {
			// Each mode change is followed by supportInvalidateOptionsMenu, which makes
			// onPrepareOptionsMenu run again and swap the visible actions.
			_joinAdapter.setMode(AdapGtoJoin.mode_edit);
			supportInvalidateOptionsMenu();			
		} else if (item.getItemId() == R.id.action_gtojoin_delete) {
			_joinAdapter.setMode(AdapGtoJoin.mode_delete);
			supportInvalidateOptionsMenu();
		} else if (item.getItemId() == R.id.action_gtojoin_done) {
			_joinAdapter.setMode(AdapGtoJoin.mode_none);
			supportInvalidateOptionsMenu();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		 // mode_none shows add, edit and delete. Delete mode and edit mode show only done, which
		 // returns to mode_none.
		 if(_joinAdapter.getMode() == AdapGtoJoin.mode_none)
		 {
			 menu.findItem(R.id.action_gtojoin_add).setVisible(true);
			 menu.findItem(R.id.action_gtojoin_edit).setVisible(true);
			 menu.findItem(R.id.action_gtojoin_delete).setVisible(true);
			 menu.findItem(R.id.action_gtojoin_done).setVisible(false);
		 }
		 else if (_joinAdapter.getMode() == AdapGtoJoin.mode_delete)
		 {	 
			 menu.findItem(R.id.action_gtojoin_add).setVisible(false);
			 menu.findItem(R.id.action_gtojoin_edit).setVisible(false);
			 menu.findItem(R.id.action_gtojoin_delete).setVisible(false);
			 menu.findItem(R.id.action_gtojoin_done).setVisible(true);
		 }
		 else // EDIT
		 {
			 menu.findItem(R.id.action_gtojoin_add).setVisible(false);
			 menu.findItem(R.id.action_gtojoin_edit).setVisible(false);
			 menu.findItem(R.id.action_gtojoin_delete).setVisible(false);
			 menu.findItem(R.id.action_gtojoin_done).setVisible(true); 
		 }
		 
		return super.onPrepareOptionsMenu(menu);
	}	

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		
		// The timestamp here uses the default locale format, while the join response below uses
		// the locale from the "Language" preference.
		if(requestCode == requestGtoJoinAdd && resultCode == RESULT_OK) {
			Calendar cal;
			String strRoomName;
			String strRoomNo;
			String strRoomPass;

			cal = Calendar.getInstance();

			mGto = new DataGto.Gto();

			strRoomName = data.getStringExtra("roomName");
			mGto.name = strRoomName;

			strRoomNo = data.getStringExtra("roomNo");
			mGto.num = strRoomNo;

			strRoomPass = data.getStringExtra("roomPass");
			mGto.pass = strRoomPass;

			mGto.time = SimpleDateFormat.getDateTimeInstance().format(
					cal.getTime());

			DataGto.getInstance(this).addGto(mGto);
			_joinAdapter.updateList();
		}else if(requestCode == requestGtoJoinEdit && resultCode == RESULT_OK) {
			Calendar cal;
			String strRoomName;
			String strRoomNo;
			String strRoomPass;

			cal = Calendar.getInstance();
			
			// A missing "rowId" extra defaults to 0. If no stored room matches, the result is
			// dropped without saving.
			int rowId = data.getIntExtra("rowId", 0);
			mGto = DataGto.getGto(this, rowId);

			if(mGto != null) {
				strRoomName = data.getStringExtra("roomName");
				mGto.name = strRoomName;
	
				strRoomNo = data.getStringExtra("roomNo");
				mGto.num = strRoomNo;
	
				strRoomPass = data.getStringExtra("roomPass");
				mGto.pass = strRoomPass;
	
				mGto.time = SimpleDateFormat.getDateTimeInstance().format(
						cal.getTime());
	
				DataGto.getInstance(this).updateGto(mGto);
				_joinAdapter.updateList();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResponseComplete(int work, String strResult) {
		if (work == AsyncHttp.work_gto_join) {
			try {
				JSONObject json = new JSONObject(strResult);

				int result = json.getInt("Result");

				if (result == 0) {
					// 접속번호
					String connectNo = json.getString("ConnectNo");
					
					// An empty connect number clears the guard and stops without a message or a
					// call.
					if (connectNo == null || connectNo.length() == 0) {
						// 접속 불가
						FragCall.callProcessing = false;
						return;
					}
					
					// 성공
					// 상태변경
					SharedPreferences pref = this.getSharedPreferences("userPref", MODE_PRIVATE);
					String setting = pref.getString("Ad", "");
					String locale = pref.getString("Language", "koKR");
					// "koKR" becomes Locale("ko", "KR"). The value is split after its second
					// character, so it needs at least two.
					Locale userLocale = new Locale(locale.substring(0, 2), locale.substring(2));
					
					Calendar cal = Calendar.getInstance();
					mGto.time = SimpleDateFormat.getDateTimeInstance(
							SimpleDateFormat.MEDIUM,
							SimpleDateFormat.MEDIUM, userLocale).format(cal.getTime());

					// A rowid of 0 means the room is not stored yet, so it is added; otherwise its
					// row is updated with the new timestamp.
					if (mGto.rowid == 0) {
						DataGto.getInstance(this).addGto(mGto);
					} else {
						DataGto.getInstance(this).updateGto(mGto);
					}
					
					_joinAdapter.notifyDataSetChanged();
					
					// 전송설정이 되어있으면 화면 전송
					if (setting.equals("1")) { // 전송
						// Set only when the "Ad" preference is exactly "1".
						ReceiverOutgoing.captureFlag = true;
					}

					ReceiverOutgoing.callType = 3;
					
					DataHistory.History history = new DataHistory.History();
					history.calltime = SimpleDateFormat.getDateTimeInstance(
							SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM,
							userLocale).format(cal.getTime());

					history.country = 1;
					history.free = 3;

					DataCountry.getCountry(this, 1);
					history.name = "SO Call GCT";
					history.contacts = 0;
					// The history entry records the room number; the connect number is only used
					// for dialing.
					history.number = mGto.num;

					DataHistory.getInstance(this).addHistory(history);
					
					ActCallProcess.name = "SO Call GCT";
					ActCallProcess.num = mGto.num;
					ActCallProcess.country = 0;
					// The guard stays set on success; it is cleared the next time onResume runs.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel://" + connectNo));
					startActivity(intent);
				} else if (result == 4) {
					// GTO Number 없음
					Toast.makeText(this,
							"ROOM Number 가 없습니다.",
							Toast.LENGTH_LONG).show();
					FragCall.callProcessing = false;
				} else if (result == 5) { // GTO Pass Code 차이
					Toast.makeText(this,
							"Pass Code 가 틀렸습니다.",
							Toast.LENGTH_LONG).show();
					FragCall.callProcessing = false;
				} else {
					Toast.makeText(this, "알 수 없는 오류(" + result
									+ ") 발생!", Toast.LENGTH_LONG).show();
					
					FragCall.callProcessing = false;
				}

				return;
			} catch (JSONException e) {
				Toast.makeText(this, "서버와의 통신중 오류 발생", Toast.LENGTH_LONG).show();
				e.printStackTrace();
				
				FragCall.callProcessing = false;
				return;
			}
		} 
	}

	@Override
	public void onHTTPFailure() {
		FragCall.callProcessing = false;
	}
	
	public void gctJoin(DataGto.Gto gto)  {
		// While a join is pending, further calls are ignored without any message.
		if (FragCall.callProcessing == false) {
			FragCall.callProcessing = true;
			
			mGto = gto;
			
			// 접속번호
			SharedPreferences pref = this.getSharedPreferences("userPref", MODE_PRIVATE);
			String connectNo;
			
			// This is the connect number stored by ActGtoIntent after a successful auth. If it was
			// never stored, an empty string is sent.
			connectNo = pref.getString("GtoConnectNo", "");
			
			// Server와 통신 - 발송
			AsyncHttp newHttp = new AsyncHttp(this, this,
					AsyncHttp.work_gto_join);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The arguments follow the order the join request expects: connect number, room
				// number, pass code and a flag.
				newHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						connectNo, mGto.num, mGto.pass, "Y");
			} else {
				newHttp.execute(connectNo, mGto.num, mGto.pass, "Y");
			}
			
		} 
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap shares an invite for the room rather than joining it.
		mGto = _joinAdapter.getItem(position);
		
		if(mGto != null) {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			
			// The invite link carries the room number and pass code as "id" and "pw" query
			// parameters, the same ones ActGtoIntent reads from an incoming link. An appType other
			// than 100 or 200 sends the intent without any text.
			if(ActMain.appType == 100) {
				intent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(getString(R.string.msg_gct_invite), 
					mGto.num, mGto.pass, "http://invite.example/app/invite.html?id="+mGto.num+"&pw="+mGto.pass));
			} else if (ActMain.appType == 200) {
				intent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(getString(R.string.msg_gct_invite_vietnam), 
						mGto.num, mGto.pass, "http://invite.example/app/vietnam.html?id="+mGto.num+"&pw="+mGto.pass));
			}
			
			startActivity(Intent.createChooser(intent, "Share With"));
		}
	}
}
