/*
 * Runs a dial pad: digits collect in mNumber, are shown with the selected country code and that
 * country's live clock, and leave through one of several call routes. When ActMain.appType is 300
 * or 400, the call buttons lead to makeRoamingCall, which rewrites the number with the selected
 * product's prefix rules and dials straight away. Other app types go through makeCall, which
 * either dials a two-step access number or asks the server for a connect number through AsyncHttp.
 * Replies to the fragment's own requests (points, country list, version, startup numbers) arrive
 * in onResponseComplete, while call-authorisation replies go to the singleton HttpListener, which
 * records history and dials. Static fields carry selections from other screens into onResume, and
 * the "userPref" SharedPreferences holds points, product, country and two-step numbers for every
 * path.
 */
package com.melrivio.socall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivio.socall.ActSync.NumberFinder;
import com.melrivio.socall.data.DataContact;
import com.melrivio.socall.data.DataContact.Contact;
import com.melrivio.socall.data.DataCountry;
import com.melrivio.socall.data.DataCountry.Country;
import com.melrivio.socall.data.DataHistory;
import com.melrivio.socall.data.DataHistory.History;
import com.melrivio.socall.data.DataProduct;
import com.melrivio.socall.data.DataProduct.Product;
import com.melrivio.socall.data.DataRawContact;
import com.melrivio.socall.data.DataRawContact.RawContact;
import com.melrivio.socall.etc.ReceiverOutgoing;
import com.melrivio.socall.http.AsyncHttp;
import com.melrivio.socall.http.AsyncHttpListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncHttpListener so that requests started with `this` (point check, country list,
 * startup, version check, product balance) report back to onResponseComplete or onHTTPFailure
 * here.
 */
public class FragCall extends Fragment implements AsyncHttpListener {

	/**
	 * Request code given to startActivityForResult when opening ActCountry; onActivityResult
	 * compares against it before reading the chosen country id from the "country" extra.
	 */
	public static final int requestCountry = 1001;

	/**
	 * When non-empty and appType is 300 or 400, onActivityCreated dials it at once through the
	 * static makeRoamingCall, which then sets it back to null and finishes the hosting activity.
	 */
	public static String catchedCall = null;				//	Call Intrent로 넘어온 내용(so+++)
	/**
	 * onResume checks selectedContact, then selectedRawContact, then selectedHistory, applies only
	 * the first non-null one and sets it back to null, so each selection fills the pad exactly
	 * once.
	 */
	public static Contact selectedContact = null;			//	통합 전화번호부에서 선택된 친구(콜)
	public static RawContact selectedRawContact = null;		//	Android 전화번호부에서 선택된 친구(so+++)
	/**
	 * Read only when the picked contact has both a wireless and a wired number; with just one of
	 * them, that one is used whatever this flag says.
	 */
	public static boolean selectedWired = false;			//	유선 전화번호를 선택했는지 여부
	public static History selectedHistory = null;			//	통화기록에서 선택된 통화 정보(콜)
	/**
	 * While true, onResume reissues the point check request instead of showing the stored
	 * CurPoints value.
	 */
	public static boolean pointRefresh = false;				//	Point를 새로 업데이트해야하는 경우
	/**
	 * Lock for makeCall: it returns at once while this is true, is set just before a two-step dial
	 * or server request, and HttpListener clears it in its reply branches and in onHTTPFailure.
	 */
	public static boolean callProcessing = false;			//	통화 진행중
	/**
	 * Set by HttpListener when the server accepts a callback request; the next onResume dismisses
	 * it and sets it back to null.
	 */
	public static ProgressDialog mReceiveDialog = null;			//	콜백 처리용 dialog


	/**
	 * _callFree is looked up only for app types other than 300 and 400, so it stays null for those
	 * two.
	 */
	Button _callFree, _callPay, _callPoint;
	ImageView _countryFlag;
	ImageButton _goRoaming;

	/**
	 * Country whose code prefixes the displayed number and whose tzid drives the clock;
	 * countrySelect assigns it only for app types other than 300 and 400, so for those it stays
	 * null unless the country-list reply sets it.
	 */
	DataCountry.Country mCountry;
	/**
	 * Row id of the contact the current number came from: -1 after any keypad edit, 0 when filled
	 * from call history, otherwise a contact row id; the roaming paths treat 0 and -1 alike as "no
	 * contact".
	 */
	int mContact = -1;
	/**
	 * Fallback for the "selProduct" preference when nothing has been chosen yet; onActivityCreated
	 * raises it to 2 for app type 400.
	 */
	int defaultProduct = 1;

	TextView _numberView, _numberTime, _numberPoint;
	/**
	 * Holds the number without country code; every edit goes through this builder and is then
	 * rendered by numberUpdate.
	 */
	StringBuilder mNumber;
	/**
	 * Twelve keypad views in layout order: indexes 0–8 are digits 1–9, 9 is the special key, 10 is
	 * zero and 11 is delete.
	 */
	View[] _numberBtns;
	Button _numberDelete;

