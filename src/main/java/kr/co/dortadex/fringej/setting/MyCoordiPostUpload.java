/*
 * Uploads one styling photo, with a member id and a description, to the server as a multipart POST
 * and returns the server's reply text. The constructor URL-encodes the description and names the
 * image after the email. newSendData checks the file size and uses the Apache HttpClient multipart
 * entity, while sendData writes the same parts by hand over a URLConnection. The two send methods
 * are separate alternatives that read the same fields.
 */
package kr.co.dortadex.fringej.setting;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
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

public class MyCoordiPostUpload {

	/**
	 * Boundary used only by sendData to separate the parts it writes by hand.
	 */
	private String boundary       = "SpecificString";
	private String mid;
	private String filename;
	private String imagePath;
	private String description;
	
	/**
	 * The file name sent is always the email plus .jpg, whatever the local file is called; a null
	 * email gives null.jpg. If encoding the description threw, it would stay null.
	 */
	public MyCoordiPostUpload(final String email,
			                final String _mid, 
			                final String _description, 
			                final String _outPostingFilepath) {
		
		this.filename = email + ".jpg";
		this.mid = _mid;
		this.imagePath = _outPostingFilepath;
		try {
			this.description = URLEncoder.encode(_description, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns CLIENT_RESP_001_FILESIZE when the image is larger than
	 * Photo_DialogFragment.MAX_FILESIZE. Otherwise it returns the trimmed reply, or null if the
	 * request throws or has no body. A missing file has length 0 and so passes the check.
	 */
	public String newSendData() {
		String result = null;

		// Image파일 사이즈 검사
		if (Long.valueOf(new File(this.imagePath).length()) > Photo_DialogFragment.MAX_FILESIZE) {
			result = "CLIENT_RESP_001_FILESIZE";
		} else {

			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpPost httppost = new HttpPost("http://" + Utils.SERVER_HOST + ":25110/Style.jsp?COMMAND=INS_MYCOORDI&OS=0");

				FileBody bin = new FileBody(new File(this.imagePath));

				StringBody b_mid = new StringBody(this.mid);
				StringBody b_desc = new StringBody(this.description);
				StringBody b_filename = new StringBody(this.filename);

				MultipartEntity reqEntity = new MultipartEntity();

				reqEntity.addPart("MID", b_mid);
				reqEntity.addPart("DESC", b_desc);
				// Unlike the hand-written path, the file name travels in a separate FILENAME part
				// rather than in the image part's header.
				reqEntity.addPart("IMG", bin);
				reqEntity.addPart("FILENAME", b_filename);

				httppost.setEntity(reqEntity);

				Utils.Log("executing request " + httppost.getRequestLine());
				HttpResponse response = httpclient.execute(httppost);

				HttpEntity resEntity = response.getEntity();

				Utils.Log("----------------------------------------");

				Utils.Log(response.getStatusLine() + "");
				if (resEntity != null) {
					Utils.Log("Response content length: "
							+ resEntity.getContentLength());

					String resRank = HttpConnect.convertStreamToString(resEntity
							.getContent());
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
		}

		return result;
	}

	/**
	 * Returns the reply lines joined without separators, or an empty string if opening, writing or
	 * reading throws; this path has no size check.
	 */
	public String sendData() {

		String resRank = "";
		URLConnection con = null;
		DataOutputStream wr = null;
		FileInputStream fileInputStream = null;
		try {
			URL url = new URL("http://" + Utils.SERVER_HOST + ":25110/Style.jsp?COMMAND=INS_MYCOORDI&OS=0");

			con = url.openConnection();
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			con.setDoOutput(true);

			wr = new DataOutputStream(con.getOutputStream());

			wr.writeBytes("\r\n--" + boundary + "\r\n");
			wr.writeBytes("Content-Disposition: form-data; " + "name=\"MID\"" + "\r\n\r\n" + mid);

			wr.writeBytes("\r\n--" + boundary + "\r\n");
			wr.writeBytes("Content-Disposition: form-data; " + "name=\"DESC\"" + "\r\n\r\n" + description);


			wr.writeBytes("\r\n--" + boundary + "\r\n");
			wr.writeBytes("Content-Disposition: form-data; name=\"IMG\"; filename=\""+ filename + "\"\r\n");
			wr.writeBytes("Content-Type: application/octet-stream" + "\r\n\r\n");

			// A missing image file throws here, which skips the response read and leaves resRank
			// empty.
			fileInputStream = new FileInputStream(imagePath);
			Utils.CopyStream(fileInputStream, wr);

			wr.writeBytes("\r\n--" + boundary + "--\r\n");
			wr.flush();
			wr.close();
			InputStreamReader is = new InputStreamReader(con.getInputStream(), "utf-8");

			BufferedReader reader = new BufferedReader(is);
			StringBuilder sb = new StringBuilder();
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Rethrowing sends a read failure to the outer catch, so a partly read reply is
				// dropped and the result stays empty.
				throw e;
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			resRank = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the resources in the reverse order of opening, whether or not sending
			// succeeded; disconnect applies only when the connection is an HTTP one.
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException ignore) {
				}
			}
			if (wr != null) {
				try {
					wr.close();
				} catch (IOException ignore) {
				}
			}
			if (con instanceof HttpURLConnection) {
				((HttpURLConnection) con).disconnect();
			}
		}
		return resRank;
	}

	/**
	 * Lists the fields for logging, with the description in its URL-encoded form.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("mid = " + mid + "\n");
		sb.append("filename = " + filename + "\n");
		sb.append("description = " + description + "\n");

		return sb.toString();
	}
}
