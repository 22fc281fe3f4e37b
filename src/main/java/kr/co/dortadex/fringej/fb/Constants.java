/*
 * Holds app-wide constants: message codes, text-size bounds, the Facebook app ID and permissions.
 * It also builds the JSON attachment strings and the Bundle used when posting to Facebook. Each
 * FBEventAttatchment overload fills a JSONObject with name, caption and description, a one-element
 * "media" array describing an image, and a "properties" object of labelled {text, href} links,
 * then serializes it. The int overload gets both its image and its image link from getEventImgUrl
 * and getEventImgHrefUrl using the same index. All methods are static and stateless, so they can
 * be called in any order.
 */
package kr.co.dortadex.fringej.fb;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Constants {

	/**
	 * The string value differs from the constant's name, so search for "NOTIFY_NETWORK_CONNECTION"
	 * as well when tracing where this flag is read.
	 */
	public static final String SHOW_NETWORK_NOTIFICATION = "NOTIFY_NETWORK_CONNECTION";

	/**
	 * As static final compile-time constants, these are inlined into every class that reads them,
	 * and branches guarded by a false value are dropped, so changing either one requires
	 * recompiling all of its readers.
	 */
	public static final boolean DEBUG = false;
	public static final boolean VERBOSE = false;


	//메세지 인덱스
	public static final int MESSAGE_NETWORK_DOWNLOAD = 0;
	public static final int MESSAGE_AD_END = 1;	
	public static final int MESSAGE_FILE_VERIFY = 5;
	public static final int APPINFO_PARSING_COMPLETE = 101;
	public static final int APPINFO_PARSING_FAIELD = 102;
	public static final int ALL_PARSING_COMPLETE = 201;
	public static final int ALL_PARSING_FAIELD = 202;
	public static final int COUNT_PARSING_COMPLETE = 301;


	//   ===============  Category Order 
	public static final String CATEGORY_ORDER_PREFIX = "CATEGORY_ORDER_";

	//   =============== 글자 크기 관련 =====================
	public static final String TEXT_SIZE = "TEXT_SIZE";
	/**
	 * From the default 24, steps of 2 reach the maximum 34 in five steps and the minimum 16 in
	 * four, giving ten sizes in all (16, 18, …, 34).
	 */
	public static final int MAXIMUM_TEXT_SIZE = 34;
	public static final int MINIMUM_TEXT_SIZE = 16;
	public static final int DEFAULT_TEXT_SIZE = 24;
	public static final int TEXT_SIZE_STEP = 2;

	
	
	/** Your Facebook Application ID
	 */
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    
	/**
	 * The Facebook Permissions
	 */
	public static final String[] permissions = new String[] {
		"email"
		, "read_stream"
		,"offline_access"
		, "publish_actions"
		,"publish_stream"
		, "user_photos"
		, "publish_checkins"
		, "photo_upload"
	};

	
	/**
	 * Builds the attachment for a numbered event, so idx must be in 0..12 for the media entry to
	 * carry real URLs.
	 */
	public static String FBEventAttatchment(int idx, String email) {
		// The caption id is the part of the email before '@', so "user@host" gives "user". An
		// address without '@' is used whole, and a null email leaves the id empty, so the caption
		// is only the fixed suffix.
		String _id = ""; 
		if (email != null)
		{  
			int _idx = email.indexOf("@"); 
			_id = _idx >= 0 ? email.substring(0, _idx) : email; 
		}
		JSONObject attachment = new JSONObject();
		// Any exception is only printed. The partly filled object is still serialized and
		// returned, so callers never see a failure.
		try {
			attachment.put("name", "FringeJ");
			attachment.put("caption", _id+ "\ufffd\ufffd choice");
			attachment.put("description", "Message from \ufffd\ufffdFringe J\ufffd\ufffd on Andriod.");

			JSONObject media = new JSONObject();
			media.put("type", "image");
			// src and href come from parallel tables indexed the same way; an idx outside 0..12
			// makes both empty strings.
			media.put("src", getEventImgUrl(idx));
			media.put("href", getEventImgHrefUrl(idx));
			
			attachment.put("media", new JSONArray().put(media));

			JSONObject properties = new JSONObject();
			JSONObject Android = new JSONObject();
			Android.put("text", "App on Android Market");
			Android.put("href", "http://studio.example");
			// Property labels begin with a newline character. Each value is a {text, href} object,
			// and this overload, the string overloads and the friends builder all add the same
			// four labels.
			properties.put("\nGet the Android App", Android);
			
			JSONObject iPhone = new JSONObject();
			iPhone.put("text", "App on AppStore");
			iPhone.put("href", "http://itunes.apple.com/kr/app/fringej/id463399065?mt=8");
			properties.put("\nGet the App", iPhone);
			
			JSONObject fan = new JSONObject();
			fan.put("text", "Tuning on Facebook\n");
			fan.put("href", "http://www.facebook.com/pages/Fringe-J/191141520950691");
			properties.put("\nVisit our fanpage", fan);
			
			
			JSONObject homepage = new JSONObject();
			homepage.put("text", "Tuning on Homepage\n");
			homepage.put("href", "http://www.magazine-app.example");
			properties.put("\nVisit our homepage", homepage);

			attachment.put("properties", properties);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns the serialized JSON text, not the object, so callers pass it on as a string
		// parameter.
		return attachment.toString();
	}
	
	
	/**
	 * 
	 * @param imgUrl 이미지 URL
	 * @param email 로그인아이디의 이메일
	 */
	public static Bundle getFaceBookMent(String imgUrl, String email)
	{
		// Same email-to-id rule as the int overload: the text before '@', the whole address when
		// there is no '@', and empty for null.
		String _id = ""; 
		if (email != null)
		{  
			int _idx = email.indexOf("@"); 
			_id = _idx >= 0 ? email.substring(0, _idx) : email; 
		}
		// Only one link property is added here, unlike the four in the attachment builders.
		JSONObject properties = new JSONObject();
		JSONObject Android = new JSONObject();
		// If put fails, the exception is printed and properties may still be "{}", which is what
		// gets stored below.
		try {
			Android.put("text", "App on Android Market");
			Android.put("href", "http://studio.example");
			properties.put("\nGet the App", Android);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Unlike the attachment builders, this returns flat Bundle string parameters (picture,
		// link, name, caption, description, properties) rather than one JSON document.
		Bundle params = new Bundle();
		params.putString("picture", imgUrl);
		params.putString("link", "www.studio.example");
		params.putString("name", "Fringe J");
		params.putString("caption", _id+ "\ufffd\ufffd choice");
		params.putString("description", "Message from \ufffd\ufffdFringe J\ufffd\ufffd on Andriod.");
		// Bundle.putString takes a String, so the nested JSON is stored as its text form.
		params.putString("properties", properties.toString());

		return params;

	}

	
	/**
	 * Email-free overload: the caption and description are fixed, and the single imgUrl serves as
	 * both the image source and its click-through link.
	 */
	public static String FBEventAttatchment(String imgUrl) {
		JSONObject attachment = new JSONObject();
		try {
			attachment.put("name", "FringeJ");
			attachment.put("caption", "Alive Street Fashion Magazine");
			attachment.put("description", "Smart Mobile과 SNS 기반의 신개념 Fashion Magazine 입니다. 지친 여러분의 안구를 정화시켜 줄 느낌있는 패션 피플을 Mobile에서 만나보세요:D");

			JSONObject media = new JSONObject();
			media.put("type", "image");
			media.put("src", imgUrl);
			media.put("href", imgUrl);
			// media is a JSON array holding exactly one image object.
			attachment.put("media", new JSONArray().put(media));

			JSONObject properties = new JSONObject();
			JSONObject Android = new JSONObject();
			Android.put("text", "App on Android Market");
			Android.put("href", "https://play.google.com/store/apps/details?id=kr.co.dortadex.fringej");
			properties.put("\nGet the Android App", Android);
			
			JSONObject iPhone = new JSONObject();
			iPhone.put("text", "App on AppStore");
			iPhone.put("href", "http://itunes.apple.com/kr/app/fringej/id463399065?mt=8");
			properties.put("\nGet the App", iPhone);
			
			JSONObject fan = new JSONObject();
			fan.put("text", "Tuning on Facebook\n");
			fan.put("href", "http://www.facebook.com/pages/Fringe-J/191141520950691");
			properties.put("\nVisit our fanpage", fan);
			
			JSONObject homepage = new JSONObject();
			homepage.put("text", "Tuning on Homepage\n");
			homepage.put("href", "http://www.facebook.com/pages/Fringe-J/191141520950691");
			properties.put("\nVisit our homepage", homepage);

			attachment.put("properties", properties);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return attachment.toString();
	}
	
	
	
	/**
	 * 내 이벤트 만들기를 위한 facebook 전달 스크립트 
	 */
	public static String FBFriendsFeedEventAttatchment(String userid, String imgUrl) {
		// Builds an attachment addressed to a given user; name, caption and description are the
		// fixed words shown, and imgUrl is used for both src and href.
		JSONObject attachment = new JSONObject();
		try {
			// "to" appears only in this builder, so it alone targets a specific user id.
			attachment.put("to", userid);
			attachment.put("name", "name");
			attachment.put("caption", "caption");
			attachment.put("description", "description");
			
			JSONObject media = new JSONObject();
			media.put("type", "image");
			media.put("src", imgUrl);
			media.put("href", imgUrl);
			attachment.put("media", new JSONArray().put(media));

			JSONObject properties = new JSONObject();
			JSONObject Android = new JSONObject();
			Android.put("text", "App on Android Market");
			Android.put("href", "http://studio.example");
			properties.put("\nGet the Android App", Android);
			
			JSONObject iPhone = new JSONObject();
			iPhone.put("text", "App on AppStore");
			iPhone.put("href", "http://itunes.apple.com/kr/app/fringej/id463399065?mt=8");
			properties.put("\nGet the App", iPhone);
			
			JSONObject fan = new JSONObject();
			fan.put("text", "Tuning on Facebook\n");
			fan.put("href", "http://www.facebook.com/pages/Fringe-J/191141520950691");
			properties.put("\nVisit our fanpage", fan);
			
			JSONObject homepage = new JSONObject();
			homepage.put("text", "Tuning on Homepage\n");
			homepage.put("href", "http://www.facebook.com/pages/Fringe-J/191141520950691");
			properties.put("\nVisit our homepage", homepage);

			attachment.put("properties", properties);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return attachment.toString();
	}

	
	
	
	/**
	 * Like the int overload, but the caller passes the image URL and its link directly instead of
	 * an event index, so any image can be attached.
	 */
	public static String FBEventAttatchment(String imgUrl, String hrefUrl, String email) {
		String _id = ""; 
		if (email != null)
		{  
			int _idx = email.indexOf("@"); 
			_id = _idx >= 0 ? email.substring(0, _idx) : email; 
		}
		JSONObject attachment = new JSONObject();
		try {
			attachment.put("name", "FringeJ");
			attachment.put("caption", _id+ "\ufffd\ufffd choice");
			attachment.put("description", "Message from \ufffd\ufffdFringe J\ufffd\ufffd on Andriod.");

			JSONObject media = new JSONObject();
			media.put("type", "image");
			media.put("src", imgUrl);
			// href is taken from hrefUrl rather than reusing imgUrl, so the image and its link can
			// differ.
			media.put("href", hrefUrl);
			attachment.put("media", new JSONArray().put(media));

			JSONObject properties = new JSONObject();
			JSONObject Android = new JSONObject();
			Android.put("text", "App on Android Market");
			Android.put("href", "http://studio.example");
			properties.put("\nGet the Android App", Android);
			
			JSONObject iPhone = new JSONObject();
			iPhone.put("text", "App on AppStore");
			iPhone.put("href", "http://itunes.apple.com/kr/app/fringej/id463399065?mt=8");
			properties.put("\nGet the App", iPhone);
			
			JSONObject fan = new JSONObject();
			fan.put("text", "Tuning on Facebook\n");
			fan.put("href", "http://www.facebook.com/pages/Fringe-J/191141520950691");
			properties.put("\nVisit our fanpage", fan);
			
			JSONObject homepage = new JSONObject();
			homepage.put("text", "Tuning on Homepage\n");
			homepage.put("href", "http://www.magazine-app.example");
			properties.put("\nVisit our homepage", homepage);

			attachment.put("properties", properties);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return attachment.toString();
	}
	
	/**
	 * Maps an event index 0..12 to an image on Utils.SERVER_HOST at port 8008. The file suffix is
	 * idx+1 padded to two digits: idx 0 gives …_01_01_ipad.jpg and idx 9 gives …_01_10_ipad.jpg.
	 */
	public static String getEventImgUrl(int idx)
	{
		String imgUrl = "";
		switch(idx)
		{
		case 0:
			imgUrl = "http://" + kr.co.dortadex.fringej.util.Utils.SERVER_HOST + ":8008/fringej_img/public_html/img/temp/event/partner/event_list_img_01_01_ipad.jpg";
			break;
			
		case 1:
			imgUrl = "http://" + kr.co.dortadex.fringej.util.Utils.SERVER_HOST + ":8008/fringej_img/public_html/img/temp/event/partner/event_list_img_01_02_ipad.jpg";
			break;
			
		case 2:
			imgUrl = "http://" + kr.co.dortadex.fringej.util.Utils.SERVER_HOST + ":8008/fringej_img/public_html/img/temp/event/partner/event_list_img_01_03_ipad.jpg";
			break;
			
		case 3:
			imgUrl = "http://" + kr.co.dortadex.fringej.util.Utils.SERVER_HOST + ":8008/fringej_img/public_html/img/temp/event/partner/event_list_img_01_04_ipad.jpg";
			break;
			
		case 4:
			imgUrl = "http://" + kr.co.dortadex.fringej.util.Utils.SERVER_HOST + ":8008/fringej_img/public_html/img/temp/event/partner/event_list_img_01_05_ipad.jpg";
			break;
			
		case 5:
			imgUrl = "http://" + kr.co.dortadex.fringej.util.Utils.SERVER_HOST + ":8008/fringej_img/public_html/img/temp/event/partner/event_list_img_01_06_ipad.jpg";
			break;
		case 6:
			imgUrl = "http://" + kr.co.dortadex.fringej.util.Utils.SERVER_HOST + ":8008/fringej_img/public_html/img/temp/event/partner/event_list_img_01_07_ipad.jpg";
			break;
		case 7:
			imgUrl = "http://" + kr.co.dortadex.fringej.util.Utils.SERVER_HOST + ":8008/fringej_img/public_html/img/temp/event/partner/event_list_img_01_08_ipad.jpg";
			break;
		case 8:
			imgUrl = "http://" + kr.co.dortadex.fringej.util.Utils.SERVER_HOST + ":8008/fringej_img/public_html/img/temp/event/partner/event_list_img_01_09_ipad.jpg";
			break;
		case 9:
			imgUrl = "http://" + kr.co.dortadex.fringej.util.Utils.SERVER_HOST + ":8008/fringej_img/public_html/img/temp/event/partner/event_list_img_01_10_ipad.jpg";
			break;
		case 10:
			imgUrl = "http://" + kr.co.dortadex.fringej.util.Utils.SERVER_HOST + ":8008/fringej_img/public_html/img/temp/event/partner/event_list_img_01_11_ipad.jpg";
			break;
		case 11:
			imgUrl = "http://" + kr.co.dortadex.fringej.util.Utils.SERVER_HOST + ":8008/fringej_img/public_html/img/temp/event/partner/event_list_img_01_12_ipad.jpg";
			break;
		case 12:
			imgUrl = "http://" + kr.co.dortadex.fringej.util.Utils.SERVER_HOST + ":8008/fringej_img/public_html/img/temp/event/partner/event_list_img_01_13_ipad.jpg";
			break;
		}
		
		// Any index without a case, negatives included, returns the empty string set above.
		return imgUrl;
	}
	
	/**
	 * Parallel to getEventImgUrl: the same index must select the matching link, so adding an event
	 * means adding a case to both switches.
	 */
	public static String getEventImgHrefUrl(int idx)
	{
		String imgUrl = "";
		// Covers the same range 0..12; any other idx yields "".
		switch(idx)
		{
		case 0:
			imgUrl = "http://www.facebook.com/photo.php?fbid=201782169886626&set=a.201782089886634.50239.191141520950691&type=1&theater";
			break;
			
		case 1:
			imgUrl = "http://www.facebook.com/#!/photo.php?fbid=201782223219954&set=a.201782089886634.50239.191141520950691&type=1&theater";
			break;
			
		case 2:
			imgUrl = "http://www.facebook.com/#!/photo.php?fbid=201782229886620&set=a.201782089886634.50239.191141520950691&type=1&theater";
			break;
			
		case 3:
			imgUrl = "http://www.facebook.com/#!/photo.php?fbid=201782249886618&set=a.201782089886634.50239.191141520950691&type=1&theater";
			break;
			
		case 4:
			imgUrl = "http://www.facebook.com/#!/photo.php?fbid=201782276553282&set=a.201782089886634.50239.191141520950691&type=1&theater";
			break;
			
		case 5:
			imgUrl = "http://www.facebook.com/#!/photo.php?fbid=201782293219947&set=a.201782089886634.50239.191141520950691&type=1&theater";
			break;
		case 6:
			imgUrl = "http://www.facebook.com/#!/photo.php?fbid=201782309886612&set=a.201782089886634.50239.191141520950691&type=1&theater";
			break;
		case 7:
			imgUrl = "http://www.facebook.com/#!/photo.php?fbid=201782353219941&set=a.201782089886634.50239.191141520950691&type=1&theater";
			break;
		case 8:
			imgUrl = "http://www.facebook.com/#!/photo.php?fbid=201782363219940&set=a.201782089886634.50239.191141520950691&type=1&theater";
			break;
		case 9:
			imgUrl = "http://www.facebook.com/#!/photo.php?fbid=201782386553271&set=a.201782089886634.50239.191141520950691&type=1&theater";
			break;
		case 10:
			imgUrl = "http://www.facebook.com/#!/photo.php?fbid=201782393219937&set=a.201782089886634.50239.191141520950691&type=1&theater";
			break;
		case 11:
			imgUrl = "http://www.facebook.com/#!/photo.php?fbid=201782409886602&set=a.201782089886634.50239.191141520950691&type=1&theater";
			break;
		case 12:
			imgUrl = "http://www.facebook.com/#!/photo.php?fbid=201782106553299&set=a.201782089886634.50239.191141520950691&type=1&theater";
			break;
		}
		
		return imgUrl;
	}

}
