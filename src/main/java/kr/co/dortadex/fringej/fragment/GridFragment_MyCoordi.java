/*
 * Shows a pull-to-refresh grid of MyCoordi cards that are loaded through the shared ContentManager
 * instance, with three tabs plus a best button that each set cm.mCategory and reload the list.
 * onCreateView wires the views and the refresh and last-item listeners, and onActivityCreated sets
 * up the host action bar, selects the NEW tab and posts the first load. Both AsyncTask subclasses
 * fetch on a background thread, and on success they call bindAdapter, which builds the adapter
 * over cm's shared list or just notifies it. A single tap opens the detail screen and a double tap
 * toggles a scrap through an HTTP request that has a retry counter. State shared across these
 * paths is cm.mCategory, cm.isRefreshCategory, isWritingPosition and mServerConnCount.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

import kr.co.dortadex.fringej.ContentManager;
import kr.co.dortadex.fringej.ImageDetailActivity_MyCoordi;
import kr.co.dortadex.fringej.MainActivity;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.WriteActivity_MyCoordi;
import kr.co.dortadex.fringej.adapter.ThumbnailGridAdapter_MyCoordi;
import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.model.MyCoordi;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.tapgesture.TapGestureListener;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.RequestAsyncTask;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.WebProgressDialog;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.addon.AddonSlider;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

public class GridFragment_MyCoordi extends Fragment {

	private static final String TAG = "ThumbnailGridFragment";

	public static final int DATA_INIT = 0;
	public static final int DATA_REFRESH = 1;
	public static final int DATA_MORE = 2;
	/**
	 * Request codes let onActivityResult tell a return from the detail screen apart from a return
	 * from the writing screen.
	 */
	private static final int REQUESTCODE_POSITION = 1000;
	private static final int REQUESTCODE_WRITING = 2000;

	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private ThumbnailGridAdapter_MyCoordi mGridAdapter;
	private DisplayMetrics outMetrics;
	private int mDisplayWidth;
	private int mDisplayHeight;
	public String mUrlForm;
	/**
	 * Counts consecutive failed scrap responses. It is reset on success, when it reaches 3, and
	 * when the user picks re-request in the dialog.
	 */
	private int mServerConnCount;
	private Bundle mBundleData;
	private LinearLayout linear_tab1;
	private LinearLayout linear_tab2;
	private LinearLayout linear_tab3;
	private TextView tv_tabtext1;
	private TextView tv_tabtext2;
	private TextView tv_tabtext3;
	private ImageView iv_underline1;
	private ImageView iv_underline2;
	private ImageView iv_underline3;
	private RelativeLayout rel_best;
	private ImageView iv_best;
	private ContentManager cm;
	private static final int FADE_ANIM_TIME = 800;
	private Toast mToast;
	/**
	 * Set when the writing screen returns RESULT_OK, so that the next bindAdapter scrolls the grid
	 * to the top. The posted runnable in bindAdapter clears it.
	 */
	private boolean isWritingPosition;

	/**
	 * The adapter is recycled and dropped here, so the next bindAdapter builds a fresh adapter and
	 * attaches it to the newly created GridView.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mGridAdapter != null) {
			mGridAdapter.recycle();
			mGridAdapter = null;
		}
	}

	/**
	 * After these references are cleared, onPostExecute in both tasks sees cm or
	 * mPullRefreshGridView as null and skips all UI work for results that arrive late.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mPullRefreshGridView = null;
		mGridView = null;
		outMetrics = null;
		mDisplayWidth = 0;
		mDisplayHeight = 0;
		mUrlForm = null;
		cm = null;
	}

	/**
	 * Recomputes the screen size in pixels on rotation, because the adapter sizes its cells from
	 * the width and height passed to setDisplaySize.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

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
		View view = inflater.inflate(R.layout.fragment_thumbnail_grid, container, false);
		view.findViewById(R.id.topmove).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mGridView != null) {
					// The jump to the first item is posted with a 100 ms delay rather than run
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
		this.linear_tab1 = ((LinearLayout) view.findViewById(R.id.linear_tab1));
		this.tv_tabtext1 = ((TextView) this.linear_tab1.findViewById(R.id.tv_text));
		this.iv_underline1 = ((ImageView) this.linear_tab1.findViewById(R.id.iv_underline));

		this.linear_tab2 = ((LinearLayout) view.findViewById(R.id.linear_tab2));
		this.tv_tabtext2 = ((TextView) this.linear_tab2.findViewById(R.id.tv_text));
		this.iv_underline2 = ((ImageView) this.linear_tab2.findViewById(R.id.iv_underline));

		this.linear_tab3 = ((LinearLayout) view.findViewById(R.id.linear_tab3));
		this.tv_tabtext3 = ((TextView) this.linear_tab3.findViewById(R.id.tv_text));
		this.iv_underline3 = ((ImageView) this.linear_tab3.findViewById(R.id.iv_underline));

		this.iv_best = ((ImageView) view.findViewById(R.id.iv_best));
		this.rel_best = ((RelativeLayout) view.findViewById(R.id.rel_best));
		// 0 is View.VISIBLE.
		this.rel_best.setVisibility(0);

		// 8 is View.GONE, so the count badges of all three tabs are hidden.
		this.linear_tab1.findViewById(R.id.tv_count).setVisibility(8);
		this.linear_tab2.findViewById(R.id.tv_count).setVisibility(8);
		this.linear_tab3.findViewById(R.id.tv_count).setVisibility(8);

		mPullRefreshGridView = ((PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid));
		mPullRefreshGridView.setShowIndicator(false);
		mPullRefreshGridView.setPullToRefreshOverScrollEnabled(false);
		mGridView = (GridView) mPullRefreshGridView.getRefreshableView();
		// Pull-to-refresh reloads the first page without a progress dialog. onPostExecute ends the
		// refresh animation.
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				new MyCoordiCardAsyncTask(false).execute(new Void[0]);
			}
		});
		// Each time the last item becomes visible, this requests page cm.mCurrentPageforMyCoordi
		// with a progress dialog shown.
		mPullRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				new MyCoordiCardMoreAsyncTask().execute(new Void[0]);

			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Utils.Log("onActivityCreated");
		TextView tv_title;
		ImageView iv_writing;
		// The action bar title and write button are set up only when the host is MainActivity;
		// under any other host the write button gets no listener here.
		if ((getSupportActivity() instanceof MainActivity)) {
			MainActivity activity = (MainActivity) getSupportActivity();
			tv_title = activity.getActionBar_TvTitle();
			iv_writing = activity.getActionBar_IvWriting();
			iv_writing.setImageResource(R.drawable.menu_bar_writing_icon);
			iv_writing.setVisibility(0);
			activity.getActionBar_IvLine2().setVisibility(0);
			activity.getActionBar_Iv_pushhistory().setVisibility(8);
			activity.getActionBar_mNotificationBadgeTv().setVisibility(8);
			tv_title.setText(R.string.text_MyCoordi);
			iv_writing.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closes the slider menu so the content view is showing before the writing
					// screen starts.
					getSupportActivity().<AddonSlider.AddonSliderA>addon(AddonSlider.class)
							.openContentView();
					Intent intent = new Intent();
					intent.setClass(getSupportActivity(), WriteActivity_MyCoordi.class);
					startActivityForResult(intent, REQUESTCODE_WRITING);
					getSupportActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		}

		outMetrics = Utils.getDisplayMetrics(getSupportActivity());
		mDisplayWidth = outMetrics.widthPixels;
		mDisplayHeight = outMetrics.heightPixels;
		// cm is a shared instance. The category is set to NEW to match the first tab, which is
		// highlighted a few lines below.
		cm = ContentManager.getInstance(getSupportActivity());
		cm.mCategory = "NEW";
		this.linear_tab1.setOnClickListener(this.OnTabClickListener);
		this.linear_tab2.setOnClickListener(this.OnTabClickListener);
		this.linear_tab3.setOnClickListener(this.OnTabClickListener);
		this.rel_best.setOnClickListener(this.OnTabClickListener);
		this.tv_tabtext1.setText(getString(R.string.text_new));
		this.tv_tabtext2.setText(getString(R.string.text_hot));
		this.tv_tabtext3.setText(getString(R.string.text_following));
		setTabColorVisible(this.tv_tabtext1, this.iv_underline1);

		// The first load is posted to the main looper, so it runs after this lifecycle callback
		// has returned.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				new MyCoordiCardAsyncTask(true).execute(new Void[0]);
			}
		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Utils.Log("onSaveInstanceState");
	}

	/**
	 * Keeps the arguments so they can be forwarded to the detail screen under the "bundle" extra.
	 */
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		mBundleData = args;
	}

	/**
	 * The adapter is built over cm.getmSharedMyCoordiList() rather than over the parameter. Later
	 * loads that update that shared list therefore only need notifyDataSetChanged. Every call also
	 * reports a YOURCARD counter statistic.
	 */
	private void bindAdapter(List<MyCoordi> data) {
		CounterStatistics.serverUpdateCounterStatistics(getSupportActivity(), CounterStatistics.Status.YOURCARD);
		if (mGridAdapter == null) {

			mGridAdapter = new ThumbnailGridAdapter_MyCoordi(getSupportActivity(), cm.getmSharedMyCoordiList(), mDisplayWidth,
					mDisplayHeight);
			// The id passed to the tap callbacks is used as the adapter position, both for the
			// detail intent and for scrapupdate.
			mGridAdapter.setOnTapListener(new TapGestureListener.OnTapListener() {

				@Override
				public void onSingleTap(View animationView, int id, View iv_scrap_jmarker) {
					Intent i = new Intent(getSupportActivity(), ImageDetailActivity_MyCoordi.class);
					i.putExtra("extra_image", id);
					i.putExtra("bundle", mBundleData);
					startActivityForResult(i, REQUESTCODE_POSITION);
					getSupportActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}

				@Override
				public void onDoubleTap(View animationView, int id, View iv_scrap_jmarker) {
					scrapupdate(id, animationView, iv_scrap_jmarker);
				}
			});

			mGridView.setAdapter(mGridAdapter);
		} else {
			mGridAdapter.notifyDataSetChanged();
			// This check runs before onPostExecute clears cm.isRefreshCategory. A tab switch or a
			// new post therefore still scrolls the grid to the top, and the posted runnable then
			// clears both flags.
			if ((cm.isRefreshCategory) || (this.isWritingPosition)) {
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						mGridView.setSelection(0);
						isWritingPosition = false;
						cm.isRefreshCategory = false;
					}
				});
			}
		}

	}

	/**
	 * Toggles the scrap state of the card at position id. Items with idx -1 are ignored, and the
	 * user's own cards (same mid) only show a toast. The command is DROP_SCRAP when the card is
	 * already scrapped and INS_SCRAP when it is not, always with category "011".
	 */
	private void scrapupdate(final int id, final View animationView, final View iv_scrap_jmarker) {

		UserInfo userInfo = UserSession.restore(getSupportActivity());
		final MyCoordi data = (MyCoordi) mGridAdapter.getItem(id);
		if (data.idx != -1) {
			if (data.mid.equals(userInfo.mid)) {

				// One Toast is reused, so repeated taps replace its text instead of queueing new
				// toasts.
				if (mToast == null) {
					mToast = Toast.makeText(getSupportActivity(), R.string.text_not_scrap_mymid, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(R.string.text_not_scrap_mymid);
				}
				mToast.show();
			} else {

				String mid = userInfo.mid;
				String cid = String.valueOf(data.idx);
				String cate = "011";
				String url = null;
				if (data.scrapped) {
					url = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=DROP_SCRAP&CATE=%s&MID=%s&CID=%s", new Object[] {
							cate, mid, cid });
					Utils.Log("UNSCRAP_UPDATE_URL = " + url);
				} else {
					url = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=INS_SCRAP&CATE=%s&MID=%s&CID=%s", new Object[] {
							cate, mid, cid });
					Utils.Log("SCRAP_UPDATE_URL = " + url);
				}
				RequestAsyncTask task = new RequestAsyncTask(getSupportActivity(), new RequestAsyncTask.PostexcuteListener() {

					// The re-request button resets the failure count and starts a new scrap
					// request for the same card and views.
					private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mServerConnCount = 0;
							scrapupdate(id, animationView, iv_scrap_jmarker);
						}
					};

					@Override
					public void postexcute(String result) {
						int resourceId = 0;
						Utils.Log("LIKE UPDATE RESP=" + result);
						String message = Utils.ServerResponseToastMessage(getSupportActivity(), result);
						// Only "RESP_003" is treated as success. It flips scrapped, changes
						// scrap_count by one (for example, 4 becomes 5 on scrap), writes the item
						// back into cm at index id, and swaps the icon and marker with animations.
						if (message.equals("RESP_003")) {
							mServerConnCount = 0;
							synchronized (data) {
								data.scrapped = (!data.scrapped);
								if (data.scrapped) {
									data.scrap_count += 1;
									resourceId = R.drawable.scrapped_p;
									Utils.setVisibleAnimation(iv_scrap_jmarker, 500);
								} else {
									data.scrap_count -= 1;
									resourceId = R.drawable.scrapped_n;
									Utils.setGoneAnimation(iv_scrap_jmarker, 500);
								}
								cm.setmSharedMyCoordi(id, data);
								if ((animationView instanceof ImageView)) {
									ImageView ivImage = (ImageView) animationView;
									ivImage.setImageResource(resourceId);
									Utils.setToastAnimation(ivImage, 800);
								}
							}
						} else {
							// retry silently three times before asking the user
							Utils.Log("mServerConnCount = " + mServerConnCount);
							// Trace: the first failure sees a count of 0 and retries with a count
							// of 1, then 2, then 3. The fourth failed response finds 3, resets the
							// count and shows the dialog, so four requests go out before the user
							// is asked.
							if (mServerConnCount == 3) {
								mServerConnCount = 0;
								// The server's message is replaced by the network-failure text
								// only when no network is available.
								if (!NetworkCheck.IsNetworkAvailable(getSupportActivity())) {
									message = getSupportActivity().getString(R.string.text_NetworkFailed);
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActivity());
								builder.setPositiveButton(R.string.text_re_request, OkListener);
								builder.setNegativeButton(android.R.string.cancel, null);
								builder.setMessage(message);
								builder.show();
							} else {
								mServerConnCount += 1;
								scrapupdate(id, animationView, iv_scrap_jmarker);
							}
						}
					}

					@Override
					public void onpreexecute() {
					}

					@Override
					public String doinbackground(String url) {
						return HttpConnect.checkServer(url);
					}
				});
				task.execute(new String[] { url });
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.Log("onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK returns are handled; any other result code does nothing here.
		switch (resultCode) {
			case Activity.RESULT_OK:
				switch (requestCode) {
					case REQUESTCODE_POSITION:
						if (mGridAdapter != null) {

							mGridAdapter.notifyDataSetChanged();
							if (data != null) {
								// The detail screen returns the position it last showed. After a
								// 100 ms delay the grid scrolls there so it matches.
								final int position = data.getExtras().getInt("position");
								Utils.Log("pos=" + position);
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										mGridView.setSelection(position);
									}
								}, 100L);
							}
						}
						break;
					// After a post is written, the UI switches back to the NEW tab and reloads
					// with a dialog. isWritingPosition makes bindAdapter scroll to the top.
					case REQUESTCODE_WRITING:
						this.isWritingPosition = true;
						setTabColorInvisible(this.tv_tabtext2, this.iv_underline2);
						setTabColorInvisible(this.tv_tabtext3, this.iv_underline3);
						setTabColorVisible(this.tv_tabtext1, this.iv_underline1);
						cm.mCategory = "NEW";
						new MyCoordiCardAsyncTask(true).execute(new Void[0]);
						break;
					default:
				}
			default:
		}
	}

	/**
	 * Loads page "1" of the current category. The progress dialog is optional: pull-to-refresh
	 * passes false, while tab changes and the first load pass true.
	 */
	private class MyCoordiCardAsyncTask extends AsyncTask<Void, Void, ContentManager.ParserResult> {

		private boolean isProgressVisibiltiy;
		private WebProgressDialog wd;

		public MyCoordiCardAsyncTask(boolean isProgressVisibiltiy) {
			this.isProgressVisibiltiy = isProgressVisibiltiy;
		}

		/**
		 * Re-request creates a new task with the same dialog setting, because an AsyncTask
		 * instance can be executed only once.
		 */
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new GridFragment_MyCoordi.MyCoordiCardAsyncTask(isProgressVisibiltiy).execute(new Void[0]);
			}
		};

		protected void onPreExecute() {
			super.onPreExecute();
			if (this.isProgressVisibiltiy) {
				this.wd = WebProgressDialog.show(GridFragment_MyCoordi.this.getSupportActivity(), "", "", true, true, null);
				this.wd.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog cancels the task, so onCancelled runs instead of
						// onPostExecute and dismisses the dialog.
						cancel(true);
					}
				});
			}
		}

		protected ContentManager.ParserResult doInBackground(Void... params) {
			return GridFragment_MyCoordi.this.cm.getMyCoordiFromServer(GridFragment_MyCoordi.this.getSupportActivity(), "1");
		}

		protected void onPostExecute(ContentManager.ParserResult result) {
			super.onPostExecute(result);
			// Guards against a result that arrives after onDestroy has cleared these references.
			if (GridFragment_MyCoordi.this.cm == null || mPullRefreshGridView == null) {
				if (this.isProgressVisibiltiy) this.wd.dismiss();
				return;
			}
			int text_resource = 0;
			String message = ContentManager.ServerResponseMessage(GridFragment_MyCoordi.this.getSupportActivity(), result);
			// Any message other than "success" opens a retry dialog. Only "server_failed" and
			// "network_failed" are mapped to text resources.
			if ((TextUtils.isEmpty(message)) || (!"success".equals(message))) {
				if ("server_failed".equals(message)) {
					text_resource = R.string.text_ServerFailed;
				} else if ("network_failed".equals(message)) {
					text_resource = R.string.text_NetworkFailed;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(GridFragment_MyCoordi.this.getSupportActivity());
				builder.setPositiveButton(R.string.text_re_request, this.onClickListener);
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.setMessage(text_resource);
				builder.show();
			} else {
				bindAdapter(GridFragment_MyCoordi.this.cm.getmSharedMyCoordiList());
			}
			// The refresh animation is ended on both success and failure, so the pull indicator
			// never stays spinning.
			if (mPullRefreshGridView.isRefreshing()) {
				mPullRefreshGridView.onRefreshComplete();
			}
			// Cleared after every result, so the tab-switch scroll applies only to the load that
			// the tab click started.
			GridFragment_MyCoordi.this.cm.isRefreshCategory = false;
			if (this.isProgressVisibiltiy) this.wd.dismiss();
		}

		protected void onCancelled() {
			super.onCancelled();
			if (this.isProgressVisibiltiy) this.wd.dismiss(); 
		}

	}

	/**
	 * Loads the next page, numbered by cm.mCurrentPageforMyCoordi, and always shows a progress
	 * dialog.
	 */
	private class MyCoordiCardMoreAsyncTask extends AsyncTask<Void, Void, ContentManager.ParserResult> {
		private WebProgressDialog wd;

		/**
		 * Re-request starts a new more-task, which reads the page number again at that time.
		 */
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new GridFragment_MyCoordi.MyCoordiCardMoreAsyncTask().execute(new Void[0]);
			}
		};

		MyCoordiCardMoreAsyncTask() {
		}

		protected void onPreExecute() {
			super.onPreExecute();
			this.wd = WebProgressDialog.show(GridFragment_MyCoordi.this.getSupportActivity(), "", "", true, true, null);
			// Cancelling the dialog cancels the task and also ends any pull-to-refresh animation
			// that is still running.
			this.wd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
					if (mPullRefreshGridView.isRefreshing()) {
						mPullRefreshGridView.onRefreshComplete();
					}
				}
			});
		}

		protected ContentManager.ParserResult doInBackground(Void... params) {
			return GridFragment_MyCoordi.this.cm.getMyCoordiFromServer(GridFragment_MyCoordi.this.getSupportActivity(), String
					.valueOf(GridFragment_MyCoordi.this.cm.mCurrentPageforMyCoordi));
		}

		protected void onPostExecute(ContentManager.ParserResult result) {
			super.onPostExecute(result);
			if (GridFragment_MyCoordi.this.cm == null || mPullRefreshGridView == null) {
				this.wd.dismiss();
				return;
			}
			int text_resource = 0;
			String message = ContentManager.ServerResponseMessage(GridFragment_MyCoordi.this.getSupportActivity(), result);
			// The same success check as the first-page task is used. The new items are shown
			// through the shared list that the adapter already holds.
			if ((TextUtils.isEmpty(message)) || (!"success".equals(message))) {
				if ("network_failed".equals(message)) {
					text_resource = R.string.text_NetworkFailed;
				} else if ("server_failed".equals(message)) {
					text_resource = R.string.text_ServerFailed;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(GridFragment_MyCoordi.this.getSupportActivity());
				builder.setPositiveButton(R.string.text_re_request, this.onClickListener);
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.setMessage(text_resource);
				builder.show();
			} else {
				bindAdapter(GridFragment_MyCoordi.this.cm.getmSharedMyCoordiList());
			}
			if (mPullRefreshGridView.isRefreshing()) {
				mPullRefreshGridView.onRefreshComplete();
			}
			this.wd.dismiss();
		}

		protected void onCancelled() {
			super.onCancelled();
			wd.dismiss();
		}
	}

	/**
	 * Shared by the three tabs and the best button. It first greys all tabs and resets the best
	 * icon, then highlights the clicked control and sets cm.mCategory. It sets isRefreshCategory
	 * so that bindAdapter scrolls to the top, and reloads with a dialog.
	 */
	View.OnClickListener OnTabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setTabColorInvisible(GridFragment_MyCoordi.this.tv_tabtext1, GridFragment_MyCoordi.this.iv_underline1);
			setTabColorInvisible(GridFragment_MyCoordi.this.tv_tabtext2, GridFragment_MyCoordi.this.iv_underline2);
			setTabColorInvisible(GridFragment_MyCoordi.this.tv_tabtext3, GridFragment_MyCoordi.this.iv_underline3);
			GridFragment_MyCoordi.this.iv_best.setImageResource(R.drawable.mycoordi_best_coordi_n);
			switch (v.getId()) {
				case R.id.linear_tab1:
					GridFragment_MyCoordi.this.setTabColorVisible(GridFragment_MyCoordi.this.tv_tabtext1, GridFragment_MyCoordi.this.iv_underline1);
					cm.mCategory = "NEW";
					cm.isRefreshCategory = true;
					new MyCoordiCardAsyncTask(true).execute(new Void[0]);
					break;
				case R.id.linear_tab2:
					GridFragment_MyCoordi.this.setTabColorVisible(GridFragment_MyCoordi.this.tv_tabtext2, GridFragment_MyCoordi.this.iv_underline2);
					cm.mCategory = "HOT";
					cm.isRefreshCategory = true;
					new MyCoordiCardAsyncTask(true).execute(new Void[0]);
					break;
				case R.id.linear_tab3:
					GridFragment_MyCoordi.this.setTabColorVisible(GridFragment_MyCoordi.this.tv_tabtext3, GridFragment_MyCoordi.this.iv_underline3);
					cm.mCategory = "FOLLOW";
					cm.isRefreshCategory = true;
					new MyCoordiCardAsyncTask(true).execute(new Void[0]);
					break;
				// The best button has no underline; selecting it is shown only by the pressed
				// icon.
				case R.id.rel_best:
					GridFragment_MyCoordi.this.iv_best.setImageResource(R.drawable.mycoordi_best_coordi_p);
					Utils.Log("------------------- best click");
					cm.mCategory = "BEST";
					cm.isRefreshCategory = true;
					new MyCoordiCardAsyncTask(true).execute(new Void[0]);
					break;
				default:
			}
		}
	};

	/**
	 * 4 is View.INVISIBLE, so the underline keeps its space and the tab row does not shift when
	 * the selection changes.
	 */
	private void setTabColorInvisible(TextView tv_tabtext, ImageView iv_underline) {
		tv_tabtext.setTextColor(getResources().getColor(R.color.BrandAtoZ_BigIndexable_GrayFontColor));
		iv_underline.setVisibility(4);
	}

	/**
	 * The selected tab gets white text and a visible underline.
	 */
	private void setTabColorVisible(TextView tv_tabtext, ImageView iv_underline) {
		tv_tabtext.setTextColor(getResources().getColor(android.R.color.white));
		iv_underline.setVisibility(0);
	}
}
