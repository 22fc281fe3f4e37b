/*
 * Stand-in for com.nhn.android.lclient.LicClient of the Naver App Store licence client, which no
 * package registry serves. There is no licence service behind it, so every check is refused at
 * once with LICENSE_UNAVAILABLE: never 0 (licensed) and never 1 (pending).
 */
package com.nhn.android.lclient;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class LicClient {

	private static final String TAG = "LicClient";

	/** The refusal this stand-in gives: no licence service could be reached. */
	private static final int LICENSE_UNAVAILABLE = -1;

	private static LicClient instance;

	private LicClient() {
	}

	public static synchronized LicClient getInstance() {
		if (instance == null) {
			instance = new LicClient();
		}
		return instance;
	}

	/** Refuses at once; the listener is not called, as the result is not pending. */
	public int checkLicense(Activity activity, String aid, LicenseCheckListener listener) {
		return LICENSE_UNAVAILABLE;
	}

	/** There is no app store to sign in to. */
	public void requestNaverLogin(Activity activity) {
		Log.w(TAG, "no Naver App Store in this build; login not started");
	}

	public static String getResultMessage(Context context, int resultCode) {
		if (resultCode == LICENSE_UNAVAILABLE) {
			return "앱 이용권한을 확인할 수 없습니다. (라이선스 서비스 없음)";
		}
		return "앱 이용권한 확인에 실패하였습니다. (" + resultCode + ")";
	}

	/** There is no app store to install in this build. */
	public static void openAppStoreInstallPage(Context context) {
		Log.w(TAG, "no Naver App Store in this build; install page not opened");
	}
}
