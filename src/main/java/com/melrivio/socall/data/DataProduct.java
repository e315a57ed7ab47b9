/*
 * Stores products in an SQLite table named product and caches them in a SparseArray keyed by
 * rowid. The constructor loads the table, and when it is empty it seeds rows from a JSON asset
 * chosen by ActMain.appType, inserting each one through addProduct, which reads back the assigned
 * rowid and caches the product. The three rule arrays are saved as comma-joined text through
 * arr2str and read back through str2arr. updateProduct and updateDelay write a single column and
 * leave the cache alone, and getDrawable loads a flag image from assets on first use.
 */
package com.melrivio.socall.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.melrivio.socall.ActMain;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

///product database
public class DataProduct extends SQLiteOpenHelper {
	
	/**
	 * A version bump makes onUpgrade drop the table; loadProduct then finds it empty and the
	 * constructor reseeds the defaults.
	 */
	static final int _databaseVer = 4;
	static final String _databaseName = "socallProduct.db";
	Context _Context;
	SparseArray<Product> _productList;
	static DataProduct _instance = null;
	
	/**
	 * rule0, rule1 and rule2 are parallel arrays whose j-th items come from the "when", "del" and
	 * "add" fields of the same JSON rule.
	 */
	public static class Product {
		public int index;
		public int def_delay;
		public int delay;
		public int type;
		public String name;
		public String connection_num;
		public String resource_key;
		public String[] rule0;
		public String[] rule1;
		public String[] rule2;
		Drawable _drawable = null;
		
