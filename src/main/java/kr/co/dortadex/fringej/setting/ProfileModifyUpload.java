package kr.co.dortadex.fringej.setting;

import kr.co.dortadex.fringej.util.Utils;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Sends a changed nickname and description to Utils.PROFILE_POST_UPLOAD as a multipart POST with
 * the text parts ID, NICKNAME, MID and DESC. The caller passes nickname and description already
 * URL-encoded; ID and MID are encoded here.
 */
public class ProfileModifyUpload {

	private String email;
	private String nickname;
	private String mid;
	private String description;

	public ProfileModifyUpload(final String email, final String nickname, final String mid,
			final String description) {
		this.email = email;
		this.nickname = nickname;
		this.mid = mid;
		this.description = description;
	}

	/**
	 * Returns the trimmed server reply, or null on any failure.
	 */
	public String newSendData() {
		try {
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("ID", MultipartPost.text(email));
			reqEntity.addPart("NICKNAME", new StringBody(nickname == null ? "" : nickname));
			reqEntity.addPart("MID", MultipartPost.text(mid));
			reqEntity.addPart("DESC", new StringBody(description == null ? "" : description));
			return MultipartPost.post(Utils.PROFILE_POST_UPLOAD, reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("email = " + email + "\n");
		sb.append("nickname = " + nickname + "\n");
		sb.append("mid = " + mid + "\n");
		sb.append("description = " + description + "\n");

		return sb.toString();
	}
}
