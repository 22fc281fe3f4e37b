/*
 * Shows interview thumbnails in a pull-to-refresh grid backed by the list that ContentManager
 * shares, and keeps that grid in step with the server. The first load is posted from
 * onActivityCreated with a progress dialog, a pull requests page "1" again without one, and
 * reaching the last item requests the page held in cm.mCurrentPageforInterview. Each load that
 * succeeds ends in bindAdapter, which builds the adapter once over the shared list and afterwards
 * only notifies it. A tap opens the detail activity, and its result scrolls the grid back to the
 * matching item; scrapupdate sends a like request and retries it by itself on failure.
 */
package kr.co.dortadex.fringej.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

import kr.co.dortadex.fringej.ContentManager;
import kr.co.dortadex.fringej.ContentManager.ParserResult;
import kr.co.dortadex.fringej.ImageDetailActivity_Interview;
import kr.co.dortadex.fringej.MainActivity;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.adapter.ThumbnailGridAdapter;
import kr.co.dortadex.fringej.model.Interview;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.tapgesture.TapGestureListener;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.RequestAsyncTask;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.WebProgressDialog;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.TextView;

public class GridFragment_Interview extends Fragment {
	private static final String TAG = GridFragment_Interview.class.getSimpleName();
	/**
	 * Fade time in milliseconds for the image animation shown after a like succeeds.
	 */
	private static final int FADE_ANIM_TIME = 800;

	/**
	 * Request code for the detail activity; onActivityResult only handles results that carry it.
	 */
	private static final int REQUESTCODE_POSITION = 1000;
	/**
	 * Sent as the CATE parameter of the like request URL.
	 */
	private static final String CATE = "012";

	private DisplayMetrics outMetrics; // 사이즈 조절을 위해
	private int mDisplayWidth;
	private int mDisplayHeight;

	private ThumbnailGridAdapter mGridAdapter;
	/**
	 * Kept by setArguments and forwarded unchanged to the detail activity as the "bundle" extra.
	 */
	private Bundle mBundleData; // 다른형제 Fragment와 구분되는 Data
	private GridView mGridView; // 그리드뷰

	/**
	 * Failed like attempts in a row. It is reset to 0 on success, when the dialog appears and when
	 * the user asks to retry.
	 */
	private int mServerConnCount; // 서버 접속시도 회수

	public static final int DATA_INIT = 0;
	public static final int DATA_REFRESH = 1;
	public static final int DATA_MORE = 2;

	public String mUrlForm;

	private PullToRefreshGridView mPullRefreshGridView;
	/**
	 * One Toast is reused, so repeated taps change its text instead of queuing new toasts.
	 */
	private Toast mToast;

