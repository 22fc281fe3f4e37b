/*
 * Stand-in for com.facebook.android.Util of the old (pre-3.0) Facebook Android SDK, which no
 * package registry serves: only showAlert, a plain alert with an OK button.
 */
package com.facebook.android;

import android.app.AlertDialog;
import android.content.Context;

public final class Util {

	private Util() {
	}

	public static void showAlert(Context context, String title, String text) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(text);
		alertBuilder.setPositiveButton(android.R.string.ok, null);
		alertBuilder.create().show();
	}
}
