/*
 * Shows coupon rows from the static couponList, with a date, coupon, type and point on each. The
 * list is assigned from outside the adapter, and a null list counts as empty. On every bind,
 * getView first recolours the row's views tagged "list_column" according to ActMain.appType, then
 * fills the four text columns.
 */
package com.melrivio.socall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrivio.socall.ActMain;
import com.melrivio.socall.R;

import java.util.ArrayList;

public class AdapEtcCoupon extends BaseAdapter {

    LayoutInflater mInflater;
    /**
     * Static and assigned elsewhere. getCount treats null as zero rows, so getView never reads it
     * in that case.
     */
    public static ArrayList<CouponData> couponList;

    Context mContext;

    public AdapEtcCoupon(Context context) {
        mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return couponList == null ? 0 : couponList.size();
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
    public View getView(int position, View convertView, ViewGroup parents) {
        CouponWrapper holder = null;

        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_etc_coupon, null);

            holder = new CouponWrapper(convertView);
            convertView.setTag(holder);
        } else
            holder = (CouponWrapper)convertView.getTag();
        CouponData data = couponList.get(position);

        // Recoloured on every bind because a recycled row keeps whatever colour it had before.
        // appType 100 gets one fixed colour and every other type gets another.
        for( View view : ActMain.findViewWithTag((ViewGroup)convertView, "list_column") ) {
            if (ActMain.appType == 100)
                view.setBackgroundColor(0xff14181A);
            else
                view.setBackgroundColor(0xffAE2714);
        }

        holder.getDate().setText(data.date);
        holder.getCoupon().setText(data.coupon);
        holder.getType().setText(data.type);
        // Concatenating with "" passes text. Passing the int alone would choose the setText(int)
        // overload, which treats the value as a string resource id.
        holder.getPoint().setText(""+data.point);

        return convertView;
    }

    /**
     * One coupon row. The strings are shown as given, and point is shown as a decimal number.
     */
    public static class CouponData {
        public String date;
        public String coupon;
        public String type;
        public int point;
    }

    class CouponWrapper {
        TextView _date;
        TextView _coupon;
        TextView _type;
        TextView _point;

        View _view;

        public CouponWrapper(View view) {
            _view = view;
        }

        public TextView getDate() {
            if (_date == null)
                _date = (TextView) _view.findViewById(R.id.list_etc_coupon_value1);

            return _date;
        }

        public TextView getCoupon() {
            if (_coupon == null)
                _coupon = (TextView) _view.findViewById(R.id.list_etc_coupon_value2);

            return _coupon;
        }

        public TextView getType() {
            if (_type == null)
                _type = (TextView) _view.findViewById(R.id.list_etc_coupon_value3);

            return _type;
        }

        public TextView getPoint() {
            if (_point == null)
                _point = (TextView) _view.findViewById(R.id.list_etc_coupon_value4);

            return _point;
        }
    }
}
