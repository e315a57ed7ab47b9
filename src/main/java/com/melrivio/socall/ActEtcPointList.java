/*
 * Fetches the point history from the server when the screen opens and shows it in a list. The
 * reply, a JSON array of rows, is copied into the static AdapEtcPointList.pointList that the
 * adapter shows. A failed request changes nothing.
 */
package com.melrivio.socall;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.melrivio.socall.adapter.AdapEtcPointList;
import com.melrivio.socall.http.AsyncHttp;
import com.melrivio.socall.http.AsyncHttpListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ActEtcPointList extends ActionBarActivity implements AsyncHttpListener {

	ListView _listPointList;
	AdapEtcPointList _adapPointList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_etc_pointlist);
		ActMain.setAppBackground(findViewById(R.id.top_layout));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.title_etc_pointlist);

		_listPointList = (ListView) findViewById(R.id.list_etc_pointlist);
		_adapPointList = new AdapEtcPointList(this);
		_listPointList.setAdapter(_adapPointList);

		// 포인트 내역 요청
		final AsyncHttp http = new AsyncHttp(this, this, AsyncHttp.work_point_history);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			http.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			http.execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			// Marks the result as cancelled before going back, so the caller sees RESULT_CANCELED.
			setResult(RESULT_CANCELED);
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onResponseComplete(int work, String strResult) {
		try {
			// pointList is static, so a list left from an earlier visit is cleared before
			// refilling; null means first use.
			if (AdapEtcPointList.pointList == null) {
				AdapEtcPointList.pointList = new ArrayList<AdapEtcPointList.EtcPointList>();
			}
			else
				AdapEtcPointList.pointList.clear();

			// Each row holds at least three values, read as strings at indices 0, 1 and 2 for
			// date, point and type; a short or malformed row stops parsing with a toast and keeps
			// the rows already added.
			JSONArray json = new JSONArray(strResult);
			for (int i = 0; i < json.length(); i++) {
				JSONArray item = json.getJSONArray(i);

				AdapEtcPointList.EtcPointList entry = new AdapEtcPointList.EtcPointList();
				entry.date = item.getString(0);
				entry.point = item.getString(1);
				entry.type = item.getString(2);

				AdapEtcPointList.pointList.add(entry);
			}

			_adapPointList.notifyDataSetChanged();
		} catch (JSONException e) {
			Toast.makeText(this, "서버와의 통신중 오류 발생", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * On failure the list keeps whatever pointList already held, which may be an earlier visit's
	 * data.
	 */
	@Override
	public void onHTTPFailure() {

	}
}
