/*
 * Turns an XML reply into a status block (command, error code, error message) and a list of
 * Fashionwall items, acting as a SAX handler. The parser calls startElement, characters and
 * endElement in document order. Start tags of STATUS, FASHION and FASHION_LIST_COUNT switch
 * mParseMode, and every start tag empties the shared text buffer. At each end tag processBuffer
 * routes the gathered text into a field chosen by the mode and the current tag name. A FASHION
 * start creates a fresh item and its end appends it. FASHION_LIST_COUNT must come before the
 * items, because the count is copied into each item only as its IDX is read.
 */
package kr.co.dortadex.fringej.sax;

import android.util.Log;

import java.util.ArrayList;

import kr.co.dortadex.fringej.model.Comment;
import kr.co.dortadex.fringej.model.Fashionwall;
import kr.co.dortadex.fringej.util.UtilsFormat_ToClient;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Status값과 Fashionwall 목록을 수신하기 위해 SAX Parser의 DefaultHandler를 상속받은
 * FashionwallXMLHandler클래스
 */

public class FashionwallXMLHandler extends DefaultHandler {
	private static final String TAG = "FashionwallXMLHandler";

	// TAG read
	private static final String TAG_STATUS = "STATUS";
	private static final String TAG_STATUS_COMMAND = "COMMAND";
	private static final String TAG_STATUS_ERROR_CODE = "ERROR_CODE";
	private static final String TAG_STATUS_ERROR_MSG = "ERROR_MSG";
	/**
	 * Tags are compared by whole local name, so IDX and ID never match each other; IDX fills idx
	 * and ID fills userid.
	 */
	private static final String TAG_FASHIONWALL_IDX = "IDX";
	private static final String TAG_FASHIONWALL_MID = "MID";
	private static final String TAG_FASHIONWALL_NICKNAME = "NICK";
	private static final String TAG_FASHIONWALL_POWERED = "POWERED";
	private static final String TAG_FASHIONWALL_ABIL_TYPE = "ABIL_TYPE";
	private static final String TAG_FASHIONWALL_ABILITY = "ABILITY";
	private static final String TAG_FASHIONWALL_MEMPIC = "UPIC";

	private static final String TAG_FASHIONWALL_IMAGE = "IMAGE";
	private static final String TAG_FASHIONWALL_THUMB = "THUMB";
	private static final String TAG_FASHIONWALL_ID = "ID";
	private static final String TAG_FASHIONWALL_REGDATE = "REGDATE";
	private static final String TAG_FASHIONWALL_SHORTURL = "SHORTURL";
	private static final String TAG_FASHIONWALL_MODDATE = "MODDATE";
	private static final String TAG_FASHIONWALL_USRMOD = "USRMOD";
	private static final String TAG_FASHIONWALL_DESCRIPTION = "DESCRIPTION";
	private static final String TAG_FASHIONWALL_LEVEL = "LEVEL";
	private static final String TAG_FASHIONWALL_POINT = "POINT";
	private static final String TAG_FASHIONWALL_SCRAP_CNT = "SCRAP_CNT";
	private static final String TAG_FASHIONWALL_COMMENT_COUNT = "COMMENT_COUNT";
	private static final String TAG_FASHIONWALL_SCRAPPED = "SCRAP";
	/**
	 * Opening this element starts a new Fashionwall in FASHIONWALL mode, and closing it appends
	 * that item to mFashionwallList.
	 */
	private static String TAG_FASHIONWALL_LIST = "FASHION";
	private static String TAG_FASHIONWALL_LIST_COUNT = "FASHION_LIST_COUNT";

	/**
	 * The mode persists across child elements, so STATUS children such as COMMAND are only
	 * recognised after a STATUS start tag, and item fields only after a FASHION start.
	 */
	public static class ParseMode {
		public static final int STATUS = 0;
		public static final int FASHIONWALL = 1;
		public static final int FASHIONWALL_COUNT = 2;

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
	 * Stays 0 until FASHION_LIST_COUNT is parsed; any items whose IDX comes earlier keep listcount
	 * 0.
	 */
	private int mFashionwallListCount;
	private ArrayList<Fashionwall> mFashionwallList = new ArrayList<Fashionwall>();
	/**
	 * The item currently being filled; it is null until the first FASHION start tag.
	 */
	private Fashionwall mFashionwall;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text for one element can arrive over several calls, so it is appended and only read at
		// the end tag.
		buffer.append(ch, start, length);
	}

	// XML 요소가 시작될 때 호출
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (TAG_STATUS.equals(localName)) {
			mParseMode = ParseMode.STATUS;
		} else if (TAG_FASHIONWALL_LIST.equals(localName)) {
			mParseMode = ParseMode.FASHIONWALL;
			mFashionwall = new Fashionwall();
		} else if (TAG_FASHIONWALL_LIST_COUNT.equals(localName)) {
			mParseMode = ParseMode.FASHIONWALL_COUNT;
		}
		
