/*
 * Collects a status block and a list of Freewall items from an XML reply, acting as a SAX handler.
 * Start tags of STATUS, SNAP and SNAP_LIST_COUNT set mParseMode, every start tag empties the text
 * buffer, characters appends text, and each end tag runs processBuffer to store that text in a
 * field chosen by mode and current tag. A SNAP element brackets one item: a new Freewall at its
 * start, appended to the list at its end. The snap count is copied into each item when its IDX is
 * read, so SNAP_LIST_COUNT must come earlier in the document to reach the items.
 */
package kr.co.dortadex.fringej.sax;

import android.util.Log;

import java.util.ArrayList;

import kr.co.dortadex.fringej.model.Comment;
import kr.co.dortadex.fringej.model.Freewall;
import kr.co.dortadex.fringej.util.UtilsFormat_ToClient;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Status값과 Freewall 목록을 수신하기 위해 SAX Parser의 DefaultHandler를 상속받은
 * FreewallXMLHandler클래스
 */

public class FreewallXMLHandler extends DefaultHandler {
	private static final String TAG = "FreewallXMLHandler";

	// TAG read
	private static final String TAG_STATUS = "STATUS";
	private static final String TAG_STATUS_COMMAND = "COMMAND";
	private static final String TAG_STATUS_ERROR_CODE = "ERROR_CODE";
	private static final String TAG_STATUS_ERROR_MSG = "ERROR_MSG";
	private static final String TAG_FREEWALL_IDX = "IDX";
	private static final String TAG_FREEWALL_MID = "MID";
	private static final String TAG_FREEWALL_NICKNAME = "NICK";
	private static final String TAG_FREEWALL_POWERED = "POWERED";

	private static final String TAG_FREEWALL_MEMPIC = "UPIC";

	private static final String TAG_FREEWALL_IMAGE = "IMAGE";
	private static final String TAG_FREEWALL_THUMB = "THUMB";
	private static final String TAG_FREEWALL_ID = "ID";
	private static final String TAG_FREEWALL_REGDATE = "REGDATE";
	private static final String TAG_FREEWALL_SHORTURL = "SHORTURL";
	private static final String TAG_FREEWALL_MODDATE = "MODDATE";
	private static final String TAG_FREEWALL_USRMOD = "USRMOD";
	private static final String TAG_FREEWALL_DESCRIPTION = "DESCRIPTION";
	private static final String TAG_FREEWALL_LEVEL = "LEVEL";
	private static final String TAG_FREEWALL_POINT = "POINT";

	private static final String TAG_FREEWALL_SCRAP_CNT = "SCRAP_CNT";
	private static final String TAG_FREEWALL_COMMENT_COUNT = "COMMENT_COUNT";
	private static final String TAG_FREEWALL_SCRAPPED = "SCRAP";
	/**
	 * Start of SNAP creates the next Freewall and switches to FREEWALL mode; its end adds that
	 * item to mFreewallList.
	 */
	private static String TAG_FREEWALL_LIST = "SNAP";
	private static String TAG_FREEWALL_LIST_COUNT = "SNAP_LIST_COUNT";

	/**
	 * A mode lasts until another container start tag changes it, so a leaf tag is read under
	 * whichever container opened last.
	 */
	public static class ParseMode {
		public static final int STATUS = 0;
		public static final int FREEWALL = 1;
		public static final int FREEWALL_COUNT = 2;

	}

	private int mParseMode = ParseMode.STATUS;

	// Variable
	private String command;
	private String errorCode;
	private String errorMessage;

	// 현재 태그 이름을 저장하기 위해 사용
	private String mCurTagName;

	private Comment mComment;
	// 태그 내용을 모으기 위한 버퍼
	private StringBuffer buffer = new StringBuffer();

