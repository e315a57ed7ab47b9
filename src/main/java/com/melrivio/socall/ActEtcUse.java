/*
 * Shows the product whose resource_key is "vn" and asks the user to confirm. OK sends the fixed
 * text "tracuu" by SMS to number "900" and leaves the screen; Cancel just leaves.
 */
package com.melrivio.socall;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.SmsManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrivio.socall.data.DataProduct;

public class ActEtcUse extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_etc_use);
		
		DataProduct.Product product = null;
		SparseArray<DataProduct.Product> productList = DataProduct.getList(this);
		for (int i=0; i < productList.size(); i++) {
			// The loop has no break, so if several products have key "vn", the last one in the
			// list wins.
			if (productList.get(productList.keyAt(i)).resource_key.equals("vn"))
				product = productList.get(productList.keyAt(i));
		}
		// If no product matches, the flag and name views keep their layout defaults.
		if (product != null) {
			ImageView flag = (ImageView) findViewById(R.id.etc_use_flag);
			flag.setImageDrawable(product.getDrawable(this));
			TextView name = (TextView) findViewById(R.id.etc_use_name);
			name.setText(product.name);
		}
		
		Button cancel = (Button) findViewById(R.id.etc_use_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		Button okay = (Button) findViewById(R.id.etc_use_go);
		okay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SmsManager sm = SmsManager.getDefault();
				// Sends with no service-centre address and no sent or delivery intents, so the
				// result is never reported back.
				sm.sendTextMessage("900", null, "tracuu", null, null);
				onBackPressed();
			}
		});
	}

}
