/*
 * Shows a product picker that is either collapsed to one row for the selected product or expanded
 * to every product in productList. productList must be set from outside before the list is drawn;
 * until then the count is zero. expand opens the full list, and select records the chosen index
 * and collapses the list again. Both trigger a redraw.
 */
package com.melrivio.socall.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrivio.socall.R;
import com.melrivio.socall.data.DataProduct;

public class AdapProduct extends BaseAdapter
{
	boolean _expanded;
	int _selProduct;

	Context _Context;
	LayoutInflater _Inflater;
	
	/**
	 * Keyed by product index. The collapsed row looks up _selProduct as a key, while expanded rows
	 * map positions to keys through keyAt.
	 */
	public SparseArray<DataProduct.Product> productList;
	
	public AdapProduct (Context ctx, int selprod, boolean exp)
	{
		_selProduct = selprod;
		_expanded = exp;
		_Context = ctx;
		_Inflater = (LayoutInflater)_Context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount ()
	{
		// A null list gives 0 rows, an expanded list gives one row per product, and a collapsed
		// list always gives 1 row.
		return (productList == null ? 0 : _expanded ? productList.size () : 1);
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
	public View getView (int position, View view, ViewGroup parent)
	{
		ProductWrapper wrapper;
		if (view == null)
		{
			view = _Inflater.inflate (R.layout.layout_product, null);
			wrapper = new ProductWrapper (view);
			view.setTag (wrapper);
		}
		else
		{
			wrapper = (ProductWrapper)view.getTag ();
		}
		
		if (_expanded)
		{
			DataProduct.Product product = productList.get (productList.keyAt (position));
			wrapper.getFlag ().setImageDrawable (product.getDrawable (_Context));
			wrapper.getName ().setText (product.name);
			// Only the product whose index equals _selProduct gets the filled circle; every other
			// row gets the empty one.
			if (product.index == _selProduct)
			{
				wrapper.getSelect ().setImageResource (R.drawable.circle_on);
			}
			else
			{
				wrapper.getSelect ().setImageResource (R.drawable.circle_off);
			}
		}
		else
		{
			// Collapsed row: the stored selection is looked up as a key, so _selProduct must be a
			// key present in productList.
			DataProduct.Product product = productList.get (_selProduct);
			wrapper.getFlag ().setImageDrawable (product.getDrawable (_Context));
			wrapper.getName ().setText (product.name);
			// A down arrow replaces the selection circle in the collapsed row.
			wrapper.getSelect ().setImageResource (R.drawable.icon_downarrow); 
		}
		
		return view;
	}
	
	class ProductWrapper
	{
		ImageView _flag;
		TextView _name;
		ImageView _select;
		
		View _view;
		
		public ProductWrapper (View view)
		{
			_view = view;
		}
		
		public ImageView getFlag ()
		{
			if (_flag == null)
			{
				_flag = (ImageView)_view.findViewById (R.id.product_country);
			}
			
			return _flag;
		}
		
		public TextView getName ()
		{
			if (_name == null)
			{
				_name = (TextView)_view.findViewById (R.id.product_name);
			}
			
			return _name;
		}
		
		public ImageView getSelect ()
		{
			if (_select == null)
			{
				_select = (ImageView)_view.findViewById (R.id.product_select);
			}
			
			return _select;
		}
	}
	
	public boolean isExpanded ()
	{
		return _expanded;
	}
	
	public void expand ()
	{
		_expanded = true;
		notifyDataSetChanged ();
	}
	
	/**
	 * Selecting also collapses the list, so the next draw shows only the chosen product.
	 */
	public void select (int index)
	{
		_selProduct = index;
		_expanded = false;
		notifyDataSetChanged ();
	}
}
