/*
 * Stand-in for com.flurry.android.FlurryAgent (Flurry analytics), which no package registry
 * serves: sessions and events are recorded nowhere and sent nowhere.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId) {
	}
}
