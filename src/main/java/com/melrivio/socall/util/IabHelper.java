package com.melrivio.socall.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Buys consumable items through the phone store's in-app billing service (API version 3): binds to
 * the store, starts its purchase screen, checks the purchase it returns against the app's public key
 * (RSA, SHA1withRSA over the purchase JSON) and consumes it. Listeners are called on the UI thread.
 */
public class IabHelper {
	public static final int OK = 0;
	public static final int USER_CANCELED = 1;
	public static final int ERROR_UNAVAILABLE = -1001;
	public static final int ERROR_BAD_RESPONSE = -1002;
	public static final int ERROR_VERIFICATION_FAILED = -1003;
	public static final int ERROR_REMOTE = -1004;
	static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	final Context mContext;
	final String mSignatureBase64;
	final Handler mMain = new Handler(Looper.getMainLooper());
	boolean mDebug = false;
	IInAppBillingService mService;
	ServiceConnection mConnection;
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebug = enable;
	}

	void log(String msg) {
		if (mDebug)
			Log.d("IabHelper", msg);
	}

	/** Binds to the store; the listener hears once whether in-app items can be bought. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					int response = mService == null ? ERROR_UNAVAILABLE
							: mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, response == OK ? "Setup successful" : "Billing unavailable");
				} catch (Exception e) {
					result = new IabResult(ERROR_REMOTE, "Billing service failed: " + e);
				}
				log(result.toString());
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE))
			listener.onIabSetupFinished(new IabResult(ERROR_UNAVAILABLE, "Billing service unavailable"));
	}

	/**
	 * Starts the store's purchase screen for sku; its result comes back to act.onActivityResult with
	 * requestCode and is to be handed to handleActivityResult. extraData is the developer payload.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) throws Exception {
		log("Buying " + sku);
		Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
		int response = buy.getInt("RESPONSE_CODE");
		PendingIntent pending = buy.getParcelable("BUY_INTENT");
		if (response != OK || pending == null) {
			listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
			return;
		}
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		act.startIntentSenderForResult(pending.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
	}

	/** Returns false for a request code that is not the purchase flow's; otherwise tells its listener. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		int response = data == null ? ERROR_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", OK);
		if (resultCode != Activity.RESULT_OK || response != OK) {
			listener.onIabPurchaseFinished(new IabResult(response == OK ? USER_CANCELED : response, "Purchase not made"), null);
			return true;
		}
		String json = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		Purchase purchase;
		try {
			purchase = new Purchase(json);
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(ERROR_BAD_RESPONSE, "Purchase data unreadable"), null);
			return true;
		}
		if (!verify(json, signature)) {
			listener.onIabPurchaseFinished(new IabResult(ERROR_VERIFICATION_FAILED, "Signature verification failed"), purchase);
			return true;
		}
		listener.onIabPurchaseFinished(new IabResult(OK, "Purchase verified"), purchase);
		return true;
	}

	/** True when signature is the store's signature of json under the app's public key. */
	boolean verify(String json, String signature) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(key);
			check.update(json.getBytes("UTF-8"));
			return check.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			log("Signature not verified: " + e);
			return false;
		}
	}

	/** Uses up the purchase at the store, away from the UI thread; the listener hears on it. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
					result = new IabResult(response, response == OK ? "Consumed" : "Not consumed");
				} catch (Exception e) {
					result = new IabResult(ERROR_REMOTE, "Billing service failed: " + e);
				}
				log(result.toString());
				final IabResult done = result;
				mMain.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, done);
					}
				});
			}
		}).start();
	}
}
