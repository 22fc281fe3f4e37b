/*
 * Stores five push-notification on/off switches as booleans in a private preference file and reads
 * them back as an array. save and restore share one index order: 0 comment, 1 like, 2 follow, 3
 * followersArticle, 4 scrap. clear wipes the whole file.
 */
package kr.co.dortadex.fringej.model;

import android.content.SharedPreferences;

import java.util.Arrays;

import org.holoeverywhere.HoloEverywhere;
import org.holoeverywhere.app.Activity;

public class PushSettingPreference {
	private static final String KEY = "fringej3_push-setting";
	private static final String IS_COMMENT_RECEIVER = "comment";
	private static final String IS_LIKE_RECEIVE = "like";
	private static final String IS_FOLLOW_RECEIVER = "follow";
	private static final String IS_FOLLOWERSARTICLE_RECEIVER = "followersArticle";
	private static final String IS_SCRAP_RECEIVER = "scrap";

	/**
	 * pushInfo must have at least five entries. commit writes synchronously and returns whether
	 * the write succeeded.
	 */
	public static boolean save(boolean[] pushInfo, Activity activity) {
		SharedPreferences.Editor editor = activity.getSharedPreferences(
				HoloEverywhere.PreferenceImpl.XML, KEY,
				android.content.Context.MODE_PRIVATE).edit();
		editor.putBoolean(IS_COMMENT_RECEIVER, pushInfo[0]);
		editor.putBoolean(IS_LIKE_RECEIVE, pushInfo[1]);
		editor.putBoolean(IS_FOLLOW_RECEIVER, pushInfo[2]);
		editor.putBoolean(IS_FOLLOWERSARTICLE_RECEIVER, pushInfo[3]);
		editor.putBoolean(IS_SCRAP_RECEIVER, pushInfo[4]);
		return editor.commit();
	}

	public static boolean[] restore(Activity activity) {
		SharedPreferences savedSession = activity.getSharedPreferences(
				HoloEverywhere.PreferenceImpl.XML, KEY,
				android.content.Context.MODE_PRIVATE);
		boolean[] pushInfo = new boolean[5];
		Arrays.fill(pushInfo, false);
		// Each switch defaults to true when nothing has been saved, so a fresh install reports
		// every notification type as enabled, and so does a cleared file.
		pushInfo[0] = savedSession.getBoolean(IS_COMMENT_RECEIVER, true);
		pushInfo[1] = savedSession.getBoolean(IS_LIKE_RECEIVE, true);
		pushInfo[2] = savedSession.getBoolean(IS_FOLLOW_RECEIVER, true);
		pushInfo[3] = savedSession.getBoolean(IS_FOLLOWERSARTICLE_RECEIVER, true);
		pushInfo[4] = savedSession.getBoolean(IS_SCRAP_RECEIVER, true);
		return pushInfo;
	}

	public static void clear(Activity activity) {
		SharedPreferences.Editor editor = activity.getSharedPreferences(
				HoloEverywhere.PreferenceImpl.XML, KEY,
				android.content.Context.MODE_PRIVATE).edit();
		// Removing every key makes the next restore return all true, because of the defaults
		// there.
		editor.clear();
		editor.commit();
	}
}
