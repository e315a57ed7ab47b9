/*
 * Builds an invite list from the device call log and lets the user tick which people to invite.
 * The constructor reads names and numbers newest first, keeps one entry per number and drops
 * entries without a name or with short numbers. It then copies the map keys into an array that
 * fixes the row order. The static selectAll flag overrides each entry's own check: while it is
 * true, every row shows as checked and getInviteList returns every entry. Unticking any row clears
 * selectAll, and the list then redraws from each entry's own flag.
 */
package com.melrivio.socall.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melrivio.socall.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapInvite extends BaseAdapter
{
	/**
	 * Static, so every instance shares it and it keeps its value from one adapter to the next. It
	 * starts as true.
	 */
	public static boolean selectAll = true;
	
	Context _Context;
	LayoutInflater _Inflater;
	HashMap<String, CallHistory> _inviteList;
	Object[] _keys;
	
	public AdapInvite (Context ctx)
	{
		_inviteList = new HashMap<String, CallHistory> ();
		_Context = ctx;
		_Inflater = (LayoutInflater)_Context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		
		String [] proj = {CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER};
		Cursor c = _Context.getContentResolver ().query (CallLog.Calls.CONTENT_URI, proj, null, null, CallLog.Calls.DATE + " DESC");
		c.moveToFirst ();
		while (!c.isAfterLast ())
		{
			String name = c.getString (0);
			String num = c.getString (1);
			
			// Skips rows with no cached name, numbers of three characters or fewer, and numbers
			// already kept. Rows arrive newest first, so a number keeps the name from its most
			// recent call.
			if (name == null || name.length () <= 0 || num.length () <= 3 || _inviteList.containsKey (num))
			{
				c.moveToNext ();
				continue;
			}
			
			CallHistory call = new CallHistory ();
			call.name = name;
			call.num = num;
			call.check = false;
			
			_inviteList.put (call.num, call);
			c.moveToNext ();
		}
		c.close ();
		
		// HashMap iteration order is unspecified, so rows are neither sorted nor in call-log
		// order. Each position indexes into this array.
		_keys = _inviteList.keySet ().toArray ();
	}
	
	@Override
	public int getCount ()
	{
		return _keys.length;
	}

	@Override
	public Object getItem (int position)
	{
		return null;
	}

	@Override
	public long getItemId (int position)
	{
		return 0;
	}

	@Override
	public View getView (int position, View view, ViewGroup group)
	{
		InviteWrapper wrapper;
		
		if (view == null)
		{
			view = _Inflater.inflate (R.layout.layout_invite, null);
			wrapper = new InviteWrapper (view);
			view.setTag (wrapper);
		}
		else
		{
			wrapper = (InviteWrapper)view.getTag ();
		}
		
		final CallHistory call = _inviteList.get (_keys [position]);
		wrapper.getName ().setText (call.name);
		
		// The listener is attached before setChecked. That way the change fired on a recycled
		// check box updates this row's entry and not the entry of the row it showed before.
		final OnCheckedListener listener = new OnCheckedListener (call);
		wrapper.getCheck ().setOnCheckedChangeListener (listener.listener);
		
		if (selectAll || call.check)
		{
			wrapper.getCheck ().setChecked (true);
		}
		else
		{
			wrapper.getCheck ().setChecked (false);
		}
		
		return view;
	}

	public ArrayList<CallHistory> getInviteList ()
	{
		ArrayList<CallHistory> list = new ArrayList<CallHistory> ();
		
		for (int i = 0; i < _keys.length; i ++)
		{
			CallHistory h = _inviteList.get (_keys [i]);
			// Follows the same rule as the check boxes: while selectAll is true, every entry is
			// returned.
			if (selectAll || h.check)
			{
				list.add (h);
			}
		}
		
		return list;
	}
	
	class InviteWrapper
	{
		TextView _name;
		CheckBox _check;
		
		View _view;
		
		public InviteWrapper (View view)
		{
			_view = view;
		}
		
		public TextView getName ()
		{
			if (_name == null)
			{
				_name = (TextView)_view.findViewById (R.id.list_invite_name);
			}
			
			return _name;
		}
		
		public CheckBox getCheck ()
		{
			if (_check == null)
			{
				_check = (CheckBox)_view.findViewById (R.id.list_invite_check);
			}
			
			return _check;
		}
	}
	
	public class CallHistory
	{
		public String name, num;
		public boolean check;
	}
	
	class OnCheckedListener
	{
		public CallHistory history;
		public CompoundButton.OnCheckedChangeListener listener;
		
		public OnCheckedListener (CallHistory h)
		{
			history = h;
			listener = new CompoundButton.OnCheckedChangeListener ()
			{
				@Override
				public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
				{
					// An entry's own flag is set only while selectAll is off. While selectAll is
					// on, every change clears the flag.
					if (!selectAll && isChecked)
					{
						history.check = true;
					}
					else
					{
						history.check = false;
					}
					
					// Unticking a row while selectAll is on switches selectAll off. Every flag was
					// cleared while selectAll was on, so after the redraw all rows show unchecked;
					// with 5 rows all ticked, unticking one leaves all 5 unticked.
					if (isChecked == false && selectAll)
					{
						selectAll = false;
						notifyDataSetChanged ();
					}
				}
			};
		}
	}
}
