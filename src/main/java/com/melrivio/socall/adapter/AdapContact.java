/*
 * Feeds a contact ListView from one of two sources chosen by ActMain.appType: the app's own
 * contact store through DataContact, or the device's contacts through DataRawContact.
 * refreshContact loads and filters the chosen source into mList or mRawList, and getCount, getItem
 * and getView read whichever list matches the same appType test. Each row caches its child views
 * in a ContactWrapper kept as the view tag. The mode set by setMode decides whether the trailing
 * icon edits or deletes, and its click handlers write to the data store, reload the list and call
 * notifyDataSetChanged.
 */
package com.melrivio.socall.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrivio.socall.ActAddContact;
import com.melrivio.socall.ActMain;
import com.melrivio.socall.FragContacts;
import com.melrivio.socall.R;
import com.melrivio.socall.data.DataContact;
import com.melrivio.socall.data.DataContact.Contact;
import com.melrivio.socall.data.DataCountry;
import com.melrivio.socall.data.DataCountry.Country;
import com.melrivio.socall.data.DataRawContact;
import com.melrivio.socall.data.DataRawContact.RawContact;

import java.util.ArrayList;
import java.util.Locale;

public class AdapContact extends BaseAdapter {
	/**
	 * Holds one row's view and looks up each child with findViewById only on first access, so a
	 * recycled row skips repeated searches; if the wrapped layout lacks an id the getter returns
	 * null and tries again on the next call.
	 */
	public static class ContactWrapper {
		View _view;
		
		CheckBox _select = null;
		ImageView _flag = null;
		TextView _name = null;
		TextView _num = null;
		ImageView _bookmark = null;
		ImageView _edit = null;
		LinearLayout _bookmarkLayout;		
		LinearLayout _countryLayout;
		
		public ContactWrapper(View view) {
			super();
			_view = view;
		}
		
		public CheckBox getSelect() {
			if (_select == null) {
				_select = (CheckBox)_view.findViewById(R.id.list_contact_select);
			}
			return _select;
		}	
		
		public ImageView getFlag() {
			if (_flag == null) {
				_flag = (ImageView)_view.findViewById(R.id.list_contact_flag);
			}
			return _flag;
		}
		
		public TextView getName() {
			if (_name == null) {
				_name = (TextView)_view.findViewById(R.id.list_contact_name);
			}
			return _name;
		}
		
		public TextView getNum() {
			if (_num == null) {
				_num = (TextView)_view.findViewById(R.id.list_contact_num);
			}
			return _num;
		}
		
		public ImageView getBookmark() {
			if (_bookmark == null) {
				_bookmark = (ImageView)_view.findViewById(R.id.list_contact_bookmark);
			}
			return _bookmark;
		}
		
		public ImageView getEdit() {
			if (_edit == null) {
				_edit = (ImageView)_view.findViewById(R.id.list_contact_edit);
			}
			return _edit;
		}		
		
		public LinearLayout getBookmarkLayout() {
			if (_bookmarkLayout == null) {
				_bookmarkLayout = (LinearLayout)_view.findViewById(R.id.contact_layout_bookmark);
			}
			return _bookmarkLayout;
		}
		
		public LinearLayout getCountryLayout() {
			if (_countryLayout == null) {
				_countryLayout = (LinearLayout)_view.findViewById(R.id.contact_layout_country);
			}
			return _countryLayout;
		}
		
	};
	
	/**
	 * Row modes are read by getView when binding and again by the click handler when the icon is
	 * tapped; setMode only stores the value and triggers no redraw itself.
	 */
	public static final int mode_none = 0;
	public static final int mode_edit = 1;
	public static final int mode_delete = 2;
	
