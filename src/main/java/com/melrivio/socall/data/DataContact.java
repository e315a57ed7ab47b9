/*
 * Keeps the app's own contacts in a local SQLite table and mirrors them in a SparseArray keyed by
 * rowid, through one shared instance. The constructor fills the cache through loadContact, and
 * getList hands out a sorted copy of it. fromNumber and getContact read only the cache. addContact
 * can first create a matching system contact, then inserts the row and caches it by reading back
 * its rowid. Each method that opens the database closes the helper before returning.
 */
package com.melrivio.socall.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.util.SparseArray;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DataContact extends SQLiteOpenHelper {
	static final String _databaseName = "socallContact.db";
	/**
	 * Raising this version makes onUpgrade drop and recreate the table, so stored contacts are
	 * lost.
	 */
	static final int _databaseVer = 4;
	Context _Context = null;
	
	/**
	 * Set on the first getInstance call; later calls reuse it whatever context they pass.
	 */
	static DataContact _instance = null;
	
	public static class Contact {
		public int rowid;
		public int device;
		public String name;
		public int country;
		public String wired_phone;
		public String wireless_phone;
		public String memo;
		public int free;
		public int cid;
		public int socall;
		public int bookmark;
		public String lookup;
		
		/**
		 * Case-insensitive substring match on the name; an empty str matches every contact.
		 */
		public boolean filter(String str) {
			if(name.toLowerCase().contains(str.toLowerCase()))
				return true;
			return false;
		}
	}
	/**
	 * Orders by higher bookmark value first, then lower country id, then name by the default
	 * locale's collator. For bookmarks 1 and 0, the left side gets -1 and sorts first.
	 */
	private static final Comparator<Contact> contactComparator = new Comparator<Contact>() {
	    private final Collator collator = Collator.getInstance();

	    public int compare(Contact ctLeft, Contact ctRight) {
	        int rv = -1;        // a < b, asc
	        if(ctLeft.bookmark == ctRight.bookmark) {
	        	if(ctLeft.country == ctRight.country)
	        		rv = collator.compare(ctLeft.name, ctRight.name);
	        	else if(ctLeft.country < ctRight.country)
	        		rv = -1;
	        	else
	        		rv = 1;
	        }
	        else if(ctLeft.bookmark < ctRight.bookmark)
	        	rv = 1;
	        else
	        	rv = -1;
	        return rv;
	    }
	};

	
	/**
	 * Cache of every table row, keyed by rowid. loadContact rebuilds it from scratch, and
	 * addContact and delContact keep it in step.
	 */
	SparseArray<Contact> _contactList;
	
	private DataContact(Context context) {
		super(context, _databaseName, null, _databaseVer);
		_Context = context;
		loadContact();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS contacts (" +
				"rowid INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
				"device INTEGER NOT NULL," +
				"name TEXT NOT NULL," +
				"country INTEGER NOT NULL," +
				"wired_phone TEXT NOT NULL," +
				"wireless_phone TEXT NOT NULL," +
				"memo TEXT NOT NULL," +
				"free INTEGER NOT NULL," +
				"cid INTEGER NOT NULL," +
				"socall INTEGER NOT NULL," +
				"bookmark INTEGER NOT NULL," +
				"lookup TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any upgrade keeps no data: the table is dropped and rebuilt empty.
		db.execSQL("DROP TABLE IF EXISTS contacts");
		onCreate(db);
	}
	
	/**
	 * Keeps only ASCII digits, in order, so "+1 (2) 3-4" becomes "1234", and a string with no
	 * digits becomes empty.
	 */
	String onlyNum(String phone_num) {
		StringBuffer buf = new StringBuffer();
		
		for(int i = 0; i < phone_num.length(); i++) {
			if(phone_num.charAt(i) < '0' || phone_num.charAt(i) > '9')
				continue;
			buf.append(phone_num.charAt(i));
		}
		return buf.toString();
	}
	
	void loadContact() {
		_contactList = new SparseArray<Contact>();
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("SELECT " +
				"c.rowid, c.device, c.name, c.country, c.wired_phone, c.wireless_phone, c.memo, c.free, c.cid, c.socall, c.bookmark, c.lookup " +
				"FROM contacts as c", null);
		while(c.moveToNext()) {
			Contact contact = new Contact();
			contact.rowid = c.getInt(0);
			contact.device = c.getInt(1);
			contact.name = c.getString(2);
			contact.country = c.getInt(3);
			
			contact.wired_phone = c.getString(4).trim();
			contact.wireless_phone = c.getString(5).trim();
			
			contact.memo = c.getString(6);
			contact.free = c.getInt(7);
			contact.cid = c.getInt(8);
			contact.socall = c.getInt(9);
			contact.bookmark = c.getInt(10);
			contact.lookup = c.getString(11);
			
			contact.wired_phone = onlyNum(contact.wired_phone);
			contact.wireless_phone = onlyNum(contact.wireless_phone);
			
			// Drops a single leading zero after digit filtering, so "0123" is cached as "123",
			// while "00123" keeps one zero as "0123".
			if(contact.wired_phone.length() > 0 && contact.wired_phone.charAt(0) == '0')
				contact.wired_phone = contact.wired_phone.substring(1);
			if(contact.wireless_phone.length() > 0 && contact.wireless_phone.charAt(0) == '0')
				contact.wireless_phone = contact.wireless_phone.substring(1);
			
			_contactList.put(contact.rowid, contact);
		}
		c.close();
		close();
	}
	
	public static DataContact getInstance(Context context) {
		if(_instance == null) {
			_instance = new DataContact(context);
		}
		return _instance;
	}
	
	public static ArrayList<Contact> getList(Context context, boolean reload) {
		// With reload true, the cache is rebuilt from the table first, picking up table changes
		// made since the last load.
		if(reload)
			getInstance(context).loadContact();
		return getList(context);
	}
	
	public static ArrayList<Contact> getList(Context context) {
		DataContact inst = getInstance(context);
		
		// Builds a new list on each call, so sorting leaves the cache's key order untouched; the
		// Contact objects themselves are shared with the cache.
		ArrayList<Contact> con_list = new ArrayList<Contact>();
		for(int i = 0; i < inst._contactList.size(); i++) {
			con_list.add(inst._contactList.get(inst._contactList.keyAt(i)));
		}
		Collections.sort(con_list, contactComparator);
		return con_list;
	}
	
	public Contact fromNumber(int countryId, String phone) {
		// A country id below 1 means unknown, so it is derived from the number through DataCountry
		// after getInstance is called on it.
		if(countryId < 1) {
			DataCountry.getInstance(_Context);
			countryId = DataCountry.fromNum(phone);
		}
		// Only an exact string match on the wired or wireless number within the same country
		// counts. The first hit in rowid order wins, and null comes back when the country stays
		// unresolved or nothing matches.
		if(countryId > 0) {
			for(int i = 0; i < _contactList.size(); i++) {
				Contact contact = _contactList.get(_contactList.keyAt(i));
				if(contact.country == countryId) {
					if(phone.equals(contact.wired_phone) || phone.equals(contact.wireless_phone))
						return contact;
				}
			}
		}
		return null;
	}
	
	public void updateContact(Contact contact) {
		SQLiteDatabase db = getWritableDatabase();
		// Writes every field except device, by rowid; the cached list is not touched here.
		String query = "UPDATE contacts SET name=?, country=?, wired_phone=?, wireless_phone=?, memo=?, free=?, cid=?, socall=?, bookmark=?, lookup=? WHERE rowid=?";
		db.execSQL(query, new Object[] {contact.name, contact.country, contact.wired_phone, contact.wireless_phone, contact.memo, contact.free, contact.cid, contact.socall, contact.bookmark, contact.lookup, contact.rowid});
		close();
	}
	
	/**
	 * Without a lookup key, this first creates a raw contact in the system contacts with
	 * aggregation suspended, so it keeps a contact of its own. It adds each non-empty phone,
	 * prefixed with "+" and the country code when a country is set, then adds the name.
	 */
	public void addContact(Contact contact) {
		if(contact.lookup == null || contact.lookup.length() == 0) {
			ContentValues values = new ContentValues();

			values.put(RawContacts.CONTACT_ID, 0);
			values.put(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_SUSPENDED);
			Uri rawContactUri = _Context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
			// The new raw contact id ties each following Data row to it and later becomes
			// contact.device.
			long rawContactId = ContentUris.parseId(rawContactUri);

			// insert number
			if(contact.wired_phone != null && !contact.wired_phone.equals("")) {
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				values.put(Phone.TYPE, Phone.TYPE_HOME);
				// With a country set, "+" and that country's code go in front of the stored
				// digits, so a code of 1 and digits 1234 give "+11234".
				if(contact.country > 0) {
					DataCountry.Country country = DataCountry.getCountry(_Context, contact.country);
					values.put(Phone.NUMBER, "+" + country.code + contact.wired_phone);
				}
				else
					values.put(Phone.NUMBER, contact.wired_phone);
				Uri phoneUri = _Context.getContentResolver().insert(Data.CONTENT_URI, values);
				Log.e("Data.phone put", phoneUri.toString());
			}
			if(contact.wireless_phone != null && !contact.wireless_phone.equals("")) {
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				values.put(Phone.TYPE, Phone.TYPE_MOBILE);
				if(contact.country > 0) {
					DataCountry.Country country = DataCountry.getCountry(_Context, contact.country);
					values.put(Phone.NUMBER, "+" + country.code + contact.wireless_phone);
				}
				else
					values.put(Phone.NUMBER, contact.wireless_phone);
				Uri phoneUri = _Context.getContentResolver().insert(Data.CONTENT_URI, values);
				Log.e("Data.phone put", phoneUri.toString());
			}
			
			// name
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			values.put(StructuredName.FAMILY_NAME, "");
			values.put(StructuredName.GIVEN_NAME, contact.name);
			Uri nameUri = _Context.getContentResolver().insert(Data.CONTENT_URI, values);
			Log.e("Data.StructuredName put", nameUri.toString());
			
			// device keeps the raw contact id; hasContact(int) looks rows up by this column.
			contact.device = (int)rawContactId;
			// The name row carries the lookup key of the contact that holds the new raw contact.
			Cursor c = _Context.getContentResolver().query(nameUri, new String[] {Data.LOOKUP_KEY}, null, null, null);
			c.moveToFirst();
			// The key is read only when the cursor really sits on a row; otherwise lookup stays
			// null or empty, as it came in.
			if(!c.isAfterLast() && !c.isBeforeFirst()) {
				contact.lookup = c.getString(0);
			}
			c.close();
		}
		
		SQLiteDatabase db = getWritableDatabase();
		String query = "INSERT INTO contacts (device, name, country, wired_phone, wireless_phone, memo, free, cid, bookmark, socall, lookup) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// The table forbids NULL, so absent phones and memo are stored as a single space; name and
		// lookup get no such default.
		String wiredPhone = contact.wired_phone != null ? contact.wired_phone : " ";
		String wirelessPhone = contact.wireless_phone != null ? contact.wireless_phone : " ";
		String memo = contact.memo != null ? contact.memo : " ";
		db.execSQL(query, new Object[] {contact.device, contact.name, contact.country, wiredPhone, wirelessPhone, memo, contact.free, contact.cid, contact.bookmark, contact.socall, contact.lookup});
		close();
		
		db = getReadableDatabase();
		// Finds the new row again by lookup to learn its rowid. String.valueOf turns a null key
		// into "null", and only the first matching row is read.
		Cursor c = db.rawQuery("SELECT c.rowid FROM contacts as c WHERE c.lookup = ?", new String[] {String.valueOf(contact.lookup)});
		if(c.getCount() > 0) {
			c.moveToNext();
			contact.rowid = c.getInt(0);
			// An existing cache entry under that rowid is left in place rather than replaced.
			if(_contactList.indexOfKey(contact.rowid) < 0)
				_contactList.put(contact.rowid, contact);
		}
		c.close();
		close();
	}
	
	public void delContact(Contact contact) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes the table row first, then the cache entry if one exists.
		db.execSQL("DELETE FROM contacts WHERE rowid='" + contact.rowid+ "'");
		close();
		if(_contactList.indexOfKey(contact.rowid) >= 0)
			_contactList.remove(contact.rowid);
	}
	
	/**
	 * Checks the table, not the cache, for a row whose device column equals the given raw contact
	 * id.
	 */
	public boolean hasContact(int rawid) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("SELECT c.rowid FROM contacts as c WHERE c.device = " + rawid, null);
		if(c.getCount() == 0) {	
			c.close();
			close();
			return false;
		}
		else {
			c.close();
			close();
			return true;
		}
	}
	
	/**
	 * Matches on the stored lookup key in the table; a null key is searched as the text "null".
	 */
	public boolean hasContact(String lookup) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("SELECT c.rowid FROM contacts as c WHERE c.lookup = ?", new String[] {String.valueOf(lookup)});
		if(c.getCount() == 0) {	
			c.close();
			close();
			return false;
		}
		else {
			c.close();
			close();
			return true;
		}
	}
	
	/**
	 * Reads the cache only, returning null for a rowid it does not hold.
	 */
	public Contact getContact(int rowid) {
		if(_contactList.indexOfKey(rowid) >= 0)
			return _contactList.get(rowid);
		return null;
	}
	
	/**
	 * Static shortcut that creates the shared instance if needed, then checks the table by lookup
	 * key.
	 */
	public static boolean hasContact(Context context, String lookup) {
		return getInstance(context).hasContact(lookup);
	}
}
