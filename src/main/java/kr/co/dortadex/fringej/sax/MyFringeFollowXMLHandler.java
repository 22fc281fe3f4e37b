/*
 * Parses a follow-list XML response through SAX callbacks into MyFollow records, three follow
 * counts, and the STATUS command and error fields. startElement sets a parse mode from the tag,
 * starts a new MyFollow at each MYFOLLOW, stores the tag name and clears the buffer. characters
 * appends text, and endElement passes it to processBuffer, which routes it by mode and tag name.
 * The record is stored when MYFOLLOW closes, and results accumulate on the instance to be read
 * through the getters once parsing ends.
 */
package kr.co.dortadex.fringej.sax;

import android.util.Log;

import java.util.ArrayList;

import kr.co.dortadex.fringej.model.MyFollow;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyFringeFollowXMLHandler extends DefaultHandler {
	
	private static final String TAG = "FollowXMLHandler";
	
	/* STATUS */
	private static final String TAG_STATUS = "STATUS";
	private static final String TAG_STATUS_COMMAND = "COMMAND";
	private static final String TAG_STATUS_ERROR_CODE = "ERROR_CODE";
	private static final String TAG_STATUS_ERROR_MSG = "ERROR_MSG";
	
	/* MYFOLLOW */
	private static final String TAG_MYFOLLOW = "MYFOLLOW";
	private static final String TAG_MYFOLLOW_TO_COUNT = "TO_COUNT";
	private static final String TAG_MYFOLLOW_FROM_COUNT = "FROM_COUNT";
	private static final String TAG_MYFOLLOW_CROSS_COUNT = "CROSS_COUNT";
	
	/* FOLLOW */
	private static final String TAG_FOLLOW_FOLLOW = "FOLLOW";
	private static final String TAG_FOLLOW_IDX = "IDX";
	private static final String TAG_FOLLOW_UID = "ID";
	private static final String TAG_FOLLOW_NICKNAME = "NICK";
	private static final String TAG_FOLLOW_MID = "MID";
	private static final String TAG_FOLLOW_REGDATE = "REGDATE";
	private static final String TAG_FOLLOW_IMAGE = "PIC";
	private static final String TAG_FOLLOW_POWERED = "POWERED";
	private static final String TAG_FOLLOW_USERDIRECT = "DIRECT";
	private static final String TAG_FOLLOW_LEVEL = "LEVEL";
	
	/* Parsing Mode */
	public static class ParseMode {
		public static final int STATUS = 0;
		public static final int FOLLOW_LIST = 1;
		/**
		 * Each count tag gets its own mode, chosen by the same tag that then supplies the value.
		 */
		public static final int FOLLOW_TO_COUNT = 2;
		public static final int FOLLOW_FROM_COUNT = 3;
		public static final int FOLLOW_CROSS_COUNT = 4;
	}

	private String mCurTagName;
	/**
	 * Stays at the last mode chosen until another recognised tag opens; a count tag switches it
	 * away from FOLLOW_LIST, so follow fields closing after one are ignored until the next
	 * MYFOLLOW start.
	 */
	private int mParseMode = 0;
	private StringBuffer buffer = new StringBuffer();

	private String command;
	private String errorCode;
	private String errorMessage;
	
	private int mToCount;
	private int mFromCount;
	private int mCrossCount; 
	private ArrayList<MyFollow> mMyFollowList = new ArrayList<MyFollow>();
	private MyFollow mMyFollow;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {		
		buffer.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (TAG_STATUS.equals(localName)) {
			mParseMode = ParseMode.STATUS;
		} else if (TAG_MYFOLLOW.equals(localName)){
			mParseMode = ParseMode.FOLLOW_LIST;
			mMyFollow = new MyFollow();
		} else if (TAG_MYFOLLOW_TO_COUNT.equals(localName)) {
			mParseMode = ParseMode.FOLLOW_TO_COUNT;
		} else if (TAG_MYFOLLOW_FROM_COUNT.equals(localName)) {
			mParseMode = ParseMode.FOLLOW_FROM_COUNT;
		} else if (TAG_MYFOLLOW_CROSS_COUNT.equals(localName)) {
			mParseMode = ParseMode.FOLLOW_CROSS_COUNT;
		}
		mCurTagName = localName;
		// Reset so the element's value excludes any text that came before its start tag.
		buffer.setLength(0);
	}
	
	private void processBuffer() {
		String value = buffer.toString();
		switch (mParseMode) {
		case ParseMode.STATUS:
			if (TAG_STATUS_COMMAND.equals(mCurTagName))
				command = value;
			else if (TAG_STATUS_ERROR_CODE.equals(mCurTagName))
				errorCode = value;
			else if (TAG_STATUS_ERROR_MSG.equals(mCurTagName))
				errorMessage = value;
			break;
		case ParseMode.FOLLOW_LIST:
			if (TAG_FOLLOW_IDX.equals(mCurTagName)) {
				mMyFollow.useridx = value;
			} else if (TAG_FOLLOW_UID.equals(mCurTagName)) {
				mMyFollow.userid = value;
			} else if (TAG_FOLLOW_NICKNAME.equals(mCurTagName)) {
				mMyFollow.usernickname = value;
			} else if (TAG_FOLLOW_MID.equals(mCurTagName)) {
				mMyFollow.usermid = value;
			} else if (TAG_FOLLOW_REGDATE.equals(mCurTagName)) {
				mMyFollow.userregdate = value;
			} else if (TAG_FOLLOW_IMAGE.equals(mCurTagName)) {
				mMyFollow.userimage = value;
			} else if (TAG_FOLLOW_POWERED.equals(mCurTagName)) {
				// Comma-separated integers: e.g. "3,7,x" appends 3 and 7 and prints a stack trace
				// for "x". An empty value yields one empty piece that fails to parse, so nothing
				// is added.
				String dataArray[] = value.split(",");
				for (int i = 0; i < dataArray.length; i++) {
					try {
						mMyFollow.powered.add(Integer.parseInt(dataArray[i]));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			} else if (TAG_FOLLOW_USERDIRECT.equals(mCurTagName)) {
				mMyFollow.userdirect = value;
			} else if (TAG_FOLLOW_LEVEL.equals(mCurTagName)) {
				// Unlike POWERED, a non-integer LEVEL is not caught, so NumberFormatException
				// escapes endElement to the caller of the parser.
				mMyFollow.userlevel = Integer.parseInt(value);
			} 
			break;	
		case ParseMode.FOLLOW_TO_COUNT:
			// The extra name check means only the count element's own text is parsed, not some
			// later element closing while this mode persists.
			if (TAG_MYFOLLOW_TO_COUNT.equals(mCurTagName))
				mToCount = Integer.parseInt(value);
			break;
		case ParseMode.FOLLOW_FROM_COUNT:
			if (TAG_MYFOLLOW_FROM_COUNT.equals(mCurTagName))
				mFromCount = Integer.parseInt(value);
			break;
		case ParseMode.FOLLOW_CROSS_COUNT:
			if (TAG_MYFOLLOW_CROSS_COUNT.equals(mCurTagName))
				mCrossCount = Integer.parseInt(value);
			break;
		default:
			break;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		processBuffer();

		if (TAG_STATUS.equals(localName)) { //STATUS
			Log.i(TAG, "Completed Parsing STATUS Tag [Command=" + command + "; ErrorCode=" + 
					errorCode + "; ErrorMessage=" + errorMessage + "]");
		} else if (TAG_MYFOLLOW.equals(localName)) {
			// Added by reference; the next MYFOLLOW start assigns a new object to the field,
			// leaving this record unchanged in the list.
			mMyFollowList.add(mMyFollow);
		}
		// Clearing the name makes the following parent close a no-op in processBuffer.
		mCurTagName = null;	
	}

	public ArrayList<MyFollow> getmMyFollowList() {
		return mMyFollowList;
	}

	public int getmToCount() {
		return mToCount;
	}
	
	public int getmFromCount() {
		return mFromCount;
	}

	public int getmCrossCount() {
		return mCrossCount;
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
