/*
 * Static logging helper used across the library. v, d, i and p emit only after setDebug(true), and
 * e always logs; every message is prefixed with a star.
 */
package com.brabelor.http.util;

import android.util.Log;

public class RedLog {

	private static boolean debug = false;

	public static void setDebug (final boolean isDebug) {
		debug = isDebug;
	}

	public static void v(final String msg) {
		if(debug) Log.v("AdSync", "\u2605"+msg);
	}
	
	public static void d(final String msg) {
		if(debug) Log.d("AdSync", "\u2605"+msg);
	}

	/**
	 * Unlike the other methods, errors are written even when debug is off.
	 */
	public static void e(final String msg) {
		Log.e("AdSync", "\u2605"+msg);
	}
	
	public static void i(final String msg) {
		if(debug) Log.i("AdSync", "\u2605"+msg);
	}
	
	public static void p(final String msg) {
		if(debug) System.out.println("\u2605"+msg);
	}
}
