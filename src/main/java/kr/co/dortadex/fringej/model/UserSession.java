/*
 * Persists the signed-in user's details in private preference files obtained through
 * HoloEverywhere's getSharedPreferences. Most values live in the file named by KEY: the UserInfo
 * strings, the autologin flag, a push id and a best-image id. Two date strings live in a second
 * file named by KEY2. Each save commits synchronously and returns whether the write succeeded, and
 * each restore returns null for a string key that was never saved. clear empties only the first
 * file, so the saved dates survive it.
 */
package kr.co.dortadex.fringej.model;

import android.content.SharedPreferences;
import android.text.TextUtils;

import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.HoloEverywhere;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Application;

public class UserSession {
	/**
	 * Name of the main preference file. STRDATE and TRDATE are stored in the file named by KEY2
	 * instead.
	 */
	private static final String KEY = "fringej3_user-session";
	private static final String NICKNAME = "nickname";
	private static final String EMAIL = "email";
	private static final String PASSWORD = "password";
	private static final String MID = "mid";
	private static final String USERTYPE = "usertype";
	private static final String LOGIN = "autologin";
	private static final String DEVICE_ID = "deviceId";
	private static final String PUSH_ID = "push_id";
	private static final String FLAG_SIGN = "flag_sign";
	private static final String BESTIMAGE_ID = "bestimage_id";
	private static final String POST = "post";
	
	private static final String KEY2 = "fringej3_user-session-time";
	private static final String STRDATE = "strdate";
	private static final String TRDATE = "trdate";
	
	/**
	 * Writes the five string fields of info. isautologin is not stored here, because the flag has
	 * its own method, loginflag_save.
	 */
	public static boolean save(UserInfo info, Activity activity) {
		SharedPreferences.Editor editor = activity.getSharedPreferences(
				HoloEverywhere.PreferenceImpl.XML, KEY,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString(NICKNAME, info.nickname);
		editor.putString(EMAIL, info.email);
		editor.putString(PASSWORD, info.password);
		editor.putString(MID, info.mid);
		editor.putString(USERTYPE, info.usertype);
		return editor.commit();
	}
	
	/**
	 * The parameters come in the order trd then str, but restore_date returns the values as {str,
	 * trd}.
	 */
	public static boolean save_date(String trd, String str, Activity activity) {
		SharedPreferences.Editor editor = activity.getSharedPreferences(
				HoloEverywhere.PreferenceImpl.XML, KEY2,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString(STRDATE, str);
		editor.putString(TRDATE, trd);
		return editor.commit();
	}
	
	public static String[] restore_date(Activity activity) {
		SharedPreferences savedSession = activity.getSharedPreferences(
				HoloEverywhere.PreferenceImpl.XML, KEY2,
				android.content.Context.MODE_PRIVATE);
		String data = savedSession.getString(STRDATE, null);
		String data2 = savedSession.getString(TRDATE, null);
		// Index 0 holds the STRDATE value and index 1 the TRDATE value; either one is null if it
		// was never saved.
		String temp[] = new String[]{data,data2};
		return temp;
	}
	
	/**
	 * Builds a new UserInfo from the saved strings. isautologin stays false, because that flag is
	 * kept under a separate key that loginflag_restore reads.
	 */
	public static UserInfo restore(Activity activity) {
		SharedPreferences savedSession = activity.getSharedPreferences(
				HoloEverywhere.PreferenceImpl.XML, KEY,
				android.content.Context.MODE_PRIVATE);
		UserInfo info = new UserInfo();
		info.email = savedSession.getString(EMAIL, null);
		info.password = savedSession.getString(PASSWORD, null);
		info.mid = savedSession.getString(MID, null);
		info.nickname = savedSession.getString(NICKNAME, null);
		info.usertype = savedSession.getString(USERTYPE, null);
		return info;
	}
	
	/**
	 * Same lookup as the Activity version, for callers that hold only the Application.
	 */
	public static UserInfo restore(Application application) {
		SharedPreferences savedSession = application.getSharedPreferences(
				HoloEverywhere.PreferenceImpl.XML, KEY,
				android.content.Context.MODE_PRIVATE);
		UserInfo info = new UserInfo();
		info.email = savedSession.getString(EMAIL, null);
		info.password = savedSession.getString(PASSWORD, null);
		info.mid = savedSession.getString(MID, null);
		info.nickname = savedSession.getString(NICKNAME, null);
		info.usertype = savedSession.getString(USERTYPE, null);
		return info;
	}
	
	/**
	 * Returns true only when info is non-null, password is non-empty and the MD5 hash from
	 * Utils.getMD5Hash equals info.mid. In every other case it returns false. info.mid must be
	 * non-null once both checks pass.
	 */
	public static boolean isPassword(UserInfo info, String password) {
		boolean result = false;
		if (info != null && !TextUtils.isEmpty(password)) {
			String md5Hash = Utils.getMD5Hash(password);
			if (info.mid.equals(md5Hash))
				result = true;
		}
		return result;
	}
	
	public static boolean clear(Activity activity) {
		SharedPreferences.Editor editor = activity.getSharedPreferences(
				HoloEverywhere.PreferenceImpl.XML, KEY,
				android.content.Context.MODE_PRIVATE).edit();
		// Removes every key in the main file, including the autologin flag, the push id and the
		// best-image id. The dates file named by KEY2 is left untouched.
		editor.clear();
		return editor.commit();
	}
	
	public static boolean loginflag_save(boolean flag, Activity activity) {
		SharedPreferences.Editor editor = activity.getSharedPreferences(
				HoloEverywhere.PreferenceImpl.XML, KEY,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putBoolean(LOGIN, flag);
		return editor.commit();
	}
	
	public static boolean loginflag_restore(Activity activity) {
		SharedPreferences savedSession = activity.getSharedPreferences(
				HoloEverywhere.PreferenceImpl.XML, KEY,
				android.content.Context.MODE_PRIVATE);
		// Defaults to false, so autologin stays off until loginflag_save stores true.
		return savedSession.getBoolean(LOGIN, false);
	}
	
	/**
	 * Takes an Application rather than an Activity, so it can be called without a screen;
	 * pushid_restore reads the value back the same way.
	 */
	public static boolean pushid_save(String pushid, Application application) {
		SharedPreferences.Editor editor = application.getSharedPreferences(
				HoloEverywhere.PreferenceImpl.XML, KEY,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString(PUSH_ID, pushid);
		return editor.commit();
	}
	
	public static String pushid_restore(Application application) {
		SharedPreferences savedSession = application.getSharedPreferences(
				HoloEverywhere.PreferenceImpl.XML, KEY,
				android.content.Context.MODE_PRIVATE);
		return savedSession.getString(PUSH_ID, null);
	}
	
	/**
	 * The argument, named pushid here, is stored under the BESTIMAGE_ID key and read back by
	 * bestimage_restore.
	 */
	public static boolean bestimage_save(String pushid, Activity activity) {
		SharedPreferences.Editor editor = activity.getSharedPreferences(
				HoloEverywhere.PreferenceImpl.XML, KEY,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putString(BESTIMAGE_ID, pushid);
		return editor.commit();
	}
	
	public static String bestimage_restore(Activity activity) {
		SharedPreferences savedSession = activity.getSharedPreferences(
				HoloEverywhere.PreferenceImpl.XML, KEY,
				android.content.Context.MODE_PRIVATE);
		// Returns null when no best-image id was saved or after clear has run.
		return savedSession.getString(BESTIMAGE_ID, null);
	}
}
