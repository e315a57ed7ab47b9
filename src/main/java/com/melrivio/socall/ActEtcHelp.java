/*
 * Shows a help text read from an asset: namyang_help.txt for appType 400 and roaming_help.txt for
 * every other type. The text is only shown when the launching intent carries a non-empty "title"
 * extra; otherwise the activity closes at once, and the title itself is never displayed.
 */
package com.melrivio.socall;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ActEtcHelp extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_etc_help);
		ActMain.setAppBackground(findViewById( R.id.top_layout));
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		String textFileName="roaming_help.txt";
		
		TextView settingText=(TextView)findViewById(R.id.textSetting);
		settingText.setTextColor( Color.BLACK);
		
		if ( ActMain.appType==400 )
			textFileName="namyang_help.txt";
		
		String title=getIntent().getStringExtra( "title");
		
		// finish() does not stop onCreate, so the return is needed to skip loading the text.
		if ( title==null || title.equals("")){
			finish();
			return;
		}
		else{
			settingText.setText( loadText( textFileName ));
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id=item.getItemId();
		
		if ( id== android.R.id.home ){
			// Leaving through the up arrow reports RESULT_CANCELED to the caller.
			setResult( RESULT_CANCELED );
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	
    /**
     * Reads a whole asset into a String as UTF-8. Returns null if the asset cannot be opened.
     */
    public String loadText( String path ) {  
        String text = null;  
        try{  
            InputStream is = getAssets().open(path);  
            BufferedInputStream bis = new BufferedInputStream(is);  
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];   
            // All bytes are gathered first and decoded at the end, so a multi-byte UTF-8 character
            // split across two 4096-byte reads still decodes correctly.
            for (int n; (n = bis.read(buffer)) > 0; ) bos.write(buffer, 0, n);
            bis.close();
            text=bos.toString("UTF-8");
        } catch (IOException e){}
        return text;
    }	/// end of loadText()
}
