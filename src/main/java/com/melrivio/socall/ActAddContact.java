package com.melrivio.socall;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivio.socall.data.DataContact;
import com.melrivio.socall.data.DataCountry;
import com.melrivio.socall.data.DataRawContact;

/**
 * Adds or edits a saved contact. The extras pick the mode: "contact" (int rowid) edits that contact
 * in place; "lookup" (String) copies a device contact; otherwise a new contact is made from a
 * history row ("country" int and one of "wired"/"wireless"), and its rowid goes back as "contactId".
 * The flag opens ActCountry to change the country.
 */
public class ActAddContact extends ActionBarActivity {
	DataContact.Contact _contact;
	String _lookup;
	int _country;
	EditText _name, _wired, _wireless;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		ActMain.setAppBackground(findViewById(R.id.top_layout));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		_name = (EditText) findViewById(R.id.add_contact_name);
		_wired = (EditText) findViewById(R.id.add_contact_wired);
		_wireless = (EditText) findViewById(R.id.add_contact_wireless);

		Intent it = getIntent();
		int rowid = it.getIntExtra("contact", 0);
		_lookup = it.getStringExtra("lookup");
		if (rowid > 0) {
			_contact = DataContact.getInstance(this).getContact(rowid);
			_country = _contact.country;
			_name.setText(_contact.name);
			_wired.setText(_contact.wired_phone);
			_wireless.setText(_contact.wireless_phone);
		} else if (_lookup != null) {
			DataRawContact.RawContact raw = DataRawContact.getInstance(this).getContact(_lookup);
			String number = raw.wireless_phone.length() > 0 ? raw.wireless_phone : raw.wired_phone;
			SharedPreferences pref = getSharedPreferences("userPref", MODE_PRIVATE);
			_country = "cn".equalsIgnoreCase(pref.getString("countryIso", "")) ? DataCountry.fromNumCN(number) : DataCountry.fromNum(number);
			_name.setText(raw.name);
			if (raw.wired_phone != null)
				_wired.setText(DataCountry.stripCountryCode(raw.wired_phone));
			if (raw.wireless_phone != null)
				_wireless.setText(DataCountry.stripCountryCode(raw.wireless_phone));
		} else {
			_country = it.getIntExtra("country", 0);
			_wired.setText(it.getStringExtra("wired"));
			_wireless.setText(it.getStringExtra("wireless"));
		}
		showCountry();

		findViewById(R.id.add_contact_flag).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(ActAddContact.this, ActCountry.class), FragCall.requestCountry);
			}
		});
		findViewById(R.id.add_contact_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { save(); }
		});
		findViewById(R.id.add_contact_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { onBackPressed(); }
		});
	}

	void showCountry() {
		DataCountry.Country c = DataCountry.getCountry(this, _country);
		if (c == null)
			return;
		((ImageView) findViewById(R.id.add_contact_flag)).setImageDrawable(DataCountry.getDrawable(this, c));
		((TextView) findViewById(R.id.add_contact_country)).setText(c.enname + " +" + c.code);
	}

	void save() {
		DataCountry.Country c = DataCountry.getCountry(this, _country);
		if (_name.getText().length() == 0) {
			Toast.makeText(this, getString(R.string.msg_contact_name), Toast.LENGTH_SHORT).show();
			return;
		}
		if (c == null) {
			startActivityForResult(new Intent(this, ActCountry.class), FragCall.requestCountry);
			return;
		}
		boolean add = _contact == null;
		if (add) {
			_contact = new DataContact.Contact();
			_contact.bookmark = 0;
			_contact.cid = 0;
			_contact.socall = 1;
			_contact.memo = "";
			_contact.lookup = _lookup != null ? _lookup : "";
			if (_lookup != null)
				_contact.device = DataRawContact.getInstance(this).getContact(_lookup).rawid;
		}
		_contact.name = _name.getText().toString();
		_contact.country = c.id;
		_contact.free = c.free;
		_contact.wired_phone = _wired.getText().toString();
		_contact.wireless_phone = _wireless.getText().toString();
		if (add)
			DataContact.getInstance(this).addContact(_contact);
		else
			DataContact.getInstance(this).updateContact(_contact);
		setResult(RESULT_OK, new Intent().putExtra("contactId", _contact.rowid));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FragCall.requestCountry && resultCode == Activity.RESULT_OK) {
			_country = Integer.parseInt(data.getStringExtra("country"));
			showCountry();
		}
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
