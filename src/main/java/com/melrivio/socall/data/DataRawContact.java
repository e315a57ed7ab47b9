/*
 * Keeps a local SQLite table of address-book contacts (name, home and mobile numbers, memo, lookup
 * key) and mirrors it in an in-memory SparseArray keyed by the table's rowid. A single shared
 * instance loads the whole table when it is built, and getContact, addContact, removeContact and
 * clearContactAll keep the cache in step with the table. The sync methods read the platform
 * contacts provider, find the stored row by lookup key, and then either fill in numbers and insert
 * a new row (syncNumber then addContact) or refresh the existing one (syncNumber then
 * updateContact). addContact can also create the contact in the provider, or hand a qualifying
 * contact on to DataContact. Every database access ends with close(), so the helper reopens the
 * database on each call.
 */
package com.melrivio.socall.data;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.SparseArray;

import com.melrivio.socall.ActMain;
import com.melrivio.socall.etc.Utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * SQLiteOpenHelper that owns the raw_contacts table; reached only through getInstance because the
 * constructor is private.
 */
public class DataRawContact extends SQLiteOpenHelper {
	/**
	 * One raw_contacts row. rowid is the table's autoincrement key and also the key in
	 * _contactList. device is 0 for a contact that is not yet in the provider; addContact then
	 * stores the new provider raw contact id in it.
	 */
	public static class RawContact {
		public int device;	// contact id in device
		public String name;	// contact name
		public String wired_phone;	// contact wired phone number
		public String wireless_phone; // contact wireless phone number
		public String memo; // contact phone memo
		public int rawid; // raw contact id in device
		public String lookup; // lookup key in device
		public int rowid;

		/**
		 * Case-insensitive substring match on name, so an empty keyword matches every contact; a
		 * null name or keyword throws NullPointerException.
		 */
		public boolean filter(String keyword) {
			return name.toLowerCase().contains(keyword.toLowerCase());
		}
	}
	
	/**
	 * onUpgrade drops the table, so raising this number discards every stored row.
	 */
	static final int _databaseVer = 10;
	static final String _databaseName = "socallRawContact.db";
	Context _Context = null;
	/**
	 * Built on first use; the Context passed by that first caller is the one kept in _Context.
	 */
	static DataRawContact _instance = null;
	
	/**
	 * Cache of every stored row keyed by rowid. updateContact does not touch it, but callers
	 * usually edit objects taken from it, so the cache still shows their changes.
	 */
	SparseArray<RawContact> _contactList;
	
	/**
	 * Reads the whole table into _contactList straight away, so the first getInstance call does a
	 * full database read.
	 */
	private DataRawContact(Context context) {
		super(context, _databaseName, null, _databaseVer);
		_Context = context;
		loadContact();
	}
		
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every text column is NOT NULL, which is why addContact writes " " in place of a null
		// number or memo.
		db.execSQL("CREATE TABLE IF NOT EXISTS raw_contacts (" +
					"rowid INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
					"device INTEGER NOT NULL," +
					"name TEXT NOT NULL," +
					"wired_phone TEXT NOT NULL," +
					"wireless_phone TEXT NOT NULL," +
					"memo TEXT NOT NULL," +
					"rawid INTEGER NOT NULL," +
					"lookup TEXT NOT NULL" +
				")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		// Stored rows are not migrated; the table is recreated empty.
		db.execSQL("DROP TABLE IF EXISTS raw_contacts");
		onCreate(db);
	}
	
	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static DataRawContact getInstance(Context context) {
		if (_instance == null) _instance = new DataRawContact(context);
		return _instance;
	}
	
