/*
 * Carries one push message's string fields, a newpush int and a list of integers named powered,
 * and makes them Parcelable. writeToParcel and the Parcel constructor walk the same fixed field
 * order, ending with the list written as a count followed by that many ints. Two messages count as
 * equal when their idx strings match, two null idx values included.
 */
package kr.co.dortadex.fringej.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MyPushMessage implements Parcelable {
	public String idx;
	public String usernickname;
	public String userid;
	public String cate;
	public String regDate;
	public String cid;
	public String tp;
	public String mid;
	public String mem_pic;
	/**
	 * Starts at -1 until a value is set or read back from a Parcel.
	 */
	public int newpush = -1;
	public ArrayList<Integer> powered;
	public String thumb = "";
	
	@Override
	public boolean equals(Object v) {
		// Compares only idx, and a null idx equals another null idx. The argument is cast without
		// a type check, so callers must pass a MyPushMessage.
		MyPushMessage mpm = (MyPushMessage)v;
		boolean retVal = (idx == null ? mpm.idx == null : idx.equals(mpm.idx));
		return retVal;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("class [");
		sb.append(this.getClass().getName()).append("]");
		sb.append("\n userid =").append(userid);
		sb.append("\n idx =").append(idx);
		sb.append("\n cate =").append(cate);
		sb.append("\n regDate =").append(regDate);
		sb.append("\n cid =").append(cid);
		sb.append("\n tp =").append(tp);
		sb.append("\n mem_pic =").append(mem_pic);
		sb.append("\n newpush =").append(newpush);
		return sb.toString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(idx);
		dest.writeString(usernickname);
		dest.writeString(userid);
		dest.writeString(cate);
		dest.writeString(regDate);
		dest.writeString(cid);
		dest.writeString(tp);
		dest.writeString(mid);
		dest.writeString(mem_pic);
		dest.writeInt(newpush);
		dest.writeString(thumb);
		// The list is written length-first so the reader knows how many ints follow; an empty list
		// writes only the 0. This needs powered to be non-null, which the no-argument constructor
		// provides.
		dest.writeInt(powered.size());
		for (int i : powered) {
			dest.writeInt(i);
		}
	}
	
	public static final Parcelable.Creator<MyPushMessage> CREATOR = new Parcelable.Creator<MyPushMessage>() {
        @Override
        public MyPushMessage createFromParcel(Parcel source) {
            return new MyPushMessage(source);
        }

        @Override
        public MyPushMessage[] newArray(int size) {
            return new MyPushMessage[size];
        }
    };
	
    public MyPushMessage() {
    	powered = new ArrayList<Integer>();
    }
    
	public MyPushMessage(Parcel source) {
		idx = source.readString();
		usernickname = source.readString();
		userid = source.readString();
		cate = source.readString();
		regDate = source.readString();
		cid = source.readString();
		tp = source.readString();
		mid = source.readString();
		mem_pic = source.readString();
		newpush = source.readInt();
		thumb = source.readString();
		// powered has no initializer, so it is null here and a fresh list is made before the
		// counted ints are appended. Example: a Parcel tail holding 2, 5, 7 yields powered = [5,
		// 7].
		if (powered == null) 
			powered = new ArrayList<Integer>();
		int poweredSize = source.readInt();
		for (int i = 0; i < poweredSize; ++i) {
			int pow = source.readInt();
			powered.add(pow);
		}
    }
}
