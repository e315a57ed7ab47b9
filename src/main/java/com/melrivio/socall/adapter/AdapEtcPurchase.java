/*
 * Shows purchase entries from the static purchaseList, one row each with date, point amount and
 * type. The list is assigned outside this class and shared by every instance. After changing it,
 * callers call notifyDataSetChanged to rebind the rows.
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

public class AdapEtcPurchase extends BaseAdapter {
	public static ArrayList<PurchaseData> purchaseList;

	LayoutInflater mInflater;
	Context mContext;

	public AdapEtcPurchase(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A null list gives zero rows instead of failing.
	 */
	@Override
	public int getCount() {
		return purchaseList == null ? 0 : purchaseList.size();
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
		PurchaseWrapper wrapper;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.layout_etc_purchase, null);
			wrapper = new PurchaseWrapper(convertView);
			convertView.setTag(wrapper);
		} else {
			wrapper = (PurchaseWrapper) convertView.getTag();
		}
		
		PurchaseData data = purchaseList.get(position);
		wrapper.getDate().setText(data.date);
		// point is an int, so appending an empty string turns it into text: 1500 shows as "1500".
		// Passed alone, the int would go to the setText overload that takes a string resource id.
		wrapper.getPoint().setText(data.point + "");
		wrapper.getType().setText(data.type);

		return convertView;
	}
	
	public static class PurchaseData{
		public int point;
		public String date;
		public String type;
	}

	/**
	 * Finds each TextView lazily and reuses it for every later bind of the same row view.
	 */
	class PurchaseWrapper {
		TextView _date;
		TextView _point;
		TextView _type;
		
		View _view;
		
		public PurchaseWrapper(View view){
			_view = view;
		}
		
		public TextView getDate(){
			if(_date == null){
				_date = (TextView) _view.findViewById(R.id.list_etc_purchase_value1);
			}
			return _date;
		}
		
		public TextView getPoint(){
			if(_point == null){
				_point = (TextView) _view.findViewById(R.id.list_etc_purchase_value2);
			}
			return _point;
		}
		
		public TextView getType(){
			if(_type == null){
				_type = (TextView) _view.findViewById(R.id.list_etc_purchase_value3);
			}
			return _type;
		}
	}
}
