/*
 * Static helpers and constants shared across the app: category codes, server URL templates filled
 * by String.format, response codes and screen sizes, plus helpers for relative-time text, image
 * cache paths, view animations, activity navigation, profile icons and input checks. The only
 * mutable shared state is the static typeface cache used by getTypeface. getImageFolder,
 * isFileCheck and getRemoveImageFile all map a URL's path under CACHE_PATH, so they agree on where
 * a cached image lives. setToastAnimation chains into setGoneAnimation, and animationStop can
 * detach animations that AnimationInterpolator attaches.
 */
package kr.co.dortadex.fringej.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.dortadex.fringej.MyFringe_ProfileActivity;
import kr.co.dortadex.fringej.MyFringe_ProfileActivity_Ginger;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.blowfish.Blowfish;
import kr.co.dortadex.fringej.blowfish.BlowfishException;
import kr.co.dortadex.fringej.widget.TextViewAritaM;

/**
 * Holds only static members; nothing here needs an instance, and no constructor is shown.
 */
public class Utils {
	/**
	 * Root directory for cached images; URL paths and folder names are appended to it with no
	 * separator.
	 */
	private static final String CACHE_PATH = "/data/data/kr.co.dortadex.fringej/cache";
	/******************************* 카테고리 정보 저장 ****************************/
	public final static String CATE_HANDMADE = "001";	//핸드메이드 관련
	public final static String CATE_ACCESSORIES = "007";	//악세사리 관련 

	public final static String CATE_FASHIONTALK = "010";	//패션톡 관련
	public final static String CATE_MYCOORDI = "011";	//나만의 코디 등록

	public final static String CATE_SNAPWALL = "002";	//스냅월 관련
	public final static String CATE_SNAPWALL_SHOT = "Snapwall";	//스냅월 
	public final static String CATE_TRENDTALK = "004";	//트랜드톡
	public final static String CATE_TRENDTALK_SHOT = "TrendTalk";	//트랜드톡
	public final static String CATE_COORDITIP = "006";	//코디팁
	public final static String CATE_COORDITIP_SHOT = "Coorditip";	//코디팁
	public final static String CATE_MARKET = "003";	//중고마켓 관련
	public final static String CATE_MARKET_SHOT = "Market";	//중고마켓 관련
	public final static String CATE_AVSB = "005";	//스타일 관련(아숩비숩...) 
	public final static String CATE_AVSB_SHOT = "AvsB";	//아숩비숩
	
	/**
	 * Shares "001" with CATE_HANDMADE, so a code alone cannot tell these two apart.
	 */
	public final static String CATE_STFASHION = "001";	//인터뷰 관련
	public final static String CATE_INTERVIEW = "012";	//스타일링 관련
	public final static String CATE_INCART = "009";	//인카트 관련
	
	public final static String CATE_BRANDATOZ = "009";	//브랜드 그루핑 관련
	public final static String CATE_ETC = "008";	//기타 관련

	/**
	 * Clothing-part codes reuse numbers from the board codes above, so they must be read in the
	 * context of the screen that sends them.
	 */
	public final static String CATE_OUTER = "005";	//OUTER (아우터)
	public final static String CATE_TOP = "002";	//TOP	    (상의)
	public final static String CATE_BOTTOM = "003";	//BOTTOM (하의)
	public final static String CATE_DRESSES = "004";	//DRESSES (원피스)
	public final static String CATE_SHOES_BAGS = "006";	//SHOES & BAGS (가방, 신발)

	/**
	 * "007" and "008" equal CATE_ACCESSORIES and CATE_ETC, so getCate resolves those codes through
	 * its AVSB branch.
	 */
	public final static String CATE_AVSB_A = "007";	//아숩비숩 A (아우터) 
	public final static String CATE_AVSB_B = "008";	//아숩비숩 B (이너) 
	
	/************************************ 보여지는 화면에 들어가는 Text Font **************************************/
	public final static String FONT_ARITAM = "fonts/aritaM.ttf";
	
	/************************************ 입력값 검사용 정규식 **************************************/
	public static final String ID_REGEX = "^[_a-z0-9-]+(.[_a-z0-9-]+)*@(?:\\w+\\.)+\\w+$";
	public static final String NICKNAME_REGEX = "^[a-zA-Z\uac00-\ud7a30-9]{2,6}|[a-zA-Z0-9]{4,12}$";
	/**
	 * Exactly ten digits, with no separators.
	 */
	public static final String NUMBER_REGEX = "^[0-9]{10}$";
	
	// interface url
	public static final String SERVER_HOST = System.getProperty("fringej.server.host", "203.0.113.10");
	/******************************* 회원 정보 저장 or 수정 interface***********************************/
	public static final String SIGNUP_UPLOAD = "http://" + SERVER_HOST + ":25110/Member.jsp?COMMAND=INS_NEW_MEMBER&OS=0";
	/**
	 * These POST endpoints carry no placeholders; parameters go in the request body built
	 * elsewhere.
	 */
	public static final String PROFILE_POST_UPLOAD = "http://" + SERVER_HOST + ":25110/Member.jsp?COMMAND=UPD_MEMBER";
	public static final String PROFILE_IMAGE_POST_UPLOAD = "http://" + SERVER_HOST + ":25110/Member.jsp?COMMAND=UPD_PROFILE_PIC&OS=0";
	public static final String PROFILE_BACKGROUNDIMAGE_POST_UPLOAD = "http://" + SERVER_HOST + ":25110/Member.jsp?COMMAND=UPD_PROFILE_PIC_BG&OS=0";
	
	/**
	 * Each %s is filled in order by String.format, and nothing here URL-encodes the values, so the
	 * caller must encode them first.
	 */
	public static final String LOGIN_FOR_FRINGE_URL = "http://" + SERVER_HOST + ":25110/Member.jsp?COMMAND=CHK_LOGIN&ID=%s&PW=%s";
	public static final String LOGIN_FOR_FRINGE_FACEBOOK_URL = "http://" + SERVER_HOST + ":25110/Member.jsp?COMMAND=CHK_FACE_LOGIN&ID=%s&PW=%s";
	public static final String TOKEN_URL = "http://" + SERVER_HOST + ":25110/Member.jsp?COMMAND=UPD_TOKEN&MID=%s&TOKEN=%s";
	public static final String TOKEN_DELETE_URL = "http://" + SERVER_HOST + ":25110/Member.jsp?COMMAND=CHK_LOGOUT&MID=%s";
	
	/******************************** 거점매장 사이트 signup Interface  ****************************/
	public static final String PAYMENT_CARD_UPLOAD_POST = "http://pay.example:8008/payment.jsp?COMMAND=INS_ORDER&OS=0";
	/**
	 * The payment templates use a separate payment host rather than SERVER_HOST, so changing the
	 * fringej.server.host system property does not affect them.
	 */
	public static final String PAYMENT_CARD_UPLOAD_GET = "http://pay.example:8008/payment.jsp?SIDX=%s&MID=%s&NM=%s&ZIP=%s&ADDR=%s&ADDR2=%s&MOBILE=%s";
	public static final String PAYMENT_CARD_NEXT_URL = "http://pay.example:8008/pay_result.jsp?COMMAND=INS_PAYMENT_VISA&P_OID=%s&P_UNAME=%s&P_AMT=%s&SIDX=%s&MID=%s&ZIP=%s&ADDR=%s&ADDR2=%s&P_MOBILE=%s";
	public static final String PAYMENT_CARD_NOTI_URL = "http://pay.example:8008/pay_result.jsp?COMMAND=INS_PAYMENT_ISP&P_OID=%s&P_UNAME=%s&P_AMT=%s&SIDX=%s&MID=%s&ZIP=%s&ADDR=%s&ADDR2=%s&P_MOBILE=%s";
	// 스마트폰 결재 후 결재 결과 받기
	public static final String PAYMENT_CARD_RETURN_URL = "http://pay.example:8008/pay_result.jsp?COMMAND=GET_NEXT_URL&P_OID=%s&MID=%s";

