/*
 * Shows a user's follow list in a ListView placed inside a parent ScrollView, loading rows from
 * ContentManager on a background task. setUserMid and setDirect must be called before addView,
 * because addView reads direct at once and starts the first load. When direct is "TO", addView
 * also shows a header that opens MyFringe_FollowActivity for the same user. FollowAsyncTask
 * appends fetched rows to mMyFollowList and FollowRefreshAsyncTask replaces them; both pass the
 * list to bindAdapter, which builds a new adapter whose callbacks adjust the tab counters. The
 * touch listener uses the scroll position in mFirstPos and mFirstTop to decide whether the parent
 * ScrollView may take the touch.
 */
package kr.co.dortadex.fringej.gingertab;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.co.dortadex.fringej.ContentManager;
import kr.co.dortadex.fringej.MyFringe_FollowActivity;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.adapter.MyFringe_FollowAdapter;
import kr.co.dortadex.fringej.fragment.MyFringe_MyProfileFragment;
import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.model.MyFollow;
import kr.co.dortadex.fringej.sax.MyFringeFollowXMLHandler;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.WebProgressDialog;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ListView;

public class FollowList extends GingerTab {
	private static final String TAG = "ListFragment_FollowList";
	
	public static final String EXTRA_CROSS = "cross";

	public static final String EXTRA_MID = "usermid";
	public static final String EXTRA_VISIBILITY_FOLLOWBTN = "visivilityfollowbtn";
	public static final String EXTRA_FROM = "from";

	/**
	 * Zero means any vertical movement at all counts as a swipe.
	 */
	private final int MIN_DISTANCE = 0;
	private static final String SAVE_FOLLOWLIST = "savelist";
	/**
	 * Request code for the result of MyFringe_FollowActivity.
	 */
	private static final int EXTRA_FOLLOWER_REFRESH = 3000;

	private ListView mListView;
	private ContentManager cm;
	private DisplayMetrics mDisplayMetrics;
	private int visibilityFollowBtn; // 0:VISIBLE,4:INVISIBLE,8:GONE
	private String direct;
	private MyFringe_FollowAdapter adapter;
	/**
	 * Index of the first visible row, set by onScroll; it stays -1 until the list first reports a
	 * scroll, so onTopToBottomSwipe does not treat the list as being at its top.
	 */
	private int mFirstPos = -1;
	/**
	 * Pixel top of the first visible child, or 0 when there is none; this value being >= 0 while
	 * mFirstPos is 0 means the list shows its start.
	 */
	private int mFirstTop;

	/**
	 * Backing list shared by both tasks and passed to every adapter; onSaveInstanceState stores
	 * it.
	 */
	private ArrayList<MyFollow> mMyFollowList = new ArrayList<MyFollow>();
	private Activity mActivity;

	public FollowList(Activity activity) {
		mActivity = activity;
	}

