package kr.co.dortadex.fringej;

import android.content.Context;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import kr.co.dortadex.fringej.model.AllCard;
import kr.co.dortadex.fringej.model.AvsB;
import kr.co.dortadex.fringej.model.ChattingData;
import kr.co.dortadex.fringej.model.Fashionwall;
import kr.co.dortadex.fringej.model.Freewall;
import kr.co.dortadex.fringej.model.Interview;
import kr.co.dortadex.fringej.model.InterviewImage;
import kr.co.dortadex.fringej.model.Market;
import kr.co.dortadex.fringej.model.MyCoordi;
import kr.co.dortadex.fringej.model.Street;
import kr.co.dortadex.fringej.model.StreetImage;
import kr.co.dortadex.fringej.model.TrendTalk;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.sax.AllCardXMLHandler;
import kr.co.dortadex.fringej.sax.AppInfoXMLHandler;
import kr.co.dortadex.fringej.sax.AvsBXMLHandler;
import kr.co.dortadex.fringej.sax.FashionwallXMLHandler;
import kr.co.dortadex.fringej.sax.FreewallXMLHandler;
import kr.co.dortadex.fringej.sax.FringeJMessageListXMLHandler;
import kr.co.dortadex.fringej.sax.FringeJMessageXMLHandler;
import kr.co.dortadex.fringej.sax.InterviewXMLHandler;
import kr.co.dortadex.fringej.sax.MarketXMLHandler;
import kr.co.dortadex.fringej.sax.MyCoordiXMLHandler;
import kr.co.dortadex.fringej.sax.MyFringeAllCardXMLHandler;
import kr.co.dortadex.fringej.sax.MyFringeCardXMLHandler;
import kr.co.dortadex.fringej.sax.MyFringeFollowXMLHandler;
import kr.co.dortadex.fringej.sax.MyFringePushMsgXMLHandler;
import kr.co.dortadex.fringej.sax.StreetBestXMLHandler;
import kr.co.dortadex.fringej.sax.StreetDetailXMLHandler;
import kr.co.dortadex.fringej.sax.StreetXMLHandler;
import kr.co.dortadex.fringej.sax.TrendTalkXMLHandler;
import kr.co.dortadex.fringej.sax.UserInfoXMLHandler;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.app.Application;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Process-wide data layer: fetches the lists from the server, parses them with the sax handlers,
 * keeps the shared lists and their page counters, and holds the logged-in user.
 * A fetch of page 1 replaces a shared list and sets its counter to 2; a later page appends and
 * advances the counter (an empty later page leaves it). The lists are never swapped for other
 * objects, so adapters built on them see every change after notifyDataSetChanged.
 */
public class ContentManager {

	public static enum ParserResult { SUCCESS, NETWORK_FAILED, SERVER_FAILED }

	/** Items per list page; the server pages every list by it. */
	private static final int PAGE_SIZE = 20;

	private static ContentManager sInstance;

	private final Context mContext;
	private UserInfo mUserInfo;

	/** List order for the tabbed lists: NEW, HOT, FOLLOW or BEST (MyCoordi). */
	public String mCategory = "NEW";
	/** Set by a tab switch, cleared after the grid has jumped to the top. */
	public boolean isRefreshCategory;

	/** The next page to request for each list. */
	public int mCurrentPageforAllCard = 1, mCurrentPageforAllMyCard = 1, mCurrentPageforAvsB = 1,
			mCurrentPageforFashionwall = 1, mCurrentPageforFreewall = 1, mCurrentPageforInterview = 1,
			mCurrentPageforMarket = 1, mCurrentPageforMyCoordi = 1, mCurrentPageforStreet = 1,
			mCurrentPageforStreetBest = 1, mCurrentPageforTrendTalk = 1;

