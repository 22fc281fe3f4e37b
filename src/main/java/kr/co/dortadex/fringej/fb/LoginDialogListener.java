/*
 * Maps the four dialog outcomes onto SessionEvents: completion becomes a login success, while
 * either kind of error and cancelling all become a login error with a message.
 */
package kr.co.dortadex.fringej.fb;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

/**
 * Passes the end of the Facebook sign-in dialog on to SessionEvents' auth listeners.
 */
public class LoginDialogListener implements DialogListener {

	@Override
	public void onComplete(Bundle values) {
		// The values bundle is not read.
		SessionEvents.onLoginSuccess();
	}

	@Override
	public void onFacebookError(FacebookError error) {
		SessionEvents.onLoginError(error.getMessage());
	}

	@Override
	public void onError(DialogError error) {
		SessionEvents.onLoginError(error.getMessage());
	}

	@Override
	public void onCancel() {
		SessionEvents.onLoginError("Action Canceled");
	}
}
