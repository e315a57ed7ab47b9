package com.melrivio.socall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

/**
 * Shows the terms of use. Agreeing stores "Agreement" = true in userPref, then the setup goes on to
 * ActSync while there is no deviceId or the number is not synced; back returns RESULT_CANCELED.
 */
public class ActAgreement extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		ActMain.setAppBackground(findViewById(R.id.top_layout));
		getSupportActionBar().setTitle(R.string.title_etc_agreement);

		findViewById(R.id.agreement_btn_agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences pref = getSharedPreferences("userPref", MODE_PRIVATE);
				pref.edit().putBoolean("Agreement", true).commit();

				String deviceId = pref.getString("deviceId", "");
				if (deviceId == null || deviceId.length() < 1 || !pref.getBoolean("syncNumber", false)) {
					startActivityForResult(new Intent(ActAgreement.this, ActSync.class), ActMain.requestUser);
				} else {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ActMain.requestUser && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
