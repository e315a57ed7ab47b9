/*
 * Lists each stored product with its connection number, plus one extra last row that shows a
 * balance-check code kept in the "userPref" shared preferences under "productPointCall". Products
 * come from DataProduct.getList once, in the constructor, and getView binds each row. While the
 * static editMode is set, every row shows an edit icon that opens a dialog. Confirming a product's
 * dialog writes through setConnectionNumber to DataProduct, and confirming the last row's dialog
 * writes the preference. Both then call notifyDataSetChanged so the rows are bound again.
 */
package com.melrivio.socall.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrivio.socall.R;
import com.melrivio.socall.data.DataProduct;
import com.melrivio.socall.data.DataProduct.Product;

public class AdapEtcNamyangNumber extends BaseAdapter {
	LayoutInflater _Inflater;
	Context _Context;
	/**
	 * Static, so one flag serves every instance. Rows only pick up a change when getView runs
	 * again, so callers need to refresh the list after setting it.
	 */
	public static boolean editMode = false;
	SparseArray<Product> _Products;

	public AdapEtcNamyangNumber(Context context) {
		_Context = context;
		_Inflater = (LayoutInflater) _Context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_Products = DataProduct.getList(_Context);
	}
	
	/**
	 * One more than the number of products, for the trailing code row. With no products the count
	 * is 1 and that row sits at position 0.
	 */
	public int getCount() {
		return _Products.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Position is an index into the SparseArray, not a key. keyAt(position) gives the key at that
	 * index in ascending key order, then get fetches the product. A position at or past size(),
	 * such as the trailing code row, returns null.
	 */
	public Product getProduct(int position){
		if(_Products == null || position >= _Products.size()) return null;
		return _Products.get(_Products.keyAt(position));
	}
	
	/**
	 * Changes the product object held in this adapter's list, then passes it to updateProduct to
	 * be stored, so the next bind shows the new number without reloading the list.
	 */
	public void setConnectionNumber(int position, String number){
		Product product = getProduct(position);
		product.connection_num = number;
		DataProduct.getInstance(_Context).updateProduct(product);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NumberWrapper wrapper;
		if (convertView == null) {
			convertView = _Inflater.inflate(
					R.layout.layout_etc_namyang, null);
			wrapper = new NumberWrapper(convertView);
			convertView.setTag(wrapper);
		} else {
			wrapper = (NumberWrapper) convertView.getTag();
		}
		
		// Positions 0 to size()-1 are products, and the position equal to size() is the code row.
		if(position == getCount() - 1){
			final SharedPreferences pref = _Context.getSharedPreferences("userPref", Context.MODE_PRIVATE);
			// Read on every bind. When the key is absent, the fixed fallback string is shown and
			// is also used to prefill the dialog.
			final String productPointCall = pref.getString("productPointCall", "666");
			
			wrapper.getTitle().setText("잔액조회 코드(중국 China B/한국 KoreaB)");
			wrapper.getNumber().setText(productPointCall);
			
			if(editMode){
				wrapper.getEdit().setVisibility(View.VISIBLE);
			}else{
				wrapper.getEdit().setVisibility(View.INVISIBLE);
			}
			
			// The listener is set on every bind because rows are recycled, and a view that last
			// showed a product must stop editing that product.
			wrapper.getEdit().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(_Context);    
			    	alert.setTitle("잔액조회 코드");
			    	alert.setMessage("Input Connection Number");
			    	 
			    	final EditText input = new EditText(_Context);
			    	input.setText(productPointCall);
			    	alert.setView(input);
			    
			    	alert.setPositiveButton(R.string.title_dialog_okay, new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int whichButton) {
			    	    	// commit() writes at once on this thread. Whatever text is entered is
			    	    	// stored as is, including an empty string. The row is bound again, so
			    	    	// its text and the next dialog read the new code.
			    	    	Editor edit = pref.edit();
			    	    	edit.putString("productPointCall", input.getText().toString());
			    	    	edit.commit();
			    	    	AdapEtcNamyangNumber.this.notifyDataSetChanged();
			    	    	dialog.dismiss();    
			    	    }
			    	});
			    
			    	alert.setNegativeButton(R.string.title_dialog_cancel, new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int whichButton) {
			    	    	dialog.dismiss();    
			    	    }
			    	 });
			    	alert.show();
				}
			});
			
		}else{
			final Product product = _Products.get(_Products.keyAt(position));
			// Captured for the dialog. On confirm, setConnectionNumber looks the product up again
			// by this index rather than using the captured object.
			final int index = position;
			
			wrapper.getTitle().setText(product.name);
			wrapper.getNumber().setText(product.connection_num);
			
			if(editMode){
				wrapper.getEdit().setVisibility(View.VISIBLE);
			}else{
				wrapper.getEdit().setVisibility(View.INVISIBLE);
			}
			
			wrapper.getEdit().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(_Context);    
			    	alert.setTitle(product.name);
			    	alert.setMessage("Input Connection Number");
			    	 
			    	final EditText input = new EditText(_Context);
			    	input.setText(product.connection_num);
			    	alert.setView(input);
			    
			    	alert.setPositiveButton(R.string.title_dialog_okay, new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int whichButton) {
			    			AdapEtcNamyangNumber.this.setConnectionNumber(index, input.getText().toString());
			    			AdapEtcNamyangNumber.this.notifyDataSetChanged();
			    	    	dialog.dismiss();    
			    	    }
			    	});
			    
			    	alert.setNegativeButton(R.string.title_dialog_cancel, new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int whichButton) {
			    	    	dialog.dismiss();    
			    	    }
			    	 });
			    	alert.show();
				}
			});
		}

		return convertView;
	}
	
	/**
	 * Holds one row's views. Each is found with findViewById on first use and reused for later
	 * binds of the same recycled view.
	 */
	class NumberWrapper{
		TextView _title;
		TextView _number;
		ImageView _edit;
		
		View _view;
		
		public NumberWrapper(View view){
			_view = view;
		}
		
		public TextView getTitle(){
			if(_title == null){
				_title = (TextView) _view.findViewById(R.id.product_number_title);
			}
			return _title;
		}
		
		public TextView getNumber(){
			if(_number == null){
				_number = (TextView) _view.findViewById(R.id.product_number);
			}
			return _number;
		}
		
		public ImageView getEdit(){
			if(_edit == null){
				_edit = (ImageView) _view.findViewById(R.id.product_number_edit);
			}
			return _edit;
		}
	}
}
