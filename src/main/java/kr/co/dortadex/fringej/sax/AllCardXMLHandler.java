/*
 * Parses the server's SAX XML response into a list of AllCard objects, plus the STATUS command and
 * error fields and a total list count. startElement picks a parse mode from the element name,
 * clears the text buffer, and at each list-item start creates fresh AllCard, AvsB, Street,
 * Fashionwall, Freewall, MyCoordi and Market objects. characters collects the text, and endElement
 * hands it to processBuffer. processBuffer routes each value by the current tag and by the item's
 * category code, held in TYPE, into the matching model. When the item ends, the model chosen by
 * TYPE is attached to the AllCard and the card is appended to the result list.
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
 * The caller supplies the list and list-count element names in the constructor, then passes this
 * handler to a SAX parser and reads the getters after parsing finishes.
 */
public class AllCardXMLHandler extends DefaultHandler {
    /**
     * The three values decide which branch of processBuffer's switch handles text. STATUS is the
     * starting mode. A STATUS start re-selects it, a list-item start selects ALLCARD, and a
     * list-count start selects ALLCARD_COUNT. A mode stays in force until one of those three
     * elements starts again.
     */
    public static class ParseMode {
        public static final int STATUS = 0;
        public static final int ALLCARD = 1;
        public static final int ALLCARD_COUNT = 2;
    }

    /**
     * The log tag used only by the STATUS completion message in endElement.
     */
    private static final String TAG = "AllCardXMLHandler";

    /**
     * The STATUS element and its three children carry the response status. They are read only
     * while the mode is STATUS.
     */
    private static final String TAG_STATUS = "STATUS";
    private static final String TAG_STATUS_COMMAND = "COMMAND";
    private static final String TAG_STATUS_ERROR_CODE = "ERROR_CODE";
    private static final String TAG_STATUS_ERROR_MSG = "ERROR_MSG";

    /**
     * TOT is read only for category "011" items, into MyCoordi.total.
     */
    private static final String TAG_ALLCARD_TOTAL = "TOT";
    /**
     * These two are set by the constructor, so each handler instance keeps its own names. They
     * must be non-null, because startElement calls equals on both for every element.
     */
    private String TAG_ALLCARD_LIST;
    private String TAG_ALLCARD_LIST_COUNT;

    private static final String TAG_ALLCARD_ABIL_TYPE = "ABIL_TYPE";
    private static final String TAG_ALLCARD_ABILITY = "ABILITY";

    private static final String TAG_ALLCARD_AMOUNT = "PRICE";
    private static final String TAG_ALLCARD_BPARTI = "B_PARTI";

    private static final String TAG_ALLCARD_IDX = "IDX";
    private static final String TAG_ALLCARD_MID = "MID";
    private static final String TAG_ALLCARD_NICK = "NICK";
    private static final String TAG_ALLCARD_ID = "ID";
    private static final String TAG_ALLCARD_UPIC = "UPIC";
    private static final String TAG_ALLCARD_AVE = "AVE";
    private static final String TAG_ALLCARD_CATE = "CATE";
    private static final String TAG_ALLCARD_CAT_CODE = "CAT_CODE";
    private static final String TAG_ALLCARD_USED = "USED";
    private static final String TAG_ALLCARD_AREA = "AREA";
    private static final String TAG_ALLCARD_PEOPLE = "PEOPLE";
    private static final String TAG_AVSB_A_LIKECOUNT = "A_LIKE";
    private static final String TAG_AVSB_B_LIKECOUNT = "B_LIKE";
    private static final String TAG_ALLCARD_A_PARTI = "A_PARTI";
    private static final String TAG_ALLCARD_COMMENT_COUNT = "COMMENT_COUNT";
    private static final String TAG_ALLCARD_CONTACT = "CONTACT";
    private static final String TAG_ALLCARD_USRMOD = "USRMOD";
    private static final String TAG_ALLCARD_LEVEL = "LEVEL";
    private static final String TAG_ALLCARD_TITLE = "TITLE";
    private static final String TAG_ALLCARD_POWERED = "POWERED";
    private static final String TAG_ALLCARD_SCRAP = "SCRAP";
    private static final String TAG_ALLCARD_POINT = "POINT";
    private static final String TAG_ALLCARD_A_TEXT = "A_TEXT";
    private static final String TAG_ALLCARD_B_TEXT = "B_TEXT";
    private static final String TAG_ALLCARD_A_IMAGE = "A_IMAGE";
    private static final String TAG_ALLCARD_B_IMAGE = "B_IMAGE";
    private static final String TAG_ALLCARD_IMAGE = "IMAGE";
    private static final String TAG_ALLCARD_IMAGE1 = "IMAGE1";
    private static final String TAG_ALLCARD_IMAGE2 = "IMAGE2";
    private static final String TAG_ALLCARD_IMAGE3 = "IMAGE3";
    private static final String TAG_ALLCARD_IMAGE4 = "IMAGE4";
    private static final String TAG_ALLCARD_DESCRIPTION = "DESCRIPTION";
    private static final String TAG_ALLCARD_THUMB = "THUMB";
    private static final String TAG_ALLCARD_REGDATE = "REGDATE";
    private static final String TAG_ALLCARD_MODDATE = "MODDATE";
    private static final String TAG_ALLCARD_SHORTURL = "SHORTURL";
    private static final String TAG_ALLCARD_SCRAP_CNT = "SCRAP_CNT";