	Activity mActivity;
	LayoutInflater mInflater;
	int _mode = mode_none;
	/**
	 * Last search passed to refreshContact, reused when a bookmark toggle reloads the list so the
	 * current search is kept.
	 */
	String _filter = "";
	/**
	 * Only the list matching the appType test is rebuilt on each refresh; the other keeps its
	 * previous value, null unless an earlier refresh filled it.
	 */
	public ArrayList<Contact> mList;
	public ArrayList<RawContact> mRawList;

	public AdapContact(Activity context, String search) {
		super();
		mActivity = context;
		mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		refreshContact(search);
	}
	
	public void refreshContact() {
		refreshContact("");
	}
	
	/**
	 * Rebuilds the list from scratch, keeping entries whose filter accepts the search; a null or
	 * empty search keeps every entry. Nothing is redrawn here.
	 */
	public void refreshContact(String search) {
		_filter = search;
		// app types 300 and 400 list the device's own contacts
		if (ActMain.appType != 300 && ActMain.appType != 400) {
			mList = new ArrayList<Contact>();
				
			ArrayList<Contact> list = DataContact.getList(mActivity, true);
				
			for(Contact data : list) {
				if (search == null || search.length() <= 0 || data.filter(search)) {
					mList.add(data);
				}
			}
		} else {
			mRawList = new ArrayList<RawContact>();
				
			ArrayList<RawContact> list = DataRawContact.getDeviceList(mActivity);
				
			for(RawContact data : list) {
				if (search == null || search.length() <= 0 || data.filter(search)) {
					mRawList.add(data);
				}
			}
		}
	}

	public void setMode(int mode) {
		_mode = mode;
	}
	
	public int getMode() {
		return _mode;
	}
	
	public void selAll() {
	}
	
