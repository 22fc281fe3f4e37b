/*
 * Two-option community post that adds text, like counts, image URLs and participation counts for
 * sides a and b to the shared post fields. When parcelling, the parent first writes or reads its
 * own block, and then the a/b fields follow in one fixed order. Writer and reader must therefore
 * change together.
 */
package kr.co.dortadex.fringej.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AvsB extends CommunityDataForm {

	private static final String TAG = "AvsB";
	
	public static final Parcelable.Creator<AvsB> CREATOR = new Creator<AvsB>() {
		public AvsB createFromParcel(Parcel source) {
			return new AvsB(source);
		}
		public AvsB[] newArray(int size) {
			return new AvsB[size];
		}
	};

	public String a_text;
	public String b_text;
	public int a_likecount;
	public int b_likecount;
	
	public String imageurla;
	public String imageurlb;
	
	public int a_parti;
	public int b_parti;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parent fields come first in the parcel, and the Parcel constructor calls super(source)
		// to consume them before reading the a/b fields.
		super.writeToParcel(dest, flags);
		dest.writeString(a_text);
		dest.writeString(b_text);
		dest.writeInt(a_likecount);
		dest.writeInt(b_likecount);
		dest.writeString(imageurla);
		dest.writeString(imageurlb);
		
		dest.writeInt(a_parti);
		dest.writeInt(b_parti);
	}
	
	/**
	 * Matches on idx alone, as the parent does; text and counts are ignored.
	 */
	@Override
	public boolean equals(Object v) {
		AvsB ptr = (AvsB) v;
		boolean retVal;
		
		if(ptr.idx == this.idx) retVal = true;
		else retVal = false;
		
		return retVal;
	}
	
	public AvsB() {
	}
	
	public AvsB(Parcel source) {
		super(source);
		this.a_text = source.readString();
		this.b_text = source.readString();
		this.a_likecount = source.readInt();
		this.b_likecount = source.readInt();
		this.imageurla = source.readString();
		this.imageurlb = source.readString();
		
		this.a_parti = source.readInt();
		this.b_parti = source.readInt();
	}

}
