/*
 * Shows one user's follow list in a ListView nested inside a parent scroll view. Entries are
 * fetched from the server through ContentManager on an AsyncTask and bound to
 * MyFringe_FollowAdapter. The direction and user id come from setArguments, and the loaded list is
 * saved in onSaveInstanceState, so a recreated fragment rebinds without fetching again. For each
 * touch on the list, the code decides whether the parent scroll view may take the gesture, using
 * the first visible position that the scroll listener records. Adapter callbacks and the first
 * load write follow counts into tab text views provided by the base class.
 */
package kr.co.dortadex.fringej.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.co.dortadex.fringej.ContentManager;
import kr.co.dortadex.fringej.MyFringe_FollowActivity;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.adapter.MyFringe_FollowAdapter;
import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.model.MyFollow;
import kr.co.dortadex.fringej.sax.MyFringeFollowXMLHandler;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.WebProgressDialog;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;

public class ListFragment_FollowList extends CustomScrollViewFragment {	
	private static final String TAG = ListFragment_FollowList.class.getSimpleName();

	public static final String EXTRA_FROM = "from";
	public static final String EXTRA_TO = "to";
	public static final String EXTRA_MID = "usermid";
	public static final String EXTRA_CROSS = "cross";

	private static final String SAVE_FOLLOWLIST = "savelist";
	private static final String SAVE_DIRECT = "direct";
	private static final String SAVE_USERMID = "usermid";
	
	public static final String EXTRA_VISIBILITY_FOLLOWBTN = "visivilityfollowbtn";

	/**
	 * Request code passed to startActivityForResult from the header click and matched in
	 * onActivityResult to trigger a refresh.
	 */
	private static final int EXTRA_FOLLOWER_REFRESH = 3000;

	private ContentManager cm;

	private DisplayMetrics mDisplayMetrics;
	private MyFringe_FollowAdapter adapter;

	private ListView mListView;

	/**
	 * With a threshold of zero, any nonzero vertical change during a move counts as a swipe.
	 */
	private final int MIN_DISTANCE = 0;

	/**
	 * mFirstTop is recomputed on each touch from the first child's top. mFirstPos stays -1 until
	 * onScroll first fires, so onTopToBottomSwipe keeps the gesture in the list until a position
	 * is known.
	 */
	private int mFirstTop;
	private int mFirstPos = -1;

	private String usermid;
	private String direct;
	private int visibilityFollowBtn;
	
	/**
	 * A single list instance is reused by both tasks, by onSaveInstanceState and by the adapter.
	 * It is cleared and refilled rather than replaced, so the adapter keeps referring to the same
	 * list.
	 */
	private ArrayList<MyFollow> mMyFollowList = new ArrayList<MyFollow>();

