/*
 * Parses a server XML reply with SAX into three parts: a STATUS block (command, error code, error
 * message), a MARKET_LIST_COUNT number, and a list of Market items, one per MARKET element.
 * characters() appends text to a shared buffer. startElement() picks the parse mode from container
 * tags, remembers the current tag and clears the buffer. endElement() hands the buffered text to
 * processBuffer(), which stores it in the field chosen by mode and tag name. A finished MARKET
 * gets its image map and is appended to the list, which the getters expose once parsing ends.
 */
package kr.co.dortadex.fringej.sax;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.dortadex.fringej.model.Market;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.util.UtilsFormat_ToClient;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MarketXMLHandler extends DefaultHandler {
	
	private static final String TAG = "MarketXMLHandler";
	
	private String command;
	private String errorCode;
	private String errorMessage;
	private static final String TAG_STATUS = "STATUS";
	private static final String TAG_STATUS_COMMAND = "COMMAND";
	private static final String TAG_STATUS_ERROR_CODE = "ERROR_CODE";
	private static final String TAG_STATUS_ERROR_MSG = "ERROR_MSG";
	private static final String TAG_MARKET_LIST_COUNT = "MARKET_LIST_COUNT";
	/**
	 * Count read from MARKET_LIST_COUNT; it stays 0 until that element ends, and each Market
	 * copies whatever value it holds at the moment its IDX is read.
	 */
	private int mMarketListCount;
	private static final String TAG_MARKET_LIST = "MARKET";
	private static final String TAG_MARKET_IDX = "IDX";
	private static final String TAG_MARKET_MID = "MID";
	private static final String TAG_MARKET_SCRAP_CNT = "SCRAP_CNT";
	private static final String TAG_MARKET_POWERED = "POWERED";
	private static final String TAG_MARKET_UPIC = "UPIC";
	private static final String TAG_MARKET_CATE = "CATE";
	private static final String TAG_MARKET_THUMB = "THUMB";
	private static final String TAG_MARKET_REGDATE = "REGDATE";
	private static final String TAG_MARKET_MODDATE = "MODDATE";
	private static final String TAG_MARKET_ID = "ID";
	private static final String TAG_MARKET_NICKNAME = "NICK";
	private static final String TAG_MARKET_USED = "USED";
	private static final String TAG_MARKET_IMAGE1 = "IMAGE1";
	private static final String TAG_MARKET_IMAGE2 = "IMAGE2";
	private static final String TAG_MARKET_IMAGE3 = "IMAGE3";
	private static final String TAG_MARKET_IMAGE4 = "IMAGE4";
	private static final String TAG_MARKET_DESCRIPTION = "DESCRIPTION";
	private static final String TAG_MARKET_USRMOD = "USRMOD";
	private static final String TAG_MARKET_LEVEL = "LEVEL";
	private static final String TAG_MARKET_POINT = "POINT";
	private static final String TAG_MARKET_SCRAPPED = "SCRAP";
	private static final String TAG_MARKET_COMMENT_COUNT = "COMMENT_COUNT";
	private static final String TAG_MARKET_AMOUNT = "PRICE";
	private static final String TAG_MARKET_TITLE = "TITLE";
	private static final String TAG_MARKET_CONTACT = "CONTACT";
	
	
	/**
	 * Plain int constants for mParseMode; the mode is set only when a container tag starts and
	 * stays in force for all child tags until another container starts.
	 */
	public static class ParseMode {
		public static final int STATUS = 0;
		public static final int MARKET_LIST = 1;
		public static final int MARKET_LIST_COUNT = 2;

	}
	
	/**
	 * Starts as STATUS (0), so text tags seen before any container are matched against the STATUS
	 * child names.
	 */
	private int mParseMode = 0;
	/**
	 * Name of the innermost open element; it is reset to null at every end tag, so text that
	 * follows a closed child, up to the parent's end, matches no field.
	 */
	private String mCurTagName;
	/**
	 * SAX may split one text node across several characters() calls, so the pieces are joined here
	 * and read only at the end tag.
	 */
	private StringBuffer buffer = new StringBuffer();
	
	private Market mMarket;
	/**
	 * Holds IMAGE1..IMAGE4 of the current MARKET under keys 0..3; a fresh map is created at each
	 * MARKET start.
	 */
	private Map<Integer, String> mMarketImageMap;
	/**
	 * Grows over the whole parse and is never cleared, so parsing a second document with the same
	 * handler appends to the earlier results.
	 */
	private ArrayList<Market> mMarketList = new ArrayList<Market>();
	
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		buffer.append(ch, start, length);
	}
	
	/**
	 * Clearing the buffer at each start drops the whitespace between elements, so a leaf element's
	 * end tag sees only its own text.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		Utils.Log("localName = " + localName);
		
		if(TAG_STATUS.equals(localName))
		{
			mParseMode = ParseMode.STATUS;
		}
		else if(TAG_MARKET_LIST.equals(localName))
		{
			mParseMode = ParseMode.MARKET_LIST;
			// Each MARKET start replaces the current item; fields absent from the XML keep
			// whatever defaults Market gives them.
			mMarket = new Market();
			mMarketImageMap = new HashMap<Integer, String>();
		}
		else if(TAG_MARKET_LIST_COUNT.equals(localName))
		{
			mParseMode = ParseMode.MARKET_LIST_COUNT;
		}
		
		mCurTagName = localName;
		
		buffer.setLength(0);

	}
	
	// Stores the text collected for the current tag according to the section being parsed
	private void processBuffer() {
		String bufferString = buffer.toString();
		
		switch (mParseMode) {
		case ParseMode.STATUS:
			if(TAG_STATUS_COMMAND.equals(mCurTagName))
			{
				command = bufferString;
			}
			else if(TAG_STATUS_ERROR_CODE.equals(mCurTagName))
			{
				errorCode = bufferString;
			}
			else if(TAG_STATUS_ERROR_MSG.equals(mCurTagName))
			{
				errorMessage = bufferString;
			}
			break;
		case ParseMode.MARKET_LIST:
			if(TAG_MARKET_IDX.equals(mCurTagName))
			{
				// parseInt throws NumberFormatException on empty or non-numeric text and nothing
				// here catches it, so it propagates out of endElement and out of the parse;
				// SCRAP_CNT and COMMENT_COUNT behave the same.
				mMarket.idx = Integer.parseInt(bufferString);
				// If MARKET_LIST_COUNT appears after a MARKET in the document, that item's
				// listcount stays 0.
				mMarket.listcount = mMarketListCount;
					
			}
			else if(TAG_MARKET_MID.equals(mCurTagName))
			{
				mMarket.mid = bufferString;
			}
			else if(TAG_MARKET_SCRAP_CNT.equals(mCurTagName))
			{
				mMarket.scrap_count = Integer.parseInt(bufferString);
			}
			else if(TAG_MARKET_POWERED.equals(mCurTagName))
			{
				// Each comma-separated piece is parsed on its own and bad pieces are only logged:
				// "3,,5" adds 3 and 5 and skips the empty piece, while an empty POWERED gives one
				// empty piece and adds nothing.
				String[] tempStrs = bufferString.split(",");
				for(int i = 0 ; i < tempStrs.length ; i ++)
				{
					try
					{
						mMarket.powered.add(Integer.parseInt(tempStrs[i]));
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
			}
			else if(TAG_MARKET_UPIC.equals(mCurTagName))
			{
				mMarket.mem_pic = bufferString;
			}
			else if(TAG_MARKET_CATE.equals(mCurTagName))
			{
				mMarket.cate = bufferString;
			}
			else if(TAG_MARKET_THUMB.equals(mCurTagName))
			{
				mMarket.thumb = bufferString;
			}
			else if(TAG_MARKET_REGDATE.equals(mCurTagName))
			{
				mMarket.regdate = bufferString;
			}
			else if(TAG_MARKET_MODDATE.equals(mCurTagName))
			{
				mMarket.moddate = bufferString;
			}
			else if(TAG_MARKET_ID.equals(mCurTagName))
			{
				mMarket.userid = bufferString;
			}
			else if(TAG_MARKET_NICKNAME.equals(mCurTagName))
			{
				mMarket.usernickname = bufferString;
			}
			else if(TAG_MARKET_USED.equals(mCurTagName))
			{
				mMarket.used = bufferString;
			}
			else if(TAG_MARKET_IMAGE1.equals(mCurTagName))
			{
				// Keys are zero-based slots, so IMAGE3 alone lands at key 2; a repeated IMAGE tag
				// overwrites its slot.
				mMarketImageMap.put(0, bufferString);
			}
			else if(TAG_MARKET_IMAGE2.equals(mCurTagName))
			{
				mMarketImageMap.put(1, bufferString);
			}
			else if(TAG_MARKET_IMAGE3.equals(mCurTagName))
			{
				mMarketImageMap.put(2, bufferString);
			}
			else if(TAG_MARKET_IMAGE4.equals(mCurTagName))
			{
				mMarketImageMap.put(3, bufferString);
			}
			else if(TAG_MARKET_DESCRIPTION.equals(mCurTagName))
			{
				mMarket.description = bufferString;
			}
			else if(TAG_MARKET_USRMOD.equals(mCurTagName))
			{
				mMarket.usrmod = bufferString;
			}
			else if(TAG_MARKET_LEVEL.equals(mCurTagName))
			{
				mMarket.level = bufferString;
			}
			else if(TAG_MARKET_POINT.equals(mCurTagName))
			{
				mMarket.point = bufferString;
			}
			else if(TAG_MARKET_SCRAPPED.equals(mCurTagName))
			{
				mMarket.scrapped = UtilsFormat_ToClient.getScrap(bufferString);
			}
			else if(TAG_MARKET_COMMENT_COUNT.equals(mCurTagName))
			{
				mMarket.commentcount = Integer.parseInt(bufferString);
			}
			else if(TAG_MARKET_AMOUNT.equals(mCurTagName))
			{
				mMarket.amount = bufferString;
			}
			else if(TAG_MARKET_TITLE.equals(mCurTagName))
			{
				mMarket.title = bufferString;
			}
			else if(TAG_MARKET_CONTACT.equals(mCurTagName))
			{
				mMarket.contact = bufferString;
			}
			break;
		case ParseMode.MARKET_LIST_COUNT:
			if(TAG_MARKET_LIST_COUNT.equals(mCurTagName))
			{
				mMarketListCount = Integer.parseInt(bufferString);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Runs for every end tag, container ends included; by then mCurTagName is null from the
		// last child's end (or the container's own name if it had no children), so container ends
		// store nothing.
		processBuffer();
		if (TAG_STATUS.equals(localName)) {
			Log.i(TAG, "Completed Parsing STATUS Tag [Command="+command+"; ErrorCode="+errorCode+"; ErrorMessage="+errorMessage+"]");
		} else if (TAG_MARKET_LIST.equals(localName)) {
			// The count is the map size, not the highest slot: IMAGE1 and IMAGE3 give
			// imagelistcount 2 even though key 2 is in use.
			mMarket.setImageMap(mMarketImageMap);
			mMarket.imagelistcount = mMarket.getImageMap().size();
			mMarketList.add(mMarket);
		}
		mCurTagName = null;
	}

	public int getmMarketListCount() {
		return mMarketListCount;
	}
	/**
	 * Returns the handler's own list rather than a copy; it is complete only after every MARKET
	 * end tag has been handled.
	 */
	public ArrayList<Market> getmMarketList() {
		return mMarketList;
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