    /**
     * Starts as STATUS, so text met before any list or count element is tested only against the
     * STATUS child tags.
     */
    private int mParseMode = ParseMode.STATUS;
    /**
     * Holds the name of the most recently started element. endElement sets it to null, which makes
     * any closing parent element match no tag in processBuffer.
     */
    private String mCurTagName;
    /**
     * Text of the current element. SAX may split one element's text over several characters calls,
     * so the pieces are appended here and read as a whole only at endElement.
     */
    private StringBuffer buffer = new StringBuffer();

    /**
     * STATUS values. Each stays null if its tag never appears, and a later occurrence overwrites
     * an earlier one.
     */
    private String command, errorCode, errorMessage;


    // 타입
    private String TYPE;

    /**
     * The per-item objects below are replaced at every list-item start. Only the one matching TYPE
     * is attached to mAllCard in endElement, and the others are discarded.
     */
    private AllCard mAllCard;
    private AvsB mAvsB;
    private Street mStreet;
    private Fashionwall mFashionwall;
    private Freewall mFreewall;
    private MyCoordi mMyCoordi;
    private Market mMarket;

    /**
     * The total taken from the list-count element, or 0 until one is parsed. It is copied into
     * each model's listcount only when an IDX tag is processed. So the count element must come
     * before the items in the document, or earlier items keep whatever listcount their model
     * starts with.
     */
    private int mFreewallListCount;

    /**
     * Collects every completed card in document order. The shown code never clears it, so reusing
     * one handler for a second parse would append to the same list.
     */
    private ArrayList<AllCard> mAllCardList = new ArrayList<AllCard>();

    // 중고 장터의 이미지를 모두 받는다.
    private Map<Integer, String> mMarketImageMap;

    /**
     * listTag names the element that wraps one card, and listCountTag names the element holding
     * the total count. Both are written into this instance's fields.
     */
    public AllCardXMLHandler(String listTag, String listCountTag) {
        TAG_ALLCARD_LIST = listTag;
        TAG_ALLCARD_LIST_COUNT = listCountTag;
    }

