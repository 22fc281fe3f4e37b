/*
 * Parses one user-info XML reply with SAX into a single Member plus status fields and counts.
 * startElement picks a parse mode when a section tag opens, records the current tag name and
 * clears the text buffer. characters collects text, and endElement calls processBuffer, which
 * stores that text according to the mode and tag name. The count sections must close before the
 * member's IDX element, because the counts are copied into the Member only when IDX closes. Each
 * MEMBER element replaces the Member, so the getters return the last one once parsing has
 * finished.
 */
package kr.co.dortadex.fringej.sax;

import android.util.Log;

import kr.co.dortadex.fringej.model.Member;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * fringej
 * kr.co.dortadex.fringej.sax 
 * UserInfoXMLHandler.java
 *
 * 유저 정보 SAX Parser
 */
public class UserInfoXMLHandler extends DefaultHandler {

  private static final String TAG = "MyFringeInfoXMLHandler";

  /**
   * Child tags of STATUS, read only while the mode is STATUS.
   */
  private static final String TAG_STATUS        = "STATUS";
  private static final String TAG_STATUS_ERROR_CODE = "ERROR_CODE";
  private static final String TAG_STATUS_ERROR_MSG  = "ERROR_MSG";
  private static final String TAG_STATUS_COMMAND    = "COMMAND";

  /**
   * Tags checked in startElement that switch mParseMode; the MEMBER tags that follow are children
   * routed through the MEMBER_LIST branch.
   */
  private static final String TAG_MEMBER_LIST     = "MEMBER";
  private static final String TAG_MEMBER_LIST_COUNT = "MEMBER_COUNT";
  private static final String TAG_STYLETALK_COUNT   = "STYLETALK_COUNT";
  private static final String TAG_SCRAP_COUNT = "SCRAP_COUNT";
  private static final String TAG_STYLELIKE_COUNT = "STYLELIKE_COUNT";
  private static final String TAG_MYLIKE_COUNT = "MYLIKE_COUNT";
  private static final String TAG_FOLLOW_CROSS_COUNT = "FOLLOW_CROSS_COUNT";
  private static final String TAG_FOLLOW_TO_COUNT = "FOLLOW_TO_COUNT";
  private static final String TAG_FOLLOW_FROM_COUNT = "FOLLOW_FROM_COUNT";
  private static final String TAG_VISIT_COUNT = "VISIT_COUNT";
  private static final String TAG_MEMBER_IDX = "IDX";
  private static final String TAG_MEMBER_ID  = "ID";
  private static final String TAG_MEMBER_NICK = "NICK";
  private static final String TAG_MEMBER_ISFOLLOW = "ISFOLLOW";
  private static final String TAG_MEMBER_MODDATE = "MODDATE";
  private static final String TAG_MEMBER_REGDATE = "REGDATE";
  private static final String TAG_MEMBER_DESCRIPTION = "DESCRIPTION";
  private static final String TAG_MEMBER_EMAIL = "EMAIL";
  private static final String TAG_MEMBER_AGE = "AGE";
  private static final String TAG_MEMBER_LOCATION = "LOCATION";
  private static final String TAG_MEMBER_GENDER = "GENDER";
  private static final String TAG_MEMBER_TEL = "TEL";
  private static final String TAG_MEMBER_BGPIC = "BGPIC";
  private static final String TAG_MEMBER_JOINED = "JOINED";
  private static final String TAG_MEMBER_NM = "NM";
  private static final String TAG_MEMBER_MOBILE = "MOBILE";
  private static final String TAG_MEMBER_POWERED = "POWERED";
  private static final String TAG_MEMBER_USRMOD = "USRMOD";
  private static final String TAG_MEMBER_LEVEL = "LEVEL";
  private static final String TAG_MEMBER_POINT = "POINT";
  private static final String TAG_MEMBER_PIC = "PIC";

