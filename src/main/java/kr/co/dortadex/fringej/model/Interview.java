/*
 * Interview holds one street interview entry as public fields and passes it between components as
 * a Parcelable. writeToParcel and the Parcel constructor use one fixed order: six ints, fourteen
 * strings, a one-element boolean array and the image string. A field added to one side must be
 * added at the same place in the other. The fields powered, nick, like_cnt, level and ability are
 * not written, so after a round trip they are null or 0.
 */
package kr.co.dortadex.fringej.model;

import android.os.Parcelable;

public class Interview implements Parcelable{
	/*
01) 서버에서 총 갯수 확인 : listcount
02) 페이지 : detail_count
03) 온거리 고유번호(인터뷰에서 고유번호, 공모전에서 신청자고유번호, 베프고유번호) : street_idx
04) 기획전 앨범번호 : album_idx
05) 제공자 ID : mid
06) 제공자 “온거리, 공모전 이름, 베프“중 1 : round
07) 제공지역 : area
08) 제공자 이름 : name
09) 성별 : gender
10) 나이 : age 
11) 업종(유형) : job
12) 대표 타이틀 : title
13) 제공자 에피소드 요약 : description
15) 인터뷰 전문보기 : address;
16) shortcode : shorturl(서버)
18) 기획전 앨범 메인 이미지 : thumb
20) 등록날짜 : regdate
*/
	public int listcount;
	public int detail_count;
	public int parti;
	public int street_idx;
	public int album_idx;
	public int scrap_count;
	public String mid;
	public String name;
	public String area;
	public String str_detail;
	public String job;
	public String age;
	public String gender;
	public String address;
	public String description;
	public String title;
	public String round;
	public String thumb;
	public String shorturl;
	public String regdate;
	public String powered;
	
	public boolean scrapped;
	public String image;
	
	public String nick;
	public int like_cnt;
	public String level;
	
	public String ability;
	
    public static final Parcelable.Creator<Interview> CREATOR
            = new Parcelable.Creator<Interview>() {
        public Interview createFromParcel(android.os.Parcel source) {
            return new Interview(source);
        }

        public Interview[] newArray(int size) {
            return new Interview[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Equality rests only on street_idx, so two objects with street_idx 12 are equal even if their
	 * other fields differ.
	 */
	@Override
	public boolean equals(Object any) {
		Interview compare = (Interview)any;
		return (compare.street_idx == this.street_idx)? true : false;
	}
	
	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		dest.writeInt(listcount);
		dest.writeInt(detail_count);
		dest.writeInt(street_idx);
		dest.writeInt(album_idx);
		dest.writeInt(scrap_count);
		dest.writeInt(parti);
		dest.writeString(mid);
		dest.writeString(round);
		dest.writeString(area);
		dest.writeString(name);
		dest.writeString(gender);
		dest.writeString(age);
		dest.writeString(job);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(str_detail);
		dest.writeString(address);
		dest.writeString(shorturl);
		dest.writeString(thumb);
		dest.writeString(regdate);
		// scrapped goes as a one-element boolean array; the reader passes an array of the same
		// length, 1, which readBooleanArray needs in order to fill it.
		boolean[] bools = new boolean[1];
		bools[0] = scrapped;
		dest.writeBooleanArray(bools);
		dest.writeString(image);
	}
	
	public Interview() {}
	
	/**
	 * Reads the fields back in the exact order writeToParcel wrote them; skipping or swapping one
	 * read puts every later value into the wrong field.
	 */
	public Interview(android.os.Parcel dest) {
		listcount = dest.readInt();
		detail_count = dest.readInt();
		street_idx = dest.readInt();
		album_idx = dest.readInt();
		scrap_count = dest.readInt();
		parti = dest.readInt();
		mid = dest.readString();
		round = dest.readString();
		area = dest.readString();
		name = dest.readString();
		gender = dest.readString();
		age = dest.readString();
		job = dest.readString();
		title = dest.readString();
		description = dest.readString();
		str_detail = dest.readString();
		address = dest.readString();
		shorturl = dest.readString();
		thumb = dest.readString();
		regdate = dest.readString();
		boolean[] td = new boolean[1];
		dest.readBooleanArray(td);
		scrapped = td[0];
		
		image = dest.readString();
	}
}
