/*
 * Lists follow relations (MyFollow) with a profile image, nickname, description, level and powered
 * badges, and a follow-state button that lets the user follow or unfollow from the row. userdirect
 * picks which of three buttons shows: FROM shows follow, TO shows following, and CROSS shows
 * friend. Passing View.GONE to the constructor hides all three. Click handlers find the entry
 * through position tags, then update_follow or update_unfollow send a request via
 * RequestAsyncTask. On RESP_003 they show a toast, drop the entry from mResource, refresh the list
 * and tell the DataChangeListener. Views are tracked weakly for RecycleUtils.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.model.MyFollow;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.RecycleUtils;
import kr.co.dortadex.fringej.util.RequestAsyncTask;
import kr.co.dortadex.fringej.util.UtilSize;
import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.app.Activity;

public class  MyFringe_FollowAdapter extends BaseAdapter {

	static class ImageProgHolder {
		ImageView user_image;
		TextView user_id;
		TextView user_message;
		RelativeLayout layout;

		ImageView iv_level;
		ImageView iv_powered;

		ImageView iv_following;
		ImageView iv_follow;
		ImageView iv_friend;

		TextView  tv_follower;
		TextView  tv_following;
		TextView  tv_friend;
	}

	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
	private Context mContext;
	private ArrayList<MyFollow> mResource;
	private int mDisplayWidth;
	private int mDisplayHeight;
	private String mymid;
	/**
	 * A single toast is reused, so a new result replaces the shown text instead of queuing another
	 * toast.
	 */
	private Toast mToast;
	/**
	 * Only View.GONE matters here, because it hides all follow buttons. Any other value lets
	 * userdirect decide which button is visible.
	 */
	private int mVisibilityFollowBtn;

	public MyFringe_FollowAdapter(Context context, String mymid, ArrayList<MyFollow> _mResource, int mDisplayWidth, int mDisplayHeight, int visibilityFollowBtn) {
		super();
		this.mResource = _mResource;
		this.mContext = context;
		this.mymid = mymid;
		this.mDisplayWidth = mDisplayWidth;
		this.mDisplayHeight = mDisplayHeight;
		this.mVisibilityFollowBtn = visibilityFollowBtn;
	}

	/**
	 * Optional; every call site checks it for null first.
	 */
	private DataChangeListener listener;
	public void setDataChangeListener(DataChangeListener listener) {
		this.listener = listener;
	}

	public void recycle() {
		RecycleUtils.recursiveRecycle(mRecycleList);
	}

	public void recycleHalf() {
		int halfSize = mRecycleList.size() / 2;
		List<WeakReference<View>> recycleHalfList = mRecycleList.subList(0, halfSize);
		RecycleUtils.recursiveRecycle(recycleHalfList);
		for(int idx = 0; idx < halfSize; idx++) {
			mRecycleList.remove(0);
		}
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
		return mResource.get(position).hashCode();
	}

	/**
	 * Maps a position to the last view bound for it. Reused views can leave several positions
	 * pointing at the same view, and entries are never removed. The follow and unfollow click
	 * handlers read holders from it.
	 */
	protected HashMap<Integer, View> mTempList = new HashMap<Integer, View>();

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ImageProgHolder holder = null;
		
		if(view == null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the root's XML layout_ attributes are not turned into
			// LayoutParams until the list supplies its own.
			view = inflater.inflate(R.layout.fringej_followlist_base,null);
			holder = new ImageProgHolder();

			holder.user_image = (ImageView) view.findViewById(R.id.iv_profile);
			ViewGroup.LayoutParams params = UtilSize.getProfileSize(mContext, holder.user_image, mDisplayWidth, mDisplayWidth, 9.5f);
			holder.user_image.setLayoutParams(params);
			holder.user_message = (TextView) view.findViewById(R.id.user_message);
			holder.user_id = (TextView) view.findViewById(R.id.user_id);
			holder.iv_level = (ImageView) view.findViewById(R.id.iv_level);
			holder.iv_powered = (ImageView) view.findViewById(R.id.iv_powered);
			holder.iv_following = (ImageView) view.findViewById(R.id.iv_following);
			holder.iv_follow = (ImageView) view.findViewById(R.id.iv_follow);
			holder.iv_friend = (ImageView) view.findViewById(R.id.iv_friend);

			view.setTag(holder);
		} else {
			holder = (ImageProgHolder) view.getTag();
		}

		// Tags and listeners are rebound on every call because a reused view may belong to another
		// position. The friend button shares the unfollow listener, so tapping it unfollows.
		holder.iv_following.setTag(position);
		holder.iv_following.setOnClickListener(mOnUnFollowClickListener);
		holder.iv_follow.setTag(position);
		holder.iv_follow.setOnClickListener(mOnFollowClickListener);
		holder.iv_friend.setTag(position);
		holder.iv_friend.setOnClickListener(mOnUnFollowClickListener);
		holder.user_image.setTag(position);
		holder.user_image.setOnClickListener(mOnProfileClick);
		
		holder.user_id.setSelected(true);
		MyFollow mMyFollow = mResource.get(position);
		if(!TextUtils.isEmpty(mMyFollow.userid))
			holder.user_id.setText(Utils.getNickName(mMyFollow.usernickname,mMyFollow.userid));
		// An empty description hides its line with GONE, which collapses the row.
		if(!TextUtils.isEmpty(mMyFollow.userdescription)){
			holder.user_message.setText(mMyFollow.userdescription);
			holder.user_message.setVisibility(View.VISIBLE);
		} else {
			holder.user_message.setVisibility(View.GONE);
		}
		
		holder.iv_level.setImageResource(Utils.getLevel(mMyFollow.userlevel));
		holder.iv_powered.setImageResource(Utils.getPowered_Profile(mMyFollow.powered));

		if(mVisibilityFollowBtn == View.GONE) {
			holder.iv_following.setVisibility(View.GONE);
			holder.iv_follow.setVisibility(View.GONE);
			holder.iv_friend.setVisibility(View.GONE);
		} else {
			// All three buttons are reset first because a reused view may still show a button from
			// its earlier row. At most one is then shown, and an unmatched userdirect leaves none
			// visible.
			holder.iv_following.setVisibility(View.GONE);
			holder.iv_follow.setVisibility(View.GONE);
			holder.iv_friend.setVisibility(View.GONE);
			
			if(mMyFollow.userdirect.equals("FROM")) {
				holder.iv_follow.setVisibility(View.VISIBLE);
			} else if(mMyFollow.userdirect.equals("TO")) {
				holder.iv_following.setVisibility(View.VISIBLE);
			} else if(mMyFollow.userdirect.equals("CROSS")) {
				holder.iv_friend.setVisibility(View.VISIBLE);
			}
		}

		// Unlike the chat list, the powered value goes to the color helper without a null check.
		int profileColor = Utils.userProfilePoweredColor(mMyFollow.powered);
		
		DisplayImageOptions profileOptions = new DisplayImageOptions.Builder()
		.cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(
				mContext, profileColor, 4)).bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
		// Every loading callback is empty, so the load runs with no reaction to start, failure,
		// completion or cancel.
		ImageLoader.getInstance().displayImage(
				mMyFollow.userimage,
				holder.user_image, profileOptions, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted() {
					}

					@Override
					public void onLoadingFailed(FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled() {
					}
				});

		// Records the view for click handlers and tracks it weakly for recycling. Both structures
		// grow with every bind.
		mTempList.put(position, view);
		mRecycleList.add(new WeakReference<View>(view));
		return view;
	}

	/**
	 * Looks up the row view bound for the tapped position, takes its holder and starts the follow
	 * request for that entry.
	 */
	View.OnClickListener mOnFollowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer id = (Integer)v.getTag();
			View view = mTempList.get(id);
			ImageProgHolder holder = (ImageProgHolder)view.getTag();
			MyFollow  mMyFollow = (MyFollow) mResource.get(id);

			update_follow(id, mMyFollow,holder,v);
		}
	};
	View.OnClickListener mOnUnFollowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer id = (Integer)v.getTag();
			View view = mTempList.get(id);
			ImageProgHolder holder = (ImageProgHolder)view.getTag();
			MyFollow  mMyFollow = (MyFollow) mResource.get(id);

			update_unfollow(id, mMyFollow,holder,v);
		}
	};


	/**
	 * Opens the profile by the entry's usermid. This needs mContext to be a holoeverywhere
	 * Activity.
	 */
	View.OnClickListener mOnProfileClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			
			int id = (Integer)v.getTag();
			MyFollow  mMyFollow = (MyFollow) mResource.get(id);
			
			
			String usermid = mMyFollow.usermid;
			Utils.Log("usermid = " + mMyFollow.usermid);
			Utils.userProfileClick((Activity)mContext,usermid);

		}
	};
	
	/**
	 * onpreexecute removes the tapped view's click listener, so repeat taps do nothing while the
	 * request runs, and postexcute restores it whether the request succeeded or not. On success
	 * the entry becomes CROSS and leaves this list, and the listener is told to add a following
	 * and remove a follower.
	 */
	public void update_follow(final int id, final MyFollow myFollow, final ImageProgHolder holder,final View v) {
		RequestAsyncTask task = new RequestAsyncTask((Activity) mContext, new RequestAsyncTask.PostexcuteListener() {

			// 결과를 PostExcute
			@Override
			public void postexcute(String result) {
				Utils.Log("FOLLOW REQUEST RESP=" + result);

				// Only the RESP_003 code returned by ServerResponseToastMessage counts as success.
				// Any other code leaves the list untouched.
				if (Utils.ServerResponseToastMessage(mContext, result).equals("RESP_003")) {
					if (mToast == null) {
						mToast = Toast.makeText(mContext,R.string.text_followSuccess, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.text_followSuccess);
					}
					mToast.show();
					
					// The state is set on the shared object before removal, so any other holder of
					// the same MyFollow sees it as CROSS.
					myFollow.userdirect = "CROSS";
					// remove(Object) matches by equals and drops the first match. Positions after
					// it shift down, which is why the tags are rebound on refresh.
					mResource.remove(myFollow);
					notifyDataSetChanged();
					
					if(listener != null) {
						listener.addFollowing();
						listener.removeFollower();
					}
				}
				v.setOnClickListener(mOnFollowClickListener);
			}

			// 인터넷 시작전
			@Override
			public void onpreexecute() {
				// 요청 중에는 클릭 막기
				v.setOnClickListener(null);
			}

			// 인터넷 작업중
			@Override
			public String doinbackground(String result) {
				// 서버상태체크
				return HttpConnect.checkServer(result);
			}
		});

		// The first placeholder gets the user's own mid and the second gets the target's mid.
		String url = "http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=SET_FOLLOW&MID=%s&FOLLOW=%s";
		url = String.format(url, mymid, myFollow.usermid);
		Utils.Log("FOLLOW_URL = " + url);
		task.execute(url);
	}


	/**
	 * Mirrors update_follow with SET_UNFOLLOW. On success, a CROSS entry is removed without a
	 * listener call. A TO entry is removed and removeFollowing is called. Any other state keeps
	 * the entry but still refreshes the list.
	 */
	public void update_unfollow(final int id, final MyFollow myFollow, final ImageProgHolder holder,final View v) {
		RequestAsyncTask task = new RequestAsyncTask((Activity) mContext, new RequestAsyncTask.PostexcuteListener() {

			// 결과를 PostExcute
			@Override
			public void postexcute(String result) {
				Utils.Log("UNFOLLOW REQUEST RESP=" + result);
				if (Utils.ServerResponseToastMessage(mContext, result).equals("RESP_003")) {
					if (mToast == null) {
						mToast = Toast.makeText(mContext,R.string.text_unfollowSuccess, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.text_unfollowSuccess);
					}
					mToast.show();
					
					try {
						if(myFollow.userdirect.equals("CROSS")) {
							mResource.remove(myFollow);
						} else if(myFollow.userdirect.equals("TO")) {
							mResource.remove(myFollow);
							
							if(listener != null) {
								listener.removeFollowing();
							}
						}
						notifyDataSetChanged();
					} catch (IndexOutOfBoundsException e) {
						
					}
				}
				// Restores the unfollow listener on the tapped view after both success and
				// failure.
				v.setOnClickListener(mOnUnFollowClickListener);
			}

			// 인터넷 시작전
			@Override
			public void onpreexecute() {
				// 요청 중에는 클릭 막기
				v.setOnClickListener(null);
			}

			// 인터넷 작업중
			@Override
			public String doinbackground(String result) {
				// 서버상태체크
				return HttpConnect.checkServer(result);
			}
		});

		// Same placeholders as the follow request, with the own mid first and the target mid
		// second.
		String url = "http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=SET_UNFOLLOW&MID=%s&FOLLOW=%s";
		url = String.format(url, mymid, myFollow.usermid);
		Utils.Log("FOLLOW_URL = " + url);
		task.execute(url);
	}

	/**
	 * Lets the host keep its follower and following counts in step with the changes made by this
	 * adapter.
	 */
	public interface DataChangeListener {
		public void addFollowing();
		
		// 팔로잉 제거
		public void removeFollowing();
		public void removeFollower();
	}
}
