/*
 * A fragment that shows ad and offer buttons together with the user's point balance.
 * onActivityCreated wires a TnkSession ad list, a TJPlacement offerwall and video, and a Fyber
 * offerwall and rewarded video. It shows "CurPoints" from "userPref", starts a point check and
 * requests the two video ads. Their SDK callbacks set _video_enabled and _fyber_enabled and post
 * button updates to the UI thread. The options-menu sync runs a point refresh, and
 * onResponseComplete stores and shows the new balance. onResume reloads the balance and consumes
 * the static needUpdate flag.
 */
package com.melrivio.socall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fyber.ads.AdFormat;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.melrivio.socall.http.AsyncHttp;
import com.melrivio.socall.http.AsyncHttpListener;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tnkfactory.ad.TnkSession;

import org.json.JSONException;
import org.json.JSONObject;

public class FragAd extends Fragment implements AsyncHttpListener, TJPlacementListener {
	/**
	 * Static, and set outside this class. onResume refreshes the ActMain title while it is true
	 * and then clears it.
	 */
	public static boolean needUpdate = false;
	/**
	 * Replaced by a new placement after each dismissal, so the field always points at the latest
	 * video request.
	 */
	TJPlacement			_videoPlacement;
	TJPlacement			offerwallPlacement;
	TextView _point;
	/**
	 * Both flags start false, so the video buttons begin disabled until an SDK callback reports
	 * content. The flags are written in callbacks and read when button states are applied.
	 */
	boolean _video_enabled = false;
	boolean _fyber_enabled = false;
	/**
	 * Saved from onAdAvailable and launched only by the Fyber video button.
	 */
	Intent _fyberVideoIntent;
	
	/**
	 * The offerwall is launched with the fragment's startActivityForResult, so its result comes
	 * back to this fragment. The video is launched with the activity's, so its result goes to the
	 * activity.
	 */
	public static final int requestFyberOfferwall = 7001;
	public static final int requestFyberVideo = 7002;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View	view;

