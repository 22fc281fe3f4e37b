/*
 * Builds TrendTalk objects from a SAX stream, together with the response's status fields and the
 * trend list count. startElement selects a parse mode from the container tag, starts a new
 * TrendTalk on TREND, and clears the text buffer, while characters accumulates text. endElement
 * passes the buffered text to processBuffer, which assigns it by mode and tag name. It then logs
 * the status when STATUS closes and appends the finished TrendTalk when TREND closes. State is
 * kept per document, and results are read through the getters after parsing.
 */
package kr.co.dortadex.fringej.sax;

import android.util.Log;

import java.util.ArrayList;

import kr.co.dortadex.fringej.model.TrendTalk;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TrendTalkXMLHandler extends DefaultHandler {
    private static final String TAG = "TrendTalkXMLHandler";
    
    /**
     * The mode decides which tag names processBuffer matches. Names such as IDX, MID and TITLE are
     * read as trend fields only while the mode is TREND, and the mode lasts until another
     * container tag starts.
     */
    public static class ParseMode {
        public static final int STATUS = 0;
        public static final int TREND = 1;
        public static final int TREND_COUNT = 2;
    }

    // XML Parse Values
    private int mParseMode = ParseMode.STATUS;
    private String mCurTagName;
    /**
     * Text of the current element; it is cleared at each start tag but not at end tags.
     */
    private StringBuffer buffer = new StringBuffer();

    // XML Tag String Values
    private static final String TAG_STATUS = "STATUS";
    private static final String TAG_STATUS_COMMAND = "COMMAND";
    private static final String TAG_STATUS_ERROR_CODE = "ERROR_CODE";
    private static final String TAG_STATUS_ERROR_MSG = "ERROR_MSG";
    
    private static final String TAG_TREND = "TREND";
    private static final String TAG_TRENDTALK_IDX = "IDX";
    private static final String TAG_TRENDTALK_ID = "ID";
    private static final String TAG_TRENDTALK_MID = "MID";
    private static final String TAG_TRENDTALK_REGDATE = "REGDATE";
    private static final String TAG_TRENDTALK_MODDATE = "MODDATE";
    private static final String TAG_TRENDTALK_THUMB = "THUMB";
    private static final String TAG_TRENDTALK_TITLE = "TITLE";
    private static final String TAG_TRENDTALK_IMAGE1 = "IMAGE1";
    private static final String TAG_TRENDTALK_TEXT1 = "TEXT1";
    private static final String TAG_TRENDTALK_IMAGE2 = "IMAGE2";
    private static final String TAG_TRENDTALK_TEXT2 = "TEXT2";
    private static final String TAG_TRENDTALK_SCRAPPED = "SCRAP";
    
    private static final String TAG_TREND_COUNT = "TREND_LIST_COUNT";
    
    // XML Data to Object List, Object Temporary
    private TrendTalk mTrendTalk;
    private int mTrendTalkListCount;
    private ArrayList<TrendTalk> mTrendTalkList = new ArrayList<TrendTalk>();

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may split one element's text across several calls, so chunks are appended until the
        // end tag.
        buffer.append(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        if (TAG_STATUS.equals(localName)) {
            mParseMode = ParseMode.STATUS;
        } else if (TAG_TREND.equals(localName)) {
            mParseMode = ParseMode.TREND;
            // A new object for each TREND, so every list entry is a distinct instance.
            mTrendTalk = new TrendTalk();
        } else if (TAG_TREND_COUNT.equals(localName)) {
            mParseMode = ParseMode.TREND_COUNT;
        }

        // Remembered so processBuffer can tell which field the buffered text fills.
        mCurTagName = localName;
        buffer.setLength(0);
    }

    private void processBuffer() {
        String value = buffer.toString();

        switch (mParseMode) {
        case ParseMode.STATUS:
            if (TAG_STATUS_COMMAND.equals(mCurTagName)) {
                command = value;
            } else if (TAG_STATUS_ERROR_CODE.equals(mCurTagName)) {
                errorCode = value;
            } else if (TAG_STATUS_ERROR_MSG.equals(mCurTagName)) {
                errorMessage = value;
            }
            break;
        case ParseMode.TREND:
            if (TAG_TRENDTALK_IDX.equals(mCurTagName)) {
                mTrendTalk.idx = Integer.parseInt(value);
                // Takes the TREND_LIST_COUNT value already parsed, so that tag must come before
                // the trends for listcount to be set; otherwise it gets 0.
                mTrendTalk.listcount = mTrendTalkListCount;
            } else if (TAG_TRENDTALK_ID.equals(mCurTagName)) {
                mTrendTalk.userid = value;
            } else if (TAG_TRENDTALK_MID.equals(mCurTagName)) {
            	// MID is parsed as a number, so non-numeric or empty text throws
            	// NumberFormatException out of the callback, as IDX and the list count do.
            	mTrendTalk.mid = Integer.parseInt(value);
            } else if (TAG_TRENDTALK_REGDATE.equals(mCurTagName)) {
                mTrendTalk.regdate = value;
            } else if (TAG_TRENDTALK_MODDATE.equals(mCurTagName)) {
                mTrendTalk.moddate = value;
            } else if (TAG_TRENDTALK_THUMB.equals(mCurTagName)) {
            	mTrendTalk.thumb = value;
            } else if (TAG_TRENDTALK_TITLE.equals(mCurTagName)) {
            	mTrendTalk.title = value;
            } else if (TAG_TRENDTALK_IMAGE1.equals(mCurTagName)) {
            	mTrendTalk.image1 = value;
            } else if (TAG_TRENDTALK_TEXT1.equals(mCurTagName)) {
                mTrendTalk.text1 = value;
            } else if (TAG_TRENDTALK_IMAGE2.equals(mCurTagName)) {
            	mTrendTalk.image2 = value;
            } else if (TAG_TRENDTALK_TEXT2.equals(mCurTagName)) {
                mTrendTalk.text2 = value;
            } else if (TAG_TRENDTALK_SCRAPPED.equals(mCurTagName)) {
                // Boolean.parseBoolean returns true only for "true" in any letter case; any other
                // text, including empty text, gives false.
                mTrendTalk.scrapped = Boolean.parseBoolean(value);
            }
            break;
        case ParseMode.TREND_COUNT:
            if (TAG_TREND_COUNT.equals(mCurTagName)) {
            	mTrendTalkListCount = Integer.parseInt(value);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Runs before the tag-specific step, so the last child's value is stored before the
        // TrendTalk is added.
        processBuffer();

        if (TAG_STATUS.equals(localName)) {
            Log.i(TAG, "Completed Parsing STATUS Tag [Command=" + command +
                    "; ErrorCode=" + errorCode +
                    "; ErrorMessage=" + errorMessage + "]");
        } else if (TAG_TREND.equals(localName)) {
        	// Adds the same object that processBuffer filled; the next TREND start replaces the
        	// reference with a new one.
        	mTrendTalkList.add(mTrendTalk);        	
        } 
        // The buffer still holds this child's text plus trailing whitespace when the parent
        // closes. Clearing the name stops processBuffer from assigning that text to the child's
        // field again.
        mCurTagName = null;
    }

    private String command;
    private String errorCode;
    private String errorMessage;

	public int getmTrendTalkListCount() {
		return mTrendTalkListCount;
	}

	public ArrayList<TrendTalk> getmTrendTalkList() {
		// Returns the handler's own list rather than a copy, so changes made by callers affect it.
		return mTrendTalkList;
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