	public void addView(View v) {
		cm = ContentManager.getInstance(mActivity);
		mDisplayMetrics = Utils.getDisplayMetrics(mActivity);
		mListView = (ListView) v.findViewById(R.id.followlist);

		// direct must be set first; a null value throws NullPointerException here.
		if (direct.equals("TO")) {
			RelativeLayout followRl = (RelativeLayout) v
					.findViewById(R.id.header_follow_friend);
			followRl.setVisibility(View.VISIBLE);
			followRl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mActivity,
							MyFringe_FollowActivity.class);
					intent.putExtra(EXTRA_CROSS, "CROSS");
					// usermid comes from GingerTab.setUserMid and names whose follow list is
					// opened.
					intent.putExtra(EXTRA_MID, usermid);
					intent.putExtra(EXTRA_VISIBILITY_FOLLOWBTN,
							visibilityFollowBtn);
					mActivity.startActivityForResult(intent,
							EXTRA_FOLLOWER_REFRESH);
				}
			});
		}

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				mFirstPos = firstVisibleItem;

			}
		});

		mListView.setOnTouchListener(new OnTouchListener() {
			private float downX, upX;
			private float downY, upY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// 하단부 스크롤 여부
				if (!MyFringe_MyProfileFragment.isBottomScrollFlag) {

					// When the bottom scroll flag is off, the parent ScrollView may always
					// intercept, so the page scrolls instead of the list.
					getParentScrollView()
							.requestDisallowInterceptTouchEvent(false);

				} else {
					View vv = mListView.getChildAt(0);
					mFirstTop = 0;
					if (vv != null) {
						mFirstTop = vv.getTop();
					}
					Utils.Log("mFirstPos = " + mFirstPos + " , mFirstTop = "
							+ mFirstTop);

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// On touch down the list claims the gesture; later moves decide whether to
						// hand it back.
						getParentScrollView()
								.requestDisallowInterceptTouchEvent(true);
						Utils.Log("ACTION_DOWN!");
						downX = event.getX();
						downY = event.getY();
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						Utils.Log("ACTION_MOVE!");
						upX = event.getX();
						upY = event.getY();

						// Negative when the finger moves down: downY 100 and upY 140 give -40,
						// which counts as a top-to-bottom swipe.
						float deltaY = downY - upY;
						if (Math.abs(deltaY) > MIN_DISTANCE) {
							// top to bottom
							if (deltaY < 0) {
								onTopToBottomSwipe();
							}

							// bottom to top
							if (deltaY > 0) {
								onBottomToTopSwipe();
							}
						}
					}
				}
				// Returning false leaves the event to the ListView's own handling, so the list
				// still scrolls and takes clicks.
				return false;
			}
		});

		// Posting defers the first load to the current thread's looper, so it starts after addView
		// returns.
		new Handler().post(new Runnable() {
			public void run() {
				new FollowAsyncTask().execute();
			}
		});
	}

	public void onTopToBottomSwipe() {
		// A downward drag goes to the parent ScrollView only when the list is at its very top;
		// anywhere else the list keeps the drag and scrolls back up.
		if (mFirstPos == 0 && mFirstTop >= 0) {
			getParentScrollView().requestDisallowInterceptTouchEvent(false);
		} else {
			getParentScrollView().requestDisallowInterceptTouchEvent(true);
		}
	}

	public void onBottomToTopSwipe() {
		// Upward drags always stay with the list.
		getParentScrollView().requestDisallowInterceptTouchEvent(true);
	}

	public void onSaveInstanceState(Bundle outState) {
		// This compiles only because MyFollow is Parcelable; the list is stored under
		// SAVE_FOLLOWLIST.
		outState.putParcelableArrayList(SAVE_FOLLOWLIST, mMyFollowList);
	}

	private void bindAdapter(ArrayList<MyFollow> mMyFollowList) {
		// An empty list leaves the current adapter in place and skips the counter update.
		if (mMyFollowList.size() != 0) {
			CounterStatistics.serverUpdateCounter(mActivity);
			adapter = new MyFringe_FollowAdapter(mActivity, cm.getmUserInfo().mid,
				mMyFollowList, mDisplayMetrics.widthPixels,
				mDisplayMetrics.heightPixels, visibilityFollowBtn);
		
			adapter.setDataChangeListener(new MyFringe_FollowAdapter.DataChangeListener() {
				@Override
				public void addFollowing() {
					try {
						if (getTabtextcount3() != null) {
						   TextView tv_count = getTabtextcount3();
						   // The tab text must be a plain integer; otherwise the exception is
						   // printed and the count is left unchanged.
						   int count = Integer.parseInt(tv_count.getText().toString());
						   tv_count.setText(String.valueOf(count + 1));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void removeFollower() {
					try {
						if (getTabtextcount2() != null) {
							TextView tv_count = getTabtextcount2();
							int count = Integer.parseInt(tv_count.getText().toString());
							
							// Floored at zero: "5" becomes "4" and "0" stays "0".
							if ( count > 0 )
								count--;
							
							tv_count.setText(String.valueOf(count));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void removeFollowing() {
					try {
						if (getTabtextcount3() != null) {
							TextView tv_count = getTabtextcount3();
							int count = Integer.parseInt(tv_count.getText().toString());
							
							if ( count > 0 )
								count--;
							
							tv_count.setText(String.valueOf(count));
						}

					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			});

			mListView.setAdapter(adapter);
					
		}
	}

	public void onDestroy() {
		if (adapter != null) {
			// Releases the adapter's resources; nulling the field makes a second call do nothing.
			adapter.recycle();
			adapter = null;
		}
	}

	public void setVisivilityfollowbtn(int i) {

	}

	public void setDirect(String direct) {
		this.direct = direct;
	}

	/**
	 * Only changes direct; the change takes effect on the next task, such as refreshTask.
	 */
	public void setChangeData(String direct) {
		this.direct = direct;
	}

	public void refreshTask() {
		new FollowRefreshAsyncTask().execute();
	}

	
	private class FollowAsyncTask extends AsyncTask<Void, Void, Void> {
		private WebProgressDialog wd;
		MyFringeFollowXMLHandler handler;

		ArrayList<MyFollow> tempList;

		@Override
		protected void onPreExecute() {
			wd = WebProgressDialog.show(mActivity, "", "", true, true, null);
			wd.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(true) interrupts the fetch, and AsyncTask then skips onPostExecute,
					// so the list stays as it was.
					cancel(true);
				}
			});

		}

		@Override
		protected Void doInBackground(Void... params) {
			handler = cm.getMyFringeFollowThumbnailListFromServer(usermid,
					direct);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			wd.dismiss();
			// A null handler means the fetch failed; the toast reports a network failure when no
			// network is available and a server failure otherwise.
			if (handler != null) {
				tempList = handler.getmMyFollowList();
				// Appends to the rows already held; FollowRefreshAsyncTask clears them first
				// instead.
				mMyFollowList.addAll(tempList);
				bindAdapter(mMyFollowList);
			} else {
				if (!NetworkCheck.IsNetworkAvailable(mActivity)) {
					Toast.makeText(mActivity,
							mActivity.getString(R.string.text_NetworkFailed),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							mActivity,
							mActivity
									.getString(R.string.text_Write_ServerFailed_RESP_004),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// 목록을 비우고 새로 받아오는 task
	private class FollowRefreshAsyncTask extends AsyncTask<String, Void, Void> {
		private WebProgressDialog wd;
		private ArrayList<MyFollow> tempList;

		MyFringeFollowXMLHandler handler;

		@Override
		protected void onPreExecute() {
			wd = WebProgressDialog.show(mActivity, "", "", true, true, null);
			wd.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});

		}

		@Override
		protected Void doInBackground(String... params) {
			handler = cm.getMyFringeFollowThumbnailListFromServer(usermid,
					direct);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			wd.dismiss();
			if (handler != null) {
				tempList = handler.getmMyFollowList();
				mMyFollowList.clear();
				mMyFollowList.addAll(tempList);

				bindAdapter(mMyFollowList);
				// bindAdapter ignores an empty list, so the old adapter is removed here to stop
				// showing the rows that were just cleared.
				if (mMyFollowList.isEmpty()) {
					mListView.setAdapter(null);
				}
			} else {
				if (!NetworkCheck.IsNetworkAvailable(mActivity)) {
					Toast.makeText(mActivity,
							mActivity.getString(R.string.text_NetworkFailed),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							mActivity,
							mActivity
									.getString(R.string.text_Write_ServerFailed_RESP_004),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
