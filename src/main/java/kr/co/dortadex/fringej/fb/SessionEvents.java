/*
 * Two static listener lists; each event method calls every listener of one list in registration
 * order, on the caller's thread. Login results go to auth listeners, and logout steps go to logout
 * listeners.
 */
package kr.co.dortadex.fringej.fb;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static registry of the listeners told about Facebook sign-in and sign-out. Listeners may add or
 * remove themselves while being told.
 */
public class SessionEvents {

	/**
	 * Each loop walks a snapshot, so a listener added or removed during an event counts only from
	 * the next event on.
	 */
	private static final CopyOnWriteArrayList<AuthListener> mAuthListeners = new CopyOnWriteArrayList<AuthListener>();
	private static final CopyOnWriteArrayList<LogoutListener> mLogoutListeners = new CopyOnWriteArrayList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		if (listener != null) {
			// Null is ignored, and a listener registered twice is still told only once.
			mAuthListeners.addIfAbsent(listener);
		}
	}

	public static void removeAuthListener(AuthListener listener) {
		mAuthListeners.remove(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		if (listener != null) {
			mLogoutListeners.addIfAbsent(listener);
		}
	}

	public static void removeLogoutListener(LogoutListener listener) {
		mLogoutListeners.remove(listener);
	}

	public static void onLoginSuccess() {
		// An exception thrown by one listener ends the loop and reaches the caller, so later
		// listeners are not told.
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener listener : mLogoutListeners) {
			listener.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener listener : mLogoutListeners) {
			listener.onLogoutFinish();
		}
	}

	public static interface AuthListener {

		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	public static interface LogoutListener {

		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
