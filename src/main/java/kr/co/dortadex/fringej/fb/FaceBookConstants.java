/*
 * Second holder of Facebook settings: an app ID, a shorter permission list, and two static
 * builders. getFaceBookMent turns an image URL and an email into a flat Bundle of post parameters.
 * FBEventAttatchment takes no input and returns a fixed attachment serialized as a JSON string.
 * Neither builder keeps any state.
 */
package kr.co.dortadex.fringej.fb;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceBookConstants {
	
	/**
	 * Your Facebook Application ID
	 */
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	/**
	 * The Facebook Permissions
	 */
	public static final String[] mPermissions = new String[] {
		"read_stream", "publish_stream", "publish_actions"
	};
	
	public static Bundle getFaceBookMent(String imgUrl, String email)
	{
		// "user@host" yields "user", an address without '@' is used whole, and null leaves the id
		// empty, so the caption starts with the apostrophe.
		String _id = ""; 
		if (email != null)
		{  
			int _idx = email.indexOf("@"); 
			_id = _idx >= 0 ? email.substring(0, _idx) : email; 
		}
		JSONObject properties = new JSONObject();
		JSONObject Android = new JSONObject();
		try {
			Android.put("text", "App on Android Market");
			Android.put("href", "http://studio.example");
			properties.put("\nGet the App", Android);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Bundle params = new Bundle();
		params.putString("picture", imgUrl);
		params.putString("link", "www.studio.example");
		params.putString("name", "Fringe J");
		params.putString("caption", _id+ "’ choice");
		// The nested properties JSON is stored as text because Bundle.putString takes a String.
		params.putString("description", "Message from “Fringe J” on Andriod.");
		params.putString("properties", properties.toString());

		return params;

	}
	
	/**
	 * Every value is fixed, so each call returns the same JSON string; a failed put is only
	 * printed, and the partial object is still returned.
	 */
	public static String FBEventAttatchment() {
		JSONObject attachment = new JSONObject();
		try {
			attachment.put("name", "MYNM 이벤트");
			attachment.put("caption", "GUEST’ choice");
			attachment.put("description", "광고만 시청해도 적립금 팍팍~\n이벤트로 경품도 팍팍~\n\nFrom MYNM.");

			JSONObject media = new JSONObject();
			media.put("type", "image");
			media.put("src", "https://lh6.ggpht.com/Bp6ow3htTApvFeoMwpacAcSoWtK8-XAxhFtmFZ_eti3JS7Fe1cuBhc3OUBUhoSMQNhVw=w124");
			media.put("href", "http://www.partner-shop.example");
			attachment.put("media", new JSONArray().put(media));

			JSONObject properties = new JSONObject();
			JSONObject Android = new JSONObject();
			Android.put("text", "App on Android Market");
			Android.put("href", "https://play.google.com/store/apps/details?id=com.seven.mym&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5zZXZlbi5teW0iXQ..");
			properties.put("\nGet the App", Android);
			
			JSONObject homepage = new JSONObject();
			homepage.put("text", "Tuning on Homepage\n");
			homepage.put("href", "http://partner-shop.example");
			properties.put("\nVisit our homepage", homepage);

			attachment.put("properties", properties);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return attachment.toString();
	}
	
}
