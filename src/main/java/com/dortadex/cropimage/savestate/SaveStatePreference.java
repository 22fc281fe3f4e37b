/*
 * Persists and reloads a SaveState in the "save-state" shared preferences file. save writes the a
 * and b paths, restore reads them back with null for absent keys, and clear wipes the whole file.
 */
package com.dortadex.cropimage.savestate;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveStatePreference {

	private final static String KEY ="save-state";
	private final static String _A_IMAGE_PATH="a_image_path";
	private final static String _B_IMAGE_PATH="b_image_path";
	
	
	/**
	 * Stores only the a and b paths. commit writes synchronously and returns false if the write
	 * fails.
	 */
	public static boolean save(SaveState saveState, Context context) {		
		SharedPreferences save = context.getSharedPreferences(KEY, 0);
		SharedPreferences.Editor editor = save.edit();
		
		editor.putString(_A_IMAGE_PATH, saveState.aImagePath);
		editor.putString(_B_IMAGE_PATH, saveState.bImagePath);
		
		return editor.commit();
	}
	
	public synchronized static SaveState restore(Context context) {
		SharedPreferences compareImageInfo = context.getSharedPreferences(KEY, 0);
		SaveState compareImageInfoPrefs = new SaveState();
		
		// A path never saved comes back as null. The c and d paths are never read here, so they
		// always stay null.
		compareImageInfoPrefs.aImagePath = compareImageInfo.getString(_A_IMAGE_PATH, null);
		compareImageInfoPrefs.bImagePath = compareImageInfo.getString(_B_IMAGE_PATH, null);
		
		return compareImageInfoPrefs;
	}

	public static void clear(Context context) {
		SharedPreferences save = context.getSharedPreferences(KEY, 0);
		SharedPreferences.Editor editor = save.edit();
		editor.clear();
		editor.commit();
	}
}
