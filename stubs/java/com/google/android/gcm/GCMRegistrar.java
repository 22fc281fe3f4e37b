/*
 * Stand-in for GCMRegistrar of Google's gcm.jar (GCM client helper), which no package registry
 * serves. It keeps the registration id in SharedPreferences as the library does, but no push
 * service stands behind it: register() sends no request, so no id ever arrives from it.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class GCMRegistrar {

	private static final String TAG = "GCMRegistrar";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The stored registration id, or "" when the device is not registered. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	/** There is no push service in this build: the request goes nowhere and stores nothing. */
	public static void register(Context context, String... senderIds) {
		Log.w(TAG, "no push service available; registration not sent");
	}

	/** Forgets the stored id; there is no push service to tell. */
	public static void unregister(Context context) {
		setRegistrationId(context, "");
	}

	/** The library frees its retry receiver here; this stand-in holds none. */
	public static void onDestroy(Context context) {
	}

	/** Stores an id that came in a REGISTRATION intent ("" clears it); returns the old one. */
	static String setRegistrationId(Context context, String regId) {
		SharedPreferences prefs = getPreferences(context);
		String oldId = prefs.getString(PROPERTY_REG_ID, "");
		prefs.edit().putString(PROPERTY_REG_ID, regId).commit();
		return oldId;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
