/*
 * Registers the app with Google Cloud Messaging through GCMRegistrar and keeps the resulting
 * registration ID in mRegId. getInstance creates one shared instance from the first context it is
 * given, and that context must be an Activity. doRegisterGCM first reads any stored ID. If there
 * is none and the device is not registered, it requests registration and starts a thread that
 * polls until the ID can be read. doUnRegisterGCM clears the ID and unregisters. mRegId is written
 * on the polling thread and read on the UI thread.
 */
package kr.co.dortadex.fringej.gcm;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import kr.co.dortadex.fringej.util.Utils;

public class GCMMain {

	private static final String GCM_PROJECT_ID = "YOUR_GCM_SENDER_ID";
	private static final String REGISTERED_ID = "YOUR_GCM_REGISTRATION_ID";
	private static final String REGISTERED_ID_ = "YOUR_GCM_REGISTRATION_ID_2";
	private static final String TAG = "GCM";

	/**
	 * Volatile because the polling thread writes it while getmRegId and UI-thread runnables read
	 * it.
	 */
	private volatile String mRegId;

	private Activity mActivity;

	public synchronized String getmRegId() {
		return mRegId;
	}

	private static GCMMain instance;

	/**
	 * Only the first call's context is kept; later calls return the same instance whatever context
	 * they pass.
	 */
	public static GCMMain getInstance(Context context) {
		if (instance == null)
			instance = new GCMMain(context);
		return instance;
	}

	public GCMMain(Context context) {
		// The context must be an Activity, because runOnUiThread is called on it later; any other
		// Context throws ClassCastException here.
		mActivity = (Activity) context;
	}

	public void doRegisterGCM() {
		mRegId = GCMRegistrar.getRegistrationId(mActivity);

		if (TextUtils.isEmpty(mRegId)) // empty?
		{
			if (!GCMRegistrar.isRegistered(mActivity)) // not registered yet?
			{
				GCMRegistrar.register(mActivity, GCM_PROJECT_ID);
				Utils.Log("등록중 입니다..");

				new Thread(new Runnable() {
					@Override
					public void run() {

						// Checks every 500 ms until isRegistered reports true, then reads the ID
						// and leaves the loop; an interrupt during sleep is printed and polling
						// continues.
						while (true) { // to wait for registered
							boolean isReg = GCMRegistrar
									.isRegistered(mActivity);

							if (isReg) {
								mRegId = GCMRegistrar
										.getRegistrationId(mActivity);
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Utils.Log(mRegId);

										GCMRegistrar.onDestroy(mActivity);
									}
								});
								Log.w(TAG, "mRegId = " + mRegId);
								break;
							}

							Log.w(TAG, "mRegId = " + mRegId);

							try {
								Thread.sleep(500);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}).start();

			}
		} else {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Utils.Log("mRegId="+mRegId);
				}
			});
		}
	}

	public void doUnRegisterGCM() {
		// Cleared before unregistering, so getmRegId returns null from here on even if the device
		// was not registered.
		mRegId = null;

		// if already Registered
		if (GCMRegistrar.isRegistered(mActivity)) {
			GCMRegistrar.unregister(mActivity);

			new Thread(new Runnable() {
				@Override
				public void run() {
					GCMRegistrar.onDestroy(mActivity);
				}
			}).start();
		}
	}
}
