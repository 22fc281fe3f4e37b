/*
 * Builds one chat row of type TALK_YOUR_ROW. It shows a profile image from the given URL, the
 * given user id, and the message text, level icon, powered icon and relative time from the wrapped
 * ChattingData. The image is loaded through Universal Image Loader with a rounded displayer whose
 * colour comes from the powered value. Tapping the image passes the stored mid to
 * Utils.userProfileClick. Both the constructor and the click handler cast the context to a
 * holoeverywhere Activity, so it must be one.
 */
package kr.co.dortadex.fringej.adapter.row;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.model.ChattingData;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.util.UtilSize;
import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.app.Activity;

public class Talk_YourRow implements Talk_Row{

    private final ChattingData mData;
    private String mImageUrl;
    private String mUserId;
    private String mMid;
    private final LayoutInflater mInflater;
    private Context mContext;
    private UserInfo mUserInfo;
    private DisplayMetrics mDisplayMetrics;

    /**
     * Restores the user session and reads the display metrics once per row object, not on each
     * bind.
     */
    public Talk_YourRow(Context context, LayoutInflater inflater, ChattingData mData,
            String ImageUrl, String UserId, String Mid) {
        this.mContext = context;
        this.mData = mData;
        this.mImageUrl = ImageUrl;
        this.mUserId = UserId;
        this.mMid = Mid;
        this.mInflater = inflater;

        this.mUserInfo = UserSession.restore((Activity) mContext);
        mDisplayMetrics = Utils.getDisplayMetrics(mContext);
    }

    @Override
    public int getViewType() {
        return Talk_RowType.TALK_YOUR_ROW.ordinal();
    }

    @Override
    public View getView(View convertView, int position) {
        View view;
        ViewHolder holder;

        if (convertView == null) {
            view = (ViewGroup) mInflater.inflate(R.layout.fringej_message_your_base, null);

            holder = new ViewHolder();
            holder.yourImage = (ImageView) view.findViewById(R.id.iv_your_profile_image);
            // The screen width is passed as both size arguments, with factor 9.5f. This runs only
            // at inflate time, so reused views keep the size they were given then.
            ViewGroup.LayoutParams params = UtilSize.getProfileSize(mContext, holder.yourImage, mDisplayMetrics.widthPixels,
                    mDisplayMetrics.widthPixels, 9.5f);
            holder.yourImage.setLayoutParams(params);
            holder.yourUserId = (TextView) view.findViewById(R.id.tv_your_userid);
            holder.yourTalk = (TextView) view.findViewById(R.id.tv_your_talk);
            holder.yourLevel = (ImageView) view.findViewById(R.id.iv_your_level);
            holder.yourPowered = (ImageView) view.findViewById(R.id.iv_your_powered);
            holder.yourReadTime = (TextView) view.findViewById(R.id.tv_your_read_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        int defaultProfile = R.drawable.menu_profile_sm_2;
        int defaultProfileColor = Utils.userProfilePoweredColor(mData.getPowered());
        // Built on every bind because the displayer colour depends on this row's powered value.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(mContext, defaultProfileColor, 4))
                .showStubImage(defaultProfile).showImageForEmptyUri(defaultProfile).cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
        ImageLoader.getInstance().displayImage(mImageUrl, holder.yourImage, options);
        // The listener is a field of this row, so the tap opens the profile for this row's mMid.
        holder.yourImage.setOnClickListener(profileOnClickListener);

        holder.yourUserId.setText(mUserId);

        // The same getText fallback keeps an empty time or comment from showing a reused view's
        // old text.
        String strDate = Utils.getPeriodTimeGenerator(mContext, mData.getTime());

        holder.yourTalk.setText(getText(mData.getComment()));
        holder.yourLevel.setImageResource(Utils.getLevel(mData.getLevel()));
        holder.yourPowered.setImageResource(Utils.getPowered_Profile(mData.getPowered()));
        holder.yourReadTime.setText(getText(strDate));

        return view;
    }

    private String getText(String talk) {
        return TextUtils.isEmpty(talk) ? "" : talk;
    }

    View.OnClickListener profileOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Utils.userProfileClick((Activity) mContext, mMid);
        }
    };

    /**
     * Returns the party other than the current user. For example, if the current mid is "a",
     * receive is "a" and send is "b", it returns "b"; otherwise it returns receive. mUserInfo must
     * be non-null.
     */
    private String getSearchUserMid(ChattingData data) {
        return mUserInfo.mid.equals(data.getReceive()) ? data.getSend() : data.getReceive();
    }

    private static class ViewHolder {

        public ImageView yourImage;
        public TextView yourUserId;
        public TextView yourTalk;
        public TextView yourReadTime;
        public ImageView yourLevel;
        public ImageView yourPowered;
    }
}
