package com.melrivio.socall.etc;

import android.os.Build;

public class Utils {
	/** True from Android 3.0 (API 11) on. */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
