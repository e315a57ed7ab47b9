/*
 * Shows the user's phone number and point balance as title/content rows. Titles come from a string
 * array resource, and contents are filled only by loadData, which must run before the list is
 * drawn. The number comes from the userPref preferences or, when none is stored there, from the
 * telephony line number. Any leading country code is then removed, and for every ISO except "kr"
 * the number is shown as "+code" followed by the rest.
 */
package com.melrivio.socall.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrivio.socall.R;
import com.melrivio.socall.data.DataCountry;

public class AdapMyInfo extends BaseAdapter
{
	Context _Context;
	LayoutInflater _Inflater;
	String [] _Titles;
	String [] _Contents;
	
	public AdapMyInfo (Context context)
	{
		_Context = context;
		_Inflater = (LayoutInflater)_Context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		_Titles = context.getResources ().getStringArray (R.array.title_my_info);
	}
	
	public void loadData ()
	{
		// The array is sized to the titles, but only the first two entries are filled here.
		_Contents = new String [_Titles.length];
		SharedPreferences pref = _Context.getSharedPreferences ("userPref", Context.MODE_PRIVATE);
		TelephonyManager tm = (TelephonyManager)_Context.getSystemService (Context.TELEPHONY_SERVICE);
		
		String iso = pref.getString ("countryIso", null);
		DataCountry.Country country = DataCountry.fromISO (_Context, iso);
		String num = pref.getString ("phoneNumber", "");
		
		if (num == null || num.length () < 1)
		{
			try
			{
				num = tm.getLine1Number ();
				// "+821012345678" becomes "01012345678" here, and the next lines keep it that way.
				// A number starting "82" without "+" has those two digits turned into "0". A
				// number shorter than two characters throws and falls into the catch.
				num = num.replace("+82", "0");
				String strNum = num.substring(2, num.length());
				String prefix = num.substring(0, 2).replace("82", "0");
				num = prefix + strNum;
				
				// Outside "kr", leading zeros are removed, so "01012345678" becomes "1012345678".
				if (!iso.equalsIgnoreCase ("kr"))
					while (num.startsWith ("0"))
						num = num.substring (1);
			}
			catch (Exception e)
			{
				// No line number either: only the country code is shown.
				num = "";
			}
		}
				
		// Leading digits equal to the country code are removed so the prefix is not doubled. With
		// code 1, "15551234" becomes "5551234" and is then shown as "+15551234".
		String strCode = "" + country.code;
		if(num.startsWith(strCode))
			num = num.substring(strCode.length());
		
		if (!iso.equalsIgnoreCase ("kr"))
			_Contents[0] = "+" + strCode + num;
		else
			_Contents[0] = num;
		
		// Second row: the point label, then CurPoints (0 when absent), then "p". For example, 1200
		// points show the label followed by "1200p".
		_Contents[1] = String.format ("%s%dp", _Context.getString (R.string.content_my_info_point), pref.getInt ("CurPoints", 0));
	}
	
	@Override
	public int getCount ()
	{
		return _Titles.length;
	}

	@Override
	public Object getItem (int position)
	{
		return null;
	}

	@Override
	public long getItemId (int id)
	{
		return 0;
	}

	@Override
	public View getView (int position, View view, ViewGroup list)
	{
		if (view == null)
		{
			view = _Inflater.inflate (R.layout.layout_etc, null);
		}
		
		TextView title = (TextView)view.findViewById (R.id.list_etc_title);
		title.setText (_Titles [position]);
		
		TextView content = (TextView)view.findViewById (R.id.list_etc_content);
		content.setText (_Contents [position]);
		
		return view;
	}
}
