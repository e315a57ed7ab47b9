package com.melrivio.socall;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

/**
 * Destination picker (request 1001 of FragCall). One FragCountry page at a time: the free list or
 * the point list with its rates; the search field filters the page through FragCountry.filterText.
 * FragCountry returns the picked id as the string extra "country" and finishes this activity.
 */
public class ActCountry extends ActionBarActivity {
	FragCountry _page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FragCountry.filterText = "";
		((EditText) findViewById(R.id.country_search)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void afterTextChanged(Editable s) {
				FragCountry.filterText = s.toString();
				if (_page != null)
					_page.updateFilter();
			}
		});
		findViewById(R.id.country_tab_free).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { showPage(FragCountry.Country_Free); }
		});
		findViewById(R.id.country_tab_point).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { showPage(FragCountry.Country_Point); }
		});
		if (savedInstanceState == null)
			showPage(FragCountry.Country_Point);
	}

	void showPage(int type) {
		_page = new FragCountry();
		_page.setType(type);
		getSupportFragmentManager().beginTransaction().replace(R.id.country_page, _page).commit();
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
