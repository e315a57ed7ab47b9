/*
 * Lets the user confirm or type their own phone number and country, normalizes the number, and
 * saves it in the "userPref" shared preferences before passing on to the agreement or sync
 * screens. onCreate either asks the server for the country list and startup data, or fills the
 * form at once through loadNumber. The country-list reply and any HTTP failure both end in
 * loadNumber as well. The okay button saves the number directly, or, when ActMain.appType is 300
 * or 400, first asks the server for a gateway and has the user confirm in a dialog. The
 * "countryIso" and "phoneNumber" preferences are the state most methods here read or write.
 */
package com.melrivio.socall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivio.socall.data.DataCountry;
import com.melrivio.socall.http.AsyncHttp;
import com.melrivio.socall.http.AsyncHttpListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActEtcMyInfoEdit extends ActionBarActivity implements AsyncHttpListener {

	/**
	 * Request code that onActivityResult expects for a country pick; that result must carry a
	 * "country" extra that parses as an int.
	 */
	public static final int requestCountry = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_etc_myinfo_edit);
		ActMain.setAppBackground(findViewById(R.id.top_layout));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.title_etc_my_info);

		SharedPreferences _pref = getSharedPreferences("userPref", MODE_PRIVATE);
		// "country_date" is written only after a country-list reply parses, in the default
		// locale's short date style, so a failed parse or a locale change also triggers a new
		// fetch.
		String dateOld = _pref.getString("country_date",null);
		// 국가 목록은 하루에 한 번만 서버에서 새로 받음.
		if(dateOld==null || dateOld.length()==0 || !dateOld.equals(getDateStr())){
			// 국가 목록 요청
			AsyncHttp countryHttp = new AsyncHttp(this, this, AsyncHttp.work_country);
			// On Honeycomb and later, the thread pool lets the country and startup requests run
			// side by side; older versions only have execute().
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				countryHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
			else
				countryHttp.execute();

			// 시작 정보 요청
			AsyncHttp startUpHttp = new AsyncHttp(this, this, AsyncHttp.work_startup);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				startUpHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
			else
				startUpHttp.execute();
		}
		else{
			// The country list was already fetched today, so the number is filled in now.
			// Otherwise loadNumber runs once response 5001 arrives or fails.
			loadNumber();
		}


	Button btnOkay = (Button) findViewById(R.id.myinfo_edit_btn_okay);
		btnOkay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For these app types the number is saved only after the server returns a gateway
				// and the user confirms it, in the work_forward_match branch of
				// onResponseComplete.
				if(ActMain.appType==300 || ActMain.appType==400) {
					// 게이트웨이를 받아온 뒤 최종 번호, 게이트웨이를 등록.
					AsyncHttp http = new AsyncHttp(ActEtcMyInfoEdit.this, ActEtcMyInfoEdit.this, AsyncHttp.work_forward_match);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						http.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
					else
						http.execute();
				}
				else {
					EditText editText = (EditText) findViewById(R.id.from_number_input);

					SharedPreferences _pref = getSharedPreferences("userPref", MODE_PRIVATE);
					String phoneNumber = editText.getText().toString();
					// Steps run in this order: drop "+", keep the digits, strip leading
					// zeros outside "kr", remove the country code. For "us" with code 1,
					// "+15550100" becomes "5550100".
					if (phoneNumber.startsWith("+")) phoneNumber = phoneNumber.substring(1);

					SharedPreferences.Editor editor = _pref.edit();

					try {
						NumberFinder myNumberFinder = new NumberFinder();
						// Only the digits are kept, so "010-555-0100" becomes "0105550100".
						phoneNumber = myNumberFinder.findNumber(phoneNumber);
					} catch (NumberFormatException e) {
					}

					String iso = _pref.getString("countryIso", null);
					// No country yet: the country list has not answered, and loadNumber picks it then.
					if (iso == null) return;
					// Only outside Korea are leading zeros stripped, so "07700900123" with iso
					// "gb" becomes "7700900123".
					if (!iso.equalsIgnoreCase("kr")) {
						while (phoneNumber.startsWith("0")) {
							phoneNumber = phoneNumber.substring(1);
						}
					}

					String code = null;
					// The numeric country code is compared as a text prefix and cut once, so code
					// 44 turns "447700900123" into "7700900123".
					DataCountry.Country cty = DataCountry.fromISO(ActEtcMyInfoEdit.this, iso);
					code = cty.code + "";

					if (phoneNumber.startsWith(code)) {
						phoneNumber = phoneNumber.substring(code.length());
					}

					final String tel = phoneNumber;

					Boolean isAgreement = _pref.getBoolean("Agreement", false);
					String deviceId = _pref.getString("deviceId", "");
					boolean isSync = _pref.getBoolean("syncNumber", false);

					// Outside Korea the number is stored as code plus national number with no "+",
					// e.g. "44" + "7700900123"; in Korea it is stored with exactly one leading
					// zero, so "1055500100" becomes "01055500100".
					if (!iso.equalsIgnoreCase("kr")) {
						editor.putString("phoneNumber", code + tel);
					} else {
						if (!tel.startsWith("0")) {
							editor.putString("phoneNumber", "0" + tel);
						} else {
							editor.putString("phoneNumber", tel);
						}

					}
					editor.commit();

					// Agreement comes first, then sync when deviceId is empty or syncNumber is
					// false; both screens use ActMain.requestUser, and an OK from them closes this
					// screen in onActivityResult.
					if (!isAgreement) {
						Intent intent = new Intent(ActEtcMyInfoEdit.this, ActAgreement.class);
						startActivityForResult(intent, ActMain.requestUser);
					} else {
						if (deviceId == null || deviceId.length() < 1 || !isSync) {
							Intent intent = new Intent(ActEtcMyInfoEdit.this, ActSync.class);
							startActivityForResult(intent, ActMain.requestUser);
						} else {
							ActEtcMyInfoEdit.this.setResult(RESULT_OK);
							ActEtcMyInfoEdit.this.finish();
						}
					}
				}
			}
		});

		Button btnCancel = (Button) findViewById(R.id.myinfo_edit_btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActEtcMyInfoEdit.this.setResult(RESULT_CANCELED);
				ActEtcMyInfoEdit.this.finish();
			}
		});
	}

	/**
	 * Picks the country from the stored "countryIso", else from the phone, saves and shows it,
	 * then prefills the number from the stored "phoneNumber" or the device line number. A known
	 * number is shown and locked, and an empty one leaves the field editable.
	 */
	void loadNumber() {
		TelephonyManager _telManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		SharedPreferences _pref = getSharedPreferences("userPref", MODE_PRIVATE);

		String iso = _pref.getString("countryIso", null);
		if (iso == null) {
			// The network country is tried first, and the SIM country only when the network one is
			// null or empty.
			if (_telManager.getNetworkCountryIso() != null && _telManager.getNetworkCountryIso().length() != 0) {
				iso = _telManager.getNetworkCountryIso();
			} else {
				iso = _telManager.getSimCountryIso();
			}

		}
		DataCountry.Country cty = DataCountry.fromISO(ActEtcMyInfoEdit.this, iso);

		SharedPreferences.Editor editor = _pref.edit();
		editor.putString("countryIso", iso);
		editor.commit();

		selectCountry(iso, cty);

		String pNumber = _pref.getString("phoneNumber", "");

		if (pNumber == null || pNumber.length() < 1) {
			try {
				pNumber = _telManager.getLine1Number();
				// No line number on the device: the field stays empty for the user to type it.
				if (pNumber == null || pNumber.length() < 1) {
					pNumber = "";
				}
				// Korean numbers in international form become domestic, so "+821055500100" turns
				// into "01055500100"; the next lines do the same for a bare "82" prefix, so
				// "821055500100" also becomes "01055500100".
				pNumber = pNumber.replace("+82", "0");
				// An empty or one-character number makes substring throw. The outer catch then keeps
				// pNumber as it was at that point.
				String secondStr = pNumber.substring(2, pNumber.length());
				String firstStr = pNumber.substring(0, 2);
				firstStr = firstStr.replace("82", "0");
				pNumber = firstStr + secondStr;

				try {
					NumberFinder myNumberFinder = new NumberFinder();
					pNumber = myNumberFinder.findNumber(pNumber);
				} catch (NumberFormatException e) {
				}

				if(!iso.equalsIgnoreCase("kr")){
					while (pNumber.startsWith("0")) {
						pNumber = pNumber.substring(1);
					}
				}

			} catch (Exception e) {
			}
		}

		String code = null;

		// A stored Korean number such as "01055500100" does not start with "82", so it passes
		// through unchanged; with code 1, "15550100" becomes "5550100".
		code = cty.code + "";

		if (pNumber.startsWith(code)) {
			pNumber = pNumber.substring(code.length());
		}

		EditText editText = (EditText) findViewById(R.id.from_number_input);
		if (pNumber.length() == 0) {
			editText.setEnabled(true);

		} else {
			editText.setText(pNumber);
			editText.setEnabled(false);
		}
	}

	/**
	 * Today's date in the default locale's short style; it is only compared for equality with
	 * "country_date", never parsed.
	 */
	String getDateStr(){
		DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
		Date today = new Date();
		return df.format(today);
	}

	/**
	 * Shows the flag and the name with the code in brackets, e.g. "...(82)"; the Korean name is
	 * used when "Language" is "koKR" or unset, the English name otherwise.
	 */
	void selectCountry(String iso, DataCountry.Country cty){

		ImageView flag = (ImageView) findViewById(R.id.from_country_flag);
		flag.setImageDrawable(DataCountry.getDrawable(ActEtcMyInfoEdit.this, cty));

		TextView name = (TextView) findViewById(R.id.from_country_name);
		if(getSharedPreferences("userPref", MODE_PRIVATE).getString("Language", "koKR").equalsIgnoreCase("koKR"))
			name.setText(cty.name + "(" + cty.code + ")");
		else
			name.setText(cty.enname + "(" + cty.code + ")");
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		// A picked country replaces "countryIso", so later normalization uses its code; the number
		// field is left as it is.
		if(reqCode==requestCountry && resCode==RESULT_OK){
			Bundle extra = data.getExtras();

			DataCountry.Country cty = DataCountry.getCountry(this,Integer.parseInt(extra.getString("country")));

			SharedPreferences _pref = getSharedPreferences("userPref", MODE_PRIVATE);
			SharedPreferences.Editor editor = _pref.edit();
			editor.putString("countryIso", cty.resource_key);
			editor.commit();

			selectCountry(cty.resource_key, cty);

		}
		// An OK from the agreement or sync screen becomes this screen's result and closes it,
		// while any other result keeps it open.
		if(reqCode==ActMain.requestUser && resCode==RESULT_OK){
			ActEtcMyInfoEdit.this.setResult(resCode);
			ActEtcMyInfoEdit.this.finish();
		}

		super.onActivityResult(reqCode, resCode, data);
	}