	/********************************* 암스지 Interface *********************************************/
	public final static String AVSB_POST_UPLOAD = "http://" + SERVER_HOST + ":25110/Style.jsp?COMMAND=INS_AVSB&OS=0";
	/**
	 * Each delete template takes one IDX value, the id of the post to remove.
	 */
	public final static String AVSB_POST_DELETE_URL = "http://" + SERVER_HOST + ":25110/Style.jsp?COMMAND=DEL_AVSB&IDX=%s";
	public final static String COORDITIP_POST_UPLOAD = "http://" + SERVER_HOST + ":25110/Style.jsp?COMMAND=INS_COORDI&OS=0";
	public final static String COORDITIP_POST_DELETE_URL = "http://" + SERVER_HOST + ":25110/Style.jsp?COMMAND=DEL_COORDI&IDX=%s";
	public final static String SNAPWALL_FREETALK_POST_UPLOAD = "http://" + SERVER_HOST + ":25110/Style.jsp?COMMAND=INS_SNAP&OS=0";
	public final static String SNAPWALL_FASHIONTALK_POST_UPLOAD = "http://" + SERVER_HOST + ":25110/Style.jsp?COMMAND=INS_FASHION&OS=0";
	public final static String MYCOORDI_POST_UPLOAD = "http://" + SERVER_HOST + ":25110/Style.jsp?COMMAND=INS_MYCOORDI&OS=0";
	public final static String SNAPWALL_FREETALK_POST_DELETE_URL = "http://" + SERVER_HOST + ":25110/Style.jsp?COMMAND=DEL_SNAP&IDX=%s";
	public final static String SNAPWALL_FASHIONTALK_POST_DELETE_URL = "http://" + SERVER_HOST + ":25110/Style.jsp?COMMAND=DEL_FASHION&IDX=%s";
	public final static String MYCOORDI_POST_DELETE_URL = "http://" + SERVER_HOST + ":25110/Style.jsp?COMMAND=DEL_MYCOORDI&IDX=%s";
	public final static String MARKET_POST_UPLOAD = "http://" + SERVER_HOST + ":25110/Style.jsp?COMMAND=INS_MARKET_ITEM&OS=0"; // 중고 마켓 
	public final static String MARKET_MODIFY_POST_UPLOAD = "http://" + SERVER_HOST + ":25110/Style.jsp?COMMAND=UPD_MARKET&OS=0"; // 중고 마켓 UPD_MARKET
	public final static String MARKET_POST_DELETE_URL = "http://" + SERVER_HOST + ":25110/Style.jsp?COMMAND=DEL_MARKET&IDX=%s";
	public final static String MARKET_SOLDOUT_REQUEST_URL = "http://" + SERVER_HOST + ":25110/Style.jsp?COMMAND=UPD_MARKET_SOLDOUT&IDX=%s";
	public final static String MARKET_UPLOAD_COUNT_CHK = "http://" + SERVER_HOST + ":25110/Style.jsp?COMMAND=INS_MARKET_ITEM_VALID&MID=%s";
	
	/************************************ 프링제이 메시지 관련 Interface ****************************/
	//프링제이 메시지 발송 interface
	public final static String FRINGEJ_MESSAGE_UPLOAD = "http://" + SERVER_HOST + ":25110/Message.jsp?COMMAND=SEND_MSG&MID=%s&MID2=%s&CONTENTS=%s";
	
	
	/************************************ 댓글 등록 Interface ****************************/
	public final static String POP_UPDATE_URL = "http://" + SERVER_HOST + ":25110/Member.jsp?COMMAND=INS_POINT_MYCOORDI&MID=%s&CATE=%s&CID=%s&POP=%s";
	/**
	 * LIKE_UPDATE_URL and AVSB_LIKE_UPDATE_URL produce identical URLs; both take CATE, MID and CID
	 * in that order.
	 */
	public final static String LIKE_UPDATE_URL = "http://" + SERVER_HOST + ":25110/Member.jsp?COMMAND=INS_LIKE&CATE=%s&MID=%s&CID=%s";
	public final static String AVSB_LIKE_UPDATE_URL = "http://" + SERVER_HOST + ":25110/Member.jsp?COMMAND=INS_LIKE&CATE=%s&MID=%s&CID=%s";
	public final static String SCRAP_UPDATE_URL = "http://" + SERVER_HOST + ":25110/Member.jsp?COMMAND=INS_SCRAP&CATE=%s&MID=%s&CID=%s";
	public final static String UNSCRAP_UPDATE_URL = "http://" + SERVER_HOST + ":25110/Member.jsp?COMMAND=DROP_SCRAP&CATE=%s&MID=%s&CID=%s";
	public final static String COMMENT_UPLOAD_URL = "http://" + SERVER_HOST + ":25110/Comment.jsp?COMMAND=INS_COMMENT&CATE=%s&CID=%s&MID=%s&COMMENT=%s";
	public final static String COMMENT_UPDATE_URL =  "http://" + SERVER_HOST + ":25110/Comment.jsp?COMMAND=UPD_COMMENT&IDX=%s&COMMENT=%s"; // 코멘트 수정
	public final static String COMMENT_DELETE_URL =  "http://" + SERVER_HOST + ":25110/Comment.jsp?COMMAND=DEL_COMMENT&IDX=%s"; // 코멘트 삭제
	
	public final static String FOLLOW_URL = "http://" + SERVER_HOST + ":25110/Member.jsp?COMMAND=SET_FOLLOW&MID=%s&FOLLOW=%s";
	public final static String UNFOLLOW_URL = "http://" + SERVER_HOST + ":25110/Member.jsp?COMMAND=SET_UNFOLLOW&MID=%s&FOLLOW=%s"; 

	public final static String PUSH_OPTION_URL = "http://" + SERVER_HOST + ":25110/Member.jsp?COMMAND=UPD_PUSH_OPTION&MID=%s&VIEW=%s";
	public final static String PUSH_CONFIRM = "http://" + SERVER_HOST + ":25110/Member.jsp?COMMAND=CONFIRM_STYLE_PUSH&TP=%s&CATE=%s&IDX=%s";
	
	//프링제이 매장 조회 수 interface
	public final static String FRINGEJ_SHOPRANK_COUNT_REQUEST_URL = "http://" + SERVER_HOST + ":25110/Shop.jsp?COMMAND=INS_SHOP_STATIS&OS=1&SIDX=%s";
	
	//프링제이 재고 및 상품 구매 Interface
	public final static String FRINGEJ_SALE_QTY_REQUEST_URL = "http://" + SERVER_HOST + ":25110/Shop.jsp?COMMAND=CHK_QTY&SIDX=%d";
	/**
	 * The SIDX slot is %d, so String.format needs an integer argument there; passing a String
	 * throws IllegalFormatConversionException.
	 */
	public final static String FRINGEJ_SALE_REQUEST_URL = "http://" + SERVER_HOST + ":25110/Shop.jsp?COMMAND=INS_ORDER&&SIDX=%d&MID=%s&P_UNAME=%s&ZIP=%s&ADDR=%s&ADDR2=%s&MOBILE=%s&RECEIPT=%s";

