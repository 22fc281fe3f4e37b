package kr.co.dortadex.fringej.setting;

import java.io.File;

import kr.co.dortadex.fringej.dialog.Photo_DialogFragment;
import kr.co.dortadex.fringej.util.Utils;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

import android.text.TextUtils;

/**
 * Replaces the profile picture (mode 0, Utils.PROFILE_IMAGE_POST_UPLOAD) or the profile background
 * (mode 1, Utils.PROFILE_BACKGROUNDIMAGE_POST_UPLOAD) with a multipart POST: text parts ID and MID,
 * then the file part IMG and the text part FILENAME ("<email>.jpg", "<email>_bg.jpg" for the
 * background). An empty path sends no IMG and no FILENAME: the server then deletes the picture.
 */
public class MyImageModifyUpload {

	private int mode;
	private String email;
	private String mid;
	private String imagePath;
	private String filename;

	public MyImageModifyUpload(final int mode, final String email, final String mid,
			final String imagePath) {
		this.mode = mode;
		this.email = email;
		this.mid = mid;
		this.imagePath = imagePath;
		this.filename = email + (mode == 1 ? "_bg.jpg" : ".jpg");
	}

	/**
	 * Returns "CLIENT_RESP_001_FILESIZE" for an oversized image, the trimmed server reply, or null
	 * on any failure.
	 */
	public String newSendData() {
		boolean hasImage = !TextUtils.isEmpty(imagePath);
		if (hasImage && new File(imagePath).length() > Photo_DialogFragment.MAX_FILESIZE) {
			return Utils.CLIENT_RESP_001_FILESIZE;
		}
		try {
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("ID", MultipartPost.text(email));
			reqEntity.addPart("MID", MultipartPost.text(mid));
			if (hasImage) {
				reqEntity.addPart("IMG", new FileBody(new File(imagePath)));
				reqEntity.addPart("FILENAME", MultipartPost.text(filename));
			}
			String url = (mode == 1) ? Utils.PROFILE_BACKGROUNDIMAGE_POST_UPLOAD
					: Utils.PROFILE_IMAGE_POST_UPLOAD;
			return MultipartPost.post(url, reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("mode = " + mode + "\n");
		sb.append("mid = " + mid + "\n");
		sb.append("imagePath = " + imagePath + "\n");
		sb.append("filename = " + filename + "\n");

		return sb.toString();
	}
}
