package com.fyber.requesters;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** Stand-in for the Fyber SDK's ad screen: a plain page naming the format; a tap closes it. */
public class AdScreen extends Activity {
    static final String FORMAT = "format";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Fyber " + getIntent().getStringExtra(FORMAT) + " (ad stand-in)");
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(text);
    }
}
