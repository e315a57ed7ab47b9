package com.melrivio.socall;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

/**
 * Two-step dialing settings (roaming app): pauses before the number ("2step_delay" 0-2), dial free
 * and point calls by two-step ("2step_free", "2step_point" 0/1), and what happens to a call dialled
 * outside the app ("2step_mode" 0 leave it, 1 ask, 2 hand it to the app). Each tap on a row steps
 * its value and stores it in "userPref".
 */
public class ActEtc2StepSetting extends ActionBarActivity {
	static final String[] keys = {"2step_delay", "2step_free", "2step_point", "2step_mode"};
	static final int[] defaults = {1, 0, 0, 0};
	static final int[] counts = {3, 2, 2, 3};
	static final int[] rows = {R.id.setting_2step_delay, R.id.setting_2step_free, R.id.setting_2step_point, R.id.setting_2step_mode};
	static final int[] labels = {R.string.title_2step_delay, R.string.title_2step_free, R.string.title_2step_point, R.string.title_2step_mode};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_etc_2step_setting);
		ActMain.setAppBackground(findViewById(R.id.top_layout));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		for (int i = 0; i < keys.length; i++) {
			final int row = i;
			show(row);
			findViewById(rows[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SharedPreferences pref = getSharedPreferences("userPref", MODE_PRIVATE);
					int value = (pref.getInt(keys[row], defaults[row]) + 1) % counts[row];
					pref.edit().putInt(keys[row], value).commit();
					show(row);
				}
			});
		}
	}

	void show(int row) {
		int value = getSharedPreferences("userPref", MODE_PRIVATE).getInt(keys[row], defaults[row]);
		((Button) findViewById(rows[row])).setText(getString(labels[row]) + ": " + value);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
