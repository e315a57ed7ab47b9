/*
 * Form for entering or editing a room's name, number and pass code. It checks the input and hands
 * the values back to the caller through setResult, without saving anything itself. When started
 * with an int extra "gto", it loads that stored room to fill the fields and returns its row id as
 * "rowId". appType 100 or 200 selects the matching background drawables.
 */
package com.melrivio.socall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melrivio.socall.data.DataGto;

public class ActGtoJoin extends ActionBarActivity {
	Button _btnNext;
	EditText _roomName;
	EditText _roomNo;
	EditText _roomPass;
	/**
	 * Row id being edited, or -1 for a new room. If the "gto" extra is present but no room is
	 * found, it keeps its default 0.
	 */
	int _editId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_gto_join);
		ActMain.setAppBackground(findViewById(R.id.top_layout));
		getSupportActionBar().setTitle(R.string.title_gto_join);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		View v;
		
		v = findViewById(R.id.join_popup);
		
		if (ActMain.appType == 100) {
			v.setBackgroundResource(R.drawable.join_popupbg);
		} else if (ActMain.appType == 200) {
			v.setBackgroundResource(R.drawable.join_popupbg_vietnam);
		}

		_roomName = (EditText) findViewById(R.id.gto_join_edit_room_name);
		_roomNo = (EditText) findViewById(R.id.gto_join_edit_room_num);
		_roomPass = (EditText) findViewById(R.id.gto_join_edit_room_pass);
		_btnNext = (Button) findViewById(R.id.gto_join_btn_next);

		if (ActMain.appType == 100) {
			_btnNext.setBackgroundResource(R.drawable.join_nextbt);
		} else if (ActMain.appType == 200) {
			_btnNext.setBackgroundResource(R.drawable.join_nextbt_vietnam);
		}

		// 객체라면 수정
		int rowid;
		DataGto.Gto gto;

		if (getIntent().hasExtra("gto")) {
			rowid = getIntent().getIntExtra("gto", 0);
			gto = DataGto.getGto(this, rowid);

			if (gto != null) {
				_editId = rowid;

				_roomName.setText(gto.name);
				_roomNo.setText(gto.num);
				_roomPass.setText(gto.pass);
			}
		} else {
			// 새 객체
			_editId = -1; // 없으면
		}

		_btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The room number must be 4 to 15 characters long and pass checkNum. For example
				// "123" fails on length alone.
				if (_roomNo.getText().toString().length() < 4
						|| _roomNo.getText().toString().length() > 15
						|| !ActGtoNew.checkNum(_roomNo.getText().toString())) {
					ActGtoNew.showAlert(ActGtoJoin.this, ActGtoNew.alert_number);
					return;
				}

				// The pass code must be exactly 4 characters and pass the same checkNum test.
				if (_roomPass.getText().toString().length() != 4
						|| !ActGtoNew.checkNum(_roomPass.getText().toString())) {
					ActGtoNew.showAlert(ActGtoJoin.this, ActGtoNew.alert_pass);
					return;
				}

				Intent intent = new Intent();

				// "rowId" is added only when _editId is not negative, so a new room returns just
				// the three text extras.
				if (_editId >= 0)
					intent.putExtra("rowId", _editId);

				intent.putExtra("roomName", _roomName.getText()
						.toString());
				intent.putExtra("roomNo", _roomNo.getText().toString());
				intent.putExtra("roomPass", _roomPass.getText()
						.toString());

				setResult(RESULT_OK, intent);

				finish();
			}

		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button reports RESULT_CANCELED, so the caller's onActivityResult ignores it.
		if (item.getItemId() == android.R.id.home) {
			setResult(RESULT_CANCELED);
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}
}
