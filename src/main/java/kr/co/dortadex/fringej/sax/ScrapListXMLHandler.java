/*
 * Turns a scrap-list XML response into a list of Scrap objects, plus the response's status strings
 * and counts, through SAX callbacks. startElement picks a parse mode from the element name,
 * records the tag and clears the text buffer. characters collects the text, and endElement passes
 * it to processBuffer, which stores it by mode and tag. A Scrap enters the list only when its
 * SCRAP element closes. The caller parses with this handler and then reads the getters; reusing
 * the instance appends to the same list.
 */
package kr.co.dortadex.fringej.sax;

import android.util.Log;

import java.util.ArrayList;

import kr.co.dortadex.fringej.model.Scrap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//SCRAP
public class ScrapListXMLHandler extends DefaultHandler {
	
	private static final String TAG = "ScrapListXMLHandler";

	private static final String TAG_STATUS			= "STATUS";
	private static final String TAG_STATUS_COMMAND	= "COMMAND";
	private static final String TAG_STATUS_ERROR_CODE	= "ERROR_CODE";
	private static final String TAG_STATUS_ERROR_MSG	= "ERROR_MSG";
	
	private static final String TAG_SCRAP_LIST_ALL_COUNT	= "SCRAP_LIST_ALL_COUNT";
	private static final String TAG_TOTAL_SCRAP_LIST_COUNT	= "TOTAL_SCRAP_LIST_COUNT";
	
	private static final String TAG_SCRAP_LIST		= "SCRAP";
	private static final String TAG_SCRAP_UID	= "ID";
	private static final String TAG_SCRAP_POINT	= "POINT";
	private static final String TAG_SCRAP_NICKNAME	= "NICK";
	private static final String TAG_SCRAP_PIC	= "PIC";
	private static final String TAG_SCRAP_MID	= "MID";
	private static final String TAG_SCRAP_POWERED	= "POWERED";
	private static final String TAG_SCRAP_LEVEL	= "LEVEL";
	
	/**
	 * Starts as STATUS and changes only when one of the four mode elements opens. Leaf elements
	 * therefore keep the mode of the last mode element opened, even after that element has closed.
	 */
	private int mParseMode = ParseMode.STATUS;
	/**
	 * Set to null on every close, so the text seen when a container such as SCRAP closes matches
	 * no tag and is dropped.
	 */
	private String mCurTagName;
	
	/**
	 * characters may deliver one text run in several pieces, so text is appended and cleared only
	 * when an element opens.
	 */
	private StringBuffer buffer = new StringBuffer();
	private ArrayList<Scrap> mScrapList;
	private Scrap mScrap;
	
	/**
	 * Copied into each Scrap when its ID is read, so a scrap read before the count element gets 0
	 * for that count.
	 */
	private int mScrapListCount;
	private int mScrapListTotalCount;
	
	private String command, errorCode, errorMessage;
	
	public ScrapListXMLHandler() {
		mScrapList = new ArrayList<Scrap>();
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {	
		buffer.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		// Matching uses localName, which SAX fills only when the parser does namespace processing;
		// otherwise it is empty and no branch matches.
		if(TAG_STATUS.equals(localName)) {
			mParseMode = ParseMode.STATUS;
		} else if(TAG_SCRAP_LIST.equals(localName)) {
			mParseMode = ParseMode.SCRAP_LIST;
			// A fresh Scrap for each SCRAP element, filled by the leaf elements that follow it.
			mScrap = new Scrap();
		} else if(TAG_SCRAP_LIST_ALL_COUNT.equals(localName)) {
			mParseMode = ParseMode.SCRAP_LIST_ALL_COUNT;
		} else if(TAG_TOTAL_SCRAP_LIST_COUNT.equals(localName)) {
			mParseMode = ParseMode.TOTAL_SCRAP_LIST_COUNT;
		}
		
		mCurTagName = localName;
		buffer.setLength(0);
	}

	private void processBuffer() {
		
		String value = buffer.toString();
		switch(mParseMode) {
		case ParseMode.STATUS:
			if(TAG_STATUS_COMMAND.equals(mCurTagName)) {
				command = value;
			} else if(TAG_STATUS_ERROR_CODE.equals(mCurTagName)) {
				errorCode = value;
			} else if(TAG_STATUS_ERROR_MSG.equals(mCurTagName)) {
				errorMessage = value;
			}
			break;
			
		case ParseMode.SCRAP_LIST:
			if(TAG_SCRAP_UID.equals(mCurTagName)) {
				mScrap.listcount = mScrapListCount;
				mScrap.totallistcount = mScrapListTotalCount;
				mScrap.userid = value;
			} else if(TAG_SCRAP_POINT.equals(mCurTagName)) {
				mScrap.point = value;
			} else if (TAG_SCRAP_NICKNAME.equals(mCurTagName)) {
				mScrap.usernickname = value;
			} else if (TAG_SCRAP_PIC.equals(mCurTagName)) {
				mScrap.user_pic = value;
			} else if (TAG_SCRAP_MID.equals(mCurTagName)) {
				mScrap.mid = value;
			} else if (TAG_SCRAP_POWERED.equals(mCurTagName)) {
				// Keeps only the entries that parse as ints. For example, "3,,5" yields 3 and 5:
				// the empty middle entry throws NumberFormatException, which is printed and
				// skipped. An entry such as " 5" is skipped too, since parseInt does not trim.
				String[] powereds = value.split(",");
				for (int i = 0; i < powereds.length; i++) {
					try {
						mScrap.powered.add(Integer.parseInt(powereds[i]));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			} else if (TAG_SCRAP_LEVEL.equals(mCurTagName)) {
				mScrap.level = value;
			}
			break;
			
		case ParseMode.SCRAP_LIST_ALL_COUNT:
			if(TAG_SCRAP_LIST_ALL_COUNT.equals(mCurTagName)) {
				// An empty or non-numeric count throws NumberFormatException out through
				// endElement, which ends the parse.
				mScrapListCount = Integer.parseInt(value);
			}
			break;
			
		case ParseMode.TOTAL_SCRAP_LIST_COUNT:
			if(TAG_TOTAL_SCRAP_LIST_COUNT.equals(mCurTagName)) {
				mScrapListTotalCount = Integer.parseInt(value);
			}
			break;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		processBuffer();
		
		if(TAG_STATUS.equals(localName)) {
			Log.i(TAG, "Completed Parsing STATUS Tag [Command=" + command + "; ErrorCode=" + errorCode + "; ErrorMessage=" + errorMessage + "]");
		} else if(TAG_SCRAP_LIST.equals(localName)) {
			
			mScrapList.add(mScrap);
		}
		
		mCurTagName = null;
	}

	public ArrayList<Scrap> getmScrapList() {
		return mScrapList;
	}

	/**
	 * Returns the SCRAP_LIST_ALL_COUNT value; TOTAL_SCRAP_LIST_COUNT reaches callers only through
	 * each Scrap's totallistcount.
	 */
	public int getmScrapListCount() {
		return mScrapListCount;
	}

	public static class ParseMode {
		public static final int STATUS = 0;
		public static final int SCRAP_LIST = 1;
		public static final int SCRAP_LIST_ALL_COUNT = 2;
		public static final int TOTAL_SCRAP_LIST_COUNT = 3;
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
