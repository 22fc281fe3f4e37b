/*
 * Parses a card-list XML response through SAX callbacks into MyFringeCard records, along with the
 * STATUS command and error fields. startElement picks a parse mode from the block tag and creates
 * a fresh card for CARD_UPLOAD, CARD_SCRAP or CARD_WANNA. It also records the current tag name and
 * clears the text buffer. characters accumulates text, and endElement hands it to processBuffer,
 * which routes it to a field by mode and tag name; the card is appended to the list when its block
 * closes. All parse state lives on the instance, so results are read through the getters after
 * parsing ends and a new handler is needed for each parse.
 */
package kr.co.dortadex.fringej.sax;

import android.util.Log;

import java.util.ArrayList;

import kr.co.dortadex.fringej.model.MyFringeCard;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyFringeCardXMLHandler extends DefaultHandler {
	
	private static final String TAG = "MyFringeCardsXMLHandler";
	
	/* STATUS */
	private static final String TAG_STATUS = "STATUS";
	private static final String TAG_STATUS_COMMAND = "COMMAND";
	private static final String TAG_STATUS_ERROR_CODE = "ERROR_CODE";
	private static final String TAG_STATUS_ERROR_MSG = "ERROR_MSG";
	
	/* UPLOAD CARD */
	private static final String TAG_CARD_UPLOAD = "CARD_UPLOAD";
	private static final String TAG_CATE_CODE = "CATE_CODE";
	private static final String TAG_CID = "CID";
	private static final String TAG_THUMB = "THUMB";
	private static final String TAG_REGDATE = "REGDATE";
	private static final String TAG_CARD_UPLOAD_SCRAP_COUNT = "CARD_UPLOAD_SCRAP_COUNT";
	private static final String TAG_CARD_UPLOAD_COUNT = "CARD_UPLOAD_COUNT"; 
	
	/* SCRAP CARD */
	private static final String TAG_CARD_SCRAP = "CARD_SCRAP";
	private static final String TAG_CARD_SCRAP_COUNT = "CARD_SCRAP_COUNT";
	
	/* WANNA CARD */
	private static final String TAG_CARD_WANNA = "CARD_WANNA";
	private static final String TAG_CARD_WANNA_COUNT = "CARD_WANNA_COUNT";
	
	/* Parsing Mode */
	public static class ParseMode {
		public static final int STATUS = 0;
		public static final int CARD_UPLOAD = 1;
		public static final int CARD_SCRAP = 2;
		public static final int CARD_WANNA = 3;
	}

	/**
	 * Name of the innermost element whose text is being collected; it is null after any element
	 * closes, so a parent's closing tag matches no field.
	 */
	private String mCurTagName;
	/**
	 * Starts as STATUS and keeps the last block's mode until another block tag opens, so elements
	 * after a block are routed under that block's mode.
	 */
	private int mParseMode = 0;
	/**
	 * Collects the current element's text, since SAX may deliver one text node over several
	 * characters calls.
	 */
	private StringBuffer buffer = new StringBuffer();

	private String command;
	private String errorCode;
	private String errorMessage;
	
	/**
	 * Set from CARD_UPLOAD_SCRAP_COUNT on the handler rather than on a card, so with several
	 * upload cards only the last value remains.
	 */
	private int mUpload_JCount;
	
	private ArrayList<MyFringeCard> mMyFringeCardList = new ArrayList<MyFringeCard>();
	/**
	 * Card being filled; it is replaced on each block start and added to the list by reference
	 * when the block ends.
	 */
	private MyFringeCard mMyFringeCard;
	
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
		} else if (TAG_CARD_UPLOAD.equals(localName)) {
			mParseMode = ParseMode.CARD_UPLOAD;
			mMyFringeCard = new MyFringeCard();
		} else if (TAG_CARD_SCRAP.equals(localName)) {
			mParseMode = ParseMode.CARD_SCRAP;
			mMyFringeCard = new MyFringeCard();
		} else if (TAG_CARD_WANNA.equals(localName)) {
			mParseMode = ParseMode.CARD_WANNA;
			mMyFringeCard = new MyFringeCard();
		}
		mCurTagName = localName;
		// Clearing here drops text seen before this child, such as whitespace between siblings, so
		// only this element's own text reaches processBuffer.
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
		case ParseMode.CARD_UPLOAD:
			if (TAG_CARD_UPLOAD_COUNT.equals(mCurTagName)) {
				// Takes the text between the first pair of brackets when both are present, e.g.
				// "[12]" becomes "12", while "12" passes unchanged; a value that is still not an
				// integer throws NumberFormatException out of endElement.
				if (value.indexOf("[") != -1 && value.indexOf("]") != -1)
					value = value.substring(value.indexOf("[")+1, value.indexOf("]"));
				mMyFringeCard.card_upload_count = Integer.parseInt(value);
			} else if (TAG_CATE_CODE.equals(mCurTagName)) {
				mMyFringeCard.cate_code = value;
			} else if (TAG_CID.equals(mCurTagName)) {
				mMyFringeCard.cid = value;
			} else if (TAG_THUMB.equals(mCurTagName)) {
				mMyFringeCard.thumb = value;
			} else if (TAG_REGDATE.equals(mCurTagName)) {
				mMyFringeCard.regdate = value;
			} else if (TAG_CARD_UPLOAD_SCRAP_COUNT.equals(mCurTagName)) {
				if (value.indexOf("[") != -1 && value.indexOf("]") != -1)
					value = value.substring(value.indexOf("[")+1, value.indexOf("]"));
				mUpload_JCount = Integer.parseInt(value);
			}
			break;
		case ParseMode.CARD_SCRAP:
			if (TAG_CARD_SCRAP_COUNT.equals(mCurTagName)) {
				if (value.indexOf("[") != -1 && value.indexOf("]") != -1)
					value = value.substring(value.indexOf("[")+1, value.indexOf("]"));
				mMyFringeCard.card_scrap_count = Integer.parseInt(value);
			} else if (TAG_CATE_CODE.equals(mCurTagName)) {
				mMyFringeCard.cate_code = value;
			} else if (TAG_CID.equals(mCurTagName)) {
				mMyFringeCard.cid = value;
			} else if (TAG_THUMB.equals(mCurTagName)) {
				mMyFringeCard.thumb = value;
			} else if (TAG_REGDATE.equals(mCurTagName)) {
				mMyFringeCard.regdate = value;
			}
			break;
		case ParseMode.CARD_WANNA:
			if (TAG_CARD_WANNA_COUNT.equals(mCurTagName)) {
				if (value.indexOf("[") != -1 && value.indexOf("]") != -1)
					value = value.substring(value.indexOf("[")+1, value.indexOf("]"));
				mMyFringeCard.card_wanna_count = Integer.parseInt(value);
			} else if (TAG_CATE_CODE.equals(mCurTagName)) {
				mMyFringeCard.cate_code = value;
			} else if (TAG_CID.equals(mCurTagName)) {
				mMyFringeCard.cid = value;
			} else if (TAG_THUMB.equals(mCurTagName)) {
				mMyFringeCard.thumb = value;
			} else if (TAG_REGDATE.equals(mCurTagName)) {
				mMyFringeCard.regdate = value;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Runs for every closing tag; because mCurTagName is null after a child closes, closing a
		// block after its children assigns nothing.
		processBuffer();

		if (TAG_STATUS.equals(localName)) { //STATUS
			Log.i(TAG, "Completed Parsing STATUS Tag [Command=" + command + "; ErrorCode=" + 
					errorCode + "; ErrorMessage=" + errorMessage + "]");
		} else if (TAG_CARD_UPLOAD.equals(localName)) {
			mMyFringeCardList.add(mMyFringeCard);
		} else if (TAG_CARD_SCRAP.equals(localName)) {
			mMyFringeCardList.add(mMyFringeCard);
		} else if (TAG_CARD_WANNA.equals(localName)) {
			mMyFringeCardList.add(mMyFringeCard);
		} 
		mCurTagName = null;	
	}

	/**
	 * Returns the handler's own list, holding cards from all three block kinds in document order.
	 */
	public ArrayList<MyFringeCard> getmMyFringeCardList() {
		return mMyFringeCardList;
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

	public int getmMyFringeUploadJCount() {
		return mUpload_JCount;
	}
}
