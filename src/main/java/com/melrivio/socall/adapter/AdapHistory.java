/*
 * Shows call history entries from DataHistory as list rows. The layout, number format and icons
 * depend on ActMain.appType and on the adapter's mode. In mode_none the "free" area dials the
 * entry through FragCall; in mode_add the function icon opens a dialog that adds the number to
 * contacts; in mode_delete the same icon removes the entry. The add flow stores the chosen entry
 * in FragHistory.selectedHistory before the dialog opens, and contactsAddListener reads it back to
 * build the ActAddContact intent. refreshHistory only reloads the data, so its callers must notify
 * the list themselves.
 */
package com.melrivio.socall.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrivio.socall.ActAddContact;
import com.melrivio.socall.ActMain;
import com.melrivio.socall.FragCall;
import com.melrivio.socall.FragHistory;
import com.melrivio.socall.R;
import com.melrivio.socall.data.DataCountry;
import com.melrivio.socall.data.DataCountry.Country;
import com.melrivio.socall.data.DataHistory;
import com.melrivio.socall.data.DataHistory.History;

import java.util.ArrayList;

public class AdapHistory extends BaseAdapter
{
	public static final int mode_none = 0;
	public static final int mode_add = 1;
	public static final int mode_delete = 2;
	
	int _mode = mode_none;
	
	LayoutInflater mInflater;
	Activity mActivity;

	public ArrayList<History> mList;

	public AdapHistory (Activity activity)
	{
		mActivity = activity;
		mInflater = (LayoutInflater)mActivity.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		mList = new ArrayList<History> ();
		// Loads at construction time, so the first getCount already reflects the stored history.
		refreshHistory ();
	}

	/**
	 * Builds a fresh list by copying each element of DataHistory.getList(mActivity, true). It does
	 * not call notifyDataSetChanged.
	 */
	public void refreshHistory ()
	{
		mList = new ArrayList<History> ();
		
		ArrayList<History> list = DataHistory.getList (mActivity, true);
		for ( History history : list )
		{
			mList.add (history);
		}
	}

	@Override
	public int getCount ()
	{
		return mList.size ();
	}

	@Override
	public Object getItem (int position)
	{
		return mList.get (position);
	}

	@Override
	public long getItemId (int position)
	{
		return 0;
	}

	public int getMode ()
	{
		return _mode;
	}

	public void setMode (int mode)
	{
		this._mode = mode;
		notifyDataSetChanged ();
	}
	
