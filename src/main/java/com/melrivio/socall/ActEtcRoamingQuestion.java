/*
 * Lists roaming questions with AdapRoamingQuestion, reusing the fragment_etc layout and its
 * list_etc view. Data loads on each resume, not at creation.
 */
package com.melrivio.socall;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;

import com.melrivio.socall.adapter.AdapRoamingQuestion;

public class ActEtcRoamingQuestion extends ActionBarActivity {

	ListView _listView;
	AdapRoamingQuestion _adapRoamingQuestion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_etc);
		ActMain.setAppBackground(findViewById(R.id.top_layout));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.title_etc_roaming_question);

		_listView = (ListView) findViewById(R.id.list_etc);

		_adapRoamingQuestion = new AdapRoamingQuestion(this);
		_listView.setAdapter(_adapRoamingQuestion);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here reloads the questions each time the screen returns to the foreground;
		// notifyDataSetChanged then makes the list redraw.
		_adapRoamingQuestion.loadData();
		_adapRoamingQuestion.notifyDataSetChanged();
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
