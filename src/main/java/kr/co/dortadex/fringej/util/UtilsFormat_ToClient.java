package kr.co.dortadex.fringej.util;

public class UtilsFormat_ToClient{


	/**
	 * ture이면 이미 좋아요가 눌려 있다는 것.<br>
	 * false 이면 좋아요를 누를수 있다는 것.<br>
	 */
	public static boolean getScrap(String value) {
		// Only the exact string "1" counts as true; a null value throws NullPointerException.
		return value.equals("1");
	}
}
