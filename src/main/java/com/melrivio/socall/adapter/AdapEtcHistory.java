/*
 * Shows call-history rows from the static historyList, which is assigned from outside and treated
 * as empty when null. getView turns each entry's free code into a service label with a fixed text
 * colour, then fills the start, duration, target and point columns. Each row's child views are
 * cached by a HistoryWrapper stored in the row's tag.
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

public class AdapEtcHistory extends BaseAdapter {
    LayoutInflater _Inflater;
    Context _Context;

    /**
     * Static, so every instance shows the same list, and a change appears only when the rows are
     * drawn again.
     */
    public static ArrayList<AdapEtcHistory.EtcHistory> historyList;

    public AdapEtcHistory(Context context) {
        this._Context = context;
        this._Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return historyList == null ? 0 : historyList.size();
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
        HistoryWrapper wrapper = null;

        if( convertView == null ) {
            convertView = _Inflater.inflate(R.layout.layout_etc_history, null);

            wrapper = new HistoryWrapper(convertView);
            convertView.setTag(wrapper);
        }
        else wrapper = (HistoryWrapper) convertView.getTag();

        EtcHistory history = historyList.get(position);

        // Codes 0 to 4 choose a label and colour, and 0 and 3 share a colour, as do 2 and 4. Any
        // other code leaves the view untouched, so a recycled row keeps the label and colour of
        // its previous entry.
        if( history.free == 0 ) {
            wrapper.getService().setText(R.string.title_call_pay);
            wrapper.getService().setTextColor(0xffE04EFF);
        }
        else if( history.free == 1 ) {
            wrapper.getService().setText(R.string.title_call_free);
            wrapper.getService().setTextColor(0xff70FF38);
        }
        else if( history.free == 2 ) {
            wrapper.getService().setText(R.string.title_call_point_short);
            wrapper.getService().setTextColor(0xffFFDB13);
        }
        else if( history.free == 3 ) {
            wrapper.getService().setText(R.string.title_call_gct);
            wrapper.getService().setTextColor(0xffE04EFF);
        }
        else if( history.free == 4 ) {
            wrapper.getService().setText(R.string.title_call_callback);
            wrapper.getService().setTextColor(0xffFFDB13);
        }

        wrapper.getStart().setText(history.start);
        // The "" prefix selects setText with text. A bare int would be read as a string resource
        // id.
        wrapper.getDuration().setText(""+history.duration);
        wrapper.getTarget().setText(history.target);
        wrapper.getPoint().setText("" + history.point);

        return convertView;
    }

    /**
     * Caches the five TextViews of one history row after their first lookup.
     */
    class HistoryWrapper {
        TextView _service;
        TextView _start;
        TextView _duration;
        TextView _target;
        TextView _point;

        View _view;

        public HistoryWrapper(View view) {
            _view = view;
        }

        public TextView getService() {
            if( _service == null )
                _service = (TextView) _view.findViewById(R.id.list_etc_history_value1);

            return _service;
        }

        public TextView getStart() {
            if( _start == null )
                _start = (TextView) _view.findViewById(R.id.list_etc_history_value2);

            return _start;
        }

        public TextView getDuration() {
            if( _duration == null )
                _duration = (TextView) _view.findViewById(R.id.list_etc_history_value3);

            return _duration;
        }

        public TextView getTarget() {
            if( _target == null )
                _target = (TextView) _view.findViewById(R.id.list_etc_history_value4);

            return _target;
        }

        public TextView getPoint() {
            if( _point == null )
                _point = (TextView) _view.findViewById(R.id.list_etc_history_value5);

            return _point;
        }
    }

    /**
     * One history entry. free picks the service label in getView, and duration and point are shown
     * as plain numbers.
     */
    public static class EtcHistory {
        public String start;
        public int free;
        public int duration;
        public String target;
        public int point;
    }
}
