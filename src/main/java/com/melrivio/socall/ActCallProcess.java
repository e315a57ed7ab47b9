package com.melrivio.socall;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrivio.socall.data.DataCountry;
import com.melrivio.socall.etc.ReceiverOutgoing;

/**
 * In-call screen. ReceiverOutgoing's CaptureTask opens it over the phone's in-call screen (extra
 * "sendNum": the number dialled); it shows whom the call is for, from the statics the caller set
 * before dialling (name, num, country; country 0 for a group talk). A tap closes it.
 */
public class ActCallProcess extends Activity {
	public static String name;
	public static String num;
	public static int country;
	public static ReceiverOutgoing.CaptureTask captureTask = null;
	public static ActCallProcess process_activity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_process);
		process_activity = this;

		((TextView) findViewById(R.id.process_name)).setText(name);
		((TextView) findViewById(R.id.process_num)).setText(num != null ? num : getIntent().getStringExtra("sendNum"));
		if (country > 0) {
			DataCountry.Country c = DataCountry.getCountry(this, country);
			if (c != null)
				((ImageView) findViewById(R.id.process_flag)).setImageDrawable(DataCountry.getDrawable(this, c));
		}
		findViewById(R.id.top_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { finish(); }
		});
	}

	@Override
	protected void onDestroy() {
		process_activity = null;
		super.onDestroy();
	}
}