    /**
     * Only appends. The buffer is cleared in startElement, so text from an element's children
     * would also end up in the parent's buffer.
     */
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        buffer.append(ch, start, length);
    }

    /**
     * Switches mode by the element name, then records the tag name and empties the buffer for the
     * new element's text.
     */
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {

        if (TAG_STATUS.equals(localName)) {
            mParseMode = ParseMode.STATUS;
        } else if (TAG_ALLCARD_LIST.equals(localName)) {
            mParseMode = ParseMode.ALLCARD;

            mAllCard = new AllCard();
            mStreet = new Street();
            mFashionwall = new Fashionwall();
            mFreewall = new Freewall();
            mMyCoordi = new MyCoordi();
            mAvsB = new AvsB();
            mMarket = new Market();
            // The Market image map is rebuilt per item as well, so imagelistcount counts only this
            // card's images.
            mMarketImageMap = new HashMap<Integer, String>();
        } else if (TAG_ALLCARD_LIST_COUNT.equals(localName)) {
            mParseMode = ParseMode.ALLCARD_COUNT;
        }
        // This is recorded for every element, including STATUS and the list wrapper, so
        // processBuffer always compares against the innermost element that has just been opened.
        mCurTagName = localName;
        buffer.setLength(0);
    }

    /**
     * Called from endElement. It stores the buffered text in the field chosen by the current mode,
     * tag name and, in ALLCARD mode, the item's category code in TYPE. Numeric tags go through
     * Integer.parseInt, Integer.valueOf or Float.valueOf, so an empty or non-numeric value throws
     * NumberFormatException out of endElement and stops the parse.
     */
    private void processBuffer() {
        // The value is taken as-is with no trimming, so surrounding whitespace stays in string
        // fields and breaks the numeric parses.
        String value = buffer.toString();

        switch (mParseMode) {
            // In STATUS mode only COMMAND, ERROR_CODE and ERROR_MSG are kept, and any other tag's
            // text is ignored.
            case ParseMode.STATUS:
                if (TAG_STATUS_COMMAND.equals(mCurTagName)) {
                    command = value;
                } else if (TAG_STATUS_ERROR_CODE.equals(mCurTagName)) {
                    errorCode = value;
                } else if (TAG_STATUS_ERROR_MSG.equals(mCurTagName)) {
                    errorMessage = value;
                }
                break;
            // Per-item fields are written only once TYPE is known. CATE or CAT_CODE must therefore
            // come before the other child tags of an item. Otherwise those values are tested
            // against the previous item's TYPE, or dropped while TYPE is still null.
            case ParseMode.ALLCARD:
                // CATE and CAT_CODE are handled identically, so either tag may carry the item's
                // category code.
                if (TAG_ALLCARD_CATE.equals(mCurTagName)) {                             // 카데고리 태그
                    // The code is translated to the AllCard type number. For example, "003" gives
                    // setType(5) and "001" gives setType(0). A code outside the six listed leaves
                    // setType uncalled, but cate and TYPE still take the value.
                    if (value.equals("010") == true)
                        mAllCard.setType(1);
                    else if (value.equals("002") == true)
                        mAllCard.setType(2);
                    else if (value.equals("011") == true)
                        mAllCard.setType(3);
                    else if (value.equals("005") == true)
                        mAllCard.setType(4);
                    else if (value.equals("003") == true)
                        mAllCard.setType(5);
                    else if (value.equals("001") == true)
                        mAllCard.setType(0);
                    mAllCard.cate = value;
                    // TYPE is not reset between items, so it carries over until the next CATE or
                    // CAT_CODE tag replaces it.
                    TYPE = value;
                } else if (TAG_ALLCARD_CAT_CODE.equals(mCurTagName)) {
                    // Same mapping as the CATE branch above.
                    if (value.equals("010") == true)
                        mAllCard.setType(1);
                    else if (value.equals("002") == true)
                        mAllCard.setType(2);
                    else if (value.equals("011") == true)
                        mAllCard.setType(3);
                    else if (value.equals("005") == true)
                        mAllCard.setType(4);
                    else if (value.equals("003") == true)
                        mAllCard.setType(5);
                    else if (value.equals("001") == true)
                        mAllCard.setType(0);
                    mAllCard.cate = value;
                    TYPE = value;
                }

                // 조회/스크랩/댓글 수 와 같이 각 항목에서 사용하는 대표 값은 여기서 처리함.
                else if (TAG_ALLCARD_IDX.equals(mCurTagName)) {
                    // The index is stored on the AllCard for every category, and additionally on
                    // the model that TYPE selects.
                    mAllCard.idx = Integer.parseInt(value); 						// 기본 인덱스

                    // Each model receives the same index plus the total list count parsed so far.
                    // Street keeps its index in street_idx rather than idx.
                    if ("005".equals(
                    		TYPE) == true) {
                        mAvsB.idx = Integer.parseInt(value);					// 어벤져스 인덱스
                        mAvsB.listcount = mFreewallListCount; 					// 리스트 총 갯수
                    } else if ("010".equals(
                    		TYPE) == true) {
                        mFashionwall.idx = Integer.parseInt(value); 			// 패션월 인덱스
                        mFashionwall.listcount = mFreewallListCount; 			// 리스트 총 갯수
                    } else if ("011".equals(
                    		TYPE) == true) {
                        mMyCoordi.idx = Integer.parseInt(value); 				// 코디 인덱스
                        mMyCoordi.listcount = mFreewallListCount; 				// 리스트 총 갯수
                    } else if ("002".equals(
                    		TYPE) == true) {
                        mFreewall.idx = Integer.parseInt(value); 				// 프리월 인덱스
                        mFreewall.listcount = mFreewallListCount; 				// 리스트 총 갯수
                    } else if ("003".equals(
                    		TYPE) == true) {
                        mMarket.idx = Integer.parseInt(value); 					// 장터 인덱스
                        mMarket.listcount = mFreewallListCount; 				// 리스트 총 갯수
                    } else if ("001".equals(
                    		TYPE) == true) {
                        mStreet.street_idx = Integer.parseInt(value);			// 스트릿 인덱스
                        mStreet.listcount = mFreewallListCount;					// 리스트 총 갯수
                    }
                } else if (TAG_ALLCARD_MID.equals(mCurTagName)) {					// mid - 유저 아이디의 경우 각각 처리함
                    if ("005".equals(
                    		TYPE) == true) {
                        mAvsB.mid = value;				// 어벤져스 유저 아아디
                    } else if ("010".equals(
                    		TYPE) == true) {
                        mFashionwall.mid = value;		// 패션월 유저 아이디
                    } else if ("011".equals(
                    		TYPE) == true) {
                        mMyCoordi.mid = value;			// 코디 유저 아이디
                    } else if ("002".equals(
                    		TYPE) == true) {
                        mFreewall.mid = value;			 // 프리월 유저 아이디
                    } else if ("003".equals(
                    		TYPE) == true) {
                        mMarket.mid = value;			 // 장터 유저 아이디
                    } else if ("001".equals(
                    		TYPE) == true) {
                        mStreet.mid = value;			 // 스트릿 유저 아이디
                    }
                    // The user id is stored on the AllCard whatever TYPE is, including when TYPE
                    // matches none of the six codes.
                    mAllCard.mid = value;				 // 기본 유저 아이디도 벨류 값 셋팅해줌
                } else if (TAG_ALLCARD_SCRAP_CNT.equals(mCurTagName)) {				// 스크랩 총 갯수
                    // The scrap count goes only to the typed model and is never set on AllCard.
                    if ("005".equals(
                    		TYPE) == true) {
                        mAvsB.scrap_count = Integer.parseInt(value);			// 어벤져스 스크랩 총 갯수
                    } else if ("010".equals(
                    		TYPE) == true) {
                        mFashionwall.scrap_count = Integer.parseInt(value);		// 패션월 스크랩 총 갯수
                    } else if ("011".equals(
                    		TYPE) == true) {
                        mMyCoordi.scrap_count = Integer.parseInt(value);		// 코디 스크랩 총 갯수
                    } else if ("002".equals(
                    		TYPE) == true) {
                        mFreewall.scrap_count = Integer.parseInt(value);		// 프리월 스크랩 총 갯수
                    } else if ("003".equals(
                    		TYPE) == true) {
                        mMarket.scrap_count = Integer.parseInt(value);			// 장터 스크랩 총 갯수
                    } else if ("001".equals(
                    		TYPE) == true) {
                        mStreet.scrap_count = Integer.parseInt(value);			// 스트릿 스크랩 총 갯수
                    }
                } else if (TAG_ALLCARD_LEVEL.equals(mCurTagName)) {
                    if ("005".equals(
                    		TYPE) == true) {
                        mAvsB.level = value;									// 어벤져스 유저 레벨
                    } else if ("010".equals(
                    		TYPE) == true) {
                        mFashionwall.level = value;								// 패션월 유저 레벨
                    } else if ("011".equals(
                    		TYPE) == true) {
                        mMyCoordi.level = value;								// 코디 유저 레벨
                    } else if ("002".equals(
                    		TYPE) == true) {
                        mFreewall.level = value;								// 프리월 유저 레벨
                    } else if ("003".equals(
                    		TYPE) == true) {
                        mMarket.level = value;									// 장터 유저 레벨
                    }
                } else if (TAG_ALLCARD_USRMOD.equals(mCurTagName)) {
                    if ("005".equals(
                    		TYPE) == true) {
                        mAvsB.usrmod = value;									// 어벤져스 유저 등급
                    } else if ("010".equals(
                    		TYPE) == true) {
                        mFashionwall.usrmod = value;							// 패션월 유저 등급
                    } else if ("011".equals(
                    		TYPE) == true) {
                        mMyCoordi.usrmod = value;								// 코디 유저 등급
                    } else if ("002".equals(
                    		TYPE) == true) {
                        mFreewall.usrmod = value;								// 프리월 유저 등급
                    } else if ("003".equals(
                    		TYPE) == true) {
                        mMarket.usrmod = value;									// 장터 유저 등급
                    }
                } else if (TAG_ALLCARD_SCRAP.equals(mCurTagName)) {
                    // The AllCard scrap flag is set from getScrap for every item. The typed model
                    // below gets the same result.
                    mAllCard.scrapped = UtilsFormat_ToClient.getScrap(value);	// 대표 스크랩 여부
                    if ("005".equals(
                    		TYPE) == true) {
                        mAvsB.scrapped = UtilsFormat_ToClient.getScrap(value);				// 어벤져스 스크랩 여부
                    } else if ("010".equals(
                    		TYPE) == true) {
                        mFashionwall.scrapped = UtilsFormat_ToClient.getScrap(value);		// 패션월 스크랩 여부
                    } else if ("011".equals(
                    		TYPE) == true) {
                        mMyCoordi.scrapped = UtilsFormat_ToClient.getScrap(value);			// 코디 스크랩 여부
                    } else if ("002".equals(
                    		TYPE) == true) {
                        mFreewall.scrapped = UtilsFormat_ToClient.getScrap(value);			// 프리월 스크랩 여부
                    } else if ("003".equals(
                    		TYPE) == true) {
                        mMarket.scrapped = UtilsFormat_ToClient.getScrap(value);			// 장터 스크랩 여부
                    } else if ("001".equals(
                    		TYPE) == true) {
                        mStreet.scrapped = UtilsFormat_ToClient.getScrap(value);			// 스트릿 스크랩 여부
                    }
                } else if (TAG_ALLCARD_POINT.equals(mCurTagName)) {
                    if ("005".equals(
                    		TYPE) == true) {
                        mAvsB.point = value;								// 어밴져스 유저 포인트
                    } else if ("010".equals(
                    		TYPE) == true) {
                        mFashionwall.point = value;							// 패션월 유저 포인트
                    } else if ("011".equals(
                    		TYPE) == true) {
                        mMyCoordi.point = value;							// 코디 유저 포인트
                    } else if ("002".equals(
                    		TYPE) == true) {
                        mFreewall.point = value;							// 프리월 유저 포인트
                    } else if ("003".equals(
                    		TYPE) == true) {
                        mMarket.point = value;								// 장터 유저 포인트
                    }
                }

                else if (TAG_ALLCARD_A_TEXT.equals(mCurTagName)) {
                    // A_TEXT, B_TEXT, A_LIKE and B_LIKE are used only for category "005" and land
                    // in AvsB.
                    if ("005".equals(
                    		TYPE) == true) {
                        mAvsB.a_text = value;
                    }
                } else if (TAG_ALLCARD_B_TEXT.equals(mCurTagName)) {
                    if ("005".equals(
                    		TYPE) == true) {
                        mAvsB.b_text = value;
                    }
                } else if (TAG_AVSB_A_LIKECOUNT.equals(mCurTagName)) {
                    if ("005".equals(
                    		TYPE) == true) {
                        mAvsB.a_likecount = Integer.parseInt(value);
                    }
                } else if (TAG_AVSB_B_LIKECOUNT.equals(mCurTagName)) {
                    if ("005".equals(
                    		TYPE) == true) {
                        mAvsB.b_likecount = Integer.parseInt(value);
                    }
                } else if (TAG_ALLCARD_A_IMAGE.equals(mCurTagName)) {
                    // For most categories A_IMAGE fills the single image field. For "003" it fills
                    // slot 0 of the market image map, where IMAGE and IMAGE1 also write, so the
                    // last of those three in the document wins.
                    if ("005".equals(
                    		TYPE) == true) {
                        mAvsB.imageurla = value;
                    } else if ("010".equals(
                    		TYPE) == true) {
                        mFashionwall.image = value;
                    } else if ("011".equals(
                    		TYPE) == true) {
                        mMyCoordi.image = value;
                    } else if ("002".equals(
                    		TYPE) == true) {
                        mFreewall.image = value;
                    } else if ("001".equals(
                    		TYPE) == true) {
                        mStreet.image = value;
                    } else if ("003".equals(
                    		TYPE) == true)
                        mMarketImageMap.put(0, value);
                } else if (TAG_ALLCARD_B_IMAGE.equals(mCurTagName)) {
                    // B_IMAGE fills AvsB's second image for "005" and slot 1 of the market image
                    // map for "003". Unlike IMAGE2, it does not skip a single-space value.
                    if ("005".equals(
                    		TYPE) == true) {
                        mAvsB.imageurlb = value;
                    }

                    else if ("003".equals(
                    		TYPE) == true)
                        mMarketImageMap.put(1, value);
                } else if (TAG_ALLCARD_NICK.equals(mCurTagName)) {
                    if ("005".equals(
                    		TYPE) == true) {
                        mAvsB.usernickname = value;
                    } else if ("010".equals(
                    		TYPE) == true) {
                        mFashionwall.usernickname = value;
                    } else if ("011".equals(
                    		TYPE) == true) {
                        mMyCoordi.usernickname = value;
                    } else if ("002".equals(
                    		TYPE) == true) {
                        mFreewall.usernickname = value;
                    } else if ("003".equals(
                    		TYPE) == true)
                        mMarket.usernickname = value;
                }

                else if (TAG_ALLCARD_ID.equals(mCurTagName)) {
                    if ("005".equals(
                    		TYPE) == true) {
                        mAvsB.userid = value;
                    } else if ("010".equals(
                    		TYPE) == true) {
                        mFashionwall.userid = value;
                    } else if ("011".equals(
                    		TYPE) == true) {
                        mMyCoordi.userid = value;
                    } else if ("002".equals(
                    		TYPE) == true) {
                        mFreewall.userid = value;
                    } else if ("003".equals(
                    		TYPE) == true)
                        mMarket.userid = value;
                }

                else if (TAG_ALLCARD_POWERED.equals(mCurTagName)) {
                    // The comma-separated POWERED list is parsed into each model's own powered
                    // list, and Street has no branch here. The list objects come from the models,
                    // which must have them created beforehand.
                    if ("005".equals(
                    		TYPE) == true) {
                        setPoweredSplit(value, mAvsB.powered);
                    } else if ("010".equals(
                    		TYPE) == true) {
                        setPoweredSplit(value, mFashionwall.powered);
                    } else if ("011".equals(
                    		TYPE) == true) {
                        setPoweredSplit(value, mMyCoordi.powered);
                    } else if ("002".equals(
                    		TYPE) == true) {
                        setPoweredSplit(value, mFreewall.powered);
                    } else if ("003".equals(
                    		TYPE) == true)
                        setPoweredSplit(value, mMarket.powered);
                }

                else if (TAG_ALLCARD_ABIL_TYPE.equals(mCurTagName)) {
                    // ABIL_TYPE and ABILITY are read only for category "010".
                    if ("010".equals(
                    		TYPE) == true) {
                        mFashionwall.abil_type = Integer.parseInt(value);
                    }
                }

                else if (TAG_ALLCARD_ABILITY.equals(mCurTagName)) {
                    if ("010".equals(
                    		TYPE) == true) {
                        // Pieces are trimmed before parsing, so "1, 2" adds 1 and 2. A piece that
                        // still fails is skipped after its stack trace is printed.
                        String[] splitResult = value.split(",");
                        for (int i = 0; i < splitResult.length; ++i) {
                            try {
                                // A bad piece is skipped and does not abort the rest of the list
                                // or the parse.
                                mFashionwall.abilityList.add(Integer.parseInt(
                                	splitResult[i].trim()));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                else if (TAG_ALLCARD_UPIC.equals(mCurTagName)) {
                    // UPIC goes to mem_pic on every model except Street.
                    if ("005".equals(
                    		TYPE) == true) {
                        mAvsB.mem_pic = value;
                    } else if ("010".equals(
                    		TYPE) == true) {
                        mFashionwall.mem_pic = value;
                    } else if ("011".equals(
                    		TYPE) == true) {
                        mMyCoordi.mem_pic = value;
                    } else if ("002".equals(
                    		TYPE) == true) {
                        mFreewall.mem_pic = value;
                    } else if ("003".equals(
                    		TYPE) == true)
                        mMarket.mem_pic = value;
                }

                else if (TAG_ALLCARD_SHORTURL.equals(mCurTagName)) {
                    // SHORTURL is the only user-facing URL field stored for all six categories.
                    if ("005".equals(
                    		TYPE) == true) {
                        mAvsB.shorturl = value;
                    } else if ("010".equals(
                    		TYPE) == true) {
                        mFashionwall.shorturl = value;
                    } else if ("011".equals(
                    		TYPE) == true) {
                        mMyCoordi.shorturl = value;
                    } else if ("002".equals(
                    		TYPE) == true) {
                        mFreewall.shorturl = value;
                    } else if ("003".equals(
                    		TYPE) == true) {
                        mMarket.shorturl = value;
                    } else if ("001".equals(
                    		TYPE) == true) {
                        mStreet.shorturl = value;
                    }
                } else if (TAG_ALLCARD_IMAGE.equals(mCurTagName)) {
                    // IMAGE is handled exactly like A_IMAGE: single image fields per category,
                    // with market slot 0 for "003".
                    if ("005".equals(
                    		TYPE) == true) {
                        mAvsB.imageurla = value;
                    } else if ("010".equals(
                    		TYPE) == true) {
                        mFashionwall.image = value;
                    } else if ("011".equals(
                    		TYPE) == true) {
                        mMyCoordi.image = value;
                    } else if ("002".equals(
                    		TYPE) == true) {
                        mFreewall.image = value;
                    } else if ("001".equals(
                    		TYPE) == true) {
                        mStreet.image = value;
                    } else if ("003".equals(
                    		TYPE)) {
                        mMarketImageMap.put(0, value);
                    }
                }
                else if (TAG_ALLCARD_DESCRIPTION.equals(mCurTagName)) {
                    // For "001" the description lands in Street.str_detail rather than a
                    // description field.
                    if ("005".equals(
                    		TYPE) == true) {
                        mAvsB.description = value;
                    } else if ("010".equals(
                    		TYPE) == true) {
                        mFashionwall.description = value;
                    } else if ("011".equals(
                    		TYPE) == true) {
                        mMyCoordi.description = value;
                    } else if ("002".equals(
                    		TYPE) == true) {
                        mFreewall.description = value;
                    } else if ("003".equals(
                    		TYPE) == true) {
                        mMarket.description = value;
                    } else if ("001".equals(
                    		TYPE) == true) {
                        // Street has no description field here, so str_detail holds this text.
                        mStreet.str_detail = value;
                    }
                } else if (TAG_ALLCARD_REGDATE.equals(mCurTagName)) {
                    if ("005".equals(
                    		TYPE) == true) {
                        mAvsB.regdate = value;
                    } else if ("010".equals(
                    		TYPE) == true) {
                        mFashionwall.regdate = value;
                    } else if ("011".equals(
                    		TYPE) == true) {
                        mMyCoordi.regdate = value;
                    } else if ("002".equals(
                    		TYPE) == true) {
                        mFreewall.regdate = value;
                    } else if ("003".equals(
                    		TYPE) == true) {
                        mMarket.regdate = value;
                    } else if ("001".equals(
                    		TYPE) == true) {
                        mStreet.regdate = value;
                    }
                } else if (TAG_ALLCARD_THUMB.equals(mCurTagName)) {
                    // THUMB is stored for all six categories, while MODDATE below has no Street
                    // branch.
                    if ("005".equals(
                    		TYPE) == true) {
                        mAvsB.thumb = value;
                    } else if ("010".equals(
                    		TYPE) == true) {
                        mFashionwall.thumb = value;
                    } else if ("011".equals(
                    		TYPE) == true) {
                        mMyCoordi.thumb = value;
                    } else if ("002".equals(
                    		TYPE) == true) {
                        mFreewall.thumb = value;
                    } else if ("003".equals(
                    		TYPE) == true) {
                        mMarket.thumb = value;
                    } else if ("001".equals(
                    		TYPE) == true) {
                        mStreet.thumb = value;
                    }
                } else if (TAG_ALLCARD_MODDATE.equals(mCurTagName)) {
                    if ("005".equals(
                    		TYPE) == true) {
                        mAvsB.moddate = value;
                    } else if ("010".equals(
                    		TYPE) == true) {
                        mFashionwall.moddate = value;
                    } else if ("011".equals(
                    		TYPE) == true) {
                        mMyCoordi.moddate = value;
                    } else if ("002".equals(
                    		TYPE) == true) {
                        mFreewall.moddate = value;
                    } else if ("003".equals(
                    		TYPE) == true) {
                        mMarket.moddate = value;
                    }
                }

                else if (TAG_ALLCARD_PEOPLE.equals(mCurTagName)) {
                    // Only category "011" keeps PEOPLE. The "005", "010" and "002" branches do
                    // nothing.
                    if ("005".equals(
                    		TYPE) == true) {
                        ;
                    } else if ("010".equals(
                    		TYPE) == true) {
                        ;
                    } else if ("011".equals(
                    		TYPE) == true) {
                        mMyCoordi.people = Integer.parseInt(value);
                    } else if ("002".equals(
                    		TYPE) == true) {
                        ;
                    }
                }

                else if (TAG_ALLCARD_AVE.equals(mCurTagName)) {
                    // Float.valueOf throws NumberFormatException on an empty or non-numeric value,
                    // which escapes the handler.
                    if ("011".equals(
                    		TYPE) == true)
                        mMyCoordi.pop_avg = Float.valueOf(value);
                }

                else if (TAG_ALLCARD_AREA.equals(mCurTagName)) {
                    if ("001".equals(
                    		TYPE) == true)
                        mStreet.area = value;
                }

                else if (TAG_ALLCARD_TOTAL.equals(mCurTagName)) {
                    // TOT is meaningful only for "011" items and parsed with Integer.valueOf,
                    // which auto-unboxes into total.
                    if ("011".equals(
                    		TYPE) == true)
                        mMyCoordi.total = Integer.valueOf(value);
                }

                else if (TAG_ALLCARD_A_PARTI.equals(mCurTagName)) {
                    // The same A_PARTI tag fills AvsB.a_parti for "005" and MyCoordi.parti for
                    // "011".
                    if ("005".equals(
                    		TYPE) == true)
                        mAvsB.a_parti = Integer.valueOf(value);
                    else if ("011".equals(
                    		TYPE) == true)
                        mMyCoordi.parti = Integer.valueOf(value);
                }

                else if (TAG_ALLCARD_BPARTI.equals(mCurTagName)) {
                    // B_PARTI is read only for "005".
                    if ("005".equals(
                    		TYPE) == true)
                        mAvsB.b_parti = Integer.valueOf(value);
                }

                else if (TAG_ALLCARD_USED.equals(mCurTagName)) {
                    // The market-only tags start here: USED, IMAGE1 to IMAGE4, TITLE, PRICE and
                    // CONTACT.
                    if ("003".equals(
                    		TYPE) == true) {
                        mMarket.used = value;
                    }
                }

                // 중고장터 이미지 1,2,3,4
                else if (TAG_ALLCARD_IMAGE1.equals(mCurTagName)) {
                    // IMAGE1 always writes slot 0, even when blank. IMAGE2 to IMAGE4 skip a value
                    // that is exactly one space, so such slots stay out of the map.
                    if ("003".equals(
                    		TYPE) == true) {
                        mMarketImageMap.put(0, value);
                    }
                }

                else if (TAG_ALLCARD_IMAGE2.equals(mCurTagName)) {
                    // Skipping a single-space value keeps the slot absent, which lowers the image
                    // count computed at item end. For example, IMAGE1 and IMAGE2 set but IMAGE3
                    // equal to " " gives a map size of 2.
                    if ("003".equals(
                    		TYPE) == true && !value.equals(" ")) {
                        mMarketImageMap.put(1, value);
                    }
                }

                else if (TAG_ALLCARD_IMAGE3.equals(mCurTagName)) {
                    if ("003".equals(
                    		TYPE) == true && !value.equals(" ")) {
                        // Slot 2 holds the third market image.
                        mMarketImageMap.put(2, value);
                    }
                }

                else if (TAG_ALLCARD_IMAGE4.equals(mCurTagName)) {
                    if ("003".equals(
                    		TYPE) == true && !value.equals(" ")) {
                        // Slot 3 holds the fourth market image, the highest key the map receives.
                        mMarketImageMap.put(3, value);
                    }
                }

                else if (TAG_ALLCARD_TITLE.equals(mCurTagName)) {
                    // TITLE is kept only for Market items.
                    if ("003".equals(
                    		TYPE) == true) {
                        mMarket.title = value;
                    }
                }

                else if (TAG_ALLCARD_AMOUNT.equals(mCurTagName)) {
                    if ("003".equals(
                    		TYPE) == true) {
                        mMarket.amount = value;
                    }
                }

                else if (TAG_ALLCARD_CONTACT.equals(mCurTagName)) {
                    if ("003".equals(
                    		TYPE) == true) {
                        mMarket.contact = value;
                    }
                }

                else if (TAG_ALLCARD_COMMENT_COUNT.equals(mCurTagName)) {
                    // The comment count is parsed for every category except Street.
                    if ("005".equals(
                    		TYPE) == true) {
                        mAvsB.commentcount = Integer.parseInt(value);
                    } else if ("010".equals(
                    		TYPE) == true) {
                        mFashionwall.commentcount = Integer.parseInt(value);
                    } else if ("011".equals(
                    		TYPE) == true) {
                        mMyCoordi.commentcount = Integer.parseInt(value);
                    } else if ("002".equals(
                    		TYPE) == true) {
                        mFreewall.commentcount = Integer.parseInt(value);
                    } else if ("003".equals(
                    		TYPE) == true) {
                        mMarket.commentcount = Integer.parseInt(value);
                    }
                }
                // Ends ALLCARD mode. Any tag not matched above, for example an unrecognised
                // element inside an item, leaves all fields untouched.
                break;
            // In ALLCARD_COUNT mode only the list-count element's own text is used. Other tags
            // opened in this mode, such as children of the count element, are ignored.
            case ParseMode.ALLCARD_COUNT:
                if (TAG_ALLCARD_LIST_COUNT.equals(mCurTagName)) {		// 전체 카드리스트에 대한 토탈 갯수
                    // Stored once per count element. Items processed after this copy it into their
                    // model's listcount at their IDX tag.
                    mFreewallListCount = Integer.parseInt(value);
                }
                break;
        }
    }

    /**
     * Splits powered on commas, trims each piece and appends it as an Integer to list. For
     * example, "3, 7,x" adds 3 and 7, and the stack trace for "x" is printed. An empty string
     * yields one empty piece, which fails and adds nothing.
     */
    private void setPoweredSplit(String powered, ArrayList<Integer> list) {
        String[] splitResult = powered.split(",");
        for (int i = 0; i < splitResult.length; ++i) {
            try {
                // Trimming here lets spaced lists such as "3, 7" parse fully, as in the ABILITY
                // branch.
                list.add(Integer.parseInt(splitResult[i].trim()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every end tag first flushes the buffer through processBuffer, then finishes a STATUS block
     * or a list item, and finally clears mCurTagName.
     */
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // This runs for every end tag. A parent closing after its children sees mCurTagName as
        // null and stores nothing.
        processBuffer();

        // STATUS completion only logs the collected values. They remain available through the
        // getters.
        if (TAG_STATUS.equals(localName)) {
            Log.i(TAG, "Completed Parsing " + TAG_STATUS + " " + "Tag [Command="
                    + command + "; ErrorCode=" + errorCode + "; ErrorMessage="
                    + errorMessage + "]");
        } else if (TAG_ALLCARD_LIST.equals(localName)) {

            // The model filled during this item is selected by TYPE and attached to the card. If
            // TYPE is null or none of the six codes, the card is still added but no model is
            // attached.
            if ("005".equals(TYPE) == true) {
                mAllCard.setObj(mAvsB);
            } else if ("001".equals(TYPE) == true) {
                mAllCard.setObj(mStreet);
            } else if ("010".equals(TYPE) == true) {
                mAllCard.setObj(mFashionwall);
            } else if ("011".equals(TYPE) == true) {
                mAllCard.setObj(mMyCoordi);
            } else if ("002".equals(TYPE) == true) {
                mAllCard.setObj(mFreewall);
            } else if ("003".equals(TYPE) == true) {
                // The market image map is handed over only at item end, after all IMAGE tags have
                // been seen, so the slot count is final.
                mMarket.setImageMap(mMarketImageMap);
                // The image count equals the number of filled slots, between 0 and 4, since only
                // keys 0 to 3 are written.
                mMarket.imagelistcount = mMarket.getImageMap().size();
                mAllCard.setObj(mMarket);
            }

            // The same card object is added once per list-item end, and a new one is created at
            // the next list-item start.
            mAllCardList.add(mAllCard);
        }

        // Clearing the tag name stops text that follows this element, such as whitespace before
        // the parent closes, from being stored under this tag.
        mCurTagName = null;
    }

    /**
     * Returns the last count parsed from the list-count element, or 0 if none appeared.
     */
    public int getAllCardListCount() {
        return mFreewallListCount;
    }

    /**
     * Returns the handler's own list, not a copy, so changes made by the caller are visible
     * through the handler.
     */
    public ArrayList<AllCard> getmAllCardList() {
        return mAllCardList;
    }

    /**
     * The STATUS values are null when the response carried no matching tag.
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
