/*
 * Member carries one user's profile, login data, follow counts and two int lists across components
 * as a Parcelable. The Parcel constructor reads exactly what writeToParcel writes and in the same
 * order: idx, twenty strings, the powered and ability lists each as a size then its ints,
 * isfollow, todaycount, then six counts. Changing one side without the other shifts every later
 * field.
 */
package kr.co.dortadex.fringej.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Member implements Parcelable{
	/**
	 * Each join kind appears as an int and as the equal string: 0 and "0", 1 and "1".
	 */
	public static class JoinStates{
		public static final int FRINGEJ = 0;
		public static final int FACEBOOK = 1;
		
		public static final String STR_FRINGEJ = "0";
		public static final String STR_FACEBOOK = "1";
	}
	
	public int idx;
	public String email;
	public String password;
	public String joined;
	public String userid;
	public String nm;   
	public String tel;		
	public String phonenumber;
	public String deviceId;
	public String pic;
	public String pic_background;
	public String usernickname;	
	public String description;
	public String usrmod;
	public String level;
	public String point;	
	public String todaycount;
	public String regdate;
	public String moddate;
	public String location;
	public String sex;
	public String age;
	
	/**
	 * Starts at 4 for objects built in code; the Parcel constructor overwrites it with the value
	 * that was written.
	 */
	public int isfollow = 4;
	public ArrayList<Integer> powered;
	public ArrayList<Integer> ability;

	public int cards_styletalkcount;
	public int cards_scrapcount;

	public int followcrosscount;
	public int followtocount;
	public int followfromcount;


	public int pushCount;
	
    public static final Parcelable.Creator<Member> CREATOR
            = new Parcelable.Creator<Member>() {
        public Member createFromParcel(android.os.Parcel source) {
        	
            return new Member(source);
        }

        public Member[] newArray(int size) {
            return new Member[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The lists are created here because writeToParcel calls size() on both.
	 */
	public Member()
	{
		powered = new ArrayList<Integer>();
		ability = new ArrayList<Integer>();
	}

	public Member(android.os.Parcel dest)
	{
		idx = dest.readInt();
		joined = dest.readString();
		usernickname = dest.readString();
		userid = dest.readString();
		password = dest.readString();
		email = dest.readString();
		sex = dest.readString();
		age = dest.readString();
		
		location = dest.readString();
		deviceId = dest.readString();
		moddate = dest.readString();
		regdate = dest.readString();
		nm = dest.readString();
		tel = dest.readString();
		phonenumber = dest.readString();
		pic = dest.readString();
		pic_background = dest.readString();
		description = dest.readString();
		usrmod = dest.readString();
		level = dest.readString();
		point = dest.readString();
		
		// The Parcel constructor does not run the no-arg constructor, so powered is still null
		// here and must be created before elements are added.
		if (powered == null) 
			powered = new ArrayList<Integer>();
		
		// Each list is read as a count then that many ints: 2, 3, 7 gives [3, 7].
		int size = dest.readInt();
		
		for (int i = 0; i < size; i++)
		{
			int pow = dest.readInt();
			powered.add(pow);
		}
		
		if (ability == null) 
			ability = new ArrayList<Integer>();
		
		// The same size variable is reused for the ability list, which follows directly after
		// powered.
		size = dest.readInt();
		
		for (int i = 0; i < size; i++)
		{
			int abi = dest.readInt();
			ability.add(abi);
		}
		
		isfollow = dest.readInt();
		
		todaycount = dest.readString();
		
		cards_styletalkcount = dest.readInt();
		cards_scrapcount = dest.readInt();
		
		followcrosscount = dest.readInt();
		followtocount = dest.readInt();
		followfromcount = dest.readInt();
		
		pushCount = dest.readInt();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeInt(idx);
		dest.writeString(joined);
		dest.writeString(usernickname);
		dest.writeString(userid);
		dest.writeString(password);
		dest.writeString(email);
		dest.writeString(sex);
		dest.writeString(age);
		
		dest.writeString(location);
		dest.writeString(deviceId);
		dest.writeString(moddate);
		dest.writeString(regdate);
		dest.writeString(nm);
		dest.writeString(tel);
		dest.writeString(phonenumber);
		dest.writeString(pic);
		dest.writeString(pic_background);
		dest.writeString(description);
		dest.writeString(usrmod);
		dest.writeString(level);
		dest.writeString(point);
		
		// Each list goes as its size followed by its elements, which the reader relies on to know
		// how many ints belong to it.
		dest.writeInt(powered.size());
		
		for (Integer power : powered) {
			dest.writeInt(power);
		}
		
		dest.writeInt(ability.size());
		
		for (Integer abi : ability) {
			dest.writeInt(abi);
		}
		
		dest.writeInt(isfollow);
		
		dest.writeString(todaycount);
		
		dest.writeInt(cards_styletalkcount);
		dest.writeInt(cards_scrapcount);
		
		dest.writeInt(followcrosscount);
		dest.writeInt(followtocount);
		dest.writeInt(followfromcount);
		
		dest.writeInt(pushCount);
	}
	
}
