/*
 * Describes one entry in a scrap list: two list counters, an int idx, user strings and a list of
 * integers in powered. It is Parcelable, with the list written as a length followed by its values.
 * Equality depends only on idx. Instances come from the full-field constructor, which keeps the
 * caller's list, from the empty constructor, or from a Parcel.
 */
package kr.co.dortadex.fringej.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.co.dortadex.fringej.util.Utils;

public class Scrap implements Parcelable {
	private static final String TAG = "Scrap";
    
	/**
	 * Both counters default to 0 and travel with each entry through the Parcel.
	 */
	public int totallistcount = 0;
	public int listcount = 0;
	public int    idx;
	public String mid;
    public String userid;
    public String point;
    public String usernickname;
    public String user_pic;
    public String level;
    public ArrayList<Integer> powered;
    
    /**
     * Stores the given powered list itself rather than a copy, so the entry and the caller share
     * it. writeToParcel later needs that list to be non-null.
     */
    public Scrap(int totallistcount, int listcount, int idx, String userid, String point,
    		String usernickname, String user_pic, String mid, String level, ArrayList<Integer> powered) {
    	this.totallistcount = totallistcount;
    	this.listcount = listcount;
    	this.idx = idx;
    	this.userid = userid;
    	this.point = point;
    	this.usernickname = usernickname;
    	this.user_pic = user_pic;
    	this.mid = mid;
    	this.level = level;
    	this.powered = powered;
    }
 
    @Override
    public int describeContents() {
        return 0;
    }
 
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(totallistcount);
    	dest.writeInt(listcount);
        dest.writeInt(idx);
        dest.writeString(mid);
        dest.writeString(userid);
        dest.writeString(point);
        dest.writeString(usernickname);
        dest.writeString(user_pic);
        dest.writeString(level);
        // Writes the count first, then each value, matching the loop in the Parcel constructor.
        dest.writeInt(powered.size());
        for (int pow : powered) {
            dest.writeInt(pow);
        }
    }
    
    public static final Parcelable.Creator<Scrap> CREATOR = new Parcelable.Creator<Scrap>() {
        @Override
        public Scrap createFromParcel(Parcel source) {
            return new Scrap(source);
        }

        @Override
        public Scrap[] newArray(int size) {
            return new Scrap[size];
        }
    };
    
    @Override
	public boolean equals(Object v) {
    	// Two entries are equal when idx matches, ignoring every other field. The argument is cast
    	// unchecked, so it must be a Scrap.
    	Scrap ptr = (Scrap)v;
		boolean retVal = (ptr.idx == idx);
		return retVal;
	}
 
    public Scrap() {
    	powered = new ArrayList<Integer>();
    }
    
    public Scrap(Parcel source) {
    	totallistcount = source.readInt();
    	listcount = source.readInt();
    	idx = source.readInt();
    	mid = source.readString();
    	userid = source.readString();
    	point = source.readString();
    	usernickname = source.readString();
    	user_pic = source.readString();
    	level = source.readString();
    	// powered has no initializer, so it is null at this point and gets a new list. Each value
    	// read is also logged through Utils.Log.
    	if (powered == null) 
			powered = new ArrayList<Integer>();
		int poweredSize = source.readInt();
		for (int i = 0; i < poweredSize; ++i) {
			int pow = source.readInt();
			powered.add(pow);
			Utils.Log("pow = " + pow);
		}
    }
}