  /**
   * Unlike IDX or ISFOLLOW, a value here that is not a number is logged and skipped, and the parse
   * goes on.
   */
  private static final String TAG_MEMBER_PUSH_COUNT = "PUSH_COUNT";
  
  /**
   * Int codes for mParseMode that processBuffer switches on; each one matches a section tag.
   */
  public static class ParseMode {
    public static final int STATUS          = 0;
    public static final int MEMBER_LIST     = 1;
    public static final int MEMBER_LIST_COUNT = 2;

    public static final int STYLETALK_COUNT = 3;
    public static final int SCRAP_COUNT     = 4;
    public static final int STYLELIKE_COUNT = 5;
    public static final int MYLIKE_COUNT    = 6;
    public static final int FOLLOW_CROSS_COUNT = 7;
    public static final int FOLLOW_TO_COUNT    = 8;
    public static final int FOLLOW_FROM_COUNT    = 9;
    public static final int VISIT_COUNT        = 10;
    
  }

  /**
   * Closing a section does not reset this value, so text under later non-section tags is still
   * routed to the branch of the last section that opened.
   */
  private int mParseMode = ParseMode.STATUS;
  /**
   * Holds the text of the current element; it is cleared on every startElement, not on endElement.
   */
  private StringBuffer buffer = new StringBuffer();
  /**
   * Name of the innermost open element, or null after any element closes.
   */
  private String mCurTagName;
  
  private String command;
  private String errorCode;
  private String errorMessage;
  private int mMemberListCount;

  /**
   * Counts read from their own sections and held here until IDX is copied into the Member; the
   * like counts are kept as raw strings.
   */
  private int mCards_StyleTalkListCount;
  private int mCards_ScrapListCount;
  private String mStyleLikeListCount;
  private String mMyLikeListCount;
  private int mFollowCrossListCount;
  private int mFollowToListCount;
  private int mFollowFromListCount;
  private String mVisitListCount;

  /**
   * Member being filled; it stays null if no MEMBER element appears.
   */
  private Member mMember;

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    // A parser may split one text node across several calls, so the chunks are appended and not
    // assigned.
    buffer.append(ch, start, length);
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    if(TAG_STATUS.equals(localName)) {
      mParseMode = ParseMode.STATUS;

    } else if(TAG_MEMBER_LIST.equals(localName)) {
      mParseMode = ParseMode.MEMBER_LIST;

      // A fresh Member for each MEMBER element, so fields of an earlier member do not carry over.
      mMember = new Member();

    } else if(TAG_MEMBER_LIST_COUNT.equals(localName)) {
      mParseMode = ParseMode.MEMBER_LIST_COUNT;
      
    } else if (TAG_STYLETALK_COUNT.equals(localName)){
        mParseMode = ParseMode.STYLETALK_COUNT;
      } else if(TAG_SCRAP_COUNT.equals(localName)){
        mParseMode = ParseMode.SCRAP_COUNT;
      } else if(TAG_STYLELIKE_COUNT.equals(localName)){
        mParseMode = ParseMode.STYLELIKE_COUNT;
      } else if (TAG_MYLIKE_COUNT.equals(localName)){
        mParseMode = ParseMode.MYLIKE_COUNT;
      } else if (TAG_FOLLOW_CROSS_COUNT.equals(localName)){
        mParseMode = ParseMode.FOLLOW_CROSS_COUNT;
      } else if (TAG_FOLLOW_TO_COUNT.equals(localName)){
        mParseMode = ParseMode.FOLLOW_TO_COUNT;
      } else if (TAG_FOLLOW_FROM_COUNT.equals(localName)){
        mParseMode = ParseMode.FOLLOW_FROM_COUNT;
      } else if (TAG_VISIT_COUNT.equals(localName)){
        mParseMode = ParseMode.VISIT_COUNT;
      
    }

