package com.melrivio.socall;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The main screen: the tabs of the app (0 call, 1 contacts, 2 history, 3 group talk, 4 points, 5 etc).
 * Switching a tab attaches its fragment again, so the fragment's onResume picks up what the caller
 * left in its statics.
 */
public class ActMain extends ActionBarActivity {
	// 100: SoCall, 200: Vietnam (this build), 300: SJ Roaming, 400: Namyang
	public static int appType = 200;

	public static final int requestUser = 9001;

	// The tab that the next ActMain opens with.
	public static int start_tab = 0;

	LinearLayout mTabBar;
	ArrayList<Integer> mTabLabels = new ArrayList<Integer>();
	ArrayList<Class<? extends Fragment>> mTabFragments = new ArrayList<Class<? extends Fragment>>();
	int mCurrentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mTabBar = (LinearLayout) findViewById(R.id.tab_bar);
		// tab 0: call
		addTab(0, FragCall.class, R.string.tab_call);

		// tab 1: contacts
		addTab(1, FragContacts.class, R.string.tab_contacts);

		// tab 2: history
		addTab(2, FragHistory.class, R.string.tab_history);

		// tab 3: group talk
		addTab(3, FragGto.class, R.string.tab_gto);

		// tab 4: points
		addTab(4, FragAd.class, R.string.tab_point);

		// tab 5: etc
		addTab(5, FragEtc.class, R.string.tab_etc);


		int tab = start_tab;
		start_tab = 0;
		changeTab(tab);
		updateTitle();

		// A new user (or one who left the setup unfinished) goes through the registration chain.
		SharedPreferences pref = getSharedPreferences("userPref", MODE_PRIVATE);
		if (pref.getString("phoneNumber", "").length() < 1 || !pref.getBoolean("Agreement", false)
				|| pref.getString("deviceId", "").length() < 1 || !pref.getBoolean("syncNumber", false))
			startActivityForResult(new Intent(this, ActLanguage.class), requestUser);
		startActivity(new Intent(this, ActIntro.class));
	}

	/** Back from the phone's dialer (or any other screen): the call that was placed is done. */
	@Override
	protected void onResume() {
		super.onResume();
		FragCall.callProcessing = false;
	}

	void addTab(final int index, Class<? extends Fragment> fragment, int label) {
		TextView tab = (TextView) getLayoutInflater().inflate(R.layout.tab_indicator, mTabBar, false);
		tab.setTag(index);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(index);
			}
		});
		mTabBar.addView(tab);
		mTabLabels.add(label);
		mTabFragments.add(fragment);
	}

	/** Shows tab index: the shown tab's fragment is detached, the new one attached (its onResume runs). */
	public void changeTab(int index) {
		int position = -1;
		for (int i = 0; i < mTabBar.getChildCount(); i++) {
			mTabBar.getChildAt(i).setSelected(mTabBar.getChildAt(i).getTag().equals(index));
			if (mTabBar.getChildAt(i).getTag().equals(index))
				position = i;
		}
		if (position < 0 || index == mCurrentTab)
			return;

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		Fragment shown = manager.findFragmentByTag(String.valueOf(mCurrentTab));
		if (shown != null)
			transaction.detach(shown);
		Fragment next = manager.findFragmentByTag(String.valueOf(index));
		if (next == null)
			transaction.add(R.id.realtabcontent, Fragment.instantiate(this, mTabFragments.get(position).getName()), String.valueOf(index));
		else
			transaction.attach(next);
		transaction.commit();
		manager.executePendingTransactions();
		mCurrentTab = index;
	}

	/** Reads the title and the tab labels again, after the language was changed. */
	public void updateTitle() {
		setTitle(R.string.app_name);
		for (int i = 0; i < mTabLabels.size(); i++)
			((TextView) mTabBar.getChildAt(i)).setText(mTabLabels.get(i));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results of activities that fragments started through this activity.
		if ((requestCode >> 16) != 0)
			return;
		String tab = null;
		if (requestCode == FragCall.requestCountry || requestCode == requestUser)
			tab = "0";
		else if (requestCode == FragContacts.requestEditContact)
			tab = "1";
		else if (requestCode == FragHistory.requestAddContact)
			tab = "2";
		Fragment fragment = tab == null ? null : getSupportFragmentManager().findFragmentByTag(tab);
		if (fragment != null)
			fragment.onActivityResult(requestCode, resultCode, data);
	}

	public static void setAppBackground(View v) {
		if (v != null)
			v.setBackgroundColor(appType == 200 ? 0xfffbeeea : 0xffe8f2f5);
	}

	/** No banner is served to this app: the banner area stays hidden. */
	public static void setBanner(Activity activity, View banner) {
		if (banner != null)
			banner.setVisibility(View.GONE);
	}

	/** Every view below root whose tag equals tag. */
	public static ArrayList<View> findViewWithTag(ViewGroup root, String tag) {
		ArrayList<View> found = new ArrayList<View>();
		for (int i = 0; root != null && i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (tag.equals(child.getTag()))
				found.add(child);
			if (child instanceof ViewGroup)
				found.addAll(findViewWithTag((ViewGroup) child, tag));
		}
		return found;
	}
}
