/*
 * Stand-in for com.facebook.android.DialogError of the old (pre-3.0) Facebook Android SDK, which
 * no package registry serves: an error of the sign-in dialog.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
