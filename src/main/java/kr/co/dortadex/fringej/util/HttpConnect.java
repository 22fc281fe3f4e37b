package kr.co.dortadex.fringej.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP helpers: a GET whose reply body comes back as text, and stream-to-text reading.
 */
public class HttpConnect {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * GETs the url and returns the trimmed reply body (UTF-8); "" when the server cannot be reached,
	 * the connection breaks or it answers with an HTTP error status.
	 */
	public static String checkServer(String url) {
		String body = get(url);
		return body == null ? "" : body;
	}

	/** As checkServer, but null when the server cannot be reached or the connection breaks. */
	public static String get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			if (conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
				return "";
			}
			return read(conn.getInputStream(), "UTF-8").trim();
		} catch (IOException e) {
			Utils.Log("checkServer failed: " + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String convertStreamToString(InputStream is) {
		return convertStreamToString(is, "UTF-8");
	}

	/**
	 * Reads the stream to its end in the given charset and closes it; "" when reading fails.
	 */
	public static String convertStreamToString(InputStream is, String charset) {
		try {
			return read(is, charset);
		} catch (IOException e) {
			return "";
		}
	}

	private static String read(InputStream is, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			is.close();
		}
		return out.toString(charset);
	}
}
