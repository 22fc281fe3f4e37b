/*
 * Builds a list of StreetDetail records from a street-detail XML response, through SAX callbacks.
 * startElement switches mode when STATUS, STREET_DETAIL_COUNT or STREET opens, and creates a fresh
 * StreetDetail for each STREET. processBuffer writes each leaf's text into the current record or
 * into the status fields, and endElement adds the record when its STREET closes. Results are read
 * through the getters after parsing.
 */
package kr.co.dortadex.fringej.sax;

import java.util.ArrayList;

import kr.co.dortadex.fringej.model.StreetDetail;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StreetDetailXMLHandler extends DefaultHandler {

	private static final String TAG = "StreetDetailXMLHandler";
	
	private static final String TAG_STATUS			= "STATUS";
	private static final String TAG_STATUS_COMMAND	= "COMMAND";
	private static final String TAG_STATUS_ERROR_CODE = "ERROR_CODE";
	private static final String TAG_STATUS_ERROR_MSG = "ERROR_MSG";
	private static final String TAG_STREET_DETAIL_COUNT = "STREET_DETAIL_COUNT";
	
	private static final String TAG_STREET             = "STREET";

	private static final String TAG_IDX                = "IDX";
	private static final String TAG_SID                = "SID";
	private static final String TAG_MODDATE            = "MODDATE";
	private static final String TAG_REGDATE            = "REGDATE";
	private static final String TAG_USED               = "USED";
	private static final String TAG_TAG                = "TAG";
	private static final String TAG_IMAGE              = "IMAGE";
	private static final String TAG_DESCRIPTION        = "DESCRIPTION";
	private static final String TAG_NAME               = "NAME";
	private static final String TAG_X                  = "X";
	private static final String TAG_Y                  = "Y";
	private static final String TAG_SHOPURL            = "SHOPURL";


	/**
	 * Set only when a mode element opens, so leaves between one STREET and the next mode element
	 * are all written to the current record.
	 */
	private int mParseMode = ParseMode.STATUS;
	/**
	 * Cleared on every close, so text around a closing STREET or STATUS tag matches no leaf and is
	 * ignored.
	 */
	private String mCurTagName;
	
	private StringBuffer buffer = new StringBuffer();
	private ArrayList<StreetDetail> mStfashionBigImageDetailList;
	private StreetDetail mStfashionBigImageDetail;
	private int mListCount;
	private String command, errorCode, errorMessage;
	
	public StreetDetailXMLHandler() {
		mStfashionBigImageDetailList = new ArrayList<StreetDetail>();
	}
	
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {		
		buffer.append(ch, start, length);
		
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		if(TAG_STATUS.equals(localName)) {
			mParseMode = ParseMode.STATUS;
		} else if(TAG_STREET_DETAIL_COUNT.equals(localName)) {
			mParseMode = ParseMode.STREET_DETAIL_COUNT;
		} else if(TAG_STREET.equals(localName)) {
			mParseMode = ParseMode.STREET;
			// Each STREET gets its own record; without this, every list entry would be the same
			// object.
			mStfashionBigImageDetail = new StreetDetail();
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
			
		case ParseMode.STREET_DETAIL_COUNT:
			if(TAG_STREET_DETAIL_COUNT.equals(mCurTagName)) {
					// An empty or non-numeric count throws NumberFormatException out of
					// endElement, which ends the parse.
					mListCount = Integer.parseInt(value);
			}
			break;
			
		case ParseMode.STREET:
			// IDX, SID, TAG, X and Y are parsed as ints, so each must hold a plain decimal number;
			// an empty element such as an X without a value throws NumberFormatException.
			if (TAG_IDX.equals(mCurTagName)) {
				mStfashionBigImageDetail.detail_idx = Integer.parseInt(value);				
			} else if (TAG_SID.equals(mCurTagName)) {
				mStfashionBigImageDetail.street_idx = Integer.parseInt(value);				
			} else if (TAG_MODDATE.equals(mCurTagName)) {
				mStfashionBigImageDetail.moddate = value;				
			} else if (TAG_TAG.equals(mCurTagName)) {
				mStfashionBigImageDetail.tag = Integer.parseInt(value);				
			} else if (TAG_IMAGE.equals(mCurTagName)) {
				mStfashionBigImageDetail.image = value;				
			} else if (TAG_DESCRIPTION.equals(mCurTagName)) {
				mStfashionBigImageDetail.description = value;				
			} else if (TAG_NAME.equals(mCurTagName)) {
				mStfashionBigImageDetail.name = value;				
			} else if (TAG_X.equals(mCurTagName)) {
				// X and Y go into pointx and pointy as whole numbers; a decimal such as "12.5" is
				// not accepted by parseInt.
				mStfashionBigImageDetail.pointx = Integer.parseInt(value);				
			} else if (TAG_Y.equals(mCurTagName)) {
				mStfashionBigImageDetail.pointy = Integer.parseInt(value);				
			} else if (TAG_SHOPURL.equals(mCurTagName)) {
				mStfashionBigImageDetail.shopurl = value;				
			}
			break;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		processBuffer();
		
		if(TAG_STATUS.equals(localName)) {
		} else if(TAG_STREET.equals(localName)) {			
			// Added only when STREET closes, so a record whose element never closes is left out of
			// the list.
			mStfashionBigImageDetailList.add(mStfashionBigImageDetail);	
		}
		
		mCurTagName = null;
	}
	

	
	/**
	 * Returns the handler's own list, so a second parse with the same instance appends to what the
	 * caller already holds.
	 */
	public ArrayList<StreetDetail> getmStfashionBigImageDetailList() {
		return mStfashionBigImageDetailList;
	}

	public static class ParseMode {
		public static final int STATUS = 0;
		public static final int STREET_DETAIL_COUNT = 1;
		public static final int STREET = 2;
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
