/* Stand-in for the ad SDK (ad services are not rebuilt): no ad is ever available. */
package com.tnkfactory.ad;

import android.app.Activity;
import android.widget.Toast;

public class TnkSession {
    public static void showAdList(Activity activity, String title) {
        Toast.makeText(activity, title, Toast.LENGTH_SHORT).show();
    }
}
