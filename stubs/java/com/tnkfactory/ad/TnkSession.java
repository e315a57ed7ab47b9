package com.tnkfactory.ad;

import android.app.Activity;
import android.app.AlertDialog;

/** Stand-in for the TNK ad SDK: its offer list is a plain dialog with the title given, holding no offers. */
public class TnkSession {
    public static void showAdList(Activity activity, String title) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage("TNK: no offers (ad stand-in)")
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