	public String getDirect() {
		return direct;
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		usermid = args.getString(EXTRA_MID);
		visibilityFollowBtn = args.getInt(EXTRA_VISIBILITY_FOLLOWBTN, 0);
		String direct_to = args.getString(EXTRA_TO);
		String direct_from = args.getString(EXTRA_FROM);
		
		// EXTRA_TO wins when both keys are present. When neither is present, direct keeps its
		// previous value.
		if(direct_to!= null)
			direct = direct_to;
		else if(direct_from!= null)
			direct = direct_from;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The refreshed metrics are used by the next bindAdapter call. The current adapter is only
		// asked to redraw.
		mDisplayMetrics = Utils.getDisplayMetrics(getSupportActivity());

		if(adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fringej_followlist_view, container, false);

		mListView = (ListView) view.findViewById(R.id.followlist);

		// The header that opens MyFringe_FollowActivity is made visible only when the direction
		// equals "TO". Otherwise it stays as the layout defines it.
		if(direct.equals("TO")) {
			RelativeLayout headerView = (RelativeLayout)view.findViewById(R.id.header_follow_friend);
			headerView.setVisibility(View.VISIBLE);

			headerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getSupportActivity(), MyFringe_FollowActivity.class);
					intent.putExtra(EXTRA_CROSS, "CROSS");
					intent.putExtra(EXTRA_MID, usermid);
					intent.putExtra(EXTRA_VISIBILITY_FOLLOWBTN, visibilityFollowBtn);
					
					getSupportActivity().startActivityForResult(intent, EXTRA_FOLLOWER_REFRESH);
					getSupportActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		}

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result code for this request triggers a reload, including a cancelled activity.
		if(requestCode == EXTRA_FOLLOWER_REFRESH) {
			new FollowRefreshAsyncTask().execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cm = ContentManager.getInstance(getSupportActivity());

		mDisplayMetrics = Utils.getDisplayMetrics(getSupportActivity());

		// Saved values override those set earlier by setArguments.
		if(savedInstanceState != null) {
			direct = savedInstanceState.getString(SAVE_DIRECT);
			usermid = savedInstanceState.getString(SAVE_USERMID);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A restored list is rebound directly with no network call. A fresh start posts the load
		// to the main looper, so it runs after this method returns and the listeners below are
		// attached.
		if(savedInstanceState != null) {
			ArrayList<MyFollow> tempList = savedInstanceState.getParcelableArrayList(SAVE_FOLLOWLIST);
			mMyFollowList.addAll(tempList);
			
			bindAdapter(mMyFollowList);
		} else {
			Handler ha = new Handler();
			ha.post(new Runnable() {
				@Override
				public void run() {
					new FollowAsyncTask().execute();	
				}
			});
		}

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mFirstPos = firstVisibleItem;
			}
		});

		mListView.setOnTouchListener(new View.OnTouchListener() {
			private float downX, downY, upX, upY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float deltaY;

				if(!MyFringe_MyProfileFragment.isBottomScrollFlag) {//상위 스크롤이 활성화되어 있으면 상위 스크롤의 터치 가로채기를 허용함.
					getParentScrollView().requestDisallowInterceptTouchEvent(false);
					return false;
				}

				// When the list has no children, mFirstTop stays 0. Together with mFirstPos of 0,
				// an empty list then counts as scrolled to the top.
				View vFirst = mListView.getChildAt(0);
				mFirstTop = 0;
				if (vFirst != null) {
					mFirstTop = vFirst.getTop();
				}

				Utils.Log("mFirstPos = " + mFirstPos + " , mFirstTop = " + mFirstTop);

				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					// Each gesture starts with the list owning the touch. Moves may later hand the
					// gesture back to the parent.
					getParentScrollView().requestDisallowInterceptTouchEvent(true);
					Utils.Log("ACTION_DOWN!");
					downX = event.getX();
					downY = event.getY();
				} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
					Utils.Log("ACTION_MOVE!");
					upX = event.getX();
					upY = event.getY();

					// downY minus the current Y gives the drag direction. For example, downY 100
					// and current Y 140 gives -40, meaning the finger moved down, so
					// onTopToBottomSwipe runs.
					deltaY = downY - upY;

					// swipe detection //위아래 스크롤을 잡아주는 부분.
					if (Math.abs(deltaY) > MIN_DISTANCE) {
						// 아래로 드래그
						if (deltaY < 0) {
							onTopToBottomSwipe();
						}
						// 위로 드래그
						if (deltaY > 0) {
							onBottomToTopSwipe();
						}
					}
				}

				// Returning false lets the ListView still handle the event and scroll itself.
				return false;
			}
		});
	}

	public void onTopToBottomSwipe(){
		// The parent may intercept only when the first row is position 0 and its top is not above
		// the list edge. A downward drag at the top of the list therefore scrolls the parent
		// instead.
		if(mFirstPos == 0 && mFirstTop >= 0) {
			getParentScrollView().requestDisallowInterceptTouchEvent(false);
		} else {
			getParentScrollView().requestDisallowInterceptTouchEvent(true);
		}
	}

	public void onBottomToTopSwipe(){
		getParentScrollView().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(SAVE_FOLLOWLIST, mMyFollowList);
		outState.putString(SAVE_DIRECT, direct);
		outState.putString(SAVE_USERMID, usermid);
	}

	private void bindAdapter(final ArrayList<MyFollow> mMyFollowList) {
		// An empty list creates no adapter and leaves any existing one in place. This is why the
		// refresh task clears the adapter itself when the result is empty.
		if(mMyFollowList.size() != 0) {
			CounterStatistics.serverUpdateCounter(getSupportActivity());
			adapter = new MyFringe_FollowAdapter(getSupportActivity(), cm.getmUserInfo().mid, mMyFollowList, mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels, visibilityFollowBtn);

			adapter.setDataChangeListener(new MyFringe_FollowAdapter.DataChangeListener() {
				@Override
				public void removeFollower() {
					try {
						if(getTabtextcount2() != null) {
							TextView tv_count = getTabtextcount2();
							// A count that does not parse as an integer throws
							// NumberFormatException, which is caught below, and the text is left
							// unchanged. The count never goes below zero: "5" becomes "4", while
							// "0" stays "0".
							int count = Integer.parseInt(tv_count.getText().toString());

							if(count > 0) {
								count--;
							}

							tv_count.setText(String.valueOf(count));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void addFollowing() {
					try {
						if(getTabtextcount3() != null) {
							TextView tv_count = getTabtextcount3();
							// The following count on tab 3 is incremented with no upper check. For
							// example, "7" becomes "8".
							int count = Integer.parseInt(tv_count.getText().toString());
							count++;

							tv_count.setText(String.valueOf(count));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void removeFollowing() {
					try {
						if(getTabtextcount3() != null) {
							TextView tv_count = getTabtextcount3();
							int count = Integer.parseInt(tv_count.getText().toString());

							if(count > 0) {
								count--;
							}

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

	private class FollowRefreshAsyncTask extends AsyncTask<String, Void, Void> {
		private ArrayList<MyFollow> tempList;
		MyFringeFollowXMLHandler handler;

		private WebProgressDialog wd;

		@Override
		protected void onPreExecute() {
			wd = WebProgressDialog.show(getSupportActivity(), "", "", true, true, null);
			wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(true) means onPostExecute will not run for this task. The cancelled
					// dialog closes itself.
					FollowRefreshAsyncTask.this.cancel(true);
				}
			});
		}

		@Override
		protected Void doInBackground(String... params) {
			// The result is only stored here. All view work waits for onPostExecute on the main
			// thread.
			handler = cm.getMyFringeFollowThumbnailListFromServer(usermid, direct);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(handler != null) {
				tempList = handler.getmMyFollowList();

				// A refresh replaces the list, as the first load below also does.
				mMyFollowList.clear();
				mMyFollowList.addAll(tempList);

				bindAdapter(mMyFollowList);
				// Clearing the adapter hides rows that a previous bind left behind, since
				// bindAdapter does nothing for an empty list.
				if (mMyFollowList.isEmpty()) {
					mListView.setAdapter(null);
				}
			} else {
				// A null handler means the fetch failed. The toast distinguishes having no network
				// from a server failure.
				if(!NetworkCheck.IsNetworkAvailable(getSupportActivity()))
					Toast.makeText(getSupportActivity(), getString(R.string.text_NetworkFailed), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(getSupportActivity(), getString(R.string.text_Write_ServerFailed_RESP_004), Toast.LENGTH_SHORT).show();
			}

			wd.dismiss();
		}
	}

	private class FollowAsyncTask extends AsyncTask<Void, Void, Void> {
		ArrayList<MyFollow> tempList;
		MyFringeFollowXMLHandler handler;
		
		private WebProgressDialog wd;

		@Override
		protected void onPreExecute() {
			wd = WebProgressDialog.show(getSupportActivity(), "", "", true, true, null);
			wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					FollowAsyncTask.this.cancel(true);
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			handler = cm.getMyFringeFollowThumbnailListFromServer(usermid, direct);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(handler != null) {
				tempList = handler.getmMyFollowList();
				mMyFollowList.clear();
				mMyFollowList.addAll(tempList);
				bindAdapter(mMyFollowList);

				// For "TO", tab 3 shows the sum of the cross and to counts. For example, a cross
				// count of 2 and a to count of 5 shows "7". For "FROM", tab 2 shows the from
				// count. Any other direction updates no count.
				if(direct.equals("TO")) {
					TextView tv_count = getTabtextcount3();
					if(tv_count != null){
						int count = handler.getmCrossCount()+handler.getmToCount();
						tv_count.setText(String.valueOf(count));	
					}
				} else if(direct.equals("FROM")) {
					TextView tv_count = getTabtextcount2();
					if(tv_count != null){
						int count = handler.getmFromCount();
						tv_count.setText(String.valueOf(count));
					}
				}
			} else {
				if(!NetworkCheck.IsNetworkAvailable(getSupportActivity()))
					Toast.makeText(getSupportActivity(), getString(R.string.text_NetworkFailed), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(getSupportActivity(), getString(R.string.text_Write_ServerFailed_RESP_004), Toast.LENGTH_SHORT).show();
			}
			wd.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Releasing and nulling the adapter here means onConfigurationChanged skips notifying it,
		// and the next bindAdapter builds a new one for the recreated view.
		if(adapter != null) {
			adapter.recycle();
			adapter = null;
		}
	}
}
