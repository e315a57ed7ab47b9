package com.brabelor.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

/**
 * Commands that the partner's page sends to the app through a JavaScript alert, in the form
 * "app:<package name>": open that app when the phone has it, else its page in the phone's store.
 */
public class utils {
	static final String COMMAND = "app:";

	final Activity activity;
	final PackageManager pm;
	final WebView webView;
	String packageName;

	public utils(Activity activity, PackageManager pm, WebView webView) {
		this.activity = activity;
		this.pm = pm;
		this.webView = webView;
	}

	/** True for an app command; it is kept for doAlert. */
	public boolean isAppCommand(String message) {
		if (message == null || !message.startsWith(COMMAND) || message.length() == COMMAND.length())
			return false;
		packageName = message.substring(COMMAND.length()).trim();
		return true;
	}

	/** Carries out the last app command; says so in a dialog when nothing can open it. */
	public void doAlert() {
		Intent open = pm.getLaunchIntentForPackage(packageName);
		if (open == null)
			open = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		if (open.resolveActivity(pm) != null) {
			activity.startActivity(open);
		} else {
			new AlertDialog.Builder(webView.getContext()).setTitle("알림").setMessage(packageName)
					.setPositiveButton(android.R.string.ok, null).show();
		}
	}
}
