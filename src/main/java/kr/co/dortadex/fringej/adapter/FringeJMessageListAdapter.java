/*
 * Shows ChattingData entries as rows with a profile picture, nickname, message, relative time, and
 * level and powered badges. getView inflates fringej_messagelist_base only when no view is given
 * to reuse. It caches the child views in a ViewHolder stored as the view's tag, then binds them to
 * the entry at the given position. Profile taps go through one shared listener, which reads the
 * position from the image's tag and opens that user's profile by mid. Every returned view is
 * tracked weakly so that recycle and recycleHalf can hand views to RecycleUtils.
 */
package kr.co.dortadex.fringej.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.model.ChattingData;
import kr.co.dortadex.fringej.util.RecycleUtils;
import kr.co.dortadex.fringej.util.UtilSize;
import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.app.Activity;

public class FringeJMessageListAdapter extends BaseAdapter {

	/**
	 * Holds the child views found once at inflation, so a reused row skips the findViewById calls.
	 */
	static class ViewHolder {
		ImageView iv_profile;
		TextView user_id;
		TextView user_date;
		TextView user_message;
		ImageView user_level;
		ImageView user_powered;
	}

	private Context mContext;
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
	/**
	 * The caller's list is used as given. Changes the caller makes to it appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<ChattingData> mResource;
	private int mDisplayWidth;
	private int mDisplayHeight;

	public FringeJMessageListAdapter(Context context, ArrayList<ChattingData> _mResource, int mDisplayWidth, int mDisplayHeight) {
		super();
		mContext = context;
		mResource = _mResource;
		this.mDisplayWidth = mDisplayWidth;
		this.mDisplayHeight = mDisplayHeight;
	}
	
	@Override
	public int getCount() {
		return mResource.size();
	}

	@Override
	public Object getItem(int position) {
		return mResource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One listener instance is shared by every row. It relies on getView having stored the row's
	 * Integer position as the tag. mContext must be a holoeverywhere Activity, otherwise the cast
	 * throws ClassCastException.
	 */
	View.OnClickListener profileOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = (Integer)v.getTag();
			ChattingData chatting = mResource.get(id);
			
			String usermid = String.valueOf(chatting.getMid());
			Utils.userProfileClick((Activity)mContext,usermid);
		}
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		if(view == null) {
			holder = new ViewHolder();
			// Inflating against parent with attachToRoot false gives the row its layout params
			// without adding it to the list yet.
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.fringej_messagelist_base, parent, false);
			holder.iv_profile = (ImageView)view.findViewById(R.id.iv_profile);
			holder.user_level = (ImageView)view.findViewById(R.id.user_level);
			holder.user_powered = (ImageView)view.findViewById(R.id.user_powered);
			// The profile size is computed once per inflated view from the display width and then
			// kept by the reused view.
			ViewGroup.LayoutParams params = UtilSize.getProfileSize(mContext, holder.iv_profile, mDisplayWidth, mDisplayWidth, 9.5f);
			holder.iv_profile.setLayoutParams(params);
			holder.user_id = (TextView)view.findViewById(R.id.user_id);
			holder.user_date = (TextView)view.findViewById(R.id.user_date);
			holder.user_message = (TextView)view.findViewById(R.id.user_message);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		ChattingData chatting = mResource.get(position);
		// The tag is rewritten on every bind because a reused view may have shown a different
		// position before.
		holder.iv_profile.setTag(position);
		holder.iv_profile.setOnClickListener(profileOnClickListener);
		holder.user_id.setText(Utils.getNickName(chatting.getUsernick(), chatting.getUserid()));
		holder.user_message.setText(!TextUtils.isEmpty(chatting.getComment()) ? chatting.getComment() : "");
		// An empty time shows blank text instead of being passed to the period formatter.
		holder.user_date.setText(!TextUtils.isEmpty(chatting.getTime()) ? Utils.getPeriodTimeGenerator(mContext, chatting.getTime()) : "");
		holder.user_level.setImageResource(Utils.getLevel(chatting.getLevel()));
		holder.user_powered.setImageResource(Utils.getPowered_Profile(chatting.getPowered()));
		// profileColor stays 0 when powered is null; otherwise Utils derives the color from the
		// powered value.
		int profileColor = 0;
		if(chatting.getPowered() != null) {
			profileColor = Utils.userProfilePoweredColor(chatting.getPowered());
		}
		
		// Options are rebuilt on each bind. The stub drawable appears both while loading and when
		// the image URL is empty.
		DisplayImageOptions profileOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.menu_profile_sm_2).showImageForEmptyUri(R.drawable.menu_profile_sm_2)
				.cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(mContext, profileColor, 4))
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		
		ImageLoader.getInstance().displayImage(chatting.getImageUrl(), holder.iv_profile, profileOptions);
		// Every bind adds an entry, so the list grows with scrolling until recycleHalf trims it.
		mRecycleList.add(new WeakReference<View>(view));
		return view;
	}

	public void recycle() {
		// Unlike recycleHalf, this leaves the recycled entries in the list.
		RecycleUtils.recursiveRecycle(mRecycleList);
	}

	public void recycleHalf() {
		// Recycles and drops the older half. For example, 7 entries yield halfSize 3. Removal
		// waits until recursiveRecycle is done with the subList view, because changing the list
		// first would invalidate that view.
		int halfSize = mRecycleList.size() / 2;
		List<WeakReference<View>> recycleHalfList = mRecycleList.subList(0, halfSize);
		RecycleUtils.recursiveRecycle(recycleHalfList);
		for(int idx = 0; idx < halfSize; idx++) {
			mRecycleList.remove(0);
		}
	}

}