	private final ArrayList<AllCard> mSharedAllCardList = new ArrayList<AllCard>();
	private final ArrayList<AllCard> mSharedAllMyCardList = new ArrayList<AllCard>();
	private final ArrayList<AllCard> mSharedPushCardList = new ArrayList<AllCard>();
	private final ArrayList<AvsB> mSharedAvsBList = new ArrayList<AvsB>();
	private final ArrayList<Fashionwall> mSharedFashionwallList = new ArrayList<Fashionwall>();
	private final ArrayList<Freewall> mSharedFreewallList = new ArrayList<Freewall>();
	private final ArrayList<Market> mSharedMarketList = new ArrayList<Market>();
	private final ArrayList<MyCoordi> mSharedMyCoordiList = new ArrayList<MyCoordi>();
	private final ArrayList<TrendTalk> mSharedTrendTalkList = new ArrayList<TrendTalk>();
	private final ArrayList<Interview> mSharedInterviewList = new ArrayList<Interview>();
	private final ArrayList<InterviewImage> mSharedInterviewImageList = new ArrayList<InterviewImage>();
	private final ArrayList<Street> mSharedStreetList = new ArrayList<Street>();
	private final ArrayList<StreetImage> mSharedStreetImageList = new ArrayList<StreetImage>();
	private final ArrayList<Street> mSharedStreetBestList = new ArrayList<Street>();
	private final ArrayList<StreetImage> mSharedStreetBestImageList = new ArrayList<StreetImage>();

	private ContentManager(Context context) {
		Context app = context.getApplicationContext();
		mContext = app != null ? app : context;
	}

