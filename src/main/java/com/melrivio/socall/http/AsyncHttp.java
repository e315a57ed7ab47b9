/*
 * Sends one request to the app's backend off the UI thread and hands the reply to a listener. The
 * constructor stores a work code, sets the static app and company codes from ActMain.appType, and
 * shows a progress dialog for some works. doInBackground then reads caller and device details from
 * the "userPref" preferences and the TelephonyManager, builds a JSONObject for that work, and
 * passes it to one of four senders. Each sender leaves the response body in _strResult and returns
 * true only when it has one. onPostExecute closes the dialog and calls onResponseComplete(work,
 * body) or onHTTPFailure, but only if the listener is still alive.
 */
package com.melrivio.socall.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melrivio.socall.ActMain;
import com.melrivio.socall.ActSync;
import com.melrivio.socall.R;
import com.melrivio.socall.etc.WebClientDevWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * String varargs carry the per-work inputs, for example target number and country code. The
 * Boolean result tells onPostExecute whether _strResult holds a reply. As an AsyncTask, each
 * instance can be executed once, so create a new one for every request.
 */
public class AsyncHttp extends AsyncTask<String, Void, Boolean>{
	/**
	 * Set only for the works listed in the constructor, so it stays null for the others;
	 * onPostExecute checks for null before dismissing it.
	 */
	ProgressDialog _dialog;
	
	// 권한
	public static final int work_gto_auth = 2001;
	/**
	 * The work constants choose both the payload and the endpoint in doInBackground, and one of
	 * them is passed back unchanged to onResponseComplete so a listener can tell replies apart.
	 */
	public static final int work_gto_new = 2002;
	public static final int work_gto_join = 2003;
	public static final int work_callback_auth = 6001;

	// Coupon
	public static final int work_coupon_use = 5008;
	/**
	 * Both coupon works share the "Check Coupon..." dialog in the constructor.
	 */
	public static final int work_coupon_list = 5009;

	public static final int work_point_auth = 1001;
	public static final int work_point_check = 1002;
	public static final int work_point_save = 1003;
	public static final int work_point_refresh = 1004;
	public static final int work_free_auth = 3001;
	public static final int work_pay_auth = 4001;
	public static final int work_history = 5002;
	public static final int work_point_history = 5003;
	public static final int work_ver_check = 5005;
	public static final int work_play_shop = 5006;
	public static final int work_play_shop_list = 5007;
	public static final int work_call_duration = 5004;
	public static final int work_product_point = 7000;

	public static final int work_startup = 5010;

	public static final int work_forward_match = 6000;
	public static final int work_fax_auth =  9000;
	/**
	 * Fixed by the constructor; every later branch, the dialog choice and the listener callback
	 * read it.
	 */
	int _work;
	Context mContext;
	/**
	 * Must not be null: onPostExecute calls it on both success and failure without a check.
	 */
	AsyncHttpListener mListener;
	/**
	 * Filled by whichever sender succeeds; it keeps its default null when a request fails.
	 */
	String _strResult;

	// The system property socall.server points the app at another server (the local one in stubs/).
	final static String _baseUrl = System.getProperty("socall.server", "http://203.0.113.21") + "/sj/";
	
	/**
	 * The fax and SJ bases read the same socall.server property as _baseUrl, so setting it sends
	 * all three request families to that one server, each under its own path.
	 */
	final static String _baseFax = System.getProperty("socall.server", "http://203.0.113.81") + "/mms/";
    final static String _baseSJ = System.getProperty("socall.server", "http://voice-api.example") + "/zerobase/skb/";

	static final public int work_country = 5001;
	
	/**
	 * Static, so each new AsyncHttp overwrites it for all instances; if appType is none of 100,
	 * 200 or 300 it keeps whatever an earlier constructor set, or null.
	 */
	static String appCode;
	static String compCode = "888";
	/**
	 * Set only by the two-argument doRequest and used only in the success log in onPostExecute.
	 */
	String _requestUrl;
	
