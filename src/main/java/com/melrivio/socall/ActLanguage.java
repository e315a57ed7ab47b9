/*
 * Lets the user pick one of five languages, saves it as "Language" in userPref and switches the
 * app's locale. It then moves to the first unfinished setup step: ActEtcMyInfoEdit when no phone
 * number is stored, else ActAgreement when "Agreement" is false, else ActSync when there is no
 * device id or "syncNumber" is false. When no step is left it finishes with RESULT_OK. Each step
 * is started with requestUser, and a RESULT_OK from it finishes this screen with RESULT_OK as
 * well. Back gives RESULT_CANCELED.
 */
package com.melrivio.socall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import java.util.Locale;

public class ActLanguage extends ActionBarActivity {
    Button[] _languageSelect;

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, including a cancelled step, leaves this screen open so the user can
        // pick again.
        if( requestCode == ActMain.requestUser && resultCode == RESULT_OK ) {
            this.setResult(resultCode);
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        ActMain.setAppBackground(findViewById(R.id.top_layout));

        // select and langs are parallel: the button at index i stores langs[i].
        int[] select = {
                R.id.language_btn_korean, R.id.language_btn_english,
                R.id.language_btn_viet, R.id.language_btn_chinese,
                R.id.language_btn_japanese };
        // Each entry is a two-letter language followed by the country, such as "koKR" for Korea.
        final String[] langs = {
                Locale.KOREA.getLanguage() + Locale.KOREA.getCountry(), Locale.US.getLanguage() + Locale.US.getCountry(),
                "viVN", Locale.CHINA.getLanguage() + Locale.CHINA.getCountry(), Locale.JAPAN.getLanguage() + Locale.JAPAN.getCountry() };
        _languageSelect = new Button[select.length];
        for( int i = 0; i < select.length; i++ ) {
            final int index = i;
            _languageSelect[index] = (Button)findViewById(select[i]);
            _languageSelect[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences pref = getSharedPreferences("userPref", MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putString("Language", langs[index]);
                    edit.commit();

                    // set the locale
                    Locale tempLocale = new Locale(langs[index].substring(0, 2), langs[index].substring(2));
                    Locale.setDefault(tempLocale);
                    Configuration config = new Configuration();
                    config.locale = tempLocale;
                    // Updates the base context's resources, so strings loaded after this use the
                    // chosen language.
                    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

                    boolean agreed = pref.getBoolean("Agreement", false);
                    String udid = pref.getString("deviceId", "");
                    boolean synced = pref.getBoolean("syncNumber", false);
                    String number = pref.getString("phoneNumber", "");
                    // The checks run in order and only the first unmet step is started; when it
                    // returns RESULT_OK, onActivityResult finishes this screen.
                    if( number == null || number .length() < 1 ) { // no phone number stored yet
                        Intent getMyInfo = new Intent(ActLanguage.this, ActEtcMyInfoEdit.class);
                        startActivityForResult(getMyInfo, ActMain.requestUser);
                    }
                    else if( agreed == false ) {
                        // return data after get user agreement
                        Intent getAgreement = new Intent(ActLanguage.this, ActAgreement.class);
                        startActivityForResult(getAgreement, ActMain.requestUser);
                    }
                    else if( udid == null || udid.length() < 1 || synced == false ) {
                        Intent getSync = new Intent(ActLanguage.this, ActSync.class);
                        startActivityForResult(getSync, ActMain.requestUser);
                    }
                    else {
                        ActLanguage.this.setResult(RESULT_OK);
                        ActLanguage.this.finish();
                    }
                }
            });
        }
    }
}
