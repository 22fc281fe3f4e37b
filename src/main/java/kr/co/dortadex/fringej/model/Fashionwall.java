/*
 * Fashionwall is a community post with one image, an ability type and a list of ability ints, made
 * parcelable on top of CommunityDataForm. writeToParcel and the Parcel constructor keep one order:
 * base fields first, then image, abil_type, the list size and each element.
 */
package kr.co.dortadex.fringej.model;

import android.os.Parcelable;

import java.util.ArrayList;

public class Fashionwall extends CommunityDataForm{
	public String image;
	public ArrayList<Integer> abilityList;
	public int abil_type;
    
    public static final Parcelable.Creator<Fashionwall> CREATOR
            = new Parcelable.Creator<Fashionwall>() {
        public Fashionwall createFromParcel(android.os.Parcel source) {
        	
            return new Fashionwall(source);
        }

        public Fashionwall[] newArray(int size) {
            return new Fashionwall[size];
        }
    };
    
	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeString(image);
		dest.writeInt(abil_type);
		// The size goes before the elements so the reader knows how many ints to pull; a list [2,
		// 5] is written as 2, 2, 5.
		dest.writeInt(abilityList.size());
		
		for (int abil : abilityList) {
			dest.writeInt(abil);
		}
		
	}
	
	@Override
	public boolean equals(Object any) {
		Fashionwall compare = (Fashionwall)any;
		return (compare.idx == this.idx)? true : false;
	}

	
    public Fashionwall()
    {
    	abilityList = new ArrayList<Integer>();
    }
	
	public Fashionwall(android.os.Parcel dest)
    {
    	super(dest);
    	image = dest.readString();

	// The Parcel constructor does not run the no-arg one, so the list is created here before
	// elements are added.
	if (abilityList == null)
	        abilityList = new ArrayList<Integer>();
		
    	abil_type = dest.readInt();
    	
    	int size = dest.readInt();
    	
    	for (int i = 0; i < size; i++)
    	{
    		int abil = dest.readInt();
    		abilityList.add(abil);
    	}
    }
	
}
