/*
 * Holds one trend talk post: int listcount, idx and mid, user strings, two image/text pairs,
 * dates, thumb, title and a scrapped flag. It is Parcelable in a fixed field order. equals and
 * hashCode both use idx alone, so posts with the same idx collapse to one entry in hash-based
 * collections.
 */
package kr.co.dortadex.fringej.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TrendTalk implements Parcelable {
	
	public int      listcount = 0;
	public int      idx = 0;
	/**
	 * Unlike the string mid in the other models, mid here is an int and is parceled with writeInt
	 * and readInt.
	 */
	public int		mid = 0;
	public String   usernickname;
	public String   userid;
	public String   image1;
	public String   text1;
	public String   image2;
	public String   text2;
	public String   regdate;
	public String   moddate;
	public String   thumb;
	public String   title;
	public boolean    scrapped = false;
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("class [");
		sb.append(this.getClass().getName()).append("]");
		sb.append("; idx=").append(idx);
		return sb.toString();
	}
	
	@Override
	public boolean equals(Object v) {
		// The argument is cast unchecked, so it must be a TrendTalk. Every field except idx is
		// ignored.
		TrendTalk ptr = (TrendTalk)v;
		boolean retVal = (ptr.idx == idx);
		return retVal;
	}
	
	@Override
	public int hashCode() {
		// Returning idx keeps hashCode consistent with equals: an equal idx gives an equal hash.
		return idx;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(listcount);
    	dest.writeInt(idx);
    	dest.writeInt(mid);
    	dest.writeString(usernickname);
    	dest.writeString(userid);
    	dest.writeString(image1);
    	dest.writeString(text1);
    	dest.writeString(image2);
    	dest.writeString(text2);
    	dest.writeString(regdate);
    	dest.writeString(moddate);
    	dest.writeString(thumb);
    	dest.writeString(title);
    	// The scrapped flag goes last as a one-element boolean array, and the reader unpacks it
    	// with an array of length 1.
    	dest.writeBooleanArray(new boolean[]{scrapped});
    }

    public static final Parcelable.Creator<TrendTalk> CREATOR = new Parcelable.Creator<TrendTalk>() {
        @Override
        public TrendTalk createFromParcel(Parcel source) {
            return new TrendTalk(source);
        }

        @Override
        public TrendTalk[] newArray(int size) {
            return new TrendTalk[size];
        }
    };
    
    public TrendTalk() {
    }
    /**
     * Reads back every field in write order: the three ints first, then the ten strings, then the
     * flag.
     */
    public TrendTalk(Parcel source) {
    	listcount = source.readInt();
    	idx = source.readInt();
    	mid = source.readInt();
    	usernickname = source.readString();
    	userid = source.readString();
    	image1 = source.readString();
    	text1 = source.readString();
    	image2 = source.readString();
    	text2 = source.readString();
    	regdate = source.readString();
    	moddate = source.readString();
    	thumb = source.readString();
    	title = source.readString();
    	boolean[] td = new boolean[1];
    	source.readBooleanArray(td);
    	scrapped = td[0];
    }
}
