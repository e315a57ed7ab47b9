package com.melrivio.socall;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.melrivio.socall.adapter.AdapEtcNamyangNumber;

/**
 * Lists the products' access numbers and the point-call number. The Edit item of the action bar
 * shows or hides the rows' edit icons; each icon opens the adapter's own editor.
 */
public class ActEtcNamyangNumber extends ActionBarActivity {

	ListView _listView;
	AdapEtcNamyangNumber _adapNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_etc);
		ActMain.setAppBackground(findViewById(R.id.top_layout));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.title_etc_namyang_number);

		// editMode is static: every visit starts with the icons hidden.
		AdapEtcNamyangNumber.editMode = false;
		_listView = (ListView) findViewById(R.id.list_etc);
		_adapNumber = new AdapEtcNamyangNumber(this);
		_listView.setAdapter(_adapNumber);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.string.title_etc_edit, Menu.NONE, R.string.title_etc_edit)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.string.title_etc_edit) {
			AdapEtcNamyangNumber.editMode = !AdapEtcNamyangNumber.editMode;
			_adapNumber.notifyDataSetChanged();
			return true;
		}
		if (id == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		AdapEtcNamyangNumber.editMode = false;
		super.onDestroy();
	}
}
