/*
 * Stand-in for com.facebook.android.FacebookError of the old (pre-3.0) Facebook Android SDK,
 * which no package registry serves: an error reported by the (absent) Facebook service.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
