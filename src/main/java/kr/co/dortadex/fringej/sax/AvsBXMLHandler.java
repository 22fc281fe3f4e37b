/*
 * Parses an XML list of versus entries with SAX into AvsB objects, together with the status
 * command, error code and error message. Each VERSUS element starts a fresh AvsB. Its child
 * elements fill fields through processBuffer as they close, and the closing VERSUS tag adds the
 * entry to mAvsBList. A VERSUS_LIST_COUNT element sets a total that is copied into each entry when
 * its IDX is read. Text is gathered by characters between a start tag and its end, and the current
 * mode and tag name choose the target field.
 */
package kr.co.dortadex.fringej.sax;

import android.util.Log;

import java.util.ArrayList;

import kr.co.dortadex.fringej.model.AvsB;
import kr.co.dortadex.fringej.model.Comment;
import kr.co.dortadex.fringej.util.UtilsFormat_ToClient;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AvsBXMLHandler extends DefaultHandler {

   private static final String	TAG	= "AvsBXMLHandler";

   /**
    * Modes chosen by section tags in startElement; they decide how processBuffer reads the current
    * tag name.
    */
   public static class ParseMode {
      public static final int   STATUS     	     = 0;
      public static final int   AVSB     	     	= 1;
      public static final int   AVSB_COUNT    	  = 2;
   }

   private int                 mParseMode        = ParseMode.STATUS;
   /**
    * Total read from VERSUS_LIST_COUNT. It stays 0 until that element is read, so any entry whose
    * IDX comes first gets 0 as its listcount.
    */
   private int 					mAVSBListCount;

   private static final String TAG_AVSB_LIST               = "VERSUS";
   private static final String TAG_AVSB_LIST_COUNT         = "VERSUS_LIST_COUNT";

   private static final String TAG_AVSB_IDX 					         = "IDX";
   private static final String TAG_AVSB_MID 					         = "MID";
   private static final String TAG_AVSB_ID 					          = "ID";
   private static final String TAG_AVSB_NICKNAME 			       = "NICK";
   private static final String TAG_AVSB_MEMPIC 			          = "UPIC";
   private static final String TAG_AVSB_POWERED 			       = "POWERED";
   private static final String TAG_AVSB_THUMB 				         = "THUMB";
   private static final String TAG_AVSB_A_IMAGE 			       = "A_IMAGE";
   private static final String TAG_AVSB_B_IMAGE             = "B_IMAGE";
   private static final String TAG_AVSB_A_TEXT 				       = "A_TEXT";
   private static final String TAG_AVSB_B_TEXT 				       = "B_TEXT";
   private static final String TAG_AVSB_A_LIKECOUNT 		       = "A_LIKE";
   private static final String TAG_AVSB_B_LIKECOUNT 		       = "B_LIKE";
   private static final String TAG_AVSB_DESCRIPTION 		       = "DESCRIPTION";
   private static final String TAG_AVSB_REGDATE 		 		    = "REGDATE";
   private static final String TAG_AVSB_MODDATE 		 		    = "MODDATE";
   private static final String TAG_AVSB_USRMOD 		   			 = "USRMOD";
   private static final String TAG_AVSB_LEVEL 		   			 	= "LEVEL";
   private static final String TAG_AVSB_POINT 		   			 	= "POINT";
   private static final String TAG_AVSB_APARTI 		   			 = "A_PARTI";
   private static final String TAG_AVSB_BPARTI 		   			 = "B_PARTI";
   private static final String TAG_AVSB_SCRAPPED 		   	    = "SCRAP";
   private static final String TAG_AVSB_SCRAP_CNT               = "SCRAP_CNT";
   private static final String TAG_AVSB_COMMENT_COUNT 	       = "COMMENT_COUNT";

   private static final String TAG_STATUS              = "STATUS";
   private static final String TAG_STATUS_COMMAND      = "COMMAND";
   private static final String TAG_STATUS_ERROR_CODE   = "ERROR_CODE";
   private static final String TAG_STATUS_ERROR_MSG    = "ERROR_MSG";

   /**
    * Nulled at each end tag, so text inside a parent after its last child matches no field.
    */
   private String              mCurTagName;

   private String 				command;
   private String 				errorCode;
   private String 				errorMessage;
   private Comment 				mComment;
   private AvsB					mAvsB;

   private StringBuffer buffer = new StringBuffer();
   private ArrayList<AvsB> mAvsBList = new ArrayList<AvsB>();

   @Override
   public void characters(char[] ch, int start, int length)throws SAXException {
      buffer.append (ch, start, length);
   }

   @Override
   public void startElement(String uri, String localName, String qName,
         Attributes attributes) throws SAXException {

      if (TAG_STATUS.equals(localName)) {
         mParseMode = ParseMode.STATUS;
      } else if (TAG_AVSB_LIST.equals(localName)) {
         mParseMode = ParseMode.AVSB;
         // A new AvsB for each VERSUS element keeps the list entries separate objects.
         mAvsB = new AvsB();
      } else if (TAG_AVSB_LIST_COUNT.equals(localName)) {
         // The mode stays AVSB_COUNT until another VERSUS or STATUS element starts, so entry tags
         // seen in between are ignored.
         mParseMode = ParseMode.AVSB_COUNT;
      }
      mCurTagName = localName;
      buffer.setLength (0);
   }

   private void processBuffer() {
      String   curString = buffer.toString();
      switch (mParseMode) {
         case ParseMode.STATUS: {
            if (TAG_STATUS_COMMAND.equals (mCurTagName)) {
               command = curString;
            } else if (TAG_STATUS_ERROR_CODE.equals (mCurTagName)) {
               errorCode = curString;
            } else if (TAG_STATUS_ERROR_MSG.equals (mCurTagName)) {
               errorMessage = curString;
            }
         } break;

         case ParseMode.AVSB: {
             if(TAG_AVSB_IDX.equals(mCurTagName)) {
            	 // Integer fields such as this one use parseInt, which throws
            	 // NumberFormatException on empty or non-numeric text and ends the parse. POWERED
            	 // is the only field that tolerates bad numbers.
            	 mAvsB.idx = Integer.parseInt(curString);
               // Copies the total read so far, e.g. 25 after a VERSUS_LIST_COUNT of 25.
               mAvsB.listcount = mAVSBListCount;
            } else if(TAG_AVSB_MID.equals(mCurTagName)) {
               mAvsB.mid = curString;                
            } else if(TAG_AVSB_ID.equals(mCurTagName)) {
                mAvsB.userid = curString;
            } else if(TAG_AVSB_NICKNAME.equals(mCurTagName)) {
                mAvsB.usernickname = curString;
            } else if(TAG_AVSB_MEMPIC.equals(mCurTagName)) {
                mAvsB.mem_pic = curString;               
            } else if(TAG_AVSB_POWERED.equals(mCurTagName)) {
             	// The comma-separated numbers are appended one by one, and a bad part is printed
             	// and skipped. For example, "3,x,7" adds 3 and 7, and "3, 7" adds only 3 because "
             	// 7" does not parse. An empty string adds nothing.
             	String[] parsing = curString.split(",");
             	 for (int i = 0; i < parsing.length; i++) {
             	     try {
                           mAvsB.powered.add(Integer.parseInt(parsing[i]));
                      } catch (NumberFormatException e) {
                            e.printStackTrace();
                         }
             	 }                 
            } else if(TAG_AVSB_THUMB.equals(mCurTagName)) {
                mAvsB.thumb = curString;                
            } else if(TAG_AVSB_A_IMAGE.equals(mCurTagName)) {
                mAvsB.imageurla = curString;                
            } else if(TAG_AVSB_B_IMAGE.equals(mCurTagName)) {
                mAvsB.imageurlb = curString;               
            } else if(TAG_AVSB_A_TEXT.equals(mCurTagName)) {
                mAvsB.a_text = curString;
            } else if(TAG_AVSB_B_TEXT.equals(mCurTagName)) {
                mAvsB.b_text = curString;
            } else if(TAG_AVSB_A_LIKECOUNT.equals(mCurTagName)) {
                mAvsB.a_likecount = Integer.parseInt(curString); 
            } else if(TAG_AVSB_B_LIKECOUNT.equals(mCurTagName)) {
                mAvsB.b_likecount = Integer.parseInt(curString);     
            } else if(TAG_AVSB_DESCRIPTION.equals(mCurTagName)) {
                mAvsB.description = curString;
            } else if(TAG_AVSB_REGDATE.equals(mCurTagName)) {
                mAvsB.regdate = curString;    
            } else if(TAG_AVSB_MODDATE.equals(mCurTagName)) {
                mAvsB.moddate = curString;    
            } else if(TAG_AVSB_USRMOD.equals(mCurTagName)) {
                mAvsB.usrmod = curString;  
            } else if(TAG_AVSB_LEVEL.equals(mCurTagName)) {
                mAvsB.level = curString;                  
            } else if(TAG_AVSB_POINT.equals(mCurTagName)) {
                mAvsB.point = curString;     
            } else if(TAG_AVSB_APARTI.equals(mCurTagName)) {
                mAvsB.a_parti = Integer.parseInt(curString);       
            } else if(TAG_AVSB_BPARTI.equals(mCurTagName)) {
                mAvsB.b_parti = Integer.parseInt(curString);         
            } else if(TAG_AVSB_SCRAPPED.equals(mCurTagName)) {
                mAvsB.scrapped = UtilsFormat_ToClient.getScrap(curString);
            } else if(TAG_AVSB_SCRAP_CNT.equals(mCurTagName)) {
                mAvsB.scrap_count = Integer.parseInt(curString);
            } else if(TAG_AVSB_COMMENT_COUNT.equals(mCurTagName)) {
            	mAvsB.commentcount = Integer.parseInt(curString);
            } 
         } break;
         // This is the last case, so falling through without a break has no effect.
         case ParseMode.AVSB_COUNT: {
            if (TAG_AVSB_LIST_COUNT.equals (mCurTagName)) {
               mAVSBListCount = Integer.parseInt(curString);
            } 
         }
      }
   }


   @Override
   public void endElement(String uri, String localName, String qName)throws SAXException {
      // Each child's text was already stored at its own end tag; at the closing VERSUS,
      // mCurTagName is null, so this call stores nothing and the finished entry is added below.
      processBuffer();

      if (TAG_STATUS.equals (localName)) {
         Log.i(TAG, "Completed Parsing " + TAG_STATUS + 
               " Tag [Command=" +command + 
               "; ErrorCode=" + errorCode + 
               "; ErrorMessage=" + errorMessage + "]");
      } else if (TAG_AVSB_LIST.equals (localName)) {
    	  // The entry is added even when some child elements were absent; those fields keep their
    	  // defaults.
    	  mAvsBList.add(mAvsB);
     }
      mCurTagName = null;
   }

   /**
    * Returns 0 if no VERSUS_LIST_COUNT element was parsed.
    */
   public int getmAVSBListCount() {
      return mAVSBListCount;
   }

   /**
    * Returns the handler's own list, not a copy, so the caller's changes are seen in later calls.
    */
   public ArrayList<AvsB> getmAvsBList() {
      return mAvsBList;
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
