/*
 * Describes one detail item of a street and sends it through an Android Parcel. It holds indexes,
 * a tag, image, shop and text strings, dates and an x/y point. The Parcel constructor reads the
 * eleven values in the same order that writeToParcel writes them. toString prints only street_idx,
 * description and image.
 */
package kr.co.dortadex.fringej.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StreetDetail implements Parcelable {

	public int street_idx = 0;
	public int detail_idx = 0;
	public String moddate;
	public int tag = 0;
	public String image;
	public String shopurl;
	public String description;
	public String name;
	public String regdate;
	/**
	 * pointx and pointy default to 0 and are parceled as ints after regdate.
	 */
	public int    pointx = 0;
	public int    pointy = 0;
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("class [");
		sb.append(this.getClass().getName()).append("]");
		sb.append("; street_idx=").append(street_idx);
		sb.append("; description=").append(description);
		sb.append("; image=").append(image);
		return sb.toString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// Ints and strings are interleaved here, with moddate between detail_idx and tag. The
    	// reader must therefore repeat exactly the same mix of readInt and readString calls.
    	dest.writeInt(street_idx);
    	dest.writeInt(detail_idx);
    	dest.writeString(moddate);
    	dest.writeInt(tag);
    	dest.writeString(image);
    	dest.writeString(shopurl);
    	dest.writeString(description);
    	dest.writeString(name);
    	dest.writeString(regdate);
    	dest.writeInt(pointx);
    	dest.writeInt(pointy);
    }

    public static final Parcelable.Creator<StreetDetail> CREATOR = new Parcelable.Creator<StreetDetail>() {
        @Override
        public StreetDetail createFromParcel(Parcel source) {
            return new StreetDetail(source);
        }

        @Override
        public StreetDetail[] newArray(int size) {
            return new StreetDetail[size];
        }
    };
    
    public StreetDetail() {
    }
    public StreetDetail(Parcel source) {
    	street_idx = source.readInt();
    	detail_idx = source.readInt();
    	moddate = source.readString();
    	tag = source.readInt();
    	image = source.readString();
    	shopurl = source.readString();
    	description = source.readString();
    	name = source.readString();
    	regdate = source.readString();
    	pointx = source.readInt();
    	pointy = source.readInt();
    }
}
