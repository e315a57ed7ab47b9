/*
 * Lists countries of one type (free, point or pay) and, when a row is tapped, returns that
 * country's id to the host activity as the string extra "country" with RESULT_OK, then finishes
 * the activity. The type has to be set with setType before onActivityCreated builds the adapter.
 * The static filterText is shared state: updateFilter pushes it into the adapter, and checkFilter
 * does so only when it differs from the last value stored in _filter.
 */
package com.melrivio.socall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrivio.socall.adapter.AdapCountry;

public class FragCountry extends Fragment {
	public static final int Country_Free = 0;
	public static final int Country_Point = 1;
	public static final int Country_Pay = 2;

	public static String filterText = "";

	int _type = Country_Free;
	AdapCountry _countryAdapter;
	ListView _countryList;
	String _filter = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_country, container, false);
		return view;
	}
	
	/**
	 * Takes effect only if called before onActivityCreated, because _type is read only there to
	 * choose the description text and build the adapter.
	 */
	public void setType(int type)
	{
		_type = type;
	}
	
	public void updateFilter() {
		// Before onActivityCreated has built the adapter, this does nothing and leaves _filter
		// untouched, so a later checkFilter still detects the change.
		if (_countryAdapter != null) {
			_filter = filterText;
			_countryAdapter.setFilter(filterText);
			_countryAdapter.notifyDataSetChanged();
		}
	}
	
	public void checkFilter() {
		if (!_filter.equals(filterText))
			updateFilter();		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		TextView descript = (TextView)getView().findViewById(R.id.country_descript);
		switch (_type)
		{
			case Country_Free:
				descript.setText(getActivity().getString(R.string.country_descript_free));
				break;
			case Country_Point:
				descript.setText(getActivity().getString(R.string.country_descript_point));
				break;
			case Country_Pay:
				descript.setText(getActivity().getString(R.string.country_descript_pay));
				break;
		}
		// The description background is tinted only for appType 100 and 200; any other value keeps
		// the layout's colour.
		if (ActMain.appType == 100)
			descript.setBackgroundColor(0xff015c79);
		else if (ActMain.appType == 200)
			descript.setBackgroundColor(0xff902919);

		_filter = filterText;
		_countryList = (ListView) getView().findViewById(R.id.country_list);
		_countryAdapter = new AdapCountry(getActivity(), _type, filterText);
		_countryList.setAdapter(_countryAdapter);
		_countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				Intent intent = new Intent();
				// The id is converted to a String before being stored, so the receiving activity
				// has to read it with getStringExtra.
				intent.putExtra("country", "" + _countryAdapter.getItem(pos).id);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});
	}
}
