/*
 * Lists the device's contacts from DataRawContact, filtered by a search string, reusing
 * AdapContact's row layout and ContactWrapper. The constructor and setFilter fill mList the same
 * way, and getView binds name and numbers, then sets the trailing icon by mode. In copy mode it
 * marks contacts not yet held by DataContact and opens ActAddContact to import them; in edit mode
 * it opens the system contact editor; with no mode it marks contacts already imported and ignores
 * taps.
 */
package com.melrivio.socall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrivio.socall.ActAddContact;
import com.melrivio.socall.ActContactAll;
import com.melrivio.socall.ActMain;
import com.melrivio.socall.R;
import com.melrivio.socall.data.DataContact;
import com.melrivio.socall.data.DataRawContact;
import com.melrivio.socall.data.DataRawContact.RawContact;

import java.util.ArrayList;

public class AdapContactAll extends BaseAdapter {

	Activity mActivity;
	LayoutInflater mInflater;
	ArrayList<RawContact> mList;

	int _mode = mode_None;
	
	/**
	 * Checked once when a row is bound and again when its icon is tapped.
	 */
	public static final int mode_None = 0;
	public static final int mode_Copy = 1;
	public static final int mode_Edit = 2;
	
	public AdapContactAll (Activity context, String search) {
		super();
		
		mActivity = context;
		mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		mList = new ArrayList<RawContact>();
		
		ArrayList<RawContact> list = DataRawContact.getDeviceList(context);
		for (RawContact data : list) {
			if (search == null || search.length() <= 0 || data.filter(search)) {
				mList.add(data);
			}
		}
	}
	
	/**
	 * Clears and refills the same list object; it does not itself call notifyDataSetChanged.
	 */
	public void setFilter(String search) {
		if (mList == null) {
			mList = new ArrayList<RawContact>();
		}
		mList.clear();
		
		ArrayList<RawContact> list = DataRawContact.getDeviceList(mActivity);
		for (RawContact data : list) {
			if (search == null || search.length() <= 0 || data.filter(search)) {
				mList.add(data);
			}
		}
	}
	
	public void setMode(int mode) {
		_mode = mode;
	}
	
	public int getMode() {
		return _mode;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		AdapContact.ContactWrapper wrapper;

		if (v == null) {
			v = mInflater.inflate(R.layout.layout_contact, null);
			wrapper = new AdapContact.ContactWrapper(v);
			v.setTag(wrapper);
		} else {
			wrapper = (AdapContact.ContactWrapper) v.getTag();
		}

		final RawContact contact = mList.get(position);

		// Checkbox, flag and, further down, both section headers are hidden on every row.
		wrapper.getSelect().setVisibility(View.GONE);
		wrapper.getFlag().setVisibility(View.GONE);
		wrapper.getName().setText(contact.name);

		String phone = "";
		// Numbers are joined as stored, wireless before wired, e.g. 010 and 02 give 010, 02;
		// either may be absent.
		if (contact.wireless_phone != null && contact.wireless_phone.length() > 0) {
			phone += contact.wireless_phone;
		}
		if (contact.wired_phone != null && contact.wired_phone.length() > 0) {
			if (phone.length() > 0) {
				phone += ", ";
			}
			phone += contact.wired_phone;
		}
		
		wrapper.getNum().setText(phone);

		wrapper.getBookmark().setVisibility(View.INVISIBLE);
		// Copy mode shows the icon only for contacts whose lookup key DataContact does not hold,
		// the no-mode branch only for those it does; hasContact runs once per bound row.
		if (_mode == mode_Copy) {
			if (!DataContact.hasContact(mActivity, contact.lookup)) {
				wrapper.getEdit().setVisibility(View.VISIBLE);
				wrapper.getEdit().setImageResource(R.drawable.ic_launcher);
			} else {
				wrapper.getEdit().setVisibility(View.INVISIBLE);
			}
		} else if (_mode == mode_Edit) {
			wrapper.getEdit().setVisibility(View.VISIBLE);
			if (ActMain.appType == 100) {
				wrapper.getEdit().setImageResource(R.drawable.ic_edit);
			} else if (ActMain.appType == 200) {
				wrapper.getEdit().setImageResource(R.drawable.ic_edit_vietnam);
			}
		} else {
			if (DataContact.hasContact(mActivity, contact.lookup)) {
				wrapper.getEdit().setVisibility(View.VISIBLE);
				wrapper.getEdit().setImageResource(R.drawable.ic_launcher);
			} else {
				wrapper.getEdit().setVisibility(View.INVISIBLE);
			}
		}
		
		wrapper.getEdit().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With no mode the tap does nothing. Copy hands the lookup key to ActAddContact;
				// edit stores the contact in ActContactAll.editContact and opens the system editor
				// on its lookup URI.
				if (_mode == mode_Copy) {
					Intent intent = new Intent(mActivity, ActAddContact.class);
					intent.putExtra("lookup", contact.lookup);
					mActivity.startActivityForResult(intent, 4001);
				} else if (_mode == mode_Edit) {
					ActContactAll.editContact = contact;
					
					Intent intent = new Intent(Intent.ACTION_EDIT);
					 
					intent.setDataAndType(ContactsContract.Contacts.getLookupUri(contact.rawid, contact.lookup), ContactsContract.Contacts.CONTENT_ITEM_TYPE);
					intent.putExtra("finishActivityOnSaveCompleted", true);
					mActivity.startActivityForResult(intent, ActContactAll.requestEdit);
				}
			}
		});

		wrapper.getBookmarkLayout().setVisibility(View.GONE);
		wrapper.getCountryLayout().setVisibility(View.GONE);
		
		return v;		
	}

	/**
	 * Typed form of getItem, returning the RawContact without a cast.
	 */
	public RawContact getContact(int position) {
		return mList.get(position);
	}
}
