/*
 * Shows one row per stored product, with radio buttons for its delay value, and stores a new delay
 * when a button is tapped. Products come once from DataProduct.getList. getView checks the button
 * that matches the product's current delay. Each button's click listener passes its own delay
 * value to setOptionChange, which changes the product in the list and writes it with updateDelay.
 */
package com.melrivio.socall.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melrivio.socall.R;
import com.melrivio.socall.data.DataProduct;
import com.melrivio.socall.data.DataProduct.Product;

public class AdapEtcNamyangSetting extends BaseAdapter {
	LayoutInflater mInflater;
	Context mContext;
	
	SparseArray<Product> _Products;
	
	public AdapEtcNamyangSetting(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_Products = DataProduct.getList(mContext);
	}

	@Override
	public int getCount() {
		return _Products.size();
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
		SettingWrapper wrapper;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.layout_namyang_setting, null);
			wrapper = new SettingWrapper(convertView);
			convertView.setTag(wrapper);
		} else {
			wrapper = (SettingWrapper) convertView.getTag();
		}
		
		// keyAt(position) turns the row position into a SparseArray key, taken in ascending key
		// order, and get returns that key's product.
		final Product product = _Products.get(_Products.keyAt(position));
		wrapper.getName().setText(product.name);
		
		// Only delay values 1, 2, 4, 5 and 6 have a button, mapped in order to
		// setting_free_value1..5. Any other value clears the check a recycled row kept.
		switch(product.delay){
		case 1:
			wrapper.getOption().check(R.id.setting_free_value1);
			break;
		case 2:
			wrapper.getOption().check(R.id.setting_free_value2);
			break;
		case 4:
			wrapper.getOption().check(R.id.setting_free_value3);
			break;
		case 5:
			wrapper.getOption().check(R.id.setting_free_value4);
			break;
		case 6:
			wrapper.getOption().check(R.id.setting_free_value5);
			break;
		default:
			wrapper.getOption().clearCheck();
			break;
		}
		
		// Listeners are replaced on every bind since rows are recycled, and each closure holds
		// this row's product, so a tap updates the product now shown. The delays passed here (1,
		// 2, 4, 5, 6) match the buttons the switch above checks, so a tapped button stays in step
		// with the stored value.
		final RadioGroup option = wrapper.getOption();
		wrapper.getSec2().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOptionChange(option, product, 1);
			}
		});
		
		
		wrapper.getSec4().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOptionChange(option, product, 2);
			}
		});
		
		wrapper.getSec8().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOptionChange(option, product, 4);
			}
		});
		
		wrapper.getSec10().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOptionChange(option, product, 5);
			}
		}); 
		
		wrapper.getSec12().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOptionChange(option, product, 6);
			}
		}); 
		return convertView;
	}
	
	/**
	 * Mutates the product in place so the next bind checks the same button. updateDelay runs only
	 * when the value differs, so tapping delay 4 on a product already at 4 writes nothing.
	 */
	void setOptionChange(RadioGroup option, Product product, int delay){
		if(product.delay != delay){
			product.delay = delay;
			
			DataProduct.getInstance(mContext).updateDelay(product);
		}
	}
	
	/**
	 * Caches one row's views. Each getter looks its view up once with findViewById and returns the
	 * same reference afterwards.
	 */
	class SettingWrapper{
		TextView _name;
		RadioGroup _option;
		RadioButton _sec2;
		RadioButton _sec4;
		RadioButton _sec8;
		RadioButton _sec10;
		RadioButton _sec12;
		
		View _view;
		
		public SettingWrapper(View view){
			_view = view;
		}
		
		public TextView getName(){
			if(_name == null){
				_name = (TextView) _view.findViewById(R.id.setting_title_free);
			}
			return _name;
		}
		
		public RadioGroup getOption(){
			if(_option == null){
				_option = (RadioGroup) _view.findViewById(R.id.namyang_setting_value);
			}
			return _option;
		}
		
		public RadioButton getSec2(){
			if(_sec2 == null){
				_sec2 = (RadioButton) _view.findViewById(R.id.setting_free_value1);
			}
			return _sec2;
		}
		
		public RadioButton getSec4(){
			if(_sec4 == null){
				_sec4 = (RadioButton) _view.findViewById(R.id.setting_free_value2);
			}
			return _sec4;
		}
		
		public RadioButton getSec8(){
			if(_sec8 == null){
				_sec8 = (RadioButton) _view.findViewById(R.id.setting_free_value3);
			}
			return _sec8;
		}
		
		public RadioButton getSec10(){
			if(_sec10 == null){
				_sec10 = (RadioButton) _view.findViewById(R.id.setting_free_value4);
			}
			return _sec10;
		}
		
		public RadioButton getSec12(){
			if(_sec12 == null){
				_sec12 = (RadioButton) _view.findViewById(R.id.setting_free_value5);
			}
			return _sec12;
		}
	}
}