public static class NumberFinder	{

	// 문자열의 숫자만 이어 붙여 돌려줌.
	public String findNumber(String orgString) throws NumberFormatException {
		Pattern myPattern = null;
		String regEx = "\\d+";

		myPattern = Pattern.compile(regEx);

		Matcher myMatcher = myPattern.matcher(orgString);
		// Input with no digits, or empty input, yields an empty string: "+-" gives "".
		String numString = new String();

		// Each digit run is appended, so separators such as "-" or " " are dropped.
		while (myMatcher.find()) {
			numString += myMatcher.group();
		}

		return numString;
	}
}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResponseComplete(int work, String strResult) {
		// Each row is an array of four strings; the old list is cleared, and rows are added with
		// ids from 10001 up in order, so the third row gets 10003.
		if(work == AsyncHttp.work_country) {
			try {
				DataCountry.clearPointCountry(ActEtcMyInfoEdit.this);
				JSONArray json = new JSONArray(strResult);
				for(int i=0; i<json.length(); i++){
					JSONArray item = json.getJSONArray(i);
					DataCountry.addPointCountry(ActEtcMyInfoEdit.this, i+10001,item.getString(0),item.getString(1),item.getString(2),item.getString(3));
				}

				String ds = getDateStr();
				SharedPreferences _pref = getSharedPreferences("userPref", MODE_PRIVATE);
				SharedPreferences.Editor editor = _pref.edit();
				editor.putString("country_date", ds);
				editor.commit();

				// Runs only after the date is saved, so the form is filled from the fresh list.
				loadNumber();

			} catch (JSONException e) {
				Toast.makeText(this, "서버와의 통신중 오류 발생.", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				loadNumber();
			}
		}
		else if(work == AsyncHttp.work_forward_match){
			try {
				JSONObject json = new JSONObject(strResult);
				int result = json.getInt("result");
				// Any result other than 1 ends here with no message and nothing saved.
				if(result==1){
					final String gateway = json.getString("gateway");
					EditText editText = (EditText) findViewById(R.id.from_number_input);

					final SharedPreferences _pref = getSharedPreferences("userPref", MODE_PRIVATE);
					String phoneNumber = editText.getText().toString();
					if (phoneNumber.startsWith("+")) phoneNumber = phoneNumber.substring(1);

					try {
						NumberFinder myNumberFinder = new NumberFinder();
						phoneNumber = myNumberFinder.findNumber(phoneNumber);
					} catch (NumberFormatException e) {
					}

					// Unlike the direct save path, a missing country defaults to "kr" here instead
					// of stopping.
					final String iso = _pref.getString("countryIso", "kr");
					if (!iso.equalsIgnoreCase("kr")) {
						while (phoneNumber.startsWith("0")) {
							phoneNumber = phoneNumber.substring(1);
						}
					}

					String isocode = null;
					final DataCountry.Country cty = DataCountry.fromISO(ActEtcMyInfoEdit.this, iso);
					isocode = cty.code + "";

					if (phoneNumber.startsWith(isocode)) {
						phoneNumber = phoneNumber.substring(isocode.length());
					}

					final String tel = phoneNumber;

					final String code = isocode;

					// The title shows the number in international form, e.g. "+1" + "5550100" for
					// "us".
					new AlertDialog.Builder(ActEtcMyInfoEdit.this)
							.setTitle("+" + code + tel)
							.setMessage(getString(R.string.msg_info_warning))
							.setPositiveButton(getString(R.string.title_dialog_okay), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();

									SharedPreferences.Editor editor = _pref.edit();

									Boolean isAgreement = _pref.getBoolean("Agreement", false);
									String deviceId = _pref.getString("deviceId", "");
									boolean isSync = _pref.getBoolean("syncNumber", false);

									// Same storage rule as the direct save path, plus the gateway,
									// all in one commit.
									if (!iso.equalsIgnoreCase("kr")) {
										editor.putString("phoneNumber", code + tel);
									} else {
										if (!tel.startsWith("0")) {
											editor.putString("phoneNumber", "0" + tel);
										} else {
											editor.putString("phoneNumber", tel);
										}

									}

									editor.putString("Gateway", gateway);
									editor.commit();

									if (!isAgreement) {
										Intent intent = new Intent(ActEtcMyInfoEdit.this, ActAgreement.class);
										startActivityForResult(intent, ActMain.requestUser);
									} else {
										if (deviceId == null || deviceId.length() < 1 || !isSync) {
											Intent intent = new Intent(ActEtcMyInfoEdit.this, ActSync.class);
											startActivityForResult(intent, ActMain.requestUser);
										} else {
											ActEtcMyInfoEdit.this.setResult(RESULT_OK);
											ActEtcMyInfoEdit.this.finish();
										}
									}

								}
							}).setNegativeButton(getString(R.string.title_dialog_cancel), new DialogInterface.OnClickListener() {
								// Cancel only closes the dialog; nothing is stored and the gateway
								// is dropped.
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							}).show();

				}
			}
			catch (JSONException e) {
				Toast.makeText(this, "서버와의 통신중 오류 발생.", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onHTTPFailure() {
		// Failure is logged, and the country and number are still filled in from the phone.
		Log.d("sjroaming", "http error!!!");
		loadNumber();
	}
}
