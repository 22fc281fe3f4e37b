/*
 * Holds one card's three counters and four strings and flattens them into an Android Parcel so the
 * card can be passed between components. The Parcel constructor reads the values back in the same
 * order that writeToParcel wrote them.
 */
package kr.co.dortadex.fringej.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MyFringeCard implements Parcelable {

    public int                  card_scrap_count;
    public int                  card_upload_count;
    public int                  card_wanna_count;
    public String               cate_code;
    public String               cid;
    public String               thumb;
    public String               regdate;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the upload, scrap and wanna counts, then four strings. It must
        // match the reads in the Parcel constructor exactly, because a Parcel keeps no field
        // names. Swapping two lines would shift every later value.
        dest.writeInt(card_upload_count);
        dest.writeInt(card_scrap_count);
        dest.writeInt(card_wanna_count);
        dest.writeString(cate_code);
        dest.writeString(cid);
        dest.writeString(thumb);
        dest.writeString(regdate);
    }

    /**
     * Android calls createFromParcel to rebuild a card and newArray to size typed arrays when it
     * unparcels a list of cards.
     */
    public static final Parcelable.Creator<MyFringeCard> CREATOR = new Parcelable.Creator<MyFringeCard>() {
        @Override
        public MyFringeCard createFromParcel(Parcel source) {
            return new MyFringeCard(source);
        }

        @Override
        public MyFringeCard[] newArray(int size) {
            return new MyFringeCard[size];
        }
    };

    public MyFringeCard() {
    }
    
    public MyFringeCard(Parcel source) {
    	card_upload_count = source.readInt();
    	card_scrap_count = source.readInt();
    	card_wanna_count = source.readInt();
    	cate_code = source.readString();
    	cid = source.readString();
    	thumb = source.readString();
    	regdate = source.readString();
    }

}
