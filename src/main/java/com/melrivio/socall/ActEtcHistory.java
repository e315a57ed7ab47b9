/*
 * Shows the call history for the current month. onCreate attaches an AdapEtcHistory adapter and
 * sends a work_history request with the month number as a string. onResponseComplete parses the
 * JSON reply into the static AdapEtcHistory.historyList and refreshes the adapter.
 */
package com.melrivio.socall;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.melrivio.socall.adapter.AdapEtcHistory;
import com.melrivio.socall.http.AsyncHttp;
import com.melrivio.socall.http.AsyncHttpListener;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class ActEtcHistory extends ActionBarActivity implements AsyncHttpListener {
	
	ListView _listHistory;
	
	AdapEtcHistory _adapHistory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_etc_history);
		ActMain.setAppBackground(findViewById( R.id.top_layout));
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.title_etc_history);
		
		_listHistory=(ListView)findViewById( R.id.list_etc_history );
		_adapHistory=new AdapEtcHistory(this);
		
		_listHistory.setAdapter( _adapHistory );
		
		// Calendar.MONTH counts from 0, so January becomes "1" and December "12".
		int month=Calendar.getInstance().get( Calendar.MONTH )+1;
		AsyncHttp http=new AsyncHttp( this, this, AsyncHttp.work_history );
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			http.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, ""+month);
		else
			http.execute( ""+month );
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id=item.getItemId();
		
		if ( id== android.R.id.home ){
			setResult( RESULT_CANCELED );
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResponseComplete(int work, String strResult) {

		try{	/// 서버 응답 결과(json형태)를 파싱해서 리스트에 보여주기
			// The existing list is cleared and reused when there is one, so the adapter keeps the
			// same list object.
			if ( AdapEtcHistory.historyList==null )
				AdapEtcHistory.historyList=new ArrayList<AdapEtcHistory.EtcHistory>();
			else
				AdapEtcHistory.historyList.clear();
			
			String s=strResult;
			// A trailing space plus CRLF, three characters, is cut off before the text is parsed
			// as JSON.
			if ( s.endsWith(" \r\n") ){
				s=s.substring( 0, s.length()-3 );
			}
			
			JSONArray arr=new JSONArray(s);
			for ( int i=0;i < arr.length();i++ ){
				// Each item is an array: column 0 is the service code, 1 the start, 2 the
				// duration, 3 the target and 4 the points. An empty duration counts as 0.
				JSONArray item=arr.getJSONArray(i);
				
				AdapEtcHistory.EtcHistory history=new AdapEtcHistory.EtcHistory();
				history.start=item.getString(1);
				String duration=item.getString(2);
				if ( duration==null || duration.length()==0 )
					history.duration=0;
				else
					history.duration=Integer.parseInt( duration );
				history.target=item.getString(3);
				String serv=item.getString(0);
				
				// Each pair of service codes maps to a free value from 1 to 4, and any other code
				// gets 0.
				if ( serv.equals("SJ01") || serv.equals("SJ81") )
					history.free=1;
				else if ( serv.equals("SJ00") || serv.equals("SJ80") )
					history.free=2;
				else if ( serv.equals("SJ02") || serv.equals("SJ82") )
					history.free=3;
				else if ( serv.equals("SJ04") || serv.equals("SJ84") )
					history.free=4;
				else
					history.free=0;
				
				String pnt=item.getString(4);
				// Points are trimmed before parsing, so " 30" becomes 30. Duration is parsed
				// without trimming.
				if ( pnt==null || pnt.length()==0 )
						history.point=0;
				else
					history.point=Integer.parseInt( pnt.trim() );
				
				AdapEtcHistory.historyList.add( history );
			}
			_adapHistory.notifyDataSetChanged();
		}catch(JSONException e1){
			// A reply that cannot be parsed shows a long toast instead of updating the list.
			Toast.makeText( this, "서버와의 통신중 오류 발생", Toast.LENGTH_LONG ).show();
			e1.printStackTrace();
		}
		
	}

	@Override
	public void onHTTPFailure() {}
}
