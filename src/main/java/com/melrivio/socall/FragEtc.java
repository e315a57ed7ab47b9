/*
 * Shows the app's miscellaneous menu as a list and turns each tap into an action chosen by the
 * row's position: opening another screen, a web page, a share or mail intent, or a phone call.
 * Which position table applies depends on ActMain.appType: 300 and 400 each have their own table,
 * and every other value uses the work_ constants. Under appType 400, a long press on the first
 * three rows opens a dialog that edits the homepage URL, phone number or mail address kept in the
 * "userPref" SharedPreferences, and the tap handlers read those same keys back. The fragment also
 * receives HTTP results; a successful free-auth reply fills static fields on ActCallProcess and
 * dials the returned number.
 */
package com.melrivio.socall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.melrivio.socall.adapter.AdapEtc;
import com.melrivio.socall.data.DataCountry;
import com.melrivio.socall.http.AsyncHttp;
import com.melrivio.socall.http.AsyncHttpListener;

import org.json.JSONException;
import org.json.JSONObject;

//기타.

public class FragEtc extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AsyncHttpListener{
	
	/**
	 * Row positions used when appType is neither 300 nor 400. onItemClick compares the tapped
	 * position to these values directly, so each value must equal the row's index in the list.
	 */
	public static final int work_my_info=0;
	public static final int work_invite=1;
	public static final int work_coupon=2;
	public static final int work_call_history=3;
	public static final int work_point_history=4;
	public static final int work_notice=5;
	public static final int work_help=6;
	public static final int work_faq=7;
	public static final int work_rate_point=8;
	public static final int work_question=9;
	public static final int work_question_call=10;
	public static final int work_agree=11;
	public static final int work_version=12;
	public static final int work_setting=13;

	/**
	 * Row positions used when appType is 400, checked by onItemClickNamyang and
	 * onItemLongClickNamyang.
	 */
	public static final int namyang_homepage=0;
	public static final int namyang_question_call=1;
	public static final int namyang_question_mail=2;
	public static final int namyang_help=3;
	public static final int namyang_2step_number=4;
	public static final int namyang_2step_setting=5;
	public static final int namyang_version=6;
	
	/**
	 * Row positions used when appType is 300, checked by onItemClickRoaming.
	 */
	public static final int roaming_homepage=0;
	public static final int roaming_question_call=1;
	public static final int roaming_question_mail=2;
	public static final int roaming_question_kakao=3;
	public static final int roaming_help=4;
	public static final int roaming_invite=5;
	public static final int roaming_2step_number=6;
	public static final int roaming_2step_setting=7;
	public static final int roaming_use=8;
	public static final int roaming_version=9;
	
	/**
	 * The flag is static, so it is shared by every instance. The next onResume does a single
	 * refresh of the title and list and then sets it back to false.
	 */
	public static boolean needUpdate = false;
	
	/**
	 * Support phone number, loaded from resources in onActivityCreated. The work_question_call
	 * dialog and a successful free-auth response both read it, so it is null until the view has
	 * been set up.
	 */
	String _questionCall;
	
