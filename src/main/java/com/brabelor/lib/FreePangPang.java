/*
 * Hosts a full-screen WebView that opens a partner rewards page built from intent extras and
 * manifest meta-data. onCreate reads the customer id, title and market extras plus partner_id and
 * title_bar_color meta-data, encrypts the ids through AES_Util, assembles a query string and loads
 * it. A chrome client turns geolocation prompts, JS alerts and confirms into native dialogs,
 * passing app-command alerts to utils. WebViewExtend keeps every navigation inside the WebView,
 * shows a progress dialog per page and records the started URL that onBackPressed reads to choose
 * between going back in history and closing.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.brabelor.http.util.RedLog;

public class FreePangPang extends Activity {
	/**
	 * Built in onCreate from this activity, the package manager and the WebView; onJsAlert asks it
	 * whether an alert message is an app command.
	 */
	private utils utils;
	
	private ProgressDialog progress = null;
	/**
	 * Holds only the most recently created geolocation or JS dialog, since each handler overwrites
	 * it, so onDestroy can dismiss just that one.
	 */
	private Dialog dialog = null;
	private WebView mWebView;
	/**
	 * Written by WebViewExtend.onPageStarted and stays null until the first page starts loading.
	 */
	private String current_url = null;
	private final String HOME_HOST = "http://partner.";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout setup.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout linear = new LinearLayout(this);
        
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setBackgroundColor(Color.WHITE);
        linear.setLayoutParams(param);
        
        mWebView = new WebView(this);
        mWebView.setLayoutParams(param);
        
        linear.addView(mWebView);
        setContentView(linear);
        
        utils = new utils(this, getPackageManager(), mWebView);
       
        String cust_id = "";
        String fpp_url = "";
        String title = "";
        String partner_id = "";
        String title_bar_color = "";
        
        // getStringExtra returns null when an extra is absent, which replaces the empty default.
        cust_id = getIntent().getStringExtra("com.brabelor.cust_id");
        title = getIntent().getStringExtra("com.brabelor.title");
       
		String market = getIntent().getStringExtra("com.brabelor.market");		   
        try {
			// If the manifest has no meta-data, metaData is null and getString throws a
			// NullPointerException that the second catch absorbs, leaving partner_id and
			// title_bar_color at their empty defaults.
			ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
		    Bundle bundle = ai.metaData;
		    partner_id = bundle.getString("partner_id");
		    title_bar_color = bundle.getString("title_bar_color");
        } catch (PackageManager.NameNotFoundException e) {
            RedLog.e("Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {                	
            RedLog.e("Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        
        /**
         * encrypt partner_id and cust_id and generate key 
         */
        try {
			// All encryption runs before the URL is assigned, so if any encrypt call throws,
			// fpp_url keeps its initial value and that is what loadUrl receives at the end of
			// onCreate.
			String partner_id_enc = AES_Util.encrypt(partner_id);
			String cust_id_enc = AES_Util.encrypt(cust_id);
			// The two-argument overload with true produces the value sent as the key parameter,
			// derived from partner_id rather than cust_id.
			String auth_key = AES_Util.encrypt(partner_id, true);
			
			/**
			 * make url will call
			 */
			fpp_url = "http://partner.rewards.example/partner/index.php?pn=";
			
			// Values are concatenated without URL encoding, and a null value becomes the literal
			// text null; for example an absent market extra yields &market=null.
			fpp_url += partner_id_enc + "&";
			fpp_url += "key=" + auth_key + "&";
			fpp_url += "ci=" + cust_id_enc + "&";
			fpp_url += "ti=" + title;
			fpp_url += "&sdk_ver=3.0";
			fpp_url += "&title_bar_color=" + title_bar_color;
			fpp_url += "&market=" + market;
			
			RedLog.d("onCreate fpp_url: " + fpp_url);
		} catch (Exception e) {
			e.printStackTrace();
		}

        WebSettings mWebSettings = mWebView.getSettings();
        // JavaScript, popup windows and geolocation are enabled because the page relies on them,
        // and LOAD_NO_CACHE makes each load fetch fresh content.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSupportMultipleWindows(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Initial scale 1 combined with wide viewport and overview mode starts the page zoomed out
        // to fit its layout width.
        mWebView.setInitialScale(1);
        
        // Geolocation permission data is kept in an app-private directory named geolocation, mode
        // 0 being MODE_PRIVATE.
        String geoCachePath = this.getApplicationContext().getDir("geolocation", 0).getPath();
        mWebSettings.setGeolocationDatabasePath(geoCachePath);
       
        mWebView.setWebChromeClient(new WebChromeClient() {
        	@Override
		    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		        // The page gets the location only when the user allows it, for this request only.
		        AlertDialog.Builder builder = new AlertDialog.Builder(FreePangPang.this);
		        builder.setTitle("알림").setMessage(origin + "\n위치 정보 사용을 허용하시겠습니까?")
		        .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int which) {
		        		callback.invoke(origin, true, false);
		        	}
		        })
		        .setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int which) {
		        		callback.invoke(origin, false, false);
		        	}
		        }).setCancelable(false);
		        // The dialog is not cancelable, so the user must press a button and the callback
		        // always receives an answer.
		        dialog = builder.create();
		        dialog.show();
		    }

        	@Override
        	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        		/**
        		 * alert에서 앱 커맨드 형식으로 넘어왔을경우, 그렇지 않을경우 분기한다.    
        		 * 그렇지 않은경우 alert창을 보여준다. 
        		 */
        		if(utils.isAppCommand(message)) {
        			// No dialog appears for app commands; the result is confirmed at once so the
        			// page's alert call returns.
        			RedLog.d("AppCommand: " + message);
        			utils.doAlert();
        			result.confirm();
        		} else {
        			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        			builder.setTitle("알림").setMessage(message)
        			.setPositiveButton(android.R.string.ok,
                    new AlertDialog.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					result.confirm();
        				}
        			}).setCancelable(false);
        			dialog = builder.create();
        			dialog.show();
        		}
        		
        		// Returning true tells the WebView the alert is handled here, which suppresses its
        		// default dialog and leaves this code responsible for resolving the JsResult.
        		return true;
        	}
        	
        	@Override
        	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        		// Being non-cancelable, the dialog guarantees confirm() in the page gets true
        		// through result.confirm or false through result.cancel.
        		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        		builder.setTitle("알림").setMessage(message)
                .setPositiveButton(android.R.string.ok,
                      new AlertDialog.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                              result.confirm();
                          }
                      })
                 .setNegativeButton(android.R.string.cancel,
                      new AlertDialog.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                              result.cancel();
                          }
                      }).setCancelable(false);
        		 
        		dialog = builder.create();
        		dialog.show();
        		return true;
        	}
        	       	
        });
        

        mWebView.setWebViewClient(new WebViewExtend());
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.loadUrl(fpp_url);
    }

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps an open dialog from outliving the activity
		// window.
		if(progress != null) { progress.dismiss(); progress = null; }
		if(dialog != null) { dialog.dismiss(); dialog = null; }
		super.onDestroy();
	}

	/**
	 * 하드웨어 백버튼 눌렀을경우 
	 * webview 내에서의 백버튼 처리
	 */
	@Override
	public void onBackPressed() {
		RedLog.d("onBackPressed current_url:" + current_url);
		if(this.current_url != null) { 
			// A URL containing cpn_main.php counts as the first page: for example a current URL
			// ending in cpn_main.php?x=1 closes the activity even if WebView history exists, while
			// any other URL steps back when history allows.
			if(this.current_url.indexOf("cpn_main.php") >= 0) { 
				/**
				 * 첫번째 page에서 backbutton 누른경우 activity  finish   
				 */
				super.onBackPressed(); 
			} else {
				/**
				 * 이전 페이지가 있는지 확인하고 이전페이지로 이동
				 */
				if(this.mWebView.canGoBack()) {
					this.mWebView.goBack(); 
				} else {
					/**
					 * 이전 페이지가 없을경우 activity finish
					 */
					super.onBackPressed();
				}
			}
		} else {
			/**
			 * 최초 바로 backbutton 눌렀을때, activity finish
			 */
			super.onBackPressed(); 
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// pauseTimers is process-wide, pausing JavaScript timers for every WebView in the app, so
		// onResume must resume them.
		mWebView.pauseTimers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.resumeTimers();
	}
	
	private class WebViewExtend extends WebViewClient {

		/**
		 * 새로운 페이지를 읽기 위하여 url을 로딩하여 overriding할때 사용되는 메소드
		 * 새로운 페이지를 호출시, 실제로 페이지가 로딩되기전에 호출된다.
		 * this method is called before page load actually happens.
		 * 모든 url을 현재 webview에서 직접 로딩하고 true를 반환한다.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {			
			// Every link, including ones to other hosts, is loaded into this same WebView;
			// returning true marks the navigation as handled here.
			RedLog.d("shouldOverrideUrlLoading fpp_url: " + url);
			view.loadUrl(url);
			return true;
		}
	
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {	
			if(view != null)
			{
				RedLog.d("onPageStarted fpp_url: " + url);				
				// A new dialog is created only when none exists or the previous one is no longer
				// showing, so several page starts from redirects do not stack dialogs.
				if( progress == null ) { 
					progress = ProgressDialog.show(view.getContext(), "로딩 중", "잠시만 기다려주세요."); 
				} else if( progress.isShowing() == false ) {
					 progress = ProgressDialog.show(view.getContext(), "로딩 중", "잠시만 기다려주세요."); 
				}
				
				/**
				 * 백버튼 처리를 위해 onPageStarted url을 current_url로 저장한다.
				 */
				FreePangPang.this.current_url = url;
				super.onPageStarted(view, url, favicon);
			}
			
	    }		
		
		@Override
		public void onLoadResource(WebView view, String url) {	
			// Only logs; the resource still loads normally.
			RedLog.d("onLoadResource url: " + url);    	
	    }

		public void onScaleChanged(WebView view, float oldScale, float newScale) {	
			RedLog.d("onScaleChanged newScale: " + newScale);
	    }	
		
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
           	RedLog.d("onReceivedError description: " + description);
            // Closes the dialog opened by onPageStarted for the failing load.
            if(progress.isShowing()) progress.dismiss();
            
    		super.onReceivedError(view, errorCode, description, failingUrl);
        }
		
		@Override
		public void onPageFinished(WebView view, String url) {
			RedLog.d("onPageFinished url:" + url);
			// After the base call, the progress dialog shown in onPageStarted is closed if it is
			// still visible.
			super.onPageFinished(view, url);
			
			/**
			 * 페이지 로딩이 완료되었을때 progress를 닫는다.
			 */	
			if(progress.isShowing()) progress.dismiss();
	    }
	}
}
