/*
 * Shows a pull-to-refresh grid of best street-style cards, all held in ContentManager's shared
 * best list. On start and on a pull-down, page "1" is fetched; when the last item comes into view,
 * the page in cm.mCurrentPageforStreetBest is fetched. Both async tasks go through
 * cm.getStreetBestFromServer and then bindAdapter. bindAdapter creates the adapter once over that
 * shared list and afterwards only notifies it. A single tap opens the detail screen, and its
 * result scrolls the grid back to the returned card; a double tap toggles a scrap on the server.
 * setArguments expects a non-null bundle and must come before onCreateView, which reads isIntro.
 */
package kr.co.dortadex.fringej.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import kr.co.dortadex.fringej.ImageDetailActivity_StreetBest;
import kr.co.dortadex.fringej.LoginActivity;
import kr.co.dortadex.fringej.MainActivity;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.adapter.ThumbnailGridAdapter;
import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.model.Street;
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

/**
 * 메인>STREET STYLE>BEST STREET STYLE 카드이미지 프래그먼트 입니다.
 * 
 */
public class GridFragment_StreetBest extends Fragment {
	private static final String TAG = GridFragment_StreetBest.class.getSimpleName();
	/**
	 * Duration passed to Utils.setToastAnimation on the scrap icon after the server confirms a
	 * scrap change.
	 */
	private static final int FADE_ANIM_TIME = 800;
	/**
	 * Request code for the detail activity; onActivityResult reacts only to this code with
	 * RESULT_OK.
	 */
	private static final int REQUESTCODE_POSITION = 1000;
	private static final int REQUESTCODE_WRITING = 2000;
	/**
	 * Category value sent as CATE in every scrap and unscrap request.
	 */
	private static final String CATE = "001";

	private GridView mGridView;
	private PullToRefreshGridView mPullRefreshGridView;
	public String mUrlForm;
	private DisplayMetrics outMetrics;
	private int mDisplayWidth, mDisplayHeight;
	private ThumbnailGridAdapter<Street> mGridAdapter;
	/**
	 * The bundle given to setArguments, forwarded unchanged to the detail activity as the "bundle"
	 * extra.
	 */
	private Bundle mBundleData;
	private Toast mToast;
	private ContentManager cm;
	/**
	 * Counts consecutive failed scrap requests and is shared by every scrapupdate call. It is
	 * reset on success, when the retry dialog appears, and when the user taps retry.
	 */
	private int mServerConnCount;
	/**
	 * Read from the "intro" argument; when true, the best-dresser banner is hidden and the
	 * adapter's best border color change stays off.
	 */
	private boolean isIntro;
	private ImageView best_dresser;

	public static final int DATA_INIT = 0;
	public static final int DATA_REFRESH = 1;
	public static final int DATA_MORE = 2;

	public GridFragment_StreetBest() {}