	@Override
	public int getCount() {
		if (ActMain.appType != 300 && ActMain.appType != 400) {
			return mList.size();
		} else {
			return mRawList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (ActMain.appType != 300 && ActMain.appType != 400) {
			return mList.get(position);
		} else {
			return mRawList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ContactWrapper wrapper;
	
		// A new row is inflated only when no recycled view is offered, with the layout chosen by
		// source; the wrapper rides along as the tag so a recycled view brings its cached
		// children.
		if (v == null) {
			if (ActMain.appType != 300 && ActMain.appType != 400) {
				v = mInflater.inflate(R.layout.layout_contact, null);
			} else {
				v = mInflater.inflate(R.layout.layout_contact_roaming, null);
			}
			wrapper = new ContactWrapper(v);
			v.setTag(wrapper);
			
		} else {
			wrapper = (ContactWrapper) v.getTag();
		}
	
		final Contact contact;
		final RawContact rawcontact;

		// Each non-null list is read at this position, but only the one matching appType is used
		// below.
		if (mList != null) {
			contact = mList.get(position);
		} else {
			contact = null;
		}
		if (mRawList != null) {
			rawcontact = mRawList.get(position);
		} else {
			rawcontact = null;
		}
		
		// The stored value is a language code followed by a country code, so the default koKR
		// becomes Locale("ko", "KR"); the first substring needs at least two characters.
		SharedPreferences pref = mActivity.getSharedPreferences("userPref", Activity.MODE_PRIVATE);
		String language = pref.getString("Language", "koKR");
		Locale curLocale = new Locale(language.substring(0,2), language.substring(2));
		
		if (ActMain.appType != 300 && ActMain.appType != 400) {
			// A country id with no match falls back to country 1 so the flag and dialing code
			// still have a record to read.
			Country country = DataCountry.getCountry(mActivity, contact.country);
			if (country == null) {
				country = DataCountry.getCountry(mActivity, 1);
			}
		
			wrapper.getFlag().setImageDrawable(DataCountry.getDrawable(mActivity, country.resource_key));
			wrapper.getName().setText(contact.name);
		
			// Wireless then wired numbers are joined by a comma, each prefixed with + and the
			// dialing code; e.g. code 82, wireless 1012345678 and wired 21234567 give
			// +821012345678, +8221234567. A code of 0 adds only the +.
			String phone = "";
			if (contact.wireless_phone != null && contact.wireless_phone.length() > 0) {
				if (country.code == 0) {
					phone += "+" + contact.wireless_phone;
				} else {
					phone += "+" + country.code + contact.wireless_phone;
				}
			}
			if (contact.wired_phone != null && contact.wired_phone.length() > 0) {
				if (phone.trim().length() > 0) {
					phone += ", ";
				}
				if (country.code == 0) {
					phone += "+" + contact.wired_phone;
				} else {
					phone += "+" + country.code + contact.wired_phone;
				}
			}
		
			wrapper.getNum().setText(phone);		
		} else {
			// Device numbers are shown as stored, with no flag or prefix; wireless 010 and wired
			// 02 give 010, 02.
			wrapper.getName().setText(rawcontact.name);
			
			String num = "";
			if (rawcontact.wireless_phone != null && rawcontact.wireless_phone.length() > 0) {
				num += rawcontact.wireless_phone;
			}
			if (rawcontact.wired_phone != null && rawcontact.wired_phone.length() > 0) {
				if (num.trim().length() > 0) {
					num += ", ";
				}
				num += rawcontact.wired_phone;
			}
			
			wrapper.getNum().setText(num);
		}

		// Visibilities are reset on every bind because a recycled row may carry another row's or
		// mode's state.
		wrapper.getBookmark().setVisibility(View.INVISIBLE);
		if (_mode == mode_edit) {
			wrapper.getEdit().setVisibility(View.VISIBLE);
			// Only appTypes 100 and 200 set an icon here; other types keep whatever image the
			// layout or an earlier bind left.
			if (ActMain.appType == 100) {
				wrapper.getEdit().setImageResource(R.drawable.ic_edit);
			} else if (ActMain.appType == 200) {
				wrapper.getEdit().setImageResource(R.drawable.ic_edit_vietnam);
			}
			
			if (ActMain.appType != 300 && ActMain.appType != 400) {
				wrapper.getBookmark().setVisibility(View.VISIBLE);
			} else {
				wrapper.getBookmark().setVisibility(View.GONE);
			}
			
			if (ActMain.appType == 200) {
				if (contact.bookmark > 0) {
					wrapper.getBookmark().setImageResource(R.drawable.ic_bookmark_on_vietnam);
				} else {
					wrapper.getBookmark().setImageResource(R.drawable.ic_bookmark_vietnam);
				}
			}
			wrapper.getSelect().setVisibility(View.GONE);
		} else if (_mode == mode_delete) {
			wrapper.getEdit().setVisibility(View.VISIBLE);
			if (ActMain.appType == 100) {
				wrapper.getEdit().setImageResource(R.drawable.ic_delete);
			} else if (ActMain.appType == 200) {
				wrapper.getEdit().setImageResource(R.drawable.ic_delete_vietnam);
			}
			wrapper.getBookmark().setVisibility(View.INVISIBLE);
			wrapper.getSelect().setVisibility(View.GONE);
		} else {
			wrapper.getEdit().setVisibility(View.INVISIBLE);
			wrapper.getBookmark().setVisibility(View.INVISIBLE);
			wrapper.getSelect().setVisibility(View.GONE);
		}
		
		// Listeners are reattached on every bind because they capture this position's entries; a
		// recycled row would otherwise act on the contact it showed before. _mode is read at click
		// time, not bind time.
		wrapper.getEdit().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_mode == mode_edit) {
					if (ActMain.appType != 300 && ActMain.appType != 400) {
						Intent intent = new Intent(mActivity, ActAddContact.class);
						intent.putExtra("contact", contact.rowid);
						mActivity.startActivityForResult(intent, FragContacts.requestEditContact);
					} else {
						// The device contact is parked in FragContacts.editContact before the
						// system editor opens on its lookup URI; finishActivityOnSaveCompleted
						// asks the editor to return once saved.
						FragContacts.editContact = rawcontact;
						
						Intent intent = new Intent(Intent.ACTION_EDIT);
						 
						intent.setDataAndType(ContactsContract.Contacts.getLookupUri(rawcontact.rawid, rawcontact.lookup), ContactsContract.Contacts.CONTENT_ITEM_TYPE);
						intent.putExtra("finishActivityOnSaveCompleted", true);
						mActivity.startActivityForResult(intent, FragContacts.requestEditContact);
					}
				} else if (_mode == mode_delete) {
					new AlertDialog.Builder(mActivity)
					.setTitle(mActivity.getString(R.string.app_name))
					.setMessage(String.format(mActivity.getString(R.string.msg_delete_contact), contact.name))
					.setPositiveButton(mActivity.getString(R.string.title_dialog_okay), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							// The reload goes through refreshContact(), which passes an empty
							// search, so after a delete the full list returns rather than the
							// filtered one.
							DataContact.getInstance(mActivity).delContact(contact);
							refreshContact();
							AdapContact.this.notifyDataSetChanged();
						}
					})
					.setNegativeButton(mActivity.getString(R.string.title_dialog_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					})
					.show();
				}
			}
		});

		// A bookmark of 1 becomes 0 and any other value becomes 1; the contact is then saved and
		// the list reloaded with the current _filter.
		wrapper.getBookmark().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (contact.bookmark == 1) {
					contact.bookmark = 0;
				} else {
					contact.bookmark = 1;
				}
				DataContact.getInstance(mActivity).updateContact(contact);
				refreshContact(_filter);
				AdapContact.this.notifyDataSetChanged();				
			}
		});
		
		// Section headers come from comparing with the previous row, so they match the grouping
		// only as far as mList keeps bookmarked entries ahead of the rest and same-country entries
		// adjacent.
		if (ActMain.appType != 300 && ActMain.appType != 400) {
			boolean newCountry = false;
			// The first row shows the bookmark header when bookmarked, otherwise a country header.
			if (position == 0) {
				if (contact.bookmark == 0) {
					newCountry = true;
					wrapper.getBookmarkLayout().setVisibility(View.GONE);
				} else {
					wrapper.getBookmarkLayout().setVisibility(View.VISIBLE);
					wrapper.getCountryLayout().setVisibility(View.GONE);
				}
			} else {
				wrapper.getBookmarkLayout().setVisibility(View.GONE);
				Contact prev = mList.get(position-1);
				// A country header opens the first unbookmarked row after a bookmarked one, or an
				// unbookmarked row whose country differs from the previous row's; e.g. (bookmark
				// 0, country 3) then (0, 5) gets a header, (0, 3) then (0, 3) does not.
				if (prev.bookmark == 1 && contact.bookmark == 0) {
					newCountry = true;
				} else if (contact.bookmark == 0) {
					if (prev.country != contact.country) {
						newCountry = true;
					}
				}
			}
			
			if (newCountry) {
				Country country = DataCountry.getCountry(mActivity, contact.country);
				if (country == null) {
					country = DataCountry.getCountry(mActivity, 1);
				}
				wrapper.getCountryLayout().setVisibility(View.VISIBLE);
				TextView tv = (TextView)wrapper.getCountryLayout().findViewById(R.id.list_contact_country_info);
				// A Korean language setting shows the local country name, others the English name,
				// each followed by what DataCountry.getTime returns for that country and locale.
				if (language.contains("ko")) {
					tv.setText(country.name+" "+DataCountry.getTime(country, curLocale));
				} else {
					tv.setText(country.enname+" "+DataCountry.getTime(country, curLocale));
				}				
			} else {
				wrapper.getCountryLayout().setVisibility(View.GONE);
			}
		} else {
			// Device-contact rows show no section headers.
			wrapper.getBookmarkLayout().setVisibility(View.GONE);
			wrapper.getCountryLayout().setVisibility(View.GONE);
		}
		
		return v;
	}

}
