/*
 * Stand-in for com.facebook.android.Facebook of the old (pre-3.0) Facebook Android SDK, which no
 * package registry serves. Sign-in is not rebuilt: authorize() answers as a cancelled sign-in,
 * and a session is valid only while a stored, unexpired token has been set.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {

	private final String mAppId;
	private String mAccessToken;
	private long mAccessExpires;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		authorize(activity, permissions, 0, listener);
	}

	/** No sign-in dialog exists in this build, so the listener hears a cancelled sign-in. */
	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		listener.onCancel();
	}

	/** authorize() starts no sign-in activity here, so no result comes back to hand on. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public static interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
