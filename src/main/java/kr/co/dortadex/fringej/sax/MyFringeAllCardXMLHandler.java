/*
 * Turns a SAX stream of card-list XML into a list of AllCard objects, each wrapping one
 * type-specific model chosen by the card's CAT_CODE. For each tag the parser calls startElement,
 * then characters, then endElement: startElement picks the parse mode and resets the text buffer,
 * characters collects the text, and endElement hands it to processBuffer. processBuffer routes the
 * text by mode, by current tag name and by the last category code seen. When a list-item element
 * closes, the model matching that code is attached to the AllCard and the card is added to the
 * result list. Status values, the total count and the list are read through the getters after
 * parsing; nothing is reset between documents, so reusing an instance adds to the same state.
 */
package kr.co.dortadex.fringej.sax;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.dortadex.fringej.model.AllCard;
import kr.co.dortadex.fringej.model.AvsB;
import kr.co.dortadex.fringej.model.Fashionwall;
import kr.co.dortadex.fringej.model.Freewall;
import kr.co.dortadex.fringej.model.Market;
import kr.co.dortadex.fringej.model.MyCoordi;
import kr.co.dortadex.fringej.model.Street;
import kr.co.dortadex.fringej.util.UtilsFormat_ToClient;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 마이프린지 > 마이카드 
 * @description My Fringe &gt; My Card
 */
