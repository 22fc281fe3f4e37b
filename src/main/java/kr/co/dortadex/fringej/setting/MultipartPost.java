package kr.co.dortadex.fringej.setting;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The multipart POST the member uploads (sign-up, profile text, profile pictures) share, done the
 * way the *PostUpload classes do it.
 */
final class MultipartPost {

	private MultipartPost() {
	}

	/**
	 * A text part as the server reads them: the value URL-encoded as UTF-8, null sent as "".
	 */
	static StringBody text(String value) throws UnsupportedEncodingException {
		return new StringBody(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
	}

	/**
	 * Sends the entity and returns the trimmed reply, or null on any failure.
	 */
	static String post(String url, MultipartEntity reqEntity) {
		String result = null;
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(reqEntity);

			Utils.Log("executing request " + httppost.getRequestLine());
			HttpResponse response = httpclient.execute(httppost);
			Utils.Log(response.getStatusLine() + "");

			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				String resRank = HttpConnect.convertStreamToString(resEntity.getContent());
				if (resRank != null) {
					result = resRank.trim();
					Utils.Log(result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				httpclient.getConnectionManager().shutdown();
			} catch (Exception ignore) {
			}
		}
		return result;
	}
}
