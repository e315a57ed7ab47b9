package com.melrivio.socall;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.melrivio.socall.adapter.AdapEtc2StepNumber;

/** The roaming products' access numbers and dialing rules (AdapEtc2StepNumber). */
public class ActEtc2StepNumber extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_etc_list);
		ActMain.setAppBackground(findViewById(R.id.top_layout));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		findViewById(R.id.etc_list_edit).setVisibility(View.GONE);
		((ListView) findViewById(R.id.etc_list)).setAdapter(new AdapEtc2StepNumber(this));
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