	ListView _etcList;
	AdapEtc _etcAdapter;
	Button _shop;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_etc, container, false);
		return view;
	}
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Applies the app-wide background to the root layout before the list is wired up.
		ActMain.setAppBackground(getView().findViewById(
				R.id.top_layout));
		// Loaded here rather than in a field initializer because getString needs the fragment to
		// be attached.
		_questionCall = getString(R.string.info_vendor_call);
		
		_etcList = (ListView)getView().findViewById(R.id.list_etc);
		_etcAdapter = new AdapEtc(getActivity());
		_etcList.setAdapter(_etcAdapter);
		_etcList.setOnItemClickListener(this);
		_etcList.setOnItemLongClickListener(this);
		_shop = (Button)getView().findViewById(R.id.etc_shop);
		// The shop button is always shown, whatever the app type, and opens ActEtcShop.
		_shop.setVisibility(View.VISIBLE);
		_shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ActEtcShop.class));
			}
		});
		
		// Lets the host activity offer this fragment's options menu callbacks.
		setHasOptionsMenu(true);
	}
	@Override
	public void onResume()
	{
		// Refreshes only when the flag was raised, so a normal resume does no extra work.
		if(needUpdate)
		{
			((ActMain)getActivity()).updateTitle();
			_etcAdapter.notifyDataSetChanged();
			getView().invalidate();
			// Cleared after the refresh so the update runs once for each time the flag is set.
			needUpdate = false;
		}
		super.onResume();
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean consumed = false;
		// Under appType 400 the long press goes to the editable-value dialogs. Under any other
		// type only the row whose index equals work_setting (13) reacts, even for appType 300,
		// whose table has no row 13. Returning true marks the long press as handled.
		if(ActMain.appType == 400)
		{
			consumed = onItemLongClickNamyang(parent, view, position, id);
		}
		else if(position == work_setting)
		{
			Intent it = new Intent(getActivity(), ActEtcCountryPass.class);
			// NO_HISTORY keeps ActEtcCountryPass out of the back stack once the user navigates
			// away from it.
			it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			getActivity().startActivity(it);
			consumed = true;
		}
		return consumed;
	}
	/**
	 * Handles rows 0, 1 and 2 by opening an editor prefilled with the current stored value or its
	 * resource default. Any other position returns false, leaving the long press unhandled.
	 */
	boolean onItemLongClickNamyang(AdapterView<?> parent, View view, int position, long id)
	{
		boolean consumed = false;
		if(position == namyang_homepage)
		{
			// Declared final so the OK button's anonymous listener can write back through the same
			// preferences object.
			final SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE);
			// Falls back to the built-in URL resource when no value has been saved yet.
			// onItemClickNamyang reads the key with the same default.
			String homepageURL = pref.getString("homepageURL", getString(R.string.web_url_namyang));
			
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

			alert.setTitle("홈페이지");
			alert.setMessage("Input Homepage URL");

			// Set an EditText view to get user input 
			final EditText input = new EditText(getActivity());
			input.setText(homepageURL);
			alert.setView(input);

			// OK saves the text exactly as typed, with no validation. An empty field stores an
			// empty string, and that then replaces the resource default in later reads.
			alert.setPositiveButton(R.string.title_dialog_okay, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("homepageURL", input.getText().toString());
				// commit writes synchronously, so the value is on disk before the adapter is asked
				// to redraw.
				edit.commit();
				_etcAdapter.notifyDataSetChanged();
				dialog.dismiss();
			  }
			});

			alert.setNegativeButton(R.string.title_dialog_cancel, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
			    // Canceled.
			    dialog.dismiss();
			  }
			});

			alert.show();
			consumed = true;
		}
		else if(position == namyang_question_call)
		{
			// Same editor pattern as the homepage row, applied to the "questionCall" key.
			final SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE);
			String questionCall = pref.getString("questionCall", getString(R.string.question_call_namyang));
			
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

			alert.setTitle("고객센터");
			alert.setMessage("Input Phone Number");

			// Set an EditText view to get user input 
			final EditText input = new EditText(getActivity());
			input.setText(questionCall);
			alert.setView(input);

			alert.setPositiveButton(R.string.title_dialog_okay, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				SharedPreferences.Editor edit = pref.edit();
				// The number is saved as typed, and the next tap on this row dials it through
				// FragCall.makeRoamingCall.
				edit.putString("questionCall", input.getText().toString());
				edit.commit();
				_etcAdapter.notifyDataSetChanged();
				dialog.dismiss();
			  }
			});

			alert.setNegativeButton(R.string.title_dialog_cancel, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
			    // Canceled.
			    dialog.dismiss();
			  }
			});

			alert.show();
			consumed = true;
		}
		else if(position == namyang_question_mail)
		{
			// Same editor pattern again, for the "questionMail" key.
			final SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE);
			String questionMail = pref.getString("questionMail", getString(R.string.question_mail_namyang));
			
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

			alert.setTitle("고객센터");
			alert.setMessage("Input Mail Address");

			// Set an EditText view to get user input 
			final EditText input = new EditText(getActivity());
			input.setText(questionMail);
			alert.setView(input);

			alert.setPositiveButton(R.string.title_dialog_okay, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				SharedPreferences.Editor edit = pref.edit();
				// The next tap on the mail row uses this address as the only recipient.
				edit.putString("questionMail", input.getText().toString());
				edit.commit();
				_etcAdapter.notifyDataSetChanged();
				dialog.dismiss();
			  }
			});

			alert.setNegativeButton(R.string.title_dialog_cancel, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
			    // Canceled.
			    dialog.dismiss();
			  }
			});

			alert.show();
			consumed = true;
		}
		return consumed;
	}
	/**
	 * Tap handler for appType 400. Rows 0 to 2 read the values that the long-press editors store,
	 * so an edit takes effect on the next tap. Positions with no branch here do nothing.
	 */
	void onItemClickNamyang(AdapterView<?> parent, View view, int position, long id)
	{
		if(position == namyang_homepage)
		{
			SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE);
			String homepageURL = pref.getString("homepageURL", getString(R.string.web_url_namyang));
			
    		Intent it = new Intent(getActivity(), ActWebView.class);
    		it.putExtra("title", getString(R.string.title_etc_namyang_home));
    		it.putExtra("url", homepageURL);
    		startActivity(it);
		}
		else if(position == namyang_question_call)
		{
			SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE);
			String questionCall = pref.getString("questionCall", getString(R.string.question_call_namyang));
			
			// Dials the stored or default support number through the shared call routine in
			// FragCall.
			FragCall.makeRoamingCall(getActivity(), 0, questionCall);
		}
		else if(position == namyang_question_mail)
		{
			SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE);
			String questionMail = pref.getString("questionMail", getString(R.string.question_mail_namyang));
			
			// Builds a support mail whose body carries app, device and network details so the
			// recipient can identify the user's setup.
			Intent it = new Intent(Intent.ACTION_SEND);

            String[] Email = {questionMail};
            String number = pref.getString("phoneNumber", "");
            // Used as the version only if the package lookup throws, because any exception is
            // swallowed and the default is kept.
            String appver = "1.0.0";
            String vendor = getString(R.string.info_vendor);
            try
            {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                appver = pInfo.versionName;
            }
            catch(Exception e)
            {
            }
            // These values are read from preferences and are empty when never saved.
            String simOpName = pref.getString("simOpName", "");
            String carrier = pref.getString("carrier", "");
            String countryIso = pref.getString("countryIso", "");

            // The ten arguments fill the placeholders of etc_question_msg_roaming in order, so
            // their order must match the resource string. The phone number comes last.
            String msg = String.format(getString(R.string.etc_question_msg_roaming), getString(R.string.app_name_namyang),
                                        vendor, countryIso, carrier, simOpName,
                                        android.os.Build.MODEL, getString(R.string.info_market),
                                        appver, android.os.Build.VERSION.RELEASE, number);
            String sub = String.format(getString(R.string.etc_question_subject), getString(R.string.app_name_namyang));
            it.putExtra(Intent.EXTRA_EMAIL, Email);
            it.putExtra(Intent.EXTRA_SUBJECT, sub);
            it.putExtra(Intent.EXTRA_TEXT, msg);
            it.setType("plain/text");
            getActivity().startActivity(it);
		}
		else if(position == namyang_help)
		{
			// The help screen's title is the string-array entry at the same index as the row, here
			// 3, so the array order must follow the namyang_ positions.
			String[] menuList = getActivity().getResources().getStringArray(R.array.etc_title_namyang);
    		Intent it = new Intent(getActivity(), ActEtcHelp.class);
    		it.putExtra("title", menuList[position]);
    		startActivity(it);
		}
		else if(position == namyang_2step_number)
		{
    		Intent it = new Intent(getActivity(), ActEtcNamyangNumber.class);
    		getActivity().startActivity(it);
		}
		else if(position == namyang_2step_setting)
		{
    		Intent it = new Intent(getActivity(), ActEtcNamyangSetting.class);
    		getActivity().startActivity(it);
		}
	}
	/**
	 * Tap handler for appType 300. It mirrors the appType 400 one, but takes the homepage URL,
	 * support number and mail address from resources and constants instead of preferences.
	 */
	void onItemClickRoaming(AdapterView<?> parent, View view, int position, long id)
	{
		if(position == roaming_homepage)
		{
    		Intent it = new Intent(getActivity(), ActWebView.class);
    		it.putExtra("title", getString(R.string.title_etc_roaming_home));
    		it.putExtra("url", getString(R.string.web_url_roaming));
    		startActivity(it);
		}
		else if(position == roaming_question_call)
		{
			// The support number is fixed in code here, unlike the appType 400 version, which can
			// be edited.
			FragCall.makeRoamingCall(getActivity(), 0, "+82-2-0000-0000");
		}
		else if(position == roaming_question_mail)
		{
			Intent it = new Intent(Intent.ACTION_SEND);

            String[] Email = {getString(R.string.info_question)};
            SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE);
            String number = pref.getString("phoneNumber", "");
            String appver = "1.0.0";
            String vendor = getString(R.string.info_vendor);
            try
            {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                appver = pInfo.versionName;
            }
            catch(Exception e)
            {
            }
            String simOpName = pref.getString("simOpName", "");
            String carrier = pref.getString("carrier", "");
            String countryIso = pref.getString("countryIso", "");

            // Same ten-argument layout as the appType 400 mail, with only the app name resource
            // changed.
            String msg = String.format(getString(R.string.etc_question_msg_roaming), getString(R.string.app_name_sjroaming),
                                        vendor, countryIso, carrier, simOpName,
                                        android.os.Build.MODEL, getString(R.string.info_market),
                                        appver, android.os.Build.VERSION.RELEASE, number);
            String sub = String.format(getString(R.string.etc_question_subject), getString(R.string.app_name_sjroaming));
            it.putExtra(Intent.EXTRA_EMAIL, Email);
            it.putExtra(Intent.EXTRA_SUBJECT, sub);
            it.putExtra(Intent.EXTRA_TEXT, msg);
            it.setType("plain/text");
            getActivity().startActivity(it);
		}
		else if(position == roaming_help)
		{
			// The title comes from index 4 of etc_title_sjroaming, matching roaming_help.
			String[] menuList = getActivity().getResources().getStringArray(R.array.etc_title_sjroaming);
    		Intent it = new Intent(getActivity(), ActEtcHelp.class);
    		it.putExtra("title", menuList[position]);
    		startActivity(it);
		}
		else if(position == roaming_2step_number)
		{
    		Intent it = new Intent(getActivity(), ActEtc2StepNumber.class);
    		getActivity().startActivity(it);
		}
		else if(position == roaming_2step_setting)
		{
    		Intent it = new Intent(getActivity(), ActEtc2StepSetting.class);
    		getActivity().startActivity(it);
		}
		else if(position == roaming_use)
		{
			Intent it = new Intent(getActivity(), ActEtcUse.class);
    		getActivity().startActivity(it);
		}
		else if(position == roaming_invite)
		{
			// Sends invitation text through the system chooser so the user picks the sharing app.
			Intent it = new Intent(Intent.ACTION_SEND);
		    it.setType("text/plain");
		    it.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_recommand_friend_sjroaming));
		    startActivity(Intent.createChooser(it, "Share With"));
		}
	}
	/**
	 * Sends the tap to the handler for the current app type. Types 300 and 400 return straight
	 * after their own handler, and all other types fall through to the work_ table below.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(ActMain.appType == 300)
		{
			onItemClickRoaming(parent, view, position, id);
		}
		else if(ActMain.appType == 400)
		{
			onItemClickNamyang(parent, view, position, id);
		}
		else
		{
		if(position == work_my_info)
		{
    		Intent it = new Intent(getActivity(), ActEtcMyInfo.class);
    		getActivity().startActivity(it);
		}
		else if(position == work_invite)
		{
		    //초대문자를 보낸다.
		    Intent it = new Intent(Intent.ACTION_SEND);
		    it.setType("text/plain");
		    // Only types 100 and 200 get invitation text. Any other type still opens the chooser,
		    // but without EXTRA_TEXT.
		    if(ActMain.appType == 100)
		    {
		    	it.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_recommand_friend));
		    }
		    else if(ActMain.appType == 200)
		    {
		    	it.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_recommand_friend_vietnam));
		    }
		    startActivity(Intent.createChooser(it, "Share With"));
		}
		else if(position == work_coupon)
		{
    		Intent it = new Intent(getActivity(), ActEtcCoupon.class);
    		getActivity().startActivity(it);
		}
		else if(position == work_call_history)
		{
    		Intent it = new Intent(getActivity(), ActEtcHistory.class);
    		getActivity().startActivity(it);
		}
		else if(position == work_point_history)
		{
			Intent it = new Intent(getActivity(), ActEtcPointList.class);
    		getActivity().startActivity(it);
		}
		else if(position == work_notice)
		{
    		Intent it = new Intent(getActivity(), ActWebView.class);
    		it.putExtra("title", getString(R.string.title_etc_notice));
    		it.putExtra("url", getString(R.string.web_url_notice));
    		startActivity(it);
		}
		else if(position == work_help)
		{
    		Intent it = new Intent(getActivity(), ActWebView.class);
    		it.putExtra("title", getString(R.string.title_etc_help));
    		it.putExtra("url", getString(R.string.web_url_help));
    		startActivity(it);
		}
		else if(position == work_faq)
		{
    		Intent it = new Intent(getActivity(), ActWebView.class);
    		it.putExtra("title", getString(R.string.title_etc_faq));
    		it.putExtra("url", getString(R.string.web_url_faq));
    		startActivity(it);
		}
		else if(position == work_rate_point)
		{
			Intent it = new Intent(getActivity(), ActEtcRate.class);
    		startActivity(it);
		}
		else if(position == work_question)
		{
			// Unlike the roaming mail, this body has eleven arguments: the stored point balance
			// ("CurPoints", default 0) is added after the phone number.
			Intent it = new Intent(Intent.ACTION_SEND);
            String[] Email = {getString(R.string.info_question)};
            SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE);
            String number = pref.getString("phoneNumber", "");
            String appver = "1.0.0";
            String vendor = getString(R.string.info_vendor);
            try
            {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                appver = pInfo.versionName;
            }
            catch(Exception e)
            {
            }
            String simOpName = pref.getString("simOpName", "");
            String carrier = pref.getString("carrier", "");
            String countryIso = pref.getString("countryIso", "");
            // The stored point balance, which defaults to 0 when no balance has been saved.
            int point = pref.getInt("CurPoints", 0);

            String msg = String.format(getString(R.string.etc_question_msg), getString(R.string.app_name),
                                        vendor, countryIso, carrier, simOpName,
                                        android.os.Build.MODEL, getString(R.string.info_market),
                                        appver, android.os.Build.VERSION.RELEASE, number, point);
            String sub = String.format(getString(R.string.etc_question_subject), getString(R.string.app_name));
            it.putExtra(Intent.EXTRA_EMAIL, Email);
            it.putExtra(Intent.EXTRA_SUBJECT, sub);
            it.putExtra(Intent.EXTRA_TEXT, msg);
            it.setType("plain/text");
            getActivity().startActivity(it);
		}
		else if(position == work_question_call)
		{
            // A one-item dialog asks for confirmation first. Choosing the item places a direct
            // ACTION_CALL to _questionCall, which needs the CALL_PHONE permission.
            final String[] array = {getString(R.string.msg_question_call)};
            new AlertDialog.Builder(getActivity()).setTitle(R.string.title_question_call).setItems(array, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	// The number is built into a tel URI as a plain string, so
                        	// _questionCall must already hold a dialable number.
                        	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + _questionCall));
                            startActivity(intent);
                        }
                        
                    } ).create().show();
		}
		else if(position == work_agree)
		{
    		Intent it = new Intent(getActivity(), ActWebView.class);
    		it.putExtra("title", getString(R.string.title_etc_agreement));
    		it.putExtra("url", getString(R.string.web_url_agreement));
    		startActivity(it);
		}
		else if(position == work_setting)
		{
			// The host activity is finished before the settings screen starts, so pressing back
			// from settings does not return to this screen.
			getActivity().finish();
    		Intent it = new Intent(getActivity(), ActEtcSetting.class);
    		startActivity(it);
		}
		}
	}
	
	/**
	 * Only free-auth responses are acted on. The Result field chooses the outcome: 0 places the
	 * call, 1 shows an unregistered notice, and any other value shows a toast containing the code,
	 * for example "오류(2) 발생!" for 2.
	 */
	@Override
	public void onResponseComplete(int work, String strResult) {
		if(work == AsyncHttp.work_free_auth)
		{
			try {
				JSONObject json = new JSONObject(strResult);
				int result = json.getInt("Result");
				if(result == 0)
				{
		            // The country is looked up by the ISO code "kr". Its id, the support number
		            // and a display name go into ActCallProcess's static fields before the dial
		            // intent starts.
		            DataCountry.Country c = DataCountry.fromISO(getActivity(), "kr");
					ActCallProcess.name = getString(R.string.app_name) + " 고객센터";
					ActCallProcess.num = _questionCall;
					ActCallProcess.country = c.id;
					String connectNo = json.getString("ConnectNo");
					// The call goes to the ConnectNo returned by the server, not to _questionCall
					// directly.
					Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + connectNo));
					startActivity(it);
				}
				else if(result == 1)
				{
					Log.d("socall", "미등록");
					Toast.makeText(getActivity(), "미등록", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(getActivity(), "오류("+result+") 발생!", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// Reached when strResult is not valid JSON or lacks Result or ConnectNo, because
				// getInt and getString throw on missing keys.
				Toast.makeText(getActivity(), "오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onHTTPFailure() {
	}
}
