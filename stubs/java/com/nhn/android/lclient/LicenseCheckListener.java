/*
 * Stand-in for com.nhn.android.lclient.LicenseCheckListener of the Naver App Store licence
 * client, which no package registry serves: told the result code of a pending check.
 */
package com.nhn.android.lclient;

public interface LicenseCheckListener {

	public void onLicenseCheckCompleted(int resultCode);
}