	/**
	 * Picks the layout by the application's package name: two package names each get their own
	 * layout, and every other package uses fragment_call.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int id = R.layout.fragment_call;
		if(getActivity().getPackageName().equals("com.velrania.sjroaming"))
		{
			id = R.layout.fragment_call_sjroaming;
		}
		else if(getActivity().getPackageName().equals("com.velrania.namyang"))
		{
			id = R.layout.fragment_call_namyang;
		}
		View view = inflater.inflate(id, container, false);
		return view;
	}

	/**
	 * Wires up the views once the layout exists. The order matters: _countryFlag must be found and
	 * mNumber created before countrySelect runs, since countrySelect draws the flag and clears the
	 * number for non-roaming app types.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		ActMain.setAppBackground(getView().findViewById(R.id.top_layout));
		
		// Product 2 becomes the default selection only for app type 400; every other type keeps 1.
		if(ActMain.appType == 400)
			defaultProduct = 2;		//	기본 상품 설정

		// The flag is clickable only for app types other than 300 and 400; countrySelect touches
		// _countryFlag only in that same case, so it is never used while null.
		if((ActMain.appType==300 || ActMain.appType==400)==false)
		{
			_countryFlag = (ImageView)getView().findViewById(R.id.call_num_country);
			_countryFlag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 국가 정보를 불러와서 선택
					Intent intent = new Intent(getActivity(), ActCountry.class);
					getActivity().startActivityForResult(intent, requestCountry);
				}
			});
		}

		_numberView = (TextView)getView().findViewById(R.id.call_num_recent);
		_numberTime = (TextView)getView().findViewById(R.id.call_time_now);
		_numberPoint = (TextView)getView().findViewById(R.id.call_so_point);
		SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE);

		// For app types 300 and 400 the label shows the selected product's name instead of a point
		// balance, and the SIM button switches to tab 3.
		if((ActMain.appType==300 || ActMain.appType==400))
		{
			int productId = pref.getInt("selProduct", defaultProduct);
			// The stored product id is used as an index into DataProduct.getList.
			Product product = DataProduct.getList(getActivity()).get(productId);
			_numberPoint.setText(product.name);

			_goRoaming = (ImageButton)getView().findViewById(R.id.call_btn_sim);
			_goRoaming.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((ActMain)getActivity()).changeTab(3);
				}
			});
		}
		else
		{
			// Shows the cached balance, for example 213 as "213p"; zero or less shows the no-point
			// message until the point check reply refreshes it.
			int curPoint = pref.getInt("CurPoints", 0);
			if(curPoint > 0)
				_numberPoint.setText(""+curPoint+"p");
			else
				_numberPoint.setText(getString(R.string.comment_no_point));
		}

		//	1~9, 특수 버튼, 0, 삭제
		int []num_btns = {	R.id.call_num_box1, R.id.call_num_box2, R.id.call_num_box3, R.id.call_num_box4,
							R.id.call_num_box5, R.id.call_num_box6, R.id.call_num_box7, R.id.call_num_box8,
							R.id.call_num_box9, R.id.call_num_box10, R.id.call_num_box11, R.id.call_num_box12 };
		_numberBtns = new View[num_btns.length];

		// Each key gets a click listener and a long-click listener that both pass its index, so
		// numberClick and numberLongClick decide by position alone.
		for (int i=0; i<num_btns.length; i++) 
		{
			// The final copy lets each anonymous listener keep its own index instead of sharing
			// the loop variable.
			final int index = i;
			_numberBtns[i] = getView().findViewById (num_btns[i]);
			_numberBtns[i].setOnClickListener(new View.OnClickListener() { public void onClick(View v) { numberClick(index); } });
			// Returning false leaves the long press unconsumed, so the tap's normal click also
			// fires; after key 11 clears the number, the length check in numberClick skips the
			// extra delete.
			_numberBtns[i].setOnLongClickListener(new View.OnLongClickListener() { public boolean onLongClick(View v) { numberLongClick(index); return false; } });
		}

		// onlyPoint decides whether the free/callback choice exists: it is false for a stored or
		// network country ISO of kr, cn or us, or for app type 300, and true otherwise (for
		// example "vn").
		boolean onlyPoint = false;
		String countryIso = pref.getString("countryIso", null);
		if(countryIso == null)
		{
			TelephonyManager tm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			countryIso = tm.getNetworkCountryIso();
		}

		// 한국, 중국, 미국만 Free/CallBack 가능
		if(countryIso.equalsIgnoreCase("kr") || countryIso.equalsIgnoreCase("cn") || countryIso.equalsIgnoreCase("us") || ActMain.appType == 300)
			onlyPoint = false;
		else
			onlyPoint = true;

		if((ActMain.appType==300 || ActMain.appType==400)==false)
		{
			// The free button has three states: hidden when onlyPoint is true, a "callback" tag
			// for cn and us, and a "free" tag for the remaining case, which is kr.
			_callFree = (Button)getView().findViewById(R.id.call_btn_free);
			if(onlyPoint)
				_callFree.setVisibility(View.GONE);
			else if(countryIso.equalsIgnoreCase("cn") || countryIso.equalsIgnoreCase("us"))
			{
				_callFree.setBackgroundResource(R.drawable.call_callback);
				_callFree.setText("Call Back");
				_callFree.setTag("callback");
			}
			else
			{
				_callFree.setBackgroundResource(R.drawable.call_free);
				_callFree.setText("Free");
				_callFree.setTag("free");
			}

			_callFree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The tag set above, not the visible text, chooses the route: "free" dials
					// through makeCall as type 1, anything else through makeCallBack as type 4.
					if(_callFree.getTag().toString().equals("free"))
						makeCall(getActivity(), 1, mCountry.id, mContact, mNumber.toString());
					else
						makeCallBack(getActivity(), 4);
				}	
			});
		}

		// The point button exists for every app type; its tag, "point" or "callback", decides what
		// its click listener does.
		_callPoint = (Button)getView().findViewById(R.id.call_btn_point);
		if(onlyPoint)
		{
			if (countryIso.equalsIgnoreCase("us")) {
				_callPoint.setBackgroundResource(R.drawable.call_point2);
				_callPoint.setText(getActivity().getString(R.string.title_call_point_long));
				_callPoint.setTag("point");
			} else {
				_callPoint.setBackgroundResource(R.drawable.call_callback2);
				_callPoint.setText("Call Back");
				_callPoint.setTag("callback");
			}
		}
		else
		{
			if(ActMain.appType == 300)
			{
				_callPoint.setBackgroundResource(R.drawable.bt_sjcall);
			}
			else if(ActMain.appType == 400)
			{
				_callPoint.setBackgroundResource(R.drawable.bt_namyang_call);
				_callPoint.setText("");
			}
			else
			{
				_callPoint.setText(getActivity().getString(R.string.title_call_point));
				_callPoint.setBackgroundResource(R.drawable.call_point);
			}

			_callPoint.setTag("point");
		}

		// Routing on click: a "callback" tag goes to makeCallBack; otherwise app types other than
		// 300 and 400 need a non-zero balance before makeCall with type 2, and 300 or 400 go to
		// makeRoamingCall.
		_callPoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(_callPoint.getTag().equals("callback"))
					makeCallBack(getActivity(), 4);

				else if((ActMain.appType==300 || ActMain.appType==400)==false)
				{
					SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE);
					int curPoint = pref.getInt("CurPoints", 0);
					// With no points left, the dialog offers tab 4 instead of calling; its cancel
					// button just closes it.
					if(curPoint == 0)
					{
						new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.app_name))
								.setMessage(getString(R.string.msg_call_nopoint))
								.setPositiveButton(getString(R.string.title_dialog_point),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.dismiss();
												((ActMain)getActivity()).changeTab(4);
											}
										}).setNegativeButton(getString(R.string.title_dialog_cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.dismiss();
											}
										}).show();
					}
					else
						makeCall(getActivity(), 2, mCountry.id, mContact, mNumber.toString());
				}
				else
				{
					makeRoamingCall();
				}
			}	
		});

		// Created here, after the listeners but before the first countrySelect, because
		// countrySelect and numberUpdate both use it.
		mNumber = new StringBuilder(); 
		{
			// The last history entry restores the pad: the country is selected first, because
			// countrySelect empties mNumber, and only then are the contact and number written
			// back.
			History history = DataHistory.getLast(getActivity());
			if(history != null)
			{
				Country firstCountry = DataCountry.getCountry(getActivity(), history.country);
				countrySelect(firstCountry);

				mContact = history.contacts;
				mNumber.replace(0, mNumber.length(), history.number);

				numberUpdate();
			}
			else
			{
				// With no history, the country comes from the saved "country" id, defaulting to
				// the id for "vn", or to the id for "kr" for one package name and for app types
				// 300 and 400.
				Country vietnam = DataCountry.fromISO(getActivity(), "vn");
				Country korea = DataCountry.fromISO(getActivity(), "kr");

				//	so+roaming에 RecentCallerView를 감춤..
				if(ActMain.appType == 300 || ActMain.appType == 400)
				{
					TextView name = (TextView)getView().findViewById(R.id.call_name_recent);
					name.setVisibility(View.GONE);
				}
						
				int def_country = vietnam.id;
				if(getActivity().getPackageName().equals("com.melrivio.socall.china") ||
						ActMain.appType == 300 || ActMain.appType == 400)
				{
					def_country = korea.id;
				}

				int countryId = pref.getInt("country", def_country);
				Country firstCountry = DataCountry.getCountry(getActivity(), countryId);
				countrySelect(firstCountry);
			}
		}

		//	so+apps는 아래 내용이 필요없음
		if((ActMain.appType==300 || ActMain.appType==400)==false)
		{
			//	유저 정보 불러오기
			{
				// Loads the user's point balance; the reply is handled by the work_point_check
				// branch of onResponseComplete.
				AsyncHttp authHttp = new AsyncHttp(getActivity(), this, AsyncHttp.work_point_check);
				// From Honeycomb on, plain execute runs AsyncTasks one after another, so the
				// thread pool executor lets these requests run side by side; older platforms fall
				// back to execute.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					authHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
				else
					authHttp.execute();
			}

			// The country list and startup numbers are fetched at most once per day, as judged by
			// comparing the stored default-locale short date string with today's; the country
			// reply writes the new stamp, so a failed fetch is retried on the next start.
			String cd = pref.getString("country_date", null);
			if(cd == null || cd.length() == 0 || cd.equals(getDateStr())==false)
			{
				//	포인트 콜 국가 정보 불러오기
				AsyncHttp countryHttp = new AsyncHttp(getActivity(), this, AsyncHttp.work_country);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					countryHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
				else
					countryHttp.execute();

				//	서비스 시작(2단계 전화연결 번호 등)
				AsyncHttp startUp = new AsyncHttp(getActivity(), this, AsyncHttp.work_startup);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					startUp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
				else
					startUp.execute();
			}

			if((ActMain.appType==300 || ActMain.appType==400)==false)
			{
				//	앱 버전 업데이트 체크
				AsyncHttp verCheck = new AsyncHttp(getActivity(), this, AsyncHttp.work_ver_check);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					verCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
				else
					verCheck.execute();
			}
		}
		//	so+roaming은 call intent로 오는 경우를 처리해 주어야함
		else if(catchedCall!=null && catchedCall.length()>0)
		{
			// contact 0 means the caught number itself is used as the history name.
			makeRoamingCall(getActivity(), 0, catchedCall);
		}
	}

	/**
	 * Returns today's date in the default locale's short style; used only as a day stamp for the
	 * country-list cache, so a locale change also triggers a refetch.
	 */
	String getDateStr()
	{
		DateFormat df = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
		return df.format(new Date());
	}