		view = inflater.inflate(R.layout.fragment_ad, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ActMain.setAppBackground(getView().findViewById(R.id.top_layout)); 

		ActMain.setBanner(getActivity(), getView().findViewById(R.id.common_layout_banner));

		// tnk ad support
		Button tnk = (Button) getView().findViewById(R.id.ad_btn_tnk);
		tnk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TnkSession.showAdList(getActivity(), getString(R.string.title_get_point));
			}
		});

		// tapjoy ad support
		Button tapjoy = (Button) getView().findViewById(R.id.ad_btn_tapjoy);
	    	tapjoy.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View view) {
	    			// Each tap builds a fresh placement whose listener shows the content as soon
	    			// as it is ready. Failure and every other callback do nothing.
	    			offerwallPlacement = new TJPlacement(getActivity(), "offerwall_unit", new TJPlacementListener() {

	    				@Override
	    				public void onRequestSuccess( TJPlacement placement )
	    				{
	    				}

    				@Override
    				public void onContentReady(TJPlacement placement) {
    					placement.showContent();
    				}

    				@Override
    				public void onPurchaseRequest (TJPlacement placement, TJActionRequest request, String productId ) { }

	    				@Override
	    				public void onRequestFailure( TJPlacement placement, TJError error )
	    				{
	    				}

	    				@Override
	    				public void onRewardRequest(TJPlacement placement,TJActionRequest request, String itemId, int quantity ) { }

	    				@Override
	    				public void onContentDismiss(TJPlacement placement) {
	    				}

	    				@Override
	    				public void onContentShow(TJPlacement placement) {
	    				}
	    			});

	    			offerwallPlacement.requestContent();
	    		}
    	});

		Button tapjoy_video = (Button) getView().findViewById(R.id.ad_btn_tapjoy_video);
		
		// On a new view this is normally still false, so the button stays disabled until
		// onRequestSuccess re-evaluates it.
		if (_video_enabled)
			tapjoy_video.setEnabled(true);
		else
			tapjoy_video.setEnabled(false);
		
		tapjoy_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_videoPlacement.showContent();
			}
		});
		
		// fyber ad support
		Button fyber = (Button) getView().findViewById(R.id.ad_btn_fyber);
		 fyber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OfferWallRequester.create(new RequestCallback() {
					  @Override
					  public void onAdAvailable(Intent intent) {
					    // start the fyber OfferWall
					    startActivityForResult(intent, requestFyberOfferwall);
					  }
					  @Override
					  public void onAdNotAvailable(AdFormat adFormat) {
					    // no offers for this user on OfferWall
					  }
					  @Override
					  public void onRequestError(RequestError requestError) {
					    // request failed: bad credentials, no internet connection, etc
					  }
				}).request(getActivity());
			}
		 });

		Button fyber_video = (Button) getView().findViewById(R.id.ad_btn_fyber_video);
		
		if (_fyber_enabled)
			fyber_video.setEnabled(true);
		else
			fyber_video.setEnabled(false);
		
		fyber_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the flag and the button are cleared before launch, so the same intent can't
				// be launched twice. Only the next RewardedVideoRequester result in
				// onActivityCreated enables the button again.
				_fyber_enabled = false;
				v.setEnabled(false);
  				getActivity().startActivityForResult(_fyberVideoIntent, requestFyberVideo);
			}
		});
		
		SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE); 
		String countryIso = pref.getString("countryIso", "");
		if (countryIso.equalsIgnoreCase("kr")) {
		}
		
		_point =  (TextView)getView().findViewById(R.id.ad_so_point);
		int curPoint = pref.getInt("CurPoints", 0);

		// For example, 150 shows "150p", while 0 or less shows the no-point text.
		if (curPoint > 0)
			_point.setText(curPoint + "p");
		else
			_point.setText(getString(R.string.comment_no_point));	

			// The work_point_check response reaches onResponseComplete, where it falls to default
			// and changes nothing.
			AsyncHttp authHttp = new AsyncHttp(getActivity(), this, AsyncHttp.work_point_check);
	   		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				 authHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[])null);
			else
				 authHttp.execute();
		
		// The video button cannot be clicked until onRequestSuccess enables it, so _videoPlacement is set
		// by the time a click reaches it.
		_videoPlacement = new TJPlacement(getActivity(), "video_unit", this);
		_videoPlacement.requestContent();		

		// Each of the three callbacks sets the flag and then posts the same button update. The
		// update checks the activity, view and button first, because a callback can arrive after
		// the fragment's view is gone.
		RewardedVideoRequester.create(new RequestCallback() {
			  @Override
			  public void onAdAvailable(Intent intent) {
			    _fyberVideoIntent = intent;
			    _fyber_enabled = true;

			    if (getActivity() != null)
				    getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (getView() == null) return;
							Button fyber_video = (Button) getView().findViewById(R.id.ad_btn_fyber_video);
							if (fyber_video == null) return;
							
							if (_fyber_enabled)
								fyber_video.setEnabled(true);
							else
								fyber_video.setEnabled(false);
						}
				    });
			  }
			  @Override
			  public void onAdNotAvailable(AdFormat adFormat) {
				_fyber_enabled = false;

				if (getActivity() != null)
				    getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (getView() == null) return;
							Button fyber_video = (Button) getView().findViewById(R.id.ad_btn_fyber_video);
							if (fyber_video == null) return;
							
							if (_fyber_enabled)
								fyber_video.setEnabled(true);
							else
								fyber_video.setEnabled(false);
						}
				    });
			  }
			  @Override
			  public void onRequestError(RequestError requestError) {
				_fyber_enabled = false;

				if (getActivity() != null)
				    getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (getView() == null) return;
							Button fyber_video = (Button) getView().findViewById(R.id.ad_btn_fyber_video);
							if (fyber_video == null) return;
							
							if (_fyber_enabled)
								fyber_video.setEnabled(true);
							else
								fyber_video.setEnabled(false);
						}
				    });
			  }
		}).request(getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without this, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Only appType 100 and 200 add a menu, so other app types have no refresh item.
		if (ActMain.appType == 100)
			inflater.inflate(R.menu.ad, menu);
		else if (ActMain.appType == 200)
			inflater.inflate(R.menu.ad_vietnam, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_ad_sync) {
			// The refresh result is handled in the work_point_refresh case of onResponseComplete.
			AsyncHttp authHttp = new AsyncHttp(getActivity(), this, AsyncHttp.work_point_refresh);
	   		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				 authHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[])null);
			else
				 authHttp.execute();
		}

		return super.onOptionsItemSelected(item);
	}	

	@Override
	public void onResume() {
		SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE); 
		int curPoint = pref.getInt("CurPoints", 0);
		
		// _point stays null until onActivityCreated has run, so an early resume skips the text
		// update.
		if (_point != null) {
			if (curPoint > 0)
				_point.setText(curPoint + "p");
			else
				_point.setText(getString(R.string.comment_no_point));
		}
		
		if (needUpdate == true) {
			((ActMain)getActivity()).updateTitle();
			getView().invalidate();
			needUpdate = false;
		}
		
		super.onResume();
	}	
	
	@Override
	public void onResponseComplete(int work, String strResult) {
		// The HTTP result can arrive after the fragment has detached, and every branch below needs
		// the activity.
		if (getActivity() == null) return;
		
		switch (work) {
		case AsyncHttp.work_point_refresh:
			try {
				JSONObject json = new JSONObject(strResult);
				int result = json.getInt("Result");
				
				// Result 0 carries CurPoints and 1 shows a fixed message. Any other code is shown
				// in a toast: for example, 5 shows text containing "(5)".
				if (result == 0) {
					int curPoint = json.getInt("CurPoints");
					SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor edit = pref.edit(); 
					edit.putInt("CurPoints", curPoint);
					// The balance is stored before it is shown, so onResume reads the same value
					// later.
					edit.commit();

					if (curPoint > 0)
						_point.setText(curPoint + "p");
					else
						_point.setText(getString(R.string.comment_no_point));
				}
				else if (result == 1) {
					Log.d("socall", "미등록");
					
					Toast.makeText(getActivity(), "미등록", Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(getActivity(), "오류(" + result + ") 발생!", Toast.LENGTH_SHORT).show();
				}
				
			}catch (JSONException e) {
				// A body that is not valid JSON, or that lacks a key, lands here and shows a
				// toast. Other exceptions are only logged.
				Toast.makeText(getActivity(), "서버와의 통신중 오류 발생.", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}catch(Exception e) {
				e.printStackTrace();
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onHTTPFailure() {
	}

	@Override
	public void onRequestSuccess(TJPlacement placement) {
		// The flag is computed before the activity check, so it is current even if the fragment
		// has detached. The button update is then posted to the UI thread.
		_video_enabled = _videoPlacement.isContentAvailable() && _videoPlacement.isContentReady();
		
		if (getActivity() == null) return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getView() == null) return;
				Button tapjoy_video = (Button) getView().findViewById(R.id.ad_btn_tapjoy_video);
				if (tapjoy_video == null) return;
				
				if (_video_enabled)
					tapjoy_video.setEnabled(true);
				else
					tapjoy_video.setEnabled(false);
			}
	    });
	}
	
	@Override
	public void onRequestFailure(TJPlacement placement, TJError error) {
	}

	@Override
	public void onContentReady(TJPlacement placement) { }

	@Override
	public void onContentShow(TJPlacement placement) { }

	@Override
	public void onContentDismiss(TJPlacement placement) {
			// After the video closes, a fresh placement is requested, and its onRequestSuccess
			// decides the button state again.
			_videoPlacement = new TJPlacement(getActivity(), "video_unit", this);
			_videoPlacement.requestContent();		
	}

	@Override
	public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
		// not supported
	}

	@Override
	public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
		// not supported
	}
}