	/**
	 * Set in onActivityCreated and cleared in onDestroy; the onPostExecute methods check it for
	 * null so a task that finishes late does no UI work.
	 */
	private ContentManager cm;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter is released and nulled with the view, so the next bindAdapter builds a new
		// one for the new GridView instead of reusing one tied to the old view.
		if (mGridAdapter != null) {
			mGridAdapter.recycle();
			mGridAdapter = null;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mGridView = null;
		outMetrics = null;
		mDisplayWidth = 0;
		mDisplayHeight = 0;
		mUrlForm = null;
		cm = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Display size is read again after a rotation so the adapter can size its cells for the
		// new width and height.
		outMetrics = Utils.getDisplayMetrics(getSupportActivity());
		mDisplayWidth = outMetrics.widthPixels;
		mDisplayHeight = outMetrics.heightPixels;
		if (mGridAdapter != null) {
			mGridAdapter.setDisplaySize(mDisplayWidth, mDisplayHeight);
			mGridAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Utils.Log("onCreateView");

		final View view = inflater.inflate(R.layout.fragment_thumbnail_grid_interview, container, false);

		View movetop = view.findViewById(R.id.topmove);
		movetop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mGridView != null) {
					// Scrolls to the top 100 ms later rather than at once.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							mGridView.setSelection(0);

						}

					}, 100); // 0.1초 딜레이를 준 후 시작

				}

			}
		});

		mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);

		mPullRefreshGridView.setShowIndicator(false); // 옵션
		mPullRefreshGridView.setPullToRefreshOverScrollEnabled(false);

		// The PullToRefresh wrapper holds the real GridView, which gets the adapter and selection
		// calls.
		mGridView = (GridView) mPullRefreshGridView.getRefreshableView();

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// 서버에서 초기화된 데이터를 받아오는 역활
				new InterviewAsyncTask(false).execute();

			}
		});

		// Getting endless loading callbacks
		mPullRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Each time the last item shows, a new task starts and asks for the next page; the
				// wrapper's refresh state is cleared in onPostExecute.
				new InterviewMoreAsyncTask().execute();
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Utils.Log("onActivityCreated");

		if (getSupportActivity() instanceof MainActivity) {
			MainActivity activity = (MainActivity) getSupportActivity();

			TextView tv_title = activity.getActionBar_TvTitle();
			ImageView iv_writing = activity.getActionBar_IvWriting();

			iv_writing.setVisibility(View.GONE);
			activity.getActionBar_IvLine2().setVisibility(View.GONE);
			activity.getActionBar_Iv_pushhistory().setVisibility(View.GONE);
			activity.getActionBar_mNotificationBadgeTv().setVisibility(View.GONE);

			tv_title.setText(R.string.text_interview);
		}

		outMetrics = Utils.getDisplayMetrics(getSupportActivity());
		mDisplayWidth = outMetrics.widthPixels;
		mDisplayHeight = outMetrics.heightPixels;

		cm = ContentManager.getInstance(getSupportActivity());

		// Posting defers the first load until the current main-thread message has finished, so it
		// starts after onActivityCreated returns.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				new InterviewAsyncTask(true).execute();
			}
		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Utils.Log("onSaveInstanceState");

	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Keeps the arguments so they can be passed on when an item is opened.
		mBundleData = args;
	}

	/**
	 * Loads the first page of interviews; the flag decides whether a cancelable progress dialog is
	 * shown. wd stays null when the flag is false, so every dismiss is guarded by the same flag.
	 */
	private class InterviewAsyncTask extends AsyncTask<Void, Void, ParserResult> {
		private WebProgressDialog wd;
		private boolean isProgressVisibiltiy;

		public InterviewAsyncTask(boolean isProgressVisibiltiy) {
			this.isProgressVisibiltiy = isProgressVisibiltiy;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (isProgressVisibiltiy) {
				wd = WebProgressDialog.show(getSupportActivity(), "", "", true, true, null);
				wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog cancels the task, and AsyncTask then calls
						// onCancelled instead of onPostExecute.
						InterviewAsyncTask.this.cancel(true);
					}
				});
			}
		}

		@Override
		protected ParserResult doInBackground(Void... params) {
			// Runs off the main thread and always asks for page "1", so both the first load and a
			// pull-to-refresh start from the top.
			return cm.getInterviewFromServer(getSupportActivity(), "1");
		}

		@Override
		protected void onPostExecute(ParserResult result) {
			super.onPostExecute(result);

			// The fragment may have been detached or destroyed while the request ran, so only the
			// dialog is closed and the result is dropped.
			if (getSupportActivity() == null || cm == null) {
				if (isProgressVisibiltiy) {
					wd.dismiss();
				}
				return;
			}

			String message = ContentManager.ServerResponseMessage(getSupportActivity(), result);

			// On "success" the shared list in ContentManager has the new data, and the grid is
			// rebound to that list rather than to the result object.
			if (!TextUtils.isEmpty(message) && "success".equals(message)) {
				bindAdapter(cm.getmSharedInterviewList());
			}

			else {
				int text_resource = 0;
				// Maps the failure message to a string resource for the retry dialog.
				if ("network_failed".equals(message)) {
					text_resource = R.string.text_NetworkFailed;
				}

				else if ("server_failed".equals(message)) {
					text_resource = R.string.text_ServerFailed;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActivity());
				builder.setPositiveButton(R.string.text_re_request, onClickListener);
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.setMessage(text_resource);
				builder.show();
			}

			// Ends the pull indicator whether the load worked or failed, so the grid does not stay
			// in its refreshing state.
			if (mPullRefreshGridView.isRefreshing()) {
				mPullRefreshGridView.onRefreshComplete();
			}

			if (isProgressVisibiltiy) {
				wd.dismiss();
			}
		}

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An AsyncTask instance runs only once, so a retry builds a new task with the same
				// dialog flag.
				new InterviewAsyncTask(isProgressVisibiltiy).execute();
			}
		};

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (isProgressVisibiltiy) {
				wd.dismiss();
			}
		}

	}

	/**
	 * The data parameter is not read; the adapter is built over cm.getmSharedInterviewList().
	 * Because the adapter holds that same list, later loads only need notifyDataSetChanged.
	 */
	private void bindAdapter(final List<Interview> data) {

		if (mGridAdapter == null) {

			mGridAdapter = new ThumbnailGridAdapter<Interview>(getSupportActivity(), cm.getmSharedInterviewList(), mDisplayWidth, mDisplayHeight);
			mGridAdapter.setImageScrop(false);

			mGridAdapter.setOnTapListener(new TapGestureListener.OnTapListener() {
				@Override
				public void onSingleTap(View animationView, int position, View iv_scrap_jmarker) {

					Intent i = new Intent(getSupportActivity(), ImageDetailActivity_Interview.class);
					i.putExtra("extra_image", position);
					i.putExtra("bundle", mBundleData);
					// The detail activity gets the tapped position; on RESULT_OK it returns
					// "interview_idx", which onActivityResult uses to find the item again.
					startActivityForResult(i, REQUESTCODE_POSITION);
					getSupportActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

				}

				@Override
				public void onDoubleTap(View animationView, int position, View iv_scrap_jmarker) {
				}

			});

			mGridView.setAdapter(mGridAdapter);

		} else {
			mGridAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 좋아요 요청을 서버에 보내고 결과를 목록에 반영 (실패 시 재시도)
	 */
	private void scrapupdate(final int id, final View animationView, final View iv_scrap_jmarker) {
		UserInfo userInfo = UserSession.restore(getSupportActivity());
		// id is the adapter position and is later used to write the updated item back into the
		// shared list.
		final Interview data = (Interview) mGridAdapter.getItem(id);

		// An item whose street_idx is -1 gets no response at all; an item posted by the current
		// user only gets a toast.
		if (data.street_idx != -1) {
			if (data.mid.equals(userInfo.mid)) {

				if (mToast == null) {
					mToast = Toast.makeText(getSupportActivity(), R.string.text_not_scrap_mymid, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(R.string.text_not_scrap_mymid);
				}
				mToast.show();

			} else {
				String mid = userInfo.mid;
				String cid = String.valueOf(data.street_idx);

				// parti == 1 marks an item the user has already liked, so no request is sent.
				if (data.parti == 1) {
					if (mToast == null) {
						mToast = Toast.makeText(getSupportActivity(), R.string.text_not_like_mymid, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.text_not_like_mymid);
					}
					mToast.show();
					return;

				} else {
					// The user's mid and the item's street_idx are placed in the query string as
					// MID and CID.
					final String url = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=INS_LIKE&CATE=%s&MID=%s&CID=%s", CATE, mid, cid);
					Utils.Log("LIKE_UPDATE_URL = " + url);

					RequestAsyncTask task = new RequestAsyncTask(getSupportActivity(), new RequestAsyncTask.PostexcuteListener() {

						@Override
						public void onpreexecute() {

						}

						@Override
						public void postexcute(String result) {
							Utils.Log("LIKE UPDATE RESP=" + result);

							String message = Utils.ServerResponseToastMessage(getSupportActivity(), result);
							// "RESP_003" is the only message treated as success; every other value
							// counts as a failed attempt.
							if (message.equals("RESP_003")) {
								mServerConnCount = 0;

								synchronized (data) {
									// If the reply holds '@', the piece after the first '@' is
									// parsed as the new like count: a reply that splits into
									// "RESP_003" and "12" sets like_cnt to 12. Without '@' the
									// local count goes up by one.
									if (result.contains("@")) {
										String[] count = (String[]) result.split("@"); // 반환된
																						// 좋아요 수
										data.like_cnt = Integer.parseInt(count[1]);

									} else {
										data.like_cnt = data.like_cnt + 1;

									}

									data.parti = 1; // 내가 좋아요 했다고 표시
									int resourceId = R.drawable.scrapped_p;

									Utils.setVisibleAnimation(iv_scrap_jmarker, 500);

									// Writes the changed item back to ContentManager so other
									// screens that use the shared list see the new count.
									cm.setmSharedInterview(id, data);

									if (animationView instanceof ImageView) {
										ImageView ivImage = ((ImageView) animationView);
										ivImage.setImageResource(resourceId);

										Utils.setToastAnimation(ivImage, FADE_ANIM_TIME);

									}
								}

							} else {

								Utils.Log("mServerConnCount = " + mServerConnCount);
								// Retries run with no delay. From 0, three failures raise the
								// count to 3 and each starts a new request; the fourth failure
								// finds 3, resets it and shows the dialog, so four requests are
								// sent before the user is asked.
								if (mServerConnCount == 3) {
									mServerConnCount = 0;
									String text_resource = message;
									// When the device has no network, the dialog shows the
									// network-failure text instead of the server message.
									if (!NetworkCheck.IsNetworkAvailable(getSupportActivity())) {
										text_resource = getSupportActivity().getString(R.string.text_NetworkFailed);
									}

									AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActivity());
									builder.setPositiveButton(R.string.text_re_request, OkListener);
									builder.setNegativeButton(android.R.string.cancel, null);
									builder.setMessage(text_resource);
									builder.show();

								} else {
									mServerConnCount++;

									scrapupdate(id, animationView, iv_scrap_jmarker);

								}

							}

						}

						private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								mServerConnCount = 0;
								// The count was reset above, so the user's retry gets the full
								// cycle of automatic retries again.
								scrapupdate(id, animationView, iv_scrap_jmarker);

							}
						};

						@Override
						public String doinbackground(String result) {
							// Runs in the background with the URL passed to execute.
							return HttpConnect.checkServer(result);
						}

					});

					task.execute(url);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {

		Utils.Log("onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK, such as a back press, change nothing; only an OK result is
		// expected to carry extras.
		if (resultCode != Activity.RESULT_OK) {
			Utils.Log("onActivityResult 1");

			return;

		}

		switch (requestCode) {
			case REQUESTCODE_POSITION:

				if (mGridAdapter != null) {

					Utils.Log("onActivityResult 2");

					// The detail screen may have changed items in the shared list, so the grid is
					// redrawn first.
					mGridAdapter.notifyDataSetChanged();

					final int interview_idx = data.getExtras().getInt("interview_idx");

					// ID값을 받아와서 Gridview의 위치값을 알기 위해

					Handler handler = new Handler();
					// After 100 ms, a linear search finds the first item whose street_idx equals
					// the returned interview_idx and selects that row. If none match, the scroll
					// position stays as it is.
					handler.postDelayed(new Runnable() {
						public void run() {

							for (int i = 0; i < cm.getmSharedInterviewList().size(); i++) {
								int s_idx = ((Interview) cm.getmSharedInterviewList().get(i)).street_idx;
								Utils.Log("onActivityResult 3");

								if (s_idx == interview_idx) {
									mGridView.setSelection(i);
									Utils.Log("onActivityResult 4");
									break;
								}

							}

						}

					}, 100); // 0.1초 딜레이를 준 후 시작

				}

				break;

		}

	}

	/**
	 * Same 100 ms delayed scroll to the top as the click listener set up in onCreateView.
	 */
	public void onTopMove(View v) {
		if (mGridView != null) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					mGridView.setSelection(0);

				}

			}, 100); // 0.1초 딜레이를 준 후 시작

		}

	}

	/**
	 * Loads the next page given by cm.mCurrentPageforInterview and always shows a cancelable
	 * progress dialog. On success the shared list holds the combined data and the grid is rebound.
	 */
	private class InterviewMoreAsyncTask extends AsyncTask<Void, Void, ParserResult> {
		private WebProgressDialog wd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			wd = WebProgressDialog.show(getSupportActivity(), "", "", true, true, null);
			wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling also ends any pull-to-refresh indicator, since onPostExecute will
					// not run to end it.
					InterviewMoreAsyncTask.this.cancel(true);

					if (mPullRefreshGridView.isRefreshing()) {
						mPullRefreshGridView.onRefreshComplete();
					}
				}
			});
		}

		@Override
		protected ParserResult doInBackground(Void... params) {
			return cm.getInterviewFromServer(getSupportActivity(), String.valueOf(cm.mCurrentPageforInterview));
		}

		@Override
		protected void onPostExecute(ParserResult result) {
			super.onPostExecute(result);
			// Same guard as the first-page task: if the fragment is gone, the dialog is closed and
			// the result is ignored.
			if (getSupportActivity() == null || cm == null) {
				wd.dismiss();
				return;
			}

			String message = ContentManager.ServerResponseMessage(getSupportActivity(), result);

			if (!TextUtils.isEmpty(message) && "success".equals(message)) {
				bindAdapter(cm.getmSharedInterviewList());
			}

			else {
				int text_resource = 0;
				if ("server_failed".equals(message)) {
					text_resource = R.string.text_ServerFailed;
				}

				else if ("network_failed".equals(message)) {
					text_resource = R.string.text_NetworkFailed;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActivity());
				builder.setPositiveButton(R.string.text_re_request, onClickListener);
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.setMessage(text_resource);
				builder.show();
			}

			if (mPullRefreshGridView.isRefreshing()) {
				mPullRefreshGridView.onRefreshComplete();
			}

			wd.dismiss();
		}

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A retry needs a new task instance and asks for whatever page ContentManager
				// holds at that moment.
				new InterviewMoreAsyncTask().execute();
			}
		};

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled task never reaches onPostExecute, so the dialog is closed here.
			wd.dismiss();

		}

	}
}
