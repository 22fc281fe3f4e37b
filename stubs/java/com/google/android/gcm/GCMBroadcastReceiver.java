/*
 * Stand-in for GCMBroadcastReceiver of Google's gcm.jar (GCM client helper), which no package
 * registry serves: hands the push service's RECEIVE and REGISTRATION broadcasts on to the app's
 * <package>.GCMIntentService with the same action and extras. Without the library's wake lock.
 */
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(service);
		if (isOrderedBroadcast()) {
			setResultCode(Activity.RESULT_OK);
		}
	}
}
