/*
 * Parses a message-list XML reply with SAX into ChattingData objects, along with status fields and
 * a declared message count. startElement chooses a parse mode when a STATUS, MESSAGE or
 * MESSAGE_LIST_COUNT element opens, records the current tag and empties the text buffer.
 * characters appends text to that buffer. endElement passes the buffered text to processBuffer,
 * which routes it by mode and tag name, and a closing MESSAGE appends the object built so far. The
 * list is never cleared, so one instance serves one parse, and the getters are read once parsing
 * ends.
 */
package kr.co.dortadex.fringej.sax;

import android.util.Log;

import java.util.ArrayList;

import kr.co.dortadex.fringej.model.ChattingData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FringeJMessageListXMLHandler extends DefaultHandler {
    /**
     * The mode stays in effect until another container tag opens, so each leaf tag is routed by
     * the nearest preceding STATUS, MESSAGE or MESSAGE_LIST_COUNT start.
     */
    private int mParseMode = ParseMode.STATUS;
    private static final String TAG = "FringeJMessageListXMLHandler";   
	private static final String TAG_STATUS = "STATUS";
	private static final String TAG_STATUS_COMMAND = "COMMAND";
	private static final String TAG_STATUS_ERROR_CODE = "ERROR_CODE";
	private static final String TAG_STATUS_ERROR_MSG = "ERROR_MSG";
	private static final String TAG_MESSAGE_LIST_COUNT = "MESSAGE_LIST_COUNT";
	private static final String TAG_MESSAGE_LIST = "MESSAGE";
	private static final String TAG_MESSAGE_MID = "MID";
	private static final String TAG_MESSAGE_UID = "ID";
	private static final String TAG_MESSAGE_REGDATE = "REGDATE";
	private static final String TAG_MESSAGE_PIC = "PIC";
	private static final String TAG_MESSAGE_NICK = "NICK";
	private static final String TAG_MESSAGE_CONTENT = "CONTENT";
	private static final String TAG_MESSAGE_LEVEL = "LEVEL";
	private static final String TAG_MESSAGE_POWERED = "POWERED";
	
	private String command;
	private String errorCode;
	private String errorMessage;
	private int mMessageDataListCount;
	
	/**
	 * Holds the text of the element that is currently open; it is emptied at every start tag, so
	 * each leaf's value begins empty.
	 */
	private StringBuffer buffer = new StringBuffer();
    private ChattingData mMessageData;
    private ArrayList<ChattingData> mMessageDataList = new ArrayList<ChattingData>();
    
    /**
     * Names the leaf whose text is in buffer and is set to null after every end tag, so a parent's
     * closing tag matches no branch in processBuffer, because a constant's equals(null) is false.
     */
    private String mCurTagName;

    /**
     * Characters의 값을 연결시켜주는 부분
     */
    public void characters(char ch[], int start, int length)
    throws SAXException{
    	// SAX may deliver one element's text in several chunks, so the chunks are appended rather
    	// than assigned.
    	buffer.append(ch, start, length);
    }

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException{
		
    	if (TAG_STATUS.equals(localName))
    		mParseMode = ParseMode.STATUS;    		
    	else if (TAG_MESSAGE_LIST.equals(localName)) {    		
    		mParseMode = ParseMode.MESSAGE_LIST;    		
    		// A fresh object is made for each MESSAGE, so MESSAGE_LIST mode always has a non-null
    		// target.
    		mMessageData = new ChattingData();
    	}else if (TAG_MESSAGE_LIST_COUNT.equals(localName)) {    		
    		// MESSAGE_LIST_COUNT both switches the mode and holds the number itself, so its own
    		// end tag is what parses the count.
    		mParseMode = ParseMode.MESSAGE_LIST_COUNT; 
    		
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
    			
    	    case ParseMode.MESSAGE_LIST_COUNT:
    	    	// Integer.parseInt throws NumberFormatException on empty or non-numeric text, and
    	    	// the exception escapes endElement and stops the whole parse.
    	    	if (TAG_MESSAGE_LIST_COUNT.equals(mCurTagName))
    	    		mMessageDataListCount = Integer.parseInt(strBuffer);
    	    	break;
    	    	
    		case ParseMode.MESSAGE_LIST:
    			if (TAG_MESSAGE_UID.equals(mCurTagName))    		
    				mMessageData.setUserid(strBuffer);
    			else if (TAG_MESSAGE_MID.equals(mCurTagName))    			    					
    				mMessageData.setMid(strBuffer);
    			else if (TAG_MESSAGE_CONTENT.equals(mCurTagName))    			    			
    				mMessageData.setComment(strBuffer);
    			else if (TAG_MESSAGE_NICK.equals(mCurTagName))    	
    				mMessageData.setUsernick(strBuffer);
    			else if (TAG_MESSAGE_LEVEL.equals(mCurTagName)) {  
    				// A bad LEVEL value throws out of endElement just as the count does, whereas
    				// POWERED below skips bad items.
    				mMessageData.setLevel(Integer.valueOf(strBuffer));
    			}else if(TAG_MESSAGE_POWERED.equals(mCurTagName)) {
    			    ArrayList<Integer> listpowered = new ArrayList();
    			    // POWERED is a comma-separated list, and each item is parsed separately. For
    			    // example, "1,x,3" adds 1, skips x and adds 3, giving [1,3]. Empty text splits
    			    // into one empty item that fails to parse, so setPowered is never called.
    			    String parsingString[] = strBuffer.split(",");
    			    for(int i = 0; i < parsingString.length ; i++) {
    			        try {
    			            listpowered.add(Integer.parseInt(parsingString[i]));
    			            mMessageData.setPowered(listpowered);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
    			    }
    			}else if (TAG_MESSAGE_PIC.equals(mCurTagName))    	
    				mMessageData.setImageUrl(strBuffer);
    			else if (TAG_MESSAGE_REGDATE.equals(mCurTagName))    		
    				mMessageData.setTime(strBuffer);
    		break;
    	}
    		
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
		throws SAXException{

    	processBuffer();
    	
    	if (TAG_STATUS.equals(localName))
    		Log.i(TAG, "Completed Parsing STATUS Tag [Command=" + command + 
        			"; ErrorCode=" + errorCode + "; ErrorMessage=" + errorMessage + "]");
    	else if (TAG_MESSAGE_LIST.equals(localName)) {    		
    		// The object is added at the end tag, so it already holds every child field parsed
    		// inside this MESSAGE.
    		mMessageDataList.add(mMessageData);
    	} 
    	
    	mCurTagName = null;		
	}
	
	/**
	 * Returns the list the handler itself fills, not a copy.
	 */
	public ArrayList<ChattingData> getmMessageDataList() {
        return mMessageDataList;
    }
	
	public int getmMessageDataListCount() {
        return mMessageDataListCount;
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
		public static final int MESSAGE_LIST = 1;
		public static final int MESSAGE_LIST_COUNT = 2;
	}

}
