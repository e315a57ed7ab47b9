/*
 * Lists countries for one of three modes in an Android ListView. The constructor fills the shared
 * firstCountry rank table and takes entries from DataCountry: the point list in point mode,
 * otherwise the main list split on each entry's free field. It drops entries that fail the text
 * filter, then sorts the rest with countryComparator, which reads firstCountry. setFilter rebuilds
 * the same selection later. getView binds each entry to a recycled row through a CountryWrapper
 * that caches the row's child views.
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

import com.melrivio.socall.ActMain;
import com.melrivio.socall.FragCountry;
import com.melrivio.socall.R;
import com.melrivio.socall.data.DataCountry;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class AdapCountry extends BaseAdapter {
    LayoutInflater mInflater;
    /**
     * Rows in display order. getCount, getItem and getView all index into it by position, so it
     * must match what the ListView was last told.
     */
    ArrayList<DataCountry.Country> mList;

    Context mContext;
    /**
     * Chooses the data source, the inclusion rule and the row layout. A value other than
     * Country_Free, Country_Pay or Country_Point leaves the list empty in both the constructor and
     * setFilter.
     */
    int mType;

    /**
     * Maps a resource_key to a rank, and a lower rank sorts first. The map is static, so every
     * instance and the static comparator share it. Constructor calls only put keys and never
     * remove any, so keys from earlier calls stay in it.
     */
    public static HashMap<String, Integer> firstCountry = new HashMap<String, Integer>();

    /**
     * Resolves in this order: "etc" entries, then ranked keys, then collation of enname, falling
     * back to name when either enname is null. For example, "us" against an unranked entry gives
     * -1, so "us" comes first whatever the names are.
     */
    private static final Comparator<DataCountry.Country> countryComparator = new Comparator<DataCountry.Country>() {
        // Collator.getInstance uses the default locale, so unranked countries follow that locale's
        // collation rules rather than raw character codes.
        private final Collator collator = Collator.getInstance();

        public int compare(DataCountry.Country object1, DataCountry.Country object2) {
            // 기타는 항상 제일 아래로.
            if( object1.resource_key != null && object1.resource_key.equals("etc") ) return 1;
            else if( object2.resource_key != null && object2.resource_key.equals("etc") ) return -1;

            // 상위노출 나라는 정해진 순서대로 상단 배치.
            if( firstCountry.containsKey(object1.resource_key) &&
                    firstCountry.containsKey(object2.resource_key) ) {
                // When both keys are ranked, only the ranks decide. Under the 300/400 table, "kr"
                // (1) against "us" (2) gives -1, so "kr" is placed first.
                return (firstCountry.get(object1.resource_key) < firstCountry.get(object2.resource_key)) ? -1 : 1;
            }
            else if( firstCountry.containsKey(object1.resource_key) ) return -1;
            else if( firstCountry.containsKey(object2.resource_key) ) return 1;

            // 상위노출 나라가 아닌 경우 나머지는 Collator 가 생각하는 대로 정렬
            else if( object1.enname != null && object2.enname != null )
                return collator.compare(object1.enname, object2.enname);
            else
                return collator.compare(object1.name, object2.name);
        }
    };

    /**
     * A null or empty filter keeps every candidate. Otherwise only entries whose
     * Country.filter(filter) returns true are kept.
     */
    public AdapCountry(Context context, int type, String filter) {
        mType = type;
        mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = new ArrayList<DataCountry.Country>();

        // Both tables rank the same fifteen keys in the same order, but for appType 300 or 400
        // "kr" is inserted at rank 1 and the others shift down by one.
        if (ActMain.appType == 300 || ActMain.appType == 400) {
            firstCountry.put("kr",	1);
            firstCountry.put("us",	2);
            firstCountry.put("ca",	3);
            firstCountry.put("cn",	4);
            firstCountry.put("jp",	5);
            firstCountry.put("au",	6);
            firstCountry.put("ph",	7);
            firstCountry.put("gb",	8);
            firstCountry.put("nz",	9);
            firstCountry.put("de",	10);
            firstCountry.put("vn",	11);
            firstCountry.put("it",	12);
            firstCountry.put("ru",	13);
            firstCountry.put("in",	14);
            firstCountry.put("fr",	15);
            firstCountry.put("tw",	16);
        } else {
            firstCountry.put("us",	1);
            firstCountry.put("ca",	2);
            firstCountry.put("cn",	3);
            firstCountry.put("jp",	4);
            firstCountry.put("au",	5);
            firstCountry.put("ph",	6);
            firstCountry.put("gb",	7);
            firstCountry.put("nz",	8);
            firstCountry.put("de",	9);
            firstCountry.put("vn",	10);
            firstCountry.put("it",	11);
            firstCountry.put("ru",	12);
            firstCountry.put("in",	13);
            firstCountry.put("fr",	14);
            firstCountry.put("tw",	15);
        }

        // type 1 은 포인트 요금 목록만 표시.
        if (type == FragCountry.Country_Point) {
            SparseArray<DataCountry.Country> array = DataCountry.getPointList(context);

            // SparseArray.valueAt walks entries in ascending key order, which is the order before
            // sorting.
            for (int i=0, size=array.size() ; i<size ; i++) {
                DataCountry.Country info = array.valueAt(i);
                // Written as the positive form of the skip test used in the else branch, so both
                // branches keep the same entries for a given filter.
                if( filter == null || filter.length() <= 0 || info.filter(filter) )
                    mList.add(info);
            }
        }
        else {
            // type 0 은 free 가 0 이 아닌 나라, type 2 는 free 가 0 인 나라만 표시.
            SparseArray<DataCountry.Country> array = DataCountry.getList(context);

            for (int i=0, size=array.size() ; i<size ; i++) {
                DataCountry.Country info = array.valueAt(i);

                if( filter != null && filter.length() > 0 && !info.filter(filter) )
                    continue;

                if (type == FragCountry.Country_Free && info.free != 0)
                    mList.add(info);
                else if (type == FragCountry.Country_Pay && info.free == 0)
                    mList.add(info);
            }
        }

        // Must run after the rank table is filled, because the comparator consults firstCountry
        // during the sort.
        Collections.sort(mList, countryComparator);
    }

    /**
     * Rebuilds the list in place with the constructor's types: mType 0 reads getList and keeps
     * free != 0, mType 2 reads getList and keeps free == 0, and mType 1 reads the point list and
     * keeps all matches. Unlike the constructor, this does not sort, so rows follow the
     * SparseArray order.
     */
    public void setFilter(String filter) {
        if( mList == null ) mList = new ArrayList<DataCountry.Country>();
        // Clears in place, so the same list object stays attached to the adapter.
        mList.clear();

        SparseArray<DataCountry.Country> array;
        if( mType != FragCountry.Country_Point ) array = DataCountry.getList(mContext);
        else array = DataCountry.getPointList(mContext);

        for (int i=0, size=array.size() ; i<size ; i++) {
            DataCountry.Country info = array.valueAt(i);

            if( filter != null && filter.length() > 0 && !info.filter(filter) )
                continue;

            if( mType == FragCountry.Country_Free && info.free != 0 )
                mList.add(info);
            else if( mType == FragCountry.Country_Pay && info.free == 0 )
                mList.add(info);
            else if( mType == FragCountry.Country_Point )
                mList.add(info);
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public DataCountry.Country getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the adapter gives no stable per-row ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryWrapper wrapper = null;

        // mType is fixed for the adapter's lifetime, so a recycled row always has the layout that
        // matches the current mode.
        if (convertView == null) {
            if (mType == FragCountry.Country_Point)
                convertView = mInflater.inflate(R.layout.layout_country_point, null);
            else
                convertView = mInflater.inflate(R.layout.layout_country, null);

            wrapper = new CountryWrapper(convertView);
            // Storing the wrapper as the tag lets a recycled row reuse its cached child lookups.
            convertView.setTag(wrapper);
        } else
            wrapper = (CountryWrapper) convertView.getTag();

        DataCountry.Country info = mList.get(position);

        wrapper.getFlag().setImageDrawable(DataCountry.getDrawable(mContext, info));

        // A positive code is prefixed with a plus: code 1 shows "+1". Zero or negative shows
        // nothing.
        if (info.code > 0)
            wrapper.getCode().setText("+" + info.code);
        else
            wrapper.getCode().setText("");

        // 이름과 영문이름 최대한 정리.
        wrapper.getName().setText(
                (info.enname != null ? info.enname.trim() : "") + "\n" +
                (info.name != null ? info.name.trim() : ""));

        if (mType == FragCountry.Country_Point) {
            wrapper.getWired().setVisibility(View.VISIBLE);
            wrapper.getWireless().setVisibility(View.VISIBLE);
            wrapper.getRate().setVisibility(View.VISIBLE);
            // One decimal of rate times 60: a rate of 0.25 shows "15.0P/min". String.format uses
            // the default locale, so the decimal separator can be a comma.
            wrapper.getRate().setText(String.format("%.1fP/min", info.rate * 60));
            wrapper.getRateWireless().setVisibility(View.VISIBLE);

            wrapper.getRateWireless().setText(String.format("%.1fP/min", info.rate_wireless * 60));
        }
        else if (info.code == 0) {
            wrapper.getWireless().setVisibility(View.GONE);
            wrapper.getWired().setVisibility(View.VISIBLE);
            wrapper.getWired().setImageResource(R.drawable.ic_dial);
            wrapper.getRate().setVisibility(View.GONE);
        }
        else {
            if (info.wired > 0)
                wrapper.getWired().setVisibility(View.VISIBLE);
            else
                wrapper.getWired().setVisibility(View.GONE);

            if (info.wireless > 0)
                wrapper.getWireless().setVisibility(View.VISIBLE);
            else
                wrapper.getWireless().setVisibility(View.GONE);

            // The wired image is set again here because a recycled row may still hold ic_dial from
            // a code-0 entry.
            wrapper.getWired().setImageResource(R.drawable.ic_wired);
            wrapper.getRate().setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Each getter finds its child view on first use and caches it. One instance is created for
     * each inflated row.
     */
    class CountryWrapper {
        ImageView _flag = null;
        TextView _code = null;
        TextView _name = null;
        ImageView _wired = null;
        ImageView _wireless = null;
        TextView _rate = null;
        TextView _rate_wireless = null;

        View _view;

        public CountryWrapper(View view) {
            _view = view;
        }

        public ImageView getFlag() {
            if (_flag == null)
                _flag = (ImageView)_view.findViewById(R.id.list_country_flag);

            return _flag;
        }

        public TextView getCode() {
            if (_code == null)
                _code = (TextView)_view.findViewById(R.id.list_country_num);

            return _code;
        }

        public TextView getName() {
            if (_name == null)
                _name = (TextView)_view.findViewById(R.id.list_country_name);

            return _name;
        }

        public ImageView getWired() {
            if (_wired == null)
                _wired = (ImageView)_view.findViewById(R.id.list_country_wired);

            return _wired;
        }

        public ImageView getWireless() {
            if (_wireless == null)
                _wireless = (ImageView)_view.findViewById(R.id.list_country_wireless);

            return _wireless;
        }

        public TextView getRate() {
            if (_rate == null)
                _rate = (TextView)_view.findViewById(R.id.list_country_rate);

            return _rate;
        }

        public TextView getRateWireless() {
            if (_rate_wireless == null)
                _rate_wireless = (TextView)_view.findViewById(R.id.list_country_rate_wireless);

            return _rate_wireless;
        }
    }
}