	//프링제이 내예약 Interface
	public final static String MYFRINGEJ_SALE_CANCEL_REQUEST_URL = "http://" + SERVER_HOST + ":25110/Shop.jsp?COMMAND=UPD_CANCLE&SIDX=%d&MID=%s";
		
	public final static String INTRO_VIEWCOUNT_URL = "http://" + SERVER_HOST + ":25110/Main.jsp?COMMAND=SET_VIEW_COUNT&OS=0&JCNT=%s&UCNT=%s&MCNT=%s";
	
	//결과 value값
	public final static String RESP_001 = "RESP_001"; // 실패
	/**
	 * Response codes compared against server replies in ServerResponseToastMessage.
	 */
	public final static String RESP_002 = "RESP_002"; // 이미 가입된 회원
	public final static String RESP_003 = "RESP_003"; // 별명중복
	public final static String RESP_004 = "RESP_004"; // 파라미터(CATE/IDX) 입력 누락
	public final static String RESP_005 = "RESP_005"; // 파라미터(MID) 입력 누락
	public final static String RESP_006 = "RESP_006"; // 파라미터(NICKNAME/EMAIL/GENDER/BOYEAR/ADDR) 누락
	public final static String RESP_007 = "RESP_007"; // 이미 등록한 정보가 있음
	public final static String RESP_008 = "RESP_008"; // [스냅월]등록가능개수 초과
	public final static String RESP_009 = "RESP_009"; // [트렌드]등록가능개수 초과
	public final static String RESP_010 = "RESP_010"; // [마켓]등록가능개수 초과
	
	/**
	 * Client-side codes are produced before any upload and share the same message lookup as the
	 * server codes.
	 */
	public final static String CLIENT_RESP_001_FILESIZE = "CLIENT_RESP_001_FILESIZE"; // 이미지 넣지 않았을경우
	public final static String CLIENT_RESP_001_AFILESIZE = "CLIENT_RESP_001_AFILESIZE"; // TOP 이미지 넣지 않았을경우
	public final static String CLIENT_RESP_001_BFILESIZE = "CLIENT_RESP_001_BFILESIZE"; // OUTER 이미지 넣지 않았을경우
	public final static String CLIENT_RESP_001_CFILESIZE = "CLIENT_RESP_001_CFILESIZE"; // BOTTOM 이미지 넣지 않았을경우
	public final static String CLIENT_RESP_001_DFILESIZE = "CLIENT_RESP_001_DFILESIZE"; // ACCESS. 이미지 넣지 않았을경우
	public final static String RESP_011 = "RESP_011"; // 함께등록한 아이템이 없음[아숩비숩]
	
	// 스크린 사이즈 정의
	public static final int WIDTH_1080 = 1080; // HD: 1080 x 1920
	/**
	 * Reference widths in pixels; the comment on each gives the matching full resolution.
	 */
	public static final int WIDTH_800 = 800; //  800 x 1280
	public static final int WIDTH_768 = 768; //  768 x 1024
	public static final int WIDTH_720 = 720; //  720 x 1280
	public static final int WIDTH_600 = 600; //  600 x 1024
	public static final int WIDTH_540 = 540; //  540 x 960
	public static final int WIDTH_480 = 480; //  480 x 800, 480 x 854
	public static final int WIDTH_320 = 320; //  320 x 480
	
	public static final int HEIGHT_1920 = 1920; // HD: 1080 x 1920
	public static final int HEIGHT_1280 = 1280; //  800 x1280, 720 x 1280
	public static final int HEIGHT_1024 = 1024; //  768 x 1024, 600 x 1024
	public static final int HEIGHT_960 = 960; //  540 x 960
	public static final int HEIGHT_854 = 854; //  480 x 854
	public static final int HEIGHT_800 = 800; //  480 x 800
	public static final int HEIGHT_480 = 480; //  320 x 480
	
	//사이즈 순 정렬
	public static final int[] HEIGHT_DISPLAY_ASCENDING = {HEIGHT_1280, HEIGHT_1024, HEIGHT_960, HEIGHT_854, HEIGHT_800 ,HEIGHT_480};
	/**
	 * The *_ASCENDING arrays list sizes from largest to smallest and the *_DESCENDING arrays from
	 * smallest to largest; neither includes the 1080 width or the 1920 height.
	 */
	public static final int[] HEIGHT_DISPLAY_DESCENDING = {HEIGHT_480, HEIGHT_800, HEIGHT_854, HEIGHT_960, HEIGHT_1024, HEIGHT_1280};
	public static final int[] WIDTH_DISPLAY_ASCENDING = {WIDTH_800 , WIDTH_768, WIDTH_720, WIDTH_600, WIDTH_540, WIDTH_480, WIDTH_320};
	public static final int[] WIDTH_DISPLAY_DESCENDING = {WIDTH_320, WIDTH_480, WIDTH_540, WIDTH_600, WIDTH_720, WIDTH_768, WIDTH_800};
	
	public final static int ID_MYCARD__UPLOAD = 1;
	public final static int ID_MYCARD__SCRAP = 2;
	
	/**
	 * Compile-time switches: DEBUG_MODE gates Log, and FLURRY_EVENT_MODE gates FlurryEventLog.
	 */
	public static class Config {
		public final static boolean DEBUG_MODE = false;
		public final static boolean DEVELOPER_MODE = false;
		private final static boolean FLURRY_EVENT_MODE = true; //플러리 적용모드
	}
	
	/**
	 * Input settings for getPeriodTimeGenerator; server timestamps are parsed as Seoul local time
	 * in this pattern.
	 */
	class Params {
		public final static String TIMEZONE_ID_DEFAULT = "Asia/Seoul";
		public final static String INPUT_DATE_FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss";
	}
	
	/**
	 * Process-wide cache from asset path to Typeface, filled lazily by getTypeface; it is an
	 * unsynchronized HashMap, so it is meant to be used from the UI thread.
	 */
	private static HashMap<String, Typeface> typefaceMap = new HashMap<String, Typeface>();
	public static final String TAG = "Utils";
	
	// cate 값 전달하면 카테고리명 ex) 트랜드 톡...
	public static String getCate(Context c, String cate) {
		String str = "";
		// The AVSB codes, including "007" and "008", resolve to the same free-wall label as
		// CATE_SNAPWALL; any unmatched code, including null, yields an empty string.
		if (CATE_SNAPWALL.equals(cate)) {
			str = c.getResources().getString(R.string.text_FreeWall);			
		} else if (CATE_MARKET.equals(cate)) {
			str = c.getResources().getString(R.string.text_Flea_market);				
		} else if (CATE_TRENDTALK.equals(cate)) {
			str = c.getResources().getString(R.string.text_Trend_Talk);				
		} else if ((CATE_AVSB.equals(cate)) | (CATE_AVSB_A.equals(cate)) | (CATE_AVSB_B.equals(cate))) {
			str = c.getResources().getString(R.string.text_FreeWall);
		} else if (CATE_FASHIONTALK.equals(cate)) {
			str = c.getResources().getString(R.string.text_FashionWall);
		} else if (CATE_MYCOORDI.equals(cate)) {
			str = c.getResources().getString(R.string.text_MyCoordi);
		}		
		return str;
	}


