/*
 * Shows a fixed menu where each row has a title, a content line and a message. The constructor
 * picks the title array by ActMain.appType, loads the shared content array, and builds menuMessage
 * for that type, including the app version from PackageManager. For appType 400 the site, phone
 * and mail messages come from the "userPref" SharedPreferences, and getView reads them again on
 * every bind. getView indexes all three arrays by position, so each must be at least as long as
 * menuList, whose length is the row count.
 */
package com.melrivio.socall.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrivio.socall.ActMain;
import com.melrivio.socall.R;

public class AdapEtc extends BaseAdapter {

    LayoutInflater mInflater;

    /**
     * Assigned only for appType 100, 200, 300 or 400, and any other value leaves it null.
     */
    String[] menuList;
    String[] menuContent;
    /**
     * Indexed by row position, so the message at index i sits beside title i.
     */
    String[] menuMessage;

    Context mContext;

	public AdapEtc(Context context) {
        mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Kept when the package lookup throws, because the catch swallows the exception.
		String app_version = "1.0.0";
		try {
	    	PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	    	app_version = pInfo.versionName;
		} catch (Exception e) {
		}

        if (ActMain.appType == 100)
            menuList = mContext.getResources().getStringArray(R.array.etc_title);
        else if (ActMain.appType == 200)
            menuList = mContext.getResources().getStringArray(R.array.etc_title_vietnam);
        else if (ActMain.appType == 300)
            menuList = mContext.getResources().getStringArray(R.array.etc_title_sjroaming);
        else if (ActMain.appType == 400)
            menuList = mContext.getResources().getStringArray(R.array.etc_title_namyang);
		menuContent = mContext.getResources().getStringArray(R.array.etc_content);
		
		// Positions match the title rows of each type. The version sits at index 9 for appType
		// 300, at 6 for appType 400 and at 12 otherwise.
		if (ActMain.appType == 300) {
			menuMessage = new String[] {
					"www.company.example",	// Site-url
					"+82-2-0000-0000",		// Q&A 전화
					mContext.getResources().getString(R.string.roaming_email),	// Q&A MAIL
					mContext.getResources().getString(R.string.roaming_kakao),	// Q&A KAKAO
					"",
					"",
					"",
					"",
					"",
					app_version,	// 앱버전
			};
		}
		else if (ActMain.appType == 400) {
            SharedPreferences pref = mContext.getSharedPreferences("userPref", Context.MODE_PRIVATE);
            // A stored preference wins, and the string resource is used only when the key is
            // absent.
            String questionMail = pref.getString("questionMail", mContext.getString(R.string.question_mail_namyang));
            String questionCall = pref.getString("questionCall", mContext.getString(R.string.question_call_namyang));
            String url = pref.getString("homepageURL", mContext.getString(R.string.web_url_namyang));
			menuMessage = new String[] {
					url,	// Site-url
					questionCall,		// Q&A 전화
					questionMail,	// Q&A MAIL
					"",
					"",
					"",
					app_version,	// 앱버전
			};
		}
		else {
			menuMessage = new String[] {
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    mContext.getString(R.string.info_question),
                    mContext.getString(R.string.info_vendor_call),
                    "",
                    app_version,	// 앱버전
                    "",
			};
		}
	}

	@Override
	public int getCount() {
		return menuList.length;
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers must take row data from position rather than from this method.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EtcWrapper holder = null;

	    if(convertView == null) {
            // appType is read statically, and rows with either layout are reused across positions.
            if (ActMain.appType == 300 || ActMain.appType == 400)
                convertView = mInflater.inflate(R.layout.layout_menuitem_roaming, null);
            else
	    	    convertView = mInflater.inflate(R.layout.layout_menuitem, null);

	        holder = new EtcWrapper(convertView);
	        convertView.setTag(holder);
	    } else {
	        holder = (EtcWrapper)convertView.getTag();
	    }

        // Reading again on each bind lets changed preference values appear on redraw. The new
        // values are written into slots 0 to 2 of menuMessage.
        if (ActMain.appType == 400) {
            SharedPreferences pref = mContext.getSharedPreferences("userPref", Context.MODE_PRIVATE);
            String questionMail = pref.getString("questionMail", mContext.getString(R.string.question_mail_namyang));
            String questionCall = pref.getString("questionCall", mContext.getString(R.string.question_call_namyang));
            String url = pref.getString("homepageURL", mContext.getString(R.string.web_url_namyang));

            menuMessage[0] = url;
            menuMessage[1] = questionCall;
            menuMessage[2] = questionMail;
        }

	    holder.getTitle().setText(menuList[position]);

        // For appType 300 and 400 the content line is always blank, even though menuContent is
        // still loaded.
        if (ActMain.appType == 300 || ActMain.appType == 400)
            holder.getContent().setText("");
        else
    	    holder.getContent().setText(menuContent[position]);
	    holder.getMessage().setText(menuMessage[position]);

		return convertView;
	}

	/**
	 * Finds each TextView lazily on first request and caches it for the row's lifetime.
	 */
	public class EtcWrapper {
		TextView _title = null;
		TextView _content = null;
		TextView _message = null;

		View _view;

		public EtcWrapper(View view) {
			_view = view;
		}

		public TextView getTitle() {
			if(_title == null)
				_title = (TextView)_view.findViewById(R.id.list_etc_title);

			return _title;
		}

		public TextView getContent() {
			if(_content == null)
				_content = (TextView)_view.findViewById(R.id.list_etc_content);

			return _content;
		}

		public TextView getMessage() {
			if(_message == null)
				_message = (TextView)_view.findViewById(R.id.list_etc_message);

			return _message;
		}

	}
}
