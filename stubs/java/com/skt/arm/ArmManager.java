/*
 * Stand-in for com.skt.arm.ArmManager of the T store licence client (ARM), which no package
 * registry serves. There is no licence service behind it, so every check fails: the result is
 * nNetState 20 (service failure) with a message, and never a licence.
 */
package com.skt.arm;

import android.content.Context;

public class ArmManager {

	/** Result code of the service failing; 1 would be a licence, which this never gives. */
	private static final int SERVICE_FAIL = 20;

	public int nNetState;
	public String sResMsg;

	private ArmListener mListener;

	public ArmManager(Context context) {
	}

	public void setArmListener(ArmListener listener) {
		mListener = listener;
	}

	public void ARM_Plugin_ExecuteARM(String aid) {
		nNetState = SERVICE_FAIL;
		sResMsg = "T store 라이선스를 확인할 수 없습니다. (ARM 서비스 없음)";
		if (mListener != null) {
			mListener.onArmResult();
		}
	}
}
