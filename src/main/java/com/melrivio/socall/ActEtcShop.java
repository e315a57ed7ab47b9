/*
 * Runs the point shop: five buttons buy consumable Play Store items, and a list shows the point
 * history. On create it binds the billing service, sets up IabHelper, consumes any items still
 * owned, and requests the history (work 5007), whose header row also supplies the developer
 * payload. A button tap checks the buy intent and starts the helper's purchase flow. The result
 * comes back through onActivityResult to mPurchaseFinishedListener, which checks the payload and
 * consumes the item. mConsumeFinishedListener then posts the purchase JSON to the server (work
 * 5006). onResponseComplete applies the new point total, prepends a history row, and stores the
 * next payload.
 */
package com.melrivio.socall;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.melrivio.socall.adapter.AdapEtcPurchase;
import com.melrivio.socall.http.AsyncHttp;
import com.melrivio.socall.http.AsyncHttpListener;
import com.melrivio.socall.util.IabHelper;
import com.melrivio.socall.util.IabResult;
import com.melrivio.socall.util.Purchase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActEtcShop extends ActionBarActivity implements AsyncHttpListener {
 
    // The helper object
    IabHelper mHelper;
    IInAppBillingService mService;
    /**
     * Request code the purchase flow is launched with; onActivityResult forwards only results
     * carrying this code with RESULT_OK.
     */
    public final int requestPurchase = 10001;
 
    /**
     * Parallel to _store_ids: the button at each index buys the product id at the same index.
     */
    int[] _ids = { R.id.etc_shop_700, R.id.etc_shop_3500, R.id.etc_shop_7000, R.id.etc_shop_14000, R.id.etc_shop_35000 };
    String[] _store_ids = { "point700", "point3500", "point7000", "point14000", "point35000" };
    Button[] _purchases = new Button[_ids.length];
    ListView _purchaseList;
	AdapEtcPurchase _purchaseAdap;

    String CRYPTO_SEED_PASS = "YOUR_CRYPTO_SEED_PASS";
    /**
     * IabHelper gets this key when ActMain.appType is 100 and the Vietnam key when it is 200.
     */
    String _base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    String _base64EncodedPublicKeyVietnam = "YOUR_BASE64_ENCODED_PUBLIC_KEY_VIETNAM";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_etc_shop);
		ActMain.setAppBackground(findViewById(R.id.top_layout));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				
		// Bind to the in-app billing service
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Pins the intent to the Play Store package, since Android 5.0 and later reject implicit
		// service intents in bindService.
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		if (ActMain.appType == 100)
			mHelper = new IabHelper(this, _base64EncodedPublicKey);
		else if (ActMain.appType == 200)
			mHelper = new IabHelper(this, _base64EncodedPublicKeyVietnam);
		
		mHelper.enableDebugLogging(true);
		// Setup runs asynchronously. Its callback runs even after a failed setup, and then
		// consumes every item still owned through alreadyPurchaseItems.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess())
					showMessage("결제오류");
				
				alreadyPurchaseItems();
			}
		});
		
		for (int i=0; i < _ids.length; i++) {
			// Copies the loop index into a final local so each anonymous listener captures its own
			// button's index.
			final int index = i;
			_purchases[index] = (Button) findViewById(_ids[index]);
			_purchases[index].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buyItem(_store_ids[index]);
				}
			});
		}
		
		_purchaseList = (ListView) findViewById(R.id.listPurchase);
		_purchaseAdap = new AdapEtcPurchase(this);
		_purchaseList.setAdapter(_purchaseAdap);
		
		// Requests the point history and payload; the reply arrives in onResponseComplete under
		// work 5007.
		AsyncHttp payList = new AsyncHttp(this, this, 5007);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// From Honeycomb on, plain execute() runs AsyncTasks one at a time, so the thread pool
			// lets this request run alongside other tasks.
			payList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			payList.execute(new String[0]);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases the billing service bound in onCreate.
		if (mServiceConn != null) { unbindService(mServiceConn); }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void showMessage(String msg) {
		// Picks the dialog title from appType; for any other value no dialog is shown.
		if (ActMain.appType == 100) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage(msg).setPositiveButton(getString(R.string.title_dialog_okay),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		} else if (ActMain.appType == 200) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.app_name_vietnam)).setMessage(msg).setPositiveButton(getString(R.string.title_dialog_okay),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}
	
	public void alreadyPurchaseItems() {
        try{ 
            // Uses billing API version 3 for "inapp" items with no continuation token, so only the
            // first page of owned items is read.
            Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
             
            // A RESPONSE_CODE of 0 means the query succeeded; for any other code nothing is
            // consumed.
            if (response == 0){
	    		ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	    		String[] token = new String[ownedSkus.size()];
	              for (int i = 0; i < ownedSkus.size(); ++i) {
	             	String pc = ownedSkus.get(i);
	                 	JSONObject json_data = new JSONObject(pc);
	                  	token[i] = json_data.getString("purchaseToken");
	                      	// Consumes each owned item so that the same product can be bought
	                      	// again. Any exception is caught and only printed.
	                      	mService.consumePurchase(3, getPackageName(), token[i]);
                }
            }
        }catch(Exception e){ 
            e.printStackTrace(); 
        }           
 
    }
 
    // [활동 결과시 처리 루틴]
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (requestCode == requestPurchase && resultCode == RESULT_OK) {
            // Lets the helper parse the purchase result and call mPurchaseFinishedListener.
            if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled by the helper
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
 
    public boolean verifyDeveloperPayload(Purchase p) {
        SharedPreferences pref = getSharedPreferences("userPref", 0);
        String payload = pref.getString("developerPayload", "");
        // The purchase must carry exactly the payload stored from the last server reply. If both
        // are empty, they still match.
        return (payload.equals(p.getDeveloperPayload()));
    }
         
     
    // 구매(소모품) 요청 이후 결과가 도착하면 실행됨 
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
 
            if (result.isFailure()) {
            	showMessage("결제중 오류 발생");
                return;
            }
 
            // 새로운 결제 요청에 대한 정보 검증
            if (!verifyDeveloperPayload(info)) {
            	// An unverified purchase is not consumed here; alreadyPurchaseItems consumes it
            	// the next time the shop opens.
            	showMessage("잘못된 결제 요청");
            } else {
                // 검증 성공시 소모성 아이템 처리
                mHelper.consumeAsync(info, mConsumeFinishedListener);
            }
            
        }
    };
     
     
    // 소모 완료 후 구매 정보를 서버로 전송
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
             
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
             
            if (result.isFailure()) {
                showMessage("결제중 오류 발생");
            } else {
				// Sends the purchase's original JSON to the server; the reply is handled under
				// work 5006.
				AsyncHttp buy = new AsyncHttp(ActEtcShop.this, ActEtcShop.this, 5006);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					buy.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, purchase.getOriginalJson());
				} else {
					buy.execute(purchase.getOriginalJson());
				}
            }
             
        }
    };
 
    public void buyItem(String product_id){
        try {
            SharedPreferences pref = getSharedPreferences("userPref", 0);
            String payload = pref.getString("developerPayload", "");
 
            //결제 요청
            Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), product_id, "inapp", payload);
            // The buy intent only tells whether a purchase is possible; the helper's
            // launchPurchaseFlow starts the actual flow with the same payload.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
             
            if (pendingIntent != null) {
                mHelper.launchPurchaseFlow(this, product_id, requestPurchase, mPurchaseFinishedListener, payload);
            } else {
            	showMessage("결제 진행 불가");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  
    // 결제 요청하기 위해 접속한 앱과 구글 플레이 간의 접속을 유지시키는 역활
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the service drops; the next billing call then fails inside its try
            // block.
            mService = null;
        }
 
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the AIDL interface that the getPurchases, consumePurchase and
            // getBuyIntent calls go through.
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

	@Override
	public void onResponseComplete(int work, String strResult) {
		switch (work) {
		case 5006:
			try {
				JSONObject jo = new JSONObject(strResult);
				// Point is the new total, not the amount added.
				if (jo.getString("Result").equals("OK")) {
					String point = jo.getString("Point");
					if (point != null && point.length() > 0) {
						SharedPreferences pref = getSharedPreferences("userPref", 0);
						int newPoint = Integer.parseInt(point);

						int curPoint = pref.getInt("CurPoints", 0);
						AdapEtcPurchase.PurchaseData data = new AdapEtcPurchase.PurchaseData();
						DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						data.date = f.format(new Date());
						// The history row shows the gain: with CurPoints 1000 and Point 1700, it
						// records 700.
						data.point = newPoint - curPoint;
						data.type = "socall";
						// Inserted at index 0 so the newest purchase appears at the top.
						AdapEtcPurchase.purchaseList.add(0, data);

						SharedPreferences.Editor edit = pref.edit();
						edit.putInt("CurPoints", newPoint);
						edit.commit();
						_purchaseAdap.notifyDataSetChanged();
					}
				}
				
				// Runs whether or not Result was OK, so the next purchase uses the uuid from this
				// reply as its payload. If uuid is missing, getString throws into the catch.
				String payload = jo.getString("uuid");
	            SharedPreferences pref = getSharedPreferences("userPref", 0);
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("developerPayload", payload);
				edit.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 5007:
			try {
				JSONArray list = new JSONArray(strResult);
				// Row 0 is a header whose first cell is the developer payload; the history rows
				// start at index 1.
				JSONArray header = list.getJSONArray(0);
				String payload = header.getString(0);
				SharedPreferences pref = getSharedPreferences("userPref", 0);
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("developerPayload", payload);
				edit.commit();
				
				// Replaces the static list outright so that reopening the shop does not duplicate
				// rows.
				AdapEtcPurchase.purchaseList = new ArrayList<AdapEtcPurchase.PurchaseData>();
				for (int i=1; i < list.length(); i++) {
					JSONArray item = list.getJSONArray(i);
					AdapEtcPurchase.PurchaseData data = new AdapEtcPurchase.PurchaseData();
					data.date = item.getString(0);
					// Each row holds the date at cell 0, points as text at cell 2, and the type at
					// cell 4.
					data.point = Integer.parseInt(item.getString(2));
					data.type = item.getString(4);
					AdapEtcPurchase.purchaseList.add(data);
				}
				_purchaseAdap.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onHTTPFailure() {
		// One generic toast for any failed request, either the history or the purchase post.
		Toast.makeText(this, "onHttpFailure", Toast.LENGTH_LONG).show();
	}
}
