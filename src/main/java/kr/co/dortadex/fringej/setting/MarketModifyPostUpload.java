/*
 * Sends an edit of a market post to the server as a multipart POST to the UPD_MARKET command,
 * carrying the post index, a URL-encoded description and up to four images. The constructor queues
 * four filename and part-name pairs; each send method takes the next pair from that queue for each
 * image path whose file exists, so images keep their A-to-D order. newSendData uses Apache
 * HttpClient and checks file sizes first, while sendData writes the multipart body by hand over a
 * URLConnection. Both methods consume the shared queue, so one instance supports one send.
 */
package kr.co.dortadex.fringej.setting;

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
import java.util.LinkedList;
import java.util.Queue;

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

public class MarketModifyPostUpload {
	/**
	 * Pairs the filename sent to the server with the form part name the image is posted under.
	 */
	private static class Data {
		private String filename;
		private String contentName;

		public Data(String filename, String contentName) {
			this.filename = filename;
			this.contentName = contentName;
		}
	};

	/**
	 * Delimiter used only by sendData; the Content-Type header and every part separator must use
	 * this same string.
	 */
	String boundary = "SpecificString";
	
	String cid;
	String category;
	String imagePathA, imagePathB, imagePathC, imagePathD;
	String description;
	
	/**
	 * Holds the A-to-D filename and part-name pairs in order. Each existing image polls one entry,
	 * so if image A is missing, image B is sent as part "IMG" with the "_A.jpg" name.
	 */
	private Queue<Data> mDataList;

