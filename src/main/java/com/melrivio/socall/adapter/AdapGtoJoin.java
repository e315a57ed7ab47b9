/*
 * Feeds the rooms stored in DataGto into a list and turns each row's right-hand icon into a call,
 * edit or delete action, depending on the current mode. The list is read at construction and again
 * by updateList. Both setMode and updateList call notifyDataSetChanged, so visible rows redraw
 * with the new icon and click behaviour. An empty list still reports one row, which getView fills
 * with the empty message instead of room details. Row views are reused through a GtoWrapper kept
 * in each view's tag.
 */
package com.melrivio.socall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrivio.socall.ActGtoJoin;
import com.melrivio.socall.ActGtoJoinList;
import com.melrivio.socall.ActMain;
import com.melrivio.socall.R;
import com.melrivio.socall.data.DataGto;

import java.util.ArrayList;

public class AdapGtoJoin extends BaseAdapter
{
	/**
	 * Row modes. _mode holds one of these values and decides both the icon drawn in getView and
	 * what a click on that icon does.
	 */
	public static final int mode_none = 0;
	public static final int mode_edit = 1;
	public static final int mode_delete = 2;
	
	int _mode;
	LayoutInflater _Inflater;
	ActGtoJoinList _Activity;
	/**
	 * Rooms read from DataGto. updateList replaces the whole list; it is never edited in place.
	 */
	ArrayList<DataGto.Gto> mList;
	
	public AdapGtoJoin (ActGtoJoinList activity)
	{
		_Activity = activity;
		_Inflater = (LayoutInflater)_Activity.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		_mode = mode_none;	
		mList = DataGto.getList (_Activity);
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
	
	public void updateList ()
	{
		mList = DataGto.getList (_Activity);
		notifyDataSetChanged ();
	}

	@Override
	public int getCount ()
	{
		// Reports 1 for an empty list, so the list still draws a single row carrying the empty
		// message. For example, 0 rooms give a count of 1 and 3 rooms give 3.
		return (mList.size () == 0) ? 1 : mList.size ();
	}

	@Override
	public DataGto.Gto getItem (int pos)
	{
		// Returns null for that placeholder row, so callers must check the item before using it.
		return (mList.size () == 0) ? null : mList.get (pos);
	}

	@Override
	public long getItemId (int id)
	{
		return 0;
	}

	@Override
	public View getView (int position, View view, ViewGroup parent)
	{
		GtoWrapper wrapper;
		
		if (view == null)
		{
			// The row is inflated without a parent and then tagged with its wrapper, so a recycled
			// view can skip the child lookups.
			view = _Inflater.inflate (R.layout.layout_gto_join, null);
			wrapper = new GtoWrapper (view);
			view.setTag (wrapper);
		}
		else
		{
			wrapper = (GtoWrapper)view.getTag ();
		}

		// Placeholder row: hide the room details and time and show the empty text. A recycled row
		// can come from either branch, so each branch sets the visibility of the views it relies
		// on.
		if (mList.size () == 0)
		{
			wrapper.getLayout ().setVisibility (View.INVISIBLE);
			wrapper.getTime ().setVisibility (View.INVISIBLE);
			wrapper.getEmpty ().setVisibility (View.VISIBLE);
		}
		else
		{
			final DataGto.Gto gto = mList.get (position);
			wrapper.getLayout ().setVisibility (View.VISIBLE);
			wrapper.getName ().setText ("Room Name : " + gto.name);
			wrapper.getNum ().setText ("Room Number : " + gto.num);
			wrapper.getPass ().setText ("Room Pass Code : " + gto.pass);
			wrapper.getTime ().setVisibility (View.VISIBLE);
			wrapper.getTime ().setText (gto.time);
			wrapper.getEmpty ().setVisibility (View.INVISIBLE);
			
			// In mode_none the call icon is set for every appType. The edit and delete icons are
			// chosen only for appType 100 or 200, and other values leave the image unchanged.
			if (_mode == mode_none)
			{
				wrapper.getCall ().setImageResource (R.drawable.gto_call);
			}
			else if (ActMain.appType == 100)
			{ 
				if (_mode == mode_edit)
				{
					wrapper.getCall ().setImageResource (R.drawable.ic_edit);
				}
				else if (_mode == mode_delete)
				{
					wrapper.getCall ().setImageResource (R.drawable.ic_delete);
				}
			}
			else if (ActMain.appType == 200)
			{
				if (_mode == mode_edit)
				{
					wrapper.getCall ().setImageResource (R.drawable.ic_edit_vietnam);
				}
				else if (_mode == mode_delete)
				{
					wrapper.getCall ().setImageResource (R.drawable.ic_delete_vietnam);
				}
			}
			// A new listener is set on every bind and captures this row's room. Because _mode is
			// read at click time, a mode change made after binding still takes effect.
			wrapper.getCall ().setOnClickListener (new View.OnClickListener ()
			{
				@Override
				public void onClick (View v)
				{
					if (_mode == mode_none)
					{
						_Activity.gctJoin (gto);
					}
					else if (_mode == mode_edit)
					{	
						// Edit passes only the room's rowid, under the key "gto". The result comes
						// back to the activity under requestGtoJoinEdit.
						Intent addIntent = new Intent (_Activity, ActGtoJoin.class);
						addIntent.putExtra ("gto", gto.rowid);
						_Activity.startActivityForResult (addIntent, ActGtoJoinList.requestGtoJoinEdit);
					}
					else if (_mode == mode_delete)
					{	
						// Delete removes the room from storage and then reloads the whole list,
						// and that reload also redraws the rows.
						DataGto.getInstance (_Activity).deleteGto (gto);
						updateList ();
					}
				}
			});
		}

		return view;
	}

	/**
	 * Looks up each child view on first request and keeps it, so findViewById runs at most once
	 * per child for a reused row view.
	 */
	class GtoWrapper
	{
		LinearLayout _layout;
		TextView _name;
		TextView _num;
		TextView _pass;
		TextView _time;
		ImageView _call;
		TextView _empty;
		
		View _view;

		public GtoWrapper (View view)
		{
			_view = view;
		}

		public LinearLayout getLayout ()
		{
			if (_layout == null)
			{
				_layout = (LinearLayout)_view.findViewById (R.id.list_gto_join_layout);
			}

			return _layout;
		}

		public TextView getName ()
		{
			if (_name == null)
			{
				_name = (TextView)_view.findViewById (R.id.list_gto_join_name);
			}

			return _name;
		}

		public TextView getNum ()
		{
			if (_num == null)
			{
				_num = (TextView)_view.findViewById (R.id.list_gto_join_num);
			}

			return _num;
		}

		public TextView getPass ()
		{
			if (_pass == null)
			{
				_pass = (TextView)_view.findViewById (R.id.list_gto_join_pass);
			}

			return _pass;
		}

		public TextView getTime ()
		{
			if (_time == null)
			{
				_time = (TextView)_view.findViewById (R.id.list_gto_join_time);
			}

			return _time;
		}

		public TextView getEmpty ()
		{
			if (_empty == null)
			{
				_empty = (TextView)_view.findViewById (R.id.list_gto_join_empty);
			}

			return _empty;
		}
		
		public ImageView getCall ()
		{
			if (_call == null)
			{
				_call = (ImageView)_view.findViewById (R.id.list_gto_join_call);
			}

			return _call;
		}
	}
}
