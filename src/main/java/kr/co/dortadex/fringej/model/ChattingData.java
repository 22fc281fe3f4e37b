/*
 * One chat message: sender and receiver ids, text, author level, id, nickname, time, image URL and
 * a powered list, plus a type code and a send-failure flag. It has accessors only and no logic;
 * client_idx is a public field with no accessor.
 */
package kr.co.dortadex.fringej.model;

import java.util.ArrayList;

public class ChattingData {

	/**
	 * Starts false and changes only through setDataSendError.
	 */
	private boolean dataSendError = false;
	
	public int client_idx;
	
	private String sendid;
	private String receiveid;
	private String comment;
	private int level;
	private String userid;
	private String usernick;
	private String time;
	private String mid;
	private ArrayList<Integer> powered;
	private String imageUrl;
	
	/**
	 * Integer.MIN_VALUE means no type has been set; getChatType returns it until setChatType is
	 * called.
	 */
	private int chatType = Integer.MIN_VALUE;
	
	private String send;
	private String receive;
	
	public void setDataSendError(boolean dataSendError) {
		this.dataSendError = dataSendError;
	}
	public boolean isDataSendError() {
		return dataSendError;
	}
	
	public String getSendid() {
		return sendid;
	}
	public void setSendid(String sendid) {
		this.sendid = sendid;
	}
	public String getReceiveid() {
		return receiveid;
	}
	public void setReceiveid(String receiveid) {
		this.receiveid = receiveid;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setChatType(int chatType) {
		this.chatType = chatType;
	}
	public int getChatType() {
		return chatType;
	}
	public void setSend(String send) {
		this.send = send;
	}
	public String getSend() {
		return send;
	}
	public void setReceive(String receive) {
		this.receive = receive;
	}
	public String getReceive() {
		return receive;
	}
	/**
	 * Stores the caller's list itself rather than a copy, so later changes to that list show
	 * through getPowered. The value is null if this setter is never called.
	 */
	public void setPowered(ArrayList<Integer> powered) {
		this.powered = powered;
	}
	public ArrayList<Integer> getPowered() {
		return powered;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getMid() {
		return mid;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTime() {
		return time;
	}
	public void setUsernick(String usernick) {
		this.usernick = usernick;
	}
	public String getUsernick() {
		return usernick;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUserid() {
		return userid;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
