package kr.co.dortadex.fringej.gcm;

import android.content.Context;
import android.os.PowerManager;

/**
 * Turns the screen on for the push popup. The lock lets go by itself after WAKE_MILLIS, as no
 * caller releases it; a new push renews it.
 */
public class PushWakeLock {

	private static final String TAG = "PushWakeLock";
	private static final long WAKE_MILLIS = 10000;

	private static PowerManager.WakeLock sWakeLock;

	private PushWakeLock() {
	}

	@SuppressWarnings("deprecation")
	public static synchronized void acquireCpuWakeLock(Context context) {
		if (sWakeLock != null && sWakeLock.isHeld()) {
			sWakeLock.release();
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (pm == null)
			return;
		sWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG);
		// not counted: the release above never throws, even when the time-out came first
		sWakeLock.setReferenceCounted(false);
		sWakeLock.acquire(WAKE_MILLIS);
	}
}
