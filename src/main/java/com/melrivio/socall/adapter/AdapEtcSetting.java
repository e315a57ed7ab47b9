/*
 * Shows the settings list: row 0 lists the languages, and the rows after it are on/off switches.
 * Each row position picks a key from _settingPref and reads its value from the "userPref"
 * preferences. The matching choice gets the highlight colour and the rest are white. Titles and
 * language names come from string array resources, loaded in the constructor and again in
 * notifyDataSetChanged.
 */
package com.melrivio.socall.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrivio.socall.R;

import java.util.Locale;

public class AdapEtcSetting extends BaseAdapter {
	String[] _listTitle;
	String[] _listLanguage;
	/**
	 * Parallel to the setting_language array: entry i is checked for the language name at index i.
	 * Locale strings such as "zh_CN" are cut to their first two letters ("zh") before the check,
	 * so a stored value starting with "ja" highlights index 4.
	 */
	String[] _langs = {Locale.KOREA.toString(), Locale.ENGLISH.toString(), "vi", Locale.CHINA.toString(), Locale.JAPAN.toString()};
	
	/**
	 * Preference keys by row position: row 0 reads "Language", row 1 "Push" and row 2 "Ad", so
	 * their order has to match the setting_title array.
	 */
	String[] _settingPref = {"Language", "Push", "Ad"};
	
	LayoutInflater _Inflater;
	Context _Context;

	public AdapEtcSetting(Context context) {
		_Context = context;
		_Inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_listTitle = context.getResources().getStringArray(R.array.setting_title);
		_listLanguage = context.getResources().getStringArray(R.array.setting_language);
	}

	@Override
	public int getCount() {
		return _listTitle.length;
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
	public void notifyDataSetChanged() {
		// Both arrays are read again before the rows rebind, so the text follows whatever the
		// context's resources now resolve to.
		_listTitle = _Context.getResources().getStringArray(R.array.setting_title);
		_listLanguage = _Context.getResources().getStringArray(R.array.setting_language);
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SettingWrapper wrapper;
		if (convertView == null) {
			convertView = _Inflater.inflate(R.layout.layout_etc_setting, null);
			wrapper = new SettingWrapper(convertView);
			convertView.setTag(wrapper);
		} else {
			wrapper = (SettingWrapper) convertView.getTag();
		}
		
		SharedPreferences pref = _Context.getSharedPreferences("userPref", Context.MODE_PRIVATE);
		String setting = pref.getString(_settingPref[position], "");
		
		wrapper.getTitle().setText(_listTitle[position]);
		// Row 0 is the language list and every other row is a switch. setMode runs on each bind
		// because a recycled view may last have been the other kind.
		if (position == 0) {
			wrapper.setMode(SettingWrapper.mode_list);
			
			for(int i=0; i<_listLanguage.length; i++){
				wrapper.getValue()[i].setText(_listLanguage[i]);
				
				// The stored code ("viVN") starts with the language of its entry ("vi"). The
				// highlight colour marks the chosen language.
				if(setting.startsWith(_langs[i].substring(0, 2))){
					wrapper.getValue()[i].setTextColor(0xFFFFF600);
				}else{
					wrapper.getValue()[i].setTextColor(Color.WHITE);
				}
			}
		} else {
			wrapper.setMode(SettingWrapper.mode_toggle);
			wrapper.getValue()[0].setText(_Context.getString(R.string.title_setting_on));
			
			// Only the stored value "1" counts as on. A missing key reads as "" and, like any
			// other value, highlights the off label.
			if(setting.equals("1")){
				wrapper.getValue()[0].setTextColor(0xFFFFF600);
				wrapper.getOff().setTextColor(Color.WHITE);
			}else{
				wrapper.getValue()[0].setTextColor(Color.WHITE);
				wrapper.getOff().setTextColor(0xFFFFF600);
			}
		}

		return convertView;
	}

	class SettingWrapper {
		public final static int mode_list = 0;
		public final static int mode_toggle = 1;
		
		TextView _title;
		TextView[] _value;
		TextView _slash;
		TextView _off;
		
		View _view;
		
		public SettingWrapper(View view){
			_view = view;
		}
		
		/**
		 * List mode shows all five value views. Toggle mode keeps only the first, which holds the
		 * on label, and shows it next to the slash and off views.
		 */
		public void setMode(int mode) {
			if (mode == mode_list) {
				for (int i = 0; i < 5; i++) {
					getValue()[i].setVisibility(View.VISIBLE);
				}
				getSlash().setVisibility(View.GONE);
				getOff().setVisibility(View.GONE);
			} else {
				for (int i = 0; i < 5; i++) {
					if (i == 0)
						getValue()[i].setVisibility(View.VISIBLE);
					else
						getValue()[i].setVisibility(View.GONE);
				}
				
				getSlash().setVisibility(View.VISIBLE);
				getOff().setVisibility(View.VISIBLE);
			}
		}
		
		public TextView getTitle(){
			if(_title == null){
				_title = (TextView) _view.findViewById(R.id.list_setting_title);
			}
			return _title;
		}
		
		public TextView[] getValue(){
			if(_value == null){
				_value = new TextView[5];

				_value[0] = (TextView) _view.findViewById(R.id.list_setting_value1);
				_value[1] = (TextView) _view.findViewById(R.id.list_setting_value2);
				_value[2] = (TextView) _view.findViewById(R.id.list_setting_value3);
				_value[3] = (TextView) _view.findViewById(R.id.list_setting_value4);
				_value[4] = (TextView) _view.findViewById(R.id.list_setting_value5);
			}
			return _value;
		}
		
		public TextView getSlash(){
			if(_slash == null){
				_slash = (TextView) _view.findViewById(R.id.list_setting_slash);
			}
			return _slash;
		}
		
		public TextView getOff(){
			if(_off == null){
				_off = (TextView) _view.findViewById(R.id.list_setting_off);
			}
			return _off;
		}
	}
}