	/**
	 * Checks for a zero balance before passing `free` on to makeCall as the call type; both
	 * callers pass 4, which makeCall maps to the callback request.
	 */
	public void makeCallBack(Context context, int free)
	{
		//	포인트 체크
		SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE);
		int curPoint = pref.getInt("CurPoints", 0);
		if(curPoint == 0)
		{
			new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.app_name))
					.setMessage(getString(R.string.msg_call_nopoint))
					.setPositiveButton(getString(R.string.title_dialog_point),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									((ActMain)getActivity()).changeTab(4);
								}
							}).setNegativeButton(getString(R.string.title_dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							}).show();
		}
		else
			makeCall(getActivity(), free, mCountry.id, mContact, mNumber.toString());
	}

	/**
	 * Dials the pad's number for app types 300 and 400: numbers shorter than 8 characters are
	 * refused, a history entry is written first, the number is rewritten by makeRoamingNum and
	 * then dialled either directly or behind the product's connection number.
	 */
	public void makeRoamingCall()
	{
		if(mNumber.length() < 8)
		{
			Toast.makeText(getActivity(), getActivity().getString(R.string.msg_call_number), Toast.LENGTH_SHORT).show();
			return;
		}

		SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE);
		int productId = pref.getInt("selProduct", defaultProduct);
		Product product = DataProduct.getList(getActivity()).get(productId);

		History history = new History();
		Calendar cal = Calendar.getInstance();
		// Call times for this route are formatted in Korean medium date-time style, whatever the
		// "Language" preference says.
		history.calltime = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM, Locale.KOREAN).format(cal.getTime());
		// The history country is the id DataCountry returns for "kr", regardless of which number
		// was dialled.
		history.country = DataCountry.fromISO(getActivity(), "kr").id;
		history.free = 0;
		// Both -1 (typed by hand) and 0 (from history) count as no contact, so the raw number
		// becomes the displayed name.
		if(mContact <= 0)
		{
			history.name = mNumber.toString();
			history.contacts = 0;
			ActCallProcess.name = history.name;
		}
		else
		{
			RawContact contact = DataRawContact.getInstance(getActivity()).getContact(mContact);
			history.name = contact.name;
			ActCallProcess.name = contact.name;
			history.contacts = mContact;
		}
		history.number = mNumber.toString();
		// The history entry is written before the dial intent starts, so it exists even if the
		// call never connects.
		DataHistory.getInstance(getActivity()).addHistory(history);

		String result_num = makeRoamingNum(product, mNumber.toString());

		// A non-empty connection number means two-step dialling: the dial string is the connection
		// number, a run of commas that make the dialler pause, and then the rewritten number.
		if(product.connection_num != null && product.connection_num.length() != 0)
		{
			//	2단계 전화연결을 위한 딜레이 문자
			String delay_str = "";
			int tmp_delay = 1;
			// For app type 400 the pause count comes from the product itself; other types use the
			// "2step_delay" preference, defaulting to 1.
			if(ActMain.appType == 400)
				tmp_delay = product.delay;
			else
				tmp_delay = pref.getInt("2step_delay", 1);

			// One comma per step: a delay of 3 with connection number "X" and result "Y" gives
			// "X,,,Y"; a delay of 0 gives "XY".
			for(int ii=0; ii<tmp_delay; ii++)
				delay_str += ",";

			// commit writes synchronously, so the receiver flags and the number are saved before
			// startActivity hands the dial to the system.
			Editor edit = pref.edit();
			edit.putBoolean("outgoingSkip", true);	// Outgoint Call Receiver에서 다음번 Outgoing Call 메시지를 skip함
			edit.putBoolean("historyFlag", true);	// 통화 후 기록 업데이트를 하는데, BroadcastReceiver에서 처리하게됨
			edit.putString("historyNum", history.number);

			Intent i;
			// App type 400 appends "#" and builds the URI with fromParts, which encodes the "#";
			// Uri.parse would read "#" as the start of a fragment and drop it from the number.
			if(ActMain.appType == 400) {
				edit.commit();
				i = new Intent(Intent.ACTION_CALL,
						Uri.fromParts("tel", product.connection_num + delay_str + result_num + "#", ""));
			} else {
				edit.commit();
				i = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + product.connection_num + delay_str + result_num));
			}
			getActivity().startActivity(i);
		}
		else
		{
			Editor edit = pref.edit();
			edit.putBoolean("outgoingSkip", true);	// Outgoint Call Receiver에서 다음번 Outgoing Call 메시지를 skip함
			edit.putBoolean("historyFlag", true);	// 통화 후 기록 업데이트를 하는데, BroadcastReceiver에서 처리하게됨
			edit.putString("historyNum", history.number);
			edit.commit();

			Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + result_num));
			getActivity().startActivity(i);
		}
	}

	/**
	 * Converts a typed number with the product's prefix rules. rule0 holds the prefixes to match,
	 * rule1 the prefix to cut off and rule2 the prefix to put in front. The first matching entry
	 * wins. A number matching none still goes through allDigits when the loop reaches its last
	 * entry. A null or empty rule0 returns the number unchanged.
	 */
	public static String makeRoamingNum(Product product, String num)
	{
		//	실제 전화번호 변환
		if(product.rule0!=null && product.rule0.length!=0)
		{
			// Walks the prefix list in order, for example rule0 {"00"}, rule1 {"00"}, rule2 {"9"}:
			// "0012345" matches entry 0 and becomes "9" + "12345" = "912345" before going through
			// allDigits.
			for(int ii=0; ii<product.rule0.length; ii++)
			{
				if(num.startsWith(product.rule0[ii]))
				{
					// The cut-and-prefix form is used only when entry ii exists in both rule1 and
					// rule2 and the rule1 entry is non-empty.
					if(ii<product.rule1.length && ii<product.rule2.length && product.rule1[ii]!=null && product.rule1[ii].length()!=0)
						num = new NumberFinder().allDigits(product.rule2[ii] + num.substring(product.rule1[ii].length()));
					else if(ii<product.rule2.length)
						num = new NumberFinder().allDigits(product.rule2[ii] + num);
					else
						num = new NumberFinder().allDigits(num);
					// Stops at the first match, so a later entry with a shorter or overlapping
					// prefix is never applied.
					break;
				}
				// Reached at the last index only when that entry did not match, since a match
				// breaks out before this line.
				if(ii==product.rule0.length-1)
					num = new NumberFinder().allDigits(num);
			}
		}

		return num;
	}

	/**
	 * Static form of the roaming dial for callers without the fragment's pad, such as a caught
	 * call intent. It follows the same steps as the instance version but takes the contact and
	 * number as arguments, and when catchedCall is set it also clears it and finishes the context,
	 * which must then be an Activity.
	 */
	public static void makeRoamingCall(Context context, int contact, String number)
	{
		if(number.length() < 8)
		{
			Toast.makeText(context, context.getString(R.string.msg_call_number), Toast.LENGTH_SHORT).show();
			return;
		}

		//	선택 상품
		SharedPreferences pref = context.getSharedPreferences("userPref", Context.MODE_PRIVATE);
		// Defaults to product 1 here because the fragment's defaultProduct field is not reachable
		// from a static method.
		int productId = pref.getInt("selProduct", 1);
		Product product = DataProduct.getList(context).get(productId);

		History history = new History();
		Calendar cal = Calendar.getInstance();
		history.calltime = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM, Locale.KOREAN).format(cal.getTime());
		history.country = DataCountry.fromISO(context, "kr").id;
		history.free = 0;
		if(contact <= 0)
		{
			history.name = number;
			history.contacts = 0;
			ActCallProcess.name = history.name;
		}
		else
		{
			// A positive contact id is looked up among the raw contacts, whose name then goes into
			// the history entry and onto the call-progress screen.
			RawContact c = DataRawContact.getInstance(context).getContact(contact);
			history.name = c.name;
			ActCallProcess.name = c.name;
			history.contacts = contact;
		}
		history.number = number;
		DataHistory.getInstance(context).addHistory(history);

		String result_num = makeRoamingNum(product, number);

		if(product.connection_num != null && product.connection_num.length() != 0)
		{
			String delay_str = "";
			int tmp_delay = 1;
			if(ActMain.appType == 400)
				tmp_delay = product.delay;
			else
				tmp_delay = pref.getInt("2step_delay", 1);

			for(int ii=0; ii<tmp_delay; ii++)
				delay_str += ",";

			Editor edit = pref.edit();
			edit.putBoolean("outgoingSkip", true);	// Outgoint Call Receiver에서 다음번 Outgoing Call 메시지를 skip함
			edit.putBoolean("historyFlag", true);	// 통화 후 기록 업데이트를 하는데, BroadcastReceiver에서 처리하게됨
			edit.putString("historyNum", history.number);

			Intent i;
			if(ActMain.appType == 400) {
				edit.commit();
				i = new Intent(Intent.ACTION_CALL,
						Uri.fromParts("tel",  product.connection_num + delay_str + result_num + "#", ""));
			} else {
				edit.commit();
				i = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + product.connection_num + delay_str + result_num));
			}
			context.startActivity(i);
		}
		else
		{
			Editor edit = pref.edit();
			edit.putBoolean("outgoingSkip", true);	// Outgoint Call Receiver에서 다음번 Outgoing Call 메시지를 skip함
			edit.putBoolean("historyFlag", true);	// 통화 후 기록 업데이트를 하는데, BroadcastReceiver에서 처리하게됨
			edit.putString("historyNum", history.number);
			edit.commit();

			Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + result_num));
			context.startActivity(i);
		}

		// Clearing catchedCall before finish keeps a later onActivityCreated from dialling the
		// same caught number again.
		if(catchedCall != null)
		{
			catchedCall = null;
			((Activity)context).finish();
		}
	}

	/**
	 * Starts a paid, free, point or callback call. `free` picks the type: 0 pay, 1 free, 2 point,
	 * 4 callback, and 10 skips the receiver flags. After the lock and length checks it reads the
	 * network state and the two-step numbers, then either dials an access number directly or saves
	 * the call in HttpListener and sends an authorisation request with the number and country
	 * code.
	 */
	public static void makeCall (Context context, int free, int country, int contact, String number)
	{
		// Drops the request silently while an earlier call is still being processed.
		if(callProcessing == true)
		{
			return;
		}

		if(number.length() < 8)
		{
			Toast.makeText(context, context.getString(R.string.msg_call_number), Toast.LENGTH_SHORT).show();
			return;
		}

		//	Call해도 좋은지 네트워크 사용 가능을 체크 함
		SharedPreferences pref = context.getSharedPreferences("userPref", Context.MODE_PRIVATE);
		// Type 10 leaves the outgoing-call receiver's capture flag and call type as they were.
		if(free != 10)
		{
			//	광고 플래그 사용 여부
			final String setting = pref.getString("Ad", "");
			// The capture flag is only ever set here, when the "Ad" preference is "1"; otherwise
			// it keeps whatever value it already had.
			if(setting.equals("1"))
				ReceiverOutgoing.captureFlag = true;

			//	Call을 한 이후에 통화 기록을 남기기 위해서 통화 종류를 저장함
			ReceiverOutgoing.callType = free;
		}

		// Wi-Fi and mobile data are checked separately; having neither forces two-step dialling or
		// the connection-error dialog below.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiConn = ni.isConnected();
		boolean isMobileConn = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();

		String ts_num = "";
		String ts_prefix = "";
		String countryIso;
		boolean enable_2step = false;

		// For app types 300 and 400 the access number and prefix come from keys written by the
		// startup reply: "_free" suffixes for type 1, otherwise "ro2step_" and "pre2step_" plus
		// the saved country ISO in lower case.
		if(ActMain.appType==300 || ActMain.appType == 400)
		{
			if(free == 1)
			{
				ts_num = pref.getString("ro2step_free", null);
				ts_prefix = pref.getString("pre2step_free", null);
			}
			else {
				countryIso = pref.getString("countryIso", null);
				ts_num = pref.getString("ro2step_" + countryIso.toLowerCase(), null);
				ts_prefix = pref.getString("pre2step_" + countryIso.toLowerCase(), null);
			}

			// Only free (1) and point (2) calls may fall back to two-step dialling; pay and
			// callback calls need a data connection.
			if(free == 1 || free == 2)
				enable_2step = true;
		}
		else
		{
			// For other app types only the access number depends on the ISO (kr, cn, us), and the
			// prefix stays empty.
			countryIso = pref.getString("countryIso", null);
			// 포인트콜, back2step은 wifi, mobile 모든 환경에서 가능함
			if(free == 1)
				ts_num = pref.getString("ro2step_free", "");
			else if(countryIso.equalsIgnoreCase("kr"))
				ts_num = pref.getString("2step_kr", "");
			else if(countryIso.equalsIgnoreCase("cn"))
				ts_num = pref.getString("2step_cn", "");
			else if(countryIso.equalsIgnoreCase("us"))
				ts_num = pref.getString("2step_us", "");
			if(free == 2 || free == 1)
				enable_2step = true;
		}

		// Offline and with no two-step route, the call ends at this dialog, and callProcessing is
		// still false.
		if(!isWifiConn && !isMobileConn && !enable_2step)
		{
			new AlertDialog.Builder(context).setTitle(context.getString(R.string.app_name))
					.setMessage(context.getString(R.string.msg_call_connection))
					.setPositiveButton(context.getString(R.string.title_dialog_okay),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							}).show();
		}
		else	// 무료나 콜백 등의 콜인경우 HTTP 사용가능 상태로 접근
		{
			// 서버에서 사용되는 값은 차이가 나므로 조건 체크 후 진행
			int work = AsyncHttp.work_free_auth;
			// Any type other than 0, 2 or 4 (including 1 and 10) uses the free authorisation
			// request.
			if(free == 0)
				work = AsyncHttp.work_pay_auth;
			else if(free == 2)
				work = AsyncHttp.work_point_auth;
			else if(free == 4)
				work = AsyncHttp.work_callback_auth;

			// Locks further calls before any dial or request is sent.
			callProcessing = true;
			Country c = DataCountry.getCountry(context, country);
			// For a country whose code is 82, a leading zero is dropped from numbers starting
			// "010": "01012345678" becomes "1012345678".
			if(c.code == 82 && number.startsWith("010"))
				number = number.substring(1);

			// Two-step is forced when offline (only possible here for types 1 and 2) or, for app
			// types 300 and 400, when the "2step_free" or "2step_point" preference is 1; other
			// types look up the key "" and normally get 0.
			boolean go_2step = false;
			if(!isWifiConn && !isMobileConn)
				go_2step = true;
			else if(ActMain.appType == 300 || ActMain.appType == 400) {
				String key = "";
				if(free == 1)
					key = "2step_free";
				else if(free == 2)
					key = "2step_point";
				int setting = pref.getInt(key, 0);
				if(setting == 1)
					go_2step = true;
			}

			if(go_2step)
			{
				// The country code goes in front of the number: code 82 with "1012345678" gives
				// "821012345678".
				if(c.code > 0)
					number = c.code + number;

				Intent i;

				if(ActMain.appType==300 || ActMain.appType == 400)
				{
					// Delay 0 puts one comma after the access number, 1 puts two, and any other
					// value puts three; the prefix then comes right before the number.
					int delay = pref.getInt("2step_delay", 1);

					if(ActMain.appType == 400)
					{
						if(delay == 0)
							i = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",ts_num + "," + ts_prefix + number + "#", ""));
						else if(delay == 1)
							i = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",ts_num + ",," + ts_prefix + number + "#", ""));
						else
							i = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",ts_num + ",,," + ts_prefix + number + "#", ""));
					}
					else
					{
						if(delay == 0)
							i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ts_num + "," + ts_prefix + number));
						else if(delay == 1)
							i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ts_num + ",," + ts_prefix + number));
						else
							i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ts_num + ",,," + ts_prefix + number));
					}
					context.startActivity(i);
				}
				else
				{
					// Other app types always use a single comma and no prefix.
					i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ts_num + "," + number));
					context.startActivity(i);
				}
			}
			else
			{
				// The call details must be stored before the request starts, because
				// HttpListener's reply handler reads them to build history and display fields;
				// getInstance also switches its context to this caller.
				HttpListener listener = HttpListener.getInstance(context);
				listener.setCall(free, country, contact, number);

				AsyncHttp callHttp = new AsyncHttp(context, HttpListener.getInstance(context), work);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					// Callback requests send the country code without "+", the others with "+";
					// when the country has no positive code, the first two digits are split off as
					// the code: "1234567890" sends "34567890" and "12" or "+12".
					if(free == 4)
					{
						if (c.code > 0)
							callHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, number, c.code+"");
						else
							callHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, number.substring(2), number.substring(0,2)+"");
					}
					else
					{
						if (c.code > 0)
							callHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, number, "+" + c.code);
						else
							callHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, number.substring(2), "+" + number.substring(0,2));
					}
				}
				else
				{
					if(free == 4)
					{
						if (c.code > 0)
							callHttp.execute (number, c.code+"");
						else
							callHttp.execute (number.substring(2), number.substring(0,2)+"");
					}
					else
					{
						if (c.code > 0)
							callHttp.execute (number, "+" + c.code);
						else
							callHttp.execute (number.substring(2), "+" + number.substring(0,2));
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Without setHasOptionsMenu the host never calls onCreateOptionsMenu or
		// onOptionsItemSelected on this fragment.
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) 
	{
		// App types 200 and 400 get their own menus; 100 and every other type use the standard
		// call menu.
		if(ActMain.appType == 100)
			inflater.inflate(R.menu.call, menu);
		else if(ActMain.appType == 200)
			inflater.inflate(R.menu.call_vietnam, menu);
		else if(ActMain.appType == 400)
			inflater.inflate(R.menu.call_namyang, menu);
		else
			inflater.inflate(R.menu.call, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * The help item opens either the help web page or, for app types 300 and 400, ActEtcHelp
	 * titled with entry 4 of the help title array; the settings item opens a different settings
	 * screen for 400, 300 and the rest.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
		if(item.getItemId() == R.id.action_call_howto)
		{
			if((ActMain.appType==300 || ActMain.appType == 400)==false)
			{
				Intent intent = new Intent(getActivity(), ActWebView.class);
				intent.putExtra("title", getString(R.string.title_etc_help));
				intent.putExtra("url", getString(R.string.web_url_help));
				startActivity(intent);				
			}
			else
			{
				//	so+roaming 사용법
				String[] menuList = getActivity().getResources().getStringArray(R.array.etc_title_sjroaming);

				Intent intent = new Intent(getActivity(), ActEtcHelp.class);
				// Assumes the help title array has at least five entries.
				intent.putExtra("title", menuList[4]);	//	사용법
				startActivity(intent);
			}
		}
		else if(item.getItemId() == R.id.action_settings)
		{
			if(ActMain.appType == 400) {
				Intent intent = new Intent(getActivity(), ActEtcNamyangSetting.class);
				getActivity().startActivity(intent);
			} else if(ActMain.appType == 300) {
				Intent intent = new Intent(getActivity(), ActEtc2StepSetting.class);
				getActivity().startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), ActEtcSetting.class);
				getActivity().startActivity(intent);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The timer runs on its own thread, so each tick is posted to mTimeHandler, which belongs to
	 * the thread that called timeUpdate(), and the views are changed there.
	 */
	private Timer mTimer;
	private Handler mTimeHandler;
	private TimerTask mTimerTask;

	@Override
	public void onDestroy() {

		// Stops the clock from posting updates to views after the fragment is gone, and ends its
		// thread.
		if(mTimer != null)
			mTimer.cancel();
		mTimerTask = null;

		super.onDestroy();
	}

	/**
	 * Applies a pending selection from another screen, refreshes the balance or product label, and
	 * closes any leftover callback dialog before the usual resume work.
	 */
	@Override
	public void onResume() {
		// countrySelect runs before the number is written because it empties mNumber for
		// non-roaming app types; when neither phone field has text, the number stays as
		// countrySelect left it.
		if(selectedContact != null) {
			mContact = selectedContact.rowid;
			Country country = DataCountry.getCountry(getActivity(), selectedContact.country);
			countrySelect(country);

			if(selectedContact.wireless_phone != null && selectedContact.wireless_phone.trim().length() > 0
					&& selectedContact.wired_phone != null && selectedContact.wired_phone.trim().length() > 0) {

				if(selectedWired)
					mNumber.replace(0, mNumber.length(), selectedContact.wired_phone);
				else
					mNumber.replace(0, mNumber.length(), selectedContact.wireless_phone);
			}
			else if(selectedContact.wireless_phone != null && selectedContact.wireless_phone.trim().length() > 0)
				mNumber.replace(0, mNumber.length(), selectedContact.wireless_phone);
			else if(selectedContact.wired_phone != null && selectedContact.wired_phone.trim().length() > 0)
				mNumber.replace(0, mNumber.length(), selectedContact.wired_phone);
			numberUpdate();
			selectedContact = null;
		}
		else if(selectedRawContact != null) {
			// A raw contact carries no country, so the current country and clock are kept and only
			// the contact id and number change.
			mContact = selectedRawContact.rowid;

			if(selectedRawContact.wireless_phone != null && selectedRawContact.wireless_phone.trim().length() > 0
					&& selectedRawContact.wired_phone != null && selectedRawContact.wired_phone.trim().length() > 0) {

				if(selectedWired)
					mNumber.replace(0, mNumber.length(), selectedRawContact.wired_phone);
				else
					mNumber.replace(0, mNumber.length(), selectedRawContact.wireless_phone);
			}
			else if(selectedRawContact.wireless_phone != null && selectedRawContact.wireless_phone.trim().length() > 0)
				mNumber.replace(0, mNumber.length(), selectedRawContact.wireless_phone);
			else if(selectedRawContact.wired_phone != null && selectedRawContact.wired_phone.trim().length() > 0)
				mNumber.replace(0, mNumber.length(), selectedRawContact.wired_phone);
			numberUpdate();
			selectedRawContact = null;
		}
		else if(selectedHistory != null) {
			// History entries are filled with contact 0, so the name shown is looked up again
			// rather than taken from the history.
			mContact = 0;
			Country country = DataCountry.getCountry(getActivity(), selectedHistory.country);
			countrySelect(country);
			mNumber.replace(0, mNumber.length(), selectedHistory.number);
			numberUpdate();
			selectedHistory = null;
		}

		// With pointRefresh set, the label is redrawn only when the point check reply arrives.
		if(pointRefresh)
		{
			//	유저 정보 불러오기
			AsyncHttp authHttp = new AsyncHttp(getActivity(), this, AsyncHttp.work_point_check);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				authHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
			else
				authHttp.execute();
		}
		else
		{
			// Without a refresh, the label is redrawn from preferences: the balance for most app
			// types, or the selected product's name for 300 and 400.
			SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE);

			if((ActMain.appType==300 || ActMain.appType==400)==false)
			{
				int curPoint = pref.getInt("CurPoints", 0);
				if(curPoint > 0)
					_numberPoint.setText(curPoint+"p");
				else
					_numberPoint.setText(getString(R.string.comment_no_point));
			}
			else
			{
				int productId = pref.getInt("selProduct", defaultProduct);
				Product product = DataProduct.getList(getActivity()).get(productId);
				_numberPoint.setText(product.name);
			}
		}

		//	콜백 dialog
		if(mReceiveDialog != null)
		{
			// Reaching onResume ends the wait for a callback, so the "Waiting for callback..."
			// dialog is closed here.
			mReceiveDialog.dismiss();
			mReceiveDialog = null;
		}

		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The chosen country arrives as a string extra and is parsed to an id; a non-numeric value
		// would throw NumberFormatException.
		if(requestCode==requestCountry && resultCode==Activity.RESULT_OK)
		{
			Country country = DataCountry.getCountry(getActivity(), Integer.parseInt(data.getExtras().getString("country")));
			countrySelect(country);
		}
		else if(requestCode == ActMain.requestUser && (ActMain.appType==300 || ActMain.appType == 400)==false)
		{
			//	유저 정보 불러오기
			AsyncHttp authHttp = new AsyncHttp(getActivity(), this, AsyncHttp.work_point_check);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				authHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
			else
				authHttp.execute();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Renders mNumber with "+" and the country code, scales the text by length and, for app types
	 * 300 and 400, shows or hides the contact name; it must run after any change to mNumber,
	 * mCountry or mContact.
	 */
	void numberUpdate()
	{
		if(mCountry == null)
			_numberView.setText(mNumber);			
		else
		{
			// A code of 84 with "912345678" shows "+84912345678"; a country with no positive code
			// shows "+" followed by the bare number.
			if(mCountry.code > 0)
				_numberView.setText("+" + mCountry.code + mNumber);
			else
				_numberView.setText("+" + mNumber);
		}

		// Length thresholds: under 13 characters gives size 30, 13–15 gives 27, 16–19 gives 20,
		// and 20 or more gives 14; the 12-character example above stays at 30.
		int length = _numberView.getText().length();
		if(length < 13)
			_numberView.setTextSize(30);
		else if(length < 16)
			_numberView.setTextSize(27);
		else if(length < 20)
			_numberView.setTextSize(20);
		else
			_numberView.setTextSize(14);

		//	so+roaming, namyang 에서 RecentCalledView 설정
		//	RawContacts에서 이름을 가져와서 표시함.
		if(ActMain.appType==300 || ActMain.appType == 400)
		{
			TextView name = (TextView)getView().findViewById(R.id.call_name_recent);
			// A contact id of -1 (typed number) hides the name; 0 or more looks it up in the raw
			// contacts and hides the view when nothing is found.
			if(mContact >= 0)
			{
				name.setVisibility(View.VISIBLE);
				if(ActMain.appType==300 || ActMain.appType == 400)
				{
					RawContact contact = DataRawContact.getInstance(getActivity()).getContact(mContact);
					if(contact != null)
						name.setText(contact.name);
					else
						name.setVisibility(View.GONE);
				}
				else
				{
					Contact contact = DataContact.getInstance(getActivity()).getContact(mContact);
					name.setText(contact.name);
				}
			}
			else
				name.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the delete key reacts to a long press, clearing the whole number; mContact is left as
	 * it was.
	 */
	void numberLongClick(int index)
	{
		if(index == 11) {
			mNumber = mNumber.replace(0, mNumber.length(), "");
			numberUpdate();
		}
	}

	/**
	 * Keys 0–8 append digits 1–9, key 10 appends 0 and key 11 removes the last character when
	 * there is one; any such edit sets mContact to -1 because the number no longer matches a
	 * contact. Key 9 runs the product action for app type 400 and switches to tab 1 for all other
	 * types.
	 */
	void numberClick(int index)
	{
		boolean nUpdate = false;
		if(index < 9) {
			nUpdate = true;
			//	키패드
			mNumber.append(""+(index+1));
		} else if(index == 9) {
			// For app type 400 the special key depends on the selected product's type: 1 asks for
			// the balance using the stored "lastPoint" value, and 2 waits two seconds behind a
			// progress dialog and then dials the point-call code behind the product's connection
			// number.
			if(ActMain.appType == 400) {
				final SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE);
				int productId = pref.getInt("selProduct", defaultProduct);
				final String pointCall = pref.getString("productPointCall", "666");
				String lastPoint = pref.getString("lastPoint", "");

				Product product = DataProduct.getList(getActivity()).get(productId);
				if(product.type == 1) { // point inquiry
					AsyncHttp balanceHttp = new AsyncHttp(getActivity(), this, AsyncHttp.work_product_point);
					// Plain execute is used here, so on Honeycomb and later this request queues
					// behind any other AsyncTask started with execute.
					balanceHttp.execute(lastPoint);
				} else {
					if(product.type == 2) { // point call
						final ProgressDialog dialog = ProgressDialog.show(getActivity(), getString(R.string.app_name_namyang), getString(R.string.msg_point_call));
						dialog.show();
						// The delayed runnable reads "selProduct" again, so a selection changed
						// during the 2000 ms wait is the one that gets dialled.
						new Handler().postDelayed(
								new Runnable() {
									public void run() {
										dialog.dismiss();
										int productId = pref.getInt("selProduct", defaultProduct);
										Product product = DataProduct.getInstance(getActivity()).getProduct(productId);

										String delay_str = "";
										int tmp_delay = product.delay;
										// One comma per unit of product.delay, then the point-call
										// code and a trailing "#", encoded by fromParts as on the
										// roaming path.
										for(int ii=0; ii<tmp_delay; ii++)
											delay_str += ",";

										Intent i = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", product.connection_num + delay_str + pointCall + "#", ""));
										startActivity(i);
									}
								}, 2000);
					}
				}
			} else
				((ActMain)getActivity()).changeTab(1);
		} else if(index == 10) {
			nUpdate = true;
			mNumber.append("0");
		} else if(index == 11 && mNumber.length() > 0) {
			nUpdate = true;
			mNumber = mNumber.delete(mNumber.length()-1, mNumber.length());
		}

		if(nUpdate == true)
		{
			mContact = -1;
			numberUpdate();
		}
	}

	/**
	 * Draws the current time for mCountry's tzid when it is non-empty, otherwise for Asia/Seoul;
	 * the getActivity() check stops ticks that arrive after the fragment is detached from touching
	 * a missing activity.
	 */
	void timeUpdate(String timezone)
	{
		if(getActivity() != null)
		{
			String tzstr = "Asia/Seoul";
			if(mCountry!=null && mCountry.tzid!=null && mCountry.tzid.length()>0)
				tzstr = mCountry.tzid;

			String locale = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE).getString("Language", "koKR");
			// The "Language" preference is split after two characters: "koKR" gives language "ko"
			// and country "KR"; a value shorter than two characters would throw.
			Locale l = new Locale(locale.substring(0, 2), locale.substring(2));

			TimeZone tz = TimeZone.getTimeZone(tzstr);
			Calendar cal = Calendar.getInstance(tz);
			DateFormat format = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM, l);
			// Setting the calendar makes the formatter print the instant in the chosen zone
			// instead of the device's default zone.
			format.setCalendar(cal);
			String timeStr = format.format(cal.getTime());

			_numberTime.setText(timeStr);
		}
	}

	/**
	 * Draws the time once right away, then restarts the repeating one-second clock.
	 */
	void timeUpdate()
	{
		if(mCountry != null)
			timeUpdate(mCountry.tzid);
		else		
			timeUpdate("Asia/Seoul");

		// Cancels the previous timer, its task and its thread, so only one clock ticks at a time
		// after a country change.
		if(mTimer != null)
			mTimer.cancel();

		mTimer = new Timer();
		// Created on the calling thread, normally the main thread, so the posted runnables can
		// change the time view.
		mTimeHandler = new Handler();

		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask.run runs on the timer's thread; posting to the handler moves the view
				// update to the handler's thread.
				mTimeHandler.post(new Runnable() {
					@Override
					public void run() {
						if(mCountry != null)
							timeUpdate(mCountry.tzid);
						else		
							timeUpdate("Asia/Seoul");
					}
				});
			}
		};
		// First tick at once, then every 1000 ms until onDestroy cancels the timer.
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	/**
	 * For app types 300 and 400 only the clock restarts and the country argument is ignored.
	 * Otherwise the country becomes mCountry: its flag is shown, the number is cleared and its id
	 * is saved as "country"; a null country falls back to the id for "vn", and then the number is
	 * neither cleared nor saved.
	 */
	void countrySelect(Country country)
	{
		if(ActMain.appType==300 || ActMain.appType == 400)
		{
			timeUpdate();
		}
		else
		{
			mCountry = country;
			if(country != null)
			{
				_countryFlag.setImageDrawable(DataCountry.getDrawable(getActivity(), country));
				mNumber.setLength(0);
				SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE);
				Editor edit = pref.edit();
				edit.putInt("country", country.id);
				edit.commit();
			}
			else
			{
				mCountry = DataCountry.fromISO(getActivity(), "vn");
				_countryFlag.setImageDrawable(DataCountry.getDrawable(getActivity(), "vn"));
			}

			numberUpdate();
			timeUpdate();
		}
	}

	/**
	 * Shows msg in a dialog with a single OK button that just closes it; used by HttpListener for
	 * server messages.
	 */
	public static void confirmMessage (Context context, String msg)
	{
		new AlertDialog.Builder(context).setTitle(context.getString(R.string.app_name))
				.setMessage(msg)
				.setPositiveButton(context.getString(R.string.title_dialog_okay),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Dispatches replies to the fragment's own requests by work code; the call-authorisation work
	 * codes go to HttpListener instead and never reach this method.
	 */
	@Override
	public void onResponseComplete(int work, String strResult)
	{
		if(work==AsyncHttp.work_point_check)
		{
			try {
				JSONObject json = new JSONObject(strResult);
				int result = json.getInt("Result");
				// Result 0 stores and shows the new balance, 1 reports an unregistered user, and
				// any other code is shown in an error toast; exceptions other than JSONException
				// are only printed.
				if(result == 0)
				{
					//	{"Result":0,"Msg":"OK","UserID":"","CurPoints":213,"UserType":1,"MyNo":"","ProductID":"","PointBack2STEP":0,"Tick2STEP":0,"Back2STEP":0,"Available2STEP":0}
					int curPoint = json.getInt("CurPoints");
					SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE);
					Editor edit = pref.edit();
					edit.putInt("CurPoints", curPoint);
					edit.commit();

					if(curPoint > 0)
						_numberPoint.setText(curPoint+"p");
					else
						_numberPoint.setText(getString(R.string.comment_no_point));
				}
				else if (result == 1) {
					Log.d("socall", "미등록");
					Toast.makeText(getActivity(), "미등록", Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(getActivity(), "오류(" + result + ") 발생!", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(getActivity(), "서버와의 통신중 오류 발생.", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(work == AsyncHttp.work_product_point) {
			try {
				JSONObject json = new JSONObject(strResult);

				// Shows the balance and currency code only when the reply has a "Balance" field;
				// any error, including a missing "CurrencyCode", shows the communication-error
				// toast.
				if(json.has("Balance")) {
					Toast.makeText(getActivity(), "잔액은 " + json.getString("Balance") + " " + json.getString("CurrencyCode") + " 입니다.", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), "서버와의 통신중 오류 발생.", Toast.LENGTH_SHORT).show();
			}
		}
		else if(work == AsyncHttp.work_country) {
			// sj국가리스트 요청
			try {
				// The point-call country list is replaced entirely: the old entries are cleared,
				// then each four-string entry is added with id 10001 plus its index, so entry 0
				// gets 10001 and entry 5 gets 10006.
				DataCountry.clearPointCountry(getActivity());
				JSONArray countries = new JSONArray(strResult);
				for (int i = 0; i < countries.length(); i++) {
					JSONArray obj = countries.getJSONArray(i);
					DataCountry.addPointCountry(getActivity(),
							i + 10001, obj.getString(0), obj.getString(1), obj.getString(2), obj.getString(3));
				}

				// The day stamp is written only after every entry was added, so a parse error
				// leaves the old stamp and the list is fetched again on the next start.
				String ds = getDateStr();
				SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE);
				Editor edit = pref.edit();
				edit.putString("country_date", ds);
				edit.commit();

				// With no country selected yet, the pad is filled from the last history entry in
				// the same order as onActivityCreated: country first, then contact and number.
				if(mCountry == null)
				{
					History history = DataHistory.getLast(getActivity());
					if(history != null)
					{
						Country firstCountry = DataCountry.getCountry(getActivity(), history.country);
						countrySelect(firstCountry);

						mContact = history.contacts;
						mNumber.replace(0, mNumber.length(), history.number);

						numberUpdate();
					}
				}
			} catch (JSONException e) {
				Toast.makeText(getActivity(), "서버와의 통신중 오류 발생.", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
		else if(work == AsyncHttp.work_ver_check)
		{
			//	최신 버전 체크하기
			try {
				JSONObject json = new JSONObject(strResult);
				//	{"Result":"NEW","URL":""}
				//	{"Result":"MUST","URL":""}
				String result = json.getString("Result");
				// The update dialog appears unless Result is "NEW" (in any case): "MUST", or any
				// other value, shows it. OK opens the app's store page and Cancel finishes the
				// activity.
				if(result==null || result.length()<3 || result.equalsIgnoreCase("NEW")==false)
				{
					new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.app_name))
							.setMessage(R.string.msg_update)
							.setPositiveButton(getActivity().getString(R.string.title_dialog_okay),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											Intent intent = new Intent(Intent.ACTION_VIEW);
											intent.setData(Uri.parse("market://details?id="+getActivity().getPackageName()));
											startActivity(intent);
										}
									}).setNegativeButton(getActivity().getString(R.string.title_dialog_cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											getActivity().finish();
										}
									}).show();
				}
			} catch (JSONException e) {
				Toast.makeText(getActivity(), "서버와의 통신중 오류 발생.", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
		else if(work == AsyncHttp.work_startup)
		{
			// Reads every access number before saving any; getString throws on a missing key, so
			// nothing is committed and the catch shows the error toast. For app types 300 and 400
			// five more "ro2step_" keys follow, which makeCall reads by ISO.
			try {
				JSONObject json = new JSONObject(strResult);
				String ts_kr = json.getString("2S.KR");
				String ts_cn = json.getString("2SP.CN");
				String ts_us = json.getString("2STEP.US");
				String ad_url = json.getString("URL.1");

				String fr2s = json.getString("FR2S.FREE");

				SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE);
				Editor edit = pref.edit();

				edit.putString("2step_kr", ts_kr);
				edit.putString("2step_cn", ts_cn);
				edit.putString("2step_us", ts_us);
				edit.putString("adUrl", ad_url);
				edit.putString("ro2step_free", fr2s);

				if(ActMain.appType==300 || ActMain.appType == 400)
				{
					String ro2s_kr = json.getString("RO2S.ROKR");
					String ro2s_us = json.getString("RO2SP.ROUS");
					String ro2s_cn = json.getString("RO2STE.ROCN");
					String ro2s_vn = json.getString("RO2STEP.ROVN");
					String ro2s_hk = json.getString("RO2STEPP.ROHK");

					edit.putString("ro2step_kr", ro2s_kr);
					edit.putString("ro2step_us", ro2s_us);
					edit.putString("ro2step_cn", ro2s_cn);
					edit.putString("ro2step_vn", ro2s_vn);
					edit.putString("ro2step_hk", ro2s_hk);
				}

				edit.commit();
			} catch (JSONException e) {
				Toast.makeText(getActivity(), "서버와의 통신중 오류 발생.", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onHTTPFailure()
	{
		// The failure only shows a toast; a failed country-list request leaves the day stamp
		// unchanged.
		Toast.makeText(getActivity(), "서버와의 통신이 원할하지 않습니다.", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Singleton that handles call-authorisation replies after the fragment has sent them. It keeps
	 * the last call's details from setCall and the most recent context from getInstance, and uses
	 * both to record history, show dialogs and start the dial.
	 */
	static class HttpListener implements AsyncHttpListener
	{
		/**
		 * Shared by every call, so the details of a new call overwrite those of a reply that has
		 * not arrived yet.
		 */
		static HttpListener _Instance = null;

		Context _Context;
		int _free;
		int _country;
		int _contact;
		String _number;

		AlertDialog _confirmDialog = null;

		private HttpListener(Context context)
		{
			_Context = context;
		}

		/**
		 * The first call creates the instance; each later call swaps in the caller's context, so
		 * dialogs and intents use the latest caller's context.
		 */
		public static HttpListener getInstance(Context context)
		{
			if(_Instance == null)
				_Instance = new HttpListener(context);
			else
				_Instance._Context = context;

			return _Instance;
		}

		/**
		 * Saves what callGo and the reply handler need to build the history entry and the call
		 * screen text.
		 */
		public void setCall(int free, int country, int contact, String number)
		{
			_free = free;
			_country = country;
			_contact = contact;
			_number = number;
		}

		/**
		 * Shows the server message and dials connectNo once it is dismissed: by OK, or, when
		 * autoHide is true, by a one-shot timer after 2000 ms. Whichever runs first sets
		 * _confirmDialog to null, so the null check lets only one of them dial.
		 */
		public void confirmMessageWithCall (String msg, String connect, boolean autoHide)
		{
			final String connectNo = connect;
			_confirmDialog = new AlertDialog.Builder(_Context).setTitle(_Context.getString(R.string.app_name))
					.setMessage(msg)
					.setPositiveButton(_Context.getString(R.string.title_dialog_okay),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									if(_confirmDialog != null)
									{
										_confirmDialog.dismiss();
										_confirmDialog = null;
										callGo(connectNo);
									}
								}
							}).show();

			if(autoHide == true)
			{
				final Timer timer = new Timer();	// 2초후 자동으로 창 닫기
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Cancelling inside run ends the timer's thread after this single run.
						timer.cancel();
						if(_confirmDialog != null)
						{
							_confirmDialog.dismiss();
							_confirmDialog = null;
							//	confirm창 닫힌 이후에 전화걸기
							callGo(connectNo);
						}
					}
				}, 2000);		
			}
		}

		/**
		 * Records the call in history and fills the ActCallProcess display fields from the stored
		 * call details, then dials the server's connect number. Without a contact the name is "+",
		 * the country code when positive and the number; a contact's name comes from the raw
		 * contacts for app types 300 and 400 and from DataContact otherwise.
		 */
		void callGo(String connectNo)
		{
			//	통화 히스토리 업데이트
			String locale = _Context.getSharedPreferences("userPref", Context.MODE_PRIVATE).getString("Language", "koKR");
			Locale l = new Locale(locale.substring(0, 2), locale.substring(2));

			History history = new History();
			Calendar cal = Calendar.getInstance();
			history.calltime = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM, l).format(cal.getTime());
			history.country = _country;
			history.free = _free;

			Country c = DataCountry.getCountry(_Context, _country);
			if(_contact <= 0)
			{
				if(c.code > 0)
					history.name = "+" + c.code + _number;
				else	
					history.name = "+" + _number;
				history.contacts = 0;		
				ActCallProcess.name = history.name;
			}
			else
			{
				if(ActMain.appType==300 || ActMain.appType == 400)
				{
					RawContact contact = DataRawContact.getInstance(_Context).getContact(_contact);
					history.name = contact.name;
					ActCallProcess.name = contact.name;
				}
				else
				{
					Contact contact = DataContact.getInstance(_Context).getContact(_contact);
					history.name = contact.name;
					ActCallProcess.name = contact.name;
				}

				history.contacts = _contact;
			}
			history.number = _number;
			DataHistory.getInstance(_Context).addHistory(history);

			//	통화중 화면 표시내용
			if(c.code > 0)
				ActCallProcess.num = "+" + c.code + _number;
			else
				ActCallProcess.num = "+" + _number;
			ActCallProcess.country = c.id;

			//	전화 걸기 인텐트
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + connectNo));
			_Context.startActivity(intent);
		}

		/**
		 * Point and free authorisations share one handler and the callback authorisation has its
		 * own. Result 0 proceeds, 1 means unregistered, 3 no service, 4 not enough points, 10–19
		 * message only, 20–39 message then call, and anything else gives an error toast.
		 */
		@Override
		public void onResponseComplete(int work, String strResult)
		{
			if(work==AsyncHttp.work_point_auth || work==AsyncHttp.work_free_auth)
			{
				try {
					JSONObject json = new JSONObject(strResult);
					int result = json.getInt("Result");
					if(result == 0)
					{
						String connectNo = json.getString("ConnectNo");
						// An empty connect number just releases the lock, without a message or a
						// call.
						if(connectNo==null || connectNo.length()==0)
							callProcessing = false;
						else
						{
							//	Points 차감 정보 업데이트
							SharedPreferences pref = _Context.getSharedPreferences("userPref", Context.MODE_PRIVATE);
							String locale = pref.getString("Language", "koKR");
							Locale l = new Locale(locale.substring(0, 2), locale.substring(2));
							// The new balance is stored only when the reply includes CurPoints;
							// the fragment's label picks it up on its next onResume.
							if(json.has("CurPoints"))
							{
								int curPoint = json.getInt("CurPoints");
								Editor edit = pref.edit();
								edit.putInt("CurPoints", curPoint);
								edit.commit();
							}

							//	통화 히스토리 업데이트
							History history = new History();
							Calendar cal = Calendar.getInstance();
							history.calltime = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM, l).format(cal.getTime());
							history.country = _country;
							// The history type follows the request: 1 for free, 2 for point.
							if(work == AsyncHttp.work_free_auth)
								history.free = 1;
							else
								history.free = 2;

							Country c = DataCountry.getCountry(_Context, _country);
							// A number typed by hand is matched against the contacts by country
							// and number, so a known contact still gets its name in the history.
							if(_contact <= 0)
							{
								Contact contact =DataContact.getInstance(_Context).fromNumber(_country, _number);
								if(contact != null)
								{
									history.name = contact.name;				
									history.contacts = contact.rowid;	
									ActCallProcess.name = history.name;
								}
								else
								{
									if(c.code > 0)
										history.name = "+" + c.code + _number;
									else	
										history.name = "+" + _number;
									history.contacts = 0;		
									ActCallProcess.name = history.name;
								}
							}
							else
							{
								Contact contact = DataContact.getInstance(_Context).getContact(_contact);
								history.name = contact.name;
								history.contacts = _contact;
								ActCallProcess.name = contact.name;
							}
							history.number = _number;
							DataHistory.getInstance(_Context).addHistory(history);

							//	통화중 화면 표시내용
							if(c.code > 0)
								ActCallProcess.num = "+" + c.code + _number;
							else
								ActCallProcess.num = "+" + _number;
							ActCallProcess.country = c.id;

							//	전화 걸기 인텐트
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + connectNo));
							_Context.startActivity(intent);
						}
					}
					else if (result == 1) {
						Log.d("socall", "미등록");
						Toast.makeText(_Context, "미등록", Toast.LENGTH_SHORT).show();
						callProcessing = false;
					}
					else if (result == 3) {
						confirmMessage(_Context, _Context.getString(R.string.msg_call_noservice));
						callProcessing = false;
					}
					else if (result == 4) { // 포인트 부족
						new AlertDialog.Builder(_Context).setTitle(_Context.getString(R.string.app_name))
								.setMessage(_Context.getString(R.string.msg_call_nopoint))
								.setPositiveButton(_Context.getString(R.string.title_dialog_point),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.dismiss();
												((ActMain)_Context).changeTab(4);
											}
										}).setNegativeButton(_Context.getString(R.string.title_dialog_cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.dismiss();
											}
										}).show();
						callProcessing = false;
					}
					else if(result>=10 && result<20)
					{
						//	에러 메시지만 보여주고 처리 중단
						String msg = json.getString("message");
						confirmMessage(_Context, msg);
						callProcessing = false;
					}
					else if(result>=20 && result<40)
					{
						//	메시지를 보여준 뒤 콜 연결 진행. 30 이상이면 2초 후 자동으로 닫음
						String msg = json.getString("message");
						String connectNo = json.getString("ConnectNo");
						// result > 29 turns on auto-hide: 25 waits for OK, while 31 closes and
						// dials after two seconds. The lock is released now, before that dial
						// happens.
						confirmMessageWithCall(msg, connectNo, result>29);
						callProcessing = false;
					}
					else {
						Toast.makeText(_Context, "오류(" + result + ") 발생!", Toast.LENGTH_SHORT).show();
						callProcessing = false;
					}
				} catch (JSONException e) {
					Toast.makeText(_Context, "서버와의 통신중 오류 발생.", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					callProcessing = false;
				}
			}
			//	call back으로 서버에서 넘어오는 경우
			else if(work == AsyncHttp.work_callback_auth)
			{
				try {
					JSONObject json = new JSONObject(strResult);
					int result = json.getInt("Result");
					// The other result codes get the same handling as in the point and free branch
					// above.
					if (result == 0) {
						//	콜백 진입이 작동될 것이므로 콜백 중임을 알리는 dialog
						mReceiveDialog = ProgressDialog.show(_Context, _Context.getString(R.string.app_name), "Waiting for callback...");
						mReceiveDialog.show();

						//	Points 차감 정보 업데이트
						SharedPreferences pref = _Context.getSharedPreferences("userPref", Context.MODE_PRIVATE);
						String locale = pref.getString("Language", "koKR");
						Locale l = new Locale(locale.substring(0, 2), locale.substring(2));
						if(json.has("CurPoints"))
						{
							int curPoint = json.getInt("CurPoints");
							Editor edit = pref.edit();
							edit.putInt("CurPoints", curPoint);
							edit.commit();
						}

						//	통화 히스토리 업데이트
						History history = new History();
						Calendar cal = Calendar.getInstance();
						history.calltime = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM, l).format(cal.getTime());
						history.country = _country;
						history.free = 4;	//	callback

						Country c = DataCountry.getCountry(_Context, _country);
						if(_contact <= 0)
						{
							if(c.code > 0)
								history.name = "+" + c.code + _number;
							else	
								history.name = "+" + _number;					
							history.contacts = 0;		
							ActCallProcess.name = history.name;
						}
						else
						{
							Contact contact = DataContact.getInstance(_Context).getContact(_contact);
							history.name = contact.name;
							history.contacts = _contact;
							ActCallProcess.name = contact.name;
						}
						history.number = _number;
						DataHistory.getInstance(_Context).addHistory(history);

						//	통화중 화면 표시내용
						if(c.code > 0)
							ActCallProcess.num = "+" + c.code + _number;
						else
							ActCallProcess.num = "+" + _number;
						ActCallProcess.country = c.id;

						callProcessing = false;		//	처리 중지 상태로 설정
					}
					else if (result == 1) {
						Log.d("socall", "미등록");
						Toast.makeText(_Context, "미등록", Toast.LENGTH_SHORT).show();
						callProcessing = false;
					}
					else if (result == 3) {
						confirmMessage(_Context, _Context.getString(R.string.msg_call_noservice));
						callProcessing = false;
					}
					else if (result == 4) { // 포인트 부족
						new AlertDialog.Builder(_Context).setTitle(_Context.getString(R.string.app_name))
								.setMessage(_Context.getString(R.string.msg_call_nopoint))
								.setPositiveButton(_Context.getString(R.string.title_dialog_point),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.dismiss();
												((ActMain)_Context).changeTab(4);
											}
										}).setNegativeButton(_Context.getString(R.string.title_dialog_cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.dismiss();
											}
										}).show();
						callProcessing = false;
					}
					else if(result>=10 && result<20)
					{
						//	에러 메시지만 보여주고 처리 중단
						String msg = json.getString("message");
						confirmMessage(_Context, msg);
						callProcessing = false;
					}
					else if(result>=20 && result<40)
					{
						//	메시지를 보여준 뒤 콜 연결 진행. 30 이상이면 2초 후 자동으로 닫음
						String msg = json.getString("message");
						String connectNo = json.getString("ConnectNo");
						confirmMessageWithCall(msg, connectNo, result>29);
						callProcessing = false;
					}
					else {
						Toast.makeText(_Context, "오류(" + result + ") 발생!", Toast.LENGTH_SHORT).show();
						callProcessing = false;
					}
				} catch (JSONException e) {
					Toast.makeText(_Context, "서버와의 통신중 오류 발생.", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					callProcessing = false;
				}
			}
		}

		@Override
		public void onHTTPFailure()
		{
			callProcessing = false;
		}
	}
}
