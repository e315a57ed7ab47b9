package com.melrivio.socall.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: its JSON (orderId, packageName, productId, purchaseTime,
 * purchaseState, developerPayload, purchaseToken), as the store signed it.
 */
public class Purchase {
	final String mOriginalJson;
	final String mToken;
	final String mDeveloperPayload;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mToken = json.optString("purchaseToken");
		mDeveloperPayload = json.optString("developerPayload");
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
