/*
 * Reports whether Wi-Fi or mobile data is both available and connected, asking ConnectivityManager
 * for the NetworkInfo of each type. IsNetworkAvailable combines the two checks. Any exception
 * inside a check, including a null NetworkInfo for a type the device lacks, leaves that check
 * false.
 */
package kr.co.dortadex.fringej.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkCheck {
	/**
	 * 네트워크가 사용가능한지 체크한다.
	 * 
	 * @param context
	 *            : Context
	 * @return boolean
	 */
	public static boolean IsNetworkAvailable(Context context) {

		// The OR short-circuits, so mobile data is queried only when Wi-Fi reports false.
		return (IsWifiAvailable(context) || Is3GAvailable(context));
	}

	/**
	 * 무선랜이 사용 가능한지 체크.
	 */
	public static boolean IsWifiAvailable(Context context) {

		boolean bConnect = false;
		ConnectivityManager m_NetConnectMgr = null;

		// If the system returns no manager, the check is skipped and false is returned.
		m_NetConnectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (m_NetConnectMgr != null) {
			try {
				NetworkInfo Info = null;
				Info = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				// Both tests are needed, because a network can be available without being
				// connected.
				if (Info.isAvailable() && Info.isConnected()) {
					bConnect = true;

				} else {
					bConnect = false;
				}
			} catch (Exception e) {

			}
		}

		return bConnect;
	}

	/**
	 * 3g 네트워크가 사용 가능한지 체크.
	 */
	public static boolean Is3GAvailable(Context context) {

		boolean bConnect = false;
		ConnectivityManager m_NetConnectMgr = null;

		m_NetConnectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (m_NetConnectMgr != null) {
			try {
				NetworkInfo Info = null;

				Info = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				if (Info.isAvailable() && Info.isConnected()) {
					bConnect = true;
				} else {
					bConnect = false;
				}

			} catch (Exception e) {

			}
		}

		return bConnect;
	}

}
