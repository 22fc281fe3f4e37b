/*
 * MyCoordi adds an image, a float average, several int counters, a date string and a best rank to
 * the CommunityDataForm fields and travels in a Parcel. writeToParcel and the Parcel constructor
 * both handle the base fields first and then these in the order image, pop_avg, people, total,
 * parti, date, best_rank.
 */
package kr.co.dortadex.fringej.model;

import android.os.Parcelable;

public class MyCoordi extends CommunityDataForm{

	public String image;
	
	public float pop_avg;
	public int people;
	public int total;
	public int parti;
	public String date;
	public int best_rank;
	
    public static final Parcelable.Creator<MyCoordi> CREATOR
            = new Parcelable.Creator<MyCoordi>() {
        public MyCoordi createFromParcel(android.os.Parcel source) {
        	
            return new MyCoordi(source);
        }

        public MyCoordi[] newArray(int size) {
            return new MyCoordi[size];
        }
    };
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeString(image);
		
		dest.writeFloat(pop_avg);
		dest.writeInt(people);
		dest.writeInt(total);
		dest.writeInt(parti);
		dest.writeString(date);
		dest.writeInt(best_rank);
	}
	
	/**
	 * Only idx decides equality, as in the other community types.
	 */
	@Override
	public boolean equals(Object any) {
		MyCoordi compare = (MyCoordi)any;
		return (compare.idx == this.idx)? true : false;
	}

	
    public MyCoordi()
    {
    	
    }
	
	public MyCoordi(android.os.Parcel dest)
    {
    	super(dest);
    	
    	image = dest.readString();
    	
    	pop_avg = dest.readFloat();
    	people = dest.readInt();
    	total = dest.readInt();
    	parti = dest.readInt();
    	date = dest.readString();
    	best_rank = dest.readInt();
    }
}
