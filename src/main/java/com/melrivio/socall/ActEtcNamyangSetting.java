/*
 * Lists the products' delay settings through AdapEtcNamyangSetting and lets the user reset them
 * all. Reset gives every product from DataProduct its def_delay back, saves each one through
 * updateDelay, then redraws the list. Save only goes back and writes nothing itself.
 */
package com.melrivio.socall;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.melrivio.socall.adapter.AdapEtcNamyangSetting;
import com.melrivio.socall.data.DataProduct;

public class ActEtcNamyangSetting extends ActionBarActivity {

	AdapEtcNamyangSetting _adap2StepSetting;
	ListView _list2StepSetting;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_etc_namyang_setting);
		ActMain.setAppBackground(findViewById(R.id.top_layout));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.title_etc_namyang_setting);

		_list2StepSetting = (ListView)findViewById(R.id.namyang_setting_list);
		_adap2StepSetting = new AdapEtcNamyangSetting(ActEtcNamyangSetting.this);
		_list2StepSetting.setAdapter(_adap2StepSetting);

		Button btnClear = (Button)findViewById(R.id.btn_2step_setting_clear);
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// The SparseArray is keyed by product id, so it is walked by index with keyAt, since
			// keys may have gaps.
			SparseArray<DataProduct.Product> prodArr = DataProduct.getList(ActEtcNamyangSetting.this);

				// 모든 상품의 지연 시간을 기본값으로 되돌림.
				for(int i=0; i<prodArr.size(); i++){
					int key = prodArr.keyAt(i);
					DataProduct.Product item = prodArr.get(key);
					item.delay = item.def_delay;
					// Each product is written on its own, so every item reset before a failure
					// keeps its new value.
					DataProduct.getInstance(ActEtcNamyangSetting.this).updateDelay(item);
				}
				// Without this the list would keep showing the old delays.
				_adap2StepSetting.notifyDataSetChanged();
			}
		});

		Button btnOkay = (Button)findViewById(R.id.btn_2step_setting_save);
		btnOkay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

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
