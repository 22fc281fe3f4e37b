/*
 * Stand-in for the app's server: the command table of the stub server. Action commands answer a
 * bare code (RESP_003 success, RESP_003@mid@usertype on login, RESP_003@count on an interview
 * like; failures never hold an '@'); list fetches answer the XML each SAX handler of the app reads.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Store.Comment;
import stubserver.Store.Member;
import stubserver.Store.Msg;
import stubserver.Store.Post;
import stubserver.Store.Push;
import stubserver.Store.Rel;
import stubserver.StubServer.Req;
import stubserver.StubServer.Upload;

final class Api {
	static final String OK = "RESP_003", FAIL = "RESP_001", EXISTS = "RESP_002", NO_IDX = "RESP_004",
			NO_MID = "RESP_005", NO_INFO = "RESP_006", DUP = "RESP_007", LIMIT = "RESP_011";
	/** Open (not sold-out) market posts a member may have; INS_MARKET_ITEM(_VALID) answers RESP_011 past it. */
	static final int MARKET_LIMIT = 5;
	static final int PAGE = 20, COMMENT_PAGE = 10, TALK_PAGE = 15;
	/** GET_LIST KIND: categories, count element, item element. */
	private static final String[][] LISTS = { { "STREET", "001", "STREET_LIST_COUNT", "STREET" },
			{ "STREET_BEST", "001", "STREET_BEST_LIST_COUNT", "BEST" },
			{ "INTERVIEW", "012", "FA_PEOPLE_TALK_LIST_COUNT", "FA_PEOPLE" }, { "TREND", "004", "TREND_LIST_COUNT", "TREND" },
			{ "SNAP", "002", "SNAP_LIST_COUNT", "SNAP" }, { "FASHION", "010", "FASHION_LIST_COUNT", "FASHION" },
			{ "AVSB", "005", "VERSUS_LIST_COUNT", "VERSUS" }, { "MYCOORDI", "011", "MYCOORDI_LIST_COUNT", "MYCOORDI" },
			{ "MARKET", "003", "MARKET_LIST_COUNT", "MARKET" }, { "ALLCARD", Store.CARD_CATES, "CARD_LIST_COUNT", "CARD" } };

	interface Cmd {
		String run(Req r);
	}

	private final Store s;
	private final Map<String, Cmd> table = new HashMap<String, Cmd>();

	Api(Store store) {
		s = store;
		on("Member", "INS_NEW_MEMBER", this::signUp);
		on("Member", "CHK_LOGIN", r -> login(r, false));
		on("Member", "CHK_FACE_LOGIN", r -> login(r, true));
		on("Member", "UPD_TOKEN", r -> token(r, true));
		on("Member", "CHK_LOGOUT", r -> token(r, false));
		on("Member", "UPD_MEMBER", this::updMember);
		on("Member", "UPD_PROFILE_PIC", r -> updPic(r, false));
		on("Member", "UPD_PROFILE_PIC_BG", r -> updPic(r, true));
		on("Member", "INS_LIKE", this::like);
		on("Member", "INS_SCRAP", r -> scrap(r, true));
		on("Member", "DROP_SCRAP", r -> scrap(r, false));
		on("Member", "INS_POINT_MYCOORDI", this::rate);
		on("Member", "SET_FOLLOW", r -> follow(r, true));
		on("Member", "SET_UNFOLLOW", r -> follow(r, false));
		on("Member", "UPD_PUSH_OPTION", this::pushOption);
		on("Member", "CONFIRM_STYLE_PUSH", this::confirmPush);
		on("Member", "GET_MEMBER", this::getMember);
		on("Member", "GET_CARD_LIST", this::getCardList);
		on("Member", "GET_MY_CARD", this::getMyCard);
		on("Member", "GET_FOLLOW_LIST", this::getFollowList);
		on("Member", "GET_STYLE_PUSH", this::getPushes);
		on("Member", "GET_SCRAP_LIST", this::getScrapList);
		on("Style", "INS_SNAP", r -> insert(r, "002"));
		on("Style", "INS_FASHION", r -> insert(r, "010"));
		on("Style", "INS_AVSB", r -> insert(r, "005"));
		on("Style", "INS_MYCOORDI", r -> insert(r, "011"));
		on("Style", "INS_MARKET_ITEM", r -> insert(r, "003"));
		on("Style", "UPD_MARKET", this::updMarket);
		on("Style", "INS_MARKET_ITEM_VALID", this::marketValid);
		on("Style", "UPD_MARKET_SOLDOUT", this::soldOut);
		on("Style", "DEL_SNAP", r -> delete(r, "002"));
		on("Style", "DEL_FASHION", r -> delete(r, "010"));
		on("Style", "DEL_AVSB", r -> delete(r, "005"));
		on("Style", "DEL_MYCOORDI", r -> delete(r, "011"));
		on("Style", "DEL_MARKET", r -> delete(r, "003"));
		on("Style", "GET_LIST", this::getList);
		on("Style", "GET_CARD", this::getCard);
		on("Style", "GET_STREET_DETAIL", this::getStreetDetail);
		on("Comment", "INS_COMMENT", this::insComment);
		on("Comment", "UPD_COMMENT", r -> editComment(r, false));
		on("Comment", "DEL_COMMENT", r -> editComment(r, true));
		on("Comment", "GET_COMMENT_LIST", this::getComments);
		on("Message", "SEND_MSG", this::sendMsg);
		on("Message", "GET_MSG_LIST", this::getMsgList);
		on("Message", "GET_MSG_TALK", this::getMsgTalk);
		on("Main", "SET_VIEW_COUNT", this::viewCount);
		on("Main", "GET_APP_INFO", this::getAppInfo);
	}

	private void on(String page, String command, Cmd c) {
		table.put(page + "/" + command, c);
	}

	/** Runs COMMAND of page ("Member" for /Member.jsp); unknown commands fail with RESP_001. */
	String run(String page, Req r) {
		Cmd c = table.get(page + "/" + r.p("COMMAND"));
		return c == null ? FAIL : c.run(r);
	}

	// ---- helpers ----

	private static boolean admin(Member m) {
		return "ADM".equals(m.usertype);
	}

	private static String noMember(Req r, String key) {
		return r.p(key).isEmpty() ? NO_MID : FAIL;
	}

	/** The member a MID names, or else the one an ID/EMAIL part names (profile uploads). */
	private Member owner(Req r) {
		Member m = s.member(r.p("MID"));
		return m != null ? m : s.byId(r.p("ID", "EMAIL"));
	}

	private Member author(Post p) {
		Member m = s.members.get(p.mid);
		if (m == null) {
			m = new Member();
			m.mid = p.mid;
			m.id = "";
		}
		return m;
	}

	private static <T> List<T> page(List<T> all, int page, int size) {
		int from = (Math.max(page, 1) - 1) * size;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	private static void newest(List<Post> l) {
		Collections.sort(l, new Comparator<Post>() {
			public int compare(Post a, Post b) {
				int c = b.regdate.compareTo(a.regdate);
				return c != 0 ? c : b.idx - a.idx;
			}
		});
	}

	private int scrapCount(Post p) {
		return Store.rows(s.scraps, 0, p.cate, p.idx).size();
	}

	private int commentCount(Post p) {
		int n = 0;
		for (Comment c : s.comments) if (c.cid == p.idx) n++;
		return n;
	}

	/** Likes, A/B votes and ratings a post has. */
	private int likeCount(Post p) {
		return Store.rows(s.likes, 0, "007 008 012", p.idx).size() + Store.rows(s.rates, 0, "011", p.idx).size();
	}

	private int detailCount(Post p) {
		int n = 0;
		for (Post d : s.posts) if (d.cate.equals("DET") && d.f("SID").equals(String.valueOf(p.idx))) n++;
		return n;
	}

	private static String digits(String v, String dflt) {
		String d = v.replaceAll("[^0-9]", "");
		return d.isEmpty() ? dflt : d;
	}

	// ---- Member.jsp actions ----

	private String signUp(Req r) {
		String id = r.p("ID", "EMAIL", "USERID"), pw = r.p("PW", "PASSWORD");
		if (id.isEmpty() || pw.isEmpty()) return NO_INFO;
		if (s.byId(id) != null) return EXISTS;
		Member m = s.addMember(id, pw);
		m.join = Store.or(r.p("JOIN"), "0");
		m.email = id.startsWith("fb_") ? "" : id;
		m.nick = Store.or(r.p("NICKNAME", "NICK"), id.replaceAll("@.*", ""));
		m.age = r.p("AGE");
		m.location = r.p("ADDR", "LOCATION");
		m.gender = r.p("GENDER");
		m.token = r.p("TOKEN", "DEVICEID");
		return OK + "@" + m.mid + "@" + m.usertype;
	}

	/** CHK_LOGIN: ID + password. CHK_FACE_LOGIN: PW is the Facebook uid of member fb_<uid>. */
	private String login(Req r, boolean facebook) {
		String pw = r.p("PW");
		Member m = s.byId(facebook ? "fb_" + pw : r.p("ID"));
		return m != null && !pw.isEmpty() && m.pw.equals(pw) ? OK + "@" + m.mid + "@" + m.usertype : FAIL;
	}

	private String token(Req r, boolean set) {
		Member m = s.member(r.p("MID"));
		if (m == null) return noMember(r, "MID");
		m.token = set ? r.p("TOKEN") : "";
		return OK;
	}

	private String updMember(Req r) {
		Member m = owner(r);
		if (m == null) return noMember(r, "MID");
		String nick = r.p("NICKNAME", "NICK");
		if (!nick.isEmpty()) {
			for (Member o : s.members.values()) if (o != m && o.nick.equals(nick)) return DUP;
			m.nick = nick;
		}
		if (r.has("DESCRIPTION") || r.has("DESC")) m.desc = r.p("DESCRIPTION", "DESC");
		m.moddate = Store.now();
		return OK;
	}

	/** Profile picture (or background) from the first file part; no file or an empty one deletes it. */
	private String updPic(Req r, boolean bg) {
		Member m = owner(r);
		if (m == null) return noMember(r, "MID");
		Upload u = r.files.isEmpty() ? null : r.files.get(0);
		String name = u == null || u.data.length == 0 ? ""
				: s.putImage((bg ? "bg_" : "pic_") + m.mid + "_" + s.nextIdx() + u.ext, u.data);
		if (bg) m.bgpic = name;
		else m.pic = name;
		m.moddate = Store.now();
		return OK;
	}

	/** CATE 012 interview like (answers RESP_003@count), 007/008 A/B vote; once per member, admin unlimited. */
	private String like(Req r) {
		Member m = s.member(r.p("MID"));
		if (m == null) return noMember(r, "MID");
		String cate = r.p("CATE");
		Post p = s.post(cate, r.p("CID"));
		if (p == null) return NO_IDX;
		if (!admin(m) && !Store.rows(s.likes, m.mid, p.cate.equals("005") ? "007 008" : cate, p.idx).isEmpty()) return DUP;
		s.rel(s.likes, m.mid, cate, p.idx, 0);
		s.push(p.mid, m.mid, "LIKE", p);
		return p.cate.equals("012") ? OK + "@" + Store.rows(s.likes, 0, "012", p.idx).size() : OK;
	}

	private String scrap(Req r, boolean add) {
		Member m = s.member(r.p("MID"));
		if (m == null) return noMember(r, "MID");
		Post p = s.post(r.p("CATE"), r.p("CID"));
		if (p == null) return NO_IDX;
		List<Rel> mine = Store.rows(s.scraps, m.mid, p.cate, p.idx);
		if (add) {
			if (!mine.isEmpty()) return DUP;
			s.rel(s.scraps, m.mid, p.cate, p.idx, 0);
			s.push(p.mid, m.mid, "SCRP", p);
		} else {
			if (mine.isEmpty()) return FAIL;
			s.scraps.removeAll(mine);
		}
		return OK;
	}

	/** POP 5..10 (0..5 stars) on a MyCoordi post; once per member, admin unlimited. */
	private String rate(Req r) {
		Member m = s.member(r.p("MID"));
		if (m == null) return noMember(r, "MID");
		Post p = s.post("011", r.p("CID"));
		if (p == null) return NO_IDX;
		int pop = r.i("POP");
		if (pop < 5 || pop > 10) return FAIL;
		if (!admin(m) && !Store.rows(s.rates, m.mid, "011", p.idx).isEmpty()) return DUP;
		s.rel(s.rates, m.mid, "011", p.idx, pop);
		s.push(p.mid, m.mid, "LIKE", p);
		return OK;
	}

	private String follow(Req r, boolean add) {
		Member m = s.member(r.p("MID")), t = s.member(r.p("FOLLOW"));
		if (m == null) return noMember(r, "MID");
		if (t == null || t == m) return FAIL;
		List<Rel> row = Store.rows(s.follows, m.mid, "F", t.mid);
		if (add) {
			if (!row.isEmpty()) return DUP;
			s.rel(s.follows, m.mid, "F", t.mid, 0);
			s.push(t.mid, m.mid, "FOLL", null);
		} else {
			if (row.isEmpty()) return FAIL;
			s.follows.removeAll(row);
		}
		return OK;
	}

	private String pushOption(Req r) {
		Member m = s.member(r.p("MID"));
		if (m == null) return noMember(r, "MID");
		if (!r.p("VIEW").matches("[01]{1,5}")) return FAIL;
		m.view = r.p("VIEW");
		return OK;
	}

	private String confirmPush(Req r) {
		for (Push h : s.pushes) {
			if (String.valueOf(h.idx).equals(r.p("IDX"))) {
				h.read = true;
				return OK;
			}
		}
		return NO_IDX;
	}

	// ---- Style.jsp actions ----

	private boolean overQuota(Member m) {
		int n = 0;
		for (Post p : s.posts) if (p.cate.equals("003") && p.mid == m.mid && "0".equals(p.f("USED"))) n++;
		return !admin(m) && n >= MARKET_LIMIT;
	}

	private void setImages(Post p, List<Upload> files) {
		List<byte[]> data = new ArrayList<byte[]>();
		List<String> exts = new ArrayList<String>();
		for (Upload u : files) {
			data.add(u.data);
			exts.add(u.ext);
		}
		s.setImages(p, data, exts);
	}

	/** INS_SNAP/FASHION/AVSB/MYCOORDI/MARKET_ITEM: text parts MID, DESC (+ABILITY, TXTA/TXTB, TITLE/PRICE/CONTACT), image files. */
	private String insert(Req r, String cate) {
		Member m = s.member(r.p("MID"));
		if (m == null) return noMember(r, "MID");
		List<Upload> imgs = r.images();
		if (cate.equals("005") && imgs.size() < 2) return LIMIT;
		if (imgs.isEmpty()) return FAIL;
		if (cate.equals("003") && overQuota(m)) return LIMIT;
		Post p = s.newPost(cate, m.mid);
		p.f.put("DESCRIPTION", r.p("DESC", "DESCRIPTION"));
		if (cate.equals("010")) {
			String ab = r.p("ABILITY").replaceAll("[^0-9,]", "");
			p.f.put("ABILITY", ab);
			p.f.put("ABIL_TYPE", digits(ab.split(",")[0], "0"));
		} else if (cate.equals("005")) {
			p.f.put("A_TEXT", r.p("TXTA"));
			p.f.put("B_TEXT", r.p("TXTB"));
		} else if (cate.equals("003")) {
			p.f.put("TITLE", r.p("TITLE"));
			p.f.put("PRICE", digits(r.p("PRICE"), "0"));
			p.f.put("CONTACT", r.p("CONTACT"));
			p.f.put("USED", "0");
		}
		setImages(p, imgs);
		return OK;
	}

	/** UPD_MARKET: IDX, DESC and the full new image set; MODDATE moves on. */
	private String updMarket(Req r) {
		Post p = s.post("003", r.p("IDX"));
		if (p == null) return NO_IDX;
		if (r.has("DESC")) p.f.put("DESCRIPTION", r.p("DESC"));
		if (r.has("TITLE")) p.f.put("TITLE", r.p("TITLE"));
		if (r.has("PRICE")) p.f.put("PRICE", digits(r.p("PRICE"), "0"));
		if (r.has("CONTACT")) p.f.put("CONTACT", r.p("CONTACT"));
		List<Upload> imgs = r.images();
		if (!imgs.isEmpty()) setImages(p, imgs);
		if (!imgs.isEmpty() && "2".equals(p.f("USED"))) s.soldOut(p);
		String now = Store.now();
		p.moddate = now.compareTo(p.moddate) > 0 ? now : Store.date(Store.parse(p.moddate) + 1000);
		return OK;
	}

	private String marketValid(Req r) {
		Member m = s.member(r.p("MID"));
		if (m == null) return noMember(r, "MID");
		return overQuota(m) ? LIMIT : OK;
	}

	private String soldOut(Req r) {
		Post p = s.post("003", r.p("IDX"));
		if (p == null) return NO_IDX;
		p.f.put("USED", "2");
		s.soldOut(p);
		return OK;
	}

	/** DEL_*: IDX; when a MID comes too, only its owner or an admin may delete. */
	private String delete(Req r, String cate) {
		Post p = s.post(cate, r.p("IDX"));
		if (p == null) return NO_IDX;
		if (!r.p("MID").isEmpty()) {
			Member m = s.member(r.p("MID"));
			if (m == null || (m.mid != p.mid && !admin(m))) return FAIL;
		}
		s.deletePost(p);
		return OK;
	}

	// ---- Comment.jsp, Message.jsp, Main.jsp actions ----

	private static final Pattern MENTION = Pattern.compile("#([^#]+)#");

	private String insComment(Req r) {
		Member m = s.member(r.p("MID"));
		if (m == null) return noMember(r, "MID");
		Post p = s.post(r.p("CATE"), r.p("CID"));
		if (p == null) return NO_IDX;
		String text = r.p("COMMENT");
		if (text.trim().isEmpty()) return FAIL;
		Comment c = new Comment();
		c.idx = s.nextIdx();
		c.cate = p.cate;
		c.cid = p.idx;
		c.mid = m.mid;
		c.text = text;
		c.regdate = Store.now();
		s.comments.add(c);
		s.push(p.mid, m.mid, "COMT", p);
		Matcher mt = MENTION.matcher(text);
		while (mt.find()) {
			for (String uid : mt.group(1).split(",")) {
				Member t = s.byId(uid.trim());
				if (t != null && t.mid != p.mid) s.push(t.mid, m.mid, "COMT", p);
			}
		}
		return OK;
	}

	private String editComment(Req r, boolean delete) {
		for (Comment c : s.comments) {
			if (String.valueOf(c.idx).equals(r.p("IDX"))) {
				if (delete) {
					s.comments.remove(c);
				} else {
					if (r.p("COMMENT").trim().isEmpty()) return FAIL;
					c.text = r.p("COMMENT");
				}
				return OK;
			}
		}
		return NO_IDX;
	}

	private String sendMsg(Req r) {
		Member a = s.member(r.p("MID")), b = s.member(r.p("MID2"));
		if (a == null) return noMember(r, "MID");
		if (b == null) return noMember(r, "MID2");
		if (r.p("CONTENTS").trim().isEmpty()) return FAIL;
		Msg g = new Msg();
		g.idx = s.nextIdx();
		g.from = a.mid;
		g.to = b.mid;
		g.text = r.p("CONTENTS");
		g.regdate = Store.now();
		s.msgs.add(g);
		s.push(b.mid, a.mid, "MSG", null);
		return OK;
	}

	private String viewCount(Req r) {
		String[] keys = { "JCNT", "UCNT", "MCNT" };
		for (int i = 0; i < 3; i++) s.viewCounts[i] += Math.max(0, r.i(keys[i]));
		return OK;
	}

	// ---- list fetches ----

	private Member viewer(Req r) {
		return s.member(r.p("VMID"));
	}

	private String getAppInfo(Req r) {
		Xml x = new Xml("APP_INFO", "0000");
		String str = "", trn = "";
		for (Post p : s.posts) {
			if (p.cate.equals("001") && p.regdate.compareTo(str) > 0) str = p.regdate;
			if (p.cate.equals("004") && p.regdate.compareTo(trn) > 0) trn = p.regdate;
		}
		x.open("APP_INFO").leaf("IDX", 1).leaf("EVENT", Store.or(s.app.get("EVENT"), "0"))
				.leaf("REGDATE", Store.or(s.app.get("REGDATE"), Store.now())).leaf("C_VERSION", Store.or(s.app.get("C_VERSION"), ""))
				.leaf("STRDATE", Store.or(str, Store.now())).leaf("TRNDATE", Store.or(trn, Store.now())).close("APP_INFO");
		x.open("APP_MAIN").leaf("MAIN", r.url(s.hasImage("cover.jpg") ? "cover.jpg" : ""));
		for (int i = 1; i <= 7 && s.hasImage("popup_" + i + ".jpg"); i++) {
			x.leaf("FRONT_" + (char) ('A' + i - 1), r.url("popup_" + i + ".jpg"));
		}
		return x.leaf("GOURL", s.app.get("GOURL")).close("APP_MAIN").toString();
	}

	private String getMember(Req r) {
		Member m = s.member(r.p("MID")), v = viewer(r);
		if (m == null) return new Xml("MEMBER", "1000").leaf("MEMBER_COUNT", 0).toString();
		if (v != null && v != m) m.visits++;
		int uploads = 0, scrapsOf = 0, liked = 0, likes = 0, unread = 0;
		for (Post p : s.posts) {
			if (p.mid != m.mid) continue;
			if (Store.CARD_CATES.contains(p.cate)) uploads++;
			liked += likeCount(p);
		}
		for (Rel x : s.scraps) if (x.mid == m.mid && Store.CARD_CATES.contains(x.cate)) scrapsOf++;
		for (Rel x : s.likes) if (x.mid == m.mid) likes++;
		for (Rel x : s.rates) if (x.mid == m.mid) likes++;
		for (Push h : s.pushes) if (h.target == m.mid && !h.read) unread++;
		Map<String, List<Member>> f = followLists(m);
		int isfollow = 4;
		if (v != null && v != m) {
			boolean to = s.follows(v.mid, m.mid), from = s.follows(m.mid, v.mid);
			isfollow = to && from ? 2 : to ? 1 : from ? 0 : 4;
		}
		Xml x = new Xml("MEMBER", "0000").leaf("MEMBER_COUNT", 1).leaf("STYLETALK_COUNT", uploads)
				.leaf("SCRAP_COUNT", scrapsOf).leaf("STYLELIKE_COUNT", liked).leaf("MYLIKE_COUNT", likes)
				.leaf("FOLLOW_CROSS_COUNT", f.get("CROSS").size()).leaf("FOLLOW_TO_COUNT", f.get("TO").size())
				.leaf("FOLLOW_FROM_COUNT", f.get("FROM").size()).leaf("VISIT_COUNT", m.visits);
		x.open("MEMBER").leaf("IDX", m.mid).leaf("ID", m.id).leaf("NICK", m.nick).leaf("ISFOLLOW", isfollow)
				.leaf("PUSH_COUNT", unread).leaf("REGDATE", m.regdate).leaf("MODDATE", m.moddate)
				.leaf("DESCRIPTION", m.desc).leaf("EMAIL", m.email).leaf("AGE", m.age).leaf("LOCATION", m.location)
				.leaf("GENDER", m.gender).leaf("TEL", "").leaf("PIC", r.url(m.pic)).leaf("BGPIC", r.url(m.bgpic))
				.leaf("JOINED", m.join).leaf("NM", "").leaf("MOBILE", "").leaf("POWERED", m.powered)
				.leaf("USRMOD", m.usertype).leaf("LEVEL", m.level).leaf("POINT", m.point).close("MEMBER");
		return x.toString();
	}

	/** Members m follows one-way (TO), who follow m one-way (FROM), and mutual ones (CROSS). */
	private Map<String, List<Member>> followLists(Member m) {
		Map<String, List<Member>> out = new LinkedHashMap<String, List<Member>>();
		for (String k : new String[] { "TO", "FROM", "CROSS" }) out.put(k, new ArrayList<Member>());
		for (int i = s.follows.size() - 1; i >= 0; i--) {
			Rel f = s.follows.get(i);
			if (f.mid == m.mid && s.members.containsKey(f.cid)) {
				out.get(s.follows(f.cid, m.mid) ? "CROSS" : "TO").add(s.members.get(f.cid));
			} else if (f.cid == m.mid && s.members.containsKey(f.mid) && !s.follows(m.mid, f.mid)) {
				out.get("FROM").add(s.members.get(f.mid));
			}
		}
		return out;
	}

	private String getFollowList(Req r) {
		Member m = s.member(r.p("MID"));
		if (m == null) return new Xml("FOLLOW_LIST", "1000").toString();
		Map<String, List<Member>> f = followLists(m);
		Xml x = new Xml("FOLLOW_LIST", "0000").leaf("TO_COUNT", f.get("TO").size()).leaf("FROM_COUNT", f.get("FROM").size())
				.leaf("CROSS_COUNT", f.get("CROSS").size());
		String direct = r.p("DIRECT").toUpperCase(Locale.US);
		if (!f.containsKey(direct)) return x.toString();
		for (Member o : f.get(direct)) {
			Rel row = Store.rows(s.follows, direct.equals("FROM") ? o.mid : m.mid, "F", direct.equals("FROM") ? m.mid : o.mid).get(0);
			x.open("MYFOLLOW").leaf("IDX", row.idx).leaf("MID", o.mid).leaf("ID", o.id).leaf("NICK", o.nick)
					.leaf("PIC", r.url(o.pic)).leaf("POWERED", o.powered).leaf("LEVEL", o.level).leaf("DIRECT", direct)
					.leaf("REGDATE", row.regdate).close("MYFOLLOW");
		}
		return x.toString();
	}

	private String getPushes(Req r) {
		Member m = s.member(r.p("MID"));
		if (m == null) return new Xml("STYLE_PUSH", "1000").toString();
		List<Push> mine = new ArrayList<Push>();
		int unread = 0;
		for (int i = s.pushes.size() - 1; i >= 0; i--) {
			Push h = s.pushes.get(i);
			if (h.target != m.mid) continue;
			mine.add(h);
			if (!h.read) unread++;
		}
		Xml x = new Xml("STYLE_PUSH", "0000").leaf("STYLE_PUSH_LIST_ALL_COUNT", unread);
		for (Push h : mine) {
			Member a = s.members.containsKey(h.actor) ? s.members.get(h.actor) : new Member();
			x.open("STYLE_PUSH").leaf("IDX", h.idx).leaf("NEWPUSH", h.read ? 1 : 0).leaf("TP", h.tp).leaf("MID", h.actor)
					.leaf("ID", a.id).leaf("NICK", a.nick).leaf("UPIC", r.url(a.pic)).leaf("POWERED", a.powered)
					.leaf("CATE", h.cate).leaf("CID", h.cid == 0 ? "" : String.valueOf(h.cid)).leaf("THUMB", r.url(h.thumb))
					.leaf("REGDATE", h.regdate).close("STYLE_PUSH");
		}
		return x.toString();
	}

	private String getScrapList(Req r) {
		Post p = s.post(r.p("CATE"), r.p("CID"));
		List<Rel> rows = p == null ? new ArrayList<Rel>() : Store.rows(s.scraps, 0, p.cate, p.idx);
		Xml x = new Xml("SCRAP_LIST", p == null ? "1000" : "0000").leaf("SCRAP_LIST_ALL_COUNT", rows.size())
				.leaf("TOTAL_SCRAP_LIST_COUNT", rows.size());
		for (int i = rows.size() - 1; i >= 0; i--) {
			Member o = s.members.get(rows.get(i).mid);
			if (o == null) continue;
			x.open("SCRAP").leaf("ID", o.id).leaf("MID", o.mid).leaf("NICK", o.nick).leaf("PIC", r.url(o.pic))
					.leaf("LEVEL", o.level).leaf("POWERED", o.powered).leaf("POINT", o.point).close("SCRAP");
		}
		return x.toString();
	}

	/** GET_LIST: KIND, PAGE (20 a page), ORDER NEW/HOT/FOLLOW/BEST, VMID. */
	private String getList(Req r) {
		String[] kind = null;
		for (String[] k : LISTS) if (k[0].equals(r.p("KIND"))) kind = k;
		if (kind == null) return new Xml("GET_LIST", "1000").toString();
		Member v = viewer(r);
		String order = r.p("ORDER");
		List<Post> all = new ArrayList<Post>();
		for (Post p : s.posts) {
			if (!kind[1].contains(p.cate) || (kind[0].equals("STREET_BEST") && !"1".equals(p.f("BEST")))) continue;
			if (order.equals("FOLLOW") && (v == null || !s.follows(v.mid, p.mid))) continue;
			if (order.equals("BEST") && Store.rows(s.rates, 0, "011", p.idx).isEmpty()) continue;
			all.add(p);
		}
		newest(all);
		if (order.equals("HOT") || order.equals("BEST")) {
			final Map<Post, Integer> score = new HashMap<Post, Integer>();
			for (Post p : all) score.put(p, order.equals("HOT") ? scrapCount(p) + commentCount(p) + likeCount(p) : total(p));
			Collections.sort(all, new Comparator<Post>() {
				public int compare(Post a, Post b) {
					return score.get(b) - score.get(a);
				}
			});
		}
		return list("GET_LIST", kind[2], kind[3], all, r, v);
	}

	private String list(String command, String countTag, String itemTag, List<Post> all, Req r, Member v) {
		Xml x = new Xml(command, "0000").leaf(countTag, all.size());
		for (Post p : page(all, r.i("PAGE"), PAGE)) item(x, r, p, v, itemTag);
		return x.toString();
	}

	/** GET_CARD_LIST: CARD 1 = the member's uploads, 2 = the posts the member scrapped (newest scrap first). */
	private String getCardList(Req r) {
		Member m = s.member(r.p("MID"));
		List<Post> all = new ArrayList<Post>();
		if (m != null && r.p("CARD").equals("2")) {
			for (int i = s.scraps.size() - 1; i >= 0; i--) {
				Rel x = s.scraps.get(i);
				Post p = s.post(x.cate, String.valueOf(x.cid));
				if (x.mid == m.mid && p != null && Store.CARD_CATES.contains(p.cate)) all.add(p);
			}
		} else if (m != null) {
			for (Post p : s.posts) if (p.mid == m.mid && Store.CARD_CATES.contains(p.cate)) all.add(p);
			newest(all);
		}
		return list("CARD_LIST", "CARD_LIST_COUNT", "CARD", all, r, viewer(r));
	}

	/** GET_CARD: the one post CATE/CID as a card list; 1000 when no such card. */
	private String getCard(Req r) {
		Post p = s.post(r.p("CATE"), r.p("CID"));
		if (p == null || !Store.CARD_CATES.contains(p.cate)) return new Xml("CARD", "1000").leaf("CARD_LIST_COUNT", 0).toString();
		List<Post> one = new ArrayList<Post>();
		one.add(p);
		return list("CARD", "CARD_LIST_COUNT", "CARD", one, r, viewer(r));
	}

	/** GET_MY_CARD: the three blocks (uploads, scraps, wanna) with their latest card. */
	private String getMyCard(Req r) {
		Member m = s.member(r.p("MID"));
		if (m == null) return new Xml("MY_CARD", "1000").toString();
		List<Post> up = new ArrayList<Post>();
		int jcount = 0;
		for (Post p : s.posts) {
			if (p.mid == m.mid && Store.CARD_CATES.contains(p.cate)) {
				up.add(p);
				jcount += scrapCount(p);
			}
		}
		newest(up);
		Post lastScrap = null;
		int scrapCards = 0;
		for (Rel x : s.scraps) {
			Post p = s.post(x.cate, String.valueOf(x.cid));
			if (x.mid == m.mid && p != null && Store.CARD_CATES.contains(p.cate)) {
				scrapCards++;
				lastScrap = p;
			}
		}
		Xml x = new Xml("MY_CARD", "0000").open("CARD_UPLOAD").leaf("CARD_UPLOAD_COUNT", up.size())
				.leaf("CARD_UPLOAD_SCRAP_COUNT", jcount);
		cardRef(x, r, up.isEmpty() ? null : up.get(0)).close("CARD_UPLOAD");
		cardRef(x.open("CARD_SCRAP").leaf("CARD_SCRAP_COUNT", scrapCards), r, lastScrap).close("CARD_SCRAP");
		return cardRef(x.open("CARD_WANNA").leaf("CARD_WANNA_COUNT", 0), r, null).close("CARD_WANNA").toString();
	}

	private static Xml cardRef(Xml x, Req r, Post p) {
		return x.leaf("CATE_CODE", p == null ? "" : p.cate).leaf("CID", p == null ? "" : String.valueOf(p.idx))
				.leaf("THUMB", p == null ? "" : r.url(p.thumb)).leaf("REGDATE", p == null ? "" : p.regdate);
	}

	private String getStreetDetail(Req r) {
		List<Post> tags = new ArrayList<Post>();
		for (Post d : s.posts) if (d.cate.equals("DET") && d.f("SID").equals(r.p("SID"))) tags.add(d);
		Xml x = new Xml("STREET_DETAIL", tags.isEmpty() ? "1000" : "0000").leaf("STREET_DETAIL_COUNT", tags.size());
		for (Post d : tags) {
			x.open("STREET").leaf("IDX", d.idx).leaf("SID", d.f("SID")).leaf("TAG", Store.or(d.f("TAG"), "1"))
					.leaf("NAME", d.f("NAME")).leaf("DESCRIPTION", d.f("DESCRIPTION")).leaf("IMAGE", r.url(d.images.get(0)))
					.leaf("SHOPURL", d.f("SHOPURL")).leaf("X", Store.or(d.f("X"), "0")).leaf("Y", Store.or(d.f("Y"), "0"))
					.leaf("MODDATE", d.moddate).leaf("REGDATE", d.regdate).leaf("USED", 0).close("STREET");
		}
		return x.toString();
	}

	/** GET_COMMENT_LIST: CATE, CID, PAGE (10 a page, newest first); COMT_LIST_COUNT = this page, TOTAL_ = all. */
	private String getComments(Req r) {
		Post p = s.post(r.p("CATE"), r.p("CID"));
		List<Comment> all = new ArrayList<Comment>();
		for (int i = s.comments.size() - 1; i >= 0; i--) if (p != null && s.comments.get(i).cid == p.idx) all.add(s.comments.get(i));
		List<Comment> pg = page(all, r.i("PAGE"), COMMENT_PAGE);
		Xml x = new Xml("COMMENT_LIST", p == null ? "1000" : "0000").leaf("COMT_LIST_COUNT", pg.size())
				.leaf("TOTAL_COMT_LIST_COUNT", all.size());
		for (Comment c : pg) {
			Member a = s.members.containsKey(c.mid) ? s.members.get(c.mid) : new Member();
			x.open("COMMENT").leaf("IDX", c.idx).leaf("MID", c.mid).leaf("UID", a.id).leaf("NICK", a.nick)
					.leaf("LEVEL", a.level).leaf("PIC", r.url(a.pic)).leaf("POWERED", a.powered).leaf("TEXT", c.text)
					.leaf("REGDATE", c.regdate).close("COMMENT");
		}
		return x.toString();
	}

	/** GET_MSG_LIST: one row per partner with the last message, newest conversation first. */
	private String getMsgList(Req r) {
		Member m = s.member(r.p("MID"));
		Map<Integer, Msg> last = new LinkedHashMap<Integer, Msg>();
		for (int i = s.msgs.size() - 1; i >= 0 && m != null; i--) {
			Msg g = s.msgs.get(i);
			int other = g.from == m.mid ? g.to : g.to == m.mid ? g.from : 0;
			if (other != 0 && !last.containsKey(other) && s.members.containsKey(other)) last.put(other, g);
		}
		Xml x = new Xml("MESSAGE_LIST", m == null ? "1000" : "0000").leaf("MESSAGE_LIST_COUNT", last.size());
		for (Map.Entry<Integer, Msg> e : last.entrySet()) {
			Member o = s.members.get(e.getKey());
			x.open("MESSAGE").leaf("MID", o.mid).leaf("ID", o.id).leaf("NICK", o.nick).leaf("PIC", r.url(o.pic))
					.leaf("LEVEL", o.level).leaf("POWERED", o.powered).leaf("CONTENT", e.getValue().text)
					.leaf("REGDATE", e.getValue().regdate).close("MESSAGE");
		}
		return x.toString();
	}

	/** GET_MSG_TALK: MID, MID2, PAGE; 15 a page, page 1 the newest, each page in time order. */
	private String getMsgTalk(Req r) {
		Member a = s.member(r.p("MID")), b = s.member(r.p("MID2"));
		List<Msg> all = new ArrayList<Msg>();
		for (Msg g : s.msgs) {
			if (a != null && b != null && ((g.from == a.mid && g.to == b.mid) || (g.from == b.mid && g.to == a.mid))) all.add(g);
		}
		int end = all.size() - (Math.max(r.i("PAGE"), 1) - 1) * TALK_PAGE;
		Xml x = new Xml("MESSAGE_TALK", a == null || b == null ? "1000" : "0000").leaf("MESSAGE_TALK_COUNT", all.size());
		for (Msg g : all.subList(Math.max(0, end - TALK_PAGE), Math.max(0, end))) {
			Member from = s.members.get(g.from), to = s.members.get(g.to);
			x.open("TALK").leaf("SEND", g.from).leaf("SENDID", from.id).leaf("RECEIVE", g.to).leaf("RECEIVEID", to.id)
					.leaf("CONTENT", g.text).leaf("LEVEL", from.level).leaf("POWERED", from.powered)
					.leaf("REGDATE", g.regdate).close("TALK");
		}
		return x.toString();
	}

	// ---- items of the post lists ----

	private int total(Post p) {
		int t = 0;
		for (Rel x : Store.rows(s.rates, 0, "011", p.idx)) t += x.val;
		return t;
	}

	/** Top three MyCoordi posts by total score carry BEST = 1. */
	private boolean best(Post p) {
		int better = 0, mine = total(p);
		if (mine == 0) return false;
		for (Post o : s.posts) if (o.cate.equals("011") && total(o) > mine) better++;
		return better < 3;
	}

	private String image(Req r, Post p, int i) {
		return i < p.images.size() ? r.url(p.images.get(i)) : "";
	}

	/**
	 * One post as its list handler reads it, or as a CARD (tag "CARD": CAT_CODE first, the shape
	 * both AllCard handlers read: market images as A_IMAGE/B_IMAGE/IMAGE3/IMAGE4, no CATE leaf).
	 */
	private void item(Xml x, Req r, Post p, Member v, String tag) {
		boolean card = tag.equals("CARD");
		int vm = v == null ? 0 : v.mid;
		Member a = author(p);
		boolean scrapped = vm > 0 && !Store.rows(s.scraps, vm, p.cate, p.idx).isEmpty();
		x.open(tag);
		if (card) x.leaf("CAT_CODE", p.cate);
		if (p.cate.equals("001") && card) {
			x.leaf("IDX", p.idx).leaf("MID", p.mid).leaf("AREA", p.f("AREA")).leaf("DESCRIPTION", p.f("STR_DETAIL"))
					.leaf("IMAGE", image(r, p, 0)).leaf("THUMB", r.url(p.thumb)).leaf("DET_CNT", detailCount(p))
					.leaf("SCRAP", scrapped ? 1 : 0).leaf("SCRAP_CNT", scrapCount(p)).leaf("REGDATE", p.regdate).leaf("SHORTURL", "");
		} else if (p.cate.equals("001") || p.cate.equals("012")) {
			x.leaf("STREET_IDX", p.idx).leaf("ALBUM_IDX", Store.or(p.f("ALBUM_IDX"), "0")).leaf("MID", p.mid);
			for (String k : "NAME ROUND AGE JOB TITLE AREA ADDRESS STR_DETAIL DESCRIPTION".split(" ")) x.leaf(k, p.f(k));
			x.leaf("THUMB", r.url(p.thumb));
			for (int i = 0; i < p.images.size() && i < 5; i++) x.leaf("IMAGE" + (i + 1), image(r, p, i));
			x.leaf("DET_CNT", detailCount(p));
			if (p.cate.equals("012")) {
				x.leaf("NICK", Store.or(p.f("NICK"), a.nick)).leaf("LIKE_CNT", Store.rows(s.likes, 0, "012", p.idx).size())
						.leaf("A_PARTI", vm > 0 && !Store.rows(s.likes, vm, "012", p.idx).isEmpty() ? 1 : 0)
						.leaf("LEVEL", a.level).leaf("POWERED", a.powered).leaf("ABILITY", Store.or(p.f("ABILITY"), "0"));
			}
			x.leaf("SCRAP_CNT", scrapCount(p)).leaf("SCRAP", scrapped ? 1 : 0).leaf("REGDATE", p.regdate);
		} else if (p.cate.equals("004")) {
			x.leaf("IDX", p.idx).leaf("MID", p.mid).leaf("ID", a.id).leaf("TITLE", p.f("TITLE")).leaf("THUMB", r.url(p.thumb))
					.leaf("IMAGE1", image(r, p, 0)).leaf("TEXT1", p.f("TEXT1")).leaf("IMAGE2", image(r, p, 1))
					.leaf("TEXT2", p.f("TEXT2")).leaf("REGDATE", p.regdate).leaf("MODDATE", p.moddate)
					.leaf("SCRAP", String.valueOf(scrapped));
		} else {
			x.leaf("IDX", p.idx).leaf("MID", p.mid).leaf("ID", a.id).leaf("NICK", a.nick).leaf("UPIC", r.url(a.pic))
					.leaf("POWERED", a.powered).leaf("LEVEL", a.level).leaf("USRMOD", a.usertype).leaf("POINT", a.point);
			if (p.cate.equals("002") || p.cate.equals("010") || p.cate.equals("011")) x.leaf("IMAGE", image(r, p, 0));
			if (p.cate.equals("010")) x.leaf("ABIL_TYPE", Store.or(p.f("ABIL_TYPE"), "0")).leaf("ABILITY", p.f("ABILITY"));
			if (p.cate.equals("005")) {
				x.leaf("A_IMAGE", image(r, p, 0)).leaf("B_IMAGE", image(r, p, 1)).leaf("A_TEXT", p.f("A_TEXT"))
						.leaf("B_TEXT", p.f("B_TEXT")).leaf("A_LIKE", Store.rows(s.likes, 0, "007", p.idx).size())
						.leaf("B_LIKE", Store.rows(s.likes, 0, "008", p.idx).size())
						.leaf("A_PARTI", vm > 0 && !Store.rows(s.likes, vm, "007", p.idx).isEmpty() ? 1 : 0)
						.leaf("B_PARTI", vm > 0 && !Store.rows(s.likes, vm, "008", p.idx).isEmpty() ? 1 : 0);
			}
			if (p.cate.equals("011")) {
				List<Rel> rates = Store.rows(s.rates, 0, "011", p.idx);
				int pop = 0;
				for (Rel x2 : rates) if (x2.mid == vm) pop = x2.val;
				int tot = total(p);
				boolean best = best(p);
				x.leaf("A_PARTI", card && pop > 0 ? 1 : pop)
						.leaf("AVE", String.format(Locale.US, "%.1f", rates.isEmpty() ? 0f : (float) tot / rates.size()))
						.leaf("PEOPLE", rates.size()).leaf("TOT", tot).leaf("BEST", best ? 1 : 0)
						.leaf("BESTDATE", best ? p.regdate.substring(0, 10) : "");
			}
			if (p.cate.equals("003")) {
				if (!card) x.leaf("CATE", "003");
				x.leaf("TITLE", p.f("TITLE")).leaf("PRICE", Store.or(p.f("PRICE"), "0")).leaf("CONTACT", p.f("CONTACT"))
						.leaf("USED", Store.or(p.f("USED"), "0"));
				String[] cardTags = { "A_IMAGE", "B_IMAGE", "IMAGE3", "IMAGE4" };
				for (int i = 0; i < p.images.size() && i < 4; i++) x.leaf(card ? cardTags[i] : "IMAGE" + (i + 1), image(r, p, i));
			}
			x.leaf("THUMB", r.url(p.thumb)).leaf("DESCRIPTION", p.f("DESCRIPTION")).leaf("SHORTURL", "")
					.leaf("REGDATE", p.regdate).leaf("MODDATE", p.moddate).leaf("SCRAP", scrapped ? 1 : 0)
					.leaf("SCRAP_CNT", scrapCount(p)).leaf("COMMENT_COUNT", commentCount(p));
		}
		x.close(tag);
	}
}
