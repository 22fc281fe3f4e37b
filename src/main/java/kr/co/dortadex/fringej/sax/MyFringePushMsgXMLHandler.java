/*
 * Parses a push-message XML response through SAX callbacks into MyPushMessage records, a total
 * list count, and the STATUS command and error fields. Each STYLE_PUSH start tag selects list mode
 * and begins a new message. characters collects text, and endElement passes it to processBuffer,
 * which routes it by mode and current tag name; the message joins the list when STYLE_PUSH closes.
 * STYLE_PUSH_LIST_ALL_COUNT sets its own mode and supplies the total, which is kept apart from the
 * size of the parsed list.
 */
package kr.co.dortadex.fringej.sax;

import android.util.Log;

import java.util.ArrayList;

import kr.co.dortadex.fringej.model.MyPushMessage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyFringePushMsgXMLHandler extends DefaultHandler {
	
	private static final String TAG = "MyFringeCommentXMLHandler";
	
	/* STATUS */
	private static final String TAG_STATUS = "STATUS";
	private static final String TAG_STATUS_COMMAND = "COMMAND";
	private static final String TAG_STATUS_ERROR_CODE = "ERROR_CODE";
	private static final String TAG_STATUS_ERROR_MSG = "ERROR_MSG";
	
	/* LIST COUNT */
	private static final String TAG_MYPUSH_LIST_COUNT = "STYLE_PUSH_LIST_ALL_COUNT";
	
	/* LIST */
	private static final String TAG_MYPUSH_LIST = "STYLE_PUSH"; //NEWPUSH,ID,NICK,IDX,MID,CATE,CID,REGDATE,TP,UPIC,THUMB,POWERED
	private static final String TAG_MYPUSH_NEWPUSH = "NEWPUSH";
	private static final String TAG_MYPUSH_ID = "ID";
	private static final String TAG_MYPUSH_NICKNAME = "NICK";
	private static final String TAG_MYPUSH_IDX = "IDX";
	private static final String TAG_MYPUSH_MID = "MID";
	private static final String TAG_MYPUSH_CATE = "CATE";
	private static final String TAG_MYPUSH_CID = "CID";
	private static final String TAG_MYPUSH_REGDATE = "REGDATE";
	private static final String TAG_MYPUSH_TP = "TP";
	private static final String TAG_MYPUSH_PIC = "UPIC";
	private static final String TAG_MYPUSH_THUMB = "THUMB";
	private static final String TAG_MYPUSH_POWERED = "POWERED";
	
	/* Parsing Mode */
	public static class ParseMode {
		public static final int STATUS = 0;
		public static final int MYPUSH_LIST = 1;
		public static final int MYSTYLETALK_LIST_COUNT = 2;
	}

	/**
	 * Null between an element's close and the next start, so closing a STYLE_PUSH after its
	 * children changes no field.
	 */
	private String mCurTagName;
	private int mParseMode = 0;
	private StringBuffer buffer = new StringBuffer();

	private String command;
	private String errorCode;
	private String errorMessage;
	
	/**
	 * Taken from the response's count tag, not derived from the number of messages parsed here.
	 */
	private int mMyPushMessageListCount;
	private ArrayList<MyPushMessage> mMyPushMessageList = new ArrayList<MyPushMessage>();
	private MyPushMessage mMyPushMessage;
	private int mNewPushCount;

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
		} else if (TAG_MYPUSH_LIST.equals(localName)) {
			mParseMode = ParseMode.MYPUSH_LIST;
			mMyPushMessage = new MyPushMessage();
		} else if (TAG_MYPUSH_LIST_COUNT.equals(localName)) {
			mParseMode = ParseMode.MYSTYLETALK_LIST_COUNT;
		} 
		mCurTagName = localName;
		// Dropping earlier text keeps whitespace between elements out of the value.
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
		case ParseMode.MYPUSH_LIST:
			if (TAG_MYPUSH_NEWPUSH.equals(mCurTagName)) {
				// NEWPUSH must be an integer; otherwise NumberFormatException escapes endElement
				// to the parser's caller, unlike POWERED failures below.
				mMyPushMessage.newpush = Integer.parseInt(value);
			} else if (TAG_MYPUSH_ID.equals(mCurTagName)) {
				mMyPushMessage.userid = value;
			} else if (TAG_MYPUSH_NICKNAME.equals(mCurTagName)) {
				mMyPushMessage.usernickname = value;
			} else if (TAG_MYPUSH_IDX.equals(mCurTagName)) {
				mMyPushMessage.idx = value;
			} else if (TAG_MYPUSH_MID.equals(mCurTagName)) {
				mMyPushMessage.mid = value;
			} else if (TAG_MYPUSH_CATE.equals(mCurTagName)) {
				mMyPushMessage.cate = value;
			} else if (TAG_MYPUSH_CID.equals(mCurTagName)) {
				mMyPushMessage.cid = value;
			} else if (TAG_MYPUSH_REGDATE.equals(mCurTagName)) {
				mMyPushMessage.regDate = value;
			} else if (TAG_MYPUSH_TP.equals(mCurTagName)) {
				mMyPushMessage.tp = value;
			} else if (TAG_MYPUSH_PIC.equals(mCurTagName)) {
				mMyPushMessage.mem_pic = value;
			} else if (TAG_MYPUSH_THUMB.equals(mCurTagName)) {
				mMyPushMessage.thumb = value;
			} else if (TAG_MYPUSH_POWERED.equals(mCurTagName)) {
				// Each comma-separated piece is parsed on its own: e.g. "2,5" appends 2 then 5 to
				// powered, and a bad piece is skipped after printing its stack trace.
				String dataArray[] = value.split(",");
				for (int i = 0; i < dataArray.length; i++) {
					try {
						mMyPushMessage.powered.add(Integer.parseInt(dataArray[i]));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			} 
			break;
		case ParseMode.MYSTYLETALK_LIST_COUNT:
			// The tag check is repeated because the mode persists after this element closes, and
			// later elements under it must not overwrite the count.
			if (TAG_MYPUSH_LIST_COUNT.equals(mCurTagName))
				mMyPushMessageListCount = Integer.parseInt(value);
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
		} else if (TAG_MYPUSH_LIST.equals(localName)) {
			// Messages are added only here, so a STYLE_PUSH block cut off before its end tag never
			// reaches the list.
			mMyPushMessageList.add(mMyPushMessage);
		}
		mCurTagName = null;	
	}

	/**
	 * Returns the handler's own list, in document order.
	 */
	public ArrayList<MyPushMessage> getmMyPushMessageList() {
		return mMyPushMessageList;
	}

	public int getmMyPushMessageListCount() {
		return mMyPushMessageListCount;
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
