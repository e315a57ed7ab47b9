/*
 * Sells point packs through the in-app billing service and keeps a purchase history shown in a
 * list. onActivityCreated binds the billing service, builds an IabHelper whose key is chosen by
 * appType, wires each shop button to buyItem and asks the server for the history (work 5007). A
 * purchase goes from buyItem through launchPurchaseFlow, comes back through onActivityResult into
 * handleActivityResult, then mPurchaseFinishedListener checks the payload and consumes the item,
 * and mConsumeFinishedListener reports it to the server (work 5006). The "developerPayload" entry
 * in the "userPref" preferences is shared state: both server responses write it, buyItem sends it,
 * and verifyDeveloperPayload compares against it.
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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FragShop extends Fragment implements AsyncHttpListener {
    /**
     * Request code for the purchase flow; buyItem passes the same number, 10001, as a literal, so
     * the two must stay equal for onActivityResult to forward the result.
     */
    final public int requestPurchase = 10001;
    /**
     * Button ids paired by index with _store_ids, so both arrays need the same length and order;
     * the second button, for example, buys "point3500".
     */
    final int _ids[] = {
            R.id.etc_shop_700,
            R.id.etc_shop_3500,
            R.id.etc_shop_7000,
            R.id.etc_shop_14000,
            R.id.etc_shop_35000
    };

    final String _store_ids[] = {
            "point700",
            "point3500",
            "point7000",
            "point14000",
            "point35000"
    };

    /**
     * Filled in onActivityCreated with one button per id.
     */
    Button _purchases[] = new Button[_ids.length];
    ListView _purchaseList;
    AdapEtcPurchase _purchaseAdap;
    String CRYPTO_SEED_PASS = "CRYPTO_SEED_PASS_PLACEHOLDER";

    /**
     * Bound billing interface, set in onServiceConnected and cleared in onServiceDisconnected;
     * because binding is asynchronous, calls through it need the connection to have been made
     * first.
     */
    IInAppBillingService mService;
    IabHelper mHelper;
    String _base64EncodedPublicKey = "BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER";
    String _base64EncodedPublicKeyVietnam = "BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER";
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };
    ;

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    // A null helper means there is nothing left to act on, so the callback ends
                    // here.
                    if (mHelper == null) return;
                    if (result.isFailure()) {
                        // 에러처리
                        showMessage("결제중 오류 발생");
                        return;
                    }

                    // Work code 5006 marks a purchase report; the store's original purchase JSON
                    // is sent, and on API 11 and up the task runs on the shared thread pool
                    // instead of the default executor.
                    AsyncHttp buy = new AsyncHttp(getActivity(), FragShop.this, 5006);
                    if (android.os.Build.VERSION.SDK_INT >= 11) {
                        buy.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{purchase.getOriginalJson()});
                    } else {
                        buy.execute(new String[]{purchase.getOriginalJson()});
                    }
                }
            };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result,
                                          Purchase purchase) {
            if (mHelper == null) return;
            if (result.isFailure()) {
                // 에러처리
                showMessage("결제중 오류 발생");
                return;
            }
            // Only purchases whose payload equals the stored "developerPayload" go on to be
            // consumed and reported; others end with an error message.
            if (!verifyDeveloperPayload(purchase)) {
                // 에러처리
                showMessage("잘못된 결제 요청");
                return;
            }
            // 구매요청한 아이템을 소비처리
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }
    };

    public FragShop() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /**
         * 결제 SERVICE 연결
         */
        ActMain.setAppBackground(getView().findViewById(R.id.top_layout));

        // The intent names the store package explicitly, and BIND_AUTO_CREATE starts the service
        // if it is not running.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        getActivity().bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);

        /**
         * 결제 연결 및 지원 확인
         */

        if (ActMain.appType == 100) {
            // appType selects which public key the helper uses to check purchases: 100 takes the
            // first key and 200 the second.
            mHelper = new IabHelper(getActivity(), _base64EncodedPublicKey);
        } else if (ActMain.appType == 200) {
            mHelper = new IabHelper(getActivity(), _base64EncodedPublicKeyVietnam);
        }

        mHelper.enableDebugLogging(true);

        // Setup finishes asynchronously; alreadyPurchaseItems runs after it even when setup fails,
        // so owned but unconsumed items are consumed again.
        mHelper.startSetup(new
                                   IabHelper.OnIabSetupFinishedListener() {
                                       public void onIabSetupFinished(IabResult result) {
                                           if (!result.isSuccess()) {
                                               // 에러처리: 결제모듈 초기화 실패
                                               showMessage("결제오류");
                                           }
                                           // 소비되지 않은 아이템을 다시 소비처리한다.
                                           alreadyPurchaseItems();
                                       }
                                   });

        // index is a final copy of i so each click listener keeps its own position.
        for (int i = 0; i < _ids.length; i++) {
            final int index = i;
            // Buttons and the list are looked up through the activity's view hierarchy, not
            // through getView.
            _purchases[index] = (Button) getActivity().findViewById(_ids[index]);
            _purchases[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyItem(_store_ids[index]);
                }
            });
        }

        _purchaseList = (ListView) getActivity().findViewById(R.id.listPurchase);
        _purchaseAdap = new AdapEtcPurchase(getActivity());
        _purchaseList.setAdapter(_purchaseAdap);
        // Work code 5007 requests the purchase history with no arguments; its answer also sets the
        // payload used by later purchases.
        AsyncHttp payList = new AsyncHttp(getActivity(), this, 5007);
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            payList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            payList.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds the connection made in onActivityCreated.
        if (mServiceConn != null) {
            getActivity().unbindService(mServiceConn);
        }
    }

    /**
     * Shows msg in a one-button dialog whose title depends on appType; for appType values other
     * than 100 and 200 nothing is shown.
     */
    public void showMessage(String msg) {
        if (ActMain.appType == 100) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.app_name))
                    .setMessage(msg)
                    .setPositiveButton(getString(R.string.title_dialog_okay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else if (ActMain.appType == 200) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.app_name_vietnam))
                    .setMessage(msg)
                    .setPositiveButton(getString(R.string.title_dialog_okay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Asks billing API version 3 for owned "inapp" items with no continuation token and consumes
     * each by its purchaseToken. RESPONSE_CODE 0 means success; any exception, including a JSON
     * parse error, is printed and stops the loop, leaving later items owned.
     */
    public void alreadyPurchaseItems() {
        try {
            Bundle ownedItems = mService.getPurchases(3, getActivity().getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                String[] tokens = new String[purchaseDataList.size()];

                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    JSONObject jo = new JSONObject(purchaseData);
                    tokens[i] = jo.getString("purchaseToken");

                    mService.consumePurchase(3, getActivity().getPackageName(), tokens[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with this request code and RESULT_OK are handed to the helper; anything
        // else is ignored.
        if (requestCode == requestPurchase) {
            if (resultCode == getActivity().RESULT_OK) {
                if (mHelper != null) {
                    // 구매결과를 IabHelper로 전달
                    if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                        // 필요하다면 기타 추가 처리
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    /**
     * Compares the stored payload, or "" when none was saved, with the purchase's payload using
     * equals.
     */
    public boolean verifyDeveloperPayload(Purchase purchase) {
        SharedPreferences pref = getActivity().getSharedPreferences("userPref", 0);
        String payload = pref.getString("developerPayload", "");
        return payload.equals(purchase.getDeveloperPayload());
    }

    /**
     * getBuyIntent only checks that a BUY_INTENT can be made for itemId; the purchase itself runs
     * through mHelper with the same stored payload. Exceptions are printed and no message is
     * shown.
     */
    public void buyItem(String itemId) {
        try {
            SharedPreferences pref = getActivity().getSharedPreferences("userPref", 0);
            String payload = pref.getString("developerPayload", "");

            Bundle buyIntentBundle = mService.getBuyIntent(3, getActivity().getPackageName(),
                    itemId, "inapp", payload);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (pendingIntent != null) {
                // developerPayload를 활용해 매출을 검증한다
                mHelper.launchPurchaseFlow(getActivity(), getActivity().getPackageName(), 10001, mPurchaseFinishedListener, payload);
            } else {
                showMessage("결제 진행 불가");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponseComplete(int work, String strResult) {
        // Purchase report. When Result is "OK", the gain is the new total minus the stored
        // CurPoints: with 1000 stored and Point "4500", a +3500 entry stamped with the current
        // time goes to the top of the list and CurPoints becomes 4500.
        if (work == 5006) {
            try {
                JSONObject jo = new JSONObject(strResult);
                String result = jo.getString("Result");

                if (result.equals("OK")) {
                    String point = jo.getString("Point");
                    if (point != null && point.length() > 0) {
                        SharedPreferences pref = getActivity().getSharedPreferences("userPref", 0);
                        int newPoint = Integer.parseInt(point);
                        int curPoint = pref.getInt("CurPoints", 0);
                        AdapEtcPurchase.PurchaseData data = new AdapEtcPurchase.PurchaseData();
                        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        data.date = f.format(new Date());
                        data.point = newPoint - curPoint;
                        data.type = "socall";
                        AdapEtcPurchase.purchaseList.add(0, data);

                        SharedPreferences.Editor edit = pref.edit();
                        edit.putInt("CurPoints", newPoint);
                        edit.commit();

                        _purchaseAdap.notifyDataSetChanged();
                    }
                }

                // The returned uuid becomes the next payload whatever Result was; a missing key
                // throws JSONException, which is caught, and the old payload stays.
                result = jo.getString("uuid");
                SharedPreferences pref = getActivity().getSharedPreferences("userPref", 0);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("developerPayload", result);
                edit.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (work == 5007) {
            try {
                // History response: an array of rows where row 0 holds the payload at position 0,
                // and every later row holds the date at 0, points at 2 and type at 4.
                JSONArray list = new JSONArray(strResult);

                JSONArray header = list.getJSONArray(0);
                String point = header.getString(0);

                SharedPreferences pref = getActivity().getSharedPreferences("userPref", 0);

                SharedPreferences.Editor edit = pref.edit();
                edit.putString("developerPayload", point);
                edit.commit();

                // The shared static list read by the adapter is replaced, not appended to, so only
                // this response's rows remain.
                AdapEtcPurchase.purchaseList = new ArrayList<>();
                for (int index = 1; index < list.length(); index++) {
                    JSONArray item = list.getJSONArray(index);
                    AdapEtcPurchase.PurchaseData data = new AdapEtcPurchase.PurchaseData();
                    data.date = item.getString(0);
                    data.point = Integer.parseInt(item.getString(2));
                    data.type = item.getString(4);
                    AdapEtcPurchase.purchaseList.add(data);
                }
                _purchaseAdap.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHTTPFailure() {
        // HTTP failures of either work code end in this one toast.
        Toast.makeText(getActivity(), "onHttpFailure", Toast.LENGTH_LONG).show();
    }
}
