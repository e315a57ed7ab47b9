/*
 * Shows a splash layout picked by ActMain.appType, then closes itself after two seconds. A static
 * Handler subclass receives the delayed message and finishes the activity.
 */
package com.melrivio.socall;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ActIntro extends Activity {
    IntroHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only appType 100, 200, 300 and 400 set a layout; any other value leaves the activity
        // without a content view.
        if( ActMain.appType == 100 )
            setContentView(R.layout.activity_intro);
        else if( ActMain.appType == 200 )
            setContentView(R.layout.activity_intro_vietnam);
        else if( ActMain.appType == 300 )
            setContentView(R.layout.activity_intro_sjroaming);
        else if( ActMain.appType == 400 )
            setContentView(R.layout.activity_intro_namyang);

        mHandler = new IntroHandler(this);
        // The delay is 2000 ms; the message's what value is not checked.
        mHandler.sendEmptyMessageDelayed(0, 2000);
    }

    private static class IntroHandler extends Handler {
        ActIntro activity;
        public IntroHandler(ActIntro act) {
            this.activity = act;
        }

        @Override
        public void handleMessage(Message msg) {
            activity.finish();
        }
    }
}
