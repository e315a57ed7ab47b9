package com.melrivio.socall;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.melrivio.socall.adapter.AdapEtcNamyangNumber;

/** The Namyang products' access numbers; the edit button shows each row's edit control. */
public class ActEtcNamyangNumber extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_etc_list);
		ActMain.setAppBackground(findViewById(R.id.top_layout));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		final AdapEtcNamyangNumber adapter = new AdapEtcNamyangNumber(this);
		((ListView) findViewById(R.id.etc_list)).setAdapter(adapter);
		findViewById(R.id.etc_list_edit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AdapEtcNamyangNumber.editMode = !AdapEtcNamyangNumber.editMode;
				adapter.notifyDataSetChanged();
			}
		});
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
