/*
 * Lists products from DataProduct, each row showing the name, the connection number and up to two
 * triples of rule texts. Each constructor call reloads the static productList, which all instances
 * share. getProduct and getView turn a row position into a product through SparseArray.keyAt, so
 * rows follow ascending key order. setConnectionNumber changes the product in memory and then
 * writes it back through DataProduct.updateProduct.
 */
package com.melrivio.socall.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrivio.socall.R;
import com.melrivio.socall.data.DataProduct;

public class AdapEtc2StepNumber extends BaseAdapter {

    LayoutInflater _Inflater;
    Context _Context;

    /**
     * Static and replaced by each constructor call, so a new adapter changes what every instance
     * shows.
     */
    public static SparseArray<DataProduct.Product> productList;

    public AdapEtc2StepNumber(Context context) {
        this._Context = context;
        this._Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        productList = DataProduct.getList(context);
    }

    /**
     * A position at or beyond the list size makes getProduct return null, and the assignment below
     * then throws NullPointerException.
     */
    public void setConnectionNumber(int position, String conn_num) {
        DataProduct.Product product = getProduct(position);
        product.connection_num = conn_num;

        DataProduct.getInstance(_Context).updateProduct(product);
    }

    public DataProduct.Product getProduct(int position) {
        // keyAt then get gives the product at that position. With keys 3, 7 and 12, position 1
        // returns the product stored under key 7.
        return productList != null && position < productList.size() ? productList.get(productList.keyAt(position)) : null;
    }

    @Override
    public int getCount() {
        // Reports zero rows until the list is loaded.
        return productList == null ? 0 : productList.size();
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
        NumberWrapper wrapper = null;

        if( convertView == null ) {
            // Every row uses the same layout, so any recycled view fits.
            convertView = _Inflater.inflate(R.layout.layout_etc_2step, null);
            wrapper = new NumberWrapper(convertView);
            convertView.setTag(wrapper);
        }
        else wrapper = (NumberWrapper) convertView.getTag();

        DataProduct.Product product = productList.get(productList.keyAt(position));

        wrapper.getCountry().setText(product.name);
        wrapper.getNumber().setText(product.connection_num);

        // rule1 and rule2 are read only when rule0 has the same index, and they are used without a
        // null check. Index 0 fills views 3–5 and index 1 fills views 6–8. A recycled row still
        // shows the rules of its last product, so all six are emptied first.
        wrapper.getRule1().setText("");
        wrapper.getRule2().setText("");
        wrapper.getRule3().setText("");
        wrapper.getRule4().setText("");
        wrapper.getRule5().setText("");
        wrapper.getRule6().setText("");
        // With rule0 {"a"} and rule1 {"b","c"}, this block shows "a" and "b". The next block is
        // skipped because rule0 has only one entry, so "c" is never shown.
        if( product.rule0 != null && product.rule0.length > 0 ) {
            wrapper.getRule1().setText(product.rule0[0]);

            if( product.rule1.length > 0 )
                wrapper.getRule2().setText(product.rule1[0]);

            if( product.rule2.length > 0 )
                wrapper.getRule3().setText(product.rule2[0]);
        }

        // The second triple is shown only when rule0 has at least two entries, whatever the
        // lengths of rule1 and rule2.
        if( product.rule0 != null && product.rule0.length > 1 ) {
            wrapper.getRule4().setText(product.rule0[1]);

            if( product.rule1.length > 1 )
                wrapper.getRule5().setText(product.rule1[1]);

            if( product.rule2.length > 1 )
                wrapper.getRule6().setText(product.rule2[1]);
        }

        return convertView;
    }

    /**
     * Caches the eight TextViews of one row, each looked up on first request.
     */
    class NumberWrapper {
        TextView _country;
        TextView _number;
        TextView _rule1;
        TextView _rule2;
        TextView _rule3;
        TextView _rule4;
        TextView _rule5;
        TextView _rule6;

        View _view;

        public NumberWrapper(View view) {
            _view = view;
        }

        public TextView getCountry() {
            if (_country == null)
                _country = (TextView) _view.findViewById(R.id.list_etc_2step_value1);

            return _country;
        }

        public TextView getNumber() {
            if (_number == null)
                _number = (TextView) _view.findViewById(R.id.list_etc_2step_value2);

            return _number;
        }

        public TextView getRule1() {
            if (_rule1 == null)
                _rule1 = (TextView) _view.findViewById(R.id.list_etc_2step_value3);

            return _rule1;
        }

        public TextView getRule2() {
            if (_rule2 == null)
                _rule2 = (TextView) _view.findViewById(R.id.list_etc_2step_value4);

            return _rule2;
        }

        public TextView getRule3() {
            if (_rule3 == null)
                _rule3 = (TextView) _view.findViewById(R.id.list_etc_2step_value5);

            return _rule3;
        }

        public TextView getRule4() {
            if (_rule4 == null)
                _rule4 = (TextView) _view.findViewById(R.id.list_etc_2step_value6);

            return _rule4;
        }

        public TextView getRule5() {
            if (_rule5 == null)
                _rule5 = (TextView) _view.findViewById(R.id.list_etc_2step_value7);

            return _rule5;
        }

        public TextView getRule6() {
            if (_rule6 == null)
                _rule6 = (TextView) _view.findViewById(R.id.list_etc_2step_value8);

            return _rule6;
        }
    }

    /**
     * Plain holder for a country, prefix and number as strings, with no behaviour.
     */
    public static class Etc2StepNumber {
        public String country;
        public String prefix;
        public String number;
    }
}
