package kr.co.dortadex.fringej.fb;

/**
 * Facebook user data shared between the sign-in screens.
 */
public class Utility {

	/** Facebook id of the signed-in user, set from the "me" request. */
	public static String userUID;
}
