/*
 * Feeds a list view with one row per entry of the title_roaming_question string array, showing
 * each title above a text from a parallel array. The constructor loads the titles. loadData must
 * run before rows are drawn, because getView reads _Contents at the same position.
 */
package com.melrivio.socall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrivio.socall.R;

public class AdapRoamingQuestion extends BaseAdapter {
	Context _Context = null;
	LayoutInflater _Inflater = null;
	
	String[] _Titles = null;
	String[] _Contents = null;
	
	public AdapRoamingQuestion(Context context) {
		_Context = context;
		_Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_Titles = context.getResources().getStringArray(R.array.title_roaming_question);
	}
	
	public void loadData() {
		// Sized to match the titles so positions line up. Only indexes 0 to 4 are set, so the
		// title array needs at least five entries.
		_Contents = new String[_Titles.length];
		
		_Contents[0] = "+82-2-555-0100";
		_Contents[1] = "+1-213-555-0100";
		_Contents[2] = "+86-555-0100";
		_Contents[3] = "";
		_Contents[4] = "";
	}
	
	@Override
	public int getCount() {
		return _Titles.length;
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v == null) {
			v = _Inflater.inflate(R.layout.layout_etc, null);
		}
		
		TextView tvTitle = (TextView)v.findViewById(R.id.list_etc_title);
		tvTitle.setText(_Titles[pos]);
		
		TextView tvContent = (TextView)v.findViewById(R.id.list_etc_content);
		tvContent.setText(_Contents[pos]);
		
		return v;
	}
	
}