	public AsyncHttp(Context context, AsyncHttpListener listener, int work) {
		mContext = context;
		mListener = listener;
		// 100: SoCall, 300: SJ Roaming
		if ( ActMain.appType == 100 || ActMain.appType == 300 )
		{
			// Endpoints get this code plus a one-digit suffix, e.g. "SJ0" + "1" gives "SJ01" for
			// free auth.
			appCode = "SJ0";
		}
		// 200: Vietnam
		else if ( ActMain.appType == 200 )
		{
			appCode = "SJ8";
		}
		
		if ( ActMain.appType == 300)
		{
			// compCode is never set back to "888" here, so once type 300 has run it stays "222"
			// for later instances in the same process.
			compCode = "222";
		}
		
		_work = work;

		// Type 400 swaps only the dialog title; it sets no appCode.
		String app_name = mContext.getString(R.string.app_name);
		
		// 400: Namyang
		if ( ActMain.appType == 400)
			app_name = mContext.getString(R.string.app_name_namyang);
		
		// Each branch picks a message for a group of works; any work not listed gets no dialog at
		// all.
		if ( _work == work_free_auth || _work == work_point_auth || _work == work_pay_auth || _work == work_gto_join || _work == work_callback_auth)
		{
			_dialog = ProgressDialog.show(mContext, app_name, mContext.getString(R.string.msg_call_trying));
			
			_dialog.show();
		}
		else if ( _work == work_call_duration )
		{
			_dialog = ProgressDialog.show(mContext, app_name, mContext.getString(R.string.msg_call_duration));

			_dialog.show();
		}
		else if ( _work == work_play_shop || _work == work_play_shop_list)
		{
			_dialog = ProgressDialog.show(mContext, app_name, "Purchasing...");

			_dialog.show();
		}
		else if ( _work == work_coupon_use || _work == work_coupon_list)
		{
			_dialog = ProgressDialog.show(mContext, app_name, "Check Coupon...");

			_dialog.show();
		}
		else if ( _work == work_point_refresh )
		{
			_dialog = ProgressDialog.show(mContext, app_name, "Check SO Point..");
			
			_dialog.show();
		}
		else if ( _work == work_country || _work== work_product_point )
		{
			_dialog = ProgressDialog.show(mContext, app_name, "Please wait..");

			_dialog.show();
		}
	}

	
	@Override
	protected Boolean doInBackground(String... params) {
		// Every value read here may be null if it was never saved; a null passed to JSONObject.put
		// removes that key instead of sending a null.
		SharedPreferences pref = mContext.getSharedPreferences("userPref", Context.MODE_PRIVATE);
		
		String fromNo = pref.getString("phoneNumber", null);
		String appVer = null;
		
		String udID = pref.getString("deviceId", null);
		
		String netOperator = pref.getString("netOperator", null);
		
		String countryIso = pref.getString("countryIso", null);
		
		String dCarrier = pref.getString("carrier", null);
		String sCarrier = pref.getString("simOpName", null);
		
		String seqId = pref.getString("ad_id", null);

		// The version name comes from the package manager, and any failure leaves appVer null, so
		// AppVer is then left out of the payload.
		if ( appVer == null)
		{
			try {
				PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				appVer = pInfo.versionName;
			}
			catch ( Exception e)
			{}
			

			try {
				final TelephonyManager tManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);  

	            final String uid = tManager.getDeviceId();  

	            // The stored deviceId is replaced by the telephony device id joined with
	            // ANDROID_ID; if either lookup throws, udID keeps the stored preference value.
	            udID = uid + android.provider.Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(),  
	                    android.provider.Settings.Secure.ANDROID_ID);  
        	}
        	catch ( Exception e)
        	{}
			

			
			//=========================================user contact number
			if ( fromNo == null )
			{
				// Rebuilds the line number into a local form and looks it up with
				// ActSync.NumberFinder. Any exception, including a null from getLine1Number,
				// leaves fromNo null.
				try
				{   
					TelephonyManager tm = (TelephonyManager)mContext.getApplicationContext().getSystemService(android.content.Context.TELEPHONY_SERVICE);  
		
					String jnumber = tm.getLine1Number();
					// Example: "+821055" becomes "01055". A number stored as "821055" skips this
					// replace, gets prefix "82" turned into "0" below, and ends up as the same
					// "01055".
					jnumber = jnumber.replace("+82", "0");
					String subnum = jnumber.substring(2, jnumber.length());
					String prefix = jnumber.substring(0, 2);									
					prefix = prefix.replace("82", "0");
					jnumber = prefix + subnum;				
									
					try {
						ActSync.NumberFinder numberFinder = new ActSync.NumberFinder();
							
						fromNo = numberFinder.findNumber(jnumber);
					}
					catch(NumberFormatException e) {
			
					}
				}  
				catch(Exception e)  
				{  
				}
			}
			//=========================================user contact number
		}
		
		// Unlike the block above, this lookup is not wrapped in a try, so a telephony failure here
		// escapes doInBackground.
		if (countryIso == null) {
			TelephonyManager tm = (TelephonyManager)mContext.getApplicationContext().getSystemService(android.content.Context.TELEPHONY_SERVICE);
			countryIso = tm.getNetworkCountryIso();
		}

		// One object is reused by whichever branch matches; every branch returns directly from its
		// sender.
		JSONObject entity = new JSONObject();

		try
		{
			if ( _work == work_coupon_use )
			{
				entity.put("AppCode", appCode+"0");
				entity.put("FromNo", fromNo);
				entity.put("AppVer", appVer);
				entity.put("OsVer", android.os.Build.VERSION.RELEASE);
				entity.put("Udid", udID);
				entity.put("Device", "device?");
				entity.put("NetOperator", netOperator);
				entity.put("CountryISO", countryIso);

				entity.put("DCarrier", dCarrier);
				entity.put("SCarrier", sCarrier);
				
				// Coupon use requires params[0] as the coupon code and params[1] as the creation
				// date.
				entity.put("Coupon", params[0]);
				entity.put("CreationDate", params[1]);				
								
				return doRequest("coupon.php", entity);
				
			}
			else if ( _work == work_coupon_list )
			{
				entity.put("AppCode", appCode+"0");
				entity.put("FromNo", fromNo);
				entity.put("Udid", udID);
				entity.put("CountryISO", countryIso);                   

				return doRequest("couponjohye.php", entity);
				
			}

			// Product point bypasses the JSON entity and issues a plain GET with the number in the
			// query string.
			if ( _work == work_product_point )
			{
				String url = System.getProperty("socall.server", "http://203.0.113.117") + "/ny070/?pnumber="+params[0];
				return doReadUrl(url);
			}
			else if ( _work == work_fax_auth )
			{
				// Fax auth picks its app code only from type 100 versus everything else, not from
				// appCode, and posts to the fax base.
				if ( ActMain.appType == 100 )
					entity.put("APP_CODE", "SS000000");
				else
					entity.put("APP_CODE", "VV000000");

				entity.put("FromNo", fromNo);	
				entity.put("CountryISO", countryIso);
				entity.put("D_carrier", dCarrier);
				entity.put("S_carrier", sCarrier);
				
				return doRequestFax("auth.php", entity);
			}
			else if ( _work == work_forward_match )
			{
				entity.put("AppCode", appCode+"0");
				entity.put("FromNo", fromNo);
				entity.put("Udid", udID);
				entity.put("CountryISO", countryIso);
                   
				return doRequest("forwardmatch.php", entity);
			}
			else if ( _work == work_startup )
			{
				// Startup adds one marker key named after the app type; types other than 100, 200
				// and 300 send only FromNo and Udid.
				entity.put("FromNo", fromNo);
				entity.put("Udid", udID);
				
				 if ( ActMain.appType == 100 )
					 entity.put("socall", "socall");
				 else if ( ActMain.appType == 200 )
					 entity.put("vietnamcall", "vietnamcall");
				 else if ( ActMain.appType == 300 )
					 entity.put("sjroaming", "sjroaming");

				return doRequest("startup.php", entity);
			}
			else if ( _work == work_call_duration )
			{
				// params[0] must be a decimal string. Types 1 to 4 map to suffixes "1", "0", "2",
				// "4"; any other number sends no AppCode.
				int type = Integer.parseInt(params[0]);
				
				if ( type == 1 )
				{
					entity.put("AppCode", appCode+"1");
				}
				else if ( type == 2 )
				{
					entity.put("AppCode", appCode+"0");
				}
				else if ( type == 3 )
				{
					entity.put("AppCode", appCode+"2");
				}
				else if ( type == 4 )
				{
					entity.put("AppCode", appCode+"4");
				}

				entity.put("FromNo", fromNo);
				entity.put("CountryISO", countryIso);
				
				// The third argument sets 5-second connect and socket timeouts, and calling this
				// overload directly leaves _requestUrl unset.
				return doRequest("callduration.php", entity, 5);
			}
			else if ( _work == work_play_shop )
			{
				entity.put("AppCode", appCode+"0");
				entity.put("FromNo", fromNo);
				entity.put("CountryISO", countryIso);
				// params[0] carries the Play purchase content and is sent as given.
				entity.put("googleContent", params[0]);
				
				entity.put("udid", udID);
				
				return doRequest("googlepay.php", entity);
			}
			else if ( _work == work_play_shop_list )
			{
				entity.put("AppCode", appCode+"0");
				entity.put("FromNo", fromNo);
				entity.put("CountryISO", countryIso);
				entity.put("googleContent", "");
				
				entity.put("udid", udID);				
				entity.put("CountryISO", countryIso);
				
				return doRequest("googlepaylist.php", entity);
			}
			else if ( _work == work_ver_check )
			{
				entity.put("AppCode", appCode+"0");
				entity.put("FromNo", fromNo);
				entity.put("AppVer", appVer);
				entity.put("OsVer", android.os.Build.VERSION.RELEASE);
				entity.put("Udid", udID);
				entity.put("seq_id", seqId);
				entity.put("Device", "device?");
				entity.put("NetOperator", netOperator);
				entity.put("CountryISO", countryIso);

				entity.put("DCarrier", dCarrier);
				entity.put("SCarrier", sCarrier);
				// Version check and the auth works send the same device block: version, OS, udid,
				// ad id, carriers and company code.
				entity.put("CompCode", compCode);
				                
				return doRequest("appver.php", entity);
			}
			else if ( _work == work_point_history )
			{
				entity.put("AppCode", appCode+"0");
				entity.put("FromNo", fromNo);
				entity.put("type", "pointjohye");
				entity.put("CountryISO", countryIso);
                   
				return doRequest("pointjohye.php", entity);
			}
			else if ( _work == work_country )
			{
				entity.put("AppCode", appCode+"0");
				entity.put("rate", "rate");
				entity.put("CountryISO", countryIso);
                   
				return doRequest("socall_rate_table.php", entity);
			}
			else if ( _work == work_history )
			{
				entity.put("AppCode", appCode+"0");
				// Usage history sends the caller under "user", not "FromNo", and the month comes
				// from params[0].
				entity.put("user", fromNo);
				entity.put("month", params[0]);
				entity.put("CountryISO", countryIso);
				
				return doRequest("userstatic.php", entity);
			}
			else if ( _work == work_point_refresh )
			{
				entity.put("AppCode", appCode+"0");
				entity.put("FromNo", fromNo);
				entity.put("CountryISO", countryIso);
				
				return doRequest("point_johoi.php", entity);
			}
			else if ( _work == work_point_check )
			{
				entity.put("AppCode", appCode+"0");
				entity.put("FromNo", fromNo);
				entity.put("CountryISO", countryIso);
				
				return doRequest("point_johoi.php", entity);
			}
			else if ( _work == work_point_auth || _work == work_point_save )
			{
				if ( _work == work_point_auth )
				{
					entity.put("AppCode", appCode+"0");
					entity.put("FromNo", fromNo);
					// Point auth needs params[0] as the target number and params[1] as the country
					// code.
					entity.put("TargetNo", params[0]);
					entity.put("CountryCode", params[1]);

					entity.put("AppVer", appVer);
					entity.put("OsVer", android.os.Build.VERSION.RELEASE);
					entity.put("Udid", udID);
					entity.put("seq_id", seqId);
					entity.put("Device", "device?");
					entity.put("NetOperator", netOperator);
					entity.put("CountryISO", countryIso);
					entity.put("DCarrier", dCarrier);
					entity.put("SCarrier", sCarrier);
					entity.put("CompCode", compCode);
					
					// The page is chosen by app type: 100 and 300 share auth_app.php, while 200
					// uses the Vietnamese page.
					if ( ActMain.appType == 100 || ActMain.appType == 300 ) 
				    {
				    	return doRequest("auth_app.php", entity);
				    }
					else if ( ActMain.appType == 200)
				    {
				    	return doRequest("auth_app_viet.php", entity);
				    }
					// other app types have no point auth page
					return false;
				}

				// point save
				int type = Integer.parseInt(params[0]);

				// Point save uses the same type-to-suffix mapping as call duration, so params[0]
				// must again parse as an int.
				if ( type == 1 )
				{
					entity.put("AppCode", appCode+"1");
				}
				else if ( type == 2 )
				{
					entity.put("AppCode", appCode+"0");
				}
				else if ( type == 3 )
				{
					entity.put("AppCode", appCode+"2");
				}
				else if ( type == 4 )
				{
					entity.put("AppCode", appCode+"4");
				}

				entity.put("FromNo", fromNo);
				entity.put("CountryISO", countryIso);

				return doRequest("socall_point.php", entity);
			}
			else if ( _work == work_free_auth || _work == work_callback_auth )
			{
				// A free auth only returns from inside this block for types 100, 200 and 300.
				if ( _work == work_free_auth )
				{
					entity.put("AppCode", appCode+"1");
					entity.put("FromNo", fromNo);
					entity.put("TargetNo", params[0]);
					entity.put("CountryCode", params[1]);

					entity.put("AppVer", appVer);
					entity.put("OsVer", android.os.Build.VERSION.RELEASE);
					entity.put("Udid", udID);
					entity.put("seq_id", seqId);
					entity.put("Device", "device?");
					entity.put("NetOperator", netOperator);
					entity.put("CountryISO", countryIso);
					entity.put("DCarrier", dCarrier);
					entity.put("SCarrier", sCarrier);
					entity.put("CompCode", compCode);
					
					// For other types control falls out of this if, and the puts below replace
					// AppCode and the rest on the same entity object.
					if ( ActMain.appType == 100 || ActMain.appType == 300 ) 
				    {
						return doRequest("auth_app.php", entity);
				    }
					else if ( ActMain.appType == 200)
				    {
				    	return doRequest("auth_app_viet.php", entity);
				    }
				}

				// callback auth; free auth of other app types continues here too
				entity.put("AppCode", appCode+"4");
				// Callback auth reads params[0] and params[1] the same way as free auth.
				entity.put("FromNo", fromNo);
				entity.put("TargetNo", params[0]);
				entity.put("CountryCode", params[1]);

				entity.put("AppVer", appVer);
				entity.put("OsVer", android.os.Build.VERSION.RELEASE);
				entity.put("Udid", udID);
				entity.put("seq_id", seqId);
				entity.put("Device", "device?");
				entity.put("NetOperator", netOperator);
				entity.put("CountryISO", countryIso);
				entity.put("DCarrier", dCarrier);
				entity.put("SCarrier", sCarrier);
				entity.put("CompCode", compCode);
				
				return doRequest("callback.php", entity);
			}
			else if ( _work == work_gto_auth || _work == work_gto_new )
			{
				// gto auth sends no target number, only the caller and device block.
				if ( _work == work_gto_auth )
				{
					entity.put("AppCode", appCode+"2");
					entity.put("FromNo", fromNo);
					entity.put("AppVer", appVer);
					entity.put("OsVer", android.os.Build.VERSION.RELEASE);
					entity.put("Udid", udID);
					entity.put("seq_id", seqId);
					entity.put("Device", "device?");
					entity.put("NetOperator", netOperator);
					entity.put("CountryISO", countryIso);
					entity.put("DCarrier", dCarrier);
					entity.put("SCarrier", sCarrier);
					entity.put("CompCode", compCode);
					
					if ( ActMain.appType == 100 || ActMain.appType == 300 ) 
				    {
						return doRequest("auth_app.php", entity);
				    }
					else if ( ActMain.appType == 200)
				    {
				    	return doRequest("auth_app_viet.php", entity);
				    }
					// other app types have no gto auth page
					return false;
				}

				// new gto room
				entity.put("AppCode", appCode+"2");
				// New room needs params[0] as the room number and params[1] as the pass code.
				entity.put("FromNo", fromNo);
				entity.put("RoomNumber", params[0]);
				entity.put("RoomPassCode", params[1]);
				entity.put("CountryISO", countryIso);
                   
				return doRequest("newgto.php", entity);
			}
			else if ( _work == work_pay_auth )
			{
				// Pay auth sets no AppCode; doRequestSJ reads every key it needs from this entity.
				entity.put("FromNo", fromNo);
				entity.put("TargetNo", params[0]);
				entity.put("CountryCode", params[1]);

				entity.put("AppVer", appVer);
				entity.put("OsVer", android.os.Build.VERSION.RELEASE);
				entity.put("Udid", udID);
				entity.put("seq_id", seqId);
				entity.put("Device", "device?");
				entity.put("NetOperator", netOperator);
				entity.put("CountryISO", countryIso);
				entity.put("DCarrier", dCarrier);
				entity.put("SCarrier", sCarrier);
				entity.put("CompCode", compCode);
				
				return doRequestSJ("request.php", entity);
			    
			}
			else if ( _work == work_gto_join )
			{
				// Join needs four params in order: connect number, room number, pass code and
				// invite.
				entity.put("AppCode", appCode+"2");
				entity.put("FromNo", fromNo);
				entity.put("ConnectNo", params[0]);
				entity.put("RoomNumber", params[1]);
				entity.put("RoomPassCode", params[2]);
				entity.put("Invite", params[3]);
				entity.put("CountryISO", countryIso);
                   
				return doRequest("gtogo.php", entity);
			}
		}
		catch (JSONException e) {
			// A JSON failure falls through to the shared false below, and the listener then gets
			// onHTTPFailure.
			e.printStackTrace();		
		}

		// Reached when a JSONException was caught or when _work matches no branch.
		return false;
		
	}

	/**
	 * Posts a form-encoded body to the SJ base and stores the whole reply text in _strResult.
	 */
	Boolean doRequestSJ(String url, JSONObject entity)
	{
	    StringBuffer body = new StringBuffer();
	    String params="";
	    
	    try {
			// getString throws when a key is missing, for example FromNo after a null put removed
			// it; the catch then returns false before any connection is made. Device and OsVer
			// come from Build here, not from the entity.
			params = "Country="+URLEncoder.encode(entity.getString("CountryCode"), "UTF-8")
					+"&TargetNo="+URLEncoder.encode(entity.getString("TargetNo"), "UTF-8")
					+"&SimOpName="+URLEncoder.encode(entity.getString("SCarrier"), "UTF-8")
					+"&Carrier="+URLEncoder.encode(entity.getString("DCarrier"), "UTF-8")
					+"&CountryISO="+URLEncoder.encode(entity.getString("CountryISO"), "UTF-8")
					+"&NetOperator="+URLEncoder.encode(entity.getString("NetOperator"), "UTF-8")
					+"&CompCode="+URLEncoder.encode(entity.getString("CompCode"), "UTF-8")
					+"&AppVer="+URLEncoder.encode(entity.getString("AppVer"), "UTF-8")
					+"&Udid="+URLEncoder.encode(entity.getString("Udid"), "UTF-8")
					+"&FromNo="+URLEncoder.encode(entity.getString("FromNo"), "UTF-8")
					+"&Device="+URLEncoder.encode(android.os.Build.MODEL, "UTF-8")
					+"&OsVer="+URLEncoder.encode(android.os.Build.VERSION.RELEASE, "UTF-8");
			
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
	    
		// makeConnection returns null on any setup exception, and that case ends the request with
		// false.
		HttpURLConnection conn = makeConnection(_baseSJ+url, "POST");
		
		if ( conn == null )
			return false;
		
		Log.d("SOCALL", "+_+_+_+_+_+_+_+_+_conn is null!");
		
    	conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
    	
    	OutputStream o;
    	
    	try {
	        // The body is written before connect(). The values were URL-encoded above, so getBytes
	        // only ever sees ASCII.
	        if (params != null && !(params.equals(""))) {
		    	o = conn.getOutputStream();
	            o.write(params.getBytes());
	            o.flush();
	            o.close();
	        }
					        
			conn.connect();

		    // Any status other than 200 disconnects and fails without reading the body.
		    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
		    {
		    	Log.d("SOCALL", "+_+_+_+_+_+_+_+_+_connection failure! - "+conn.getResponseCode()+":"+conn.getResponseMessage());
		    	conn.disconnect();
				return false;
		    }

		    // Joins the trimmed lines with "\n" and adds no trailing break; e.g. " a " and "b"
		    // give "a\nb".
		    boolean lineBreak = false;	    
	    
		    // The reply is decoded with the platform default charset, not a charset taken from the
		    // response.
		    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), Charset.defaultCharset()));
	
		    while (true) 
		    {
		        String line = reader.readLine();
		        if (line == null) 
		        {
		            break;
		        }
		        if (lineBreak) {
		            body.append("\n");
		        }
		        body.append(line.trim());
		        lineBreak = true;
		    }
	
		    reader.close();

		    Log.d("SOCALL", "+_+_+_+_+_+_+_+_+_receive okay!");
		    
		    conn.disconnect();
		    
			try {
				_strResult = body.toString();
			}
			catch (Exception e) 
			{
				Log.d("SOCALL", "+_+_+_+_+_+_+_+_+_json parsing error!");
				return false;
			}
			
	    }
	    catch ( Exception e)
	    {
	    	conn.disconnect();
	    	return false;
	    }
		
		return true;		
	}
	
	/**
	 * Fetches a URL with GET and keeps the raw body; a missing entity or any exception counts as
	 * failure.
	 */
	Boolean doReadUrl(String url)
	{
		// A fresh client per call; the finally below shuts down its connection manager on every
		// path.
		DefaultHttpClient client = new DefaultHttpClient();
		DefaultHttpClient wrapClient = (DefaultHttpClient) WebClientDevWrapper.wrapClient(client);
		
		try {
			HttpGet get = new HttpGet(url);
			
			HttpResponse response = wrapClient.execute(get);
			HttpEntity entity = response.getEntity();
			
			if ( entity == null )
				return false;
			
			_strResult = EntityUtils.toString(entity);
		}
		catch ( Exception e)
		{
			return false;
		}
		finally
		{
			wrapClient.getConnectionManager().shutdown();
		}
		return true;
	}
	
	/**
	 * Records the endpoint for the success log, then delegates with timeout 0, which keeps the
	 * client's default timeouts.
	 */
	Boolean doRequest(String url, JSONObject entity)
	{
		_requestUrl = url;
		Log.d("socall", "check request url : "+_requestUrl);
		return doRequest(url, entity, 0);
	}
	
	/**
	 * Posts entity as a JSON string to _baseUrl plus url and stores the body of a 200 reply.
	 */
	Boolean doRequest(String url, JSONObject entity, int timeout)
	{
		DefaultHttpClient client = new DefaultHttpClient();
		DefaultHttpClient wrapClient = (DefaultHttpClient) WebClientDevWrapper.wrapClient(client);
		
    	HttpPost http_post = new HttpPost(_baseUrl+url);
    	http_post.setHeader("Accept", "application/json");
    	http_post.setHeader("Content-type", "application/json");

    	try {
    		// StringEntity here uses its default encoding rather than one named in the call.
    		http_post.setEntity(new StringEntity(entity.toString()));
    		
    		// timout 시간을 따로 잡아 준다.
    		if ( timeout > 0 )
    		{
	    		HttpParams httpParams = wrapClient.getParams();
	    		// Seconds become milliseconds, e.g. timeout 5 sets both limits to 5000.
	    		httpParams.setParameter("http.connection.timeout", timeout*1000);
	    		httpParams.setParameter("http.socket.timeout", timeout*1000);
    		}

    		HttpResponse http_response = wrapClient.execute(http_post);

	    	int sc = http_response.getStatusLine().getStatusCode(); 

	    	// A non-200 reply returns false without reading its entity.
	    	if ( sc != HttpStatus.SC_OK ) {
	    		return false;
	    	}
	    	else
	    	{		
	    		HttpEntity http_entity = http_response.getEntity();
	    		_strResult = EntityUtils.toString(http_entity);
	    	}
    	 } catch (ClientProtocolException e) {
    		 return false;
    	 } catch (IOException e) {
    		 return false;
    	 } finally {
    		 // Runs after the return value is fixed, so the client is released on success and on
    		 // failure alike.
    		 wrapClient.getConnectionManager().shutdown();
    	 }
    	
		return true;
	}
	
	/**
	 * Same flow as doRequest without a timeout option, aimed at the fax base.
	 */
	Boolean doRequestFax(String url, JSONObject entity)
	{   
		DefaultHttpClient client = new DefaultHttpClient();
		DefaultHttpClient wrapClient = (DefaultHttpClient) WebClientDevWrapper.wrapClient(client);
		
    	HttpPost http_post = new HttpPost(_baseFax+url);
    	http_post.setHeader("Accept", "application/json");
    	http_post.setHeader("Content-type", "application/json");

		try {
			http_post.setEntity(new StringEntity(entity.toString()));
		
			HttpResponse http_response = wrapClient.execute(http_post);

	    	int sc = http_response.getStatusLine().getStatusCode(); 

	    	if ( sc != HttpStatus.SC_OK ) {
	    		return false;
	    	}
	    	else
	    	{		
	    		HttpEntity http_entity = http_response.getEntity();
	    		_strResult = EntityUtils.toString(http_entity);
	    	}
    	 } catch (ClientProtocolException e) {
    		 return false;
    	 } catch (IOException e) {
    		 return false;
    	 } finally {
    		 wrapClient.getConnectionManager().shutdown();
    	 }

		return true;
	}
	
	/**
	 * Runs on the UI thread after doInBackground and turns its result into exactly one listener
	 * call, or none if the listener is gone.
	 */
	@Override
	protected void onPostExecute(Boolean result) {

		// The dialog is dismissed first, so it closes even when the checks below return early.
		if ( _dialog != null )
			_dialog.dismiss();
		
		_dialog = null;
		
		// A detached fragment or a finishing activity gets neither callback, so a request can end
		// silently; other listener types are always called.
		if ( mListener instanceof Fragment )
		{
			if ( ((Fragment)mListener).isDetached() )
			{
				Log.d("SYNC", "FRAGMENT is Detached");
				return;
			}
		}
		else if ( mListener instanceof Activity )
		{
			if ( ((Activity)mListener).isFinishing() )
			{
				Log.d("SYNC", "ACTIVITY is Finished");
				return;
			}
		}
		
		// On success the body may still be any text, since no sender checks that it is JSON.
		if ( result )
		{		
			Log.d("socall", "on response for check error:1"+_requestUrl);
			mListener.onResponseComplete(_work, _strResult);			
		}
		else
			mListener.onHTTPFailure();
	}

	
	/**
	 * Opens an HTTP or HTTPS connection to urlPath with the given method and fixed headers, or
	 * returns null if any step throws.
	 */
	private final HttpURLConnection makeConnection(String urlPath, String method)
	{
	    HttpURLConnection conn = null;
	    
	    try {
	    	URL url = new URL(urlPath);

	    	// The scheme check is case-insensitive; both branches return the same
	    	// HttpURLConnection type to the caller.
	    	if ( url.getProtocol().toLowerCase().equals("https") ) {
	    		// keep the default hostname verification
	    		conn = (HttpsURLConnection)url.openConnection();
	    	} else {
	    		conn = (HttpURLConnection) url.openConnection();
	    	}

	    	conn.setRequestMethod(method);
	    	conn.setRequestProperty("User-Agent", "Opera/9.80 (Macintosh; Intel Mac OS X 10.7.0; U; en) Presto/2.9.168 Version/11.50");
	    	conn.setUseCaches(false);
	    	conn.setDoInput(true);
	    	// Output must be enabled before doRequestSJ can call getOutputStream to write its form
	    	// body.
	    	conn.setDoOutput(true);
	 	    	
	    } catch (Exception e) {
	    	// Any setup exception, such as a malformed URL, is logged and turned into a null
	    	// return.
	    	Log.d("Socall", "conection failure exception:" + e);
	    	conn = null;
	    }
	    
	    return conn;
	}
}
