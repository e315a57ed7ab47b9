/*
 * Keeps a single shared catalogue of countries in a SQLite table and mirrors it in three in-memory
 * maps, keyed by rowid or by dial code. The constructor loads the table. If the table is empty, it
 * seeds it from the country.json asset through addCountry, which inserts each row and files it
 * into the maps. Rows whose free is 100 form a separate point list, which addPointCountry and
 * clearPointCountry edit; all other rows form the main list and the dial-code map. The static
 * helpers read the singleton to match phone numbers against dial codes, load flag images from
 * assets and format a country's local time.
 */
package com.melrivio.socall.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCountry extends SQLiteOpenHelper {
	/**
	 * One row of the country table. id holds the rowid once the row is stored or loaded, and
	 * hangul holds name in the split form that splitHangul produces, so filter can match partial
	 * input.
	 */
	public static class Country {
		public int id;
		public String name;
		public String hangul;
		public String enname;
		public String resource_key;
		public int code;
		public int wired;
		public int wireless;
		public int high;
		public String comment;
		public int	free;
		public String tzid;
		public float rate;
		public float rate_wireless;
		/**
		 * Per-object flag cache, filled lazily by getDrawable and never written to the database.
		 */
		Drawable _drawable= null;
		
		/**
		 * Returns the cached flag or loads flags/<resource_key>.png from assets. On IOException
		 * the stack trace is printed and null is returned; the cache stays null, so the next call
		 * tries again. A null or empty resource_key returns null without touching assets.
		 */
		public Drawable getDrawable(Context context) {
			if(_drawable == null && resource_key != null && resource_key.length() > 0) {
				try {
		            String path= "flags/" + resource_key + ".png";
		            InputStream istr= context.getAssets().open(path);
		            _drawable= Drawable.createFromStream(istr, null);
		            istr.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
			}

			return _drawable;
		}
		
		/**
		 * The query is split the same way as hangul, so input ending in a partly typed syllable
		 * still matches. The English name is compared case-insensitively, and both tests are
		 * substring matches.
		 */
		public boolean filter(String str) {
			return hangul.contains(splitHangul(str)) || enname.toLowerCase().contains(str.toLowerCase());
		}
	}

	/* database */
	static DataCountry _instance= null;
	
	/**
	 * Main-list countries keyed by dial code. Only the first country seen for a code is kept here;
	 * later ones sharing that code are reachable only through _countryList.
	 */
	SparseArray<Country> _countryCodes;
	/**
	 * Countries whose free is not 100, keyed by rowid. Its iteration order, ascending rowid,
	 * decides which country wins in the number-matching methods.
	 */
	SparseArray<Country> _countryList;
	/**
	 * Countries whose free is 100, keyed by rowid.
	 */
	SparseArray<Country> _countryPointList;
	
	Context _Context;
	
	/**
	 * Flag images by resource id for the static getDrawable. A key that is present with a null
	 * value is not reloaded.
	 */
	HashMap<String, Drawable> _flags;
	
	final static String _databaseName= "socallCountry.db";
	/**
	 * Raising this makes onUpgrade drop the table, so the next construction finds it empty and
	 * reseeds it from country.json, losing any point entries.
	 */
	final static int _databaseVer= 2;
	
	/**
	 * loadCountry must run first: its getReadableDatabase call creates or upgrades the table, and
	 * the size check below depends on the lists it builds.
	 */
	private DataCountry(Context context) {
		super(context, _databaseName, null, _databaseVer);
		_Context= context;
		loadCountry();
		_flags = new HashMap<String, Drawable>();
		
		if(_countryList.size() == 0) {
			try {
				InputStream is = _Context.getAssets().open("country.json");
				BufferedInputStream bis = new BufferedInputStream(is);
				
				// The whole asset is read in one call into a buffer sized by available(), then
				// decoded with the platform default charset.
				byte[] bytes = new byte[bis.available()];
				bis.read(bytes);
				bis.close();
				String source = new String(bytes);
				JSONArray arr = new JSONArray(source);
				
				for(int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					Country country = new Country();
					country.id = obj.getInt("id");
					country.resource_key = obj.getString("resource_key");
					country.name = obj.getString("name");
					country.hangul = splitHangul(country.name.trim());
					country.enname = obj.getString("enname");
					country.code = obj.getInt("code");
					country.wired = obj.getInt("wired");
					country.wireless = obj.getInt("wireless");
					country.high = obj.getInt("high");
					country.comment = obj.getString("comment");
					country.free = obj.getInt("free");
					country.tzid = obj.getString("tzid");
					// A resource_key that is not two characters long is only logged; the row is
					// still stored.
					if(country.resource_key.length() != 2) {
						Log.d("socall country", "invalid country code :" + country.name);
					}
					// Each insert also sets id from the new rowid, replacing the id read from
					// JSON.
					addCountry(country);
				}
				
			} catch (IOException e) {
				// An IO or JSON error stops seeding at that point; rows already inserted stay in
				// the table and maps.
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * Indexed by the initial index computed in splitHangul. Its 19 entries cover the largest
	 * index, 11171 / 28 / 21 = 18.
	 */
	private static final char[] CHO =
		{
			0x3131, 0x3132, 0x3134, 0x3137, 0x3138,
			0x3139, 0x3141, 0x3142, 0x3143, 0x3145, 
			0x3146, 0x3147, 0x3148, 0x3149, 0x314a,
			0x314b, 0x314c, 0x314d, 0x314e
		};
	/**
	 * Indexed by the medial index, which runs from 0 to 20, so it holds 21 entries.
	 */
	private static final char[] JUN =
		{
			0x314f, 0x3150, 0x3151, 0x3152, 0x3153, 
			0x3154, 0x3155, 0x3156, 0x3157, 0x3158,
			0x3159, 0x315a, 0x315b, 0x315c, 0x315d,
			0x315e, 0x315f, 0x3160, 0x3161, 0x3162, 0x3163
		};
	/**
	 * Indexed by the final index, ch % 28, hence 28 entries. Index 0 means no final and is never
	 * appended.
	 */
	private static final char[] JON =
		{ 
			0x0000, 0x3131, 0x3132, 0x3133, 0x3134,
			0x3135, 0x3136, 0x3137, 0x3139, 0x313a,
			0x313b, 0x313c, 0x313d, 0x313e, 0x313f,
			0x3140, 0x3141, 0x3142, 0x3144, 0x3145,
			0x3146, 0x3147, 0x3148, 0x314a, 0x314b,
			0x314c, 0x314d, 0x314e
		};

	/**
	 * Characters at or below 0xAC00 or past the last syllable, 0xD7A3, are copied unchanged. For an
	 * offset of 600 from 0xAC00: final = 600 % 28 = 12, (600 - 12) / 28 = 21, initial = 21 / 21 = 1,
	 * medial = 21 % 21 = 0.
	 */
	private static String splitHangul(String str) {
		StringBuffer buf = new StringBuffer();

		int chosung, jungsung, jongsung;
		int len = str.length();
		char ch;

		for (int i = 0; i < len; i++) {
			ch = str.charAt(i);
			if (ch > 0xac00 && ch <= 0xd7a3) {
				ch -= 0xac00;

				// ch now holds the offset from 0xAC00. Removing the final part and dividing by 28
				// gives initial * 21 + medial.
				chosung = ((ch - (ch % 28)) / 28) / 21;

				jungsung = ((ch - (ch % 28)) / 28) % 21;

				jongsung = ch % 28;
				buf.append(CHO[chosung]).append(JUN[jungsung]);

				// Skipping index 0 keeps a syllable without a final to two characters.
				if (jongsung > 0)
					buf.append(JON[jongsung]);
			}
			else
				buf.append(ch);
		}

		return buf.toString();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS country (rowid INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT" +
				",name TEXT" +
				",hangul TEXT" +
				",enname TEXT" +
				",resource_key TEXT" +
				",code INTEGER" +
				",wired INTEGER" +
				",wireless INTEGER" +
				",high INTEGER" +
				",comment TEXT" +
				",free INTEGER" +
				",tzid TEXT" +
				",rate REAL" +
				",rate_wireless REAL" +
				")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		db.execSQL("DROP TABLE IF EXISTS country");
		onCreate(db);
	}
	
	/**
	 * Inserts the row, then reads back its rowid by resource_key and free and stores it as
	 * country.id. If several rows match, the newest one, the row just inserted, is used.
	 */
	public void addCountry(Country country) {
		getWritableDatabase().execSQL("INSERT INTO country " +
				"(name, hangul, enname, resource_key, code, wired, wireless, high, comment, free, tzid, rate, rate_wireless) " +
				"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[]{country.name, country.hangul, country.enname, country.resource_key, country.code, country.wired, country.wireless, country.high, country.comment, country.free, country.tzid, country.rate, country.rate_wireless}); 
		// The helper is closed after each write and reopened for the read that follows.
		close();

    	Cursor c = getReadableDatabase().rawQuery( 
                "SELECT c.rowid FROM country as c WHERE c.resource_key = ? AND c.free = ? ORDER BY c.rowid DESC",  
                new String[]{String.valueOf(country.resource_key), String.valueOf(country.free)} 
        );  
        // If the read-back finds no row, id keeps its previous value and the maps are unchanged.
        if(c.getCount() > 0) {
        	c.moveToNext();
        	
    		country.id = c.getInt(0);
    		
    		// A country already filed under the same rowid is left in place, so each map keeps the
    		// first object for that id.
    		if(country.free == 100) {
    			if(_countryPointList.indexOfKey(country.id) < 0) {
    				_countryPointList.put(country.id, country);
    			}
    		} else {
	    		if(_countryList.indexOfKey(country.id) < 0) {
	    			_countryList.put(country.id, country);
	    			// This branch files the country under key 10, the same key addPointCountry
	    			// falls back on. Every other country goes under its dial code, and only if
	    			// that code is not yet taken.
	    			if(country.resource_key == "ca") {
	    				if(_countryCodes.indexOfKey(10) < 0) {
	    					_countryCodes.put(10, country);
	    				}
	    			} else {
		    			if(_countryCodes.indexOfKey(country.code) < 0) {
		    				_countryCodes.put(country.code, country);
		    			}
	    			}
	    		}
    		}
        }
        c.close();
    }
	
	/**
	 * Writes every column to the row whose rowid is country.id. The in-memory maps are not
	 * touched, so they show the change only when they hold this same object.
	 */
	public void updateCountry(Country country) {
		getWritableDatabase().execSQL("UPDATE country SET name=?, hangul=?, enname=?, resource_key=?, code=?, wired=?, wireless=?, high=?, comment=?, free=?, tzid=?, rate=?, rate_wireless=? " +
				"WHERE rowid=?",
				new Object[]{country.name, country.hangul, country.enname, country.resource_key, country.code, country.wired, country.wireless, country.high, country.comment, country.free, country.tzid, country.rate, country.rate_wireless, country.id});
		close();
	}
	
	/**
	 * Rebuilds all three maps from the table as new objects, so maps handed out earlier by getList
	 * or getPointList no longer see later additions. Unlike addCountry, it applies no special key
	 * for "ca"; the first row read for each dial code wins.
	 */
	void loadCountry() {
		_countryList = new SparseArray<DataCountry.Country>();
		_countryCodes = new SparseArray<DataCountry.Country>();
		_countryPointList = new SparseArray<DataCountry.Country>();
		
    	Cursor c = getReadableDatabase().rawQuery( 
                "SELECT c.rowid, c.name, c.hangul, c.enname, c.resource_key, c.code, c.wired, c.wireless, c.high, c.comment, c.free, c.tzid, c.rate, c.rate_wireless FROM country as c",  
                null 
        );  
        while(c.moveToNext()) {
        	Country country = new Country();
    		country.id = c.getInt(0);
    		country.name = c.getString(1);
    		country.hangul = c.getString(2);
    		country.enname = c.getString(3);
    		country.resource_key = c.getString(4);
    		country.code = c.getInt(5);
    		country.wired = c.getInt(6);
    		country.wireless = c.getInt(7);
    		country.high = c.getInt(8);
    		country.comment = c.getString(9);
    		country.free = c.getInt(10);
    		country.tzid = c.getString(11);
    		country.rate = c.getFloat(12);
    		country.rate_wireless = c.getFloat(13);
    		
    		if(country.free == 100) {
    			_countryPointList.put(country.id, country);
    		} else {
	    		_countryList.put(country.id, country);
	    		if(_countryCodes.indexOfKey(country.code) < 0) {
	    			_countryCodes.put(country.code, country);
	    		}
    		}
        }
        c.close();
        // Closing here leaves the helper shut; the next read or write reopens it.
        close();
	}
	
	/**
	 * Returns null until getInstance(Context) has run once; the number helpers check for that.
	 */
	public static DataCountry getInstance() {
		return _instance;
	}
	/**
	 * Creates the singleton on the first call and keeps that context in _Context; later calls
	 * ignore their context.
	 */
	public static DataCountry getInstance(Context context) {
		if(_instance == null) {
			_instance = new DataCountry(context);
		}
		
		return _instance;
	}
	
	/**
	 * Returns the live map, not a copy, so later addCountry calls show up in it.
	 */
	public static SparseArray<Country> getList(Context context) {
		return getInstance(context)._countryList;
	}
	
	public static SparseArray<Country> getPointList(Context context) {
		return getInstance(context)._countryPointList;
	}
	
	public static Drawable getDrawable(Context context, Country country) {
		return country.getDrawable(context);
	}
	
	/**
	 * Unlike Country.getDrawable, the image is shared by resource id across all callers. A failed
	 * load stores nothing, so the call returns null and the load is retried next time.
	 */
	public static Drawable getDrawable(Context context, final String resourceId) {
		if(!getInstance(context)._flags.containsKey(resourceId)) {
	        try {
	            String path= "flags/" + resourceId + ".png";
	            InputStream istr = context.getAssets().open(path);
	            getInstance(context)._flags.put(resourceId, Drawable.createFromStream(istr, null));
	            istr.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
		}
		
		return getInstance(context)._flags.get(resourceId);
	}
	
	/**
	 * Looks up by rowid in the main list first, then in the point list, and returns null when
	 * neither has it.
	 */
	public static Country getCountry(Context context, int id) {
		if(getInstance(context)._countryList != null && getInstance(context)._countryList.indexOfKey(id) >= 0) {
			return getInstance(context)._countryList.get(id);
		} else if(getInstance(context)._countryPointList != null && getInstance(context)._countryPointList.indexOfKey(id) >= 0) {
			return getInstance(context)._countryPointList.get(id);
		}
		
		return null;
	}
	
	/**
	 * Removes the international prefix, then the dial code of the first main-list country whose
	 * code starts the rest. A leading "+" drops one character, "003" and "007" drop five, and
	 * "001", "002" and "008" drop three. For example, "+821012345678" becomes "821012345678", and
	 * code 82 leaves "1012345678". Without a prefix or a match the trimmed number is returned;
	 * with no singleton or a blank number the input is returned as given.
	 */
	public static String stripCountryCode(String num) {
		if(getInstance() != null && num != null && num.trim().length() != 0) {
			num = num.trim();
			
			String extraNum = "";
			if(
					num.substring(0,1).equals("+") ||
					num.startsWith("001") ||
					num.startsWith("002") ||
					num.startsWith("008") ||
					num.startsWith("003") ||
					num.startsWith("007")) {
				
				if(num.substring(0,1).equals("+")) {
					extraNum = num.substring(1);
				} else if(num.substring(0,3).equals("003") || num.substring(0,3).equals("007")) {
					// Math.min keeps the substring inside the string when a 003 or 007 number is
					// shorter than five characters.
					extraNum = num.substring(Math.min(5, num.length()));
				} else {
					extraNum = num.substring(3);
				}

				Country country;
				int countryNumLen;
				String countryNum;

				int cs = getInstance()._countryList.size();
				for(int ci = 0; ci<cs; ++ci) {
					country = getInstance()._countryList.valueAt(ci);
					
					// Code 0 would match any rest starting with "0", so such countries are
					// skipped.
					if(country.code==0)
						continue;
					
					countryNumLen = ("" + country.code).trim().length();
					
					countryNum = "" + country.code;

					// Countries are tried in ascending rowid order, so a shorter code earlier in
					// the list wins over a longer code that also fits.
					if(extraNum.startsWith(countryNum)) {
						return extraNum.substring(countryNumLen);
					}
				}
			}
		}
		
		return num;
	}

	/**
	 * Works like fromNum, but when there is no international prefix or no code matches, it returns
	 * the id of the country whose resource_key is "kr". For example, "01012345678" has no prefix
	 * and yields that id. Input shorter than eight characters, blank input or a missing singleton
	 * gives -1.
	 */
	public static int fromNumKr(String num) {
		int result = -1;
		if(getInstance() != null && num != null && num.trim().length() != 0 && num.trim().length() >= 8) {
			Country korea = fromISO(getInstance()._Context, "kr");
			
			num = num.trim();
			
			String extraNum = "";
			if(
					num.substring(0,1).equals("+") ||
					num.substring(0,3).equals("001") ||
					num.substring(0,3).equals("002") ||
					num.substring(0,3).equals("008") ||
					num.substring(0,3).equals("003") ||
					num.substring(0,3).equals("007")) {
				
				if(num.substring(0,1).equals("+")) {
					extraNum = num.substring(1);
				} else if(num.substring(0,3).equals("003") || num.substring(0,3).equals("007")) {
					extraNum = num.substring(5);
				} else {
					extraNum = num.substring(3);
				}

				Country country;
				int countryNumLen;
				String countryNum;

				int cs = getInstance()._countryList.size();
				for(int ci = 0; ci<cs; ++ci) {
					country = getInstance()._countryList.valueAt(ci);
					
					if(country.code==0)
						continue;
					
					countryNumLen = ("" + country.code).trim().length();
					
					// The leading digits of the rest, as many as the code has, are compared
					// numerically with the code. A rest shorter than the code makes substring
					// throw, and non-digit characters make parseInt throw.
					countryNum = extraNum.substring(0, countryNumLen);

					if(Integer.parseInt(countryNum) == country.code) {
						return country.id;
					}
				}
			}
			
			// Reached both when there was no international prefix and when the loop found no
			// matching code.
			result = korea.id;
		}
		
		return result;
	}
	
	/**
	 * First matches the international prefix as fromNum does. Failing that, "0082", "82" or "01"
	 * picks the country with code 82, then "0086", "86" or "1" picks the country with code 86. For
	 * example, "13800138000" has no prefix and does not start with "01" or "82", so it maps to
	 * code 86. Anything else, or input shorter than eight characters, gives -1.
	 */
	public static int fromNumCN(String num) {
		int result = -1;
		
		if(getInstance() != null && num != null && num.trim().length() != 0 && num.trim().length() >= 8) {
			num = num.trim();
			
			String extraNum = "";
			if(
					num.substring(0,1).equals("+") ||
					num.substring(0,3).equals("001") ||
					num.substring(0,3).equals("002") ||
					num.substring(0,3).equals("008") ||
					num.substring(0,3).equals("003") ||
					num.substring(0,3).equals("007")) {
				
				if(num.substring(0,1).equals("+")) {
					extraNum = num.substring(1);
				} else if(num.substring(0,3).equals("003") || num.substring(0,3).equals("007")) {
					extraNum = num.substring(5);
				} else {
					extraNum = num.substring(3);
				}

				Country country;
				int countryNumLen;
				String countryNum;

				int cs = getInstance()._countryList.size();
				for(int ci = 0; ci<cs; ++ci) {
					country = getInstance()._countryList.valueAt(ci);
					
					if(country.code==0)
						continue;
					
					countryNumLen = ("" + country.code).trim().length();
					
					countryNum = extraNum.substring(0, countryNumLen);

					if(Integer.parseInt(countryNum) == country.code) {
						return country.id;
					}
				}
			}
			
			// If no main-list country has code 82, the number falls through to the code-86 test.
			if(num.startsWith("0082") || num.startsWith("82") || num.startsWith("01")) {
				int cs = getInstance()._countryList.size();
				for(int ci = 0; ci<cs; ++ci) {
					Country country = getInstance()._countryList.valueAt(ci);
					if(country.code == 82) {
						return country.id;
					}
				}
			}
			
			if(num.startsWith("0086") || num.startsWith("86") || num.startsWith("1")) {
				int cs = getInstance()._countryList.size();
				for(int ci = 0; ci<cs; ++ci) {
					Country country = getInstance()._countryList.valueAt(ci);
					if(country.code == 86) {
						return country.id;
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Returns the rowid of the first main-list country whose dial code follows the international
	 * prefix, otherwise -1. A number that starts with none of the listed prefixes is never
	 * matched. For example, "+8613800138000" drops "+", and code 86 compares equal to "86".
	 */
	public static int fromNum(String num) {
		int result = -1;
		if(getInstance() != null && num != null && num.trim().length() != 0 && num.trim().length() >= 8) {
			num = num.trim();
			
			String extraNum = "";
			if(
					num.substring(0,1).equals("+") ||
					num.substring(0,3).equals("001") ||
					num.substring(0,3).equals("002") ||
					num.substring(0,3).equals("008") ||
					num.substring(0,3).equals("003") ||
					num.substring(0,3).equals("007")) {
				
				if(num.substring(0,1).equals("+")) {
					extraNum = num.substring(1);
				} else if(num.substring(0,3).equals("003") || num.substring(0,3).equals("007")) {
					extraNum = num.substring(5);
				} else {
					extraNum = num.substring(3);
				}

				Country country;
				int countryNumLen;
				String countryNum;

				int cs = getInstance()._countryList.size();
				for(int ci = 0; ci<cs; ++ci) {
					country = getInstance()._countryList.valueAt(ci);
					
					if(country.code==0)
						continue;
					
					countryNumLen = ("" + country.code).trim().length();
					
					countryNum = extraNum.substring(0, countryNumLen);

					if(Integer.parseInt(countryNum) == country.code) {
						result = country.id;
						break;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Formats the current moment as a medium date and medium time in locale l, in the country's
	 * time zone.
	 */
	public static String getTime(Country data, Locale l) {
		
		String tzstr;
		
		if(data != null)
			tzstr = data.tzid;
		else {
			tzstr = "Asia/Seoul";
		}
		
		// TimeZone.getTimeZone falls back to GMT for an ID it does not recognize.
		TimeZone tzobj = TimeZone.getTimeZone(tzstr);
		
		Calendar cal = Calendar.getInstance(tzobj);
		
	    DateFormat format = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,l);
	    // Setting this calendar makes the formatter use the country's zone; without it the
	    // device's default zone would apply.
	    format.setCalendar(cal);
	    
	    return format.format(cal.getTime());
	}
	
	/**
	 * Replaces only the in-memory point list. The rows stay in the table, so a later loadCountry
	 * would restore them.
	 */
	public static void clearPointCountry(Context context) {
		DataCountry inst = getInstance(context);

		inst._countryPointList = new SparseArray<DataCountry.Country>();
	}
	
	/**
	 * Updates the point entry with the same dial code, or, if there is none, creates one with free
	 * set to 100 and stores it through addCountry. countryCode is parsed as an int and both costs
	 * as floats, so malformed text throws NumberFormatException.
	 */
	public static void addPointCountry(Context context, int countryID, String countryName, String countryCode, String cost, String cost_wireless) {
		DataCountry inst = getInstance(context);
		
		int cs = inst._countryPointList.size();
		for(int ci=0; ci<cs; ci++) {
			Country item = inst._countryPointList.valueAt(ci);
			if(item.free != 100)
				continue;
			
			if(item.code==Integer.parseInt(countryCode)) {
				// Entries with code 1 are never updated here, so each call for code 1 adds a new
				// entry.
				if(item.code == 1) {
					continue;
				}
				
				item.name = countryName;
    			item.rate = Float.parseFloat(cost);
    			item.rate_wireless = Float.parseFloat(cost_wireless);

    			// Only the table row and this object change; the entry's rowid key stays the same.
    			inst.updateCountry(item);

    			return;
			}
		}
		
		Country item = new Country();
		// addCountry replaces this with the rowid of the inserted row, so countryID survives only
		// if the read-back fails.
		item.id = countryID;
		item.free = 100;
		item.name = countryName;
		item.code = Integer.parseInt(countryCode);
		item.rate = Float.parseFloat(cost);
		item.rate_wireless = Float.parseFloat(cost_wireless);
		
		// Display fields are copied from the main-list country with the same dial code. Code 10
		// with no such entry uses the "ca" country instead and is stored as code 1.
		Country country = inst._countryCodes.get(item.code);
		
		/*캐나다*/
		if(country == null && item.code == 10) {
			country = DataCountry.fromISO(context, "ca");
			item.code = 1;
		}
		
		if(country != null) {
			item.comment = country.comment;
			item.enname = country.enname;
			item.hangul = country.hangul;
			item.resource_key = country.resource_key;
			item.tzid = country.tzid;
		}
		
		// Because free is 100, addCountry files the new row in the point list only.
		inst.addCountry(item);
	}

	/**
	 * Scans only the main list, in ascending rowid order, and returns the first country whose
	 * resource_key equals iso exactly, or null.
	 */
	public static Country fromISO(Context context, String iso) {
		DataCountry inst = getInstance(context);
		Country result = null;
		int cs = inst._countryList.size();
		for(int ci=0; ci<cs; ++ci) {
			Country item = inst._countryList.valueAt(ci);
			if(item.resource_key.equals(iso)) {
				result = item;
				break;
			}
		}
		
		return result;
	}
}
