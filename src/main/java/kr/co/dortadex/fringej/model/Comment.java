/*
 * Parcelable comment record with author fields, list counters, a powered integer list and
 * start/end span offsets. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them. The powered list is sent as a count followed by that many ints. CommunityDataForm
 * parcels its comment list with the same layout inline, so any field change here has to be
 * mirrored there.
 */
package kr.co.dortadex.fringej.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Comment implements Parcelable {

	public static final Parcelable.Creator<Comment> CREATOR = new Creator<Comment>() {
		public Comment createFromParcel(Parcel source) {
			return new Comment(source);
		}
		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	};
	
	public int idx;
	public String user_id;
	public String user_description;
	public String user_nick;
	public String user_level;
	public String user_mid;
	public String user_pic;
	public String user_date;
	public int totallistcount;
	public int listcount;
	public ArrayList<Integer> powered;
	
	public int startSpannable;
	public int endSpannable;
	
	/**
	 * Starts with an empty powered list so writeToParcel can call size() on it.
	 */
	public Comment() {
		powered = new ArrayList<Integer>();
	}
	
	/**
	 * Two comments are equal when their idx values match; all other fields are ignored.
	 */
	public boolean equals(Object v) {
		Comment ptr = (Comment) v;
		boolean retVal;
		
		if(ptr.idx == idx) retVal = true;
		else retVal = false;
		
		return retVal;
	}
	
	/**
	 * Keeps the given powered list as is; it must be non-null, because writeToParcel calls size()
	 * on it.
	 */
	public Comment(int idx, String user_id, String user_description,
			String user_nick, String user_level, String user_mid,
			String user_pic, String user_date, int totallistcount, int listcount, ArrayList<Integer> powered, int startSpannable, int endSpannable) {
		this.idx = idx;
		this.user_id = user_id;
		this.user_description = user_description;
		this.user_nick = user_nick;
		this.user_level = user_level;
		this.user_mid = user_mid;
		this.user_pic = user_pic;
		this.user_date = user_date;
		this.totallistcount = totallistcount;
		this.listcount = listcount;
		this.powered = powered;
		
		this.startSpannable = startSpannable;
		this.endSpannable = endSpannable;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(idx);
		dest.writeString(user_id);
		dest.writeString(user_description);
		dest.writeString(user_nick);
		dest.writeString(user_level);
		dest.writeString(user_mid);
		dest.writeString(user_pic);
		dest.writeString(user_date);
		dest.writeInt(totallistcount);
		dest.writeInt(listcount);
		// The count goes first so the reader knows how many ints follow; powered [3, 7] writes 2,
		// 3, 7.
		dest.writeInt(powered.size());
		for (int i : powered) {
			dest.writeInt(i);
		}
		dest.writeInt(startSpannable);
		dest.writeInt(endSpannable);
	}
	
	public Comment(Parcel source) {

		idx = source.readInt();
		user_id = source.readString();
		user_description = source.readString();
		user_nick = source.readString();
		user_level = source.readString();
		user_mid = source.readString();
		user_pic = source.readString();
		user_date = source.readString();
		totallistcount = source.readInt();
		listcount = source.readInt();
		// powered has no field initializer and this constructor has not set it, so it is null here
		// and a fresh list is created.
		if(powered == null) powered = new ArrayList<Integer>();
		int len = source.readInt();
		for(int i = 0; i < len; i++) {
			int j = source.readInt();
			powered.add(j);
		}
		startSpannable = source.readInt();
		endSpannable = source.readInt();
	}
}
