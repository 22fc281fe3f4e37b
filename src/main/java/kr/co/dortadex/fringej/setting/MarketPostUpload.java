/*
 * Sends a market item posting to the server as a multipart POST and returns the server's trimmed
 * reply text; the posting holds a member id, a fixed category code, title, price, contact,
 * description and up to four images. Each constructor URL-encodes the text fields and fills a
 * queue with four pairs of part name and file name built from the email. Each send then takes one
 * pair from that queue for each image file that exists on disk. newSendData checks image sizes and
 * then uses the Apache HttpClient multipart entity, while sendData writes the multipart body by
 * hand over a URLConnection.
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

public class MarketPostUpload {

	/**
	 * Multipart boundary used only by sendData; under the multipart form-data rules this text must
	 * not occur inside any part's content, or the body is split in the wrong place.
	 */
	private String boundary       = "SpecificString";
	/**
	 * Category code sent as the CATE part by both send paths, the same for every posting made
	 * through this class.
	 */
	private static final String CATEGORY = "003";
	private String mid;
	private String imagePathA;
	private String imagePathB;
	private String imagePathC;
	private String imagePathD;
	private String description;
	/**
	 * Four pairs of part name and file name in A, B, C, D order, filled by each constructor.
	 * Entries are removed as images are attached, so names go to the existing images in the order
	 * they are met, not by slot letter.
	 */
	private Queue<Data> mDataList;
	private String item_name;
	private String item_amount;
	private String item_contact;


	/**
	 * Pairs the file name sent to the server with the multipart part name that carries the image
	 * bytes.
	 */
	private class Data {

		private String filename;
		private String contentName;

		public Data(final String filename, final String contentName) {
			this.filename = filename;
			this.contentName = contentName;
		}
	}

	/**
	 * Builds an upload with only a description, leaving title, price and contact null. The email
	 * is used only to form the four image file names: an email e gives e_A.jpg through e_D.jpg.
	 */
	public MarketPostUpload(final String _email,
			                final String _mid, 
			                final String _description, 
			                final String _outPostingAFilepath,
			                final String _outPostingBFilepath,
			                final String _outPostingCFilepath,
			                final String _outPostingDFilepath
			                ) {
		
		this.mid = _mid;
		this.imagePathA = _outPostingAFilepath;
		this.imagePathB = _outPostingBFilepath;
		this.imagePathC = _outPostingCFilepath;
		this.imagePathD = _outPostingDFilepath;
		try {
			// URL-encoding turns spaces into plus signs and non-ASCII characters into percent
			// escapes, so the server receives encoded text. Every Java platform must support
			// UTF-8, so this catch is not expected to run; if it did, description would stay null.
			this.description = URLEncoder.encode(_description, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mDataList = new LinkedList<Data>();
		mDataList.add(new Data(_email + "_A.jpg", "IMG"));
		mDataList.add(new Data(_email + "_B.jpg", "IMGB"));
		mDataList.add(new Data(_email + "_C.jpg", "IMGC"));
		mDataList.add(new Data(_email + "_D.jpg", "IMGD"));
	}
	
	
/**
 * Builds a full item posting. Name, amount, contact and description are each URL-encoded in their
 * own try, so a failure on one field leaves only that field null.
 */
public MarketPostUpload(final String _email,
			                final String _mid, 
			                final String _name, 
			                final String _amount, 
			                final String _contact, 
			                final String _description, 
			                final String _outPostingAFilepath,
			                final String _outPostingBFilepath,
			                final String _outPostingCFilepath,
			                final String _outPostingDFilepath
			                ) {
		
		
		this.mid = _mid;
		this.imagePathA = _outPostingAFilepath;
		this.imagePathB = _outPostingBFilepath;
		this.imagePathC = _outPostingCFilepath;
		this.imagePathD = _outPostingDFilepath;
		
		try {
			this.item_name = URLEncoder.encode(_name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		try {
			this.item_amount = URLEncoder.encode(_amount, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		try {
			this.item_contact = URLEncoder.encode(_contact, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		try {
			this.description = URLEncoder.encode(_description, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Same queue order as the other constructor, so both send methods receive the pairs in A,
		// B, C, D order.
		mDataList = new LinkedList<Data>();
		mDataList.add(new Data(_email + "_A.jpg", "IMG"));
		mDataList.add(new Data(_email + "_B.jpg", "IMGB"));
		mDataList.add(new Data(_email + "_C.jpg", "IMGC"));
		mDataList.add(new Data(_email + "_D.jpg", "IMGD"));
	}
	

	/**
	 * Returns a CLIENT_RESP_001 code naming the first image larger than
	 * Photo_DialogFragment.MAX_FILESIZE. Otherwise it returns the server's trimmed reply, or null
	 * if the request throws or the response has no body. A path that does not exist has length 0,
	 * so it passes the size check, and only existing files are attached later.
	 */
	public String newSendData() {
		String result = null;

		// Image파일 사이즈 검사
		if (Long.valueOf(new File(this.imagePathA).length()) > Photo_DialogFragment.MAX_FILESIZE) {
			result = "CLIENT_RESP_001_AFILESIZE";
		} else if (Long.valueOf(new File(this.imagePathB).length()) > Photo_DialogFragment.MAX_FILESIZE) {
       	  	result = "CLIENT_RESP_001_BFILESIZE";
		} else if (Long.valueOf(new File(this.imagePathC).length()) > Photo_DialogFragment.MAX_FILESIZE) {
       	  	result = "CLIENT_RESP_001_CFILESIZE";
		} else if (Long.valueOf(new File(this.imagePathD).length()) > Photo_DialogFragment.MAX_FILESIZE) {
       	  	result = "CLIENT_RESP_001_DFILESIZE";
		} else {

			// A new client is made for each call, and the finally block shuts down its connection
			// manager whether or not the request succeeded.
			HttpClient httpclient = new DefaultHttpClient();
			try {
			    HttpPost httppost = new HttpPost("http://" + Utils.SERVER_HOST + ":25110/Style.jsp?COMMAND=INS_MARKET_ITEM&OS=0");

				// Text fields are sent in the URL-encoded form stored by the constructor.
				StringBody b_mid = new StringBody(this.mid);
				StringBody b_cate = new StringBody(MarketPostUpload.CATEGORY);
				StringBody b_desc = new StringBody(this.description);

				StringBody b_title = new StringBody(item_name);
				StringBody b_amount = new StringBody(item_amount);
				StringBody b_contact = new StringBody(item_contact);

				MultipartEntity reqEntity = new MultipartEntity();

				reqEntity.addPart("MID", b_mid);
				reqEntity.addPart("CATE", b_cate);
				reqEntity.addPart("DESC", b_desc);

				reqEntity.addPart("TITLE",b_title);
				reqEntity.addPart("PRICE",b_amount);
				reqEntity.addPart("CONTACT",b_contact);
				Utils.Log("```````````````" + item_name + item_amount + item_contact);

				// each existing image takes the next part name and file name from the queue
				if ((new File(this.imagePathA)).exists()) {
					// Worked case: if A is missing and B and C exist, B goes out as part IMG named
					// e_A.jpg and C as IMGB named e_B.jpg. Each attached image also adds its own
					// FILENAME part, so up to four parts can share that name.
					Data data = mDataList.poll();
					FileBody fb_photo = new FileBody(new File(this.imagePathA));
					StringBody sb_filename = new StringBody(data.filename);
					
					reqEntity.addPart(data.contentName, fb_photo);
					reqEntity.addPart("FILENAME", sb_filename);
				}
				
				if ((new File(this.imagePathB)).exists()) {
					Data data = mDataList.poll();
					FileBody fb_photo = new FileBody(new File(this.imagePathB));
					StringBody sb_filename = new StringBody(data.filename);
					
					reqEntity.addPart(data.contentName, fb_photo);
					reqEntity.addPart("FILENAME", sb_filename);
				}
				
				if ((new File(this.imagePathC)).exists()) {
					Data data = mDataList.poll();
					FileBody fb_photo = new FileBody(new File(this.imagePathC));
					StringBody sb_filename = new StringBody(data.filename);
					
					reqEntity.addPart(data.contentName, fb_photo);
					reqEntity.addPart("FILENAME", sb_filename);
				}
				
				if ((new File(this.imagePathD)).exists()) {
					Data data = mDataList.poll();
					FileBody fb_photo = new FileBody(new File(this.imagePathD));
					StringBody sb_filename = new StringBody(data.filename);
					
					reqEntity.addPart(data.contentName, fb_photo);
					reqEntity.addPart("FILENAME", sb_filename);
				}

				httppost.setEntity(reqEntity);

				Utils.Log("executing request " + httppost.getRequestLine());
				// Blocks until the server replies; a failure here or while reading the reply goes
				// to the catch below and leaves result null.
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
						// Trimming strips leading and trailing whitespace and line breaks from the
						// reply before it is logged and returned.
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
	 * Sends the same posting by writing the multipart body directly, with no size check. Returns
	 * the reply lines joined without separators, or an empty string if anything throws.
	 */
	public String sendData() {

		String resRank = "";
		DataOutputStream wr = null;

		try {
			URL url = new URL("http://" + Utils.SERVER_HOST + ":25110/Style.jsp?COMMAND=INS_MARKET_ITEM&OS=0");

			URLConnection con = url.openConnection();
			// The boundary named in this header must match the separator written before each part
			// below.
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			con.setDoOutput(true);

			wr = new DataOutputStream(con.getOutputStream());

			// The body opens with a line break before the first boundary, which multipart parsing
			// treats as preamble. writeBytes keeps only the low eight bits of each char, so only
			// text that is already ASCII, such as the URL-encoded fields, arrives unchanged.
			wr.writeBytes("\r\n--" + boundary + "\r\n");
			wr.writeBytes("Content-Disposition: form-data; " + "name=\"MID\"" + "\r\n\r\n" + mid);

			wr.writeBytes("\r\n--" + boundary + "\r\n");
			wr.writeBytes("Content-Disposition: form-data; " + "name=\"CATE\"" + "\r\n\r\n" + MarketPostUpload.CATEGORY);

			wr.writeBytes("\r\n--" + boundary + "\r\n");
			wr.writeBytes("Content-Disposition: form-data; " + "name=\"DESC\"" + "\r\n\r\n" + description);

			wr.writeBytes("\r\n--" + boundary + "\r\n");
			Utils.Log("```````````````" + item_name + item_amount + item_contact);
			wr.writeBytes("Content-Disposition: form-data; " + "name=\"TITLE\"" + "\r\n\r\n" + item_name);
			
			wr.writeBytes("\r\n--" + boundary + "\r\n");
			wr.writeBytes("Content-Disposition: form-data; " + "name=\"PRICE\"" + "\r\n\r\n" + item_amount);
			
			wr.writeBytes("\r\n--" + boundary + "\r\n");
			wr.writeBytes("Content-Disposition: form-data; " + "name=\"CONTACT\"" + "\r\n\r\n" + item_contact);

			// Each image is copied by Utils.CopyStream, 1024 bytes at a time up to the end of file.


			if (new File(this.imagePathA).exists()) {
				// Unlike newSendData, the file name goes in the image part's Content-Disposition
				// header rather than in a separate FILENAME part; the queue order still decides
				// the names.
				Data data = mDataList.poll();
				wr.writeBytes("\r\n--" + boundary + "\r\n");
				wr.writeBytes("Content-Disposition: form-data; name=\"" + data.contentName + "\"; filename=\"" + data.filename + "\"\r\n");
				wr.writeBytes("Content-Type: application/octet-stream" + "\r\n\r\n");

				// The file gets its own finally so it is closed even if copying throws; the
				// exception then passes on to the outer catch.
				FileInputStream fileInputStreamA = new FileInputStream(imagePathA);
				try {
					Utils.CopyStream(fileInputStreamA, wr);
				} finally {
					fileInputStreamA.close();
				}
			}
			
			if (new File(this.imagePathB).exists()) {
				Data data = mDataList.poll();
				wr.writeBytes("\r\n--" + boundary + "\r\n");
				wr.writeBytes("Content-Disposition: form-data; name=\"" + data.contentName + "\"; filename=\"" + data.filename + "\"\r\n");
				wr.writeBytes("Content-Type: application/octet-stream" + "\r\n\r\n");

				FileInputStream fileInputStreamB = new FileInputStream(imagePathB);
				try {
					Utils.CopyStream(fileInputStreamB, wr);
				} finally {
					fileInputStreamB.close();
				}
			}

			if (new File(this.imagePathC).exists()) {
				Data data = mDataList.poll();
				wr.writeBytes("\r\n--" + boundary + "\r\n");
				wr.writeBytes("Content-Disposition: form-data; name=\"" + data.contentName + "\"; filename=\"" + data.filename + "\"\r\n");
				wr.writeBytes("Content-Type: application/octet-stream" + "\r\n\r\n");

				FileInputStream fileInputStreamC = new FileInputStream(imagePathC);
				try {
					Utils.CopyStream(fileInputStreamC, wr);
				} finally {
					fileInputStreamC.close();
				}
			}

			if (new File(this.imagePathD).exists()) {
				Data data = mDataList.poll();
				wr.writeBytes("\r\n--" + boundary + "\r\n");
				wr.writeBytes("Content-Disposition: form-data; name=\"" + data.contentName + "\"; filename=\"" + data.filename + "\"\r\n");
				wr.writeBytes("Content-Type: application/octet-stream" + "\r\n\r\n");

				FileInputStream fileInputStreamD = new FileInputStream(imagePathD);
				try {
					Utils.CopyStream(fileInputStreamD, wr);
				} finally {
					fileInputStreamD.close();
				}
			}

			// The closing boundary ends with two extra hyphens, which marks the last part as
			// complete.
			wr.writeBytes("\r\n--" + boundary + "--\r\n");
			wr.flush();
			wr.close();

			// Reading the response completes the request and waits for the server's reply.
			InputStreamReader is = new InputStreamReader(con.getInputStream(), "utf-8");

			BufferedReader reader = new BufferedReader(is);
			StringBuilder sb = new StringBuilder();
			try {
				String line;
				// readLine strips line terminators, so a reply with lines a and b comes back as
				// ab.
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
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the stream here as well for the case where an exception skipped the close
			// above.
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
