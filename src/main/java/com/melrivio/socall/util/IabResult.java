package com.melrivio.socall.util;

/**
 * The outcome of a billing step: the store's response code (0 is OK; the helper's own failures are
 * negative) and a message for the log.
 */
public class IabResult {
	final int mResponse;
	final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message + " (response " + response + ")";
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage;
	}
}