	/**
	 * Only null and the empty string count; a string of spaces is not blank here.
	 */
	public static boolean isBlankOrNull(String str) {
		return (str == null || "".equals(str));
	}

	/**
	 * Returns null when the asset cannot be loaded; because nothing is cached on failure, the next
	 * call tries again.
	 */
	public static Typeface getTypeface(Context context, String path) {
		Typeface typeface = null;
		// "DEFAULT" is a reserved key for the system font and never reaches the asset loader.
		if ("DEFAULT".equals(path)) {
			typeface = Typeface.DEFAULT;
		} else if (typefaceMap.get(path) != null) {
			typeface = typefaceMap.get(path);
		} else {
			try {
				// Creating a Typeface from an asset is costly, so each path is loaded once and
				// then served from typefaceMap.
				typeface = Typeface.createFromAsset(context.getAssets(), path);
				typefaceMap.put(path, typeface);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return typeface;
	}

	/**
	 * Returns true if any network reports CONNECTED; a missing ConnectivityManager or a null list
	 * gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			Log.w(TAG, "couldn't get connectivity manager");
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// One connected interface of any type (Wi-Fi, mobile, etc.) is enough.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Deletes the folder's files, recurses into subfolders, then removes the folder itself; the
	 * result reflects only whether the top folder is gone.
	 */
	public static boolean deleteFolder(File targetFolder){
		boolean r = false;
		// listFiles returns null when the path is missing or not a directory, so in that case
		// nothing is deleted and the method returns false.
		File[] childFile = targetFolder.listFiles();
		
		// 캐시폴더 값이 없을경우 - 예외처리
		if(childFile != null){
			int size = childFile.length;
			if(size > 0) {			
				 for (int i=0; i<size; i++) {
					     if (childFile[i].isFile()){
					          childFile[i].delete();
					     } else{
					          deleteFolder(childFile[i]);	//하위폴더 재귀적으로 검색....
					     }	
				 }
			}
			// Runs after the children are removed, because File.delete cannot remove a non-empty
			// directory.
			targetFolder.delete();	
			
			if (!targetFolder.exists()){
				r = true;
			}
		}
		return r;
	}
	// cryParam() : 텍스트 or 문자열을 암호화
	public static String cryParam(String pw)  {

		// Encrypts one string with Blowfish and returns the encrypted form; the decryption pass
		// below does not affect the return value.
		Blowfish bf = new Blowfish();

		String key = "YOUR_BLOWFISH_KEY";
		int ParamCnt = 1;
		
		String[] param = new String[ParamCnt];
		String[] strcrypt = new String[ParamCnt];
		String[] strdecrypt= new String[ParamCnt];
		
		param[0] = pw;
		
		try {
			// If initialization fails, the stack trace is printed and encryption is still
			// attempted.
			bf.initialize(key.getBytes());
		} catch (BlowfishException e) {
			e.printStackTrace();
		}
		// 암호화
		for(int i = 0; i < ParamCnt; i++) {
			try {
				// If crypt throws, the loop stops and strcrypt[0] stays null, so the method
				// returns null.
				strcrypt[i] = bf.crypt(param[i], true);
			} catch (BlowfishException e) {
				e.printStackTrace();
				break;
			}
		}
		// 복호화
		for(int i = 0; i < ParamCnt; i++) {
			try {
				strdecrypt[i] = bf.crypt(strcrypt[i], false);
			} catch (BlowfishException e) {
				e.printStackTrace();
				break;
			}
		}
		
		// ParamCnt is 1, so only the first slot is ever filled or returned.
		return strcrypt[0];
	}
	
	// getPeriodTimeGenerator() : 날짜에 따른 시간 표현
	public static String getPeriodTimeGenerator(Context context, String strDate){
		String str = "";
		// Server timestamps are parsed in Seoul time, so the elapsed time is correct whatever the
		// device's time zone.
		DateFormat df = new SimpleDateFormat(Utils.Params.INPUT_DATE_FORMAT_DEFAULT);
		df.setTimeZone(TimeZone.getTimeZone(Utils.Params.TIMEZONE_ID_DEFAULT));
		if (TextUtils.isEmpty(strDate)) {
			str = "";
		} else {
		Date date;
			try {
				// An unparseable date gives an empty string rather than an exception.
				date = df.parse(strDate);
			} catch (java.text.ParseException e) {
				e.printStackTrace();
				return "";
			}
			long write_datetime = date.getTime();
					
			Date nowDate = new Date();
			long now_datetime = nowDate.getTime();
			
			// 작성한지 얼마나 됬는지 알아오자!!! 밀리세컨
			long mMilliSecs = now_datetime - write_datetime;

			// Each unit is the whole elapsed span truncated to that unit, not a remainder;
			// 1,872,000 ms gives nSecs 1872, nMins 31, nHours 0, nDays 0, so the output is "31"
			// plus the minute suffix.
			int nSecs = getSeconds(mMilliSecs); // 1872초 -> 31분 12초
			int nMins = getMinutes(mMilliSecs);
			int nHours = getHours(mMilliSecs);
			int nDays = getDays(mMilliSecs);
			
			
			
			// The labeled block lets each branch stop at the first, largest unit that applies,
			// from days down to seconds.
			indent : {
			
			// 31일보다 크면 ...
			if (nDays > 31) {
				// Beyond 31 days a calendar date in the app's format_date pattern is shown instead
				// of a count.
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat(context.getResources()
						.getString(R.string.format_date));
				str = sdf.format(date);
				break indent;
			}

			// Days from 1 to 31 are shown as a count, for example 5 days gives "5" plus the day
			// suffix.
			if (nDays > 0) {
	            str = String.format("%d"+context.getString(R.string.day), nDays);
				break indent;
			}
			
			if (nHours > 0) {
	            str = String.format("%d"+context.getString(R.string.hour), nHours);
				break indent;
			}

			if (nMins > 0) {
	            str = String.format("%d"+context.getString(R.string.minute), nMins);
				break indent;
			}
										
			// Only 2 seconds or more get a seconds count; 0 and 1 fall through to the "a few"
			// text.
			if (nSecs > 1) {
	            str = String.format("%d"+context.getString(R.string.second), nSecs);
				break indent;
			}
			
			// A timestamp in the future gives a negative difference, so it also lands here.
			if (nSecs < 2) {
	            str = String.format(context.getString(R.string.afew), nSecs);
				break indent;
			}			
		}
			
		}
		return str;
	}
	
	// setNewIcon() : New 아이콘을 세팅
	public static void setNewIcon(String trd, ImageView iv_trd, String str, ImageView iv_str){
		// Each date string must start with yyyy-MM-dd; any parse failure is caught and leaves that
		// icon's visibility unchanged.
		if(trd != null){
			try{
				String[] trd_temp = trd.split(" ");
				
				Log("--------- 스트릿  "+ trd);
				Log("--------- 트랜드 사이즈 "+ trd_temp.length);
				
				String[] trd_date = trd_temp[0].split("-");
				// 년 월 일
				
				Calendar endDate = Calendar.getInstance();
				// Calendar.set with year, month and day keeps the current time of day, and the
				// month is zero-based, hence the minus one.
				endDate.set(Integer.valueOf(trd_date[0]), Integer.valueOf(trd_date[1]) -1 , Integer.valueOf(trd_date[2]) );
				
				// Milliseconds are truncated to whole days toward zero, so any date less than one
				// day from now, including today, gives 0.
				long result = (endDate.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 1000 / (86400);
				Log("---------  트렌 리  " + result);
				
				// The icon shows only when the date falls within that zero-day window; every other
				// offset hides it.
				if(result == 0){
					iv_trd.setVisibility(View.VISIBLE);
				}else{
					iv_trd.setVisibility(View.GONE);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		if(str != null){
			try{
				String[] trd_temp = str.split(" ");
				
				Log("--------- 스트릿  "+ str);
				Log("--------- 스트릿 사이즈 "+ trd_temp.length);
				
				String[] trd_date = trd_temp[0].split("-");
				// 년 월 일
				
				Calendar endDate = Calendar.getInstance();
				endDate.set(Integer.valueOf(trd_date[0]), Integer.valueOf(trd_date[1]) -1 , Integer.valueOf(trd_date[2]) );
				
				long result = (endDate.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 1000 / (86400);
				Log("---------  스트 리  " + result);
				
				if(result == 0){
					iv_str.setVisibility(View.VISIBLE);
				}else{
					iv_str.setVisibility(View.GONE);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
	}
	

	/**
	 * The int casts truncate toward zero, and each larger unit is built from the smaller one (for
	 * example 90,000 ms is 90 s and 1 min).
	 */
	private static int getSeconds(long mMilliSecs) {
		return (int) (mMilliSecs / 1000);
	}

	private static int getMinutes(long mMilliSecs) {
		return getSeconds(mMilliSecs) / 60;
	}
	
	private static int getHours(long mMilliSecs) {
		return getMinutes(mMilliSecs) / 60;
	}
	
	private static int getDays(long mMilliSecs) {
		return getHours(mMilliSecs) / 24;
	}
	
	
	/**
	 * 입력된 텍스트에 대하여 패턴에 맞는지 확인
	 */
	public static Matcher regular(String regex, String input) {
		// The pattern is compiled on every call, and the returned Matcher has not been run; the
		// caller must call matches() or find().
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(input);
		return matcher;
	}
	
	/**
	 * Mylog 확인 - 디버깅 전용
	 */
	public static void Log(String string) {
		// Logging is compiled out while DEBUG_MODE is false.
		if(Config.DEBUG_MODE) Log.v(TAG, string);
	}
	/**
	 * Flurry Evnet log 확인
	 */
	public static void FlurryEventLog(String string) {
		// Sends a named event to Flurry only when the event switch in Config is on.
		if(Config.FLURRY_EVENT_MODE == true) {
			FlurryAgent.logEvent(string);
		}
	}	
	// 로컬 버전 레이블 제공
	public static String getLocalVersionName(Context ctx) {
		// Looks up this app's own package; if the lookup fails, an empty string is returned.
		String versionOld = "";
		try {
			PackageInfo packageinfo;
			packageinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			versionOld = packageinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return versionOld;
		} 
		return versionOld;
	}
	// 로컬 버전 코드값 제공 
	public static int getLocalVersionCode(Context ctx)	{
		// Returns 0 when the package lookup fails.
		int versionOld = 0;
		try {
			PackageInfo packageinfo;
			packageinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			versionOld = packageinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return versionOld;
		} 
		return versionOld;
	}
	
	/**
	 * Moves the view by absolute pixel offsets at constant speed. fillAfter keeps it at the end
	 * position, and setAnimation attaches the animation rather than calling startAnimation;
	 * animationStop can later detach it.
	 */
	public static void AnimationInterpolator(View v, int durationMillis, int startX, int endX, int startY, int endY){
		TranslateAnimation trans = new TranslateAnimation(startX, endX, startY, endY);
        trans.setDuration(durationMillis);
        trans.setFillAfter(true);
        trans.setInterpolator(new LinearInterpolator());
        
        v.setAnimation(trans);
	}

	// 비트맵 이미지 NAME값(FOLD, FILE) 제공
	public static String getNameForPath(String url) {
		// Takes the text between the last slash and the last dot, so ".../a/b/img.jpg" gives
		// "img". It returns null if either character is missing, and the last dot must come after
		// the last slash or substring throws.
		String filename = null;
		int pos = url.lastIndexOf("/");
		int comma = url.lastIndexOf(".");
		if(pos != -1 && comma != -1) {
			filename = url.substring(pos + 1, comma);
		}
		return filename;
	}
	/**
	 * Splits at the last slash into the directory and the file name, so "/a/b/c.jpg" gives
	 * {"/a/b", "c.jpg"}. A path without a slash, such as the empty path of a bare host URL, makes
	 * substring throw.
	 */
	public static String[] getPath(String url) {
		int pos = url.lastIndexOf("/");
		String[] filepath = new String[] {url.substring(0, pos), url.substring(pos + 1)};
		return filepath;
	}

	/**
	 * Creates the thumbnail directory if needed but returns only the file's path; the file itself
	 * is not created.
	 */
	public static File getGridThumbnailFolder(String url, String folder) {
		URL urlObj = null;
		try {
			urlObj = new URL(url);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;
		}
		String uri = urlObj.getPath();
		String[] filepath = getPath(uri);
		File f = new File(CACHE_PATH + folder + filepath[0] + "/thumbnail/");
		if (!f.exists()) {
			Log("썸네일폴더생성");
			f.mkdirs();
		}
		File f1 = new File(CACHE_PATH + folder + filepath[0] + "/thumbnail/" + filepath[1]);
		return f1;
	}
	/**
	 * Maps a URL to its cache file under CACHE_PATH + folder and creates the parent directories as
	 * a side effect; it returns null for a malformed URL.
	 */
	public static File getImageFolder(String url, String folder) {
		URL urlObj = null;
		try {
			urlObj = new URL(url);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;
		}
		String uri = urlObj.getPath();
		String[] filepath = getPath(uri);
		File f = new File(CACHE_PATH + folder + filepath[0]);
		if(!f.exists()) {
			Log("폴더생성" + f.getPath());
			f.mkdirs();
		}		
		
		return new File(CACHE_PATH + folder + filepath[0] + "/" + filepath[1]);
	}
	
	// 캐시에 저장된 이미지 파일 삭제
	public static boolean getRemoveImageFile(String url) {
		// An empty folder yields CACHE_PATH + URL path, the same file isFileCheck looks for; it
		// returns false if the URL is malformed or the delete fails.
		File imagePath = getImageFolder(url, "");
		return imagePath != null && imagePath.delete();
	}
	
	// 스트리을 Copy
	public static void CopyStream(InputStream is, OutputStream os) {
		// Copies in 1 KB chunks until read returns -1, without closing either stream; any failure
		// is rethrown as an unchecked RuntimeException.
		try{
			byte[] bytes = new byte[1024];
			while (true) {
				int count = is.read(bytes, 0, 1024);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	// 이메일 형식의 ID => @ Crop
	public static String getEmailCrop(String email){
		if(isBlankOrNull(email)) {email = "";}
		
		if (email.indexOf("@") != -1) {
			email = email.substring(0, email.indexOf("@"));
		} else if (email.indexOf("fb_") != -1) {
			// The last three characters are taken from the whole string, not from after "fb_".
			email = "fb_" + email.substring(email.length() - 3, email.length());
		}
		return email;
	}
	
	// 페이지 이동
	public static void getStartActivity(Activity c, Class<?> clazz, String name, Serializable value){		
		// These overloads differ only in the type of the single extra, which decides which
		// putExtra overload the receiving activity must read back.
		Intent intent = new Intent();
		intent.setClass(c, clazz);
		intent.putExtra(name, value);
		c.startActivity(intent);
	}
	
	public static void getStartActivity(Activity c, Class<?> clazz, String name, Integer value){		
		Intent intent = new Intent();
		intent.setClass(c, clazz);
		intent.putExtra(name, value);
		c.startActivity(intent);
	}
	
	public static void getStartActivity(Activity c, Class<?> clazz, String name, String value){		
		Intent intent = new Intent();
		intent.setClass(c, clazz);
		intent.putExtra(name, value);
		c.startActivity(intent);
	}
	
	/**
	 * When isFinish is true, the caller is finished after the new activity starts, so Back will
	 * not return to it.
	 */
	public static void getStartActivity(org.holoeverywhere.app.Activity c, Class<?> clazz, boolean isFinish){
		Intent intent = new Intent();
		intent.setClass(c, clazz);
		c.startActivity(intent);
		if(isFinish) c.finish();
	}
	
	/**
	 * Waits 50 ms longer than the animation so it can end before setAnimation(null) detaches it
	 * from each view; a null or empty list does nothing.
	 */
	public static void animationStop(final ArrayList<View> list,  int durationMillis){
		// 애니메이션이 끝난 후 View의 애니메이션을 해제한다.
		if(list != null && list.size() != 0) {
			// new Handler() binds to the calling thread's Looper, so this must be called from a
			// thread that has one, normally the UI thread.
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					for(int i=0; i < list.size(); i++){
						list.get(i).setAnimation(null);
					}

				}
			}, durationMillis + 50);
		}
	}
	
	// 서버 리스폰스 메세지 API
	public static String ServerResponseToastMessage(Context context, String response) {
		// Turns a response code into a localized message. Empty or unknown input gives the generic
		// server-failure text.
		String Message = "";
		if(TextUtils.isEmpty(response)){
			Message = context.getString(R.string.text_ServerFailed);
		} else if (response.equals(RESP_001)) {
			Message = context.getString(R.string.text_Write_ServerFailed_RESP_001);
		} else if (response.equals(RESP_002)) {
			Message = context.getString(R.string.text_Write_ServerFailed_RESP_002);
		} else if (response.equals(RESP_003) || response.contains("@")) {
			// Returns the code itself instead of a message so the caller can detect a duplicate
			// nickname; any response containing '@' is treated the same way.
			Message = RESP_003;
		} else if (response.equals(RESP_004)) {
			Message = context.getString(R.string.text_Write_ServerFailed_RESP_004);
		} else if (response.equals(RESP_005)) {
			Message = context.getString(R.string.text_Write_ServerFailed_RESP_005);
		} else if (response.equals(RESP_006)) {
			Message = context.getString(R.string.text_Write_ServerFailed_RESP_006);
		} else if (response.equals(RESP_007)) {
			Message = context.getString(R.string.text_Write_ServerFailed_RESP_007);
		} else if (response.equals(RESP_008)) {
			Message = context.getString(R.string.text_Write_ServerFailed_RESP_008);
		} else if (response.equals(RESP_009)) {
			Message = context.getString(R.string.text_Write_ServerFailed_RESP_009);
		} else if (response.equals(RESP_010)) {
			Message = context.getString(R.string.text_Write_ServerFailed_RESP_010);
		} else if (response.equals(CLIENT_RESP_001_FILESIZE)) {
			Message = context.getString(R.string.text_Write_ClientFailed_RESP_001_FILESIZE);
		} else if (response.equals(CLIENT_RESP_001_AFILESIZE)) {
			Message = context.getString(R.string.text_Write_ClientFailed_RESP_001_AFILESIZE);
		} else if (response.equals(CLIENT_RESP_001_BFILESIZE)) {
			Message = context.getString(R.string.text_Write_ClientFailed_RESP_001_BFILESIZE);
		} else if (response.equals(CLIENT_RESP_001_CFILESIZE)) {
			Message = context.getString(R.string.text_Write_ClientFailed_RESP_001_CFILESIZE);
		} else if (response.equals(CLIENT_RESP_001_DFILESIZE)) {
			Message = context.getString(R.string.text_Write_ClientFailed_RESP_001_DFILESIZE);
		} else if (response.equals(RESP_011)) {
			Message = RESP_011;
		} else {
			Message = context.getString(R.string.text_ServerFailed);
		} 
		return Message;
	}
	
	// 캐시 파일이 없으면 true
	public static boolean isFileCheck(String url) {
		// Returns true when the cached file for the URL does not exist; a malformed URL returns
		// false, the same as a cached file.
		boolean r = false;
		URL urlObj;
		try {
			urlObj = new URL(url);
		} catch (MalformedURLException e) {
			return r;
		}
		// Uses the same CACHE_PATH + URL path layout as getImageFolder with an empty folder.
		File cacheFile = new File(CACHE_PATH + urlObj.getPath());
		if(!cacheFile.exists()) {
			r = true;
		}
		return r;
	}
	
	/**
	 * Shows a dialog with a single "확인" button. The listener must be non-null because it is called
	 * on that button, but dismissing with Back when cancelable does not call it.
	 */
	public static void getShowAlertDialogMessage(final Context context, String title, String message, boolean cancelable, final AlertDialogMessageResultListener listener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(cancelable);
		builder.setNegativeButton("확인", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.result();
			}
		});
		builder.show();
	}
	
	/**
	 * Callback run when the dialog's confirm button is pressed.
	 */
	public static interface AlertDialogMessageResultListener{
		public void result();
	}
	
	// 닉네임이 없으면 이메일 앞부분 출력
	public static String getNickName(String userNickName, String userId){
		// A null or empty nickname falls back to the local part of the user id via getEmailCrop.
		String nickname = userNickName;
		if(TextUtils.isEmpty(nickname) || nickname.equals("")){
			nickname = Utils.getEmailCrop(userId);
		}
		return nickname;
	}
	
	// Level icon
	public static int getLevel(int level){
		Log("--------- 레벨 = "+ level);
		int Level_icon = 0;
		// The branches cover every int, so a drawable is always returned: 1 is the star icon, 2–4
		// mania, 5–7 leader, and anything below 1 or from 8 up the bebe icon.
		if(level == 1){
			// 프린지 하수
			Level_icon = R.drawable.icon_level_fringe_star;
		}else if(level >= 2 & level <= 4){
			// 매니아
			Level_icon = R.drawable.icon_level_mania;
		}else if(level >= 5 & level <= 7){
			// 프린지 리티
			Level_icon = R.drawable.icon_level_fringe_leader;
		}else if(level < 1 | level >= 8){
			// 프린지 제이
			Level_icon = R.drawable.icon_level_fringe_bebe;
		}
		return Level_icon;
	}
	
	// 주민번호 앞자리 뒤자리 분할하여 유효성검사
	
	public final static  String JuminValidMsg = "주민번호가 일치합니다.";
	/**
	 * isCheckValidation returns string resources with matching names, not these constants.
	 */
	public final static  String JuminInvalidMsg = "주민번호가 일치하지 않습니다.";
	public final static  String JuminErrMsg = "주민번호를 잘못 입력 하셨습니다.";
	public final static  String JuminEmtpyMsg = "빈공간을 입력해주세요.";
	
	// 파라메터 두개 주민번호 앞자리 뒷자리 집어넣기
	public static String isCheckValidation(Context context, String ssFrontNumber, String ssBackNumber) {
		// Validates a 13-digit resident number from its two halves using weights 2–9 then 2–5 on
		// the first 12 digits, and returns one of four localized messages.
		String message;
		int[] inputData = new int[13];
		int[] checkData = {2, 3, 4, 5, 6, 7, 8, 9, 2, 3, 4, 5};
		int[] multData = new int[12];
		int sum = 0;
		int validChkNum=0;
		long temp;
		if(TextUtils.isEmpty(ssFrontNumber) || TextUtils.isEmpty(ssBackNumber)){
			message = context.getString(R.string.JuminEmtpyMsg); 
			return message;
		}
		String ssNum = ssFrontNumber + ssBackNumber;
			
		try {
			// Parsing first rejects letters and other non-digit input; more than 19 digits also
			// fail here.
			temp = Long.parseLong(ssNum);
		} catch (NumberFormatException e){	//모든 문자 검사
			message = context.getString(R.string.JuminErrMsg);
			return message;
		}
		
		// The length check runs on the joined string, so the two halves can be split at any point
		// as long as they total 13 characters.
		if (ssNum.length() != 13){
			message = context.getString(R.string.JuminErrMsg);
			return message;
		}
		
		// Peels digits off the right end, so inputData ends up in the same order as the written
		// number.
		inputData[12] = (int) (temp % 10);
		temp /= 10;
	
	
		for (int i = 11; i >= 0; i--) {
			inputData[i] = (int) (temp % 10);
			temp /= 10;
	
		}
		
	
		// For 800101123456 the products sum to 122.
		for (int i = 0; i < 12; i++) {
			multData[i] = inputData[i] * checkData[i];
			sum += multData[i];
		}
		
	
		// 122 % 11 is 1, and remainders 0 and 1 map to check digits 1 and 0, so the expected last
		// digit here is 0; other remainders give 11 minus the remainder.
		sum %= 11;
		if (!(sum == 0 | sum == 1))
			validChkNum = 11 - sum;
		else
			validChkNum = 1 - sum;
		
	
		// Only the 13th digit is compared with the computed check digit.
		if (validChkNum == inputData[12] ){
			message = context.getString(R.string.JuminValidMsg);
		}else{
			message = context.getString(R.string.JuminInvalidMsg);
		}
		
		return message;
	}
	
	/**
	 * Groups digits by the default locale, so "17000" becomes "17,000" where a comma is the
	 * separator. Null, non-numeric or out-of-int-range input gives "0".
	 */
	public static String getAmountFormatter(String _amount){
		DecimalFormat formatter = new DecimalFormat();
		String amount = "0";
		try {
			amount = formatter.format(Integer.parseInt(_amount));
		} catch (Exception e) {}
		
		return amount;
	}
	
	/**
	 * Searches the class and then each superclass for a declared field of any visibility, so
	 * inherited private fields are found too.
	 */
	public static Field getField(Class c, String fieldName) throws NoSuchFieldException {
	    try {
	        Field f = c.getDeclaredField(fieldName);
	        return f;
	    } catch (NoSuchFieldException e) {
	        Class superClass = c.getSuperclass();

	        // At the root of the hierarchy the lookup fails, and that class's NoSuchFieldException
	        // is rethrown.
	        if (superClass == null) {
	            throw e;
	        } else {
	            return getField(superClass, fieldName);
	        }
	    }
	}
	
	// MetaInfo 값 
	public static DisplayMetrics getDisplayMetrics(Context mContext){
        DisplayMetrics outMetrics = new DisplayMetrics ();
        // The context must be an Activity; any other Context throws ClassCastException at this
        // cast.
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        return outMetrics;
  }
	
	/** 별점 데이터 값 변환 */ 
	public static int ConvertRatingToServer(float rating) {
		// Whole ratings 0–5 map to 5–10, which is the rating plus 5. Any other value, such as 2.5,
		// falls through to 5, the same as unrated.
		int num = 5;

		if (rating == 0)
			num = 5; // 미평가 : 별 0
		else if (rating == 1)
			num = 6; // 1.0점
		else if (rating == 2)
			num = 7; // 2.0점
		else if (rating == 3)
			num = 8; // 3.0점
		else if (rating == 4)
			num = 9; // 4.0점
		else if (rating == 5)
			num = 10; // 5점

		return num;
	}
	
	// MD5 알고리즘 
	public static String getMD5Hash(final String s) {
		// Returns null only if MD5 is unavailable; a null input throws.
		final String MD5 = "MD5";
		String hash = null;
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest
					.getInstance(MD5);
			byte[] bytes = s.getBytes();
			digest.update(bytes, 0, bytes.length);
			// "%032x" left-pads with zeros so the hash is always 32 lowercase hex characters, even
			// when the digest begins with zero bytes.
			hash = String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (NoSuchAlgorithmException e) {
		}
		return hash;
	}
	
	// 파일 확장자 , 이름 반
	public static String getFileNameExtension(String fileName){
		// Returns the text after the last dot, so "a.tar.gz" gives "gz"; with no dot, lastIndexOf
		// is -1 and the whole name is returned.
		String extension = fileName.substring(fileName.lastIndexOf(".")+1);
		extension.lastIndexOf(".");
		
		return extension;
	}
	
	/** Toast Message Animation **/
	public static void setToastAnimation(final View v, final int fadetime) {
		// Fades the view in over fadetime, then fades it out over the same time via
		// setGoneAnimation, so it ends GONE after twice fadetime.
		v.setVisibility(View.VISIBLE);
		 AlphaAnimation fadeImage = new AlphaAnimation(0,1);
		 fadeImage.setDuration(fadetime);
		 fadeImage.setInterpolator(new DecelerateInterpolator());
		 fadeImage.setAnimationListener(new AnimationListener() {
				 
			@Override
			public void onAnimationStart(Animation animation) {
	
			}
				 
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
				 
			@Override
			public void onAnimationEnd(Animation animation) {
				// Chaining from onAnimationEnd makes the fade-out start only after the fade-in has
				// finished.
				setGoneAnimation(v, fadetime);
			}
		});
		v.startAnimation(fadeImage);		
	}
	
	/**
	 * Visibility is switched to VISIBLE when the animation starts, so the view does not appear
	 * before the fade begins.
	 */
	public static void setVisibleAnimation(final View v, final int fadetime) {
		 AlphaAnimation fadeImage = new AlphaAnimation(0,1);
		 fadeImage.setDuration(fadetime);
		 fadeImage.setInterpolator(new DecelerateInterpolator());
		 fadeImage.setAnimationListener(new AnimationListener() {
				 
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}
				 
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
				 
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		v.startAnimation(fadeImage);		
	}
	/**
	 * The view becomes GONE only at the end; until then it stays visible while its alpha falls to
	 * 0.
	 */
	public static void setGoneAnimation(final View v, final int fadetime) {
			 AlphaAnimation fadeImage = new AlphaAnimation(1, 0);
			 fadeImage.setDuration(fadetime);
			 fadeImage.setInterpolator(new DecelerateInterpolator());
			 fadeImage.setAnimationListener(new AnimationListener() {
					 
				@Override
				public void onAnimationStart(Animation animation) {
		
				}
					 
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
					 
				@Override
				public void onAnimationEnd(Animation animation) {
					v.setVisibility(View.GONE);
				}
			});
			v.startAnimation(fadeImage);		
		}
	
	// 전체 사용자 프로파일 댓글 , 프로파일 페이지로 이동
	public static void userProfileClick(org.holoeverywhere.app.Activity c, String usermid) {
		// An empty user id opens nothing.
		if(!TextUtils.isEmpty(usermid)){
			Intent intent = new Intent();
			// API level 14 and up opens one profile activity, and older devices open the alternate
			// one; both receive the id under the "usermid" extra.
			if(Build.VERSION.SDK_INT >= 14)
				intent.setClass(c, MyFringe_ProfileActivity.class);
			else
				intent.setClass(c, MyFringe_ProfileActivity_Ginger.class);
			intent.putExtra("usermid", usermid);
			c.startActivity(intent);
			
			c.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	// powered 백그라운드 컬러
	public static int userProfilePoweredColor(ArrayList<Integer> powered) {
		// Returns a color resource id, not a color value; null, empty or any list without 2 gives
		// the default.
		int color = R.color.Pistachio_Color;
		if(powered != null){
			for (Integer integer : powered) {
				switch (integer) {
				case 0:
					color = R.color.Pistachio_Color;
					break;
				case 1:
					color = R.color.Pistachio_Color;
					break;
				case 2:
					// A 2 anywhere in the list wins at once, so [0, 2] gives Yellow_Color
					// regardless of order.
					return R.color.Yellow_Color;
				case 3:
					color = R.color.Pistachio_Color;
					break;
				default:
					break;
				}
			}
		}
		return color;
	}
	
	//디폴트 프로필 백그라운드 이미지
	public static int emptyProfileBackground(){
		// Picks one of the ten default backgrounds with equal chance on each call.
		ArrayList<Integer> al = new ArrayList<Integer>();
		al.add(R.drawable.default_01);
		al.add(R.drawable.default_02);
		al.add(R.drawable.default_03);
		al.add(R.drawable.default_04);
		al.add(R.drawable.default_05);
		al.add(R.drawable.default_06);
		al.add(R.drawable.default_07);
		al.add(R.drawable.default_08);
		al.add(R.drawable.default_09);
		al.add(R.drawable.default_10);
		
		Random rand = new Random();
		return al.get(rand.nextInt(al.size()));
	}
	
	// 프로파일 image circle
	public static void circleProfile(Context context, ImageView ivImage, Bitmap loadedImage, ArrayList<Integer> powered) {
		// A loaded image with a null powered list uses the default color directly; the same color
		// userProfilePoweredColor returns for null.
		if(loadedImage != null){
			if(powered == null){
				Bitmap bitmap = Bitmap.createScaledBitmap(loadedImage, loadedImage.getWidth(), loadedImage.getHeight(), true);
				RoundedBitmapDisplayer displayer = new RoundedBitmapDisplayer(context, R.color.Pistachio_Color, 4);
				displayer.display(bitmap, ivImage);
			}else{
				int profileColor = Utils.userProfilePoweredColor(powered);
				Bitmap bitmap = Bitmap.createScaledBitmap(loadedImage, loadedImage.getWidth(), loadedImage.getHeight(), true);
				RoundedBitmapDisplayer displayer = new RoundedBitmapDisplayer(context, profileColor, 4);
				displayer.display(bitmap, ivImage);
			}
		}else{
			// Without a loaded image the bundled default profile drawable is shown, still framed
			// in the powered color.
			int profileColor = Utils.userProfilePoweredColor(powered);
			BitmapDrawable drawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.myfringe_profile_2);
			Bitmap bitmap = drawable.getBitmap();
			RoundedBitmapDisplayer displayer = new RoundedBitmapDisplayer(context, profileColor, 4);
			displayer.display(bitmap, ivImage);
		}
	}
	
	// 나의 코디 , type에 따라 icon return
	public static int getAbility(int abil_type){
		// Types 1–11 map to master icons; 0 and any unknown type return 0, meaning no icon.
		int resourceId = 0;
		switch (abil_type) {
		case 0:
			break;
		case 1:
			resourceId = R.drawable.icon_master_cap;
			break;
		case 2:
			resourceId = R.drawable.icon_master_accessory;
			break;
		case 3:
			resourceId = R.drawable.icon_master_sunglass;
			break;
		case 4:
			resourceId = R.drawable.icon_master_clock;
			break;
		case 5:
			// 전체 사용자
			resourceId = R.drawable.icon_master_model;
			break;
		case 6:
			resourceId = R.drawable.icon_master_clothes;
			break;
		case 7:
			resourceId = R.drawable.icon_master_sneakers;
			break;
		case 8:
			resourceId = R.drawable.icon_master_shoes;
			break;
		case 9:
			resourceId = R.drawable.icon_master_bag;
			break;
		case 10:
			resourceId = R.drawable.icon_master_tatoo;
			break;
		case 11:
			resourceId = R.drawable.icon_master_fashion_god;
			break;
		default:
			break;
		}
		return resourceId;
	}
	
	//파워 자격  팝업 파워 자격 icon
	public static int getPowered_MyFringe(int powered){
		// Values 1–3 map to badge icons; 0 and anything else return 0.
		int resourceId = 0;
		switch (powered) {
		case 0:
			break;
		case 1:
			resourceId = R.drawable.icon_armband_boss;
			break;
		case 2:
			resourceId = R.drawable.icon_armband_fashion_king;
			break;
		case 3:
			resourceId = R.drawable.icon_author_photo;
			break;
			
		default:
			break;
		}
		return resourceId;
	}
	
	/**
	 * The last 1 or 2 in the list decides the icon, so [2, 1] gives the boss icon, while 0 and 3
	 * leave the earlier choice untouched.
	 */
	public static int getPowered_Profile(ArrayList<Integer> powered){
		int resourceId = 0;
		if(powered != null){
			for (Integer integer : powered) {
				switch (integer) {
				case 0:
					break;
				case 1:
					resourceId = R.drawable.icon_armband_boss_xs;
					break;
				case 2:
					resourceId = R.drawable.icon_armband_fashion_king_xs;
					break;
				case 3:
					break;
				default:
					break;
				}
			}
		}
		return resourceId;
	}
	
	// 보이는 View를 페이드 애니메이션 후 숨김
	public static void setVisibleFadeAnimation(final View view, int anim_time){
		// Acts only on a visible view; the listener hides it once the displayer's animation ends.
		if(view.getVisibility() == View.VISIBLE){
			FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(anim_time);
			displayer.animate(view, new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
		}
	}
	
	// 텍스트 & 코디팁 17,000 + & 가격 & 금액 부분 Blod & text size 증가
	public static void setTextBoldSize(Context c, TextViewAritaM tv, String s){
		// Formats the amount with grouping, e.g. "17000" becomes "17,000", then inserts it into
		// the market-amount string resource.
		String amount = getAmountFormatter(s);
		String messageFormat = String.format(c.getResources().getString(R.string.text_deteil_market_amount), amount);
		SpannableStringBuilder sp = new SpannableStringBuilder(messageFormat);
		StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
		// Bold and a 60-pixel size both apply from index 3 to the end, so the formatted text must
		// be at least three characters long.
		sp.setSpan(bss,3 , messageFormat.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		SpannableStringBuilder sps_desc = new SpannableStringBuilder(sp);
		sps_desc.setSpan(new AbsoluteSizeSpan(60), 3, messageFormat.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(sps_desc);
	}

	/**
	 * Bolds the whole string; a failure in setSpan is caught, and the text is still set without
	 * styling.
	 */
	public static void setTextBold(TextViewAritaM tv, String s){
		SpannableStringBuilder sp = new SpannableStringBuilder(s);
		StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
		try{
			sp.setSpan(bss, 0 , s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}catch(Exception e){
			e.printStackTrace();
		}
		tv.setText(sp);
	}
}
