/*
 * Collects street entries from a SAX stream into Street objects plus a flat list of StreetImage
 * rows, along with the response's status fields and list count. startElement picks a parse mode
 * from the container tag, records the current tag name and clears the text buffer, and characters
 * appends text. endElement passes the buffered text to processBuffer, which routes it by mode and
 * tag name, and then finishes a street when its STREET tag closes. One instance holds the state
 * for one document, and the results are read through the getters after parsing.
 */
package kr.co.dortadex.fringej.sax;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import kr.co.dortadex.fringej.model.Street;
import kr.co.dortadex.fringej.model.StreetImage;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.util.UtilsFormat_ToClient;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StreetXMLHandler extends DefaultHandler {
	private static final String TAG = "StfashionThumbnailXMLHandler";
	
	/**
	 * Modes choose which group of child tags processBuffer recognises. A mode stays in force until
	 * another container tag starts, so tags that follow a closed STREET are still read as street
	 * fields.
	 */
	public static class ParseMode {
        public static final int STATUS = 0;
        public static final int STREET_LIST_COUNT = 1;
        public static final int STREET = 2;
    }

    // XML Parse Values
    private int mParseMode = ParseMode.STATUS;
    // XML Tag Name of the character
    private String mCurTagName;
    // XML CDATA buffer
    private StringBuffer buffer = new StringBuffer();

    // XML Tag String Values
    private static final String TAG_STATUS = "STATUS";
    private static final String TAG_STATUS_COMMAND = "COMMAND";
    private static final String TAG_STATUS_ERROR_CODE = "ERROR_CODE";
    private static final String TAG_STATUS_ERROR_MSG = "ERROR_MSG";

    private static final String TAG_STREET_LIST_COUNT = "STREET_LIST_COUNT";
    	
    private static final String TAG_STREET = "STREET";
    private static final String TAG_STREETIDX = "STREET_IDX";
    private static final String TAG_ALBUMIDX = "ALBUM_IDX";
    private static final String TAG_NAME = "NAME";
    private static final String TAG_THUMB = "THUMB";
	private static final String TAG_IMAGE1 = "IMAGE1";
	private static final String TAG_IMAGE2 = "IMAGE2";
	private static final String TAG_IMAGE3 = "IMAGE3";
	private static final String TAG_IMAGE4 = "IMAGE4";
	private static final String TAG_IMAGE5 = "IMAGE5";    
	private static final String TAG_REGDATE = "REGDATE";
	
	private static final String TAG_DETCNT = "DET_CNT";
	private static final String TAG_SCRAPCNT = "SCRAP_CNT";
	private static final String TAG_MID = "MID";
	private static final String TAG_ROUND = "ROUND";
	private static final String TAG_JOB = "JOB";
	private static final String TAG_AGE = "AGE";
	private static final String TAG_TITLE = "TITLE";
	private static final String TAG_AREA = "AREA";
	private static final String TAG_ADDRESS = "ADDRESS";
	private static final String TAG_STRDETAIL = "STR_DETAIL";
	private static final String TAG_DESCRIPTION = "DESCRIPTION";
	private static final String TAG_NUMBER = "NUMBER";
	private static final String TAG_SCRAPPED = "SCRAP";
    
    // XML Data to Image Object Temporary
	private int mStreetListCount;
    private Street mStreet;
    /**
     * Image URLs of the current street, keyed by zero-based slot (IMAGE1 gives 0, IMAGE5 gives 4);
     * a new map is made at each STREET start.
     */
    private Map<Integer, String> imageMap;
    private ArrayList<Street> mStreetList = new ArrayList<Street>();
    /**
     * One row per image across all streets, in document order; each row carries its street's index
     * and MID.
     */
    private ArrayList<StreetImage> mStreetImageList = new ArrayList<StreetImage>();

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one element's text in several chunks, so text accumulates here until
        // endElement reads it.
        buffer.append(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
    	if (TAG_STATUS.equals(localName)) {
        	mParseMode = ParseMode.STATUS;
        } else if (TAG_STREET_LIST_COUNT.equals(localName)) {
        	mParseMode = ParseMode.STREET_LIST_COUNT;
        } else if (TAG_STREET.equals(localName)) {
        	mParseMode = ParseMode.STREET;
        	// A fresh Street and image map for each STREET, so the fields of one entry never carry
        	// over into the next.
        	mStreet = new Street();
        	imageMap = new HashMap <Integer, String> ();
        }

        // Remembered so processBuffer knows which field the buffered text belongs to.
        mCurTagName = localName;
        
        // buffer is reset at the start of every tag
        buffer.setLength(0);
    }

    /**
     * Runs on every end tag and does nothing when the current tag name matches no field of the
     * active mode. That includes container end tags, because endElement has already set
     * mCurTagName to null.
     */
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
        case ParseMode.STREET_LIST_COUNT:
        	if (TAG_STREET_LIST_COUNT.equals(mCurTagName)) {
                // Integer.parseInt throws NumberFormatException on empty or non-numeric text; the
                // exception is unchecked and leaves the SAX callback. The same holds for every
                // numeric field below.
                mStreetListCount = Integer.parseInt(value);
            }
        	break;
        case ParseMode.STREET:
            if (TAG_STREETIDX.equals(mCurTagName)) {
                // Copies the count already parsed, so STREET_LIST_COUNT must come before the
                // streets; otherwise listcount gets 0 or the last count seen.
                mStreet.listcount = mStreetListCount;
                mStreet.street_idx = Integer.parseInt(value);
            } else if (TAG_ALBUMIDX.equals(mCurTagName)) {
            	mStreet.album_idx = Integer.parseInt(value);
            } else if (TAG_NAME.equals(mCurTagName)) {
            	mStreet.name = value;
            } else if (TAG_THUMB.equals(mCurTagName)) {
                mStreet.thumb = value;
            } else if (TAG_DETCNT.equals(mCurTagName)) {
                mStreet.detail_count = Integer.parseInt(value);
            } else if (TAG_SCRAPCNT.equals(mCurTagName)) {
                mStreet.scrap_count = Integer.parseInt(value);
            } else if (TAG_REGDATE.equals(mCurTagName)) {
                mStreet.regdate = value;
            } else if (TAG_MID.equals(mCurTagName)) {
                mStreet.mid = value;
            } else if (TAG_ROUND.equals(mCurTagName)) {
                mStreet.round = value;
            } else if (TAG_JOB.equals(mCurTagName)) {
                mStreet.job = value;
            } else if (TAG_AGE.equals(mCurTagName)) {
                mStreet.age = value;
            } else if (TAG_TITLE.equals(mCurTagName)) {
                mStreet.title = value;
            } else if (TAG_AREA.equals(mCurTagName)) {
                mStreet.area = value;
            } else if (TAG_ADDRESS.equals(mCurTagName)) {
                mStreet.address = value;
            } else if (TAG_STRDETAIL.equals(mCurTagName)) {
                mStreet.str_detail = value;
            } else if (TAG_DESCRIPTION.equals(mCurTagName)) {
                mStreet.description = value;
            } else if (TAG_SCRAPPED.equals(mCurTagName)) {
                // SCRAP text is converted by UtilsFormat_ToClient.getScrap rather than stored as
                // text.
                mStreet.scrapped = UtilsFormat_ToClient.getScrap(value);
            }  
            // This is a separate chain from the field chain above; the slot index is the image
            // number minus one.
            if (TAG_IMAGE1.equals(mCurTagName)) {
            	int index = 0;
            	imageMap.put(index, value);
            } else if (TAG_IMAGE2.equals(mCurTagName)) {
            	int index = 1;
               	imageMap.put(index, value);
            } else if (TAG_IMAGE3.equals(mCurTagName)) {
            	int index = 2;
               	imageMap.put(index, value);
            } else if (TAG_IMAGE4.equals(mCurTagName)) {
            	int index = 3;
               	imageMap.put(index, value);
            } else if (TAG_IMAGE5.equals(mCurTagName)) {
            	int index = 4;
               	imageMap.put(index, value);
            }   
            break;
        } 
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Runs before the tag-specific step, so the last child's text is stored before a STREET is
        // finished.
        processBuffer();

        if (TAG_STATUS.equals(localName)) {
        	
        } else if (TAG_STREET.equals(localName)) {
        	// TreeMap orders the slots by key; each image is then taken in key order and numbered
        	// by its position from 1. For example, IMAGE1, IMAGE2 and IMAGE3 give keys 0, 1 and 2, rows
        	// numbered 1, 2 and 3, and imagelistcount 3.
        	Map<Integer, String> sortedMap = new TreeMap<Integer, String>();
            sortedMap.putAll(imageMap);
        	int i = 0;
        	for(String url : sortedMap.values()) {
              	mStreetImageList.add(new StreetImage(mStreet.street_idx, i+1, mStreet.mid, url));
              	Utils.Log("sortedMap.get(i) = " + url);
              	i++;
           	}
           	mStreet.imagelistcount = sortedMap.size();
        	mStreetList.add(mStreet);
        }
        // The buffer is reset only at start tags, so at the parent's end tag it still holds this
        // child's text plus any whitespace after it. Clearing the name keeps processBuffer from
        // writing that text into the child's field a second time.
        mCurTagName = null;
        
    }

    private String command;
    private String errorCode;
    private String errorMessage;
	
	/**
	 * mStreetListCount 반환
	 */
	public int getmStreetListCount() {
		return mStreetListCount;
	}

	/**
	 * mStreetList 반환
	 */
	public ArrayList<Street> getmStreetList() {
		// Returns the handler's own list rather than a copy, so changes made by callers affect it;
		// the same applies to the image list below.
		return mStreetList;
	}
		
	/**
	 * mStreetImageList 반환
	 */
	public ArrayList<StreetImage> getmStreetImageList() {
		return mStreetImageList;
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
