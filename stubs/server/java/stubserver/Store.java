/*
 * Stand-in for the app's server: the stub server's in-memory state (members, posts of every
 * category, comments, scraps, likes and votes, ratings, follows, messages, push history, view
 * counts, images), its seed loader and its plain placeholder images.
 */
package stubserver;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import javax.imageio.ImageIO;

final class Store {
	/** Seed kinds and the category codes of the app (detail = StreetDetail shop tag of a street). */
	static final String[][] KINDS = { { "street", "001" }, { "snap", "002" }, { "market", "003" },
			{ "trend", "004" }, { "avsb", "005" }, { "fashion", "010" }, { "mycoordi", "011" },
			{ "interview", "012" }, { "detail", "DET" } };
	/** Categories the card lists (AllCard handlers) can show. */
	static final String CARD_CATES = "001 002 003 005 010 011";

	static final class Member {
		int mid, visits;
		String id = "", pw = "", join = "0", nick = "", desc = "", email = "", age = "", location = "", gender = "";
		String pic = "", bgpic = "", usertype = "USR", level = "1", point = "0", powered = "0", view = "11111";
		String token = "", regdate, moddate;
	}

	static final class Post {
		int idx, mid;
		String cate, thumb = "", regdate, moddate;
		final Map<String, String> f = new HashMap<String, String>();
		final List<String> images = new ArrayList<String>();

		String f(String key) {
			String v = f.get(key);
			return v == null ? "" : v;
		}
	}

	static final class Comment {
		int idx, cid, mid;
		String cate, text, regdate;
	}

	static final class Msg {
		int idx, from, to;
		String text, regdate;
	}

	static final class Push {
		int idx, target, actor, cid;
		String tp, cate, thumb, regdate;
		boolean read;
	}

	/** A row of member mid to (cate, cid): scrap, like/vote, rating (val = POP) or follow (cid = followee). */
	static final class Rel {
		int idx, mid, cid, val;
		String cate, regdate;
	}

	final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
	final List<Post> posts = new ArrayList<Post>();
	final List<Comment> comments = new ArrayList<Comment>();
	final List<Msg> msgs = new ArrayList<Msg>();
	final List<Push> pushes = new ArrayList<Push>();
	final List<Rel> scraps = new ArrayList<Rel>(), likes = new ArrayList<Rel>(),
			rates = new ArrayList<Rel>(), follows = new ArrayList<Rel>();
	final Map<String, String> app = new HashMap<String, String>();
	final List<Map<String, String>> notices = new ArrayList<Map<String, String>>(), faqs = new ArrayList<Map<String, String>>();
	final long[] viewCounts = new long[3];
	/** Image name to bytes, or to an Object[]{label, rgb, width, height} placeholder drawn on first use. */
	private final Map<String, Object> images = new HashMap<String, Object>();
	private int nextIdx = 1, nextMid = 1;

	// ---- dates (yyyy-MM-dd HH:mm:ss, Asia/Seoul) ----