		mCurTagName = localName;
		// Emptying the buffer here means a leaf's end tag sees only the leaf's text, not text left
		// over from siblings or parents.
		buffer.setLength(0);
	}

	// XML 요소가 끝날 때 호출
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		processBuffer();

		if (TAG_STATUS.equals(localName)) {
			Log.i(TAG, "Completed Parsing " + TAG_STATUS + " Tag " + "[Command=" + command + "; ErrorCode=" + errorCode + "; ErrorMessage=" + errorMessage + "]");
		} else if (TAG_FASHIONWALL_LIST.equals(localName)) {
			mFashionwallList.add(mFashionwall);
		}

		// Clearing the tag name makes the end of a container such as FASHION match no field in
		// processBuffer, so trailing whitespace between tags is discarded.
		mCurTagName = null;
	}

	// TagName별 buffer 처리
	private void processBuffer() {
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
		case ParseMode.FASHIONWALL:
			if (TAG_FASHIONWALL_IDX.equals(mCurTagName)) {

				// parseInt throws NumberFormatException on empty or non-numeric text. It is not
				// caught here, so the exception ends the parse; the same holds for ABIL_TYPE,
				// SCRAP_CNT, COMMENT_COUNT and the list count.
				mFashionwall.idx = Integer.parseInt(contents);
				mFashionwall.listcount = mFashionwallListCount;

			} else if (TAG_FASHIONWALL_MID.equals(mCurTagName)) {
				mFashionwall.mid = contents;
			} else if (TAG_FASHIONWALL_NICKNAME.equals(mCurTagName)) {
				mFashionwall.usernickname = contents;
			} else if (TAG_FASHIONWALL_ID.equals(mCurTagName)) {
				mFashionwall.userid = contents;
			} else if (TAG_FASHIONWALL_POWERED.equals(mCurTagName)) {
				// Each comma-separated piece is parsed on its own: "1,2,a" adds 1 and 2, and "a"
				// is printed and skipped, so one bad piece does not lose the others.
				String powered[] = contents.split(",");
				for (int i = 0; i < powered.length; i++) {
					try {
						mFashionwall.powered.add(Integer.parseInt(powered[i]));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			} else if (TAG_FASHIONWALL_ABIL_TYPE.equals(mCurTagName)) {
				mFashionwall.abil_type = Integer.parseInt(contents);
			} else if (TAG_FASHIONWALL_ABILITY.equals(mCurTagName)) {
				// Same splitting rule as POWERED, filling abilityList; an empty value adds
				// nothing, because the single empty piece fails to parse.
				String abilitys[] = contents.split(",");
				for (int i = 0; i < abilitys.length; i++) {
					try {
						mFashionwall.abilityList.add(Integer
								.parseInt(abilitys[i].trim()));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			} else if (TAG_FASHIONWALL_MEMPIC.equals(mCurTagName)) {
				mFashionwall.mem_pic = contents;
			} else if (TAG_FASHIONWALL_THUMB.equals(mCurTagName)) {
				mFashionwall.thumb = contents;
			} else if (TAG_FASHIONWALL_IMAGE.equals(mCurTagName)) {
				mFashionwall.image = contents;
			} else if (TAG_FASHIONWALL_SCRAP_CNT.equals(mCurTagName)) {
				mFashionwall.scrap_count = Integer.parseInt(contents);
			} else if (TAG_FASHIONWALL_SHORTURL.equals(mCurTagName)) {
				mFashionwall.shorturl = contents;
			} else if (TAG_FASHIONWALL_DESCRIPTION.equals(mCurTagName)) {
				mFashionwall.description = contents;
			} else if (TAG_FASHIONWALL_REGDATE.equals(mCurTagName)) {
				mFashionwall.regdate = contents;
			} else if (TAG_FASHIONWALL_MODDATE.equals(mCurTagName)) {
				mFashionwall.moddate = contents;
			} else if (TAG_FASHIONWALL_USRMOD.equals(mCurTagName)) {
				mFashionwall.usrmod = contents;
			} else if (TAG_FASHIONWALL_LEVEL.equals(mCurTagName)) {
				mFashionwall.level = contents;
			} else if (TAG_FASHIONWALL_POINT.equals(mCurTagName)) {
				mFashionwall.point = contents;
			} else if (TAG_FASHIONWALL_SCRAPPED.equals(mCurTagName)) {
				// Conversion of the SCRAP text into the scrapped field is left entirely to
				// UtilsFormat_ToClient.getScrap.
				mFashionwall.scrapped = UtilsFormat_ToClient.getScrap(contents);
			} else if (TAG_FASHIONWALL_COMMENT_COUNT.equals(mCurTagName)) {
				mFashionwall.commentcount = Integer.parseInt(contents);
			}
			break;
		case ParseMode.FASHIONWALL_COUNT:
			if (TAG_FASHIONWALL_LIST_COUNT.equals(mCurTagName)) {
				// Only read when FASHION_LIST_COUNT is both the mode-setting tag and the current
				// tag, so the count comes from that element's own text.
				mFashionwallListCount = Integer.parseInt(contents);
			}
			break;
		}
	}

	public int getmFashionwallListCount() {
		return mFashionwallListCount;
	}

	/**
	 * Returns the live list, not a copy; it is never cleared, so a reused handler keeps earlier
	 * items.
	 */
	public ArrayList<Fashionwall> getmFashionwallList() {
		return mFashionwallList;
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