		/**
		 * The image is cached after the first success; after an IOException null is returned and
		 * the next call tries again, so a key of abc opens flags/abc.png each time until it loads.
		 */
		public Drawable getDrawable(Context context) {
			String path;
			
			if(_drawable == null && resource_key != null && resource_key.length() > 0) {
				try {
					path = "flags/" + resource_key + ".png";
					InputStream istr = context.getAssets().open(path);
					_drawable = Drawable.createFromStream(istr, null);
					istr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			return _drawable;
		}
	}
	
	/**
	 * Public, unlike DataHistory's constructor, so objects can be built beside the shared instance
	 * held by getInstance.
	 */
	public DataProduct(Context context) {
		super(context, _databaseName, null, _databaseVer);
		_Context = context;
		loadProduct();
		
		if(_productList.size() == 0) {
			loadDefaultProducts();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String q = "CREATE TABLE IF NOT EXISTS " + "product" 
					+ " (rowid INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "name TEXT,"
					+ "resource_key TEXT,"
					+ "connection_num TEXT,"
					+ "rule0 TEXT,"
					+ "rule1 TEXT,"
					+ "rule2 TEXT,"
					+ "delay INTEGER,"
					+ "def_delay INTEGER,"
					+ "type INTEGER"
					+ ")";
		
		db.execSQL(q);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String q = "DROP TABLE IF EXISTS product";
		db.execSQL(q);
		onCreate(db);
	}
	
	//array string conversion
	String arr2str(String[] arr) {
		// Joins with commas, e.g. {"a","b"} gives "a,b"; null or empty gives "", so items must not
		// contain commas to come back intact from str2arr.
		String ret = "";
		
		if(arr == null || arr.length == 0) return ret;
		
		for(int i = 0; i < arr.length; i++) {
			ret += arr[i];
			if(i < arr.length - 1) ret += ",";
		}
		
		return ret;
	}
	
	/**
	 * An empty string gives null, so a stored empty array is read back as null; split also drops
	 * trailing empty items, so "a,," gives ["a"].
	 */
	String[] str2arr(String str) {
		if(str == null || str.length() == 0) return null;
		
		return str.split(",");
	}

	public void addProduct(Product product) {
		SQLiteDatabase db = getWritableDatabase();
        
        String q = "INSERT INTO product (name, connection_num, resource_key, rule0, rule1, rule2, delay, def_delay, type)"
        		+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
       
        // product.index is not written; the database assigns the rowid, which replaces the index
        // taken from JSON.
        db.execSQL(q, new Object[] {product.name,
        		product.connection_num,
        		product.resource_key,
        		arr2str(product.rule0),
        		arr2str(product.rule1),
        		arr2str(product.rule2),
        		product.delay,
        		product.def_delay,
        		product.type});
        
        close();
        
        // The rowid is found again by name; String.valueOf turns a null name into the text "null",
        // and with duplicate names the first row returned wins.
        String query = "SELECT c.rowid FROM product as c WHERE c.name = ?";
		Cursor c = getReadableDatabase().rawQuery(query, new String[] {String.valueOf(product.name)});
		
		if(c.getCount() > 0) {
			c.moveToNext();
			product.index = c.getInt(0);
			
			// An existing entry under that key is kept rather than replaced.
			if(_productList.indexOfKey(product.index) < 0) {
				_productList.put(product.index, product);
			}
		}
		c.close();
	}
	
	//loading data
	void loadProduct() {
		// A fresh array is assigned, so an earlier result of getList keeps its old entries.
		_productList = new SparseArray<Product>();
		SQLiteDatabase db = getReadableDatabase();
		
		String q = "SELECT c.rowid, c.name, c.connection_num, c.resource_key, c.rule0, c.rule1, c.rule2, c.delay, c.def_delay, c.type " +
				   "FROM product as c";
		
		Cursor c = db.rawQuery(q, null);
		
		while(c.moveToNext()) {
			Product product = new Product();
			
			product.index = c.getInt(0);
			product.name = c.getString(1);
			product.connection_num = c.getString(2);
			product.resource_key = c.getString(3);
			product.rule0 = str2arr(c.getString(4));
			product.rule1 = str2arr(c.getString(5));
			product.rule2 = str2arr(c.getString(6));
			product.delay = c.getInt(7);
			product.def_delay = c.getInt(8);
			product.type = c.getInt(9);
			
			_productList.put(product.index, product);
		}
		
		c.close();
		close();
	}
	
	//load default products from the bundled json asset
	public void loadDefaultProducts() {
		String asset_name = "";
		InputStream is;
		try {
			// appType 400 and 300 choose different assets; only 300 reads the rules array, and
			// only 400 reads def_delay and type, with delay starting equal to def_delay.
			if(ActMain.appType == 400) {
				asset_name = "namyang_line.json";
			}
			else if(ActMain.appType == 300) {
				asset_name = "roaming_line.json";
			}
			is = _Context.getAssets().open(asset_name);
			
			BufferedInputStream bis = new BufferedInputStream(is);
			
			byte[] buffer = new byte[bis.available()];
			
			bis.read(buffer);
			bis.close();
			
			String content = new String(buffer);

			JSONArray arr = new JSONArray(content);
			
			for(int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				Product product = new Product();
				
				product.index = obj.getInt("index");
				product.resource_key = obj.getString("resource_key");
				product.name = obj.getString("name");
				product.connection_num = obj.getString("connection_num");
				
				if(ActMain.appType == 300) {
					JSONArray rules = obj.getJSONArray("rules");
					
					if(rules.length() > 0) {
						product.rule0 = new String[rules.length()];
						product.rule1 = new String[rules.length()];
						product.rule2 = new String[rules.length()];
						
						for(int j = 0; j < rules.length(); j++) {
							JSONObject rule = rules.getJSONObject(j);
							product.rule0[j] = rule.getString("when"); //0: when
							product.rule1[j] = rule.getString("del"); //1: del
							product.rule2[j] = rule.getString("add"); //2: add
						}
					}
				}
				
				if(ActMain.appType == 400) {
					product.def_delay = obj.getInt("def_delay");	//기본 delay
					product.delay = product.def_delay;
					product.type = obj.getInt("type");
				}
				else {
					product.delay = obj.getInt("delay");
				}
				
				addProduct(product);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when no product has that rowid.
	 */
	public Product getProduct(int index) {
		return _productList.get(index);
	}

	public static DataProduct getInstance(Context context) {
		if(_instance == null) {
			_instance = new DataProduct(context);
		}
		
		return _instance;
	}
	
	/**
	 * Writes only connection_num; the cache reflects the change only if product is the cached
	 * instance.
	 */
	public void updateProduct(Product product) {
		SQLiteDatabase db = getWritableDatabase();
        
        String q = "UPDATE product SET connection_num=? WHERE rowid=?";
        
        db.execSQL(q, new Object[] {product.connection_num, product.index});
        
        close();
	}
	
	/**
	 * Writes only delay, with the same cache rule as updateProduct.
	 */
	public void updateDelay(Product product) {
		SQLiteDatabase db = getWritableDatabase();
        
        String q = "UPDATE product SET delay=? WHERE rowid=?";
        
        db.execSQL(q, new Object[] {product.delay, product.index});
        
        close();
	}

	/**
	 * Returns the live cache, not a copy, so callers see later additions from addProduct.
	 */
	public static SparseArray<Product> getList(Context context) {
		return getInstance(context)._productList;
	}
}
