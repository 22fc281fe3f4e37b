/*
 * Parses a conversation XML reply with SAX into ChattingData talk entries, along with status
 * fields and a declared talk count. startElement chooses a mode when STATUS, TALK or
 * MESSAGE_TALK_COUNT opens, records the tag and empties the buffer. characters gathers text, and
 * endElement passes that text to processBuffer, which sets fields by mode and tag. Each TALK is
 * marked as sent by the given email or not, and when it closes it takes an index from a static
 * counter in MyFringe_MessageActivity before being added to the list. The list is never cleared,
 * so one instance serves one parse.
 */
package kr.co.dortadex.fringej.sax;

import android.util.Log;

import java.util.ArrayList;

import kr.co.dortadex.fringej.MyFringe_MessageActivity;
import kr.co.dortadex.fringej.model.ChattingData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FringeJMessageXMLHandler extends DefaultHandler {
    /**
     * The mode persists until another STATUS, TALK or MESSAGE_TALK_COUNT start tag, so leaf tags
     * are routed by the nearest such container.
     */
    private int mParseMode = ParseMode.STATUS;
    private static final String TAG = "FringeJMessageXMLHandler";
    private static final String TAG_STATUS = "STATUS";
    private static final String TAG_STATUS_COMMAND = "COMMAND";
    private static final String TAG_STATUS_ERROR_CODE = "ERROR_CODE";
    private static final String TAG_STATUS_ERROR_MSG = "ERROR_MSG";
    private static final String TAG_TALK_LIST_COUNT = "MESSAGE_TALK_COUNT";
    private static final String TAG_TALK_LIST = "TALK";
    private static final String TAG_TALK_RECEIVEID = "RECEIVEID";
    private static final String TAG_TALK_SENDID = "SENDID";
    private static final String TAG_TALK_CONTENT = "CONTENT";
    private static final String TAG_TALK_POWERED = "POWERED";
    private static final String TAG_TALK_LEVEL = "LEVEL";
    private static final String TAG_TALK_REGDATE = "REGDATE";
    
    private static final String TAG_TALK_SEND = "SEND";
    private static final String TAG_TALK_RECEIVE = "RECEIVE";
    
    /**
     * Compared with every SENDID to set the chat type; it must be non-null, because equals is
     * called on it.
     */
    private String email;
    
    private String command;
    private String errorCode;
    private String errorMessage;
    private int mChattingDataListCount;
    
    private StringBuffer buffer = new StringBuffer();
    private ChattingData mChattingData;
    private ArrayList<ChattingData> mChattingDataList = new ArrayList<ChattingData>();
    
    /**
     * Set to null after each end tag, so a container's closing tag updates no field in
     * processBuffer.
     */
    private String mCurTagName;
    
    public FringeJMessageXMLHandler(String email) {
        this.email = email;
    }
    
    /**
     * Characters의 값을 연결시켜주는 부분
     */
    public void characters(char ch[], int start, int length)
    throws SAXException{
        // Text for one element can arrive in several chunks, so the chunks are appended.
        buffer.append(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException{
        
        if (TAG_STATUS.equals(localName))
            mParseMode = ParseMode.STATUS;          
        else if (TAG_TALK_LIST.equals(localName)) {             
            mParseMode = ParseMode.TALK_LIST;               
            // Each TALK gets a new object, so TALK_LIST mode never writes to a null target.
            mChattingData = new ChattingData();
            
        }else if (TAG_TALK_LIST_COUNT.equals(localName)) {              
            // MESSAGE_TALK_COUNT is a leaf as well as a mode switch, so its own end tag parses the
            // number.
            mParseMode = ParseMode.TALK_LIST_COUNT; 
            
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
                
            case ParseMode.TALK_LIST_COUNT:
                // Empty or non-numeric count text throws NumberFormatException out of endElement
                // and ends the parse.
                if (TAG_TALK_LIST_COUNT.equals(mCurTagName))
                    mChattingDataListCount = Integer.parseInt(strBuffer);
                break;
                
            case ParseMode.TALK_LIST:
                if (TAG_TALK_CONTENT.equals(mCurTagName))
                    mChattingData.setComment(strBuffer);
                else if(TAG_TALK_LEVEL.equals(mCurTagName)){
                    // Unlike POWERED, a non-numeric LEVEL throws out of endElement and ends the
                    // parse.
                    mChattingData.setLevel(Integer.parseInt(strBuffer));
                }else if(TAG_TALK_POWERED.equals(mCurTagName)) {
                    ArrayList<Integer> listpowered = new ArrayList();
                    // Items are parsed one by one, and bad ones are skipped. For example, "2,,5"
                    // adds 2, skips the empty item and adds 5, giving [2,5]. Empty text yields no
                    // numbers, so setPowered is not called.
                    String parsingString[] = strBuffer.split(",");
                    for(int i = 0; i < parsingString.length ; i++) {
                        try {
                            listpowered.add(Integer.parseInt(parsingString[i]));
                            mChattingData.setPowered(listpowered);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }else if (TAG_TALK_REGDATE.equals(mCurTagName))
                    mChattingData.setTime(strBuffer);
                else if(TAG_TALK_SEND.equals(mCurTagName)){
                    mChattingData.setSend(strBuffer);
                }else if(TAG_TALK_SENDID.equals(mCurTagName)){
                    mChattingData.setSendid(strBuffer);
                    
                    // 보낸 사람이 email과 같으면 1, 아니면 0
                    if (email.equals(strBuffer)) {
                        mChattingData.setChatType(1);
                    } else {
                        mChattingData.setChatType(0);
                    }
                }else if(TAG_TALK_RECEIVE.equals(mCurTagName)){
                    mChattingData.setReceive(strBuffer);
                }else if(TAG_TALK_RECEIVEID.equals(mCurTagName)){
                    mChattingData.setReceiveid(strBuffer);
                }
                break;
        }
            
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
        throws SAXException{

        processBuffer();
        
        if (TAG_STATUS.equals(localName)) {
            Log.i(TAG, "Completed Parsing STATUS Tag [Command=" + command + 
                    "; ErrorCode=" + errorCode + "; ErrorMessage=" + errorMessage + "]");
        }else if (TAG_TALK_LIST.equals(localName)) {
            // This is a post-increment on a static field, so the TALK takes the current value, the
            // counter moves on, and every handler instance shares the same counter. For example,
            // with the counter at 10, three TALKs get 10, 11 and 12, and the counter ends at 13.
            mChattingData.client_idx = MyFringe_MessageActivity.count_totalmessage++;
            // The entry is added only when the TALK closes, after all its child fields and its
            // index are set.
            mChattingDataList.add(mChattingData);
        } 
        
        mCurTagName = null;     
    }
    
    /**
     * Returns the handler's own list, not a copy.
     */
    public ArrayList<ChattingData> getmChattingDataList() {
        return mChattingDataList;
    }
    
    public int getmChattingDataListCount() {
        return mChattingDataListCount;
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
        public static final int TALK_LIST = 1;
        public static final int TALK_LIST_COUNT = 2;
    }

}
