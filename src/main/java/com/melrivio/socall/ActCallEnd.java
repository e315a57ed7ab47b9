package com.melrivio.socall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * End-of-call screen, opened by ReceiverOutgoing when a call placed by the app hangs up. Closing it
 * goes back to the main screen when the call was started from outside it (needRunMain).
 */
public class ActCallEnd extends Activity {
	public static boolean needRunMain = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_end);
		((TextView) findViewById(R.id.end_name)).setText(ActCallProcess.name != null ? ActCallProcess.name : ActCallProcess.num);
		findViewById(R.id.end_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { close(); }
		});
	}

	@Override
	public void onBackPressed() {
		close();
	}

	void close() {
		if (needRunMain) {
			needRunMain = false;
			startActivity(new Intent(this, ActMain.class));
		}
		finish();
	}
}
