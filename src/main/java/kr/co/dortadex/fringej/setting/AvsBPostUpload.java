/*
 * Sends an A-versus-B style post, with two images, two captions and a description, to the server's
 * INS_AVSB command as multipart form data. The constructor builds upload file names from the email
 * and URL-encodes the text fields once, so both send paths reuse them. newSendData builds the
 * request with Apache HttpClient's MultipartEntity after checking file sizes. sendData writes the
 * same form by hand over a URLConnection. Both block the calling thread for the whole network
 * exchange and return the server's reply text.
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

/**
 * fringej
 * kr.co.dortadex.fringej.setting 
 * AvsBPostUpload.java
 *
 * STYLE A vs B post upload
 */
public class AvsBPostUpload {
      
  String mid;
  String filenameA;
  String filenameB;
  String description;
  String textA;
  String textB;

  String imagePathA;
  String imagePathB;
  /**
   * Separator between multipart parts in sendData; no part's content may contain this text.
   */
  String boundary = "SpecificString";
  
  /** AvsBPostUpload 생성자 **/
  public AvsBPostUpload(String _email, String _mid, String _description,
                        String _imgPathA, String _imgPathB,
                        String _textA, String _textB) {
    
    filenameA = _email + "_A.jpg";
    filenameB = _email + "_B.jpg";
    
    mid = _mid;
    
    imagePathA = _imgPathA;
    imagePathB = _imgPathB;
    
    try {
      // Encoding "a b&c" gives "a+b%26c". If encoding throws, the field stays null.
      textA = URLEncoder.encode(_textA, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    
    try {
      textB = URLEncoder.encode(_textB, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    
    try {
      description = URLEncoder.encode(_description, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  
  /**
   * 서버쪽으로 데이터 전송 (MultipartEntity)
   * 
   * @return String
   * */
  public String newSendData() {
    // Stays null if the request throws or the response has no body.
    String resRank = null;
    
    //파일사이즈 체크.
    if(new File(imagePathA).length() > Photo_DialogFragment.MAX_FILESIZE) {
      return "CLIENT_RESP_001_AFILESIZE";
    } else if(new File(imagePathB).length() > Photo_DialogFragment.MAX_FILESIZE) {
      return "CLIENT_RESP_001_BFILESIZE";
    }
    
    HttpClient httpclient = new DefaultHttpClient();
    try {
      String url = "http://" + Utils.SERVER_HOST + ":25110/Style.jsp?COMMAND=INS_AVSB&OS=0";
      HttpPost httppost = new HttpPost(url);
      
      FileBody b_pathA = new FileBody(new File(imagePathA));
      FileBody b_pathB = new FileBody(new File(imagePathB));
      StringBody b_mid = new StringBody(mid);
      StringBody b_desc = new StringBody(description);
      StringBody b_textA = new StringBody(textA);
      StringBody b_textB = new StringBody(textB);
      StringBody b_filenameA = new StringBody(filenameA);
      StringBody b_filenameB = new StringBody(filenameB);

      // Each image part is followed by a FILENAME part carrying its name, so the server receives
      // two FILENAME values in the order A, then B.
      MultipartEntity reqEntity = new MultipartEntity();

      //코노테이션에 MultipartEntity 에 컨트롤러에서 받는이름으로 데이터셋팅
      reqEntity.addPart("MID", b_mid);
      reqEntity.addPart("DESC", b_desc);
      reqEntity.addPart("TXTA", b_textA);
      reqEntity.addPart("TXTB", b_textB);
      reqEntity.addPart("IMGA", b_pathA);
      reqEntity.addPart("FILENAME", b_filenameA);
      reqEntity.addPart("IMGB", b_pathB);
      reqEntity.addPart("FILENAME", b_filenameB);
      httppost.setEntity(reqEntity);
      
      Utils.Log("executing request " + httppost.getRequestLine());
      HttpResponse response = httpclient.execute(httppost);
      HttpEntity resEntity = response.getEntity();

      Utils.Log("----------------------------------------");
      Utils.Log("" + response.getStatusLine());
      if (resEntity != null) {
        Utils.Log("Response content length: " + resEntity.getContentLength());
        // The whole body is read as a string, then trimmed so callers can compare it exactly.
        resRank = HttpConnect.convertStreamToString(resEntity.getContent());            

        if(resRank != null) {
          resRank = resRank.trim();
          Utils.Log(resRank);
        }

      }
   
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        // Shutting down the connection manager releases the connection whether or not the request
        // succeeded.
        httpclient.getConnectionManager().shutdown();
      } catch (Exception ignore) {
      }
    }

    return resRank;
  }
  
  /**
   * 서버쪽으로 데이터 전송
   * (UrlConnection)
   * 
   * @return String 
   */
  public String sendData() {
    
    // Unlike newSendData, failure here returns an empty string, and the file sizes are not
    // checked.
    String resRank = "";
    DataOutputStream wr = null;
    FileInputStream fileInputStreamA = null;
    FileInputStream fileInputStreamB = null;
    
    try {
      String url = "http://" + Utils.SERVER_HOST + ":25110/Style.jsp?COMMAND=INS_AVSB&OS=0";
      URL connectURL = new URL(url);
      URLConnection con = connectURL.openConnection();
      // The boundary declared here must match the separators written below, or the server cannot
      // split the parts.
      con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
      con.setDoOutput(true);
      wr = new DataOutputStream(con.getOutputStream());
      
      // MID
      wr.writeBytes("\r\n--" + boundary + "\r\n");
      wr.writeBytes("Content-Disposition: form-data; name=\"MID\"" + "\r\n\r\n" +mid);
      
      // DESC
      wr.writeBytes("\r\n--" + boundary + "\r\n");
      wr.writeBytes("Content-Disposition: form-data; name=\"DESC\"" + "\r\n\r\n" +description);
      
      //TXTA
      wr.writeBytes("\r\n--" + boundary + "\r\n");
      wr.writeBytes("Content-Disposition: form-data; name=\"TXTA\"" + "\r\n\r\n" +textA);

      //TXTB
      wr.writeBytes("\r\n--" + boundary + "\r\n");
      wr.writeBytes("Content-Disposition: form-data; name=\"TXTB\"" + "\r\n\r\n" +textB);
      
      /// IMGA
      wr.writeBytes("\r\n--" + boundary + "\r\n");
      wr.writeBytes("Content-Disposition: form-data; name=\"IMGA\"; filename=\"" + filenameA + "\"\r\n");
      wr.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
      fileInputStreamA = new FileInputStream(imagePathA);
      // The image bytes are copied straight into the request body after the part headers.
      Utils.CopyStream(fileInputStreamA, wr);
      fileInputStreamA.close();
      
      ////IMGB
      wr.writeBytes("\r\n--" + boundary + "\r\n");
      wr.writeBytes("Content-Disposition: form-data; name=\"IMGB\"; filename=\"" + filenameB + "\"\r\n");
      wr.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
      fileInputStreamB = new FileInputStream(imagePathB);
      Utils.CopyStream(fileInputStreamB, wr);
      // The closing boundary carries a trailing "--", which marks the end of the multipart body.
      wr.writeBytes("\r\n--" + boundary + "--\r\n");
      fileInputStreamB.close();
      
      wr.flush();
      // The request body is finished before getInputStream is called to read the reply.
      wr.close();
      InputStreamReader is = new InputStreamReader(con.getInputStream(),"utf-8");
      BufferedReader reader = new BufferedReader(is);
      StringBuilder sb = new StringBuilder();
      try {
         String line;
         // Reply lines are joined without separators, so line breaks are lost.
         while( (line = reader.readLine()) != null){
             sb.append(line);
         }
      } catch (IOException e) {
         e.printStackTrace();
     } finally{
         try { 
             reader.close(); 
         }catch (IOException e) {
             e.printStackTrace();
         }
     }
      resRank = sb.toString();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Repeats the closes for the paths where an exception skipped them; an IOException on close
      // is ignored.
      try { if (fileInputStreamA != null) fileInputStreamA.close(); } catch (IOException ignore) { }
      try { if (fileInputStreamB != null) fileInputStreamB.close(); } catch (IOException ignore) { }
      try { if (wr != null) wr.close(); } catch (IOException ignore) { }
    }

    return resRank;
  }

  @Override
  public String toString() {
    // Shows the stored values, with the texts in their URL-encoded form; the image paths are left
    // out.
    StringBuffer sb = new StringBuffer();
    sb.append("mid = " + mid + "\n");
    sb.append("filenameA = " + filenameA + "\n");
    sb.append("filenameB = " + filenameB + "\n");
    sb.append("description = " + description + "\n");
    sb.append("textA = " + textA + "\n");
    sb.append("textB = " + textB + "\n");
    
    return sb.toString();
  }
  
}
