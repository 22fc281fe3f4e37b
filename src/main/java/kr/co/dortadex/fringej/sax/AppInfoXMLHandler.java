/*
 * Parses an XML response with SAX into status strings and one AppInfo object. startElement sets a
 * parse mode from section tags and clears the text buffer. characters gathers text, and endElement
 * hands it to processBuffer, which stores it in the field chosen by the current mode and tag name.
 * An APP_INFO element creates the AppInfo that a later APP_MAIN section fills in, so APP_MAIN must
 * follow APP_INFO. After parsing, the getters return the collected values.
 */
package kr.co.dortadex.fringej.sax;

import android.util.Log;

import kr.co.dortadex.fringej.model.AppInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AppInfoXMLHandler extends DefaultHandler {

	private static final String	TAG	= "AppInfoXMLHandler";

	/**
	 * Section modes; the same child tag name, such as IDX, stands for different fields depending
	 * on which mode is active.
	 */
	public static class	ParseMode {
		public static final int   STATUS				= 0;
		public static final int   APPINFO_INFO			= 1;
		public static final int   APPINFO_MAIN			= 2;
		public static final int   AD_BANNER				= 3;
		public static final int   ERROR_CODE			= 4;
		public static final int   ERROR_MSG				= 5;
	}	

	private int					mParseMode = ParseMode.STATUS;
	private static final String TAG_APP_INFO			= "APP_INFO";
	private static final String TAG_APPINFO_IDX					= "IDX";
	private static final String TAG_APPINFO_EVENT				= "EVENT";
	private static final String TAG_APPINFO_REGDATE				= "REGDATE";	
	private static final String TAG_APPINFO_CVERSION			= "C_VERSION";
	private static final String TAG_APPINFO_STRDATE				= "STRDATE";
	private static final String TAG_APPINFO_TRNDATE				= "TRNDATE";

	private static final String	TAG_APP_MAIN			= "APP_MAIN";
	private static final String	TAG_APPINFO_MAIN_MAINIMAGE = "MAIN";			
	private static final String TAG_APPINFO_MAIN_FRONT_A				= "FRONT_A";
	private static final String TAG_APPINFO_MAIN_FRONT_B				= "FRONT_B";
	private static final String TAG_APPINFO_MAIN_FRONT_C				= "FRONT_C";
	private static final String TAG_APPINFO_MAIN_FRONT_D				= "FRONT_D";
	private static final String TAG_APPINFO_MAIN_FRONT_E				= "FRONT_E";
	private static final String TAG_APPINFO_MAIN_FRONT_F				= "FRONT_F";
	private static final String TAG_APPINFO_MAIN_FRONT_G				= "FRONT_G";
	private static final String TAG_APPINFO_MAIN_POPUPLINKURL	= "GOURL";

	private static final String TAG_AD_BANNER			= "AD_BANNER";
	private static final String TAG_ADBANNER_IDX				= "IDX";
	private static final String TAG_ADBANNER_VIEWSEC			= "VIEW_SEC";
	private static final String TAG_ADBANNER_STDATE				= "ST_DATE";
	private static final String TAG_ADBANNER_ENDATE				= "EN_DATE";
	private static final String TAG_ADBANNER_DESCRIPTION		= "DESCRIPTION";
	private static final String TAG_ADBANNER_ADIMAGE			= "AD_IMAGE";

	private static final String TAG_STATUS				= "STATUS";
	private static final String TAG_STATUS_COMMAND		= "COMMAND";
	private static final String TAG_STATUS_ERROR_CODE	= "ERROR_CODE";
	private static final String TAG_STATUS_ERROR_MSG	= "ERROR_MSG";

	/**
	 * Name of the element whose text is in buffer. It is nulled at each end tag, so text that
	 * follows a closing child inside its parent matches no field.
	 */
	private String				mCurTagName;

	private String 				command;
	private String 				errorCode;
	private String 				errorMessage;
	private AppInfo				appinfo;

	/**
	 * SAX may deliver one element's text in several chunks, so they are collected here and cleared
	 * at each start tag.
	 */
	private StringBuffer 		buffer = new StringBuffer();

	@Override
	public void characters(char[] ch, int start, int length)throws SAXException {
		buffer.append (ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		if (TAG_STATUS.equals(localName)) {
			mParseMode = ParseMode.STATUS;
		} else if (TAG_APP_INFO.equals(localName)) {
			mParseMode = ParseMode.APPINFO_INFO;
			// Each APP_INFO replaces any earlier AppInfo, so only the last one in the document is
			// kept.
			appinfo = new AppInfo();
		} else if (TAG_APP_MAIN.equals(localName)) {
			// APP_MAIN writes into the AppInfo created for APP_INFO and does not make a new one.
			mParseMode = ParseMode.APPINFO_MAIN;
		} else if (TAG_STATUS_ERROR_CODE.equals(localName)) {
			mParseMode = ParseMode.ERROR_CODE;
		} else if (TAG_STATUS_ERROR_MSG.equals(localName)) {
			mParseMode = ParseMode.ERROR_MSG;
		} 
		mCurTagName = localName;
		buffer.setLength (0);
	}

	private void processBuffer() {
		String	curString = buffer.toString();

		switch (mParseMode) {
		case ParseMode.ERROR_CODE:
		case ParseMode.ERROR_MSG:
		case ParseMode.STATUS: {
			if (TAG_STATUS_COMMAND.equals (mCurTagName)) {
				command = curString;
			} else if (TAG_STATUS_ERROR_CODE.equals (mCurTagName)) {
				errorCode = curString;
			} else if (TAG_STATUS_ERROR_MSG.equals (mCurTagName)) {
				errorMessage = curString;
			}
		} break;

		case ParseMode.APPINFO_INFO: {
			if (TAG_APPINFO_IDX.equals (mCurTagName)) {
				// parseInt throws NumberFormatException on empty or non-numeric text, and the
				// exception propagates out of endElement.
				appinfo.idx = Integer.parseInt(curString);		
			} else if (TAG_APPINFO_EVENT.equals(mCurTagName)) {
				appinfo.event = Integer.parseInt(curString);
			} else if (TAG_APPINFO_REGDATE.equals(mCurTagName)) {
				appinfo.regdate = curString;
			} else if (TAG_APPINFO_CVERSION.equals(mCurTagName)) {
				appinfo.cVersion = curString;
			} else if (TAG_APPINFO_STRDATE.equals(mCurTagName)) {
				appinfo.strdate = curString;
			} else if (TAG_APPINFO_TRNDATE.equals(mCurTagName)) {
				appinfo.trandate = curString;
			}
		} 
		break;
		case ParseMode.APPINFO_MAIN: {
			if (TAG_APPINFO_MAIN_MAINIMAGE.equals (mCurTagName)) {
				appinfo.mainimage = curString;
			} else if (TAG_APPINFO_MAIN_FRONT_A.equals(mCurTagName)) {
				// FRONT_A through FRONT_G each pass their text to AddNoticeImage in the order the
				// elements arrive; the tag letter itself is not recorded.
				appinfo.AddNoticeImage(curString);
			} else if (TAG_APPINFO_MAIN_FRONT_B.equals(mCurTagName)) {
				appinfo.AddNoticeImage(curString);
			} else if (TAG_APPINFO_MAIN_FRONT_C.equals(mCurTagName)) {
				appinfo.AddNoticeImage(curString);
			} else if (TAG_APPINFO_MAIN_FRONT_D.equals(mCurTagName)) {
				appinfo.AddNoticeImage(curString);
			} else if (TAG_APPINFO_MAIN_FRONT_E.equals(mCurTagName)) {
				appinfo.AddNoticeImage(curString);
			} else if (TAG_APPINFO_MAIN_FRONT_F.equals(mCurTagName)) {
				appinfo.AddNoticeImage(curString);
			} else if (TAG_APPINFO_MAIN_FRONT_G.equals(mCurTagName)) {
				appinfo.AddNoticeImage(curString);
			} else if (TAG_APPINFO_MAIN_POPUPLINKURL.equals(mCurTagName)) {
				appinfo.popuplink_url = curString;
			}
		}
		break;		
		}
	}
	@Override
	public void endElement(String uri, String localName, String qName)throws SAXException {

		// Stores text when an element ends, at which point buffer holds all of that element's
		// characters.
		processBuffer();

		if (TAG_STATUS.equals (localName)) {
			Log.i(TAG, "Completed Parsing " + TAG_STATUS + 
					" Tag [Command=" +command + 
					"; ErrorCode=" + errorCode + 
					"; ErrorMessage=" + errorMessage + "]");
		}

		mCurTagName = null;
	}

	/**
	 * Null if no APP_INFO element was parsed.
	 */
	public AppInfo getAppinfo() {
		return appinfo;
	}

	public String getCommand() {
		return command;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

}