	@Override
	public void onDestroyView() {
		// Dropping the adapter here matters when the view is rebuilt later. bindAdapter then sees
		// null and attaches a fresh adapter to the new GridView, instead of only notifying one
		// bound to the old view.
		super.onDestroyView();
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
		// With cm cleared, any task finishing after destruction returns early in onPostExecute via
		// its cm == null check.
		cm = null;
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Display size is re-read after a rotation so the adapter can resize its cells and redraw.
		outMetrics = Utils.getDisplayMetrics(getSupportActivity());
		mDisplayWidth = outMetrics.widthPixels;
		mDisplayHeight = outMetrics.heightPixels;
		if (mGridAdapter != null) {
			mGridAdapter.setDisplaySize(mDisplayWidth, mDisplayHeight);
			mGridAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Utils.Log("onCreateView");
		View view = inflater.inflate(R.layout.fragment_thumbnail_grid_street, container, false);

		if (isIntro) {
			view.findViewById(R.id.layout_bestdresser).setVisibility(View.GONE);
		}
		view.findViewById(R.id.topmove).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mGridView != null) {
					// The scroll to the first item runs 100 ms later on a new Handler rather than
					// inside the click.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mGridView.setSelection(0);
						}
					}, 100);
				}
			}
		});

		best_dresser = (ImageView) view.findViewById(R.id.best_dresser);
		best_dresser.setImageResource(R.drawable.st_fashion_go);

		mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
		// The library's refresh indicator and overscroll pull are turned off.
		mPullRefreshGridView.setShowIndicator(false);
		mPullRefreshGridView.setPullToRefreshOverScrollEnabled(false);
		mGridView = mPullRefreshGridView.getRefreshableView();

		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// A pull-down reloads page "1" without the progress dialog, since the pull header
				// already shows progress.
				new StreetBestCardAsyncTask(false).execute();
			}
		});

		mPullRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Each time the last item becomes visible, a new load-more task starts, and it
				// always shows a progress dialog.
				new StreetBestCardMoreAsyncTask().execute();
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Utils.Log("onActivityCreated");

		// The action bar is adjusted only when the host is MainActivity: the writing, line,
		// push-history and badge views are hidden and the title is set.
		if (getSupportActivity() instanceof MainActivity) {
			MainActivity activity = (MainActivity) getSupportActivity();
			TextView tv_title = activity.getActionBar_TvTitle();
			ImageView iv_writing = activity.getActionBar_IvWriting();
			iv_writing.setVisibility(View.GONE);
			activity.getActionBar_IvLine2().setVisibility(View.GONE);
			activity.getActionBar_Iv_pushhistory().setVisibility(View.GONE);
			activity.getActionBar_mNotificationBadgeTv().setVisibility(View.GONE);
			tv_title.setText("BEST STREETFASHION");
		}

		// Display size must be known before the first bindAdapter, which passes it to the adapter.
		outMetrics = Utils.getDisplayMetrics(getSupportActivity());
		mDisplayWidth = outMetrics.widthPixels;
		mDisplayHeight = outMetrics.heightPixels;

		// cm must be set before the first task runs, because doInBackground calls it.
		cm = ContentManager.getInstance(getSupportActivity());

		best_dresser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getFragmentManager();

				// Pops the whole back stack, flushing pending transactions after each pop. The
				// replacement below therefore lands on an empty stack.
				while (fm.popBackStackImmediate()) {
					fm.executePendingTransactions();
				}

				// 트랜잭션 시작
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.best_push_right_out, R.anim.best_push_right_in);
				// The street grid replaces this fragment without being added to the back stack,
				// and executePendingTransactions applies it at once.
				ft.replace(R.id.content, new GridFragment_Street());
				ft.commit();
				fm.executePendingTransactions();
			}
		});

		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// The first load is posted to the main thread so it starts after onActivityCreated
				// returns. It shows the progress dialog.
				new StreetBestCardAsyncTask(true).execute();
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
		mBundleData = args;
		isIntro = args.getBoolean("intro", false);
	}

	/**
	 * Every successful load reports a JCARD counter update. The adapter is always built over
	 * cm.getmSharedStreetBestList(), so changes the tasks make to that list reach the grid through
	 * notifyDataSetChanged alone.
	 */
	private void bindAdapter(List<Street> data) {
		CounterStatistics.serverUpdateCounterStatistics(getSupportActivity(), CounterStatistics.Status.JCARD);
		if (mGridAdapter == null) {
			mGridAdapter = new ThumbnailGridAdapter<Street>(getSupportActivity(), cm.getmSharedStreetBestList(),
					mDisplayWidth, mDisplayHeight);
			mGridAdapter.setImageCrop(false);
			if (!isIntro)
				mGridAdapter.setBestBorderColorChange(true);

			mGridAdapter.setOnTapListener(new TapGestureListener.OnTapListener() {
				@Override
				public void onSingleTap(View animationView, int position, View iv_scrap_jmarker) {
					Intent i = new Intent(getSupportActivity(), ImageDetailActivity_StreetBest.class);
					i.putExtra("extra_image", position);
					i.putExtra("bundle", mBundleData);
					startActivityForResult(i, REQUESTCODE_POSITION);
					getSupportActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}

				@Override
				public void onDoubleTap(View animationView, int position, View iv_scrap_jmarker) {
					UserInfo userInfo = UserSession.restore(getSupportActivity());
					// A null email in the restored session means no login, so a double tap opens
					// the login screen instead of scrapping.
					if (userInfo.email == null) {
						Utils.getStartActivity(getSupportActivity(), LoginActivity.class, false);
						getSupportActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
						scrapupdate(position, animationView, iv_scrap_jmarker);
					}
				}
			});
			mGridView.setAdapter(mGridAdapter);
		} else {
			mGridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * id is the grid position of the tapped card. Cards whose street_idx is -1 are ignored, and
	 * cards owned by the current user only get a toast. Otherwise the request toggles the scrap:
	 * DROP_SCRAP when the card is already scrapped, INS_SCRAP when not. CID is the card's
	 * street_idx and MID is the user's mid.
	 */
	private void scrapupdate(final int id, final View animationView, final View iv_scrap_jmarker) {
		String request_url = null;
		UserInfo userInfo = UserSession.restore(getSupportActivity());
		final Street data = (Street) mGridAdapter.getItem(id);
		if (data.street_idx != -1) {
			if (data.mid.equals(userInfo.mid)) { // 내카드와 동일할때
				// One Toast is reused, so repeated taps on an own card update a single toast
				// instead of queuing new ones.
				if (mToast == null) {
					mToast = Toast.makeText(getSupportActivity(), R.string.text_not_scrap_mymid, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(R.string.text_not_scrap_mymid);
				}
				mToast.show();
			} else {
				String mMid = userInfo.mid;
				String mCid = String.valueOf(data.street_idx);

				if (data.scrapped) {
					request_url = String.format(
							"http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=DROP_SCRAP&CATE=%s&MID=%s&CID=%s", CATE,
							mMid, mCid);
					Utils.Log("UNSCRAP_UPDATE_URL = " + request_url);
				} else {

					request_url = String.format(
							"http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=INS_SCRAP&CATE=%s&MID=%s&CID=%s", CATE,
							mMid, mCid);
					Utils.Log("SCRAP_UPDATE_URL = " + request_url);
				}
				RequestAsyncTask task = new RequestAsyncTask(getSupportActivity(),
						new RequestAsyncTask.PostexcuteListener() {
							// Retry from the failure dialog restarts the counter and reissues the
							// whole request for the same card and views.
							private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mServerConnCount = 0;
									scrapupdate(id, animationView, iv_scrap_jmarker);
								}
							};

							@Override
							public void postexcute(String result) {
								Utils.Log("LIKE UPDATE RESP=" + result);
								String message = Utils.ServerResponseToastMessage(getSupportActivity(), result);
								// RESP_003 counts as success. The card's local state is flipped,
								// its scrap count moves by one, the marker is shown or hidden, and
								// the card is written back to the shared list at the same
								// position.
								if (message.equals("RESP_003")) {
									mServerConnCount = 0;
									synchronized (data) {

										data.scrapped = !data.scrapped;
										int resourceId;
										if (data.scrapped) {
											data.scrap_count++;
											resourceId = R.drawable.scrapped_p;
											Utils.setVisibleAnimation(iv_scrap_jmarker, 500);
										} else {
											data.scrap_count--;
											resourceId = R.drawable.scrapped_n;
											Utils.setGoneAnimation(iv_scrap_jmarker, 500);
										}
										// Writing back keeps the shared best list, which the
										// adapter and the detail screen read, in step with the new
										// scrap state.
										cm.setmSharedStreetBest(id, data);

										if (animationView instanceof ImageView) {
											ImageView ivImage = (ImageView) animationView;
											ivImage.setImageResource(resourceId);
											Utils.setToastAnimation(ivImage, FADE_ANIM_TIME);
										}
									}
								} else {
									Utils.Log("mServerConnCount = " + mServerConnCount);
									// On failure, the request is retried silently until the
									// counter reaches 3. Trace: the first call fails with 0 and
									// retries with 1, then 2, then 3; the fourth failure shows the
									// dialog. That makes four requests in total.
									if (mServerConnCount == 3) {
										mServerConnCount = 0;
										String text_resource = message;
										// If no network is available, the server message is
										// replaced by the network-failure text.
										if (!NetworkCheck.IsNetworkAvailable(getSupportActivity()))
											text_resource = getSupportActivity().getString(R.string.text_NetworkFailed);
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

							@Override
							public void onpreexecute() {}

							@Override
							public String doinbackground(String result) {
								// Runs the HTTP call on the worker thread with the URL given to
								// task.execute.
								return HttpConnect.checkServer(result);
							}
						});
				task.execute(request_url);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		Utils.Log("onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUESTCODE_POSITION:

					if (mGridAdapter != null) {
						mGridAdapter.notifyDataSetChanged();

						// si_idx is a street_idx, not a position. The shared list is searched
						// linearly for the matching card and the grid scrolls there; if nothing
						// matches, the scroll stays put. The 100 ms delay lets the notified grid
						// relayout first.
						final int si_idx = data.getExtras().getInt("si_idx");
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								for (int i = 0; i < cm.getmSharedStreetBestList().size(); i++) {
									int s_idx = cm.getmSharedStreetBestList().get(i).street_idx;
									if (s_idx == si_idx) {
										mGridView.setSelection(i);
										break;
									}
								}
							}
						}, 100);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Scrolls to the top in the same way as the topmove button set up in onCreateView.
	 */
	public void onTopMove(View v) {
		if (mGridView != null) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mGridView.setSelection(0);
				}
			}, 100);
		}
	}

	/**
	 * Loads page "1". The progress dialog appears only when the flag is true: true for the first
	 * load, false for a pull-to-refresh. Cancelling the dialog cancels the task.
	 */
	private class StreetBestCardAsyncTask extends AsyncTask<Void, Void, ContentManager.ParserResult> {
		private boolean isProgressVisibiltiy;
		private WebProgressDialog wd;
		/**
		 * Retry builds a new task with the same flag, because an AsyncTask instance can only be
		 * executed once.
		 */
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new StreetBestCardAsyncTask(isProgressVisibiltiy).execute();
			}
		};

		public StreetBestCardAsyncTask(boolean isProgressVisibiltiy) {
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
						cancel(true);
					}
				});
			}
		}

		@Override
		protected ContentManager.ParserResult doInBackground(Void... params) {
			return cm.getStreetBestFromServer(getSupportActivity(), "1");
		}

		@Override
		protected void onPostExecute(ContentManager.ParserResult result) {
			super.onPostExecute(result);
			// A null cm means the fragment was destroyed while loading, so only the dialog is
			// dismissed.
			if (cm == null) {
				if (isProgressVisibiltiy)
					wd.dismiss();
				return;
			}
			String message = ContentManager.ServerResponseMessage(getSupportActivity(), result);
			// Any message other than "success" opens a retry dialog; only the network and server
			// failures map to specific texts.
			if (TextUtils.isEmpty(message) || !"success".equals(message)) {
				int text_resource = 0;
				if ("network_failed".equals(message)) {
					text_resource = R.string.text_NetworkFailed;
				} else if ("server_failed".equals(message)) {
					text_resource = R.string.text_ServerFailed;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActivity());
				builder.setPositiveButton(R.string.text_re_request, onClickListener);
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.setMessage(text_resource);
				builder.show();
			} else
				bindAdapter(cm.getmSharedStreetBestList());

			// The pull animation is ended whether the load succeeded or failed.
			if (mPullRefreshGridView.isRefreshing())
				mPullRefreshGridView.onRefreshComplete();

			if (isProgressVisibiltiy)
				wd.dismiss();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (isProgressVisibiltiy)
				wd.dismiss();
		}
	}

	/**
	 * Loads the next page and always shows a progress dialog. Cancelling it also ends any pull
	 * animation still running.
	 */
	private class StreetBestCardMoreAsyncTask extends AsyncTask<Void, Void, ContentManager.ParserResult> {
		private WebProgressDialog wd;
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new StreetBestCardMoreAsyncTask().execute();
			}
		};

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			wd = WebProgressDialog.show(getSupportActivity(), "", "", true, true, null);
			wd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
					if (mPullRefreshGridView.isRefreshing())
						mPullRefreshGridView.onRefreshComplete();
				}
			});
		}

		@Override
		protected ContentManager.ParserResult doInBackground(Void... params) {
			// The page number is read from ContentManager when the task runs, not when it is
			// created.
			return cm.getStreetBestFromServer(getSupportActivity(), String.valueOf(cm.mCurrentPageforStreetBest));
		}

		@Override
		protected void onPostExecute(ContentManager.ParserResult result) {
			super.onPostExecute(result);
			if (cm == null) {
				wd.dismiss();
				return;
			}
			String message = ContentManager.ServerResponseMessage(getSupportActivity(), result);
			// Checks failures in the opposite order to the first-page task, with the same outcome:
			// a retry dialog that starts a new load-more task.
			if (TextUtils.isEmpty(message) || !"success".equals(message)) {
				int text_resource = 0;
				if ("server_failed".equals(message)) {
					text_resource = R.string.text_ServerFailed;
				} else if ("network_failed".equals(message)) {
					text_resource = R.string.text_NetworkFailed;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActivity());
				builder.setPositiveButton(R.string.text_re_request, onClickListener);
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.setMessage(text_resource);
				builder.show();
			} else {
				bindAdapter(cm.getmSharedStreetBestList());
			}

			if (mPullRefreshGridView.isRefreshing())
				mPullRefreshGridView.onRefreshComplete();
			wd.dismiss();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			wd.dismiss();
		}
	}

}
