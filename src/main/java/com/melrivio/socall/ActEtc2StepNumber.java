package com.melrivio.socall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.melrivio.socall.adapter.AdapEtc2StepNumber;
import com.melrivio.socall.data.DataProduct;

/**
 * Lists the products' access numbers with their dialling rules. Tapping a row edits its access
 * number, which the adapter stores through DataProduct.
 */
public class ActEtc2StepNumber extends ActionBarActivity implements AdapterView.OnItemClickListener {

	ListView _listView;
	AdapEtc2StepNumber _adapNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_etc);
		ActMain.setAppBackground(findViewById(R.id.top_layout));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.title_etc_2step_number);

		_listView = (ListView) findViewById(R.id.list_etc);
		_adapNumber = new AdapEtc2StepNumber(this);
		_listView.setAdapter(_adapNumber);
		_listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		DataProduct.Product product = _adapNumber.getProduct(position);
		final EditText input = new EditText(this);
		input.setText(product.connection_num);
		new AlertDialog.Builder(this).setTitle(product.name).setView(input)
				.setPositiveButton(R.string.title_dialog_okay, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						_adapNumber.setConnectionNumber(position, input.getText().toString());
						_adapNumber.notifyDataSetChanged();
					}
				}).setNegativeButton(R.string.title_dialog_cancel, null).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
