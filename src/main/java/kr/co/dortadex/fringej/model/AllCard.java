/*
 * Parcelable card entry that pairs a type code, a category and an arbitrary payload object with an
 * index, a mid string and a scrapped flag. Fields are written to a Parcel and read back in the
 * same order. The row reference is not parcelled, so a card rebuilt from a Parcel has row null.
 */
package kr.co.dortadex.fringej.model;

import android.os.Parcel;
import android.os.Parcelable;

import kr.co.dortadex.fringej.adapter.row.YourCard_AllRow;

public class AllCard implements Parcelable {

	public static final Parcelable.Creator<AllCard> CREATOR = new Creator<AllCard>() {
		public AllCard createFromParcel(Parcel source) {
			return new AllCard(source);
		}
		public AllCard[] newArray(int size) {
			return new AllCard[size];
		}
	};

	public YourCard_AllRow row;
	public int type;
	public String cate;
	public Object obj;
	/**
	 * -1 marks a card with no index yet; equals compares only idx, so two such cards count as
	 * equal.
	 */
	public int idx = -1;
	public String mid;
	
	public boolean scrapped;

	public void setRow(YourCard_AllRow row) {
		this.row = row;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public AllCard(){

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public boolean equals(Object v) {
		AllCard ptr = (AllCard) v;
		boolean retVal;

		if(ptr.idx == idx) retVal = true;
		else retVal = false;

		return retVal;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(cate);
		// The payload must be a type Parcel.writeValue supports; it is read back with this class's
		// class loader.
		dest.writeValue(obj);
		dest.writeInt(idx);
		dest.writeString(mid);
		// The flag travels as a one-element boolean array, matched by the one-element read in the
		// Parcel constructor.
		dest.writeBooleanArray(new boolean[]{scrapped});
	}

	public AllCard(Parcel source) {
		this.type = source.readInt();
		this.cate = source.readString();
		this.obj = source.readValue(AllCard.class.getClassLoader());
		this.idx = source.readInt();
		mid = source.readString();

		boolean[] tds = new boolean[1];
		source.readBooleanArray(tds);
		this.scrapped = tds[0];
	}
}