	/**
	 * Default 0, copied into each item at its IDX, so items before SNAP_LIST_COUNT in the document
	 * carry 0.
	 */
	private int mFreewallListCount;
	private ArrayList<Freewall> mFreewallList = new ArrayList<Freewall>();
	/**
	 * Null until the first SNAP start tag; each SNAP element overwrites it with a new object.
	 */
	private Freewall mFreewall;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// One element's text may come in several chunks, so chunks are appended and only read at
		// the end tag.
		buffer.append(ch, start, length);
	}

	// XML 요소가 시작될 때 호출
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (TAG_STATUS.equals(localName)) {
			mParseMode = ParseMode.STATUS;
		} else if (TAG_FREEWALL_LIST.equals(localName)) {
			mParseMode = ParseMode.FREEWALL;
			mFreewall = new Freewall();
		} else if (TAG_FREEWALL_LIST_COUNT.equals(localName)) {
			mParseMode = ParseMode.FREEWALL_COUNT;
		}
		
		// The buffer is emptied on each start tag, so a leaf's end tag sees only that leaf's text.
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
		} else if (TAG_FREEWALL_LIST.equals(localName)) {
			mFreewallList.add(mFreewall);
		}

		// With the name cleared, a container's end tag such as SNAP matches no field, and the
		// whitespace gathered since its last child is not stored anywhere.
		mCurTagName = null;
	}

	// TagName별 buffer 처리
	private void processBuffer() {
		// Values are kept as received, untrimmed.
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
		case ParseMode.FREEWALL:
			if (TAG_FREEWALL_IDX.equals(mCurTagName)) {

				// Empty or non-numeric IDX text makes parseInt throw NumberFormatException, which
				// is not caught and stops the parse; SCRAP_CNT, COMMENT_COUNT and SNAP_LIST_COUNT
				// behave the same.
				mFreewall.idx = Integer.parseInt(contents);
				mFreewall.listcount = mFreewallListCount;

			} else if (TAG_FREEWALL_MID.equals(mCurTagName)) {
				mFreewall.mid = contents;
			} else if (TAG_FREEWALL_NICKNAME.equals(mCurTagName)) {
				mFreewall.usernickname = contents;
			} else if (TAG_FREEWALL_ID.equals(mCurTagName)) {
				// Names are matched whole, so ID fills userid and never collides with IDX.
				mFreewall.userid = contents;
			} else if (TAG_FREEWALL_POWERED.equals(mCurTagName)) {
				// Pieces are parsed one at a time: "4,,9" adds 4 and 9, and the empty middle piece
				// is printed and skipped.
				String powered[] = contents.split(",");
				for (int i = 0; i < powered.length; i++) {
					try {
						mFreewall.powered.add(Integer.parseInt(powered[i]));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			} else if (TAG_FREEWALL_MEMPIC.equals(mCurTagName)) {
				mFreewall.mem_pic = contents;
			} else if (TAG_FREEWALL_THUMB.equals(mCurTagName)) {
				mFreewall.thumb = contents;
			} else if (TAG_FREEWALL_IMAGE.equals(mCurTagName)) {
				mFreewall.image = contents;
			} else if (TAG_FREEWALL_SCRAP_CNT.equals(mCurTagName)) {
				mFreewall.scrap_count = Integer.parseInt(contents);
			} else if (TAG_FREEWALL_SHORTURL.equals(mCurTagName)) {
				mFreewall.shorturl = contents;
			} else if (TAG_FREEWALL_DESCRIPTION.equals(mCurTagName)) {
				mFreewall.description = contents;
			} else if (TAG_FREEWALL_REGDATE.equals(mCurTagName)) {
				mFreewall.regdate = contents;
			} else if (TAG_FREEWALL_MODDATE.equals(mCurTagName)) {
				mFreewall.moddate = contents;
			} else if (TAG_FREEWALL_USRMOD.equals(mCurTagName)) {
				mFreewall.usrmod = contents;
			} else if (TAG_FREEWALL_LEVEL.equals(mCurTagName)) {
				mFreewall.level = contents;
			} else if (TAG_FREEWALL_POINT.equals(mCurTagName)) {
				mFreewall.point = contents;
			} else if (TAG_FREEWALL_SCRAPPED.equals(mCurTagName)) {
				// How the SCRAP text becomes scrapped is decided by UtilsFormat_ToClient.getScrap.
				mFreewall.scrapped = UtilsFormat_ToClient.getScrap(contents);
			} else if (TAG_FREEWALL_COMMENT_COUNT.equals(mCurTagName)) {
				mFreewall.commentcount = Integer.parseInt(contents);
			}
			break;
		case ParseMode.FREEWALL_COUNT:
			if (TAG_FREEWALL_LIST_COUNT.equals(mCurTagName)) {
				mFreewallListCount = Integer.parseInt(contents);
			}
			break;
		}
	}

	public int getmFreewallListCount() {
		return mFreewallListCount;
	}

	/**
	 * Returns the handler's own list; nothing clears it, so reusing the instance appends new items
	 * after old ones.
	 */
	public ArrayList<Freewall> getmFreewallList() {
		return mFreewallList;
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
