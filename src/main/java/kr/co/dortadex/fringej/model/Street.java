/*
 * Holds one street entry, made of int counters and indexes, descriptive strings, a scrapped flag
 * and an image string, and moves it through an Android Parcel. writeToParcel and the Parcel
 * constructor use one fixed order that differs from the declaration order, so both must be edited
 * together. Two streets are equal when street_idx matches.
 */
package kr.co.dortadex.fringej.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Street implements Parcelable {

	public int listcount = 0;
	public int detail_count = 0;
	public int scrap_count = 0;
	public int street_idx = 0;	
	public int album_idx = 0; 
	
	public int      imagelistcount = 0;
	
	public String   mid;
	public String   round;
	public String   area;
	public String   name;
	public String   gender;
	public String   age;
	public String   job;
	public String   title;
	public String   description;
	public String   str_detail;
	public String   address;
	public String   shorturl;
	public String   thumb;
	public String   regdate;
	/**
	 * Defaults to false and is carried through the Parcel as a one-element boolean array.
	 */
	public boolean    scrapped = false;
	public String image;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object v) {
		// Only street_idx is compared. The argument is cast unchecked, so it must be a Street.
		Street ptr = (Street)v;
		boolean retVal = (ptr.street_idx == street_idx);
		return retVal;
	}
	
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// The order is listcount, imagelistcount, detail_count, street_idx, album_idx,
    	// scrap_count, then the strings. The reader follows this exact sequence, so a new field
    	// must be added at the same position in both places.
    	dest.writeInt(listcount);
    	dest.writeInt(imagelistcount);
    	dest.writeInt(detail_count);
    	dest.writeInt(street_idx);
    	dest.writeInt(album_idx);
    	dest.writeInt(scrap_count);
    	dest.writeString(mid);
    	dest.writeString(round);
    	dest.writeString(area);
    	dest.writeString(name);
    	dest.writeString(gender);
    	dest.writeString(age);
    	dest.writeString(job);
    	dest.writeString(title);
    	dest.writeString(description);
    	dest.writeString(str_detail);
    	dest.writeString(address);
    	dest.writeString(shorturl);
    	dest.writeString(thumb);
    	dest.writeString(regdate);
    	// The flag is wrapped in a one-element array, and the reader must unpack it with
    	// readBooleanArray into an array of that same length 1.
    	dest.writeBooleanArray(new boolean[]{scrapped});
    	dest.writeString(image);
    }

    public static final Parcelable.Creator<Street> CREATOR = new Parcelable.Creator<Street>() {
        @Override
        public Street createFromParcel(Parcel source) {
            return new Street(source);
        }

        @Override
        public Street[] newArray(int size) {
            return new Street[size];
        }
    };
    
    public Street() {
    }
    
    public Street(Parcel source) {
    	listcount = source.readInt();
    	imagelistcount = source.readInt();
    	detail_count = source.readInt();
    	street_idx = source.readInt();
    	album_idx = source.readInt();
    	scrap_count = source.readInt();
    	mid = source.readString();
    	round= source.readString();
    	area = source.readString();
    	name = source.readString();
    	gender = source.readString();
    	age = source.readString();
    	job = source.readString();
    	title = source.readString();
    	description = source.readString();
    	str_detail = source.readString();
    	address = source.readString();
    	shorturl = source.readString();
    	thumb = source.readString();
    	regdate = source.readString();
    	// readBooleanArray fills an array whose length must match the written one, which is 1; the
    	// single flag is then taken from index 0.
    	boolean[] td = new boolean[1];
    	source.readBooleanArray(td);
    	scrapped = td[0];
    	image = source.readString();
    }
}
