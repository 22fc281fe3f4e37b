/*
 * Holds app notice data: image and date strings, a popup link, a version string, an index, an
 * event number and a growing list of notice image strings.
 */
package kr.co.dortadex.fringej.model;

import java.util.ArrayList;

public class AppInfo {
	
	public String mainimage;
	public String strdate;
	public String trandate;
	public String popuplink_url;
	public String regdate;
	public String cVersion;
	public int idx;
	public int event;
	
	private ArrayList<String> noticeimages = new ArrayList<String>();
	
	public ArrayList<String> getNoticeimages() {
		return noticeimages;
	}
	public void setNoticeimages(ArrayList<String> noticeimages) {
		this.noticeimages = noticeimages;
	}
	
	/**
	 * Appends to the current list; after setNoticeimages it appends to the very list that was
	 * passed in.
	 */
	public void AddNoticeImage(String image) {
		noticeimages.add(image);
	}
}