public class MyFringeAllCardXMLHandler 
	extends DefaultHandler{
	
	/** 디버깅을 위한 태그 */
	private static final String TAG = "AllCardXMLHandler";

	/** 파서에서 STATUS 태그를 점검하기 위한 문자열 값 */
	private static final String TAG_STATUS = "STATUS";
	
	/** 파서에서 해당 API의 리스트 태그를 점검하기 위한 문자열 값 */
	private String TAG_ALLCARD_LIST;
	
	/** 파서에서 해당 API의 리스트 총 개수 태그를 점검하기 위한 문자열 값  */
	private String TAG_ALLCARD_LIST_COUNT;
	
	/**
	 * Child tag names matched against mCurTagName in processBuffer; a name only takes effect for
	 * the category codes whose branch handles it, and is ignored otherwise.
	 */
	private static final String TAG_ALLCARD_IDX = "IDX";
	private static final String TAG_ALLCARD_SCRAP = "SCRAP";
	private static final String TAG_ALLCARD_SCRAP_CNT = "SCRAP_CNT";	
	private static final String TAG_ALLCARD_CATE = "CAT_CODE";
	private static final String TAG_ALLCARD_SHORTURL = "SHORTURL";

	private static final String TAG_ALLCARD_AVE = "AVE";
	private static final String TAG_ALLCARD_TOTAL = "TOT";
	private static final String TAG_ALLCARD_DESCRIPTION = "DESCRIPTION";
	private static final String TAG_ALLCARD_AREA = "AREA";
	private static final String TAG_ALLCARD_TITLE = "TITLE";
	private static final String TAG_STATUS_COMMAND = "COMMAND";
	private static final String TAG_STATUS_ERROR_CODE = "ERROR_CODE";
	private static final String TAG_STATUS_ERROR_MSG = "ERROR_MSG";
	private static final String TAG_ALLCARD_ID = "ID";
	private static final String TAG_ALLCARD_IMAGE = "IMAGE";
	private static final String TAG_ALLCARD_LEVEL = "LEVEL";
	private static final String TAG_ALLCARD_POWERED = "POWERED";
	
	private static final String TAG_ALLCARD_ABIL_TYPE = "ABIL_TYPE";
	private static final String TAG_ALLCARD_PEOPLE = "PEOPLE";
	private static final String TAG_ALLCARD_POP = "POP";
	private static final String TAG_ALLCARD_REGDATE = "REGDATE";
	private static final String TAG_ALLCARD_USED = "USED";
	private static final String TAG_ALLCARD_USRMOD = "USRMOD";
	private static final String TAG_ALLCARD_DET_CNT = "DET_CNT";
	private static final String TAG_ALLCARD_CIMAGE = "IMAGE3";
	private static final String TAG_ALLCARD_DIMAGE = "IMAGE4";
	private static final String TAG_AVSB_A_LIKECOUNT = "A_LIKE";
	private static final String TAG_AVSB_B_LIKECOUNT = "B_LIKE";
	private static final String TAG_ALLCARD_NICK = "NICK";
	private static final String TAG_ALLCARD_AIMAGE = "A_IMAGE";
	private static final String TAG_ALLCARD_BIMAGE = "B_IMAGE";
	private static final String TAG_ALLCARD_POINT = "POINT";
	private static final String TAG_ALLCARD_ATEXT = "A_TEXT";
	private static final String TAG_ALLCARD_BTEXT = "B_TEXT";

	private static final String TAG_ALLCARD_ABILITY = "ABILITY";
	private static final String TAG_ALLCARD_UPIC = "UPIC";
	private static final String TAG_ALLCARD_THUMB = "THUMB";
	private static final String TAG_ALLCARD_MODDATE = "MODDATE";
	private static final String TAG_ALLCARD_COMMENT_COUNT = "COMMENT_COUNT";

	private static final String TAG_ALLCARD_APARTI = "A_PARTI";
	private static final String TAG_ALLCARD_BPARTI = "B_PARTI";
	private static final String TAG_ALLCARD_MID = "MID";
	private static final String TAG_ALLCARD_AMOUNT = "PRICE";
	private static final String TAG_ALLCARD_CONTACT = "CONTACT";
	private static final String TAG_MARKET_CATE = "CATE";
	
	// 현재 작업 중인 XML 태그 값
	private  String mCurTagName;
	
	/**
	 * XML 파싱 모드
	 * STATUS : 상태 태그
	 * ALLCARD : 카드
	 * ALLCARD_COUNT : 카드 리스트 총 개수
	 */
	private int mParseMode = ParseMode.STATUS;

	/** 카드의 카테고리 코드 값 */
	private String TYPE;

	/** 	이 데이터들은 STATUS 태그의 하위 태그 값    */
	private String command;
	/**
	 * Filled only while the mode is STATUS and the current tag is ERROR_CODE or ERROR_MSG; they
	 * stay null if the document has no such tags.
	 */
	private String errorCode;
	private String errorMessage;
	
	/** 데이터 버퍼와 리스트 데이터를 위한 필드  */
	private StringBuffer buffer = new StringBuffer();
	/**
	 * Result list; cards are appended in document order at each list-item end tag and it is never
	 * cleared, so a reused handler keeps earlier cards.
	 */
	private ArrayList<AllCard> mAllCardList = new ArrayList<AllCard>();
		
	/* POJO 객체 */
	private AllCard mAllCard;
	/**
	 * One model of each kind is recreated at every list-item start, so values from one item cannot
	 * leak into the next; only the one matching TYPE is attached at the item's end and the rest
	 * are dropped.
	 */
	private MyCoordi mMyCoordi; 
	private Street mStreet;
	private Freewall mFreewall;
	private AvsB mAvsB;
	private Fashionwall mFashionwall;
	private Market mMarket;	/* 마켓 탐색 */
	/**
	 * Total count from the count tag; copied into a model's listcount when that item's IDX is
	 * read, so it is still 0 for items that appear before the count tag.
	 */
	private int mFreewallListCount;
	/**
	 * Market image slots keyed 0 to 3 (A_IMAGE or IMAGE, B_IMAGE, IMAGE3, IMAGE4); its size
	 * becomes the market's imagelistcount.
	 */
	private Map<Integer, String> mMarketImageMap; /* 마켓 탐색 */
	/**
	 * 리스트 태그명과 리스트 총 개수 태그명을 지정한다.
	 * */
	public MyFringeAllCardXMLHandler(String listString, String listCount) {
		// The list and count tag names are static fields, so every instance matches the names
		// passed to the most recently constructed handler; both must be non-null because
		// startElement and endElement call equals on them.
		TAG_ALLCARD_LIST = listString;
		TAG_ALLCARD_LIST_COUNT = listCount;
	}

	/**
	 * The parser may deliver one text node in several chunks, so text is appended rather than
	 * assigned; the buffer is emptied only in startElement.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		buffer.append(ch, start, length);
	}

	/**
	 * Only three tags change the mode, and it then holds for every later tag until another of them
	 * starts. Tags are matched on localName, not qName, so the parser must report local names.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (TAG_STATUS.equals(localName)) {
			mParseMode = ParseMode.STATUS;
		}else if (TAG_ALLCARD_LIST.equals(localName)) { // 고유 리스트 태그의 시작	
			mParseMode = ParseMode.ALLCARD;
			// Fresh objects per item; a card whose CAT_CODE matches none of the known codes still
			// gets a new, empty AllCard.
			mAllCard = new AllCard();
			mStreet = new Street();
			mMyCoordi = new MyCoordi();
			mFreewall = new Freewall();
			mAvsB = new AvsB();
			mFashionwall = new Fashionwall();
			mMarket = new Market(); /* 마켓 탐색 */ 
			mMarketImageMap = new HashMap<Integer, String>(); /* 마켓 탐색 */
		}else if (TAG_ALLCARD_LIST_COUNT.equals(localName)) {
			mParseMode = ParseMode.ALLCARD_COUNT;
		}
		mCurTagName = localName;
		// Clearing here drops whitespace and text from before this tag, so when endElement runs
		// the buffer holds only the text since the most recent start tag.
		buffer.setLength(0);
	}
	// buffer 는 태그 value 를 저장
	private void processBuffer() {
		// In ALLCARD mode the target model is chosen by TYPE, the last CAT_CODE seen, which is not
		// reset between items. A tag read before its item's CAT_CODE is routed by the previous
		// item's code, and for the first item TYPE is still null, so only the AllCard fields (idx,
		// mid, scrapped) are set. The Integer.parseInt, Integer.valueOf and Float.valueOf calls
		// here are not caught, so a blank or non-numeric value throws NumberFormatException out of
		// the parse.
		String bufferData = buffer.toString();
		switch (mParseMode) {
		case ParseMode.STATUS:
			if (TAG_STATUS_COMMAND.equals(mCurTagName)) {	// COMMAND
				command = bufferData;
			} else if (TAG_STATUS_ERROR_CODE.equals(mCurTagName)) {
				errorCode = bufferData;
			} else if (TAG_STATUS_ERROR_MSG.equals(mCurTagName)) {
				errorMessage = bufferData;
			}
			break;
		// Each branch below first checks the tag name, then TYPE; a tag that no branch handles for
		// the current TYPE is dropped silently.
		case ParseMode.ALLCARD:
			// 먼저 카드의 TYPE 을 점검하기 위해 CAT_CODE 이다.
			if(TAG_ALLCARD_CATE.equals(mCurTagName)) {
				// Type based on category
				if (bufferData.equals("010") ) {
					// Fashion wall
					mAllCard.setType(1);
				} else if(bufferData.equals("002") ){
					mAllCard.setType(2);
				} else if(bufferData.equals("011") ) {
					mAllCard.setType(3);
					// coordi
				} else if(bufferData.equals("005") ) {
					// A vs B
					mAllCard.setType(4);
				} else if(bufferData.equals("003") ) {
					mAllCard.setType(5);
				} else if(bufferData.equals("001") ) { // street ...
					mAllCard.setType(0);
				} 
				// Category codes map to setType values as 010 to 1, 002 to 2, 011 to 3, 005 to 4,
				// 003 to 5 and 001 to 0. Any other code leaves the type untouched but is still
				// stored here and in TYPE, so the item's later tags match no model branch.
				mAllCard.cate = bufferData;
				TYPE = bufferData;
			} else if (TAG_ALLCARD_IDX.equals(mCurTagName)) {
				// IDX is stored on the AllCard for every code, then also on the matching model
				// together with the current total count; for code 001 it goes to street_idx.
				mAllCard.idx = Integer.parseInt(bufferData);
				if ("005".equals(TYPE)) { // A vs B
					mAvsB.idx = Integer.parseInt(bufferData);
					mAvsB.listcount = mFreewallListCount;
				} else if ("010".equals(TYPE)) {
					mFashionwall.idx = Integer.parseInt(bufferData);
					mFashionwall.listcount = mFreewallListCount;
				} else if("011".equals(TYPE)) {
					mMyCoordi.idx = Integer.parseInt(bufferData); 
					mMyCoordi.listcount = mFreewallListCount;
					// coordi
				} else if("002".equals(TYPE)) {
					mFreewall.idx = Integer.parseInt(bufferData);  
					mFreewall.listcount = mFreewallListCount;
				} else if("003".equals(TYPE) ) {
					mMarket.idx = Integer.parseInt(bufferData);  
					mMarket.listcount = mFreewallListCount;
				} else if("001".equals(TYPE) ) {
					mStreet.street_idx = Integer.parseInt(bufferData);
					mStreet.listcount = mFreewallListCount;
				} 
			} else if (TAG_ALLCARD_MID.equals(mCurTagName)) {
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.mid = bufferData;
				} else if ("010".equals(TYPE)) {
					mFashionwall.mid = bufferData; 
				} else if("011".equals(TYPE)) {
					mMyCoordi.mid = bufferData; 
					// coordi
				} else if("002".equals(TYPE)) {
					mFreewall.mid = bufferData;  
				} else if("003".equals(TYPE) ) {
					mMarket.mid = bufferData; 
				} else if("001".equals(TYPE)){
					mStreet.mid = bufferData;
				} 
				// mid is copied to the AllCard whatever TYPE is, unlike SCRAP_CNT below, which
				// only reaches the model.
				mAllCard.mid = bufferData;
			} else if(TAG_ALLCARD_SCRAP_CNT.equals(mCurTagName)) {
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.scrap_count = Integer.parseInt(bufferData);
				} else if ("010".equals(TYPE)) {
					mFashionwall.scrap_count = Integer.parseInt(bufferData); 
				} else if("011".equals(TYPE)) {
					mMyCoordi.scrap_count = Integer.parseInt(bufferData); 
					// coordi
				} else if("002".equals(TYPE)) {
					mFreewall.scrap_count = Integer.parseInt(bufferData);  
				} else if("003".equals(TYPE) ) {
					mMarket.scrap_count = Integer.parseInt(bufferData); 
				} else if("001".equals(TYPE)) {
					mStreet.scrap_count = Integer.parseInt(bufferData);
				}
			} else if(TAG_ALLCARD_LEVEL.equals(mCurTagName)) {
				// LEVEL, USRMOD, POINT, NICK, ID, UPIC, COMMENT_COUNT and MODDATE have no branch
				// for code 001, so those values are never kept for street cards.
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.level = bufferData;
				} else if ("010".equals(TYPE)) {
					mFashionwall.level = bufferData; 
				} else if("011".equals(TYPE)) {
					mMyCoordi.level = bufferData; 
					// coordi
				} else if("002".equals(TYPE)) {
					mFreewall.level = bufferData;  
				} else if("003".equals(TYPE) ) {
					mMarket.level = bufferData; 
				}
			} else if(TAG_ALLCARD_USRMOD.equals(mCurTagName)) {
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.usrmod = bufferData;
				} else if ("010".equals(TYPE)) {
					mFashionwall.usrmod = bufferData; 
				} else if("011".equals(TYPE)) {
					mMyCoordi.usrmod = bufferData; 
					// coordi
				} else if("002".equals(TYPE)) {
					mFreewall.usrmod = bufferData;  
				} else if("003".equals(TYPE) ) {
					mMarket.usrmod = bufferData; 
				} 
			} else if(TAG_ALLCARD_SCRAP.equals(mCurTagName)) {
				// The scrap text is converted through UtilsFormat_ToClient.getScrap and stored on
				// both the AllCard and the matching model.
				mAllCard.scrapped = UtilsFormat_ToClient.getScrap(bufferData);
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.scrapped = UtilsFormat_ToClient.getScrap(bufferData); 
				} else if ("010".equals(TYPE)) {
					mFashionwall.scrapped = UtilsFormat_ToClient.getScrap(bufferData); 
				} else if("011".equals(TYPE)) {
					mMyCoordi.scrapped = UtilsFormat_ToClient.getScrap(bufferData); 
					// coordi
				} else if("002".equals(TYPE)) {
					mFreewall.scrapped = UtilsFormat_ToClient.getScrap(bufferData);  
				} else if("003".equals(TYPE)){
					mMarket.scrapped = UtilsFormat_ToClient.getScrap(bufferData); 
				} else if("001".equals(TYPE)){
					mStreet.scrapped = UtilsFormat_ToClient.getScrap(bufferData);
				}
			} else if(TAG_ALLCARD_POINT.equals(mCurTagName)) {
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.point = bufferData; 
				} else if ("010".equals(TYPE)) {
					mFashionwall.point = bufferData; 
				} else if("011".equals(TYPE)) {
					mMyCoordi.point = bufferData; 
					// coordi
				} else if("002".equals(TYPE)) {
					mFreewall.point = bufferData;  
				} else if("003".equals(TYPE) ) {
					mMarket.point = bufferData; 
				} 
			} else if(TAG_ALLCARD_ATEXT.equals(mCurTagName)) {
				// A_TEXT, B_TEXT and the two like counts are read only for code 005.
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.a_text = bufferData; 
				}
			} else if(TAG_ALLCARD_BTEXT.equals(mCurTagName)) {
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.b_text = bufferData; 
				}
			} else if(TAG_AVSB_A_LIKECOUNT.equals(mCurTagName)) {
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.a_likecount = Integer.parseInt(bufferData); 
				}
			}else if(TAG_AVSB_B_LIKECOUNT.equals(mCurTagName)) {
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.b_likecount =  Integer.parseInt(bufferData); 
				} 
			}else if(TAG_ALLCARD_AIMAGE.equals(mCurTagName)) {
				// A_IMAGE and IMAGE further down write the same fields, so whichever of the two
				// comes later in an item wins; for code 003 both fill slot 0 of the image map.
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.imageurla = bufferData; 
				} else if ("010".equals(TYPE)) {
					mFashionwall.image = bufferData; 
				} else if("011".equals(TYPE)) {
					mMyCoordi.image = bufferData; 
					// coordi
				} else if("002".equals(TYPE)) {
					mFreewall.image = bufferData; 
				}  else if("001".equals(TYPE)) {
					mStreet.image = bufferData; 
				}  else if("003".equals(TYPE) ) {
					mMarketImageMap.put(0, bufferData); /* 마켓 탐색  */
				} 
			}else if(TAG_ALLCARD_BIMAGE.equals(mCurTagName)) {
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.imageurlb = bufferData; 
				} else if("003".equals(TYPE) ) {
					// A B, C or D image whose whole text is exactly one space is skipped, leaving
					// that slot absent instead of blank; any other whitespace is kept as a value.
					if (!bufferData.equals(" "))
					mMarketImageMap.put(1, bufferData); /* 마켓 탐색  */
				} 
			}else if(TAG_ALLCARD_CIMAGE.equals(mCurTagName)) {
				if("003".equals(TYPE) ) {
					if (!bufferData.equals(" "))
					mMarketImageMap.put(2, bufferData); /* 마켓 탐색  */
				} 
			}else if(TAG_ALLCARD_DIMAGE.equals(mCurTagName)) {
				if("003".equals(TYPE) ) {
					if (!bufferData.equals(" "))
					mMarketImageMap.put(3, bufferData); /* 마켓 탐색  */
				} 
			}else if(TAG_ALLCARD_NICK.equals(mCurTagName)) {
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.usernickname = bufferData; 
				} else if ("010".equals(TYPE)) {
					mFashionwall.usernickname = bufferData; 
				} else if("011".equals(TYPE)) {
					mMyCoordi.usernickname = bufferData; 
					// coordi
				} else if("002".equals(TYPE)) {
					mFreewall.usernickname = bufferData; 
				}  else if("003".equals(TYPE) ) {
					mMarket.usernickname = bufferData; 
				} 
			}else if(TAG_ALLCARD_ID.equals(mCurTagName)) {
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.userid = bufferData; 
				} else if ("010".equals(TYPE)) {
					mFashionwall.userid = bufferData; 
				} else if("011".equals(TYPE)) {
					mMyCoordi.userid = bufferData; 
					// coordi
				} else if("002".equals(TYPE)) {
					mFreewall.userid = bufferData; 
				}  else if("003".equals(TYPE) ) {
					mMarket.userid = bufferData; 
				} 
			}  else if(TAG_ALLCARD_UPIC.equals(mCurTagName)) {
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.mem_pic =  bufferData;  
				} else if ("010".equals(TYPE)) {
					mFashionwall.mem_pic =  bufferData; 
				} else if("011".equals(TYPE)) {
					mMyCoordi.mem_pic =  bufferData; 
					// coordi
				} else if("002".equals(TYPE)) {
					mFreewall.mem_pic = bufferData; 
				}  else if("003".equals(TYPE) ) {
					mMarket.mem_pic =  bufferData; 
				} 
			} else if(TAG_ALLCARD_COMMENT_COUNT.equals(mCurTagName)) {
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.commentcount = Integer.parseInt(bufferData); 
				} else if ("010".equals(TYPE)) {
					mFashionwall.commentcount = Integer.parseInt(bufferData); 
				} else if("011".equals(TYPE)) {
					mMyCoordi.commentcount = Integer.parseInt(bufferData); 
					// coordi
				} else if("002".equals(TYPE)) {
					mFreewall.commentcount = Integer.parseInt(bufferData); 
				}  else if("003".equals(TYPE) ) {
					mMarket.commentcount = Integer.parseInt(bufferData); 
				} 
			}  else if(TAG_ALLCARD_ABIL_TYPE.equals(mCurTagName)) {
				if ("010".equals(TYPE)) {
					mFashionwall.abil_type = Integer.parseInt(bufferData);
				}
			} else if(TAG_ALLCARD_SHORTURL.equals(mCurTagName)) {
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.shorturl = bufferData; 
				} else if ("010".equals(TYPE)) {
					mFashionwall.shorturl = bufferData; 
				} else if("011".equals(TYPE)) {
					mMyCoordi.shorturl = bufferData; 
					// coordi
				} else if("002".equals(TYPE)) {
					mFreewall.shorturl = bufferData; 
				}  else if("003".equals(TYPE) ) {
					mMarket.shorturl = bufferData; 
				}  else if("001".equals(TYPE) ) {
					mStreet.shorturl = bufferData; 
				} 
			}    else if(TAG_ALLCARD_POWERED.equals(mCurTagName)) {
				if ("005".equals(TYPE)) { // A vs B
					// POWERED is split into integers that are appended to the model's existing
					// powered list.
					setPoweredSplit(bufferData, mAvsB.powered);
				} else if ("010".equals(TYPE)) {
					setPoweredSplit(bufferData, mFashionwall.powered);
				} else if("011".equals(TYPE)) {
					setPoweredSplit(bufferData, mMyCoordi.powered); 
					// coordi
				} else if("002".equals(TYPE)) {
					setPoweredSplit(bufferData, mFreewall.powered);
				}  else if("003".equals(TYPE)){
					setPoweredSplit(bufferData, mMarket.powered);
				}
			}   else if(TAG_ALLCARD_ABILITY.equals(mCurTagName)) {
				if ("010".equals(TYPE)) {
					// The same comma split as setPoweredSplit, but only for code 010 and into
					// abilityList; for example 2,x,7 adds 2 and 7 and prints a stack trace for x.
					String[] data = bufferData.split(",");
					for (int i = 0 ; i < data.length ; i++) {
						try {
							mFashionwall.abilityList.add(Integer.parseInt(data[i].trim()));  			// Add data to list.
						} catch (NumberFormatException nfe) {
							nfe.printStackTrace();
						}
					}
				}
			}  else if(TAG_ALLCARD_IMAGE.equals(mCurTagName)) {
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.imageurla = bufferData; 
				} else if ("010".equals(TYPE)) {
					mFashionwall.image = bufferData; 
				} else if("011".equals(TYPE)) {
					mMyCoordi.image = bufferData; 
					// coordi
				} else if("002".equals(TYPE)) {
					mFreewall.image = bufferData; 
				}   else if("003".equals(TYPE) ) {
					mMarketImageMap.put(0, bufferData); /* 마켓 탐색  */
				}  else if("001".equals(TYPE) ) {
					mStreet.image = bufferData; 
				} 
			} else if(TAG_ALLCARD_DESCRIPTION.equals(mCurTagName)) {
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.description = bufferData; 
				} else if ("010".equals(TYPE)) {
					mFashionwall.description = bufferData; 
				} else if("011".equals(TYPE)) {
					mMyCoordi.description = bufferData; 
					// coordi
				} else if("002".equals(TYPE)) {
					mFreewall.description = bufferData;
				}  else if("003".equals(TYPE) ) {
					mMarket.description = bufferData; 
				}  else if("001".equals(TYPE)) {
					mStreet.str_detail = bufferData; 
				} 
			} else if(TAG_ALLCARD_REGDATE.equals(mCurTagName)) {
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.regdate = bufferData; 
				} else if ("010".equals(TYPE)) {
					mFashionwall.regdate = bufferData; 
				} else if("011".equals(TYPE)) {
					mMyCoordi.regdate = bufferData; 
					// coordi
				} else if("002".equals(TYPE)) {
					mFreewall.regdate = bufferData; 
				}  else if("003".equals(TYPE) ) {
					mMarket.regdate = bufferData; 
				}   else if("001".equals(TYPE) ) {
					mStreet.regdate = bufferData; 
				}
			} else if(TAG_ALLCARD_THUMB.equals(mCurTagName)) {
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.thumb = bufferData; 
				} else if ("010".equals(TYPE)) {
					mFashionwall.thumb = bufferData; 
				} else if("011".equals(TYPE)) {
					mMyCoordi.thumb = bufferData; 
					// coordi
				} else if("002".equals(TYPE)) {
					mFreewall.thumb = bufferData; 
				}  else if("003".equals(TYPE) ) {
					mMarket.thumb = bufferData; 
				} else if("001".equals(TYPE) ) {
					mStreet.thumb = bufferData; 
				}
			} else if(TAG_ALLCARD_MODDATE.equals(mCurTagName)) {
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.moddate = bufferData; 
				} else if ("010".equals(TYPE)) {
					mFashionwall.moddate = bufferData; 
				} else if("011".equals(TYPE)) {
					mMyCoordi.moddate = bufferData; 
					// coordi
				} else if("002".equals(TYPE)) {
					mFreewall.moddate = bufferData; 
				}  else if("003".equals(TYPE) ) {
					mMarket.moddate = bufferData; 
				}
			} else if(TAG_ALLCARD_PEOPLE.equals(mCurTagName)) {
				if ("005".equals(TYPE)) {// A vs B

				} else if ("010".equals(TYPE)) {

				} else if("011".equals(TYPE)) {
					// PEOPLE is kept only for code 011; the other code branches are empty, so the
					// value is dropped for them.
					mMyCoordi.people = Integer.parseInt(bufferData);
					// coordi
				} else if("002".equals(TYPE)) {

				} 
			} else if(TAG_ALLCARD_AVE.equals(mCurTagName)) {
				if ("011".equals(TYPE)) {
					// AVE and TOT are read only for code 011; A_PARTI below fills a_parti for 005
					// and parti for 011, while B_PARTI is read only for 005.
					mMyCoordi.pop_avg = Float.valueOf(bufferData); 
				}
			} else if(TAG_ALLCARD_TOTAL.equals(mCurTagName)) {
				if ("011".equals(TYPE)) {
					mMyCoordi.total = Integer.valueOf(bufferData); 
				}
			} else if(TAG_ALLCARD_APARTI.equals(mCurTagName)) {
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.a_parti = Integer.valueOf(bufferData); 
				} else if ("011".equals(TYPE)) {
					mMyCoordi.parti = Integer.valueOf(bufferData); 
				} 

			} else if(TAG_ALLCARD_BPARTI.equals(mCurTagName)) {
				if ("005".equals(TYPE)) {// A vs B
					mAvsB.b_parti = Integer.valueOf(bufferData); 
				} 

			} else if(TAG_ALLCARD_AREA.equals(mCurTagName)) {

				// AREA and DET_CNT are read only for street cards, code 001.
				if ("001".equals(TYPE)) {
					mStreet.area = bufferData; 

				} 

			} else if(TAG_ALLCARD_DET_CNT.equals(mCurTagName)) {

				if ("001".equals(TYPE)) {
					mStreet.detail_count = Integer.parseInt(bufferData); 

				} 

			} else if(TAG_ALLCARD_USED.equals(mCurTagName)){
				// 마켓
				if("003".equals(TYPE)) {
					// USED, TITLE, PRICE and CONTACT are read only for code 003; PRICE is kept as
					// text in amount.
					mMarket.used = bufferData;
				}
			} else if(TAG_ALLCARD_TITLE.equals(mCurTagName)){
				// 마켓 전용
				if ("003".equals(TYPE)) {

					mMarket.title = bufferData; 
				} 
			} else if(TAG_ALLCARD_AMOUNT.equals(mCurTagName)) {
				if ("003".equals(TYPE)) {

					mMarket.amount = bufferData; 
				} 
			}  else if(TAG_ALLCARD_CONTACT.equals(mCurTagName)) {
				// 마켓 전용
				if ("003".equals(TYPE)) {

					mMarket.contact = bufferData; 
				} 
			} 
			break;
		case ParseMode.ALLCARD_COUNT: // 해당 리스트의 문서 총 개수
			if (TAG_ALLCARD_LIST_COUNT.equals(mCurTagName)) {
				// Set only when the count tag itself closes; the mode stays ALLCARD_COUNT after
				// that, so any other tag read before the next list item starts is ignored.
				mFreewallListCount = Integer.parseInt(bufferData);
			}
			break;
		}
	}
	
	// 쉼표로 구분된 값을 정수로 변환해 리스트에 추가한다.
	private void setPoweredSplit(String data, ArrayList<Integer> poweredList) {
		// Splits a comma-separated string and appends each part that parses as an int. A part that
		// fails is reported by printStackTrace and skipped; Integer.parseInt does not trim, so
		// input 1, 2 adds only 1 because the second part is " 2".
		String[] split = data.split(",");
		for (int i = 0; i < split.length; i++) {
			try {
				// Add data to list.
				poweredList.add(Integer.parseInt(split[i]));
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
		}
	}
	
	/**
	 * Every end tag first flushes the buffer through processBuffer, so a child's value is stored
	 * before the element's own handling below.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		processBuffer();
		// Logs the status values once the STATUS element closes; its children were already stored
		// by their own endElement calls.
		if (TAG_STATUS.equals(localName)) {
			 Log.i(TAG,
			 "Completed Parsing STATUS Tag [Command=" + command
			 + "; ErrorCode=" + errorCode + "; ErrorMessage="
			 + errorMessage + "]");
		} else if(TAG_ALLCARD_LIST.equals(localName)) {
			// Attaches the model chosen by TYPE; with an unknown code setObj is not called, but
			// the card is still added.
			if ("005".equals(TYPE)) {
				mAllCard.setObj(mAvsB);
			} else if ("010".equals(TYPE)) {
				mAllCard.setObj(mFashionwall);
			} else if ("001".equals(TYPE)) {
				mAllCard.setObj(mStreet);
			} else if("011".equals(TYPE)) {
				mAllCard.setObj(mMyCoordi);
				// coordi
			} else if("002".equals(TYPE)) {
				 mAllCard.setObj(mFreewall); 
			}  else if("003".equals(TYPE) ) { // 마켓
				// The map is handed to the market and its size becomes imagelistcount; for example
				// A_IMAGE a.jpg, a B_IMAGE of one space and IMAGE3 c.jpg leave keys 0 and 2, so
				// the count is 2.
				mMarket.setImageMap(mMarketImageMap); 
				mMarket.imagelistcount = mMarket.getImageMap().size();
				mAllCard.setObj(mMarket);
			}  
			mAllCardList.add(mAllCard);
		
		} 
		// Clearing the tag name means the processBuffer call at a parent's end tag matches no
		// branch, so whitespace between a child's end and the parent's end cannot overwrite the
		// child's value.
		mCurTagName = null;
	}
	
	/**
	 * Returns 0 if no count tag was parsed.
	 */
	public int getAllCardListCount() {
		return mFreewallListCount;
	}
	
	/**
	 * Returns the handler's own list rather than a copy, so changes made by the caller show up
	 * here too.
	 */
	public ArrayList<AllCard> getmAllCardList(){
		return mAllCardList;
	}

	/**
	 * Null unless a COMMAND tag was read while the mode was STATUS.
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
	
	/**
	 * Values for mParseMode; STATUS is also the starting mode, so tags before any of the three
	 * mode-switching tags are read as status children.
	 */
	public static class ParseMode {
		public final static int STATUS = 0;
		public final static int ALLCARD = 1; 
		public final static int ALLCARD_COUNT = 2; 
	}
}
