/*
 * Stand-in for com.facebook.android.AsyncFacebookRunner of the old (pre-3.0) Facebook Android
 * SDK, which no package registry serves. There is no sign-in and no Graph API client in this
 * build: every request is answered with a "no session" FacebookError; logout only drops the token.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(String graphPath, Bundle parameters, RequestListener listener) {
		listener.onFacebookError(new FacebookError(
				"No Facebook session: sign-in is not available, request \"" + graphPath + "\" not sent"), null);
	}

	public void logout(Context context, RequestListener listener) {
		fb.setAccessToken(null);
		fb.setAccessExpires(0);
		listener.onComplete("true", null);
	}

	public static interface RequestListener {

		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}
}
