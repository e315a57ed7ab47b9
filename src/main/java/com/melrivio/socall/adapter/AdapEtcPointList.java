/*
 * Shows the entries of the static pointList, one row per entry with date, point and type text. The
 * list is assigned outside this class and shared by every instance, so callers set it and then
 * call notifyDataSetChanged to rebuild the rows.
 */
package com.melrivio.socall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrivio.socall.R;

import java.util.ArrayList;

public class AdapEtcPointList extends BaseAdapter {
	public static ArrayList<EtcPointList> pointList;
	LayoutInflater _Inflater;
	Context _Context;
	
	public AdapEtcPointList(Context context) {
		_Context = context;
		_Inflater = (LayoutInflater) _Context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * A null list counts as empty, so the view can be attached before any data has been set.
	 */
	public int getCount() {
		return pointList == null ? 0 : pointList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PointWrapper wrapper;
		if (convertView == null) {
			convertView = _Inflater.inflate(R.layout.layout_etc_pointlist, null);
			wrapper = new PointWrapper(convertView);
			convertView.setTag(wrapper);
		} else {
			wrapper = (PointWrapper) convertView.getTag();
		}
		EtcPointList point = pointList.get(position);
		wrapper.getDate().setText(point.date);
		wrapper.getPoint().setText(point.point);
		wrapper.getType().setText(point.type);
		
		return convertView;
	}
	
	/**
	 * Plain holder for one row. All three values are strings and are shown as they are, with no
	 * formatting.
	 */
	public static class EtcPointList{
		public String date;
		public String point;
		public String type;
	}
	
	/**
	 * Looks each TextView up on first use and keeps it for later binds of the recycled row.
	 */
	class PointWrapper{
		TextView _date;
		TextView _point;
		TextView _type;
		
		View _view;
		
		public PointWrapper(View view){
			_view = view;
		}
		
		public TextView getDate(){
			if(_date == null){
				_date = (TextView) _view.findViewById(R.id.list_etc_pointlist_value1);
			}
			return _date;
		}
		
		public TextView getPoint(){
			if(_point == null){
				_point = (TextView) _view.findViewById(R.id.list_etc_pointlist_value2);
			}
			return _point;
		}
		
		public TextView getType(){
			if(_type == null){
				_type = (TextView) _view.findViewById(R.id.list_etc_pointlist_value3);
			}
			return _type;
		}
	}
}
