/*
 * Callback that receives one Member; what happens with it is up to the implementer.
 */
package kr.co.dortadex.fringej.interfaces;

import kr.co.dortadex.fringej.model.Member;

public interface UserInfoDataListener {
	public abstract void userInfoData(Member m);
}
