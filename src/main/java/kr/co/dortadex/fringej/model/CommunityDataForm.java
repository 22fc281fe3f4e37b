/*
 * Base community post carrying author and timestamp strings, a scrapped flag, nested comment and
 * scrap lists with their counts, and a powered integer list, all Parcelable. writeToParcel
 * flattens everything into one fixed sequence: scalar fields, the flag as a one-element array,
 * then each list as a size followed by its items. Each list's separate count field comes after it,
 * and powered comes last. The Parcel constructor replays the same sequence, rebuilding Comment and
 * Scrap objects through their constructors. AvsB appends its own fields after this block, so
 * changing the order here shifts its fields too.
 */
package kr.co.dortadex.fringej.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CommunityDataForm implements Parcelable {

	private static final String TAG = "CommunityDataForm";
	public static final Parcelable.Creator<CommunityDataForm> CREATOR = new Creator<CommunityDataForm>() {
		public CommunityDataForm createFromParcel(Parcel source) {
			return new CommunityDataForm(source);
		}
		public CommunityDataForm[] newArray(int size) {
			return new CommunityDataForm[size];
		}
	};

	public int listcount;
	/**
	 * -1 marks a form with no index yet; equals compares only this field.
	 */
	public int idx = -1;
	public String mid;
	public String usernickname;
	public String userid;
    public String mem_pic;
	public String thumb;
	public String shorturl;
	public String description;
	public String regdate;
	public String moddate;
	public String usrmod;
	public String level;
    public String point;
	public boolean scrapped;
	
	public ArrayList<Comment> commentList;
	public int commentcount;
	public ArrayList<Scrap> scrapList;
	public int scrap_count;
	public ArrayList<Integer> powered;

	/**
	 * Only powered is created here; commentList and scrapList stay null until assigned, and
	 * writeToParcel swaps in empty lists when it finds them null.
	 */
	public CommunityDataForm() {
		powered = new ArrayList<Integer>();
	}
	
	public CommunityDataForm(Parcel source) {
		this.listcount = source.readInt();
		this.idx = source.readInt();
		this.mid = source.readString();
		this.usernickname = source.readString();
		this.userid = source.readString();
		this.mem_pic = source.readString();
		this.thumb = source.readString();
		this.shorturl = source.readString();
		this.description = source.readString();
		this.regdate = source.readString();
		this.moddate = source.readString();
		this.usrmod = source.readString();
		this.level = source.readString();
        this.point = source.readString();

		boolean[] tds = new boolean[1];
		source.readBooleanArray(tds);
		this.scrapped = tds[0];
		
		int len;
		// commentList has no initializer, so it is null on entry and a new list is created and
		// filled.
		if(commentList == null) commentList = new ArrayList<Comment>();
		len = source.readInt();
		// Each comment is read in the order the write loop uses: idx, seven strings, two counts,
		// powered as a size plus ints, then the two span offsets.
		for(int i = 0; i < len; i++) {
			int idx = source.readInt();
			String user_id = source.readString();
			String user_description = source.readString();
			String user_nick = source.readString();
			String user_level = source.readString();
			String user_mid = source.readString();
			String user_pic = source.readString();
			String user_date = source.readString();
			int totallistcount = source.readInt();
			int listcount = source.readInt();
			ArrayList<Integer> powered = new ArrayList<Integer>();
			int len2 = source.readInt();
			for(int j = 0; j < len2; j++) {
				int k = source.readInt();
				powered.add(k);
			}
			int startSpannable = source.readInt();
			int endSpannable = source.readInt(); 
			commentList.add(new Comment(idx, user_id, user_description, user_nick, user_level, user_mid, user_pic, user_date, totallistcount, listcount, powered, startSpannable, endSpannable));
		}
		// This count is read on its own after the list, so it can differ from commentList.size().
		commentcount = source.readInt();
		
		if(scrapList == null) scrapList = new ArrayList<Scrap>();
		len = source.readInt();
		// Each scrap is read as two counts, idx, then userid, point, nickname, picture, mid and
		// level, then powered as a size plus ints, matching the write loop below.
		for(int i = 0; i < len; i++) {
			int totallistcount = source.readInt();
			int listcount = source.readInt();
			int idx = source.readInt();
			String userid = source.readString();
			String point = source.readString();
			String usernickname = source.readString();
            String mem_pic = source.readString(); 
			String mid = source.readString();
			String level = source.readString();
			ArrayList<Integer> powered = new ArrayList<Integer>();
			int len2 = source.readInt();
			for(int j = 0; j < len2; j++) {
				int k = source.readInt();
				powered.add(k);
			}
			scrapList.add(new Scrap(totallistcount, listcount, idx, userid, point, usernickname, mem_pic, mid, level, powered));
		}
		scrap_count = source.readInt();
		
		if(this.powered == null) this.powered = new ArrayList<Integer>();
		len = source.readInt();
		for(int i = 0; i < len; i++) {
			int k = source.readInt();
			this.powered.add(k);
		}
	}

	@Override
	public boolean equals(Object v) {
		CommunityDataForm ptr = (CommunityDataForm) v;
		boolean retVal;

		if(ptr.idx == idx) retVal = true;
		else retVal = false;

		return retVal;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(listcount);
		dest.writeInt(idx);
		dest.writeString(mid);
		dest.writeString(usernickname);
		dest.writeString(userid);
		dest.writeString(mem_pic);
		dest.writeString(thumb);
		dest.writeString(shorturl);
		dest.writeString(description);
		dest.writeString(regdate);
		dest.writeString(moddate);
		dest.writeString(usrmod);
		dest.writeString(level);
        dest.writeString(point);
		dest.writeBooleanArray(new boolean[]{scrapped});
		
		// Null lists are replaced by empty ones before writing, so the reader always finds a size,
		// which is 0 here; the field is also left non-null afterwards.
		if(commentList == null) {
			commentList = new ArrayList<Comment>();
		}
		dest.writeInt(commentList.size());
		for(Comment c : commentList) {
			dest.writeInt(c.idx);
			dest.writeString(c.user_id);
			dest.writeString(c.user_description);
			dest.writeString(c.user_nick);
			dest.writeString(c.user_level);
			dest.writeString(c.user_mid);
			dest.writeString(c.user_pic);
			dest.writeString(c.user_date);
			dest.writeInt(c.totallistcount);
			dest.writeInt(c.listcount);
			// Each comment's powered list must be non-null, because its size is written directly.
			dest.writeInt(c.powered.size());
			for(int i : c.powered) {
				dest.writeInt(i);
			}
			dest.writeInt(c.startSpannable);
			dest.writeInt(c.endSpannable);
		}
		dest.writeInt(commentcount);
		
		if(scrapList == null) {
			scrapList = new ArrayList<Scrap>();
		}
		dest.writeInt(scrapList.size());
		for(Scrap s : scrapList) {
			dest.writeInt(s.totallistcount);
			dest.writeInt(s.listcount);
			dest.writeInt(s.idx);
			dest.writeString(s.userid);
			dest.writeString(s.point);
			dest.writeString(s.usernickname);
            // The scrap's picture goes in the slot the reader loads into mem_pic, between the
            // nickname and mid.
            dest.writeString(s.user_pic); 
			dest.writeString(s.mid);
			dest.writeString(s.level);
			dest.writeInt(s.powered.size());
			for(int i : s.powered) {
				dest.writeInt(i);
			}
		}
		dest.writeInt(scrap_count);
		
		// Written without a null check; both constructors leave powered non-null.
		dest.writeInt(powered.size());
		for(int i : powered) {
			dest.writeInt(i);
		}
	}

}
