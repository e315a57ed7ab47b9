/*
 * Lists the user's info through AdapMyInfo. Its data is reloaded in onResume, so changes made on
 * other screens show when the user returns. Item clicks are registered but do nothing.
 */
package com.melrivio.socall;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melrivio.socall.adapter.AdapMyInfo;

public class ActEtcMyInfo extends ActionBarActivity implements AdapterView.OnItemClickListener {

	AdapMyInfo _adapMyInfo;
	ListView _listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_etc);
		ActMain.setAppBackground(findViewById( R.id.top_layout));
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.title_etc_my_info);
		
		_listView=(ListView) findViewById( R.id.list_etc );
		_adapMyInfo=new AdapMyInfo(this);
		_listView.setAdapter( _adapMyInfo );
		
		_listView.setOnItemClickListener( this );
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// loadData runs on every resume, not just the first, and notifyDataSetChanged redraws the
		// list with the reloaded data.
		_adapMyInfo.loadData();
		_adapMyInfo.notifyDataSetChanged();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id=item.getItemId();
		
		if ( id== android.R.id.home ){
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	}
}
