/*
 * Market is a community post for items, with category, used flag, amount, title, contact and a map
 * from integer keys to image strings, passed in a Parcel after the base CommunityDataForm fields.
 * The map is written as its size and then key-value pairs, and read back the same way.
 */
package kr.co.dortadex.fringej.model;

import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Market extends CommunityDataForm{

	public static final String TAG = "Market";
	
	public String cate;
	public String used;
	public String amount;
	public String title;
	public int imagelistcount;
	public String contact;
	
	private Map<Integer, String> imageMap;

	
	public static final String USED_VISIBLE = "0";
	public static final String USED_GONE = "1";
	
	/**
	 * Returns the map itself, not a copy, so changes made through it appear in the next parcel
	 * write.
	 */
	public Map<Integer, String> getImageMap() {
		return imageMap;
	}

	public void setImageMap(Map<Integer, String> imageMap) {
		this.imageMap = imageMap;
	}
	
    public static final Parcelable.Creator<Market> CREATOR
            = new Parcelable.Creator<Market>() {
        public Market createFromParcel(android.os.Parcel source) {
        	
            return new Market(source);
        }

        public Market[] newArray(int size) {
            return new Market[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}
	

	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeString(cate);
		dest.writeString(used);
		dest.writeString(amount);
		dest.writeString(title);
		dest.writeString(contact);
		
		// writeToParcel needs imageMap non-null; a map {1: "a", 2: "b"} goes as 2, 1, "a", 2, "b".
		dest.writeInt(imageMap.size());
		
		for (int key : imageMap.keySet())
		{
			dest.writeInt(key);
			dest.writeString(imageMap.get(key));
		}
		
	}
	
	@Override
	public boolean equals(Object any) {
		Market compare = (Market)any;
		return (compare.idx == this.idx)? true : false;
	}

	
    /**
     * A TreeMap keeps keys in ascending order, so writeToParcel emits pairs sorted by key; the
     * Parcel constructor instead fills a HashMap.
     */
    public Market()
    {
    	imageMap = new TreeMap<Integer, String>();
    }
	
	public Market(android.os.Parcel dest)
    {
    	super(dest);
    	
    	cate = dest.readString();
    	used = dest.readString();
    	amount = dest.readString();
    	title = dest.readString();
    	contact = dest.readString();
    	
    	if (imageMap == null)
    	{
    		imageMap = new HashMap<Integer, String>();
    	}
    	
    	int size = dest.readInt();
    	
    	
    	
    	for (int i = 0; i < size; i++)
    	{
    		Integer key = dest.readInt();
    		String value = dest.readString();
    		imageMap.put(key, value);
    	}
    }
}
