/*
 * Maps push type codes to Korean message templates, each holding one %s for a name so the caller
 * can fill it with String.format. getMessageByType compares the code against each constant in turn
 * and returns the first matching template. A null or unknown code returns null.
 */
package kr.co.dortadex.fringej.util;

public class PushUtils {
	/** 좋아요*/
	public static final String TYPE_LIKE = "LIKE";
	public static final String TYPE_LIKE_FORM = "%s님이 게시글에 라이크를 하셨습니다.";
	/** 댓글*/
	public static final String TYPE_COMMENT = "COMT";
	public static final String TYPE_COMMENT_FORM = "%s님이 게시글에 댓글을 남기셨습니다.";
	/** 팔로우*/
	public static final String TYPE_FOLLOW = "FOLL";
	public static final String TYPE_FOLLOW_FORM = "%s님이 팔로우 하셨습니다.";
	/** 메세지*/
	public static final String TYPE_MESSAGE = "MSG";
	public static final String TYPE_MESSAGE_FORM = "%s님이 메세지를 보내왔습니다.";
	
	/** 쿨톤접속 */
	public static final int PUSH_PATH_MYAPP_YES = 0x01;
	/**
	 * Integer flags 1 and 0; getMessageByType does not use them.
	 */
	public static final int PUSH_PATH_MYAPP_NO = 0x00;

	/** 스크랩 */
	public static final String TYPE_SCRAP = "SCRP";
	public static final String TYPE_SCRAP_FORM = "%s님이 게시글을 좋아합니다.";

	public static String getMessageByType(String type) {
		String msg = null;
		// The constant is the receiver of equals, so a null type matches nothing instead of
		// throwing.
		if(TYPE_LIKE.equals(type)){
			msg = TYPE_LIKE_FORM;
			return msg;
		}
		
		if(TYPE_COMMENT.equals(type)){
			msg = TYPE_COMMENT_FORM;
			return msg;
		}
		
		if(TYPE_FOLLOW.equals(type)){
			msg = TYPE_FOLLOW_FORM;
			return msg;
		}
		
		if(TYPE_MESSAGE.equals(type)){
			msg = TYPE_MESSAGE_FORM;
			return msg;
		}
		
		if(TYPE_SCRAP.equals(type)){
			msg = TYPE_SCRAP_FORM;
			return msg;
		}
		// Reached only for null or unmatched codes; matching is case-sensitive, so "like" returns
		// null.
		return msg;
	}
}