	public static synchronized ContentManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ContentManager(context);
		}
		return sInstance;
	}

	/** "success", "network_failed" or "server_failed", the texts the callers compare with. */
	public static String ServerResponseMessage(Context context, ParserResult result) {
		if (result == ParserResult.SUCCESS) {
			return "success";
		}
		return result == ParserResult.NETWORK_FAILED ? "network_failed" : "server_failed";
	}

	/* ---------------------------------- user ---------------------------------- */

	/**
	 * The user set at login; otherwise the one saved in UserSession (all fields null when nobody
	 * is logged in), so a restarted process still knows who is logged in. A saved member is kept
	 * as the user, so that logout still reads its mid while the session is being cleared.
	 */
	public UserInfo getmUserInfo() {
		if (mUserInfo != null) {
			return mUserInfo;
		}
		UserInfo saved = mContext instanceof Application ? UserSession.restore((Application) mContext) : new UserInfo();
		if (saved.mid != null) {
			mUserInfo = saved;
		}
		return saved;
	}

	/** LoginActivity saves the session itself before this, and logout clears it and passes null. */
	public void setUserInfo(UserInfo userInfo) {
		mUserInfo = userInfo;
	}

	/* ------------------------------ paged lists ------------------------------ */

	public ParserResult getAllCardFromServer(Context context, String page) {
		AllCardXMLHandler h = new AllCardXMLHandler("CARD", "CARD_LIST_COUNT");
		ParserResult r = check(load(feed("ALLCARD", page, mCategory), h), h.getErrorCode());
		if (r == ParserResult.SUCCESS) {
			mCurrentPageforAllCard = put(page, mCurrentPageforAllCard, mSharedAllCardList, h.getmAllCardList());
		}
		return r;
	}

	public ParserResult getAvsBFromServer(Context context, String page) {
		AvsBXMLHandler h = new AvsBXMLHandler();
		ParserResult r = check(load(feed("AVSB", page, mCategory), h), h.getErrorCode());
		if (r == ParserResult.SUCCESS) {
			mCurrentPageforAvsB = put(page, mCurrentPageforAvsB, mSharedAvsBList, h.getmAvsBList());
		}
		return r;
	}

	public ParserResult getFashionwallFromServer(Context context, String page) {
		FashionwallXMLHandler h = new FashionwallXMLHandler();
		ParserResult r = check(load(feed("FASHION", page, mCategory), h), h.getErrorCode());
		if (r == ParserResult.SUCCESS) {
			mCurrentPageforFashionwall = put(page, mCurrentPageforFashionwall, mSharedFashionwallList, h.getmFashionwallList());
		}
		return r;
	}

	public ParserResult getFreewallFromServer(Context context, String page) {
		FreewallXMLHandler h = new FreewallXMLHandler();
		ParserResult r = check(load(feed("SNAP", page, mCategory), h), h.getErrorCode());
		if (r == ParserResult.SUCCESS) {
			mCurrentPageforFreewall = put(page, mCurrentPageforFreewall, mSharedFreewallList, h.getmFreewallList());
		}
		return r;
	}

	public ParserResult getMarketFromServer(Context context, String page) {
		MarketXMLHandler h = new MarketXMLHandler();
		ParserResult r = check(load(feed("MARKET", page, mCategory), h), h.getErrorCode());
		if (r == ParserResult.SUCCESS) {
			mCurrentPageforMarket = put(page, mCurrentPageforMarket, mSharedMarketList, h.getmMarketList());
		}
		return r;
	}

	public ParserResult getMyCoordiFromServer(Context context, String page) {
		MyCoordiXMLHandler h = new MyCoordiXMLHandler();
		ParserResult r = check(load(feed("MYCOORDI", page, mCategory), h), h.getErrorCode());
		if (r == ParserResult.SUCCESS) {
			mCurrentPageforMyCoordi = put(page, mCurrentPageforMyCoordi, mSharedMyCoordiList, h.getmMyCoordiList());
		}
		return r;
	}

	/* The lists below have no tabs, so they always go in NEW order whatever tab set mCategory. */

	public ParserResult getTrendTalkFromServer(Context context, String page) {
		TrendTalkXMLHandler h = new TrendTalkXMLHandler();
		ParserResult r = check(load(feed("TREND", page, "NEW"), h), h.getErrorCode());
		if (r == ParserResult.SUCCESS) {
			mCurrentPageforTrendTalk = put(page, mCurrentPageforTrendTalk, mSharedTrendTalkList, h.getmTrendTalkList());
		}
		return r;
	}

	public ParserResult getInterviewFromServer(Context context, String page) {
		InterviewXMLHandler h = new InterviewXMLHandler();
		ParserResult r = check(load(feed("INTERVIEW", page, "NEW"), h), h.getErrorCode());
		if (r == ParserResult.SUCCESS) {
			put(page, 0, mSharedInterviewImageList, h.getmInterviewImageList());
			mCurrentPageforInterview = put(page, mCurrentPageforInterview, mSharedInterviewList, h.getmInterviewList());
		}
		return r;
	}

	public ParserResult getStreetFromServer(Context context, String page) {
		StreetXMLHandler h = new StreetXMLHandler();
		ParserResult r = check(load(feed("STREET", page, "NEW"), h), h.getErrorCode());
		if (r == ParserResult.SUCCESS) {
			put(page, 0, mSharedStreetImageList, h.getmStreetImageList());
			mCurrentPageforStreet = put(page, mCurrentPageforStreet, mSharedStreetList, h.getmStreetList());
		}
		return r;
	}

	public ParserResult getStreetBestFromServer(Context context, String page) {
		StreetBestXMLHandler h = new StreetBestXMLHandler();
		ParserResult r = check(load(feed("STREET_BEST", page, "NEW"), h), h.getErrorCode());
		if (r == ParserResult.SUCCESS) {
			put(page, 0, mSharedStreetBestImageList, h.getmStreetBestImageList());
			mCurrentPageforStreetBest = put(page, mCurrentPageforStreetBest, mSharedStreetBestList, h.getmStreetBestList());
		}
		return r;
	}

	/** A member's cards: cardCateId 1 = uploads, 2 = scraps (Utils.ID_MYCARD__UPLOAD/SCRAP). */
	public ParserResult getCardThumbnailFromServer(Context context, int cardCateId, String usermid, String page) {
		MyFringeAllCardXMLHandler h = new MyFringeAllCardXMLHandler("CARD", "CARD_LIST_COUNT");
		ParserResult r = check(load(url("Member.jsp", "GET_CARD_LIST", "CARD", String.valueOf(cardCateId),
				"MID", usermid, "PAGE", page, "VMID", getmUserInfo().mid), h), h.getErrorCode());
		if (r == ParserResult.SUCCESS) {
			mCurrentPageforAllMyCard = put(page, mCurrentPageforAllMyCard, mSharedAllMyCardList, h.getmAllCardList());
		}
		return r;
	}

	/** The one post a push message points at, as the single card of the PushCard list. */
	public ParserResult getPushCardFromServer(Context context, String cate, String cid, String page) {
		AllCardXMLHandler h = new AllCardXMLHandler("CARD", "CARD_LIST_COUNT");
		ParserResult r = check(load(url("Style.jsp", "GET_CARD", "CATE", cate, "CID", cid,
				"VMID", getmUserInfo().mid), h), h.getErrorCode());
		if (r == ParserResult.SUCCESS) {
			put(page, 0, mSharedPushCardList, h.getmAllCardList());
		}
		return r;
	}

	/* ------------------- single replies (null when the fetch fails) ------------------- */

	public AppInfoXMLHandler getAppInfoFromServer() {
		AppInfoXMLHandler h = new AppInfoXMLHandler();
		// Only the parse decides; the handler keeps ERROR_CODE, but nothing here checks it.
		return load(url("Main.jsp", "GET_APP_INFO", "OS", "0"), h) == ParserResult.SUCCESS ? h : null;
	}

	/** ERROR_CODE 1000 (no such member) still returns the handler; the callers check it. */
	public UserInfoXMLHandler getMyFringeInfoFromServer(String mid) {
		UserInfoXMLHandler h = new UserInfoXMLHandler();
		return ok(load(url("Member.jsp", "GET_MEMBER", "MID", mid, "VMID", getmUserInfo().mid), h), h.getErrorCode()) ? h : null;
	}

	public StreetDetailXMLHandler getStreetDetailFromServer(Integer streetIdx) {
		StreetDetailXMLHandler h = new StreetDetailXMLHandler();
		return ok(load(url("Style.jsp", "GET_STREET_DETAIL", "SID", String.valueOf(streetIdx)), h), h.getErrorCode()) ? h : null;
	}

	public MyFringeCardXMLHandler getMyFringeCardFromServer(String mid) {
		MyFringeCardXMLHandler h = new MyFringeCardXMLHandler();
		return ok(load(url("Member.jsp", "GET_MY_CARD", "MID", mid), h), h.getErrorCode()) ? h : null;
	}

	/** direct: TO (whom mid follows), FROM (who follows mid) or CROSS (mutual). */
	public MyFringeFollowXMLHandler getMyFringeFollowThumbnailListFromServer(String mid, String direct) {
		MyFringeFollowXMLHandler h = new MyFringeFollowXMLHandler();
		return ok(load(url("Member.jsp", "GET_FOLLOW_LIST", "MID", mid, "DIRECT", direct), h), h.getErrorCode()) ? h : null;
	}

	public MyFringePushMsgXMLHandler getMyFringePushMessage(String mid) {
		MyFringePushMsgXMLHandler h = new MyFringePushMsgXMLHandler();
		return ok(load(url("Member.jsp", "GET_STYLE_PUSH", "MID", mid), h), h.getErrorCode()) ? h : null;
	}

	/** With mid2 null, the conversation list of mid; else the newest page of the talk with mid2. */
	public ArrayList<ChattingData> getFringeJMessageFromServer(String mid, String mid2) {
		if (mid2 != null) {
			return getFringeJMessageFromServer(mid, mid2, 1);
		}
		FringeJMessageListXMLHandler h = new FringeJMessageListXMLHandler();
		return ok(load(url("Message.jsp", "GET_MSG_LIST", "MID", mid), h), h.getErrorCode()) ? h.getmMessageDataList() : null;
	}

	/** One page (15 lines, page 1 newest) of the talk between mid (the logged-in user) and mid2. */
	public ArrayList<ChattingData> getFringeJMessageFromServer(String mid, String mid2, int page) {
		FringeJMessageXMLHandler h = new FringeJMessageXMLHandler(getmUserInfo().email);
		return ok(load(url("Message.jsp", "GET_MSG_TALK", "MID", mid, "MID2", mid2, "PAGE", String.valueOf(page)), h),
				h.getErrorCode()) ? h.getmChattingDataList() : null;
	}

	/* ------------------------------ shared lists ------------------------------ */

	public ArrayList<AllCard> getmSharedAllCardList() { return mSharedAllCardList; }
	public ArrayList<AllCard> getmSharedAllMyCardList() { return mSharedAllMyCardList; }
	public ArrayList<AllCard> getmSharedPushCardList() { return mSharedPushCardList; }
	public ArrayList<AvsB> getmSharedAvsBList() { return mSharedAvsBList; }
	public ArrayList<Fashionwall> getmSharedFashionwallList() { return mSharedFashionwallList; }
	public ArrayList<Freewall> getmSharedFreewallList() { return mSharedFreewallList; }
	public ArrayList<Market> getmSharedMarketList() { return mSharedMarketList; }
	public ArrayList<MyCoordi> getmSharedMyCoordiList() { return mSharedMyCoordiList; }
	public ArrayList<TrendTalk> getmSharedTrendTalkList() { return mSharedTrendTalkList; }
	public ArrayList<Interview> getmSharedInterviewList() { return mSharedInterviewList; }
	public ArrayList<InterviewImage> getmSharedInterviewImageList() { return mSharedInterviewImageList; }
	public ArrayList<Street> getmSharedStreetList() { return mSharedStreetList; }
	public ArrayList<StreetImage> getmSharedStreetImageList() { return mSharedStreetImageList; }
	public ArrayList<Street> getmSharedStreetBestList() { return mSharedStreetBestList; }
	public ArrayList<StreetImage> getmSharedStreetBestImageList() { return mSharedStreetBestImageList; }

	/*
	 * The list setters bring back lists saved in an activity's state. The content is copied into
	 * the shared list, and its counter is set to the page after the restored items.
	 */
	public void setmSharedAllCardList(ArrayList<AllCard> list) { mCurrentPageforAllCard = fill(mSharedAllCardList, list); }
	public void setmSharedAllMyCardList(ArrayList<AllCard> list) { mCurrentPageforAllMyCard = fill(mSharedAllMyCardList, list); }
	public void setmSharedPushCardList(ArrayList<AllCard> list) { fill(mSharedPushCardList, list); }
	public void setmSharedAvsBList(ArrayList<AvsB> list) { mCurrentPageforAvsB = fill(mSharedAvsBList, list); }
	public void setmSharedFashionwallList(ArrayList<Fashionwall> list) { mCurrentPageforFashionwall = fill(mSharedFashionwallList, list); }
	public void setmSharedFreewallList(ArrayList<Freewall> list) { mCurrentPageforFreewall = fill(mSharedFreewallList, list); }
	public void setmSharedMarketList(ArrayList<Market> list) { mCurrentPageforMarket = fill(mSharedMarketList, list); }
	public void setmSharedMyCoordiList(ArrayList<MyCoordi> list) { mCurrentPageforMyCoordi = fill(mSharedMyCoordiList, list); }
	public void setmSharedTrendTalkList(ArrayList<TrendTalk> list) { mCurrentPageforTrendTalk = fill(mSharedTrendTalkList, list); }
	public void setmSharedInterviewList(ArrayList<Interview> list) { mCurrentPageforInterview = fill(mSharedInterviewList, list); }
	public void setmSharedInterviewImageList(ArrayList<InterviewImage> list) { fill(mSharedInterviewImageList, list); }
	public void setmSharedStreetList(ArrayList<Street> list) { mCurrentPageforStreet = fill(mSharedStreetList, list); }
	public void setmSharedStreetImageList(ArrayList<StreetImage> list) { fill(mSharedStreetImageList, list); }
	public void setmSharedStreetBestList(ArrayList<Street> list) { mCurrentPageforStreetBest = fill(mSharedStreetBestList, list); }
	public void setmSharedStreetBestImageList(ArrayList<StreetImage> list) { fill(mSharedStreetBestImageList, list); }

	public Interview getmSharedInterview(int position) { return mSharedInterviewList.get(position); }
	public InterviewImage getmSharedInterviewImage(int position) { return mSharedInterviewImageList.get(position); }
	public Street getmSharedStreet(int position) { return mSharedStreetList.get(position); }
	public StreetImage getmSharedStreetImage(int position) { return mSharedStreetImageList.get(position); }
	public Street getmSharedStreetBest(int position) { return mSharedStreetBestList.get(position); }
	public StreetImage getmSharedStreetBestImage(int position) { return mSharedStreetBestImageList.get(position); }
	public TrendTalk getmSharedTrendTalk(int position) { return mSharedTrendTalkList.get(position); }

	public void setmSharedAllCard(int position, AllCard item) { mSharedAllCardList.set(position, item); }
	public void setmSharedAllMyCard(int position, AllCard item) { mSharedAllMyCardList.set(position, item); }
	public void setmSharedAvsB(int position, AvsB item) { mSharedAvsBList.set(position, item); }
	public void setmSharedFashionwall(int position, Fashionwall item) { mSharedFashionwallList.set(position, item); }
	public void setmSharedFreewall(int position, Freewall item) { mSharedFreewallList.set(position, item); }
	public void setmSharedMarket(int position, Market item) { mSharedMarketList.set(position, item); }
	public void setmSharedMyCoordi(int position, MyCoordi item) { mSharedMyCoordiList.set(position, item); }
	public void setmSharedTrendTalk(int position, TrendTalk item) { mSharedTrendTalkList.set(position, item); }
	public void setmSharedInterview(int position, Interview item) { mSharedInterviewList.set(position, item); }
	public void setmSharedStreet(int position, Street item) { mSharedStreetList.set(position, item); }
	public void setmSharedStreetBest(int position, Street item) { mSharedStreetBestList.set(position, item); }

	/* --------------------------------- helpers --------------------------------- */

	/** A page of a Style.jsp list; the viewer's mid fills the viewer-dependent fields. */
	private String feed(String kind, String page, String order) {
		return url("Style.jsp", "GET_LIST", "KIND", kind, "PAGE", page, "ORDER", order, "VMID", getmUserInfo().mid);
	}

	/** http://host:25110/jsp?COMMAND=command&name=value... with the values URL-encoded. */
	private static String url(String jsp, String command, String... params) {
		StringBuilder sb = new StringBuilder("http://").append(Utils.SERVER_HOST).append(":25110/")
				.append(jsp).append("?COMMAND=").append(command);
		try {
			for (int i = 0; i + 1 < params.length; i += 2) {
				sb.append('&').append(params[i]).append('=')
						.append(params[i + 1] == null ? "" : URLEncoder.encode(params[i + 1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** Downloads url and parses it with the handler: no reply is a network failure, a bad one a server failure. */
	private static ParserResult load(String url, DefaultHandler handler) {
		String body = HttpConnect.get(url);
		if (body == null) {
			return ParserResult.NETWORK_FAILED;
		}
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new InputSource(new StringReader(body)), handler);
			return ParserResult.SUCCESS;
		} catch (Exception e) {
			Utils.Log("parse failed: " + url + " " + e);
			return ParserResult.SERVER_FAILED;
		}
	}

	/** A parsed reply fails when its ERROR_CODE is neither 0000 (done) nor 1000 (no result). */
	private static ParserResult check(ParserResult result, String errorCode) {
		if (result == ParserResult.SUCCESS && !"0000".equals(errorCode) && !"1000".equals(errorCode)) {
			return ParserResult.SERVER_FAILED;
		}
		return result;
	}

	private static boolean ok(ParserResult result, String errorCode) {
		return check(result, errorCode) == ParserResult.SUCCESS;
	}

	/** Page 1 replaces the shared list, a later page appends to it; returns the next page to ask for. */
	private static <T> int put(String page, int next, ArrayList<T> shared, List<T> items) {
		int p;
		try {
			p = Integer.parseInt(page);
		} catch (NumberFormatException e) {
			p = 1;
		}
		if (p <= 1) {
			shared.clear();
		}
		shared.addAll(items);
		return p <= 1 || !items.isEmpty() ? p + 1 : next;
	}

	private static <T> int fill(ArrayList<T> shared, List<T> list) {
		if (list != shared) {
			shared.clear();
			if (list != null) {
				shared.addAll(list);
			}
		}
		return (shared.size() + PAGE_SIZE - 1) / PAGE_SIZE + 1;
	}
}
