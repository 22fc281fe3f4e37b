/*
 * Binds one push-history row per MyPushMessage: getView reuses a row view through its ViewHolder
 * tag, then fills in the text from the PushUtils format for the message type, the relative date,
 * the unread shading, the sender's rounded profile picture and, for post notices, the thumbnail.
 * Every view that getView returns is also kept as a weak reference in mRecycleList. recycle hands
 * that list to RecycleUtils and then empties it, so it should be called once the list no longer
 * shows these rows.
 */
package kr.co.dortadex.fringej.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.model.Member;
import kr.co.dortadex.fringej.model.MyPushMessage;
import kr.co.dortadex.fringej.util.PushUtils;
import kr.co.dortadex.fringej.util.RecycleUtils;
import kr.co.dortadex.fringej.util.UtilSize;
import kr.co.dortadex.fringej.util.Utils;

/**
 * Rows of the push history: the sender's picture, the notice in the PushUtils wording, when it
 * came and, for notices about a post, the post's thumbnail. Unread notices (newpush 0) are
 * shaded until they are opened.
 */
public class PushMessageAdapter extends ArrayAdapter<MyPushMessage> {

	/**
	 * Holds the row's child views so that a recycled row skips the findViewById lookups; it is
	 * stored as the row view's tag.
	 */
	static class ViewHolder {
		ImageView iv_profile;
		TextView user_message;
		TextView user_date;
		ImageView iv_image;
	}

	private final int mRowLayout;
	private final int mDisplayWidth;
	/**
	 * Shared by every thumbnail load; the transparent stub and empty-uri image leave the cell
	 * blank instead of showing a placeholder picture.
	 */
	private final DisplayImageOptions mThumbOptions = new DisplayImageOptions.Builder()
			.showStubImage(android.R.color.transparent)
			.showImageForEmptyUri(android.R.color.transparent)
			.cacheInMemory()
			.cacheOnDisc()
			.build();
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

	public PushMessageAdapter(Context context, int rowLayout, ArrayList<MyPushMessage> items, int displayWidth, Member member) {
		super(context, rowLayout, items);
		mRowLayout = rowLayout;
		mDisplayWidth = displayWidth;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(mRowLayout, parent, false);
			holder = new ViewHolder();
			holder.iv_profile = (ImageView) view.findViewById(R.id.iv_profile);
			// The profile size is applied only when the row is inflated, since a recycled row
			// keeps the layout params set here.
			holder.iv_profile.setLayoutParams(UtilSize.getProfileSize(getContext(), holder.iv_profile, mDisplayWidth, mDisplayWidth, UtilSize.RATIO_MAIN_PROFILE));
			holder.user_message = (TextView) view.findViewById(R.id.user_message);
			holder.user_date = (TextView) view.findViewById(R.id.user_date);
			holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		MyPushMessage message = getItem(position);
		String nick = Utils.getNickName(message.usernickname, message.userid);
		String format = PushUtils.getMessageByType(message.tp);
		// A type with no PushUtils format shows only the nickname; otherwise the nickname fills
		// the format's first argument.
		holder.user_message.setText(format != null ? String.format(format, nick) : nick);
		// Sets an empty string rather than skipping the call, so a recycled row does not keep the
		// previous message's date.
		holder.user_date.setText(!TextUtils.isEmpty(message.regDate) ? Utils.getPeriodTimeGenerator(getContext(), message.regDate) : "");
		// Both branches set a background, because a recycled row could otherwise keep the unread
		// shade of an earlier message.
		view.setBackgroundResource(message.newpush == 0 ? R.color.Gray_Thick_Color4 : android.R.color.transparent);

		// Built for each row, because the border colour of the rounded picture comes from this
		// message's powered value.
		DisplayImageOptions profileOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.menu_profile_sm_2)
				.showImageForEmptyUri(R.drawable.menu_profile_sm_2)
				.cacheInMemory()
				.cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(getContext(), Utils.userProfilePoweredColor(message.powered), UtilSize.BORDER_DIPS_PROFILE))
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		ImageLoader.getInstance().displayImage(message.mem_pic, holder.iv_profile, profileOptions);

		// FOLL and MSG are about the member, not a post, so they have no thumbnail.
		boolean aboutPost = !TextUtils.isEmpty(message.thumb)
				&& !PushUtils.TYPE_FOLLOW.equals(message.tp) && !PushUtils.TYPE_MESSAGE.equals(message.tp);
		// Setting GONE for non-post notices also hides a thumbnail left over in a recycled row.
		holder.iv_image.setVisibility(aboutPost ? View.VISIBLE : View.GONE);
		if (aboutPost) {
			ImageLoader.getInstance().displayImage(message.thumb, holder.iv_image, mThumbOptions);
		}

		mRecycleList.add(new WeakReference<View>(view));
		return view;
	}

	public void recycle() {
		RecycleUtils.recursiveRecycle(mRecycleList);
		mRecycleList.clear();
	}
}
