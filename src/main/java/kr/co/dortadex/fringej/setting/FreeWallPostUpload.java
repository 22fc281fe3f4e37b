/*
 * Uploads one photo post with a description to the server's Style.jsp INS_SNAP command as a
 * multipart POST, with the same fields as the fashion upload except ability. The constructor fixes
 * the upload name and encodes the description, and both send methods then read those fields.
 * newSendData uses Apache HttpClient's MultipartEntity and checks the file size first, while
 * sendData writes the body by hand over a URLConnection. On failure newSendData returns null and
 * sendData returns an empty string.
 */
package kr.co.dortadex.fringej.setting;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import kr.co.dortadex.fringej.dialog.Photo_DialogFragment;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class FreeWallPostUpload {
	/**
	 * Marker written between parts by sendData and declared in its Content-Type header.
	 */
	String boundary = "SpecificString";
	String mid;
	String filename;
	String description;
	String imagePath;

	public FreeWallPostUpload(String _email, String _mid, String _description,
			String _imgPath) {
		mid = _mid;
		imagePath = _imgPath;

		String pathExpantion = "";

		// Any dot anywhere in the path qualifies, and the text from the last dot on becomes the
		// extension, e.g. "/sdcard/DCIM/IMG_1.JPG" gives ".jpg" and "/sdcard/my.dir/photo" gives
		// ".dir/photo".
		if (imagePath.indexOf(".") != -1) {
			String extension = imagePath.substring(imagePath.lastIndexOf("."));

			if (!TextUtils.isEmpty(extension)) {
				pathExpantion = extension.toLowerCase();

				Utils.Log("pathExpantion = " + pathExpantion);
			}
		}

		filename = _email + pathExpantion;
		Utils.Log("filename = " + filename);

		try {
			// The description is percent-encoded as UTF-8 and sent in that form by both methods;
			// it stays null if encoding throws.
			description = URLEncoder.encode(_description, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public String newSendData() {

		String result = null;
		File file = new File(imagePath);
		// A file over the dialog's size cap returns this client-side code before any request is
		// made.
		if (file.length() > Photo_DialogFragment.MAX_FILESIZE)
			return "CLIENT_RESP_001_FILESIZE";

		HttpClient httpclient = new DefaultHttpClient();

		try {
			HttpPost httppost = new HttpPost(
					"http://" + Utils.SERVER_HOST + ":25110/Style.jsp?COMMAND=INS_SNAP&OS=0");
			FileBody bin = new FileBody(new File(imagePath));
			StringBody b_mid = new StringBody(mid);
			StringBody b_desc = new StringBody(description);
			StringBody b_filename = new StringBody(filename);

			// Parts are added in the order MID, DESC, IMG, FILENAME.
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("MID", b_mid);
			reqEntity.addPart("DESC", b_desc);
			reqEntity.addPart("IMG", bin);
			reqEntity.addPart("FILENAME", b_filename);

			httppost.setEntity(reqEntity);

			Utils.Log("executing request " + httppost.getRequestLine());
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();

			System.out.println("----------------------------------------");
			System.out.println(response.getStatusLine());
			if (resEntity != null) {
				Utils.Log("Response content length: " + resEntity.getContentLength());
				String resRank = HttpConnect.convertStreamToString(resEntity.getContent());

				if (resRank != null) {
					// Whitespace around the reply is trimmed; result stays null when there is no
					// entity, when the conversion returns null, or when any step throws.
					result = resRank.trim();
					Utils.Log(result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Connections are released in finally after success or failure; a shutdown error
				// is only printed.
				httpclient.getConnectionManager().shutdown();

			} catch (Exception ignore) {
				ignore.printStackTrace();
			}
		}

		return result;
	}
	
	public String sendData() {

		String resRank = "";
		// Each delimiter is CRLF, two dashes and the boundary, which also ends the previous part's
		// value.
		String lineEnd = "\r\n--";

		try{

			URL url = new URL("http://" + Utils.SERVER_HOST + ":25110/Style.jsp?COMMAND=INS_SNAP&OS=0");
			URLConnection con = url.openConnection();
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary); 
			con.setDoOutput(true);

			DataOutputStream wr = new DataOutputStream(con.getOutputStream());

			wr.writeBytes(lineEnd + boundary + "\r\n");
			wr.writeBytes("Content-Disposition: form-data; name=\"MID\"" + "\r\n\r\n" +  mid);

			wr.writeBytes(lineEnd + boundary + "\r\n");
			wr.writeBytes("Content-Disposition: form-data; name=\"DESC\"" + "\r\n\r\n" + description);

			wr.writeBytes(lineEnd + boundary + "\r\n");
			// Here the upload name goes in a lowercase filename parameter.
			wr.writeBytes("Content-Disposition: form-data; name=\"IMG\"; filename=\"" + filename + "\"" + "\r\n");
			wr.writeBytes("Content-Type: application/octet-stream" + "\r\n\r\n");

			FileInputStream fileInputStream = new FileInputStream(imagePath);
			try {

			// The image bytes are handed to Utils.CopyStream to follow the IMG headers in the
			// request body.
			Utils.CopyStream(fileInputStream, wr);

			wr.writeBytes(lineEnd + boundary + "--" + "\r\n");

			wr.flush();
			// The output stream is closed only when writing succeeds, while the file stream is
			// closed either way; the body must be finished before the response is read.
			wr.close();
			} finally {
				fileInputStream.close();
			}

			InputStreamReader is = new InputStreamReader(con.getInputStream(),"UTF-8");

			BufferedReader reader = new BufferedReader(is);

			StringBuilder sb = new StringBuilder();
			String line = null;
			try {
				// readLine strips line terminators, so a multi-line reply is joined with no
				// separator.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			resRank = sb.toString();
		}catch(Exception e){
			e.printStackTrace();
		}

		// Returns "" when any step throws before the response is read, or the partial text read
		// before a read error.
		return resRank;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("filename = " + filename + "\n");
		sb.append("mid = " + mid + "\n");
		sb.append("description = " + description + "\n");
		sb.append("imagePath = " + imagePath + "\n");
		return sb.toString();
	}
}
