package com.melrivio.socall;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FragRoaming extends Fragment implements AdapterView.OnItemClickListener, AsyncHttpListener {

    AdapProduct adapProduct;
    ListView listProduct;
    int defaultProduct = 1;
    LinearLayout productPoint;
    LinearLayout productPointCall;

    /**
     * Called to have the fragment instantiate its user interface view.  This will be called between {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
     *
     * <p>It is recommended to <strong>not</strong> inflate the layout in {@link #onCreate} and return it here since the {@link android.app.Activity Activity}'s {@link android.app.Activity#onCreate(Bundle)
     * Activity.onCreate} callback may not have been completed (such as populating the options menu when {@link #onCreateOptionsMenu(Menu, MenuInflater)}
     * is implemented by the fragment).</p>
     *
     * <p>If you return a View from here, you will later be called in {@link #onDestroyView} when the view is being released.</p>
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's UI should be attached to.
     *                           The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state
     *                           as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_roaming, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE);
        if(ActMain.appType == 400) {
            defaultProduct = 2;
        }
        int selProduct = pref.getInt("selProduct", defaultProduct);

        listProduct = (ListView) getView().findViewById(R.id.product_list);
        adapProduct = new AdapProduct(getActivity(), selProduct, false);
        adapProduct.productList = DataProduct.getList(getActivity());
        listProduct.setAdapter(adapProduct);
        listProduct.setOnItemClickListener(this);

        Button okay = (Button) getView().findViewById(R.id.roaming_okay);
        okay.setVisibility(View.INVISIBLE);

        final SharedPreferences.Editor edit = pref.edit();
        productPoint = (LinearLayout)getView().findViewById(R.id.product_point);
        productPointCall = (LinearLayout)getView().findViewById(R.id.product_point_call);

        if(ActMain.appType == 300) {
            productPoint.setVisibility(View.GONE);
            productPointCall.setVisibility(View.GONE);
        }
        else {
            String pointCall = pref.getString("productPointCall", "666");
            String lastPoint = pref.getString("lastPoint", "");

            if(ActMain.appType == 400) {
                DataProduct.Product product = DataProduct.getInstance(getActivity()).getProduct(selProduct);
                if(product.index < 4) {
                    TextView product_rate = (TextView) getView().findViewById(R.id.product_rate);
                    product_rate.setVisibility(View.VISIBLE);
                    if(product.index == 1) {
                        product_rate.setText(R.string.product_rate_chinaa);
                    }
                    else if(product.index == 2) {
                        product_rate.setText(R.string.product_rate_chinab);
                    }
                    else if(product.index == 3) {
                        product_rate.setText(R.string.product_rate_china8);
                    }
                }
                if(product.type == 1) {
                    productPoint.setVisibility(View.VISIBLE);
                    productPointCall.setVisibility(View.GONE);
                }
                else if(product.type == 2) {
                    productPoint.setVisibility(View.GONE);
                    productPointCall.setVisibility(View.VISIBLE);
                }
                else {
                    productPoint.setVisibility(View.GONE);
                    productPointCall.setVisibility(View.GONE);
                }
            }

            final EditText num = (EditText) getView().findViewById(R.id.product_input_number);
            num.setText(lastPoint);
            Button point = (Button) getView().findViewById(R.id.btn_product_point);
            point.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String number = num.getText().toString();
            edit.putString("lastPoint", number);
            edit.commit();
            AsyncHttp balanceHttp = new AsyncHttp(getActivity(), FragRoaming.this, AsyncHttp.work_product_point);
            balanceHttp.execute(number);
                }
            });
            Button point_call = (Button) getView().findViewById(R.id.product_point_call_btn);
            point_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ProgressDialog dialog = ProgressDialog.show(getActivity(), getString(R.string.app_name_namyang), getString(R.string.msg_point_call));
                    dialog.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            int sel = pref.getInt("selProduct", defaultProduct);
                            DataProduct.Product product = DataProduct.getInstance(getActivity()).getProduct(sel);
                            String delay_str = "";
                            for(int index = 0; index < product.delay; index ++) {
                                delay_str += ",";
                            }
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", product.connection_num + delay_str + pointCall + "#", ""));
                            startActivity(intent);
                        }
                    }, 2000);
                }
            });
        }

        ImageView icon = (ImageView)getView().findViewById(R.id.usim_title_icon);
        TextView title = (TextView)getView().findViewById(R.id.usim_title);
        TextView comment = (TextView)getView().findViewById(R.id.product_comment);

        if(ActMain.appType == 400) {
            icon.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            comment.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponseComplete(int work, String strResult) {
        if(work == AsyncHttp.work_product_point) {
            try {
                JSONObject json = new JSONObject(strResult);
                if(json.has("Balance")) {
                    TextView point = (TextView)getView().findViewById(R.id.product_point_view);
                    point.setText(json.getString("Balance") + " " + json.getString("CurrencyCode"));
                }
            }
            catch(Exception e) {
                Toast.makeText(getActivity(), "서버와의 통신중 오류 발생.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onHTTPFailure() {
        Log.d("namyang", "http get failure");
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has been clicked.
     * <p/>
     * Implementers can call getItemAtPosition(position) if they need to access the data associated with the selected item.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(adapProduct.isExpanded()) {
            int index = adapProduct.productList.get(adapProduct.productList.keyAt(position)).index;
            adapProduct.select(index);
            SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putInt("selProduct", index);
            edit.commit();

            if(ActMain.appType == 400) {
                if(ActMain.appType == 400) {
                    DataProduct.Product product = DataProduct.getInstance(getActivity()).getProduct(index);
                    if (product.index < 4) {
                        TextView product_rate = (TextView) getView().findViewById(R.id.product_rate);
                        product_rate.setVisibility(View.VISIBLE);
                        if (product.index == 1) {
                            product_rate.setText(R.string.product_rate_chinaa);
                        } else if (product.index == 2) {
                            product_rate.setText(R.string.product_rate_chinab);
                        } else if (product.index == 3) {
                            product_rate.setText(R.string.product_rate_china8);
                        }
                    }
                    if (product.type == 1) {
                        productPoint.setVisibility(View.VISIBLE);
                        productPointCall.setVisibility(View.GONE);
                    } else if (product.type == 2) {
                        productPoint.setVisibility(View.GONE);
                        productPointCall.setVisibility(View.VISIBLE);
                    } else {
                        productPoint.setVisibility(View.GONE);
                        productPointCall.setVisibility(View.GONE);
                    }
                }
            }
        }
        else {
            TextView product_rate = (TextView) getView().findViewById(R.id.product_rate);
            product_rate.setVisibility(View.GONE);
            adapProduct.expand();
            productPoint.setVisibility(View.GONE);
            productPointCall.setVisibility(View.GONE);
        }
    }
}
