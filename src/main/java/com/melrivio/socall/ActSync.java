/*
 * Runs first-time device setup on a worker thread. The task calls syncPhoneData, which checks the
 * app version and device id, commits telephony details to "userPref" and then calls
 * syncPhoneNumber. syncPhoneNumber runs DataRawContact.syncDevice only while "syncNumber" is
 * unset, then marks it. During the sync, ProgressHandler turns progress messages into "(n/total)"
 * text on the UI thread. The layout, title and image are chosen from ActMain.appType, and results
 * for ActMain.requestUser are passed straight through.
 */
package com.melrivio.socall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrivio.socall.data.DataRawContact;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stores device details in "userPref", then runs a one-time contact sync on a background task.
 * Finishes with RESULT_OK when the task completes, or RESULT_CANCELED on back or once the
 * phone check's failure dialog is confirmed.
 */
public class ActSync extends ActionBarActivity {
	/**
	 * Kept so that onBackPressed can cancel the running sync; it is cleared after cancelling.
	 */
	AsyncTask<String, Void, String> mTask = null;
	/**
	 * Static, and set to true only after a device sync has run; nothing in this class resets it.
	 */
	public static boolean syncFlag = false;
	TextView _progress = null;
	
	@Override
	public void onBackPressed() {
		if (mTask != null) {
			// A cancelled AsyncTask does not get onPostExecute, so RESULT_OK cannot overwrite the
			// RESULT_CANCELED set below.
			mTask.cancel(true);
			mTask = null;
		}
		setResult(RESULT_CANCELED);

		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The result of the user screen started with requestUser becomes this screen's result
		// unchanged, and then the screen closes.
		if (requestCode == ActMain.requestUser) {
			setResult(resultCode);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// appType 300 and 400 use the roaming layout. Types 100, 200 and 400 then set their own
		// title and image, while 300 and any other value keep the layout's defaults.
		if ((ActMain.appType == 300)||(ActMain.appType == 400))
			setContentView(R.layout.activity_sync_roaming);
		else
			setContentView(R.layout.activity_sync);

		getSupportActionBar().setTitle(R.string.title_sync_subj);
		ActMain.setAppBackground(findViewById(R.id.top_layout)); 

		final TextView title = (TextView) findViewById(R.id.sync_title);
		final ImageView sync = (ImageView) findViewById(R.id.sync_wait);
		if (ActMain.appType == 100) {
			title.setText(R.string.title_sync);
			sync.setImageResource(R.drawable.sync);
		}
		else if (ActMain.appType == 200) {
			title.setText(R.string.title_sync_vietnam);
			sync.setImageResource(R.drawable.sync_vietnam);
		}
		else if (ActMain.appType == 400) {
			title.setText(R.string.title_sync_namyang);
			sync.setImageResource(R.drawable.sync);
		}
		_progress = (TextView)findViewById(R.id.sync_progress);
		_progress.setText("");
		
		// Created on the UI thread in onCreate, so it is bound to the main looper, and the worker
		// can post to it.
		final ProgressHandler	handler = new ProgressHandler(this, _progress);
		
		mTask = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				// null when the phone check failed; its dialog then closes the screen.
				return syncPhoneData(handler) ? "" : null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					setResult(RESULT_OK);
					finish();
				}

				super.onPostExecute(result);
			}
		};
		// From Honeycomb on, execute() runs tasks one at a time, so the thread pool is named to
		// run this task alongside others.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
			mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[])null);
		else
			mTask.execute();
	}

	String getAppVersionName(){
		try {
			// Any failure gives null, which syncPhoneData treats as a failed phone check.
			return getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}
	
	String getPhoneDeviceId() {
		String deviceId = null;
		try {
			TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String tmDevice = tManager.getDeviceId();

			String androidId = Settings.Secure.getString(
					getApplicationContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);

			// deviceId is null only when an exception was thrown. If either part is null, string
			// concatenation writes it as the text "null".
			deviceId = tmDevice + androidId;
		} catch (Exception e) {
			return null;
		}
		
		return deviceId;
	}
	
	boolean syncPhoneData(ProgressHandler handler) {
		String appver = getAppVersionName();
		String deviceid = getPhoneDeviceId();
		TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE);

		SharedPreferences pref = getSharedPreferences("userPref", MODE_PRIVATE); 

		// in case of vietcall, do not proceed if we fail to getDeviceId();
		// This runs on the task's worker thread, so the dialog is shown on the UI thread.
		if ((appver == null) || (deviceid == null)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder alert = new AlertDialog.Builder(ActSync.this);
					alert.setTitle(R.string.app_name)
						.setMessage("휴대전화 확인에 실패하였습니다.\nUSIM 카드가 정상적으로 장착되어있는지 확인해주시기 바랍니다.")
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								setResult(RESULT_CANCELED);
								finish();
							}
						})
						.create().show();
				}
			});
	        
        	return false;	
		}

		SharedPreferences.Editor editor = pref.edit();
		editor.putString("appVersion", appver);
	    editor.putString("deviceId", deviceid);
    
	    // Push and Ad are set to "1" each time this method gets past the phone check.
	    editor.putString("Push", "1");
	    editor.putString("Ad", "1");
		  
		editor.putString("simOpName", tm.getSimOperatorName());
		editor.putString("carrier", tm.getNetworkOperatorName());
		
		// The network ISO is used when it has at least two characters. For example, network ""
		// with SIM "vn" stores "vn".
		if ((tm.getNetworkCountryIso() != null) && (tm.getNetworkCountryIso().length() >= 2))
			editor.putString("countryIso", tm.getNetworkCountryIso());
		else
			editor.putString("countryIso", tm.getSimCountryIso());
			
		editor.putString("netOperator", tm.getNetworkOperator());

		// commit() is synchronous, so these values are saved before the contact sync starts.
		editor.commit();			

		syncPhoneNumber(handler);
		return true;
	}
	
	void syncPhoneNumber(ProgressHandler handler) {
		SharedPreferences pref = getSharedPreferences("userPref", MODE_PRIVATE);
		// Once "syncNumber" is true, later runs refresh only the device fields and skip the
		// contact sync.
		boolean synced = pref.getBoolean("syncNumber", false);
		if (synced == false) {
			// This runs on the worker thread and reports progress through handler. syncFlag and
			// the preference are set only after it returns.
			DataRawContact.syncDevice(this, handler);
			syncFlag = true;
			
			SharedPreferences.Editor editor = pref.edit(); 
			editor.putBoolean("syncNumber", true);
			editor.commit();
		}
	}	
	
	/**
	 * Progress arrives as what == 100 with arg1 as done and arg2 as total. For example, arg1 3 and
	 * arg2 10 show "(3/10)". Other values of what are ignored.
	 */
	static class ProgressHandler extends Handler {
		TextView _progress;
		Activity _activity = null;
		public ProgressHandler(Activity activity, TextView progress) {
			_activity = activity;
			_progress = progress;
		}
		public void handleMessage(final Message msg) {
			if ((msg.what == 100) && (_activity != null)) {
				_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_progress.setText("(" + msg.arg1 + "/" + msg.arg2 + ")");
					}
				});
			}
		}
	}

	/**
	 * findNumber returns the last run of digits: "a12b345" gives "345", and no digits gives "".
	 * allDigits joins all digits: "a12b345" gives "12345", and null gives null.
	 */
	public static class NumberFinder {
		public String findNumber(String input) throws NumberFormatException {
			String regex = "\\d+";
			Pattern myPattern = null;
			Matcher myMatcher = null;
			myPattern = Pattern.compile(regex);
			// input must not be null, since Pattern.matcher throws NullPointerException on null.
			myMatcher = myPattern.matcher(input);
			String numString = new String();
			// Each match overwrites the one before, so only the last run of digits is kept.
			while (myMatcher.find()) {
				numString = myMatcher.group();
			}
			return numString;
		}
		
		public String allDigits(String input) {
			if (input == null)
				return null;
			
			String ret = "";
			for (int i=0; i<input.length(); i++) {
				if ((input.charAt(i) >= '0') &&
					(input.charAt(i) <= '9')) {
					ret += input.charAt(i);
				}
			}
			return ret;
		}
	}
}
