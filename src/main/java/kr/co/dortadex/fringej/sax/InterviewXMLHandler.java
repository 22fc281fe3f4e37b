/*
 * Parses an interview-listing XML reply with SAX into Interview objects and a flat list of
 * InterviewImage entries, along with status fields and a declared item count. startElement chooses
 * a mode when STATUS, FA_PEOPLE_TALK_LIST_COUNT or FA_PEOPLE opens, and each FA_PEOPLE gets a
 * fresh Interview and a fresh image map. characters gathers text, and endElement hands the text to
 * processBuffer, which fills fields by mode and tag. When FA_PEOPLE closes, its images become
 * InterviewImage entries tied to the item by street index and mid, and the item is added to the
 * list. Neither list is cleared, so one instance serves one parse.
 */
package kr.co.dortadex.fringej.sax;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import kr.co.dortadex.fringej.model.Interview;
import kr.co.dortadex.fringej.model.InterviewImage;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.util.UtilsFormat_ToClient;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class InterviewXMLHandler extends DefaultHandler {
    private static final String TAG = "InterviewThumbnailXMLHandler";
    private static final String TAG_STATUS = "STATUS";
    private static final String TAG_STATUS_COMMAND = "COMMAND";
    private static final String TAG_STATUS_ERROR_CODE = "ERROR_CODE";
    private static final String TAG_STATUS_ERROR_MSG = "ERROR_MSG";
    
    private static final String TAG_FA_PEOPLE = "FA_PEOPLE";
    private static final String TAG_FA_PEOPLE_TALK_LIST_COUNT = "FA_PEOPLE_TALK_LIST_COUNT";
    private static final String TAG_DETCNT = "DET_CNT";
    private static final String TAG_LIKE_CNT = "LIKE_CNT";
    private static final String TAG_SCRAPCNT = "SCRAP_CNT";
    private static final String TAG_STREETIDX = "STREET_IDX";
    private static final String TAG_ALBUMIDX = "ALBUM_IDX";
    private static final String TAG_NAME = "NAME";
    private static final String TAG_THUMB = "THUMB";
    private static final String TAG_REGDATE = "REGDATE";
    private static final String TAG_MID = "MID";
    private static final String TAG_ROUND = "ROUND";
    private static final String TAG_JOB = "JOB";
    private static final String TAG_AGE = "AGE";
    private static final String TAG_GENDER = "GENDER";
    private static final String TAG_NUMBER = "NUMBER";
    private static final String TAG_TITLE = "TITLE";
    private static final String TAG_AREA = "AREA";
    private static final String TAG_ADDRESS = "ADDRESS";
    private static final String TAG_STRDETAIL = "STR_DETAIL";
    private static final String TAG_DESCRIPTION = "DESCRIPTION";
    private static final String TAG_SCRAPPED= "SCRAP";
    
    private static final String TAG_IMAGE1 = "IMAGE1";
    private static final String TAG_IMAGE2 = "IMAGE2";
    private static final String TAG_IMAGE3 = "IMAGE3";
    private static final String TAG_IMAGE4 = "IMAGE4";
    private static final String TAG_IMAGE5 = "IMAGE5";
	private static final String TAG_LEVEL = "LEVEL";
	private static final String TAG_POWERED = "POWERED";
	private static final String TAG_NICK = "NICK";
	private static final String TAG_A_PARTI = "A_PARTI";
	private static final String TAG_ABILITY = "ABILITY";
	
    /**
     * The mode persists until another container start tag, so each leaf is routed by the last
     * STATUS, count or FA_PEOPLE element opened.
     */
    private int mParseMode = ParseMode.STATUS;
    private String command;
    private String errorCode;
    private String errorMessage;
    
    /**
     * Emptied at each start tag, so it holds only the text of the element currently open.
     */
    private StringBuffer buffer = new StringBuffer();
    /**
     * Set to null after every end tag, so the closing FA_PEOPLE or STATUS tag matches no field
     * branch in processBuffer.
     */
    private String mCurTagName;
    
    private Interview mInterview;
    /**
     * Holds the current item's image URLs, keyed 0 to 4 for IMAGE1 to IMAGE5. A new map is made at
     * each FA_PEOPLE start, so images never carry over from one item to the next.
     */
    private Map<Integer, String> imageMap; 
    
    /**
     * Kept as a field so that each item parsed afterwards can copy it into its listcount.
     */
    private int mInterviewListCount;
    private ArrayList<Interview> mInterviewList = new ArrayList<Interview>();
    /**
     * One flat list serves all items; its entries are told apart by the street index and mid they
     * carry.
     */
    private ArrayList<InterviewImage> mInterviewImageList = new ArrayList<InterviewImage>();
    private int count;

    /**
     * Characters의 값을 연결시켜주는 부분
     */
    public void characters(char ch[], int start, int length)
    throws SAXException{
        // One element's text may arrive in several chunks, so the chunks are appended.
        buffer.append(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException{
        
        if (TAG_STATUS.equals(localName)) {
            mParseMode = ParseMode.STATUS;          
        }else if (TAG_FA_PEOPLE_TALK_LIST_COUNT.equals(localName)) {           
            // The count element is both a leaf and a mode switch, so its own end tag parses the
            // number.
            mParseMode = ParseMode.FA_PEOPLE_TALK_LIST_COUNT;               
        }else if(TAG_FA_PEOPLE.equals(localName)) {   
            mParseMode = ParseMode.FA_PEOPLE;
            
            mInterview = new Interview();
            // Creating both objects here means FA_PEOPLE mode always has a non-null Interview and
            // map to write to.
            imageMap = new HashMap<Integer, String>();
        }   
        
        mCurTagName = localName;
        buffer.setLength(0);        
    }
    
    private void processBuffer() {
        String strBuffer = buffer.toString();
        
        switch (mParseMode) {
            case ParseMode.STATUS:
                    if (TAG_STATUS_COMMAND.equals(mCurTagName))             
                        command = strBuffer;  
                    else if (TAG_STATUS_ERROR_CODE.equals(mCurTagName))     
                        errorCode = strBuffer;
                    else if (TAG_STATUS_ERROR_MSG.equals(mCurTagName))      
                        errorMessage = strBuffer;  
                break;
                
            case ParseMode.FA_PEOPLE_TALK_LIST_COUNT:
                if (TAG_FA_PEOPLE_TALK_LIST_COUNT.equals(mCurTagName)) {
                        // Empty or non-numeric count text throws NumberFormatException out of
                        // endElement and stops the parse.
                        mInterviewListCount = Integer.parseInt(strBuffer);
                }
                break;
                
            case ParseMode.FA_PEOPLE:
                // STREET_IDX, ALBUM_IDX, DET_CNT, LIKE_CNT and A_PARTI go through
                // Integer.parseInt, so an empty or non-numeric value throws out of endElement,
                // while the other fields are stored as raw text.
                if (TAG_STREETIDX.equals(mCurTagName)) {
                    // listcount takes whatever count was parsed before this STREET_IDX, so the
                    // count element must come before the items; otherwise listcount is the int
                    // default of 0.
                    mInterview.listcount = mInterviewListCount;
                    mInterview.street_idx = Integer.parseInt(strBuffer);
                }else if(TAG_ALBUMIDX.equals(mCurTagName)) {
                    mInterview.album_idx = Integer.parseInt(strBuffer);
				}else if(TAG_NAME.equals(mCurTagName)) {
					mInterview.name = strBuffer;
                }else if(TAG_THUMB.equals(mCurTagName)) {
                    mInterview.thumb = strBuffer;
				}else if(TAG_DETCNT.equals(mCurTagName)) {
					mInterview.detail_count = Integer.parseInt(strBuffer);
				}else if(TAG_LIKE_CNT.equals(mCurTagName)) {
					mInterview.like_cnt = Integer.parseInt(strBuffer);
				}else if(TAG_REGDATE.equals(mCurTagName)) {
					mInterview.regdate = strBuffer;
				}else if(TAG_MID.equals(mCurTagName)) {
					mInterview.mid = strBuffer;
				}else if(TAG_ROUND.equals(mCurTagName)) {
					mInterview.round = strBuffer;
				}else if(TAG_JOB.equals(mCurTagName)) {
					mInterview.job = strBuffer;
				}else if(TAG_AGE.equals(mCurTagName)) {
					mInterview.age = strBuffer;
				}else if(TAG_TITLE.equals(mCurTagName)) {
					mInterview.title = strBuffer;
				}else if(TAG_AREA.equals(mCurTagName)) {
					mInterview.area = strBuffer;
				}else if(TAG_ADDRESS.equals(mCurTagName)) {
					mInterview.address = strBuffer;
				}else if(TAG_STRDETAIL.equals(mCurTagName)) {
					mInterview.str_detail = strBuffer;
				}else if(TAG_DESCRIPTION.equals(mCurTagName)) {
					mInterview.description = strBuffer;
				}else if(TAG_SCRAPPED.equals(mCurTagName)) {
					// Turning the SCRAP text into a value is left to
					// UtilsFormat_ToClient.getScrap.
					mInterview.scrapped = UtilsFormat_ToClient.getScrap(strBuffer);
				}else if(TAG_IMAGE1.equals(mCurTagName)) {
					// A repeated IMAGE tag within one item replaces the earlier URL under the same
					// key.
					imageMap.put(0, strBuffer);
				}else if(TAG_IMAGE2.equals(mCurTagName)) {
					imageMap.put(1, strBuffer);
				}else if(TAG_IMAGE3.equals(mCurTagName)) {
					imageMap.put(2, strBuffer);
				}else if(TAG_IMAGE4.equals(mCurTagName)) {
					imageMap.put(3, strBuffer);
				}else if(TAG_IMAGE5.equals(mCurTagName)) {
					imageMap.put(4, strBuffer);
				}else if(TAG_LEVEL.equals(mCurTagName)) {
					// LEVEL and POWERED are kept as strings here, whereas the chat handlers parse
					// them into numbers.
					mInterview.level = strBuffer;
				}else if(TAG_POWERED.equals(mCurTagName)) {
					mInterview.powered = strBuffer;
				}else if(TAG_NICK.equals(mCurTagName)) {
					mInterview.nick = strBuffer;
				}else if(TAG_A_PARTI.equals(mCurTagName)) {
					mInterview.parti = Integer.parseInt(strBuffer);
				}else if(TAG_ABILITY.equals(mCurTagName)) {
					mInterview.ability = strBuffer;
				}else if(TAG_IMAGE5.equals(mCurTagName)) {
					mInterview.like_cnt = Integer.parseInt(strBuffer);
				}
				
                break;
                
        }
            
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
        throws SAXException{

        processBuffer();
        
        if (TAG_STATUS.equals(localName)) {

        }else if(TAG_FA_PEOPLE.equals(localName)) {
            // The TreeMap copy holds the same keys in ascending order, and the loop then walks
            // its values in that order.
            Map<Integer, String> sortedMap = new TreeMap<Integer, String>();
            sortedMap.putAll(imageMap);
            // For example, an item with IMAGE1 and IMAGE2 gives size 2, which produces two entries
            // at 1-based positions 1 and 2, each carrying the total of 2 and the item's street_idx
            // and mid.
            int i = 0;
            for(String url : sortedMap.values()) {
                mInterviewImageList.add(new InterviewImage(mInterview.street_idx, 
                        i+1, mInterview.mid, url , sortedMap.size()));
                Utils.Log("sortedMap.get(i) = " + url);
                i ++;
            }
            // The item is added only after its images, once all of its child fields are set.
            mInterviewList.add(mInterview);
        } 
        
        mCurTagName = null;     
    }
    
    /**
     * Returns the last count parsed, or 0 if the reply had no count element.
     */
    public int getmInterviewListCount() {
		return mInterviewListCount;
	}

	/**
	 * Returns the handler's own list, not a copy.
	 */
	public ArrayList<Interview> getmInterviewList() {
		return mInterviewList;
	}
	
	public ArrayList<InterviewImage> getmInterviewImageList() {
		return mInterviewImageList;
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

    public static class ParseMode {
        public static final int STATUS = 0;
        public static final int FA_PEOPLE_TALK_LIST_COUNT = 1;
        public static final int FA_PEOPLE = 2;
    }

}
