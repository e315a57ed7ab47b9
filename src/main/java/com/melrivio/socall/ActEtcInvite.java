/*
 * Lets the user pick entries from an AdapInvite list, with a select-all checkbox, and hands the
 * picks to ActInviteProcess. OK stores the chosen list in ActInviteProcess's static field and
 * starts that activity for a result. When it returns under requestInvite, this screen closes
 * whatever the result code was.
 */
package com.melrivio.socall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.melrivio.socall.adapter.AdapInvite;

import java.util.ArrayList;

public class ActEtcInvite extends ActionBarActivity {
	
	ListView _listInvite;
	AdapInvite _adapInvite;
	Button _okay,_cancel;
	CheckBox _all;
	
	/**
	 * Request code that onActivityResult matches to tell that ActInviteProcess has returned.
	 */
	public final static int requestInvite=6001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_etc_invite);
		ActMain.setAppBackground(findViewById( R.id.top_layout));
		
		getSupportActionBar().setTitle(R.string.title_invite);
		
		_adapInvite=new AdapInvite(this);
		_listInvite=(ListView)findViewById( R.id.list_invite);
		_listInvite.setAdapter( _adapInvite );
		
		_okay=(Button)findViewById(R.id.invite_btn_okay);
		_okay.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/// 선택된 전화번호들을 리스트에 저장
				ArrayList<AdapInvite.CallHistory>	inviteList=_adapInvite.getInviteList();

				// The list goes across through a static field, not intent extras, so it must be
				// set before the activity starts.
				ActInviteProcess.inviteList=inviteList;
				
				Intent intent=new Intent( ActEtcInvite.this, ActInviteProcess.class );
				startActivityForResult( intent, requestInvite );
			} /// end of onClick()
		} );
		_cancel=(Button)findViewById(R.id.invite_btn_cancel);
		_cancel.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		} );
		
		_all=(CheckBox)findViewById(R.id.invite_select_all);
		// The box shows the static AdapInvite.selectAll flag, which outlives this activity, so an
		// earlier choice is restored.
		if ( AdapInvite.selectAll )
			_all.setChecked(true);
		else
			_all.setChecked(false);
		
		_all.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Changing the box updates the shared flag and redraws the list so its rows pick
				// up the change.
				AdapInvite.selectAll=isChecked;
				_adapInvite.notifyDataSetChanged();
			}
		} );
	}

	/**
	 * Nothing is written to the bundle here.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code, OK or cancelled, closes this screen once the invite process returns.
		if ( requestCode==requestInvite ){
			runOnUiThread( new Runnable(){
				@Override
				public void run() {
					finish();
				}
			} );
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
