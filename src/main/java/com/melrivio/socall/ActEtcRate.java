/*
 * Shows per-country rates through AdapCountry in Country_Point mode with an empty third argument,
 * under the shared app background and an ActMain banner. The adapter is built once in onCreate,
 * and only back-navigation is handled.
 */
package com.melrivio.socall;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;

import com.melrivio.socall.adapter.AdapCountry;

public class ActEtcRate extends ActionBarActivity {

	ListView _listView;
	AdapCountry _adapRate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_etc_rate);
		ActMain.setAppBackground(findViewById(R.id.top_layout));
		ActMain.setBanner(this, findViewById(R.id.common_layout_banner));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.title_etc_rate);

		_listView = (ListView) findViewById(R.id.rate_list);

		_adapRate = new AdapCountry(this, FragCountry.Country_Point, "");
		_listView.setAdapter(_adapRate);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}


}
