/*
 * Builds a list of Comment objects and a status block from an XML reply, acting as a SAX handler
 * that the parser calls back in document order. startElement picks a parse mode from container
 * tags and empties the text buffer, characters gathers text, and endElement passes that text to
 * processBuffer, which stores it by mode and current tag name. The count elements are kept in
 * fields and copied into each comment when its IDX arrives, so they must come before the comments.
 * Results stay in the instance and are read through the getters once parsing is over.
 */
package kr.co.dortadex.fringej.sax;

import android.util.Log;

import java.util.ArrayList;

import kr.co.dortadex.fringej.model.Comment;
import kr.co.dortadex.fringej.util.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CommentXMLHandler extends DefaultHandler {
	private static final String TAG = "CommentXMLHandler";

	// TAG read
	private static final String TAG_STATUS = "STATUS";
	private static final String TAG_STATUS_COMMAND = "COMMAND";
	private static final String TAG_STATUS_ERROR_CODE = "ERROR_CODE";
	private static final String TAG_STATUS_ERROR_MSG = "ERROR_MSG";
	private static final String TAG_COMMENT_IDX = "IDX";
	private static final String TAG_COMMENT_UID = "UID";
	private static final String TAG_COMMENT_NICKNAME = "NICK";
	private static final String TAG_COMMENT_LEVEL = "LEVEL";
	private static final String TAG_COMMENT_PIC = "PIC";
	private static final String TAG_COMMENT_MID = "MID";
	private static final String TAG_COMMENT_DESCRIPTION = "TEXT";
	private static final String TAG_COMMENT_POWERED = "POWERED";
	private static final String TAG_COMMENT_REGDATE = "REGDATE";
	private static final String TAG_COMMENT_LIST = "COMMENT";
	private static final String TAG_COMMENT_LIST_COUNT = "COMT_LIST_COUNT";	
	private static final String TAG_TOTAL_LIST_COUNT = "TOTAL_COMT_LIST_COUNT";
	
	/**
	 * Int constants for mParseMode; a mode stays in force until another container start tag
	 * replaces it, so child tags such as IDX are read under the last container opened.
	 */
	public static class ParseMode {
		public static final int STATUS = 0;
		public static final int COMMENT_LIST = 1;
		public static final int COMMENT_LIST_COUNT = 2;
		public static final int TOTAL_LIST_COUNT = 3;
	}

	private int mParseMode = ParseMode.STATUS;

	// Variable
	private String command;
	private String errorCode;
	private String errorMessage;
	
	// 현재 태그 이름을 저장하기 위해 사용
    private String mCurTagName;

	// 태그 내용을 모으기 위한 버퍼
	private StringBuffer buffer = new StringBuffer();

	/**
	 * Replaced at each COMMENT start tag and added to the list when that tag ends, so every child
	 * value read in between lands on this object.
	 */
	private Comment mComment;

	/**
	 * Both stay 0 until their elements are parsed; they are only read when an IDX is processed.
	 */
	private int mCommentListCount;
	private int mCommentTotalListCount;
	private ArrayList<Comment> mCommentList = new ArrayList<Comment>();

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split one element's text over several calls, so the pieces are appended rather
		// than assigned.
		buffer.append(ch, start, length);
	}

	// XML 요소가 시작될 때 호출
	@Override
	public void startElement(
			String uri,
			String localName,
			String qName,
			Attributes attributes)
				throws SAXException {

		if (TAG_STATUS.equals(localName)) {
			mParseMode = ParseMode.STATUS;
		} else if (TAG_COMMENT_LIST.equals(localName)) {
			mParseMode = ParseMode.COMMENT_LIST;
			mComment = new Comment();
		} else if (TAG_COMMENT_LIST_COUNT.equals(localName)) {
			mParseMode = ParseMode.COMMENT_LIST_COUNT;
		} else if (TAG_TOTAL_LIST_COUNT.equals(localName)) {
			mParseMode = ParseMode.TOTAL_LIST_COUNT;
		}
		
		// Because the buffer is emptied at every start tag, when a leaf element ends the buffer
		// holds only that leaf's own text.
		mCurTagName = localName;
		buffer.setLength(0);
	}

	// XML 요소가 끝날 때 호출
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		processBuffer();

		if (TAG_STATUS.equals(localName)) {
			Log.i(TAG, "Completed Parsing " + TAG_STATUS + " Tag " + "[Command=" + command + "; ErrorCode=" + errorCode + "; ErrorMessage=" + errorMessage + "]");
		} else if (TAG_COMMENT_LIST.equals(localName)) {
			mCommentList.add(mComment);
			Utils.Log("mComment = " + mComment);
		}

		// With the name cleared, the end of an enclosing element matches no tag in processBuffer,
		// so the text gathered since its last child started is dropped instead of overwriting a
		// field.
		mCurTagName = null;
	}

	// TagName별 buffer 처리
	private void processBuffer() {
		// Text is stored exactly as received; nothing trims surrounding whitespace.
		String contents = buffer.toString();

		switch (mParseMode) {
		case ParseMode.STATUS:
			if (TAG_STATUS_COMMAND.equals(mCurTagName)) {
				command = contents;
			} else if (TAG_STATUS_ERROR_CODE.equals(mCurTagName)) {
				errorCode = contents;
			} else if (TAG_STATUS_ERROR_MSG.equals(mCurTagName)) {
				errorMessage = contents;
			}
			break;
		case ParseMode.COMMENT_LIST:
			if (TAG_COMMENT_IDX.equals(mCurTagName)) {
				// A non-numeric IDX makes parseInt throw NumberFormatException, which is not
				// caught and leaves endElement. The two counts are whatever was parsed before this
				// point, or 0 if their elements come later.
				mComment.idx = Integer.parseInt(contents);
				mComment.listcount = mCommentListCount;
				mComment.totallistcount = mCommentTotalListCount;
			} else if (TAG_COMMENT_UID.equals(mCurTagName)) {
				mComment.user_id = contents;
			} else if (TAG_COMMENT_NICKNAME.equals(mCurTagName)) {
				mComment.user_nick = contents;
			} else if (TAG_COMMENT_LEVEL.equals(mCurTagName)) {
				mComment.user_level = contents;
			} else if (TAG_COMMENT_MID.equals(mCurTagName)) {
				mComment.user_mid = contents;
			} else if (TAG_COMMENT_DESCRIPTION.equals(mCurTagName)) {
				mComment.user_description = contents;
			} else if (TAG_COMMENT_PIC.equals(mCurTagName)) {
				mComment.user_pic = contents;
			} else if (TAG_COMMENT_POWERED.equals(mCurTagName)) {
				// For "3,7,x" powered gets 3 and 7, and the bad piece is printed and skipped. An
				// empty value splits into one empty piece that fails to parse, so powered gets
				// nothing.
				String powered[] = contents.split(",");
				for(int i = 0; i < powered.length; i++) {
					try {
						mComment.powered.add(Integer.parseInt(powered[i]));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			} else if (TAG_COMMENT_REGDATE.equals(mCurTagName)) {
				mComment.user_date = contents;
			} 
			break;
		case ParseMode.COMMENT_LIST_COUNT:
			if (TAG_COMMENT_LIST_COUNT.equals(mCurTagName)) {
				// As with IDX, a non-numeric count throws out of the handler.
				mCommentListCount = Integer.parseInt(contents);
			}
			break;
		case ParseMode.TOTAL_LIST_COUNT:
			if (TAG_TOTAL_LIST_COUNT.equals(mCurTagName)) {
				mCommentTotalListCount = Integer.parseInt(contents);
			}
			break;
		}
	}

	/**
	 * Returns the handler's own list. Nothing here clears it, so parsing a second document with
	 * the same instance appends to the first results.
	 */
	public ArrayList<Comment> getmCommentList() {
		return mCommentList;
	}

	public int getmCommentListCount() {
		return mCommentListCount;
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
