/*
 * Shows the product list and stores the chosen product as "selProduct" in userPref. Depending on
 * the selected product's type, one of two panels is shown. One is a balance check, which sends the
 * entered number through AsyncHttp and shows the reply in onResponseComplete. The other is a point
 * call, which dials the product's connection number after a two-second progress dialog. appType
 * 300 hides both panels, and appType 400 starts on product 2 and hides the title and comment. A
 * tap on a collapsed list expands it; a tap on an expanded list selects.
 */
package com.melrivio.socall;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivio.socall.adapter.AdapProduct;
import com.melrivio.socall.data.DataProduct;
import com.melrivio.socall.http.AsyncHttp;
import com.melrivio.socall.http.AsyncHttpListener;

import org.json.JSONObject;

public class ActProduct extends ActionBarActivity implements AdapterView.OnItemClickListener, AsyncHttpListener {
    ListView listProduct;
    AdapProduct adapProduct;

    LinearLayout productPoint;
    LinearLayout productPointCall;
    /**
     * Used when "selProduct" is not stored; it becomes 2 for appType 400.
     */
    int defaultProduct = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_roaming);

        SharedPreferences pref = getSharedPreferences("userPref", MODE_PRIVATE);
        // set the default product
        if (ActMain.appType == 400)
            defaultProduct = 2;

        // The saved selection is read, then written back, so the default is stored when none is.
        int selProduct = pref.getInt("selProduct", defaultProduct);

        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("selProduct", selProduct);
        edit.commit();

        listProduct = (ListView) findViewById(R.id.product_list);
        adapProduct = new AdapProduct(this, selProduct, false);
        adapProduct.productList = DataProduct.getList(this);
        listProduct.setAdapter(adapProduct);
        listProduct.setOnItemClickListener(this);

        Button btnOkay = (Button) findViewById(R.id.roaming_okay);
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        productPoint = (LinearLayout) findViewById(R.id.product_point);
        productPointCall = (LinearLayout) findViewById(R.id.product_point_call);

        if (ActMain.appType == 300) {
            productPoint.setVisibility(View.GONE);
            productPointCall.setVisibility(View.GONE);
        } else {
            DataProduct.Product prod = DataProduct.getInstance(this).getProduct(selProduct);
            // Product indexes 1, 2 and 3 each show their own rate text; higher indexes leave the
            // rate view as laid out.
            if (prod.index < 4) {
                TextView product_rate = (TextView) findViewById(R.id.product_rate);
                product_rate.setVisibility(View.VISIBLE);
                if (prod.index == 1) product_rate.setText(R.string.product_rate_chinaa);
                else if (prod.index == 2) product_rate.setText(R.string.product_rate_chinab);
                else if (prod.index == 3) product_rate.setText(R.string.product_rate_china8);
            }

            // Type 1 shows the balance panel, type 2 shows the point-call panel, and any other
            // type hides both.
            if (prod.type == 1) {
                productPoint.setVisibility(View.VISIBLE);
                productPointCall.setVisibility(View.GONE);
            } else if (prod.type == 2) {
                productPoint.setVisibility(View.GONE);
                productPointCall.setVisibility(View.VISIBLE);
            } else {
                productPoint.setVisibility(View.GONE);
                productPointCall.setVisibility(View.GONE);
            }

            // When "productPointCall" is not stored, the dialed code falls back to "666".
            final String pointCall = pref.getString("productPointCall", "666");
            String lastPoint = pref.getString("lastPoint", "");
            final EditText num = (EditText) findViewById(R.id.product_input_number);
            num.setText(lastPoint);
            Button pointCheck = (Button) findViewById(R.id.btn_product_point);
            pointCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The typed number is saved as "lastPoint" so the field is filled the next
                    // time the screen opens.
                    edit.putString("lastPoint", num.getText().toString());
                    edit.commit();
                    // check the point
                    String mobNum = num.getText().toString();
                    AsyncHttp balanceHttp = new AsyncHttp(ActProduct.this, ActProduct.this, AsyncHttp.work_product_point);
                    // The reply is handled in onResponseComplete under work_product_point.
                    balanceHttp.execute(mobNum);
                }
            });

            Button pointCallBtn = (Button) findViewById(R.id.product_point_call_btn);
            pointCallBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ProgressDialog.show already displays the dialog.
                    final ProgressDialog progress = ProgressDialog.show(ActProduct.this, getString(R.string.app_name_namyang), getString(R.string.msg_point_call));
                    progress.show();

                    Handler hd = new Handler();
                    hd.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            progress.dismiss();
                            // "selProduct" is read again because the user may have picked another
                            // product after onCreate ran.
                            int selProduct = pref.getInt("selProduct", defaultProduct);
                            DataProduct.Product product = DataProduct.getInstance(ActProduct.this).
                                    getProduct(selProduct);

                            String delay_str = "";
                            // Adds one ',' for each delay unit, and dialers treat each comma as a
                            // pause. With delay 3 the URI is connection_num + ",,," + pointCall +
                            // "#".
                            for (int i = 0; i < product.delay; i++) delay_str += ",";
                            // make the intent and send the call
                            Intent i = new Intent(Intent.ACTION_CALL,
                                    Uri.fromParts("tel", product.connection_num + delay_str + pointCall + "#", ""));
                            // ACTION_CALL dials at once, without the dialer screen, and needs the
                            // CALL_PHONE permission.
                            startActivity(i);
                        }
                    }, 2000);

                }
            });
        }

        // hide the title and the comment for the NamYang app
        ImageView usim_title_icon = (ImageView) findViewById(R.id.usim_title_icon);
        TextView usim_title = (TextView) findViewById(R.id.usim_title);
        TextView product_comment = (TextView) findViewById(R.id.product_comment);
        // Applies to appType 400 alone.
        if (ActMain.appType == 400) {
            usim_title_icon.setVisibility(View.GONE);
            usim_title.setVisibility(View.GONE);
            product_comment.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponseComplete(int work, String strResult) {
        // Only balance replies are handled. A reply with no "Balance" leaves the view unchanged;
        // one without "CurrencyCode", or one that is not JSON, is told as an error.
        if (work == AsyncHttp.work_product_point) {
            try {
                JSONObject json = new JSONObject(strResult);
                if (json.has("Balance")) {
                    TextView point = (TextView) findViewById(R.id.product_point_view);
                    point.setText(json.getString("Balance") + " " + json.getString("CurrencyCode"));
                }
            } catch (Exception e) {
                Toast.makeText(this, "서버와의 통신중 오류 발생.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onHTTPFailure() {
        // A failed balance request is only logged and the screen does not change.
        Log.d("namyang", "http get failure");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapProduct.isExpanded()) {
            // The row position i is turned into a key with keyAt, and the product under that key
            // gives the index that is stored and shown as selected.
            int selIndex = adapProduct.productList.get(adapProduct.productList.keyAt(i)).index;
            adapProduct.select(selIndex);

            SharedPreferences pref = getSharedPreferences("userPref", MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putInt("selProduct", selIndex);
            edit.commit();
            // Only appType 400 updates the rate text and the panels when the selection changes;
            // for other app types the panels keep their current visibility.
            if (ActMain.appType == 400) {
                DataProduct.Product prod = DataProduct.getInstance(this).getProduct(selIndex);
                if (prod.index < 4) {
                    TextView product_rate = (TextView) findViewById(R.id.product_rate);
                    product_rate.setVisibility(View.VISIBLE);
                    if (prod.index == 1) product_rate.setText(R.string.product_rate_chinaa);
                    else if (prod.index == 2) product_rate.setText(R.string.product_rate_chinab);
                    else if (prod.index == 3) product_rate.setText(R.string.product_rate_china8);
                }

                if (prod.type == 1) {
                    productPoint.setVisibility(View.VISIBLE);
                    productPointCall.setVisibility(View.GONE);
                } else if (prod.type == 2) {
                    productPoint.setVisibility(View.GONE);
                    productPointCall.setVisibility(View.VISIBLE);
                } else {
                    productPoint.setVisibility(View.GONE);
                    productPointCall.setVisibility(View.GONE);
                }
            }
        } else {
            // A tap on the collapsed list hides the rate text and both panels while the full list
            // is shown.
            TextView product_rate = (TextView) findViewById(R.id.product_rate);
            product_rate.setVisibility(View.GONE);
            adapProduct.expand();
            productPoint.setVisibility(View.GONE);
            productPointCall.setVisibility(View.GONE);
        }
    }
}
