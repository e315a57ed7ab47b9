/*
 * Runs the coupon screen, where the user types a coupon number into three boxes and a date into
 * three more, and sees the coupon history below. onCreate styles the views by ActMain.appType,
 * wires the auto-advancing boxes and starts a work_coupon_list request. Pressing submit starts a
 * work_coupon_use request. Both replies come back through onResponseComplete, which branches on
 * the work code. The field _couponNumber is set on submit and read again when the use reply
 * arrives, and the static AdapEtcCoupon.couponList is replaced by the list reply and prepended to
 * after a successful use.
 */
package com.melrivio.socall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melrivio.socall.adapter.AdapEtcCoupon;
import com.melrivio.socall.http.AsyncHttp;
import com.melrivio.socall.http.AsyncHttpListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActEtcCoupon extends ActionBarActivity implements AsyncHttpListener{
	
	AdapEtcCoupon _couponAdap;
	String _couponNumber;
	
	EditText _coupon1,_coupon2,_coupon3;
	EditText _date1,_date2,_date3;
	Button _submit;
	ListView _couponList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_etc_coupon);
		ActMain.setAppBackground(findViewById( R.id.top_layout));
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// An appType of 300 or 400 gets the plain coupon title, and every other type gets the
		// alternate title.
		if ( ActMain.appType==300 || ActMain.appType==400 )
			getSupportActionBar().setTitle(R.string.title_etc_coupon);
		else
			getSupportActionBar().setTitle(R.string.title_etc_coupon_sjroaming);
		
		// Only types 100 and 200 restyle the input box and every view tagged "coupon_box"; other
		// types keep the layout's own look. The cast to TextView also covers the EditText boxes.
		ViewGroup couponInputBox=(ViewGroup)findViewById(R.id.coupon_input_box);
		
		/// 쿠폰 입력부분 색상 지정해주기
		if ( ActMain.appType==100 ){
			couponInputBox.setBackgroundResource( R.drawable.coupon_bg );
			
			ArrayList<View> boxList=ActMain.findViewWithTag(couponInputBox, "coupon_box" );
			for ( View v : boxList ){
				v.setBackgroundResource( R.drawable.coupon_box );
				((TextView)v).setHintTextColor( 0xff9c9c9c );
			}
		}else if( ActMain.appType==200 ){
			couponInputBox.setBackgroundResource( R.drawable.coupon_bg_vietnam );
			
			ArrayList<View> boxList=ActMain.findViewWithTag(couponInputBox, "coupon_box" );
			for ( View v : boxList ){
				v.setBackgroundResource( R.drawable.coupon_box_vietnam );
				((TextView)v).setHintTextColor( 0xff9cacac );
			}
		}	/// end of couponInputBox setting
		
		/// 필드명 배경색 지정
		ArrayList<View> headerList=ActMain.findViewWithTag((ViewGroup)findViewById(R.id.top_layout), "list_header" );
		// Type 100 gets one header colour and every other type, 200 included, gets the second one.
		for ( View v : headerList ){
			if ( ActMain.appType==100 )
				v.setBackgroundColor( 0xff014359 );
			else
				v.setBackgroundColor( 0xff461d1b );
		}
		
		_submit=(Button)findViewById(R.id.coupon_submit);
		// Types other than 100 and 200 keep the layout's default button background.
		if ( ActMain.appType==100 )
			_submit.setBackgroundResource( R.drawable.coupon_okay );
		else if ( ActMain.appType==200 )
			_submit.setBackgroundResource( R.drawable.coupon_okay_vietnam );
		
		_submit.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The boxes are looked up again here instead of using the _coupon and _date
				// fields. By the time anyone can click, both give the same views.
				EditText _c1=(EditText)findViewById(R.id.coupon_box1);
				EditText _c2=(EditText)findViewById(R.id.coupon_box2);
				EditText _c3=(EditText)findViewById(R.id.coupon_box3);
				
				// The three parts are joined with no separator: "1234", "5678" and "9012" become
				// "123456789012". The result is kept in the field because onResponseComplete
				// labels the new history row with it.
				_couponNumber=_c1.getText().toString()+_c2.getText().toString()+_c3.getText().toString();
				
				EditText _d1=(EditText)findViewById(R.id.coupon_date_box1);
				EditText _d2=(EditText)findViewById(R.id.coupon_date_box2);
				EditText _d3=(EditText)findViewById(R.id.coupon_date_box3);
				String _date=_d1.getText().toString()+_d2.getText().toString()+_d3.getText().toString();
				
				// The task gets the strings as arguments, so clearing the boxes right after
				// starting it does not change what is sent. From HONEYCOMB on, the thread-pool
				// executor lets this request run alongside the list request instead of queuing
				// behind it.
				AsyncHttp couponUse=new AsyncHttp( ActEtcCoupon.this, ActEtcCoupon.this, AsyncHttp.work_coupon_use );
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					couponUse.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _couponNumber, _date);
				else
					couponUse.execute( _couponNumber, _date);
				
				/// 입력값 clear
				_c1.setText("");
				_c2.setText("");
				_c3.setText("");
				_d1.setText("");
				_d2.setText("");
				_d3.setText("");
				
				/// 입력값 clear 하며 키보드도 사라지게
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        
				// getCurrentFocus() returns null when no view has focus, so it is checked before
				// its window token is used.
				if ( imm!=null && ActEtcCoupon.this.getCurrentFocus()!=null )
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}); /// end of _submit.setOnClickListener()
		
		/// coupon edit text auto focus처리
		_coupon1 = (EditText) findViewById( R.id.coupon_box1 );
		_coupon2 = (EditText) findViewById( R.id.coupon_box2 );
		_coupon3 = (EditText) findViewById( R.id.coupon_box3 );
		
		_coupon1.addTextChangedListener( new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

			// Focus moves on once the box holds more than 4 characters, that is, when the fifth is
			// typed.
			public void afterTextChanged(Editable et) {
				String s = et.toString();
				if ( s.length() > 4 )
					_coupon2.requestFocus();
			}
		} ); /// end of _coupon1.addTextChangedListener()
		
		_coupon2.addTextChangedListener( new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

			public void afterTextChanged(Editable et) {
				String s = et.toString();
				if ( s.length() > 4 )
					_coupon3.requestFocus();
			}
		} ); /// end of _coupon2.addTextChangedListener()
		
		_coupon3.addTextChangedListener( new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

			// _date1 is assigned further down in onCreate, but that happens before any text can be
			// typed here.
			public void afterTextChanged(Editable s) {
				String str=s.toString();
				if ( str.length() > 4 )
					_date1.requestFocus();
			}
		} ); /// end of _coupon3.addTextChangedListener()
		
		/// coupoon_date edit text auto focus처리
		_date1 = (EditText) findViewById( R.id.coupon_date_box1 );
		_date2 = (EditText) findViewById( R.id.coupon_date_box2 );
		_date3 = (EditText) findViewById( R.id.coupon_date_box3 );
		
		_date1.addTextChangedListener( new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			
			// The date boxes move on after 2 characters. _date3 has no watcher, so it is the last
			// field.
			public void afterTextChanged(Editable s) {
				String str=s.toString();
				if ( str.length() > 1 )
					_date2.requestFocus();
			}
		} ); /// end of _date1.addTextChangedListener()
		
		_date2.addTextChangedListener( new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			
			public void afterTextChanged(Editable s) {
				String str=s.toString();
				if ( str.length() > 1 )
					_date3.requestFocus();
			}
		} ); /// end of _date2.addTextChangedListener()
		
		_couponList=(ListView)findViewById(R.id.coupon_list);
		
		// The adapter is attached before the list request starts, so the reply only has to fill
		// AdapEtcCoupon.couponList and call notifyDataSetChanged.
		_couponAdap=new AdapEtcCoupon(this);
		_couponList.setAdapter(_couponAdap);
		
		AsyncHttp couponList=new AsyncHttp( this, this, AsyncHttp.work_coupon_list );
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			couponList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR );
		else
			couponList.execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id=item.getItemId();
		
		// The up arrow acts like back; the call still falls through to super.
		if ( id== android.R.id.home ){
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Shows msg in a dialog titled with the app name, and its single button just dismisses it.
	 */
	public void showMessage( String msg ){
		new AlertDialog.Builder( this )
		.setTitle( getString(R.string.app_name))
		.setMessage( msg)
		.setPositiveButton( getString(R.string.title_dialog_okay), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	@Override
	public void onHTTPFailure() {
		
	}

	@Override
	public void onResponseComplete(int work, String strResult) {
		if ( work==AsyncHttp.work_coupon_use ){
			try{
				JSONObject jo=new JSONObject(strResult);
				
				String result=jo.getString("Result");
				
				// "0" means the coupon was used. Codes "1" to "4" each show their own message, and
				// any other code is ignored without a message.
				if ( result.equals("0")){
					String point=jo.getString("Point");
					
					/// 쿠폰이 성공적으로 사용되었으므로 포인트를 갱신해 준다.
					if ( point!=null && point.length() > 0 ){
						SharedPreferences pref=getSharedPreferences( "userPref", MODE_PRIVATE);
						
						int newPoint=Integer.parseInt(point);
						int curPoint=pref.getInt( "CurPoints", 0);
						
						/// 쿠폰 내역 리스트 맨 앞에 추가한다.(type="pay")
						AdapEtcCoupon.CouponData data=new AdapEtcCoupon.CouponData();
						
						// The pattern uses the device's default locale and time zone, so the row
						// shows local time.
						DateFormat f = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
						data.date=f.format( new Date() );
						data.coupon=_couponNumber;
						data.point=newPoint-curPoint;	/// 쌓인 포인트 분
						data.type="pay";
						
						// Index 0 puts the new entry at the top, ahead of the rows loaded from the
						// server.
						AdapEtcCoupon.couponList.add( 0, data );
						
						SharedPreferences.Editor edit=pref.edit();
						edit.putInt("CurPoints", newPoint);
						// commit() writes synchronously, so the new balance is saved before the
						// list refreshes.
						edit.commit();
						
						_couponAdap.notifyDataSetChanged();
					}
				}else if ( result.equals("1") ){
					showMessage( getString(R.string.msg_coupon_invalid) );
				}else if ( result.equals("2") ){
					showMessage( getString(R.string.msg_coupon_suspended) );
				}else if ( result.equals("3") ){
					showMessage( getString(R.string.msg_coupon_expired) );
				}else if ( result.equals("4") ){
					showMessage( getString(R.string.msg_coupon_nopoint) );
				}
			}catch( JSONException e ){
				e.printStackTrace();
			}
		} /// end of if ( work==AsyncHttp.work_coupon_use )
		else if ( work==AsyncHttp.work_coupon_list ){
			try{
				JSONArray list=new JSONArray(strResult);
				// A new list replaces the old one on every reply, so rows added locally after a
				// use are dropped when the list is reloaded.
				AdapEtcCoupon.couponList=new ArrayList<AdapEtcCoupon.CouponData>();
				
				for ( int i = 0;i < list.length();i++ ){
					JSONArray item=list.getJSONArray(i);
					
					AdapEtcCoupon.CouponData data=new AdapEtcCoupon.CouponData();
					
					// Each item is an array: column 0 is the date, 2 the points, 4 the type and 5
					// the coupon. Columns 1 and 3 are not read.
					data.date=item.getString(0);
					data.point=Integer.parseInt( item.getString(2));
					data.type=item.getString(4);
					data.coupon=item.getString(5);
					
					AdapEtcCoupon.couponList.add( data );
				}
				
				_couponAdap.notifyDataSetChanged();
			}catch( JSONException e ){
				e.printStackTrace();
			}
		} /// end of if ( work==AsyncHttp.work_coupon_list )
	}
}
