/*
 * Turns a server XML reply into a STATUS block (command, error code, error message), a
 * MYCOORDI_LIST_COUNT number and a list of MyCoordi items, one per MYCOORDI element, using SAX
 * callbacks. Text is gathered in a buffer by characters(). startElement() sets the parse mode for
 * container tags, records the tag name and empties the buffer. At each end tag, processBuffer()
 * writes the text into the field picked by mode and tag. A closed MYCOORDI is appended to the list
 * that the getters expose after parsing.
 */
package kr.co.dortadex.fringej.sax;

import android.util.Log;

import java.util.ArrayList;

import kr.co.dortadex.fringej.model.MyCoordi;
import kr.co.dortadex.fringej.util.UtilsFormat_ToClient;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyCoordiXMLHandler extends DefaultHandler {
	
	private static final String TAG = "CoorditipXMLHandler";
	
	private String command;
	private String errorCode;
	private String errorMessage;
	private static final String TAG_STATUS = "STATUS";
	private static final String TAG_STATUS_COMMAND = "COMMAND";
	private static final String TAG_STATUS_ERROR_CODE = "ERROR_CODE";
	private static final String TAG_STATUS_ERROR_MSG = "ERROR_MSG";
	private static final String TAG_MYCOORDI_LIST_COUNT = "MYCOORDI_LIST_COUNT";
	/**
	 * Value of MYCOORDI_LIST_COUNT, 0 until that element closes; items copy it when their IDX is
	 * handled, so the count must come before the MYCOORDI elements to reach them.
	 */
	private int mMyCoordiListCount;
	private static final String TAG_MYCOORDI_LIST = "MYCOORDI";
	private static final String TAG_MYCOORDI_IDX = "IDX";
	private static final String TAG_MYCOORDI_MID = "MID";
	private static final String TAG_MYCOORDI_MEMPIC = "UPIC";
	private static final String TAG_MYCOORDI_NICKNAME = "NICK";
	private static final String TAG_MYCOORDI_ID = "ID";
	private static final String TAG_MYCOORDI_POWERED = "POWERED";
	private static final String TAG_MYCOORDI_IMAGE = "IMAGE";
	private static final String TAG_MYCOORDI_THUMB = "THUMB";
	private static final String TAG_MYCOORDI_SCRAPPED = "SCRAP";
	private static final String TAG_MYCOORDI_SCRAP_CNT = "SCRAP_CNT";
	private static final String TAG_MYCOORDI_SHORTURL = "SHORTURL";
	private static final String TAG_MYCOORDI_DESCRIPTION = "DESCRIPTION";
	private static final String TAG_MYCOORDI_REGDATE = "REGDATE";
	private static final String TAG_MYCOORDI_MODDATE = "MODDATE";
	private static final String TAG_MYCOORDI_USRMOD = "USRMOD";
	private static final String TAG_MYCOORDI_POINT = "POINT";
	private static final String TAG_MYCOORDI_LEVEL = "LEVEL";
	private static final String TAG_MYCOORDI_PARTI = "A_PARTI";
	private static final String TAG_MYCOORDI_COMMENT_COUNT = "COMMENT_COUNT";
	private static final String TAG_MYCOORDI_BEST_RANK = "BEST";
	private static final String TAG_MYCOORDI_POP_AVG = "AVE";
	private static final String TAG_MYCOORDI_PEOPLE = "PEOPLE";
	private static final String TAG_MYCOORDI_TOTAL = "TOT";
	private static final String TAG_MYCOORDI_BEST_DATE = "BESTDATE";
	
	
	
	
	/**
	 * Int constants for mParseMode; only container start tags change the mode, and child tags
	 * inherit whichever mode was set last.
	 */
	public static class ParseMode {
		public static final int STATUS = 0;
		public static final int MYCOORDI = 1;
		public static final int MYCOORDI_COUNT = 2;

	}
	
	/**
	 * Default STATUS (0) applies to any text tags that appear before the first container.
	 */
	private int mParseMode = 0;
	/**
	 * Cleared at every end tag so text after a closed child, up to the parent's end, matches no
	 * field.
	 */
	private String mCurTagName;
	private StringBuffer buffer = new StringBuffer();
	
	private MyCoordi mMyCoordi;
	/**
	 * Never cleared, so results from a second parse with the same handler are appended after the
	 * first.
	 */
	private ArrayList<MyCoordi> mMyCoordiList = new ArrayList<MyCoordi>();
	
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		buffer.append(ch, start, length);
		
	}
	
	/**
	 * Emptying the buffer here means the text read at the next end tag belongs only to the element
	 * just opened, as long as it has no children.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if(TAG_STATUS.equals(localName))
		{
			mParseMode = ParseMode.STATUS;
		}
		else if(TAG_MYCOORDI_LIST.equals(localName))
		{
			mParseMode = ParseMode.MYCOORDI;
			// Each MYCOORDI start begins a new item, and later child tags write into it.
			mMyCoordi = new MyCoordi();
		}
		else if(TAG_MYCOORDI_LIST_COUNT.equals(localName))
		{
			mParseMode = ParseMode.MYCOORDI_COUNT;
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
		case ParseMode.MYCOORDI:
			if(TAG_MYCOORDI_IDX.equals(mCurTagName))
			{
				// parseInt on empty or non-numeric text throws NumberFormatException, which is not
				// caught and ends the parse; SCRAP_CNT, COMMENT_COUNT, PEOPLE, TOT, A_PARTI, AVE
				// and BEST fail the same way.
				mMyCoordi.idx = Integer.parseInt(bufferString);
				mMyCoordi.listcount = mMyCoordiListCount;
			}
			else if(TAG_MYCOORDI_MID.equals(mCurTagName))
			{
				mMyCoordi.mid = bufferString;
			}
			else if(TAG_MYCOORDI_ID.equals(mCurTagName))
			{
				mMyCoordi.userid = bufferString;
			}
			else if(TAG_MYCOORDI_NICKNAME.equals(mCurTagName))
			{
				mMyCoordi.usernickname = bufferString;
			}
			else if(TAG_MYCOORDI_POWERED.equals(mCurTagName))
			{
				// Pieces are parsed one by one and failures are only logged: "7,x,9" adds 7 and 9;
				// an empty POWERED splits into one empty piece and adds nothing.
				String[] tempStr = bufferString.split(",");
				for(int i = 0 ; i < tempStr.length ; i++)
				{
					try
					{
						mMyCoordi.powered.add(Integer.parseInt(tempStr[i]));
					}catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
			}
			else if(TAG_MYCOORDI_MEMPIC.equals(mCurTagName))
			{
				mMyCoordi.mem_pic = bufferString;
			}
			else if(TAG_MYCOORDI_THUMB.equals(mCurTagName))
			{
				mMyCoordi.thumb = bufferString;
			}
			else if(TAG_MYCOORDI_IMAGE.equals(mCurTagName))
			{
				mMyCoordi.image = bufferString;
			}
			else if(TAG_MYCOORDI_SCRAP_CNT.equals(mCurTagName))
			{
				mMyCoordi.scrap_count = Integer.parseInt(bufferString);
			}
			else if(TAG_MYCOORDI_SHORTURL.equals(mCurTagName))
			{
				mMyCoordi.shorturl = bufferString;
			}
			else if(TAG_MYCOORDI_DESCRIPTION.equals(mCurTagName))
			{
				mMyCoordi.description = bufferString;
			}
			else if(TAG_MYCOORDI_REGDATE.equals(mCurTagName))
			{
				mMyCoordi.regdate = bufferString;
			}
			else if(TAG_MYCOORDI_MODDATE.equals(mCurTagName))
			{
				mMyCoordi.moddate = bufferString;
			}
			else if(TAG_MYCOORDI_USRMOD.equals(mCurTagName))
			{
				mMyCoordi.usrmod = bufferString;
			}
			else if(TAG_MYCOORDI_POINT.equals(mCurTagName))
			{
				mMyCoordi.point = bufferString;
			}
			else if(TAG_MYCOORDI_LEVEL.equals(mCurTagName))
			{
				mMyCoordi.level = bufferString;
			}
			else if(TAG_MYCOORDI_COMMENT_COUNT.equals(mCurTagName))
			{
				mMyCoordi.commentcount = Integer.parseInt(bufferString);
			}
			else if(TAG_MYCOORDI_POP_AVG.equals(mCurTagName))
			{
				// AVE is read as a float, so text such as "3.5" is accepted here, while the
				// integer tags reject it.
				mMyCoordi.pop_avg = Float.parseFloat(bufferString);
			}
			else if(TAG_MYCOORDI_PEOPLE.equals(mCurTagName))
			{
				mMyCoordi.people = Integer.parseInt(bufferString);
			}
			else if(TAG_MYCOORDI_TOTAL.equals(mCurTagName))
			{
				mMyCoordi.total = Integer.parseInt(bufferString);
			}
			else if(TAG_MYCOORDI_PARTI.equals(mCurTagName))
			{
				mMyCoordi.parti = Integer.parseInt(bufferString);
			}
			else if(TAG_MYCOORDI_SCRAPPED.equals(mCurTagName))
			{
				mMyCoordi.scrapped = UtilsFormat_ToClient.getScrap(bufferString);
			}
			else if(TAG_MYCOORDI_BEST_DATE.equals(mCurTagName))
			{
				mMyCoordi.date = bufferString;
			}
			else if(TAG_MYCOORDI_BEST_RANK.equals(mCurTagName))
			{
				// Integer.valueOf parses like parseInt and throws NumberFormatException on empty
				// or non-numeric text.
				mMyCoordi.best_rank = Integer.valueOf(bufferString);
			}
			break;
		case ParseMode.MYCOORDI_COUNT:
			if(TAG_MYCOORDI_LIST_COUNT.equals(mCurTagName))
			{
				mMyCoordiListCount = Integer.parseInt(bufferString);
			}
			break;
		default:
			break;
		}
	}
	
	
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Called for every end tag; on a container end, mCurTagName is null (or the container's
		// name if it had no children), so no field is written.
		processBuffer();
		if (TAG_STATUS.equals(localName)) {
			Log.i(TAG, "Completed Parsing STATUS Tag [Command="+command+"; ErrorCode="+errorCode+"; ErrorMessage="+errorMessage+"]");
		} else if (TAG_MYCOORDI_LIST.equals(localName)) {
			// The same object reference is added that the child tags filled, completing that item.
			mMyCoordiList.add(mMyCoordi);
		}
		mCurTagName = null;
	}

	public int getmMyCoordiListCount() {
		return mMyCoordiListCount;
	}
	/**
	 * Returns the internal list itself; it holds every item only once the document's last MYCOORDI
	 * has closed.
	 */
	public ArrayList<MyCoordi> getmMyCoordiList() {
		return mMyCoordiList;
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