	@Override
	public View getView (int position, View view, ViewGroup vg)
	{
		HistoryWrapper wrapper;

		if (view == null)
		{
			// appType 300 and 400 use their own row layout. The layout is picked only when a row
			// is inflated, so appType has to stay the same while the list is alive.
			if(ActMain.appType == 300 || ActMain.appType == 400)
			{
				view = mInflater.inflate (R.layout.layout_history_roaming, null);
			}
			else
			{
				view = mInflater.inflate (R.layout.layout_history, null);
			}
			
			wrapper = new HistoryWrapper (view);
			view.setTag (wrapper);
		}
		else
		{
			wrapper = (HistoryWrapper)view.getTag ();
		}

		final History history = mList.get (position);
		Country country = DataCountry.getCountry (mActivity, history.country);
		
		// An entry whose country is not found is shown with country 1, like a group talk entry.
		if (country == null)
		{
			country = DataCountry.getCountry (mActivity, 1);
		}

		// The flag is set only for the other app types, matching the layout chosen at inflation.
		if(ActMain.appType != 300 && ActMain.appType != 400)
		{
			wrapper.getFlag ().setImageDrawable (DataCountry.getDrawable (mActivity, country.resource_key));
		}
		
		wrapper.getName ().setText (history.name);
		
		if(ActMain.appType != 300 && ActMain.appType != 400)
		{
			// Country code 0 adds no country prefix: entries with free == 3 are shown as stored,
			// and all others get a leading "+". Any other code is placed in front of the number,
			// so code 1 with number 5551234 shows "+15551234".
			if (country.code == 0)
			{
				if (history.free == 3)
					wrapper.getNum ().setText (history.number);
				else
					wrapper.getNum ().setText ("+" + history.number);
			}
			else
			{
				wrapper.getNum ().setText ("+" + country.code + history.number);
			}
		}
		else
		{
			wrapper.getNum ().setText (history.number);
		}

		// In the 300/400 layouts the time is hidden in add and delete modes.
		if((ActMain.appType == 300 || ActMain.appType == 400)
			&& _mode != mode_none)
		{
			wrapper.getTime ().setVisibility (View.GONE);
		}
		else
		{
			wrapper.getTime ().setVisibility (View.VISIBLE);
			// Drops the last three characters of calltime, so "12:30:45" becomes "12:30". calltime
			// must therefore be at least three characters long.
			wrapper.getTime ().setText (history.calltime.subSequence (0, history.calltime.length () - 3));
		}

		if (_mode == mode_none)
		{
			wrapper.getFunc ().setVisibility (View.INVISIBLE);
			wrapper.getFree ().setVisibility (View.VISIBLE);
			if(ActMain.appType == 300 || ActMain.appType == 400)
			{
				wrapper.getFree ().setBackgroundResource (R.drawable.icon_dial);
			}
			else
			{
				// The badge background depends on history.free: values 1, 2, 3 and 4 each have
				// their own drawable, and any other value uses pay.
				if (history.free == 1)
					wrapper.getFree ().setBackgroundResource (R.drawable.free);
				else if (history.free == 2)
					wrapper.getFree ().setBackgroundResource (R.drawable.point);
				else if (history.free == 3)
					wrapper.getFree ().setBackgroundResource (R.drawable.gct);
				else if (history.free == 4)
					wrapper.getFree ().setBackgroundResource (R.drawable.callback);
				else
					wrapper.getFree ().setBackgroundResource (R.drawable.pay);
			}
			
			if (ActMain.appType == 100)
			{
				wrapper.getFunc ().setImageResource (R.drawable.ic_call);
			}
			else if(ActMain.appType == 200)
			{
				wrapper.getFunc ().setImageResource (R.drawable.ic_call_vietnam);
			}
		}
		else if (_mode == mode_add)
		{
			// The add icon is shown only when contacts is 0. Entries with any other contacts value
			// get no add icon.
			if (history.contacts == 0)
			{
				if(ActMain.appType == 100 || ActMain.appType == 300 || ActMain.appType == 400)
				{
					wrapper.getFunc ().setImageResource (R.drawable.ic_add);
				}
				else if(ActMain.appType == 200)
				{
					wrapper.getFunc ().setImageResource (R.drawable.ic_add_vietnam);
				}
				
				wrapper.getFunc ().setVisibility (View.VISIBLE);
			}
			else
			{
				wrapper.getFunc ().setVisibility (View.INVISIBLE);
			}
			wrapper.getFree ().setVisibility (View.GONE);
		}
		else
		{
			wrapper.getFunc ().setVisibility (View.VISIBLE);
			
			if(ActMain.appType == 100 || ActMain.appType == 300 || ActMain.appType == 400)
			{
				wrapper.getFunc ().setImageResource (R.drawable.ic_delete);
			}
			else if(ActMain.appType == 200)
			{
				wrapper.getFunc ().setImageResource (R.drawable.ic_delete_vietnam);
			}
				
			wrapper.getFree ().setVisibility (View.GONE);
		}

		// One listener is set per bind and checks _mode at click time. In mode_none it does
		// nothing, and the icon is hidden in that mode anyway.
		wrapper.getFunc ().setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				if (_mode == mode_add)
				{
					// The dialog listener has no link to this row, so the entry is stored in the
					// static FragHistory.selectedHistory before the dialog is shown.
					FragHistory.selectedHistory = history;
					
					AlertDialog dlg = new AlertDialog.Builder (mActivity)
										.setTitle ("연락처에 추가")
										.setItems (R.array.coutacts_status, contactsAddListener).create ();
					
					dlg.show ();
				}
				else if(_mode == mode_delete)
				{
					// Deletes the entry, reloads the list and then notifies, because
					// refreshHistory does not notify on its own.
					DataHistory.getInstance (mActivity).delete (history);
					refreshHistory ();
					notifyDataSetChanged ();
				}
			}
		});

		// Dial action. The free area is visible only in mode_none. The 300/400 types pass only
		// contacts and number, while the others also pass the free type and the country.
		wrapper.getFree ().setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				if(ActMain.appType == 300 || ActMain.appType == 400)
				{
					FragCall.makeRoamingCall (mActivity, history.contacts, history.number);
				}
				else
				{
					FragCall.makeCall (mActivity, history.free, history.country, history.contacts, history.number);
				}				
			}
		});
		
		return view;
	}

	private DialogInterface.OnClickListener contactsAddListener = new DialogInterface.OnClickListener ()
	{
		@Override
		public void onClick (DialogInterface dialog, int which)
		{
			dialog.dismiss ();

			// Dialog item 0 makes the extra key "wired" and any other item makes it "wireless".
			// The number is sent under that key together with the country.
			String phoneType = "";

			if (which == 0)
			{
				phoneType = "wired";
			}
			else
			{
				phoneType = "wireless";
			}

			Intent addIntent = new Intent (mActivity, ActAddContact.class);
			addIntent.putExtra ("country", FragHistory.selectedHistory.country);
			addIntent.putExtra (phoneType, FragHistory.selectedHistory.number);
			// The result comes back to the activity under FragHistory.requestAddContact.
			mActivity.startActivityForResult (addIntent, FragHistory.requestAddContact);
		}
	};
	
	/**
	 * Holds each row's child views and looks each one up only on first use. In the 300/400 layouts
	 * getFlag is never called.
	 */
	public static class HistoryWrapper
	{
		ImageView _flag = null;
		TextView _name = null;
		TextView _num = null;
		ImageView _func = null;
		TextView _time = null;
		RelativeLayout _free = null;

		View _view;

		public HistoryWrapper (View view)
		{
			_view = view;
		}

		public ImageView getFlag ()
		{
			if (_flag == null)
			{
				_flag = (ImageView)_view.findViewById (R.id.list_history_flag);
			}

			return _flag;
		}

		public TextView getName ()
		{
			if (_name == null)
			{
				_name = (TextView)_view.findViewById (R.id.list_history_name);
			}

			return _name;
		}

		public TextView getNum ()
		{
			if (_num == null)
			{
				_num = (TextView)_view.findViewById (R.id.list_history_num);
			}

			return _num;
		}

		public ImageView getFunc ()
		{
			if (_func == null)
			{
				_func = (ImageView)_view.findViewById (R.id.list_history_func);
			}

			return _func;
		}

		public TextView getTime ()
		{
			if (_time == null)
			{
				_time = (TextView)_view.findViewById (R.id.list_history_time);
			}

			return _time;
		}

		public RelativeLayout getFree ()
		{
			if (_free == null)
			{
				_free = (RelativeLayout)_view.findViewById (R.id.list_history_free);
			}

			return _free;
		}
	}
}