	private static SimpleDateFormat format() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		return f;
	}

	static String date(long millis) {
		return format().format(new Date(millis));
	}

	static long parse(String date) {
		try {
			return format().parse(date).getTime();
		} catch (java.text.ParseException e) {
			return System.currentTimeMillis();
		}
	}

	static String now() {
		return date(System.currentTimeMillis());
	}

	/** A seed date: "-N" is N days ago (N may be fractional), anything else is taken as written. */
	private static String seedDate(String v) {
		if (v == null || v.isEmpty()) return now();
		if (v.startsWith("-")) return date(System.currentTimeMillis() - (long) (Double.parseDouble(v.substring(1)) * 86400000L));
		return v;
	}

	int nextIdx() {
		return nextIdx++;
	}

	// ---- seed ----

	void load(InputStream in) throws IOException {
		BufferedReader rd = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line;
		while ((line = rd.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] parts = line.split("\\|");
			Map<String, String> kv = new LinkedHashMap<String, String>();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				if (eq > 0) kv.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
			}
			seed(parts[0].trim(), kv);
		}
		for (Member m : members.values()) nextMid = Math.max(nextMid, m.mid + 1);
		for (Post p : posts) nextIdx = Math.max(nextIdx, p.idx + 1);
	}

	private void seed(String kind, Map<String, String> kv) {
		if (kind.equals("member")) {
			Member m = new Member();
			m.mid = Integer.parseInt(kv.remove("MID"));
			m.id = kv.remove("ID");
			m.pw = kv.remove("PW");
			m.email = m.id.startsWith("fb_") ? "" : m.id;
			m.nick = or(kv.get("NICK"), m.id);
			m.desc = or(kv.get("DESCRIPTION"), "");
			m.usertype = or(kv.get("USRMOD"), "USR");
			m.level = or(kv.get("LEVEL"), "1");
			m.point = or(kv.get("POINT"), "0");
			m.powered = or(kv.get("POWERED"), "0");
			m.join = or(kv.get("JOIN"), "0");
			m.regdate = m.moddate = seedDate(kv.get("REGDATE"));
			members.put(m.mid, m);
			if ("1".equals(kv.get("PIC"))) m.pic = placeholder("pic_" + m.mid + ".jpg", m.nick, 0x707880, 200, 200);
			if ("1".equals(kv.get("BGPIC"))) m.bgpic = placeholder("bg_" + m.mid + ".jpg", m.nick, 0x3a3f4a, 480, 270);
		} else if (kind.equals("follow")) {
			rel(follows, Integer.parseInt(kv.get("MID")), "F", Integer.parseInt(kv.get("FOLLOW")), 0);
		} else if (kind.equals("appinfo")) {
			app.putAll(kv);
			app.put("REGDATE", seedDate(kv.get("REGDATE")));
			placeholder("cover.jpg", "FringeJ cover", 0x1d2540, 480, 800);
			int n = Integer.parseInt(or(kv.get("POPUPS"), "0"));
			for (int i = 1; i <= n && i <= 7; i++) placeholder("popup_" + i + ".jpg", "notice " + i, 0x4b3c8c, 400, 500);
		} else if (kind.equals("notice")) {
			kv.put("REGDATE", seedDate(kv.get("REGDATE")).substring(0, 10));
			notices.add(kv);
		} else if (kind.equals("faq")) {
			faqs.add(kv);
		} else {
			String cate = null;
			for (String[] k : KINDS) if (k[0].equals(kind)) cate = k[1];
			if (cate == null) throw new IllegalArgumentException("seed: unknown kind " + kind);
			Post p = new Post();
			p.cate = cate;
			p.idx = kv.containsKey("IDX") ? Integer.parseInt(kv.remove("IDX")) : nextIdx++;
			p.mid = Integer.parseInt(or(kv.remove("MID"), "1"));
			p.regdate = p.moddate = seedDate(kv.remove("REGDATE"));
			int n = Integer.parseInt(or(kv.remove("IMAGES"), "1"));
			String ext = "." + or(kv.remove("EXT"), "jpg");
			p.f.putAll(kv);
			String label = kind + " " + p.idx;
			for (int i = 1; i <= n; i++) {
				p.images.add(placeholder(cate + "_" + p.idx + "_" + i + ext, n > 1 ? label + " #" + i : label, colour(cate), 480, 640));
			}
			if (!cate.equals("DET")) p.thumb = placeholder(cate + "_" + p.idx + "_t.jpg", label, colour(cate), 240, 320);
			posts.add(p);
		}
	}

	static String or(String v, String dflt) {
		return v == null || v.isEmpty() ? dflt : v;
	}

	/** One colour per category so placeholders tell them apart. */
	static int colour(String cate) {
		String[] c = { "001", "4a6eaa", "002", "8250a0", "003", "b43c3c", "004", "d27828", "005", "288c96",
				"010", "be4682", "011", "96783c", "012", "3c8c5a", "DET", "2f6f6f" };
		for (int i = 0; i < c.length; i += 2) if (c[i].equals(cate)) return Integer.parseInt(c[i + 1], 16);
		return 0x606060;
	}

	// ---- members and posts ----

	Member member(String mid) {
		try {
			return members.get(Integer.valueOf(mid.trim()));
		} catch (RuntimeException e) {
			return null;
		}
	}

	Member byId(String id) {
		for (Member m : members.values()) if (m.id.equalsIgnoreCase(id)) return m;
		return null;
	}

	Member addMember(String id, String pw) {
		Member m = new Member();
		m.mid = nextMid++;
		m.id = id;
		m.pw = pw;
		m.regdate = m.moddate = now();
		members.put(m.mid, m);
		return m;
	}

	/** The post a (cate, cid) pair names; A/B vote codes 007/008 name the A vs B post (005). */
	Post post(String cate, String cid) {
		if ("007".equals(cate) || "008".equals(cate)) cate = "005";
		for (Post p : posts) if (p.cate.equals(cate) && String.valueOf(p.idx).equals(cid == null ? "" : cid.trim())) return p;
		return null;
	}

	Post newPost(String cate, int mid) {
		Post p = new Post();
		p.idx = nextIdx++;
		p.cate = cate;
		p.mid = mid;
		p.regdate = p.moddate = now();
		posts.add(p);
		return p;
	}

	void deletePost(Post p) {
		posts.remove(p);
		dropImages(p);
		for (List<Rel> l : Arrays.asList(scraps, likes, rates)) {
			for (Iterator<Rel> it = l.iterator(); it.hasNext();) if (it.next().cid == p.idx) it.remove();
		}
		for (Iterator<Comment> it = comments.iterator(); it.hasNext();) if (it.next().cid == p.idx) it.remove();
		for (Iterator<Push> it = pushes.iterator(); it.hasNext();) if (it.next().cid == p.idx) it.remove();
	}

	// ---- relations ----

	Rel rel(List<Rel> list, int mid, String cate, int cid, int val) {
		Rel r = new Rel();
		r.idx = nextIdx++;
		r.mid = mid;
		r.cate = cate;
		r.cid = cid;
		r.val = val;
		r.regdate = now();
		list.add(r);
		return r;
	}

	/** Rows of list on (cid, one of cates), and of member mid too when mid > 0. */
	static List<Rel> rows(List<Rel> list, int mid, String cates, int cid) {
		List<Rel> out = new ArrayList<Rel>();
		for (Rel r : list) if (r.cid == cid && cates.contains(r.cate) && (mid <= 0 || r.mid == mid)) out.add(r);
		return out;
	}

	boolean follows(int from, int to) {
		return !rows(follows, from, "F", to).isEmpty();
	}

	void push(int target, int actor, String tp, Post p) {
		if (target == actor || !members.containsKey(target)) return;
		Push h = new Push();
		h.idx = nextIdx++;
		h.target = target;
		h.actor = actor;
		h.tp = tp;
		h.cate = p == null ? "" : p.cate;
		h.cid = p == null ? 0 : p.idx;
		h.thumb = p == null ? "" : p.thumb;
		h.regdate = now();
		pushes.add(h);
	}

	// ---- images ----

	private String placeholder(String name, String label, int rgb, int w, int h) {
		images.put(name, new Object[] { label, rgb, w, h });
		return name;
	}

	boolean hasImage(String name) {
		return images.containsKey(name);
	}

	/** The bytes of a stored image, drawing a placeholder on first use; null when unknown. */
	byte[] image(String name) {
		Object o = images.get(name);
		if (o instanceof Object[]) {
			Object[] s = (Object[]) o;
			o = encode(draw((String) s[0], (Integer) s[1], (Integer) s[2], (Integer) s[3]), name.substring(name.lastIndexOf('.') + 1));
			images.put(name, o);
		}
		return (byte[]) o;
	}

	/** Stores uploaded image files of post p under unique names (ext kept) and makes its jpg thumb. */
	void setImages(Post p, List<byte[]> data, List<String> exts) {
		dropImages(p);
		int seq = nextIdx++;
		for (int i = 0; i < data.size(); i++) {
			String name = p.cate + "_" + p.idx + "_" + seq + "_" + (i + 1) + exts.get(i);
			images.put(name, data.get(i));
			p.images.add(name);
		}
		p.thumb = p.cate + "_" + p.idx + "_" + seq + "_t.jpg";
		images.put(p.thumb, thumb(data.get(0), p.cate + " " + p.idx, colour(p.cate)));
	}

	String putImage(String name, byte[] data) {
		images.put(name, data);
		return name;
	}

	void dropImages(Post p) {
		for (String n : p.images) images.remove(n);
		images.remove(p.thumb);
		images.remove(p.thumb.replace(".jpg", ".png"));
		p.images.clear();
	}

	/** The sold-out variant of a market thumb: same name with .png, the thumb under a dark veil. */
	void soldOut(Post p) {
		BufferedImage img = read(image(p.thumb));
		if (img == null) img = draw("", colour(p.cate), 240, 320);
		Graphics2D g = img.createGraphics();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setComposite(AlphaComposite.SrcOver);
		int w = img.getWidth(), h = img.getHeight(), band = Math.max(24, h / 5);
		g.fillRect(0, (h - band) / 2, w, band);
		label(g, "SOLD OUT", w, h);
		g.dispose();
		images.put(p.thumb.replace(".jpg", ".png"), encode(img, "png"));
	}

	private static byte[] thumb(byte[] src, String label, int rgb) {
		BufferedImage in = read(src);
		if (in == null) return encode(draw(label, rgb, 240, 320), "jpg");
		int w = 240, h = Math.max(1, in.getHeight() * w / Math.max(1, in.getWidth()));
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(in, 0, 0, w, h, Color.WHITE, null);
		g.dispose();
		return encode(out, "jpg");
	}

	private static BufferedImage read(byte[] b) {
		try {
			BufferedImage in = b == null ? null : ImageIO.read(new ByteArrayInputStream(b));
			if (in == null) return null;
			BufferedImage rgb = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.drawImage(in, 0, 0, Color.WHITE, null);
			g.dispose();
			return rgb;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/** A plain placeholder: one solid colour with its label in white. */
	private static BufferedImage draw(String text, int rgb, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		label(g, text, w, h);
		g.dispose();
		return img;
	}

	private static void label(Graphics2D g, String text, int w, int h) {
		try {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			int size = Math.max(10, w / 10);
			FontMetrics fm;
			do {
				g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
				fm = g.getFontMetrics();
				size -= 2;
			} while (fm.stringWidth(text) > w - 16 && size > 8);
			g.setColor(Color.WHITE);
			g.drawString(text, (w - fm.stringWidth(text)) / 2, (h + fm.getAscent() - fm.getDescent()) / 2);
		} catch (Throwable e) {
			// no fonts on this machine: the plain colour still tells the image apart
		}
	}

	private static byte[] encode(BufferedImage img, String fmt) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, fmt, out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A placeholder for any other static image path (e.g. the event images), labelled with its name. */
	static byte[] anyImage(String name) {
		return encode(draw(name, 0x5a5a5a, 320, 240), name.endsWith(".png") ? "png" : "jpg");
	}
}
