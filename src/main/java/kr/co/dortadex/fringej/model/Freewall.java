/*
 * Freewall is a community post that adds a single image string to the fields of CommunityDataForm
 * and can travel in a Parcel. The base class writes and reads its fields first, then image
 * follows, so both sides stay aligned.
 */
package kr.co.dortadex.fringej.model;

import android.os.Parcelable;

public class Freewall extends CommunityDataForm {
	public String image;
	
    public static final Parcelable.Creator<Freewall> CREATOR = new Parcelable.Creator<Freewall>() {
        public Freewall createFromParcel(android.os.Parcel source) {
            return new Freewall(source);
        }

        public Freewall[] newArray(int size) {
            return new Freewall[size];
        }
    };
    
	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeString(image);
		
	}
	
	/**
	 * Two Freewall objects count as equal when their idx matches; no other field is compared.
	 */
	@Override
	public boolean equals(Object any) {
		Freewall compare = (Freewall)any;
		return (compare.idx == this.idx)? true : false;
	}
	
    public Freewall() {}
	
	public Freewall(android.os.Parcel dest)
    {
    	super(dest);
    	image = dest.readString();
    }
	
	/**
	 * Prints image followed by the inherited fields, for logging.
	 */
	@Override
	public String toString() {
		return "Freewall [image=" + image + ", listcount=" + listcount + ", idx=" + idx + ", mid=" + mid
				+ ", usernickname=" + usernickname + ", userid=" + userid + ", mem_pic=" + mem_pic + ", thumb="
				+ thumb + ", shorturl=" + shorturl + ", description=" + description + ", regdate=" + regdate
				+ ", moddate=" + moddate + ", usrmod=" + usrmod + ", level=" + level + ", point=" + point
				+ ", scrapped=" + scrapped + ", commentList=" + commentList + ", commentcount=" + commentcount
				+ ", scrapList=" + scrapList + ", scrap_count=" + scrap_count + ", powered=" + powered + "]";
	}
}
