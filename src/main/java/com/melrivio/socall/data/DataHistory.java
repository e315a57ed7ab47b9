/*
 * Keeps a call history in an SQLite table named history and mirrors it in an in-memory list
 * ordered newest first. The single shared instance comes from getInstance, whose constructor loads
 * that list at once. addHistory, updateHistory and delete write straight to the database, and only
 * delete also edits the list, so callers reload through getList(context, true) to see inserts.
 * addHistory and delete raise FragHistory.modifyFlag, and updateFromContact copies name and
 * country from the DataContact entry linked by the contacts field.
 */
package com.melrivio.socall.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melrivio.socall.FragHistory;

import java.util.ArrayList;

//call history database
public class DataHistory extends SQLiteOpenHelper {
	
	/**
	 * Raising this version makes onUpgrade drop and recreate the table, which discards every
	 * stored call.
	 */
	static final int _databaseVer = 1;
	static final String _databaseName = "socallHistory.db";
	Context _Context;
	ArrayList<History> _historyList;
	/**
	 * Created lazily by the first getInstance call and reused afterwards.
	 */
	static DataHistory _instance = null;
	
	/**
	 * One stored call; rowid is assigned by the database, contacts is the id passed to
	 * DataContact.getContact, and an entry with free equal to 3 is skipped by getLast.
	 */
	public static class History {
		public int rowid;
		public int contacts;
		public int country;
		public String name;
		public String number;
		public String calltime;
		public int free;
	}
	
	/**
	 * Private, so instances come only through getInstance; loading here guarantees _historyList is
	 * never null once the instance exists.
	 */
	private DataHistory(Context context) { 
		super(context, _databaseName, null, _databaseVer);
		_Context = context;
		loadHistory();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String q = "CREATE TABLE IF NOT EXISTS " + "history" 
				+ " (rowid INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "contacts INTEGER NOT NULL DEFAULT 0,"
				+ "country INTEGER NOT NULL,"
				+ "name TEXT NOT NULL,"
				+ "number TEXT NOT NULL,"
				+ "calltime TEXT NOT NULL,"
				+ "free INTEGER NOT NULL"
				+ ")";
		
		db.execSQL(q);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String q = "DROP TABLE IF EXISTS history";
		db.execSQL(q);
		onCreate(db);
	}

	//loading data
	public void loadHistory() {
		// A fresh list is assigned instead of clearing the old one, so a list returned earlier by
		// getList keeps its old contents after a reload.
		_historyList = new ArrayList<History>();
		SQLiteDatabase db = getReadableDatabase();
		
		// AUTOINCREMENT rowids only grow, so descending order puts the latest call first: rows 1,
		// 2, 3 load as [3, 2, 1].
		String q = "SELECT c.rowid, c.contacts, c.country, c.name, c.number, c.calltime, c.free " +
				   "FROM history as c ORDER BY rowid DESC";
		Cursor c = db.rawQuery(q, null);
		
		while(c.moveToNext()) {
			History history = new History();
			
			history.rowid = c.getInt(0);
			history.contacts = c.getInt(1);
			history.country = c.getInt(2);
			history.name = c.getString(3);
			// addHistory stores a single space for a null number, and trim turns that back into an
			// empty string here.
			history.number = c.getString(4).trim();
			history.calltime = c.getString(5);
			history.free = c.getInt(6);
			
			_historyList.add(history);
		}
		
		c.close();
		// Closes the helper's database; the next getReadableDatabase or getWritableDatabase call
		// reopens it.
		close();
	}
	
	public static DataHistory getInstance(Context context) {
		if(_instance == null) {
			_instance = new DataHistory(context);
		}
		
		return _instance;
	}
	
	/**
	 * With update true the rows are reread from the database first; otherwise the cached list is
	 * returned unchanged.
	 */
	public static ArrayList<History> getList(Context context, boolean update) {
		if(update) {
			DataHistory dh = getInstance(context);
			dh.loadHistory();
			return getList(context);
		}
		else {
			return getList(context);
		}
	}
	
	public static ArrayList<History> getList(Context context) {
		DataHistory dh = getInstance(context);
		return dh._historyList;
	}
	
	//call added
	public void addHistory(History history) {
		// The new row is not added to _historyList, so it appears only after loadHistory runs
		// again.
		SQLiteDatabase db = getWritableDatabase();
        
        String q = "INSERT INTO history (name, contacts, country, number, calltime, free) VALUES (?, ?, ?, ?, ?, ?)";
        
        db.execSQL(q, new Object[] {history.name,
        		history.contacts, 
        		history.country,
        		(history.number != null ?  history.number : " "),
        		(history.calltime != null ?  history.calltime : " "),
        		history.free});
        
        close();
        
        FragHistory.modifyFlag = true;
	}
	
	//when linking with contact
	public void updateHistory(History history) {
		// Every column is overwritten by rowid, so history must carry the rowid of a loaded row;
		// no modifyFlag is raised here.
		SQLiteDatabase db = getWritableDatabase();
        
        String q = "UPDATE history SET name=?, contacts=?, country=?, number=?, calltime=?, free=? WHERE rowid=?";
        
        db.execSQL(q, new Object[] {history.name,
        		history.contacts,
        		history.country,
        		history.number,
        		history.calltime,
        		history.free,
        		history.rowid});
        
        close();
	}
	
	//refresh name and country from the linked contact
	public static void updateFromContact(Context context, History history) {
		DataHistory dh = getInstance(context);
		DataContact dc = DataContact.getInstance(context);
		
		DataContact.Contact contact = dc.getContact(history.contacts);
		
		// If no contact matches, neither the object nor the row changes; otherwise the passed
		// object is edited in place and then written.
		if(contact != null) {
			history.name = contact.name;
			history.country = contact.country;
			
			dh.updateHistory(history);
		}
	}

	//deleting call
	public void delete(History history) {
		// History does not override equals, so only the same object taken from the current list is
		// removed; the database row is deleted either way.
		_historyList.remove(history);
		
		SQLiteDatabase db = getWritableDatabase();
        
        String q = "DELETE FROM history WHERE rowid=" + history.rowid;
        
        db.execSQL(q);
        
        close();
        
        FragHistory.modifyFlag = true;
	}
	
	//latest entry whose free value is not 3
	public static History getLast(Context context) {
		// The list is newest first, so the first entry whose free is not 3 is the latest: for
		// [free=3, free=0] the second entry is returned, and null comes back if all are 3.
		ArrayList<History> arr = getList(context);
		
		if(arr == null || arr.size() == 0) return null;
		
		for(History data:arr) {
			if(data.free == 3) continue;
			
			return data;
		}
		
		return null;
	}
}
