package kr.co.dortadex.fringej.model;

import android.os.Parcelable;

import java.util.ArrayList;

/**
 * MyFollow describes one user in a follow list by string fields, a level and a powered list, and
 * is sent in a Parcel. writeToParcel and the Parcel constructor share one order: eight strings,
 * userlevel, then the powered count and its ints.
 */
public class MyFollow implements Parcelable{

	public String useridx;
	public String userdirect;
	public String usernickname;
	public String userid;
	public String userdescription;
	public String userregdate;
	public String userimage;
	public String usermid;
	
	public int userlevel;
	
	public ArrayList<Integer> powered;
	
    public static final Parcelable.Creator<MyFollow> CREATOR
            = new Parcelable.Creator<MyFollow>() {
        public MyFollow createFromParcel(android.os.Parcel source) {
            return new MyFollow(source);
        }

        public MyFollow[] newArray(int size) {
            return new MyFollow[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		dest.writeString(useridx);
		dest.writeString(userdirect);
		dest.writeString(usernickname);
		dest.writeString(userid);
		dest.writeString(userdescription);
		dest.writeString(userregdate);
		dest.writeString(userimage);
		dest.writeString(usermid);
		dest.writeInt(userlevel);
		
		// powered must be non-null here; the default constructor creates it, and a list [1, 4] is
		// written as 2, 1, 4.
		dest.writeInt(powered.size());
		
		for (Integer power : powered)
		{
			dest.writeInt(power);
		}
	}
	
	/**
	 * Compares useridx by String.equals with a null check: two null ids are equal, while a null
	 * against a set id is not.
	 */
	@Override
	public boolean equals(Object any) {
		MyFollow compare = (MyFollow)any;
		return (compare.useridx == null) ? this.useridx == null : compare.useridx.equals(this.useridx);
	}
	
	public MyFollow() {
		powered = new ArrayList<Integer>();
	}
	
	public MyFollow(android.os.Parcel dest) 
    {
		useridx = dest.readString();
		userdirect = dest.readString();
		usernickname = dest.readString();
		userid = dest.readString();
		userdescription = dest.readString();
		userregdate = dest.readString();
		userimage = dest.readString();
		usermid = dest.readString();
		userlevel = dest.readInt();
		
		// The no-arg constructor is not run when reading from a Parcel, so the list is created
		// here.
		if (powered == null)
			powered = new ArrayList<Integer>();
		
		int size = dest.readInt();
		
		for (int i = 0; i < size; i++)
		{
			int pow = dest.readInt();
			powered.add(pow);
		}
    }
	
}
