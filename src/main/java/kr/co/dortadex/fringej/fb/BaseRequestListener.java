/*
 * Each of the four failure callbacks writes one error-log line under the tag "Facebook", prefixed
 * by the kind of failure, and ignores the request state. A subclass may override any of them.
 */
package kr.co.dortadex.fringej.fb;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Request listener whose failures are only logged; subclasses handle onComplete.
 */
public abstract class BaseRequestListener implements RequestListener {

	private static final String TAG = "Facebook";

	@Override
	public void onFacebookError(FacebookError e, final Object state) {
		// Only the message is logged, not the stack trace, and the failure is not passed on to the
		// caller or to SessionEvents.
		Log.e(TAG, "Facebook error: " + e.getMessage());
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, final Object state) {
		Log.e(TAG, "Resource not found: " + e.getMessage());
	}

	@Override
	public void onIOException(IOException e, final Object state) {
		Log.e(TAG, "Network error: " + e.getMessage());
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, final Object state) {
		Log.e(TAG, "Invalid URL: " + e.getMessage());
	}
}
