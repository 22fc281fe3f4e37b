package kr.co.dortadex.fringej.setting;

import kr.co.dortadex.fringej.util.Utils;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Sends a new member to Utils.SIGNUP_UPLOAD as a multipart POST with the text parts ID, PW, GENDER,
 * AGE, ADDR, DEVICEID, JOIN and NICKNAME (each URL-encoded UTF-8, null sent as "").
 */
public class SignUpload {

	private String email;
	private String password;
	private String gender;
	private String age;
	private String location;
	private String deviceId;
	private String join;
	private String nickname;

	/**
	 * @param join "0" for a FringeJ account, "1" for a Facebook one
	 */
	public SignUpload(final String email, final String password, final String gender,
			final String age, final String location, final String deviceId, final String join,
			final String nickname) {
		this.email = email;
		this.password = password;
		this.gender = gender;
		this.age = age;
		this.location = location;
		this.deviceId = deviceId;
		this.join = join;
		this.nickname = nickname;
	}

	/**
	 * Returns the server reply (e.g. "RESP_003@..."), or "" on any failure, never null.
	 */
	public String sendData() {
		String result = null;
		try {
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("ID", MultipartPost.text(email));
			reqEntity.addPart("PW", MultipartPost.text(password));
			reqEntity.addPart("GENDER", MultipartPost.text(gender));
			reqEntity.addPart("AGE", MultipartPost.text(age));
			reqEntity.addPart("ADDR", MultipartPost.text(location));
			reqEntity.addPart("DEVICEID", MultipartPost.text(deviceId));
			reqEntity.addPart("JOIN", MultipartPost.text(join));
			reqEntity.addPart("NICKNAME", MultipartPost.text(nickname));
			result = MultipartPost.post(Utils.SIGNUP_UPLOAD, reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result == null ? "" : result;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("email = " + email + "\n");
		sb.append("gender = " + gender + "\n");
		sb.append("age = " + age + "\n");
		sb.append("location = " + location + "\n");
		sb.append("deviceId = " + deviceId + "\n");
		sb.append("join = " + join + "\n");
		sb.append("nickname = " + nickname + "\n");

		return sb.toString();
	}
}
