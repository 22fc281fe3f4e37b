/*
 * Identifies one image of a street by street_idx and the position number no, plus mid and image
 * strings, and is Parcelable in that four-field order. Two images are equal only when both
 * street_idx and no match.
 */
package kr.co.dortadex.fringej.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StreetImage implements Parcelable  {
	public int street_idx = 0;
	public int no = 0;
	public String mid;
	public String image;

    /**
     * The class has no no-argument constructor, so instances come from this constructor or from a
     * Parcel.
     */
    public StreetImage(int _streetidx, int _no, String _mid, String _image) {
    	street_idx = _streetidx;
    	no = _no;
    	mid = _mid;
    	image = _image;
    }
    
    @Override
	public boolean equals(Object v) {
    	StreetImage ptr = (StreetImage)v;
		boolean retVal = (ptr.street_idx == street_idx);
		// Keeps the street_idx result only when no also matches. For example, (3,1) compared with
		// (3,2) gives false.
		retVal = ptr.no == no ? retVal : false;
		return retVal;
	}
    
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("class [");
		sb.append(this.getClass().getName()).append("]");
		sb.append("\n street_idx=").append(street_idx);
		sb.append("\n no=").append(no);
		sb.append("\n image=").append(image);
		return sb.toString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(street_idx);
    	dest.writeInt(no);
    	dest.writeString(mid);
    	dest.writeString(image);
    }

    public static final Parcelable.Creator<StreetImage> CREATOR = new Parcelable.Creator<StreetImage>() {
        @Override
        public StreetImage createFromParcel(Parcel source) {
            return new StreetImage(source);
        }

        @Override
        public StreetImage[] newArray(int size) {
            return new StreetImage[size];
        }
    };
    
    /**
     * Reads street_idx, no, mid and image in the order writeToParcel wrote them.
     */
    public StreetImage(Parcel source)  {
    	street_idx = source.readInt();
    	no = source.readInt();
    	mid = source.readString();
    	image = source.readString();
    }
}
