/*
 * Stores entries of name, num, pass and time in a SQLite table and mirrors them in a SparseArray
 * keyed by rowid, behind a lazily created singleton. The constructor loads the table. addGto,
 * updateGto and deleteGto each write to the database and then close it; addGto and deleteGto also
 * adjust the map. Readers get list copies in rowid order, or single entries looked up by rowid or
 * by num.
 */
package com.melrivio.socall.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.melrivio.socall.ActGtoIntent;

import java.util.ArrayList;

public class DataGto extends SQLiteOpenHelper {
	/**
	 * One row of the gto table; rowid is filled in by loadGto or addGto.
	 */
	public static class Gto {
		public int rowid;
		public String name;
		public String num;
		public String pass;
		public String time;
	}

	/* database */
	static DataGto _instance= null;
	
	SparseArray<Gto> _gtoList;
	
	Context _Context;
	
	final static String _databaseName= "socallGto.db";
	final static int _databaseVer= 1;
	
	public DataGto(Context context) {
		super(context, _databaseName, null, _databaseVer);
		_Context= context;
		loadGto();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	    // Every data column is NOT NULL, so inserting an item with a null field makes execSQL
	    // throw.
	    db.execSQL("CREATE TABLE IF NOT EXISTS gto (rowid INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT" +
	    		",name TEXT NOT NULL" +
	    		",num TEXT NOT NULL" +
	    		",pass TEXT NOT NULL" +
	    		",time TEXT NOT NULL" +
	    		")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		// Any version change discards all stored entries.
		db.execSQL("DROP TABLE IF EXISTS gto");
		onCreate(db);
	}

	void loadGto() {
		// Replaces the map with a new one read from all rows, so objects returned earlier are no
		// longer the ones held in the map.
		_gtoList = new SparseArray<DataGto.Gto>();
		
    	Cursor c = getReadableDatabase().rawQuery( 
                "SELECT c.rowid, c.name, c.num, c.pass, c.time FROM gto as c",  
                null 
        );  
        while(c.moveToNext()) {
        	Gto gto = new Gto();
    		gto.rowid = c.getInt(0);
    		gto.name = c.getString(1);
    		gto.num = c.getString(2);
    		gto.pass = c.getString(3);
    		gto.time = c.getString(4);
    		_gtoList.put(gto.rowid, gto);
        }
        c.close();
        // Closes the helper after loading; later writes reopen it.
        close();
	}
	
	public static DataGto getInstance(Context context) {
		if(_instance == null) {
			_instance = new DataGto(context);
		}
		
		return _instance;
	}
	
	/**
	 * With update set to true, the map is rebuilt from the table before the list is made.
	 */
	public static ArrayList<Gto> getList(Context context, boolean update) {
		if(update)
			getInstance(context).loadGto();
		
		return getList(context);
	}
	
	/**
	 * Returns a new list on each call, holding the same Gto objects as the map, in ascending rowid
	 * order.
	 */
	public static ArrayList<Gto> getList(Context context) {
		DataGto inst = getInstance(context);
		ArrayList<Gto> result = new ArrayList<DataGto.Gto>();
		
		for(int i=0; i<inst._gtoList.size(); ++i) {
			result.add(inst._gtoList.get(inst._gtoList.keyAt(i)));
		}
		
		return result;
	}
	
	/**
	 * The new rowid is read back by num. If several rows share that num, the newest one, the row
	 * just inserted, is taken.
	 */
	public void addGto(Gto item) {
		getWritableDatabase().execSQL("INSERT INTO gto " +
				"(name, num, pass, time) " +
				"VALUES (?, ?, ?, ?)",
				new Object[]{item.name, item.num, item.pass, item.time}); 
		// Closed after the write and reopened for the read-back below.
		close();

    	Cursor c = getReadableDatabase().rawQuery( 
                "SELECT c.rowid FROM gto as c WHERE c.num = ? ORDER BY c.rowid DESC",  
                new String[]{item.num} 
        );  
        if(c.getCount() > 0) {
        	c.moveToNext();
        	
    		// If the read-back finds no row, rowid keeps its prior value and the map is unchanged.
    		item.rowid = c.getInt(0);
    		
    		// An existing entry under the same rowid is kept.
    		if(_gtoList.indexOfKey(item.rowid) < 0) {
    			_gtoList.put(item.rowid, item);
    		}
    	}
        c.close();
    }
	
	/**
	 * Writes all columns to the row whose rowid matches. _gtoList is not touched, so it reflects
	 * the change only when it holds this same object.
	 */
	public void updateGto(Gto item) {
		getWritableDatabase().execSQL("UPDATE gto SET name=?, num=?, pass=?, time=? " +
				"WHERE rowid=?",
				new Object[]{item.name, item.num, item.pass, item.time, item.rowid});
		close();
	}
	
	public void deleteGto(Gto item) {
		// rowid is written into the SQL as a quoted literal.
		getWritableDatabase().execSQL("DELETE FROM gto WHERE rowid='" + item.rowid+"'");
		close();
		
		// The table delete runs in every case; the map removal is skipped when the entry is not
		// cached.
		if(_gtoList.indexOfKey(item.rowid) >= 0) {
			_gtoList.remove(item.rowid);
		}
	}
	
	/**
	 * Returns the cached entry for the rowid, or null.
	 */
	public static Gto getGto(Context context, int rowid) {
		DataGto inst = getInstance(context);

		if(inst._gtoList.indexOfKey(rowid) >= 0) {
			return inst._gtoList.get(rowid);
		} else {		
			return null;
		}
	}

	/**
	 * Scans in ascending rowid order and returns the first entry whose num equals room, or null if
	 * none does.
	 */
	public static Gto getGto(ActGtoIntent context, String room) {
		DataGto inst = getInstance(context);
		Gto result = null;
		
		for(int i=0; i<inst._gtoList.size(); ++i) {
			Gto item = inst._gtoList.get(inst._gtoList.keyAt(i));
			if(item.num.equals(room)) {
				result = item;
				break;
			}
		}
		
		return result;
	}

}
