/*
 * Builds a list of Street records and a flat list of StreetImage entries from a best-street XML
 * response, through SAX callbacks. Each BEST element starts a new Street and an empty image map.
 * Leaf elements are routed by processBuffer into Street fields or into the map under slots 0 to 4
 * for IMAGE1 to IMAGE5. When BEST closes, the map is ordered and turned into StreetImage entries
 * tied to that street, and the Street is added to the list. Status strings and the list count are
 * kept for the caller, to be read after parsing.
 */
package kr.co.dortadex.fringej.sax;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import kr.co.dortadex.fringej.model.Street;
import kr.co.dortadex.fringej.model.StreetImage;
import kr.co.dortadex.fringej.util.UtilsFormat_ToClient;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StreetBestXMLHandler extends DefaultHandler {

	private static final String TAG = "StreetBestXMLHandler";
	
	private static final String TAG_STATUS			= "STATUS";
	private static final String TAG_STATUS_COMMAND	= "COMMAND";
	private static final String TAG_STATUS_ERROR_CODE = "ERROR_CODE";
	private static final String TAG_STATUS_ERROR_MSG = "ERROR_MSG";
	private static final String TAG_STREET_LIST_COUNT = "STREET_BEST_LIST_COUNT";
	
	private static final String TAG_STREET             = "BEST";
	private static final String TAG_STREETIDX          = "STREET_IDX";
	private static final String TAG_ALBUMIDX           = "ALBUM_IDX";
	private static final String TAG_NAME               = "NAME";
	private static final String TAG_THUMB              = "THUMB";
	private static final String TAG_DETCNT             = "DET_CNT";
	private static final String TAG_SCRAPCNT           = "SCRAP_CNT";
	private static final String TAG_REGDATE            = "REGDATE";
	private static final String TAG_MID                = "MID";
	private static final String TAG_ROUND              = "ROUND";
	private static final String TAG_JOB                = "JOB";
	private static final String TAG_AGE                = "AGE";
	private static final String TAG_TITLE              = "TITLE";
	private static final String TAG_AREA               = "AREA";
	private static final String TAG_ADDRESS            = "ADDRESS";
	private static final String TAG_STRDETAIL          = "STR_DETAIL";
	private static final String TAG_DESCRIPTION        = "DESCRIPTION";
	private static final String TAG_SCRAPPED			= "SCRAP";
	private static final String TAG_IMAGE1	= "IMAGE1";
	private static final String TAG_IMAGE2	= "IMAGE2";
	private static final String TAG_IMAGE3	= "IMAGE3";
	private static final String TAG_IMAGE4	= "IMAGE4";
	private static final String TAG_IMAGE5	= "IMAGE5";
	

	/**
	 * Changes only when STATUS, STREET_BEST_LIST_COUNT or BEST opens, so leaf elements are read
	 * under the last of these seen.
	 */
	private int mParseMode = ParseMode.STATUS;
	private String mCurTagName;
	
	private StringBuffer buffer = new StringBuffer();
	private ArrayList<Street> mStreetBestList;
	private ArrayList<StreetImage> mStreetBestImageList;
	private Street mStreet;
	/**
	 * Recreated for each BEST so that images never carry over between streets; a repeated IMAGE
	 * tag overwrites its slot.
	 */
	private Map<Integer, String> imageMap;
	/**
	 * Copied into each Street when STREET_IDX is read, so STREET_BEST_LIST_COUNT must come before
	 * the streets, or they get 0.
	 */
	private int mStreetBestListCount;
	private int count;
	
	private String command, errorCode, errorMessage;
	
	public StreetBestXMLHandler() {
		mStreetBestList = new ArrayList<Street>();
		mStreetBestImageList = new ArrayList<StreetImage>();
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
		} else if(TAG_STREET_LIST_COUNT.equals(localName)) {
			mParseMode = ParseMode.STREET_LIST_COUNT;
		} else if(TAG_STREET.equals(localName)) {
			mParseMode = ParseMode.STREET;
			mStreet = new Street();
			imageMap = new HashMap<Integer, String>(); 
		} 
		
		// Kept until the matching close, so processBuffer knows which leaf the buffered text
		// belongs to; cleared in endElement so that container closes store nothing.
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
			
		case ParseMode.STREET_LIST_COUNT:
			if(TAG_STREET_LIST_COUNT.equals(mCurTagName)) {
				mStreetBestListCount = Integer.parseInt(value);
			}
			break;
			
		case ParseMode.STREET:
			if (TAG_STREETIDX.equals(mCurTagName)) {
				mStreet.listcount = mStreetBestListCount;
				// STREET_IDX, ALBUM_IDX, DET_CNT and SCRAP_CNT go through parseInt, so an empty or
				// non-numeric value throws NumberFormatException and ends the parse.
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
				mStreet.job= value;
			} else if (TAG_AGE.equals(mCurTagName)) {
				mStreet.age = value;
			} else if (TAG_TITLE.equals(mCurTagName)) {
				mStreet.title = value;
			} else if (TAG_AREA.equals(mCurTagName)) {
				mStreet.area = value;
			} else if (TAG_ADDRESS.equals(mCurTagName)) {
				mStreet.address = value;
			}  else if (TAG_STRDETAIL.equals(mCurTagName)) {
				mStreet.str_detail = value;
			}  else if (TAG_DESCRIPTION.equals(mCurTagName)) {
				mStreet.description = value;
			} else if (TAG_SCRAPPED.equals(mCurTagName)) {
				mStreet.scrapped = UtilsFormat_ToClient.getScrap(value);
			} else if(TAG_IMAGE1.equals(mCurTagName)) {
				// Slots are zero-based while tag numbers start at 1, so IMAGE1 goes in slot 0 and
				// IMAGE5 in slot 4.
				imageMap.put(0, value);
			} else if(TAG_IMAGE2.equals(mCurTagName)) {
				imageMap.put(1, value);
			} else if(TAG_IMAGE3.equals(mCurTagName)) {
				imageMap.put(2, value);
			} else if(TAG_IMAGE4.equals(mCurTagName)) {
				imageMap.put(3, value);
			} else if(TAG_IMAGE5.equals(mCurTagName)) {
				imageMap.put(4, value);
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
	
			// Copying into a TreeMap orders the entries by slot, whatever order the IMAGE tags
			// arrived in.
			Map<Integer, String> treeImages = new TreeMap<Integer, String>();
			treeImages.putAll(imageMap);
			// Takes the images in slot order and numbers them by position from 1, so a missing
			// slot leaves no gap. For example, IMAGE1 and IMAGE2 give two entries numbered 1 and 2,
			// and imagelistcount is 2.
			int i = 0;
			for (String url : treeImages.values()) {
				// Each StreetImage carries the street's index and mid along with a 1-based
				// position, which links it back to its Street in the flat list.
				mStreetBestImageList.add(new StreetImage(mStreet.street_idx, i + 1, mStreet.mid, url));
				i++;
			}
			mStreet.imagelistcount = treeImages.size();
			// The Street enters the list only after its images have been counted, so
			// imagelistcount is already set when callers see it.
			mStreetBestList.add(mStreet);
			
		}
		
		mCurTagName = null;
	}
	
	public int getmStreetListCount() {
		return mStreetBestListCount;
	}


	public ArrayList<Street> getmStreetBestList() {
		return mStreetBestList;
	}


	/**
	 * Holds the images of every street in the response, in order; callers group them by street
	 * index.
	 */
	public ArrayList<StreetImage> getmStreetBestImageList() {
		return mStreetBestImageList;
	}


	public static class ParseMode {
		public static final int STATUS = 0;
		public static final int STREET_LIST_COUNT = 1;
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
