/*
 * InterviewImage names one image of an interview by street_idx and no, with the owner mid, the
 * image path and an optional listcount, and can be sent in a Parcel. writeToParcel and the Parcel
 * constructor share the order street_idx, no, mid, image, listcount.
 */
package kr.co.dortadex.fringej.model;

import android.os.Parcelable;

public class InterviewImage implements Parcelable{
	
	public int street_idx;
	public int no;
	public String mid;
	public String image;
	
	public int listcount;
	
	
	public InterviewImage(int _streetidx, int _no, String _mid, String _image)
	{
		street_idx = _streetidx;
		no = _no;
		mid = _mid;
		image = _image;
	}
	
	/**
	 * Chains to the four-argument constructor and then sets listcount; the four-argument form
	 * leaves it at 0.
	 */
	public InterviewImage(int _streetidx, int _no, String _mid, String _image, int _listcount)
	{
		this(_streetidx, _no, _mid, _image);
		listcount = _listcount;
	}
	
    public static final Parcelable.Creator<InterviewImage> CREATOR
            = new Parcelable.Creator<InterviewImage>() {
        public InterviewImage createFromParcel(android.os.Parcel source) {
            return new InterviewImage(source);
        }

        public InterviewImage[] newArray(int size) {
            return new InterviewImage[size];
        }
    };

	/**
	 * Both street_idx and no must match: for (5, 2) against (5, 3) the first test gives true and
	 * the second turns it to false.
	 */
	@Override
	public boolean equals(Object any) {
		InterviewImage compare = (InterviewImage)any;
		boolean retVal = (compare.street_idx == this.street_idx)? true : false;
		retVal = (compare.no == this.no)? retVal : false;
		return retVal;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("class [").append(this.getClass().getName()).append("]");
		builder.append("\n street_idx=").append(street_idx);
		builder.append("\n no=").append(no);
		builder.append("\n image=").append(image);
		return builder.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		dest.writeInt(street_idx);
		dest.writeInt(no);
		dest.writeString(mid);
		dest.writeString(image);
		dest.writeInt(listcount);
	}
	
	public InterviewImage(android.os.Parcel dest) {
		street_idx = dest.readInt();
		no = dest.readInt();
		mid = dest.readString();
		image = dest.readString();
		listcount = dest.readInt();
	}
}