	/**
	 * Keeps only digits and '+', for example "+1 (555) 010-2000" becomes "+15550102000"; a string
	 * with none of them gives "".
	 */
	String onlyNum(String str) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			if ((str.charAt(i) >= '0') && (str.charAt(i) <= '9') || (str.charAt(i) == '+')) {
				buf.append(str.charAt(i));
			}
		}
		return buf.toString();
	}

	
	/**
	 * Replaces the cache with all rows. Numbers are trimmed, so a " " placeholder written by
	 * addContact reads back as "".
	 */
	void loadContact() {
		_contactList = new SparseArray<RawContact>();
		
		Cursor cursor = getReadableDatabase().rawQuery("SELECT c.rowid, c.device, c.name, c.wired_phone, c.wireless_phone, c.memo, c.rawid, c.lookup FROM raw_contacts as c", null);
		
		while (cursor.moveToNext()) {
			RawContact contact = new RawContact();
			contact.rowid = cursor.getInt(0);
			contact.device = cursor.getInt(1);
			contact.name = cursor.getString(2);
			contact.wired_phone = cursor.getString(3).trim();
			contact.wireless_phone = cursor.getString(4).trim();
			contact.memo = cursor.getString(5);
			contact.rawid = cursor.getInt(6);
			contact.lookup = cursor.getString(7);
			_contactList.put(contact.rowid, contact);
		}
		cursor.close();
		close();
		
		// With no stored rows, the "syncNumber" flag in the "userPref" preferences is reset to
		// false.
		if (_contactList.size() == 0) {
			SharedPreferences pref = _Context.getSharedPreferences("userPref", Activity.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean("syncNumber", false);
			edit.commit();
		}
		
	}
	
	/**
	 * Looks up the first row with this lookup key, or returns null when there is none. If the
	 * rowid is already cached, that cached object is refreshed in place and returned, so everyone
	 * holding it sees the new values.
	 */
	public RawContact getContact(String raw_lookup) {
		RawContact contact = null;
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT c.rowid, c.device, c.name, c.wired_phone, c.wireless_phone, c.memo, c.rawid, c.lookup FROM raw_contacts as c " +
				"WHERE c.lookup = ?", new String[] { String.valueOf(raw_lookup) });
		if (cursor.getCount() == 0) {
			cursor.close();
			close();
		} else {
			cursor.moveToNext();
			
			int rowid = cursor.getInt(0);
			// A row that is not yet cached gets a new object, which is registered under its rowid.
			if (rowid == 0 || _contactList.indexOfKey(rowid) < 0) {
				contact = new RawContact();
				contact.rowid = rowid;
				_contactList.put(contact.rowid, contact);
			} else {
				contact = _contactList.get(rowid);
			}
			
			contact.device = cursor.getInt(1);
			contact.name = cursor.getString(2);
			contact.wired_phone = cursor.getString(3).trim();
			contact.wireless_phone = cursor.getString(4).trim();
			contact.memo = cursor.getString(5);
			contact.rawid = cursor.getInt(6);
			contact.lookup = cursor.getString(7);
			
			cursor.close();
			close();
		}
		return contact;
	}
	
	/**
	 * Same as the lookup-key version, but it selects by rowid, and the rowid argument itself is
	 * used as the cache key.
	 */
	public RawContact getContact(int rowid) {
		RawContact contact = null;
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT c.rowid, c.device, c.name, c.wired_phone, c.wireless_phone, c.memo, c.rawid, c.lookup FROM raw_contacts as c " +
				"WHERE c.rowid = " + rowid, null);
		if (cursor.getCount() == 0) {
			cursor.close();
			close();
		} else {
			cursor.moveToNext();
			if (_contactList.indexOfKey(rowid) < 0) {
				contact = new RawContact();
				contact.rowid = rowid;
				_contactList.put(contact.rowid, contact);
			} else {
				contact = _contactList.get(rowid);
			}
			
			contact.device = cursor.getInt(1);
			contact.name = cursor.getString(2);
			contact.wired_phone = cursor.getString(3).trim();
			contact.wireless_phone = cursor.getString(4).trim();
			contact.memo = cursor.getString(5);
			contact.rawid = cursor.getInt(6);
			contact.lookup = cursor.getString(7);
			
			cursor.close();
			close();
		}
		return contact;
	}
	
	/**
	 * Deletes by lookup key, so every table row with that key goes, while only the passed
	 * contact's rowid leaves the cache.
	 */
	public void removeContact(RawContact contact) {
		getWritableDatabase().execSQL("DELETE FROM raw_contacts WHERE lookup=?", new Object[] { String.valueOf(contact.lookup) });
		close();
		if (_contactList.indexOfKey(contact.rowid) >= 0) {
			_contactList.remove(contact.rowid);
		}
	}
	
	/**
	 * With device 0 it first creates the contact in the provider and fills in device and lookup.
	 * Otherwise it may copy the contact into DataContact. In both cases it then inserts the row
	 * and reads back its rowid.
	 */
	public void addContact(String countryISO, RawContact contact) {
		Cursor cursor = null;
		
		// not yet in device: create it there
		if (contact.device == 0) {
			// Aggregation is suspended so the provider keeps the new raw contact separate instead
			// of merging it into an existing contact, yet gives it a contact and lookup key.
			ContentValues values = new ContentValues();
			values.put(ContactsContract.RawContacts.CONTACT_ID, 0);
			values.put(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_SUSPENDED);
			Uri raw_uri = _Context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
			// The provider returns the new raw contact's URI, and its last segment is the raw
			// contact id that the data rows below attach to.
			long raw_id = ContentUris.parseId(raw_uri);
			
			// A number is added only when it is non-empty. The wired number is stored as a home
			// phone and the wireless number as a mobile phone.
			if (contact.wired_phone != null && !contact.wired_phone.equals("")) { 
				values.clear();
				values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_id);
				values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
				values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.wired_phone);
				Uri data_uri = _Context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
				Log.e("Data.phone put", data_uri.toString());
			}
			
			if (contact.wireless_phone != null && !contact.wireless_phone.equals("")) { 
				values.clear();
				values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_id);
				values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
				values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.wireless_phone);
				Uri data_uri = _Context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
				Log.e("Data.phone put", data_uri.toString());
			}
			
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_id);
			values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, "");
			// The whole name goes into the given-name field with an empty family name.
			values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.name);
			Uri data_uri = _Context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
			Log.e("Data.StructuredName put", data_uri.toString());

			// Reads the lookup key back through the new name row's URI. Any failure is ignored and
			// leaves contact.lookup as it was.
			try {
				String proj[] = { ContactsContract.Data.LOOKUP_KEY, ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME };
				cursor = _Context.getContentResolver().query(data_uri, proj, null, null, null);
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					contact.lookup = cursor.getString(0);
				}
			} catch(Exception e) {} finally {
				if (cursor != null) {
					cursor.close();
					close();
				}
			}
			
			// From here on, device holds the raw contact id returned by the insert above.
			contact.device = (int) raw_id;
		} else {
			// Only when ActMain.appType is neither 300 nor 400 is a DataContact entry considered.
			if (ActMain.appType != 300 && ActMain.appType != 400) {
				int countryId = 0;
				boolean wired = false;
				boolean wireless = false;
				
				if (contact.wired_phone != null) {
					int numberCountry = 0;
					if (ActMain.appType == 300 || ActMain.appType == 400) {
						numberCountry = DataCountry.fromNumKr(contact.wired_phone);
					} else {
						// The stored country ISO "cn", in any case, selects the fromNumCN parser;
						// any other value, including null, uses fromNum.
						if ("cn".equalsIgnoreCase(countryISO)) {
							numberCountry = DataCountry.fromNumCN(contact.wired_phone);
						} else {
							numberCountry = DataCountry.fromNum(contact.wired_phone);
						}
					}
					// A result above 1 marks the number as usable. When both numbers qualify, the
					// wireless result ends up in countryId because it is checked second.
					if (numberCountry > 1) {
						countryId = numberCountry;
						wired = true;
					}
				}
	
				if (contact.wireless_phone != null) {
					int numberCountry = 0;
					if (ActMain.appType == 300 || ActMain.appType == 400) {
						numberCountry = DataCountry.fromNumKr(contact.wired_phone);
					} else {
						if ("cn".equalsIgnoreCase(countryISO)) {
							numberCountry = DataCountry.fromNumCN(contact.wireless_phone);
						} else {
							numberCountry = DataCountry.fromNum(contact.wireless_phone);
						}
					}
					if (numberCountry > 1) {
						countryId = numberCountry;
						wireless = true;
					}
				}

				// A DataContact is made only if at least one number qualified and DataContact has
				// no entry with this lookup key yet, which stops repeated syncs from adding
				// duplicates there.
				if ((wired || wireless) && !DataContact.getInstance(_Context).hasContact(contact.lookup)) {
					DataCountry.Country country = DataCountry.getCountry(_Context, countryId);
					DataContact.Contact newContact = new DataContact.Contact();
					newContact.bookmark = 0;
					newContact.cid = 0;
					newContact.country = countryId;
					newContact.device = contact.device;
					// free comes from the country record that DataCountry resolves for countryId.
					newContact.free = country.free;
					newContact.lookup = contact.lookup;
					newContact.memo = "";
					newContact.name = contact.name;
					newContact.rowid = 0;
					newContact.socall = 1;
					// Only numbers that qualified are copied, with their country code removed by
					// DataCountry.stripCountryCode.
					if (wired) newContact.wired_phone = DataCountry.stripCountryCode(contact.wired_phone);
					if (wireless) newContact.wireless_phone = DataCountry.stripCountryCode(contact.wireless_phone);
	
					DataContact.getInstance(_Context).addContact(newContact);
				}
			}
		}

		// db data add
		getWritableDatabase().execSQL("INSERT INTO raw_contacts (device, name, wired_phone, wireless_phone, memo, rawid, lookup) VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[]{
				contact.device,
				contact.name,
				contact.wired_phone != null ? contact.wired_phone : " ",
				contact.wireless_phone != null ? contact.wireless_phone : " ",
				contact.memo != null ? contact.memo : " ",
				contact.rawid,
				contact.lookup
			});
		// Closed before the read below, which reopens the database through getReadableDatabase.
		close();

		// get rowid
		cursor = getReadableDatabase().rawQuery("SELECT c.rowid FROM raw_contacts as c WHERE c.device = " + contact.device, null);
		// The new rowid is found by the device value rather than by the insert id, and the first
		// matching row is taken. It is cached only if that rowid is not cached yet.
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			contact.rowid = cursor.getInt(0);
			
			if (_contactList.indexOfKey(contact.rowid) < 0) {
				_contactList.put(contact.rowid, contact);
			}
		}
		cursor.close();
		close();
	}
	
	/**
	 * Writes only name, numbers and memo for this rowid; device, rawid and lookup are not written,
	 * so a changed device id stays in memory only.
	 */
	public void updateContact(RawContact contact) {
		getWritableDatabase().execSQL("UPDATE raw_contacts SET name=?, wired_phone=?, wireless_phone=?, memo=? WHERE rowid=?", new Object[] {
				contact.name,
				contact.wired_phone,
				contact.wireless_phone,
				contact.memo,
				contact.rowid
			});
		close();
	}
	
	/**
	 * Reads the contact's phone rows from the provider. Mobile numbers go to wireless_phone and
	 * every other type goes to wired_phone. With several numbers of one kind, the last one read
	 * wins. Returns true if any field changed; errors are swallowed, and any change made before
	 * them is still reported.
	 */
	public boolean syncNumber(RawContact contact) {
		Cursor cursor = null;
		
		boolean isModified = false;
		// The data directory under the contact's lookup URI lists every data row of that contact;
		// the MIMETYPE filter below keeps only the phone rows.
		Uri dataUri = Uri.withAppendedPath(ContactsContract.Contacts.getLookupUri(contact.device, contact.lookup), ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
		String proj[] = { ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER };
		String where = ContactsContract.Contacts.Data.MIMETYPE + " = ?";
		try {
			cursor = _Context.getContentResolver().query(dataUri, proj, where, new String [] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {
				int type = cursor.getInt(0);
				// Numbers are normalised with onlyNum before comparing. For example, a stored
				// "5550102000" against a provider "555-010-2000" gives no change.
				String number = onlyNum(cursor.getString(1));

				if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
					if (contact.wireless_phone == null || !contact.wireless_phone.equals(number)) {
						isModified = true;
						contact.wireless_phone = number; 
					}
				} else {
					if (contact.wired_phone == null || !contact.wired_phone.equals(number)) {
						isModified = true;
						contact.wired_phone = number; 
					}
				}
				cursor.moveToNext();
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
				close();
			}
		}
		
		return isModified;
	}
	
	/**
	 * Syncs one provider contact: it is added if its lookup key is unknown, and otherwise updated
	 * only when device id, name or numbers differ.
	 */
	public static void syncContact(Context context, Uri lookupUri) {
		DataRawContact dbHelper = DataRawContact.getInstance(context);
		
		SharedPreferences pref = context.getSharedPreferences("userPref", Activity.MODE_PRIVATE);
		String countryISO = pref.getString("countryIso", null);

		Cursor cursor = null;
		
		try {
			Uri uri;
			// Before Honeycomb the lookup URI is first resolved to a contact URI through
			// lookupContact; from Honeycomb on it is queried directly.
			if (Utils.hasHoneycomb()) {
				uri = lookupUri;
			} else {
				ContentResolver cr = context.getContentResolver();
				uri = ContactsContract.Contacts.lookupContact(cr, lookupUri);
			}
	
			String[] projection = new String[] { ContactsContract.Contacts._ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.LOOKUP_KEY };
			
			cursor = context.getContentResolver().query(uri, projection, null, null, null);
			
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int device_id = cursor.getInt(0);
				String name = cursor.getString(1);
				String lookup = cursor.getString(2);
				
				// getContact hands back the cached object, so the field edits below also update
				// _contactList.
				RawContact contact = dbHelper.getContact(lookup);
				if (contact == null) {
					contact = new RawContact();
					contact.device = device_id;
					contact.name = name;
					contact.lookup = lookup;
					dbHelper.syncNumber(contact);
					dbHelper.addContact(countryISO, contact);
				} else {
					boolean isContactModified = false;
					
					if (contact.device != device_id) {
						isContactModified = true;
						contact.device = device_id;
					}
					if (!contact.name.equals(name)) {
						isContactModified = true;
						contact.name = name;
					}
					if (dbHelper.syncNumber(contact)) {
						isContactModified = true;
					}
					if (isContactModified) {
						dbHelper.updateContact(contact);
					}
				}
	
			}
		} catch(Exception e) {
			Log.d("socall3", "exception");
		} finally {
			if (cursor != null) {
				cursor.close();
				dbHelper.close();
			}
		}
	}
	
	/**
	 * Refreshes an already stored contact and never adds one. The lookup URI is built from rawid
	 * rather than device.
	 */
	public static void syncContact(Context context, RawContact contact) {
		Cursor cursor = null;
		try {
			Uri uri;
			if (Utils.hasHoneycomb()) {
				uri = ContactsContract.Contacts.getLookupUri(contact.rawid, contact.lookup);
			} else {
				ContentResolver cr = context.getContentResolver();
				uri = ContactsContract.Contacts.lookupContact(cr, ContactsContract.Contacts.getLookupUri(contact.rawid, contact.lookup));
			}

			String[] projection = new String[] { ContactsContract.Contacts._ID, ContactsContract.Data.DISPLAY_NAME };
			
			cursor = context.getContentResolver().query(uri, projection, null, null, null);
			cursor.moveToFirst();
			// An empty result, when the contact is gone from the provider, leaves the contact
			// unchanged.
			if (!cursor.isAfterLast()) {
				int device_id = cursor.getInt(0);
				String name = cursor.getString(1);

				boolean isContactModified = false;
				if (contact.device != device_id) {
					isContactModified = true;
					contact.device = device_id;
				}
				if (!contact.name.equals(name)) {
					isContactModified = true;
					contact.name = name;
				}
				if (getInstance(context).syncNumber(contact)) {
					isContactModified = true;
				}
				if (isContactModified) {
					getInstance(context).updateContact(contact);
				}
			}
		} catch(Exception e) {
			Log.d("socall3", "exception");
		} finally {
			if (cursor != null) {
				cursor.close();
				getInstance(context).close();
			}
		}
	}
		
	/**
	 * Full sync: every provider contact is added or updated, then stored rows whose contact no
	 * longer resolves are removed.
	 */
	public static void syncDevice(Context context) {
		DataRawContact dbHelper = DataRawContact.getInstance(context);

		SharedPreferences pref = context.getSharedPreferences("userPref", Activity.MODE_PRIVATE);
		String countryISO = pref.getString("countryIso", null);
		
		Cursor cursor = null;
		try {
			Uri uri = ContactsContract.Contacts.CONTENT_URI;
			String[] projection = new String[] { ContactsContract.Contacts._ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.LOOKUP_KEY };
			cursor = context.getContentResolver().query(uri, projection, null, null, null);
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int device_id = cursor.getInt(0);
				String name = cursor.getString(1);
				String lookup = cursor.getString(2);
				
				RawContact contact = dbHelper.getContact(lookup);
				if (contact == null) {
					contact = new RawContact();
					contact.name = name;
					contact.device = device_id;
					contact.lookup = lookup;
					dbHelper.syncNumber(contact);
					// Add and update errors are caught per contact, so one failing contact does
					// not end the loop.
					try { dbHelper.addContact(countryISO, contact); } catch(Exception e) {}
				} else {
					boolean isContactModified = false;
					if (contact.device != device_id) {
						isContactModified = true;
						contact.device = device_id;
					}
					if (!contact.name.equals(name)) {
						isContactModified = true;
						contact.name = name;
					}
					if (dbHelper.syncNumber(contact)) {
						isContactModified = true;
					}
					if (isContactModified) {
						try { dbHelper.updateContact(contact); } catch(Exception e) {}
					}
				}
				
				cursor.moveToNext();
			}
		} catch(Exception e) {} finally {
			if (cursor != null) {
				cursor.close();
				dbHelper.close();
			}
		}

		// delete deleted device contact
		ArrayList<RawContact> delList = new ArrayList<RawContact>();
		// Works on a sorted copy of the cache, and deletions are collected first and applied after
		// the loop.
		ArrayList<RawContact> list = DataRawContact.getDeviceList(context);
		for (RawContact contact : list) {
			boolean delete = false;
			Uri uri = ContactsContract.Contacts.getLookupUri(contact.device, contact.lookup);
			if (uri != null) {
				ContentResolver contentResolver = context.getContentResolver();
				Cursor c = contentResolver.query(uri, null, null, null, null);
				// A lookup URI that returns no rows means the contact is gone from the provider; a
				// null URI skips the check and the row is kept.
				if (c.getCount() == 0) delete = true;
				c.close();
				if (delete) delList.add(contact);
			}
		}
		for (RawContact contact : delList) dbHelper.removeContact(contact);
	}
		
	/**
	 * Same add-and-update pass as syncDevice without removing stale rows, and it posts progress to
	 * the handler when one is given. Each message has what 100, arg1 the count processed so far
	 * and arg2 the total. With 3 contacts the pairs are (0,3), (1,3), (2,3), (3,3).
	 */
	public static void syncDevice(Context context, Handler handler) {
		DataRawContact dbHelper = DataRawContact.getInstance(context);

		SharedPreferences pref = context.getSharedPreferences("userPref", Activity.MODE_PRIVATE);
		String countryISO = pref.getString("countryIso", null);
		
		Cursor cursor = null;
		try {
			Uri uri = ContactsContract.Contacts.CONTENT_URI;
			String[] projection = new String[] { ContactsContract.Contacts._ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.LOOKUP_KEY };
			cursor = context.getContentResolver().query(uri, projection, null, null, null);
			
			int cursorCount = 0;
			if (handler != null) {
				Message msg = new Message();
				msg.what = 100;
				msg.arg1 = 0;
				msg.arg2 = cursor.getCount();
				handler.sendMessage(msg);
			}

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				if (handler != null) {
					Message msg = new Message();
					msg.what = 100;
					msg.arg1 = ++cursorCount;
					msg.arg2 = cursor.getCount();
					handler.sendMessage(msg);
				}
				
				int device_id = cursor.getInt(0);
				String name = cursor.getString(1);
				String lookup = cursor.getString(2);
				
				RawContact contact = dbHelper.getContact(lookup);
				if (contact == null) {
					contact = new RawContact();
					contact.name = name;
					contact.device = device_id;
					contact.lookup = lookup;
					dbHelper.syncNumber(contact);
					try { dbHelper.addContact(countryISO, contact); } catch(Exception e) {}
				} else {
					boolean isContactModified = false;
					if (contact.device != device_id) {
						isContactModified = true;
						contact.device = device_id;
					}
					if (!contact.name.equals(name)) {
						isContactModified = true;
						contact.name = name;
					}
					if (dbHelper.syncNumber(contact)) {
						isContactModified = true;
					}
					if (isContactModified) {
						try { dbHelper.updateContact(contact); } catch(Exception e) {}
					}
				}
				
				cursor.moveToNext();
			}
		} catch(Exception e) {
			Log.d("socall3", "exception");
		} finally {
			if (cursor != null) {
				cursor.close();
				dbHelper.close();
			}
		}
	}
	
	/**
	 * Sorts by name with the default locale's Collator, so the order follows local alphabet rules
	 * rather than raw character codes.
	 */
	private static final Comparator<RawContact> rawContactComparator = new Comparator<RawContact>() {
		private final Collator collator = Collator.getInstance();
		
		@Override
		public int compare(RawContact object1, RawContact  object2) {
			return collator.compare(object1.name, object2.name);
		}
	};
	
	/**
	 * Returns a new name-sorted list each time, but its elements are the cached objects
	 * themselves, so edits to them change the cache.
	 */
	public static ArrayList<RawContact> getDeviceList(Context context) {
		DataRawContact dbHelper = DataRawContact.getInstance(context);
		
		ArrayList<RawContact> rawContactList = new ArrayList<RawContact>();
		for (int i = 0; i < dbHelper._contactList.size(); i++) {
			rawContactList.add(dbHelper._contactList.get(dbHelper._contactList.keyAt(i)));
		}
		Collections.sort(rawContactList, rawContactComparator);
		return rawContactList;
	}

	/**
	 * Empties both the table and the cache; the "syncNumber" preference is left as it is.
	 */
	public static void clearContactAll(Context context) {
		getInstance(context).getWritableDatabase().execSQL("DELETE FROM raw_contacts");
		getInstance(context).close();
		getInstance(context)._contactList.clear();
	}
	
}
