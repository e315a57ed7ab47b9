/*
 * A dialog screen offers two ways to reach the number passed in the "targetNo" extra. One choice
 * stores the number in FragCall.catchedCall and opens ActMain. The other sets "outgoingSkip" in
 * "userPref" and dials the number straight away with ACTION_CALL. When the checkbox is ticked,
 * either choice also saves "2step_mode": 2 for the in-app path and 0 for the plain call.
 */
package com.melrivio.socall;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class ActServiceSelect extends Activity {
	/**
	 * Mirrors the checkbox and is read only when a choice is tapped, so the tick must be set
	 * before tapping.
	 */
	boolean saveState = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_service_dialog);

		Bundle b = getIntent().getExtras();		
		// The launching intent must carry extras holding "targetNo"; without extras, b is null and
		// this line throws.
		final String targetNo = b.getString("targetNo");
		
		TextView isphone = (TextView)findViewById(R.id.service_dialog_isphone); 		
		isphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (saveState) {
					SharedPreferences pref = getSharedPreferences("userPref", MODE_PRIVATE);
					SharedPreferences.Editor edit = pref.edit(); 
					edit.putInt("2step_mode", 2);
					edit.commit();
				}
				finish();
				// This still runs after finish(), because finish() only schedules the close.
				FragCall.catchedCall = targetNo;
				Intent i = new Intent(ActServiceSelect.this, ActMain.class);
				startActivity(i);
			}
		});
		
		TextView normal = (TextView)findViewById(R.id.service_dialog_normal); 		
		normal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences pref = getSharedPreferences("userPref", MODE_PRIVATE);
				if (saveState) {
					SharedPreferences.Editor edit = pref.edit(); 
					edit.putInt("2step_mode", 0);
					edit.commit();
				}
				finish();

				// The flag is committed before the call intent starts, so it is already stored
				// when the call begins.
				SharedPreferences.Editor edit = pref.edit(); 
				edit.putBoolean("outgoingSkip", true);
				edit.commit();
				
				Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + targetNo));
				startActivity(i);
			}
		});

		CheckBox save = (CheckBox)findViewById(R.id.service_dialog_save); 
		save.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveState = isChecked; 
			}
		});	
	}
}