    mCurTagName = localName;
    // Clearing here means the buffer holds only text that follows the most recent opening tag.
    buffer.setLength(0);
  }

  private void processBuffer() {

    // Whitespace is kept as is; only the count tags below strip anything.
    String bufferString = buffer.toString();

    switch(mParseMode) {
    case ParseMode.STATUS:
      if(TAG_STATUS_COMMAND.equals(mCurTagName))
        command = bufferString;
      else if(TAG_STATUS_ERROR_CODE.equals(mCurTagName))
        errorCode = bufferString;
      else if(TAG_STATUS_ERROR_MSG.equals(mCurTagName))
        errorMessage = bufferString;
      break;

    case ParseMode.MEMBER_LIST:
      if(TAG_MEMBER_ID.equals(mCurTagName)){
        mMember.userid = bufferString;
      } else if(TAG_MEMBER_NICK.equals(mCurTagName)){
        mMember.usernickname = bufferString;
      } else if (TAG_MEMBER_IDX.equals(mCurTagName)){
        // The cached counts are copied when IDX closes, so their sections must come earlier in the
        // document, or the Member gets zeros and nulls.
        mMember.cards_styletalkcount = mCards_StyleTalkListCount;
        mMember.cards_scrapcount = mCards_ScrapListCount;
        mMember.followcrosscount = mFollowCrossListCount;
        mMember.followtocount = mFollowToListCount;
        mMember.followfromcount = mFollowFromListCount;
        mMember.todaycount = mVisitListCount;
        // Empty or non-numeric text throws NumberFormatException, which is not caught and leaves
        // endElement, ending the parse; the same holds for ISFOLLOW and the int counts.
        mMember.idx = Integer.parseInt(bufferString);
      }  else if(TAG_MEMBER_PUSH_COUNT.equals(mCurTagName)) {
        try{
          mMember.pushCount = Integer.parseInt(bufferString);
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      } else if(TAG_MEMBER_ISFOLLOW.equals(mCurTagName)){
        mMember.isfollow = Integer.parseInt(bufferString);
      } else if(TAG_MEMBER_MODDATE.equals(mCurTagName)){
        mMember.moddate = bufferString;
      } else if (TAG_MEMBER_REGDATE.equals(mCurTagName)){
        mMember.regdate = bufferString;
      } else if (TAG_MEMBER_DESCRIPTION.equals(mCurTagName)){
        mMember.description = bufferString;
      } else if (TAG_MEMBER_EMAIL.equals(mCurTagName)){
        mMember.email = bufferString;
      } else if (TAG_MEMBER_AGE.equals(mCurTagName)){
        mMember.age = bufferString;
      } else if (TAG_MEMBER_LOCATION.equals(mCurTagName)){
      } else if (TAG_MEMBER_GENDER.equals(mCurTagName)){
        mMember.sex = bufferString;
      } else if (TAG_MEMBER_TEL.equals(mCurTagName)){
        mMember.tel = bufferString;
      } else if (TAG_MEMBER_PIC.equals(mCurTagName)){
        mMember.pic = bufferString;
      } else if (TAG_MEMBER_BGPIC.equals(mCurTagName)){
        mMember.pic_background = bufferString;
      } else if (TAG_MEMBER_JOINED.equals(mCurTagName)){
        mMember.joined = bufferString;
      } else if (TAG_MEMBER_NM.equals(mCurTagName)){
        mMember.nm = bufferString;
      } else if (TAG_MEMBER_MOBILE.equals(mCurTagName)){
        mMember.phonenumber = bufferString;
      } else if (TAG_MEMBER_POWERED.equals(mCurTagName)){
        // A comma list is parsed item by item: "1,2,x" adds 1 and 2 and logs the failure for "x".
        // An empty value splits to one empty item, which fails and adds nothing.
        String[] powered = bufferString.split(",");
        for(int i = 0; i < powered.length; i++){
          try {
            mMember.powered.add(Integer.parseInt(powered[i]));
          } catch (NumberFormatException e){
            e.printStackTrace();
          }
        }
      } else if (TAG_MEMBER_USRMOD.equals(mCurTagName)){
        mMember.usrmod = bufferString;
      } else if (TAG_MEMBER_LEVEL.equals(mCurTagName)){
        mMember.level = bufferString;
      } else if (TAG_MEMBER_POINT.equals(mCurTagName)){
        mMember.point = bufferString;
      }

      break;

    case ParseMode.MEMBER_LIST_COUNT:
      if(TAG_MEMBER_LIST_COUNT.equals(mCurTagName))
        mMemberListCount = Integer.parseInt(bufferString);
      break;

    case ParseMode.STYLETALK_COUNT:
      if(TAG_STYLETALK_COUNT.equals(mCurTagName)) {
        // The number is taken from between the first "[" and the first "]", so "[12]" becomes 12.
        // Text without both brackets is parsed as it stands.
        if(bufferString.indexOf("[") != -1 && bufferString.indexOf("]") != -1){
          bufferString = bufferString.substring(bufferString.indexOf("[")+1, bufferString.indexOf("]"));
        }
        mCards_StyleTalkListCount = Integer.parseInt(bufferString);
      }
      break;
      
    case ParseMode.SCRAP_COUNT:
      if(TAG_SCRAP_COUNT.equals(mCurTagName)){
        // Same bracket stripping as the style-talk count: "total[7]" gives 7.
        if(bufferString.indexOf("[") != -1 && bufferString.indexOf("]") != -1){
          bufferString = bufferString.substring(bufferString.indexOf("[")+1, bufferString.indexOf("]"));  
        }
        mCards_ScrapListCount = Integer.parseInt(bufferString);
      }
      break;

    case ParseMode.STYLELIKE_COUNT:
      if(TAG_STYLELIKE_COUNT.equals(mCurTagName))
        mStyleLikeListCount = bufferString;
      break;
    case ParseMode.MYLIKE_COUNT:
      if(TAG_MYLIKE_COUNT.equals(mCurTagName))
        mMyLikeListCount = bufferString;
      break;
    case ParseMode.FOLLOW_CROSS_COUNT:
      if(TAG_FOLLOW_CROSS_COUNT.equals(mCurTagName))
        mFollowCrossListCount = Integer.parseInt(bufferString);
      break;
    case ParseMode.FOLLOW_TO_COUNT:
      if(TAG_FOLLOW_TO_COUNT.equals(mCurTagName))
        mFollowToListCount = Integer.parseInt(bufferString);
      break;
    case ParseMode.FOLLOW_FROM_COUNT:
      if(TAG_FOLLOW_FROM_COUNT.equals(mCurTagName))
        mFollowFromListCount = Integer.parseInt(bufferString);
      break;
    case ParseMode.VISIT_COUNT:
      if(TAG_VISIT_COUNT.equals(mCurTagName))
        mVisitListCount = bufferString;
      break;
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    // processBuffer runs before mCurTagName is cleared, so it still sees the tag that is closing.
    processBuffer();

    if(TAG_STATUS.equals(localName)) {
      Log.i(TAG, "Completed Parsing STATUS Tag [Command=" + command + "; ErrorCode=" + errorCode + "; ErrorMessage=" + errorMessage + "]");

    } else if(TAG_MEMBER_LIST.equals(localName)) {
    }

    // When a parent element closes, the buffer still holds its last child's text; a null name
    // keeps processBuffer from storing that text a second time.
    mCurTagName = null;
  }

  /**
   * Null until a MEMBER element has started; read it once the parse has finished.
   */
  public Member getmMember() {
    return mMember;
  }

  /**
   * Zero unless a MEMBER_COUNT section was parsed.
   */
  public int getmMemberListCount() {
    return mMemberListCount;
  }

  /**
   * The three STATUS values are null when their tags are absent.
   */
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
