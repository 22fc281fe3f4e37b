/*
 * Stand-in for the app's server: a small HTTP server on the JDK's com.sun.net.httpserver that
 * answers the app's Member.jsp, Style.jsp, Comment.jsp, Message.jsp and Main.jsp commands from an
 * in-memory state seeded from stubs/server/seed.txt, serves the images at /img/<name> and the
 * notice and FAQ pages. It listens on 127.0.0.1 only, the same handler on all three ports.
 *
 *   java -cp CLASSES stubserver.StubServer [basePort]
 *
 * listens on 25110 (API), 26111 (web pages) and 8008 (images), or on basePort, basePort+1 and
 * basePort+2. Image URLs it sends use the host the client asked for and the API port.
 * -Dstubserver.seed=FILE picks another seed file.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private final Store store = new Store();
	private final Api api = new Api(store);
	private final int apiPort;

	private StubServer(int apiPort) {
		this.apiPort = apiPort;
	}

	public static void main(String[] args) {
		int base = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		if (base > 0) start(base, base + 1, base + 2);
		else start(25110, 26111, 8008);
		System.out.println("stub server on 127.0.0.1:" + (base > 0 ? base + ", " + (base + 1) + ", " + (base + 2) : "25110, 26111, 8008"));
	}

	/** Starts a server with a fresh state from the seed file on the three ports of 127.0.0.1. */
	public static StubServer start(int apiPort, int webPort, int imgPort) {
		System.setProperty("java.awt.headless", "true");
		StubServer s = new StubServer(apiPort);
		try {
			InputStream in = seed();
			try {
				s.store.load(in);
			} finally {
				in.close();
			}
			for (int port : new int[] { apiPort, webPort, imgPort }) {
				HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				h.createContext("/", s::handle);
				h.start();
				s.servers.add(h);
			}
		} catch (IOException e) {
			s.stop();
			throw new IllegalStateException("stub server: " + e, e);
		}
		return s;
	}

	public void stop() {
		for (HttpServer h : servers) h.stop(0);
		servers.clear();
	}

	private static InputStream seed() throws IOException {
		String prop = System.getProperty("stubserver.seed");
		for (String path : new String[] { prop, "stubs/server/seed.txt", "seed.txt" }) {
			if (path != null && new File(path).isFile()) return new FileInputStream(path);
		}
		InputStream in = StubServer.class.getResourceAsStream("seed.txt");
		if (in == null) throw new IOException("seed file not found: run from the project root or set -Dstubserver.seed=FILE");
		return in;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		byte[] out = null;
		String type = "text/plain; charset=UTF-8";
		int status = 200;
		try {
			String path = ex.getRequestURI().getPath();
			Req r = new Req(ex, apiPort);
			synchronized (store) {
				if (path.startsWith("/img/")) {
					out = store.image(path.substring(5));
					type = imageType(path);
				} else if (path.endsWith(".jsp")) {
					String page = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
					String reply = api.run(page, r);
					out = reply.getBytes(UTF8);
					if (reply.startsWith("<?xml")) type = "text/xml; charset=UTF-8";
				} else if (path.equals("/view/notice/notice.asp") || path.equals("/view/faq/faq.asp")) {
					out = page(path.contains("notice")).getBytes(UTF8);
					type = "text/html; charset=UTF-8";
				} else if (path.matches("/fringej_img/.*\\.(jpg|png)")) {
					out = Store.anyImage(path.substring(path.lastIndexOf('/') + 1));
					type = imageType(path);
				}
			}
			if (out == null) {
				status = 404;
				out = "not found".getBytes(UTF8);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(UTF8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static String imageType(String path) {
		return path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg";
	}

	/** The notice or FAQ page, plain HTML from the seed's notice and faq lines. */
	private String page(boolean notice) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + (notice ? "Notice" : "FAQ")
				+ "</title></head><body style=\"font-family:sans-serif\">");
		for (Map<String, String> e : notice ? store.notices : store.faqs) {
			sb.append("<h3>").append(html(e.get(notice ? "TITLE" : "Q"))).append("</h3>");
			if (notice) sb.append("<p><small>").append(html(e.get("REGDATE"))).append("</small></p>");
			sb.append("<p>").append(html(e.get(notice ? "TEXT" : "A"))).append("</p><hr>");
		}
		return sb.append("</body></html>").toString();
	}

	private static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- requests ----

	/** An uploaded file part; ext comes from its FILENAME text part (or its own file name). */
	static final class Upload {
		String name, ext;
		byte[] data;
	}

	/**
	 * A request's parameters: the query, then a url-encoded form body or the text parts of a
	 * multipart body (their values URL-decoded, as the app URL-encodes them), and its file parts.
	 */
	static final class Req {
		final Map<String, String> params = new HashMap<String, String>();
		final List<Upload> files = new ArrayList<Upload>();
		private final String imgBase;

		Req(HttpExchange ex, int apiPort) throws IOException {
			form(ex.getRequestURI().getRawQuery());
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null || host.isEmpty() ? "127.0.0.1" : host.replaceAll(":\\d+$", "");
			imgBase = "http://" + host + ":" + apiPort + "/img/";
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = readAll(ex.getRequestBody());
			if (ct == null || body.length == 0) return;
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
			if (ct.toLowerCase().startsWith("multipart/") && b.find()) multipart(body, b.group(1));
			else if (ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF8));
		}

		/** The first of the named parameters present, or "". */
		String p(String... names) {
			for (String n : names) {
				String v = params.get(n);
				if (v != null) return v;
			}
			return "";
		}

		boolean has(String name) {
			return params.containsKey(name);
		}

		int i(String name) {
			try {
				return Integer.parseInt(p(name).trim());
			} catch (NumberFormatException e) {
				return -1;
			}
		}

		/** The non-empty file parts, in body order. */
		List<Upload> images() {
			List<Upload> out = new ArrayList<Upload>();
			for (Upload u : files) if (u.data.length > 0) out.add(u);
			return out;
		}

		/** The absolute URL of a stored image name; "" stays "". */
		String url(String name) {
			return name == null || name.isEmpty() ? "" : imgBase + name;
		}

		private void form(String q) {
			if (q == null) return;
			for (String kv : q.split("&")) {
				if (kv.isEmpty()) continue;
				int eq = kv.indexOf('=');
				params.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
			}
		}

		private void multipart(byte[] body, String boundary) {
			byte[] delim = ("\r\n--" + boundary).getBytes(UTF8);
			byte[] data = new byte[body.length + 2];
			data[0] = '\r';
			data[1] = '\n';
			System.arraycopy(body, 0, data, 2, body.length);
			List<String> fileNames = new ArrayList<String>();
			int at = indexOf(data, delim, 0);
			while (at >= 0) {
				int start = at + delim.length;
				if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
				int head = indexOf(data, "\r\n\r\n".getBytes(UTF8), start);
				int next = head < 0 ? -1 : indexOf(data, delim, head + 4);
				if (next < 0) break;
				String headers = new String(data, start, head - start, UTF8);
				byte[] content = new byte[next - head - 4];
				System.arraycopy(data, head + 4, content, 0, content.length);
				String name = header(headers, "name"), filename = header(headers, "filename");
				if (filename != null) {
					Upload u = new Upload();
					u.name = name;
					u.ext = filename;
					u.data = content;
					files.add(u);
				} else if (name != null) {
					String v = decode(new String(content, UTF8));
					if (name.equals("FILENAME")) fileNames.add(v);
					params.put(name, v);
				}
				at = next;
			}
			for (int i = 0; i < files.size(); i++) {
				Upload u = files.get(i);
				u.ext = ext(i < fileNames.size() ? fileNames.get(i) : u.ext);
			}
		}

		private static String header(String headers, String key) {
			Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
			return m.find() ? m.group(1) : null;
		}

		private static String ext(String filename) {
			int dot = filename.lastIndexOf('.');
			String e = dot < 0 ? "" : filename.substring(dot).toLowerCase();
			return e.matches("\\.(jpg|jpeg|png|gif)") ? e : ".jpg";
		}

		private static int indexOf(byte[] hay, byte[] needle, int from) {
			outer: for (int i = from; i <= hay.length - needle.length; i++) {
				for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
				return i;
			}
			return -1;
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (IllegalArgumentException | UnsupportedEncodingException e) {
				return s;
			}
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			return out.toByteArray();
		}
	}
}
