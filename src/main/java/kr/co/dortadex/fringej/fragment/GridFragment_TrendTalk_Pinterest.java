/*
 * Shows TrendTalk cards in a pull-to-refresh grid, loading them through the shared ContentManager
 * singleton and toggling a card's scrap state over HTTP. onActivityCreated sets up the action bar,
 * reads the display size and obtains cm, then posts the first load with a progress dialog. Pulling
 * down reloads page "1" without a dialog, and reaching the last item loads the page held in
 * cm.mCurrentPageforTrendTalk. Both loaders read cm's shared list and hand it to bindAdapter,
 * which builds the adapter once. Tapping a card opens the detail activity for a result, and the
 * returned position scrolls the grid.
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
import kr.co.dortadex.fringej.ImageDetailActivity_TrendTalk;
import kr.co.dortadex.fringej.MainActivity;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.adapter.ThumbnailGridAdapter_TrendTalk;
import kr.co.dortadex.fringej.model.TrendTalk;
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

@SuppressWarnings("unused")
public class GridFragment_TrendTalk_Pinterest extends Fragment {
	private static final String TAG = "ThumbnailGridFragment";

	/**
	 * Category code sent as the CATE parameter in both scrap URLs built by scrapupdate.
	 */
	private static final String CATE = "004";
	/**
	 * Passed to Utils.setToastAnimation together with the scrap icon after a toggle succeeds.
	 */
	private static final int FADE_ANIM_TIME = 800;

	/**
	 * Request code for the detail activity; onActivityResult acts only on this code with
	 * RESULT_OK.
	 */
	private static final int REQUESTCODE_POSITION = 1000;
	private static final int REQUESTCODE_WRITING = 2000;

	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private ThumbnailGridAdapter_TrendTalk mGridAdapter;
	
	/**
	 * Arguments captured in setArguments and forwarded to the detail activity as the "bundle"
	 * extra.
	 */
	private Bundle mBundleData;

	/**
	 * Recomputed in onActivityCreated and onConfigurationChanged; the width and height go to the
	 * adapter for sizing cells.
	 */
	private DisplayMetrics outMetrics;
	private int mDisplayWidth, mDisplayHeight;
	private Toast mToast;

	/**
	 * Counts consecutive failed scrap requests across scrapupdate's recursive retries; reset on
	 * success, when the dialog appears, or when the user retries.
	 */
	private int mServerConnCount;
	
	public String mUrlForm;

	public static final int DATA_INIT = 0;
	public static final int DATA_REFRESH = 1;
	public static final int DATA_MORE = 2;
	
	/**
	 * Shared ContentManager that owns the card list and the page counter; null until
	 * onActivityCreated and again after onDestroy, which both loaders check in onPostExecute.
	 */
	private ContentManager cm;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the adapter makes the next bindAdapter build a new one and attach it to the
		// newly created GridView.
		if (mGridAdapter != null) {
			mGridAdapter.recycle();
			mGridAdapter = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Loaders still running after this see the nulled cm or grid in onPostExecute and only
		// dismiss their dialog.
		mPullRefreshGridView = null;
		mGridView = null;
		outMetrics = null;
		mDisplayWidth = mDisplayHeight = 0;
		
		mUrlForm = null;
		cm = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After rotation the adapter gets the new width and height, and notifyDataSetChanged
		// forces the visible cells to be rebound with them.
		outMetrics = Utils.getDisplayMetrics(getSupportActivity());
		mDisplayWidth = outMetrics.widthPixels;
		mDisplayHeight = outMetrics.heightPixels;

		if (mGridAdapter != null) {
			mGridAdapter.setDisplaySize(mDisplayWidth, mDisplayHeight);
			mGridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.Log("onCreateView");
		View view = inflater.inflate(R.layout.fragment_thumbnail_grid, container,
				false);

		view.findViewById(R.id.include1).setVisibility(View.GONE);
		view.findViewById(R.id.topmove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGridView != null) {
					// Scrolls to the top 100 ms later on the main thread, the same as onTopMove.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							mGridView.setSelection(0);
						}
					}, 100);
				}
			}
		});

		mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
		mPullRefreshGridView.setShowIndicator(false);
		mPullRefreshGridView.setPullToRefreshOverScrollEnabled(false);

		mGridView = mPullRefreshGridView.getRefreshableView();

		// A pull reloads the first page with no progress dialog; onPostExecute clears the pull
		// indicator on both success and failure.
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				new TrendTalkCardAsyncTask(false).execute();
			}
		});
		
		// Each time the last item becomes visible, a page load starts with its own progress
		// dialog.
		mPullRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				new TrendTalkCardMoreAsyncTask().execute();
			}
		});
		

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Utils.Log("onActivityCreated");
		// The action bar is adjusted only under MainActivity; under any other host, only the
		// metrics and loading below run.
		if (getSupportActivity() instanceof MainActivity) {
			MainActivity activity = (MainActivity) getSupportActivity();

			TextView tv_title = activity.getActionBar_TvTitle();
			ImageView iv_writing = activity.getActionBar_IvWriting();
			iv_writing.setVisibility(View.GONE);
			activity.getActionBar_IvLine2().setVisibility(View.GONE);
			activity.getActionBar_Iv_pushhistory().setVisibility(View.GONE);
			activity.getActionBar_mNotificationBadgeTv().setVisibility(View.GONE);
			tv_title.setText(R.string.text_Trend_Talk);

			
		}
		outMetrics = Utils.getDisplayMetrics(getSupportActivity());
		mDisplayWidth = outMetrics.widthPixels;
		mDisplayHeight = outMetrics.heightPixels;
		
		 // cm must be set before any loader runs, because both doInBackground methods read it.
		 cm = ContentManager.getInstance(getSupportActivity());
		
		// Posting defers the first load until onActivityCreated has returned; passing true shows
		// the progress dialog.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				new TrendTalkCardAsyncTask(true).execute();
				
			}
		});
	}
	
	
	/**
	 * Loads the first page; the flag decides whether a cancelable progress dialog is shown and
	 * later dismissed.
	 */
	private class TrendTalkCardAsyncTask extends AsyncTask<Void, Void, ContentManager.ParserResult> {
		
		private WebProgressDialog wd;
		private boolean isProgressVisibiltiy;
		
		public TrendTalkCardAsyncTask(boolean progressVisibility) {
			this.isProgressVisibiltiy = progressVisibility;
		}
		
		/**
		 * The retry button starts a fresh task with the same dialog flag, because an AsyncTask can
		 * execute only once.
		 */
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new TrendTalkCardAsyncTask(isProgressVisibiltiy).execute();
			}
		};
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling the dialog cancels the task, so onCancelled runs instead of onPostExecute
			// and dismisses the dialog.
			if (isProgressVisibiltiy) {
				wd = WebProgressDialog.show(getSupportActivity(), "", "", true, true, null);
				wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							TrendTalkCardAsyncTask.this.cancel(true);
						}
				});
			}
		}

		@Override
		protected ContentManager.ParserResult doInBackground(Void... params) {
			// Always asks for page "1"; on success the cards are read back from
			// cm.getmSharedTrendTalkList(), not from the returned ParserResult.
			return cm.getTrendTalkFromServer(getSupportActivity(), "1");
		}

		@Override
		protected void onPostExecute(ContentManager.ParserResult result) {
			super.onPostExecute(result);
			
			// The fragment was destroyed while loading, so only the dialog is cleaned up.
			if (cm == null || mPullRefreshGridView == null) {
				if (isProgressVisibiltiy) wd.dismiss();
				return;
			}
			
			// Only the exact string "success" binds data; "server_failed" and "network_failed"
			// pick the dialog text, and any other message leaves text_resource at 0.
			String message = ContentManager.ServerResponseMessage(getSupportActivity(), result);
			
			if (!TextUtils.isEmpty(message) && "success".equals(message)) {
				bindAdapter(cm.getmSharedTrendTalkList());
			} else {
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
			}
			
			if(mPullRefreshGridView.isRefreshing()) {
				mPullRefreshGridView.onRefreshComplete();
			}
			
			// Cleared after every first-page load, whatever its outcome; the page loader never
			// touches this flag.
			cm.isRefreshCategory = false;
			
			if (isProgressVisibiltiy) wd.dismiss();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (isProgressVisibiltiy) wd.dismiss();
		}
		
	}
	
	/**
	 * Loads the next page; it always shows a progress dialog, and its retry button starts another
	 * page load.
	 */
	private class TrendTalkCardMoreAsyncTask extends AsyncTask<Void, Void, ContentManager.ParserResult> {
		
		private WebProgressDialog wd;
		
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new TrendTalkCardMoreAsyncTask().execute();
			}
		};
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			wd = WebProgressDialog.show(getSupportActivity(), "", "", true, true, null);
				wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling also stops the pull indicator, because onCancelled only
						// dismisses the dialog.
						TrendTalkCardMoreAsyncTask.this.cancel(true);
						
						if(mPullRefreshGridView.isRefreshing()) {
							mPullRefreshGridView.onRefreshComplete();
						}
					}
			});
		}

		@Override
		protected ContentManager.ParserResult doInBackground(Void... params) {
			
			// The page number comes from cm.mCurrentPageforTrendTalk, which this class only reads.
			return cm.getTrendTalkFromServer(getSupportActivity(), String.valueOf(cm.mCurrentPageforTrendTalk));
			
		}

		@Override
		protected void onPostExecute(ContentManager.ParserResult result) {
			super.onPostExecute(result);
			if (cm == null || mPullRefreshGridView == null) {
				wd.dismiss();
				return;
			}
			
			String message = ContentManager.ServerResponseMessage(getSupportActivity(), result);
			
			// Same handling as the first-page loader, with the two failure checks in the opposite
			// order.
			if (!TextUtils.isEmpty(message) && "success".equals(message)) {
				
				bindAdapter(cm.getmSharedTrendTalkList());
				
			} else {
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
			}
			
			if(mPullRefreshGridView.isRefreshing()) {
				mPullRefreshGridView.onRefreshComplete();
			}

			wd.dismiss();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			wd.dismiss();
		}
		
	}

	/**
	 * Only logs; no state is saved, so a recreated fragment reloads from the server.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Utils.Log("onSaveInstanceState");
	}

	@Override
	public void setArguments(Bundle args) {
		// Keeping the bundle here makes it available to the tap listener without calling
		// getArguments.
		super.setArguments(args);
		mBundleData = args;
	}

	/**
	 * Creates the adapter and tap listener on the first call; later calls ignore data and only
	 * notify, so new cards appear only if the list first passed in reflects cm's changes.
	 */
	private void bindAdapter(List<TrendTalk> data) {
		if (mGridAdapter == null) {
			
			mGridAdapter = new ThumbnailGridAdapter_TrendTalk(getSupportActivity(), data,
					mDisplayWidth, mDisplayHeight);
			
			mGridAdapter.setOnTapListener(new TapGestureListener.OnTapListener() {
				@Override
				public void onSingleTap(View animationView, int position, View iv_scrap_jmarker) {
						// Opens the detail screen with the tapped position as "extra_image" plus
						// the fragment arguments; its result comes back to onActivityResult under
						// REQUESTCODE_POSITION.
						Intent i = new Intent(getSupportActivity(),
								ImageDetailActivity_TrendTalk.class);
						i.putExtra("extra_image", position);
						i.putExtra("bundle", mBundleData);
						startActivityForResult(i, REQUESTCODE_POSITION);
						getSupportActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}

				@Override
				public void onDoubleTap(View animationView, int position, View iv_scrap_jmarker) {
					// 더블탭 액션 미구현
				}
			});
			mGridView.setAdapter(mGridAdapter);
		} else {
			mGridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Toggles the scrap state of the card at adapter position id; a card whose idx is -1 sends no
	 * request.
	 */
	private void scrapupdate(final int id, final View animationView) {
		UserInfo userInfo = UserSession.restore(getSupportActivity());
		final TrendTalk data = ((TrendTalk) mGridAdapter.getItem(id));
		int idx = data.idx;
		if (idx != -1) {
			String mid = userInfo.mid;
			String cid = String.valueOf(idx);

			String url;
			// An already scrapped card sends DROP_SCRAP, and any other card sends INS_SCRAP, both
			// with the member id from the restored session.
			if (data.scrapped) {
				url = String
						.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=DROP_SCRAP&CATE=%s&MID=%s&CID=%s",
								CATE, mid, cid);
				Utils.Log("UNSCRAP_UPDATE_URL = " + url);
			} else {
				url = String
						.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=INS_SCRAP&CATE=%s&MID=%s&CID=%s",
								CATE, mid, cid);
				Utils.Log("SCRAP_UPDATE_URL = " + url);
			}
			RequestAsyncTask scrapupdate = new RequestAsyncTask(getSupportActivity(),
					new RequestAsyncTask.PostexcuteListener() {
				// After the failure dialog, the retry button resets the counter and resends the
				// same toggle.
				private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mServerConnCount = 0;
							scrapupdate(id, animationView);
						}
					};
				@Override
				public void postexcute(String result) {
					Utils.Log("LIKE UPDATE RESP=" + result);
					String message = Utils.ServerResponseToastMessage(getSupportActivity(),
							result);
					// "RESP_003" counts as success: the local flag flips, the card is written back
					// to cm at the same position, and an ImageView icon switches to the matching
					// drawable.
					if (message.equals("RESP_003")) {
						mServerConnCount = 0;
						data.scrapped = !data.scrapped;
						int resourceId;
						if (data.scrapped) {
							resourceId = R.drawable.scrapped_p;
						} else {
							resourceId = R.drawable.scrapped_n;
						}
						
						cm.setmSharedTrendTalk(id, data);
						
						if (animationView instanceof ImageView) {
							ImageView ivImage = (ImageView)animationView;
							ivImage.setImageResource(resourceId);
							Utils.setToastAnimation(ivImage, FADE_ANIM_TIME);
						}
						
					} else {
						// Trace: the first failure sees 0 and retries with 1, failures at 1 and 2
						// retry again, and the fourth failure sees 3, resets it and shows the
						// dialog, so up to four requests go out before the user is asked.
						Utils.Log("mServerConnCount = " + mServerConnCount);
						// retry silently until the third failure, then ask the user
						if (mServerConnCount == 3) {
							mServerConnCount = 0;
							String text_resource = message;
							// When no network is available, the network-failed string replaces the
							// server message.
							if (!NetworkCheck
									.IsNetworkAvailable(getSupportActivity())) {
								text_resource = getSupportActivity().getString(
										R.string.text_NetworkFailed);
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getSupportActivity());
							builder.setPositiveButton(R.string.text_re_request,
									OkListener);
							builder.setNegativeButton(android.R.string.cancel,
									null);
							builder.setMessage(text_resource);
							builder.show();
						} else {
							mServerConnCount = mServerConnCount + 1;
							scrapupdate(id, animationView);
						}
					}
				}

				@Override
				public void onpreexecute() {

				}

				@Override
				public String doinbackground(String result) {
					// Runs HttpConnect.checkServer on the URL passed to execute; its text is the
					// input to postexcute.
					return HttpConnect.checkServer(result);
				}
			});
			scrapupdate.execute(new String[] { url });
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.Log("onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK combined with REQUESTCODE_POSITION does anything; all other pairs fall
		// through to break.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case REQUESTCODE_POSITION:
				if (mGridAdapter != null) {
					mGridAdapter.notifyDataSetChanged();
				// The grid is refreshed first so changes made in the detail screen show, then
				// scrolls to the position it returned 100 ms later.
				if (data != null) {
						Bundle bundle = data.getExtras();
						// Bundle.getInt yields 0 when "position" is absent, so the grid then
						// scrolls to the top.
						final int position = bundle.getInt("position");
						Utils.Log("pos=" + position);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								mGridView.setSelection(position);
							}
						}, 100);
					}
				}
				break;
			default:
				break;
			}
		default:
			break;
		}
	}

	/**
	 * Same delayed scroll to the top as the topmove button; it does nothing before the view exists
	 * or after onDestroy.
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
}