	/**
	 * The email is used only to build the four filenames. For example, "x" gives "x_A.jpg" through
	 * "x_D.jpg".
	 */
	public MarketModifyPostUpload(String _email, String _cid, String _imgPathA, String _imgPathB, String _imgPathC, String _imgPathD, String _description) {
		cid = _cid;
		imagePathA = _imgPathA;
		imagePathB = _imgPathB;
		imagePathC = _imgPathC;
		imagePathD = _imgPathD;
		
		try {
			// The description is URL-encoded here and sent in that encoded form by both send
			// methods.
			description = URLEncoder.encode(_description, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// 반드시 리퀘스트에 추가한 순서대로
		mDataList = new LinkedList<Data>();
		mDataList.add(new Data(_email+"_A.jpg", "IMG"));
		mDataList.add(new Data(_email+"_B.jpg", "IMGB"));
		mDataList.add(new Data(_email+"_C.jpg", "IMGC"));
		mDataList.add(new Data(_email+"_D.jpg", "IMGD"));
	}

	/**
	 * Returns a client-side code naming the first oversized image, the trimmed server reply, or
	 * null if the request fails or the response has no body.
	 */
	public String newSendData() {
		String resRank = null;
		// File.length() returns 0 for a missing file, so absent images pass these size checks and
		// are then skipped below.
		if (new File(imagePathA).length() > Photo_DialogFragment.MAX_FILESIZE) {
			resRank = "CLIENT_RESP_001_AFILESIZE";
		} else if (new File(imagePathB).length() > Photo_DialogFragment.MAX_FILESIZE) {
			resRank = "CLIENT_RESP_001_BFILESIZE";
		} else if (new File(imagePathC).length() > Photo_DialogFragment.MAX_FILESIZE) {
			resRank = "CLIENT_RESP_001_CFILESIZE";
		} else if (new File(imagePathD).length() > Photo_DialogFragment.MAX_FILESIZE) {
			resRank = "CLIENT_RESP_001_DFILESIZE";
		} else {
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpPost httppost = new HttpPost("http://" + Utils.SERVER_HOST + ":25110/Style.jsp?COMMAND=UPD_MARKET&OS=0");
	
				StringBody b_cid = new StringBody(cid);
				StringBody b_desc = new StringBody(description);
	
				MultipartEntity reqEntity = new MultipartEntity();
				reqEntity.addPart("IDX", b_cid);
				reqEntity.addPart("DESC", b_desc);
	
				// Each existing image adds its file part and then a separate FILENAME part, so the
				// request holds one FILENAME per image, in the same order as the images.
				if (new File(imagePathA).exists()) {
					Data data = mDataList.poll();
					FileBody a_image = new FileBody(new File(imagePathA));
					StringBody a_filename = new StringBody(data.filename);
					reqEntity.addPart(data.contentName, a_image);
					reqEntity.addPart("FILENAME", a_filename);
				}
				if (new File(imagePathB).exists()) {
					Data data = mDataList.poll();
					FileBody b_image = new FileBody(new File(imagePathB));
					StringBody b_filename = new StringBody(data.filename);
					reqEntity.addPart(data.contentName, b_image);
					reqEntity.addPart("FILENAME", b_filename);
				}
				if (new File(imagePathC).exists()) {
					Data data = mDataList.poll();
					FileBody c_image = new FileBody(new File(imagePathC));
					StringBody c_filename = new StringBody(data.filename);
					reqEntity.addPart(data.contentName, c_image);
					reqEntity.addPart("FILENAME", c_filename);
				}
				if (new File(imagePathD).exists()) {
					Data data = mDataList.poll();
					FileBody d_image = new FileBody(new File(imagePathD));
					StringBody d_filename = new StringBody(data.filename);
					reqEntity.addPart(data.contentName, d_image);
					reqEntity.addPart("FILENAME", d_filename);
				}
	
				httppost.setEntity(reqEntity);
	
				Utils.Log("executing request " + httppost.getRequestLine());
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
	
				Utils.Log("----------------------------------------");
				Utils.Log("" + response.getStatusLine());
				if (resEntity != null) {
					Utils.Log("Response content length: " + resEntity.getContentLength());
					// The whole response body becomes the result. Surrounding whitespace is
					// trimmed so callers can compare it with result codes.
					resRank = HttpConnect.convertStreamToString(resEntity.getContent());
					if (resRank != null) {
						resRank = resRank.trim();
						Utils.Log(resRank);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure during the build or the request, including an empty queue on a
				// repeat call, becomes a null result.
				resRank = null;
			} finally {
				try {
					// Shutting down the connection manager frees the client's connections whether
					// or not the request succeeded.
					httpclient.getConnectionManager().shutdown();
				} catch (Exception ignore) {
				}
			}
			
		}
		return resRank;
	}

	/**
	 * Does the same upload as newSendData without the file-size checks. It returns the response
	 * body, or an empty string if any step throws.
	 */
	public String sendData() {
		String resRank = "";
		DataOutputStream wr = null;
		try {
			URL url = new URL("http://" + Utils.SERVER_HOST + ":25110/Style.jsp?COMMAND=UPD_MARKET&OS=0");
			URLConnection con = url.openConnection();
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			con.setDoOutput(true);

			wr = new DataOutputStream(con.getOutputStream());
			// Each part starts with CRLF, "--" and the boundary. The leading CRLF on the first
			// part comes before any delimiter, so the server reads it as preamble.
			wr.writeBytes("\r\n--" + boundary + "\r\n");
			wr.writeBytes("Content-Disposition: form-data; name=\"IDX\"\r\n\r\n" + cid);
			wr.writeBytes("\r\n--" + boundary + "\r\n");
			wr.writeBytes("Content-Disposition: form-data; name=\"DESC\"\r\n\r\n" + description);

			if (new File(imagePathA).exists()) {
				Data data = mDataList.poll();
				wr.writeBytes("\r\n--" + boundary + "\r\n");
				wr.writeBytes("Content-Disposition: form-data; name=\""
						+ data.contentName + "\"; filename=\""
						+ data.filename + "\"\r\n");
				// Image bytes are streamed raw after the part headers, and the next delimiter's
				// leading CRLF ends the part.
				wr.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
				FileInputStream fileInputStreamA = new FileInputStream(imagePathA);
				try {
					Utils.CopyStream(fileInputStreamA, wr);
				} finally {
					fileInputStreamA.close();
				}
			}

			if (new File(imagePathB).exists()) {
				Data data = mDataList.poll();
				wr.writeBytes("\r\n--" + boundary + "\r\n");
				wr.writeBytes("Content-Disposition: form-data; name=\""
						+ data.contentName + "\"; filename=\""
						+ data.filename + "\"\r\n");
				wr.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
	
				FileInputStream fileInputStreamB = new FileInputStream(imagePathB);
				try {
					Utils.CopyStream(fileInputStreamB, wr);
				} finally {
					fileInputStreamB.close();
				}
			}
			
			if (new File(imagePathC).exists()) {
				Data data = mDataList.poll();
				wr.writeBytes("\r\n--" + boundary + "\r\n");
				wr.writeBytes("Content-Disposition: form-data; name=\""
						+ data.contentName + "\"; filename=\""
						+ data.filename + "\"\r\n");
				wr.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
	
				FileInputStream fileInputStreamC = new FileInputStream(imagePathC);
				try {
					Utils.CopyStream(fileInputStreamC, wr);
				} finally {
					fileInputStreamC.close();
				}
			}
			
			if (new File(imagePathD).exists()) {
				Data data = mDataList.poll();
				wr.writeBytes("\r\n--" + boundary + "\r\n");
				wr.writeBytes("Content-Disposition: form-data; name=\""
						+ data.contentName + "\"; filename=\""
						+ data.filename + "\"\r\n");
				wr.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
	
				FileInputStream fileInputStreamD = new FileInputStream(imagePathD);
				try {
					Utils.CopyStream(fileInputStreamD, wr);
				} finally {
					fileInputStreamD.close();
				}
			}

			// The trailing "--" after the boundary marks the end of the multipart body. The server
			// needs it to know that no more parts follow.
			wr.writeBytes("\r\n--" + boundary + "--\r\n");

			wr.flush();
			// The request body must be complete and closed before getInputStream sends it and
			// reads the reply.
			wr.close();

			InputStreamReader is = new InputStreamReader(con.getInputStream(), "utf-8");

			// 한줄씩 끊어 읽어들이기 위해서
			BufferedReader reader = new BufferedReader(is);
			StringBuilder sb = new StringBuilder();
			try {
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Lines are joined with no separator, so any line breaks in the reply are
					// dropped.
					sb.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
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
			// Closes the output stream on failure. On the success path it is already closed, and a
			// second close is harmless here.
			if (wr != null) {
				try {
					wr.close();
				} catch (IOException ignore) {
				}
			}
		}

		return resRank;
	}
}
