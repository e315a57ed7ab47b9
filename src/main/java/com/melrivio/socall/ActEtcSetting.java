/*
 * Shows the miscellaneous settings list and applies a tapped row to the "userPref" preferences.
 * Row 0 opens a single-choice language dialog, saves the chosen code, and switches the app locale.
 * Row 1 flips the push flag. Row 2 turns ads on directly and turns them off only after a
 * confirmation dialog. After each change the adapter is notified so its rows redraw from the
 * stored values. Leaving the screen, by Back or the Up arrow, reopens ActMain on tab 5.
 */
package com.melrivio.socall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melrivio.socall.adapter.AdapEtcSetting;

import java.util.Locale;

public class ActEtcSetting extends ActionBarActivity implements AdapterView.OnItemClickListener {

	ListView _listView;
	AdapEtcSetting _adapSetting;
	/**
	 * Row index picked in the language dialog. -1 means nothing was picked, so OK saves nothing;
	 * Cancel resets it to -1, and OK leaves it as it is.
	 */
	int _selectedLang = -1;
	
	@Override
	public void onBackPressed() {
		// Going back reopens ActMain on tab 5 instead of just finishing. FLAG_ACTIVITY_CLEAR_TASK
		// only exists from Honeycomb on, so older releases keep the existing task. It takes effect
		// only together with FLAG_ACTIVITY_NEW_TASK.
		ActMain.start_tab = 5;
		Intent i = new Intent(this, ActMain.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		startActivity(i);
		// Finishes this activity after ActMain has been started, so the user lands on the
		// restarted main screen.
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_etc);
		ActMain.setAppBackground(findViewById(R.id.top_layout));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.title_etc_setting);
		
		_listView = (ListView) findViewById(R.id.list_etc);
		_adapSetting = new AdapEtcSetting(this);
		_listView.setAdapter(_adapSetting);
		_listView.setOnItemClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Routes the Up arrow through onBackPressed so it also reopens ActMain on tab 5.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			final String[] items = new String[5];
			items[0] = Locale.KOREA.getLanguage() + Locale.KOREA.getCountry();
			items[1] = Locale.US.getLanguage() + Locale.US.getCountry();
			items[2] = "viVN";
			items[3] = Locale.CHINA.getLanguage() + Locale.CHINA.getCountry();
			items[4] = Locale.JAPAN.getLanguage() + Locale.JAPAN.getCountry();
			final String[] langs = getResources().getStringArray(R.array.setting_language);
			
			SharedPreferences pref = getSharedPreferences("userPref", MODE_PRIVATE);
			String lang = pref.getString("Language", "koKr");
			// Preselects the stored language with a case-sensitive contains check. A stored "enUS"
			// matches index 1. The default "koKr" matches no entry because Locale.KOREA yields
			// "koKR", so the index stays 0, which is the Korean entry anyway.
			int lang_index = 0;
			for (int i=0; i < items.length; i++) {
				if (items[i].contains(lang)) {
					lang_index = i;
					break;
				}
			}
			
			new AlertDialog.Builder(ActEtcSetting.this).setTitle(getString(R.string.title_setting_language))
					.setSingleChoiceItems(langs, lang_index, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only records the tapped row; nothing is saved until OK is pressed.
							_selectedLang = which;
						}
					}).setPositiveButton(getString(R.string.title_dialog_okay), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (_selectedLang >= 0) {
								SharedPreferences pref = getSharedPreferences("userPref", MODE_PRIVATE);
								SharedPreferences.Editor edit = pref.edit();
								edit.putString("Language", items[_selectedLang]);
								edit.commit();

								// For example, "viVN" becomes new Locale("vi", "VN").
								Locale locale = new Locale(items[_selectedLang].substring(0, 2), items[_selectedLang].substring(2));
								Locale.setDefault(locale);
								Configuration config = new Configuration();
								config.locale = locale;
								// Pushes the new locale into the base context's resources so later
								// string lookups use it. The adapter refresh and the title reload
								// then redraw the visible text in the new language.
								getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
								_adapSetting.notifyDataSetChanged();
								getSupportActionBar().setTitle(R.string.title_etc_setting);
								
								// Static flags that tell those fragments to reload their text the
								// next time they check them.
								FragEtc.needUpdate = true;
								FragAd.needUpdate = true;
							}
						}
					}).setNegativeButton(getString(R.string.title_dialog_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							_selectedLang = -1;
						}
					}).show();
		} else if (position == 1) {
			SharedPreferences pref = getSharedPreferences("userPref", MODE_PRIVATE);
			String setting = pref.getString("Push", "");
			// Toggles between "1" (on) and "" (off). Any other stored value counts as off and
			// becomes "1".
			if (!setting.equals("1")) setting = "1";
			else setting = "";
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("Push", setting);
			edit.commit();
			_adapSetting.notifyDataSetChanged();
		} else if (position == 2) {
			SharedPreferences pref = getSharedPreferences("userPref", MODE_PRIVATE);
			String setting = pref.getString("Ad", "");
			// Any value other than "1", including "0" written by the confirm dialog, turns ads
			// back on without asking.
			if (!setting.equals("1"))
				setting = "1";
			else {
				// Turning ads off needs confirmation; only OK writes "0", and Cancel leaves "1"
				// stored.
				new AlertDialog.Builder(ActEtcSetting.this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.msg_ad_off)
				.setPositiveButton(R.string.title_dialog_okay, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						SharedPreferences pref = getSharedPreferences("userPref", MODE_PRIVATE);
						SharedPreferences.Editor edit = pref.edit();
						edit.putString("Ad", "0");
						edit.commit();
						_adapSetting.notifyDataSetChanged();
					}
				}).setNegativeButton(R.string.title_dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				_adapSetting.notifyDataSetChanged();
				// Returns early so the unconditional write below does not run; the stored value
				// changes only from the dialog callback.
				return;
			}
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("Ad", setting);
			edit.commit();
			_adapSetting.notifyDataSetChanged();
		}
	}
}
