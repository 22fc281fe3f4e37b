/*
 * Shows a pull-to-refresh grid of mixed card types that are kept in the shared ContentManager,
 * with three tabs that set its category string to "NEW", "HOT" or "FOLLOW" and reload.
 * onActivityCreated sets up the action bar and tabs and posts the first load. AllCardAsyncTask
 * fetches page "1"; AllCardMoreAsyncTask fetches cm.mCurrentPageforAllCard when the last item
 * becomes visible. Both call setData in the background to give each card a tap-enabled row, then
 * call bindAdapter on success. A single tap opens the detail activity, and a double tap toggles a
 * scrap on the server, then updates the card's flag and count in the shared list.
 */
package kr.co.dortadex.fringej.fragment;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;
import java.util.List;

import kr.co.dortadex.fringej.ContentManager;
import kr.co.dortadex.fringej.ImageDetailActivity_AllCard;
import kr.co.dortadex.fringej.LoginActivity;
import kr.co.dortadex.fringej.MainActivity;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.adapter.ThumbnailGridAdapter_AllCard;
import kr.co.dortadex.fringej.adapter.row.YourCard_AvsBRow;
import kr.co.dortadex.fringej.adapter.row.YourCard_FashionwallRow;
import kr.co.dortadex.fringej.adapter.row.YourCard_FreewallRow;
import kr.co.dortadex.fringej.adapter.row.YourCard_MarketRow;
import kr.co.dortadex.fringej.adapter.row.YourCard_MyCoordiRow;
import kr.co.dortadex.fringej.adapter.row.YourCard_StreetFashionRow;
import kr.co.dortadex.fringej.model.AllCard;
import kr.co.dortadex.fringej.model.AvsB;
import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.model.Fashionwall;
import kr.co.dortadex.fringej.model.Freewall;
import kr.co.dortadex.fringej.model.Market;
import kr.co.dortadex.fringej.model.MyCoordi;
import kr.co.dortadex.fringej.model.Street;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.tapgesture.TapGestureListener;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.RequestAsyncTask;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.WebProgressDialog;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

/**
 * The class has a second constructor taking a ProgressBar, so lint's fragment-constructor check is
 * suppressed.
 */
@SuppressLint("ValidFragment")
public class GridFragment_AllCard extends Fragment {
	private static final String TAG = "GridFragment_AllCard";
	@SuppressWarnings("unused")
	private static final int FADE_ANIM_TIME = 800;
	/**
	 * Request code for the detail activity started by a single tap; onActivityResult reads the
	 * returned "position" extra and scrolls the grid to it.
	 */
	private static final int REQUESTCODE_POSITION = 1000;
	
	/**
	 * Handled in onActivityResult by reloading the first page with the progress indicator shown.
	 */
	private static final int REQUESTCODE_WRITING = 2000;
	/**
	 * Screen size read in onActivityCreated and onConfigurationChanged; every row and the adapter
	 * are built with these two values.
	 */
	private int mDisplayWidth;
	private int mDisplayHeight;
	
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private ThumbnailGridAdapter_AllCard mGridAdapter;
	private DisplayMetrics outMetrics;
	public String mUrlForm;
	/**
	 * Shared ContentManager singleton holding the card list, current category, page counter and
	 * the isRefreshCategory flag that bindAdapter reads.
	 */
	private ContentManager cm;

	private LinearLayout linear_tab1; // 새로올라와요
	private LinearLayout linear_tab2; // 인기다둑이예요
	private LinearLayout linear_tab3; // 내단골이예요
	private TextView tv_tabtext1;
	private TextView tv_tabtext2;
	private TextView tv_tabtext3;
	private ImageView iv_underline1;
	private ImageView iv_underline2;
	private ImageView iv_underline3;

	/**
	 * Set from the "intro" argument in setArguments; it decides header visibility, the starting
	 * category, which progress indicator is used, and is forwarded to the detail activity.
	 */
	private boolean isIntro;
	/**
	 * Reused across taps, so repeated double taps on one's own card replace the toast text instead
	 * of stacking new toasts.
	 */
	private Toast mToast;
	
	public GridFragment_AllCard() {
		
	}
	
	private ProgressBar mIntroProg;
	/**
	 * Only this constructor sets mIntroProg, and in intro mode both load tasks call setVisibility
	 * on it, so intro mode needs this constructor.
	 */
	public GridFragment_AllCard(ProgressBar introProg) {
		this.mIntroProg=introProg;
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the adapter makes the next bindAdapter create a new one and attach it to the
		// GridView of the new view hierarchy.
		if(mGridAdapter != null){
			mGridAdapter.recycle();
			mGridAdapter = null;
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The load tasks' onPostExecute checks cm and mPullRefreshGridView for null, so a task
		// finishing after this point only hides its progress indicator and returns.
		mPullRefreshGridView = null;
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
		// Rows are sized when constructed, so after a rotation setData rebuilds every row of the
		// shared list with the new width and height before the adapter is notified.
		outMetrics = Utils.getDisplayMetrics(getSupportActivity());
		mDisplayWidth = outMetrics.widthPixels;
		mDisplayHeight = outMetrics.heightPixels;

		if (mGridAdapter != null) {
			mGridAdapter.setDisplaySize(mDisplayWidth, mDisplayHeight);
			setData(cm.getmSharedAllCardList());
			mGridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.Log("onCreateView");
		View view  = inflater.inflate(R.layout.fragment_thumbnail_grid, container, false);
		
		// Intro mode hides the views with ids include1 and iv_shadow.
		if (isIntro) {
			view.findViewById(R.id.include1).setVisibility(View.GONE);
			view.findViewById(R.id.iv_shadow).setVisibility(View.GONE);
		}
		
		// Jumps to the first grid item 100 ms after the tap, the same as onTopMove.
		view.findViewById(R.id.topmove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mGridView!=null){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mGridView.setSelection(0);
						}
					}, 100);
				}
			}
		});
		
		linear_tab1 = (LinearLayout) view.findViewById(R.id.linear_tab1);
		tv_tabtext1 = (TextView) linear_tab1.findViewById(R.id.tv_text);
		iv_underline1 = (ImageView) linear_tab1.findViewById(R.id.iv_underline);

		linear_tab2 = (LinearLayout) view.findViewById(R.id.linear_tab2);
		tv_tabtext2 = (TextView) linear_tab2.findViewById(R.id.tv_text);
		iv_underline2 = (ImageView) linear_tab2.findViewById(R.id.iv_underline);

		linear_tab3 = (LinearLayout) view.findViewById(R.id.linear_tab3);
		tv_tabtext3 = (TextView) linear_tab3.findViewById(R.id.tv_text);
		iv_underline3 = (ImageView) linear_tab3.findViewById(R.id.iv_underline);
		
		// The per-tab count badges are never shown on this screen.
		linear_tab1.findViewById(R.id.tv_count).setVisibility(View.GONE);
		linear_tab2.findViewById(R.id.tv_count).setVisibility(View.GONE);
		linear_tab3.findViewById(R.id.tv_count).setVisibility(View.GONE);
		
		mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
		mPullRefreshGridView.setShowIndicator(false);
		mPullRefreshGridView.setPullToRefreshOverScrollEnabled(false);
		// Adapter and selection calls go to this inner GridView; refresh state stays on the
		// wrapper mPullRefreshGridView.
		mGridView = mPullRefreshGridView.getRefreshableView();
		
		
		// Pulling down reloads page "1" without the dialog; the pull indicator is ended by
		// onRefreshComplete in onPostExecute.
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				new AllCardAsyncTask(false).execute();			
			}
		});
		
		// Each time the last item becomes visible, a new task requests the page number held in
		// cm.mCurrentPageforAllCard.
		mPullRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				new AllCardMoreAsyncTask().execute();					
			}
		});
		
		return view;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Utils.Log("onActivityCreated");
		// The action bar is adjusted only when the host is MainActivity: writing icon, push
		// history and badge hidden, second line shown, title set.
		if (getSupportActivity() instanceof MainActivity) {
			MainActivity activity = (MainActivity) getSupportActivity();
			TextView tv_title = activity.getActionBar_TvTitle();
			ImageView iv_writing = activity.getActionBar_IvWriting();
			iv_writing.setVisibility(View.GONE);;
			activity.getActionBar_IvLine2().setVisibility(View.VISIBLE);
			activity.getActionBar_Iv_pushhistory().setVisibility(View.GONE);
			activity.getActionBar_mNotificationBadgeTv().setVisibility(View.GONE);
			tv_title.setText(R.string.text_AllCArds);
			iv_writing.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}
		
		// Display size must be known before any load task starts, because setData passes it to
		// every row.
		outMetrics = Utils.getDisplayMetrics(getSupportActivity());
		mDisplayWidth = outMetrics.widthPixels;
		mDisplayHeight = outMetrics.heightPixels; 

		cm = ContentManager.getInstance(getSupportActivity());

		// Intro mode starts on the "HOT" category and normal mode on "NEW"; the first tab is
		// highlighted in both cases.
		if(isIntro){
			cm.mCategory="HOT";
		}else{
			cm.mCategory="NEW";
		}
		
		linear_tab1.setOnClickListener(OnTabClickListener);
		linear_tab2.setOnClickListener(OnTabClickListener);
		linear_tab3.setOnClickListener(OnTabClickListener);
		tv_tabtext1.setText(getString(R.string.text_new));
		tv_tabtext2.setText(getString(R.string.text_hot));
		tv_tabtext3.setText(getString(R.string.text_following));

		setTabColorVisible(tv_tabtext1, iv_underline1);
		
		// Posting the first load lets onActivityCreated return before the task and its progress
		// indicator start.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				new AllCardAsyncTask(true).execute();				
			}
		});
		
	}

	/**
	 * isIntro is read here, so the arguments must be set before the fragment's views are created;
	 * args must not be null, since getBoolean is called on it directly.
	 */
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		isIntro = args.getBoolean("intro", false);
	}
	
	/**
	 * Loads page "1" of cm.mCategory; the constructor flag decides whether a progress indicator is
	 * shown, and it is false for pull-to-refresh and for request code 6000.
	 */
	private class AllCardAsyncTask extends AsyncTask<Void, Void, ContentManager.ParserResult>{
		private WebProgressDialog wd;
		private boolean isProgressVisibiltiy;
		public AllCardAsyncTask(boolean isProgressVisibiltiy) {
			this.isProgressVisibiltiy = isProgressVisibiltiy;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isProgressVisibiltiy) {
				if(isIntro){
					mIntroProg.setVisibility(View.VISIBLE);	
				}else{
					// The dialog is cancelable; cancelling it cancels this task with interruption,
					// and onCancelled then dismisses the dialog.
					wd = WebProgressDialog.show(getSupportActivity(), "", "", true, true, null);
					wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							AllCardAsyncTask.this.cancel(true);
						}
					});
				}
			}
		}
		@Override
		protected ContentManager.ParserResult doInBackground(Void... params) {
			// Both the server call and setData run on the background thread; setData wraps each
			// card in the refreshed shared list with a new row.
			ContentManager.ParserResult parseResult = cm.getAllCardFromServer(
					getSupportActivity(), "1"); //최초 시작은 1
			setData(cm.getmSharedAllCardList());
			return parseResult;
		}

		@Override
		protected void onPostExecute(ContentManager.ParserResult result) {
			super.onPostExecute(result);
			// The fragment was destroyed while loading, so only the progress indicator is cleaned
			// up.
			if (cm == null || mPullRefreshGridView == null) {
				if (isProgressVisibiltiy) {
					if(isIntro){
						mIntroProg.setVisibility(View.GONE);
					}else{
						wd.dismiss();
					}
				}
				return;
			}
			// "success" binds the list; "network_failed" and "server_failed" choose the alert
			// text, and any other message leaves text_resource at 0.
			String message = ContentManager.ServerResponseMessage(getSupportActivity(), result);
			if (TextUtils.isEmpty(message)==false && "success".equals(message)){
				bindAdapter(cm.getmSharedAllCardList());
			} else {
				int text_resource=0;
				if ("network_failed".equals(message)) {
					text_resource = R.string.text_NetworkFailed;
				} else if ("server_failed".equals(message)) {
					text_resource = R.string.text_ServerFailed;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActivity());
				// The retry button starts a new task with the same progress setting as this one.
				builder.setPositiveButton(R.string.text_re_request,onClickListener);
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.setMessage(text_resource);
				builder.show();
			}
			
			// Ends the pull-to-refresh animation after both success and failure.
			if (mPullRefreshGridView.isRefreshing()) {
				mPullRefreshGridView.onRefreshComplete();
			}
			
			if (isProgressVisibiltiy) {
				if(isIntro){
					mIntroProg.setVisibility(View.GONE);
				}else{
					wd.dismiss();
				}
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (isProgressVisibiltiy) {
				if(isIntro){
					mIntroProg.setVisibility(View.GONE);
				}else{
					wd.dismiss();
				}
			}
		}
		
		/**
		 * Created per task instance so the retry keeps this task's isProgressVisibiltiy value.
		 */
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new AllCardAsyncTask(isProgressVisibiltiy).execute();
			}
		};
	}
	/**
	 * Loads the next page when the grid reaches its end; unlike AllCardAsyncTask it always shows a
	 * progress indicator, and it clears cm.isRefreshCategory when it finishes.
	 */
	private  class AllCardMoreAsyncTask extends AsyncTask<Void, Void, ContentManager.ParserResult>{
		private WebProgressDialog wd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isIntro){
				mIntroProg.setVisibility(View.VISIBLE);
			}else{
				wd = WebProgressDialog.show(getSupportActivity(), "", "", true,	true,null);
				wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling also ends any pull-to-refresh animation that is in progress.
						AllCardMoreAsyncTask.this.cancel(true);
						if(mPullRefreshGridView.isRefreshing()){
							mPullRefreshGridView.onRefreshComplete();
						}
					}
				});
			}
		}

		@Override
		protected ContentManager.ParserResult doInBackground(Void... params) {
			// The page counter is sent as text, for example 3 becomes "3".
			ContentManager.ParserResult parseResult = cm.getAllCardFromServer(getSupportActivity()
					,String.valueOf(cm.mCurrentPageforAllCard));
			
			setData(cm.getmSharedAllCardList());
			return parseResult;
		}

		@Override
		protected void onPostExecute(ContentManager.ParserResult result) {
			super.onPostExecute(result);
			if (cm == null || mPullRefreshGridView == null) {
				if(isIntro){
					mIntroProg.setVisibility(View.GONE);
				}else{
					wd.dismiss();
				}
				return;
			}
			String message = ContentManager.ServerResponseMessage(getSupportActivity(), result);
			if (TextUtils.isEmpty(message)==false && "success".equals(message)){
				bindAdapter(cm.getmSharedAllCardList());
			}else{
				int text_resource=0;
				if ("server_failed".equals(message)) {
					text_resource = R.string.text_ServerFailed;
				}else if ("network_failed".equals(message)) {
					text_resource = R.string.text_NetworkFailed;
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActivity());
				builder.setPositiveButton(R.string.text_re_request,onClickListener);
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.setMessage(text_resource);
				builder.show();
			}
			
			if (mPullRefreshGridView.isRefreshing()) {
				mPullRefreshGridView.onRefreshComplete();
			}
			
			if(isIntro){
				mIntroProg.setVisibility(View.GONE);
			}else{
				wd.dismiss();
			}				
			// Cleared after bindAdapter has read it, so later appends do not scroll the grid back
			// to the top.
			cm.isRefreshCategory = false;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(isIntro){
				mIntroProg.setVisibility(View.GONE);
			}else{
				wd.dismiss();
			}
		}
		
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new AllCardMoreAsyncTask().execute();
			}
		};
	}
	// 탭 선택 시 카테고리를 바꾸고 목록을 다시 불러옴
	View.OnClickListener OnTabClickListener = new View.OnClickListener() {
		// All three tabs are dimmed first and then the tapped one is highlighted; setting
		// isRefreshCategory makes bindAdapter scroll to the top once the new category has loaded.
		public void onClick(View v) {
			setTabColorInvisible(tv_tabtext1, iv_underline1);
			setTabColorInvisible(tv_tabtext2, iv_underline2);
			setTabColorInvisible(tv_tabtext3, iv_underline3);			

			switch (v.getId()) {			
			case R.id.linear_tab1:
				setTabColorVisible(tv_tabtext1, iv_underline1);
				cm.isRefreshCategory = true;
				cm.mCategory = "NEW";
				new AllCardAsyncTask(true).execute();	
				break;

			case R.id.linear_tab2:
				setTabColorVisible(tv_tabtext2, iv_underline2);
				cm.isRefreshCategory = true;
				cm.mCategory = "HOT";
				new AllCardAsyncTask(true).execute();	
				break;

			case R.id.linear_tab3:
				setTabColorVisible(tv_tabtext3, iv_underline3);
				cm.isRefreshCategory = true;
				cm.mCategory = "FOLLOW";
				new AllCardAsyncTask(true).execute();	
				break;
			}
		}
	};

	/**
	 * INVISIBLE rather than GONE keeps the underline's space, so the tab layout does not shift
	 * when the selection changes.
	 */
	private void setTabColorInvisible(TextView tv_tabtext, ImageView iv_underline) {
		tv_tabtext.setTextColor(getResources().getColor(R.color.BrandAtoZ_BigIndexable_GrayFontColor));
		iv_underline.setVisibility(View.INVISIBLE);
	}

	private void setTabColorVisible(TextView tv_tabtext, ImageView iv_underline) {
		tv_tabtext.setTextColor(getResources().getColor(android.R.color.white));
		iv_underline.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Casts each card's obj to the model for its type, 0 to 5, builds the matching row with the
	 * display size and the shared tap listener, and stores it with setRow. For example, type 4
	 * gives an AvsB and a YourCard_AvsBRow. Cards of other types keep their current row, and a
	 * null list does nothing.
	 */
	private void setData(ArrayList<AllCard> mAllCardList) {
		if (mAllCardList != null) {
			for (AllCard data : mAllCardList) {
				int type = data.getType();
				switch (type) {
				case 0:
					Street street = (Street) data.obj;
					YourCard_StreetFashionRow streetfashionRow = new YourCard_StreetFashionRow(getSupportActivity()
							, street, mDisplayWidth, mDisplayHeight);
					streetfashionRow.setOnTapListener(mOnTaplistener);
					data.setRow(streetfashionRow);
					break;
				case 1:
					Fashionwall fashionwall = (Fashionwall) data.obj;
					YourCard_FashionwallRow fashionwallRow = new YourCard_FashionwallRow(getSupportActivity()
							, fashionwall, mDisplayWidth, mDisplayHeight);
					fashionwallRow.setOnTapListener(mOnTaplistener);
					data.setRow(fashionwallRow);
					break;
				case 2:
					Freewall freewall = (Freewall) data.obj;
					YourCard_FreewallRow freewallRow = new YourCard_FreewallRow(getSupportActivity()
							, freewall, mDisplayWidth, mDisplayHeight);
					freewallRow.setOnTapListener(mOnTaplistener);
					data.setRow(freewallRow);
					break;
				case 3:
					MyCoordi mycoordi= (MyCoordi) data.obj;
					YourCard_MyCoordiRow myCoordiRow = new YourCard_MyCoordiRow(getSupportActivity()
							, mycoordi, mDisplayWidth, mDisplayHeight);
					myCoordiRow.setOnTapListener(mOnTaplistener);
					data.setRow(myCoordiRow);
					break;
				case 4:
					AvsB avb= (AvsB) data.obj;
					YourCard_AvsBRow avsBRow = new YourCard_AvsBRow(getSupportActivity()
							, avb, mDisplayWidth, mDisplayHeight);
					avsBRow.setOnTapListener(mOnTaplistener);
					data.setRow(avsBRow);
					break;
				case 5:
					Market market= (Market) data.obj;
					YourCard_MarketRow marketRow = new YourCard_MarketRow(getSupportActivity()
							, market, mDisplayWidth, mDisplayHeight);
					marketRow.setOnTapListener(mOnTaplistener);
					data.setRow(marketRow);
					break;
				}	
			}
		}
	}

	/**
	 * Reports a YOURCARD statistics update on every successful load. The adapter is created from
	 * the list only once; after that, the argument is ignored and the adapter is only notified of
	 * changes.
	 */
	private void bindAdapter( List<AllCard> data) {

		CounterStatistics.serverUpdateCounterStatistics(this.getSupportActivity(), CounterStatistics.Status.YOURCARD);
		
		if (mGridAdapter == null) {
			mGridAdapter = new ThumbnailGridAdapter_AllCard(getSupportActivity(),
					data, mDisplayWidth, mDisplayHeight);
			mGridView.setAdapter(mGridAdapter);

		} else {
			mGridAdapter.notifyDataSetChanged();
			// After a tab change, the grid scrolls to the top 100 ms later and the flag is cleared
			// at the same moment.
			if (cm.isRefreshCategory && mGridView != null) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mGridView.setSelection(0);
						cm.isRefreshCategory = false;
					}
				}, 100);
			}
		}
	}

	/**
	 * One listener is shared by every row built in setData; position is the card's index in the
	 * adapter.
	 */
	TapGestureListener.OnTapListener mOnTaplistener = new TapGestureListener.OnTapListener() {
		@Override
		public void onSingleTap(View animationView, int position,
				View iv_scrap_jmarker) {
			// The detail activity receives the tapped position as "extra_image" and the intro
			// flag; its result returns under REQUESTCODE_POSITION.
			Intent i = new Intent(getSupportActivity(),
					ImageDetailActivity_AllCard.class);
			i.putExtra("extra_image", position);
			i.putExtra("intro", isIntro);
			GridFragment_AllCard.this.startActivityForResult(i, REQUESTCODE_POSITION);
			getSupportActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}

		@Override
		public void onDoubleTap(View animationView, final int position, final View iv_scrap_jmarker) {
			// With no email in the restored session, a double tap opens the login screen instead
			// of scrapping.
			UserInfo userInfo = UserSession.restore(getSupportActivity());
			if (userInfo.email == null) {
				Utils.getStartActivity(getSupportActivity(),LoginActivity.class, false);
				getSupportActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			} else {
				scrapupdate(position, animationView, iv_scrap_jmarker);
			}
		}
	};

	/**
	 * id is the adapter position, used both to read the card and to write it back with
	 * cm.setmSharedAllCard. Cards with idx -1 are ignored, and a card whose mid matches the user's
	 * only shows a toast. Otherwise the request uses DROP_SCRAP for a card that is already
	 * scrapped and INS_SCRAP otherwise, with cate, mid and the card idx as CID.
	 */
	private void scrapupdate(final int id, final View animationView,final  View iv_scrap_jmarker) {

		final UserInfo userInfo = UserSession.restore(getSupportActivity());
		final AllCard data = (AllCard) mGridAdapter.getItem(id);
		String url = "";
		String h = "";
		if (data.idx != -1) {
			if (userInfo.mid.equals(data.mid)) {
				if(mToast==null){
					mToast = Toast.makeText(getSupportActivity(),R.string.text_not_scrap_mymid, Toast.LENGTH_SHORT);
				}else{
					mToast.setText(R.string.text_not_scrap_mymid);
				}
				mToast.show();
			} else {
				String cate =  data.cate;
				String mid = userInfo.mid;
				String cid = String.valueOf(data.idx);
				if (data.scrapped) {// 스크랩삭제
					url = String.format(
							"http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=DROP_SCRAP&CATE=%s&MID=%s&CID=%s",
							cate, mid, cid);
					h = "UNSCRAP_UPDATE_URL";
				} else {// 스크랩
					url = String
							.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=INS_SCRAP&CATE=%s&MID=%s&CID=%s",
									cate, mid, cid);
					h = "SCRAP_UPDATE_URL";
				}
				Utils.Log(h + " = " + url);

				// doinbackground sends the request through HttpConnect.checkServer, and postexcute
				// handles the response on the main thread.
				RequestAsyncTask task = new RequestAsyncTask(getSupportActivity(),
						new RequestAsyncTask.PostexcuteListener() {

							@Override
							public void onpreexecute() {
							}

							@Override
							public void postexcute(String result) {
								String message = Utils.ServerResponseToastMessage(getSupportActivity(), result);
								// Local state is toggled only when the response message is
								// "RESP_003"; any other response calls ServerResponseToastMessage
								// again.
								if (message.equals("RESP_003")) {
									synchronized (data) {
										// Flips the flag. For example, false becomes true, the
										// marker fades in over 500 ms and the drawable becomes
										// scrapped_p; true becomes false and the marker fades out.
										data.scrapped = !data.scrapped ? true
												: false;
										int resourceId;
										if (data.scrapped) {
											// 스크랩
											resourceId = R.drawable.scrapped_p;
											iv_scrap_jmarker
													.setVisibility(View.VISIBLE);
											Utils.setVisibleAnimation(
													iv_scrap_jmarker, 500);
										} else {
											// 스크랩 삭제
											resourceId = R.drawable.scrapped_n;
											Utils.setGoneAnimation(
													iv_scrap_jmarker, 500);
										}

										// The model object's flag and count are kept in step with
										// the card; for example, unscrapping a Street with
										// scrap_count 7 leaves 6.
										switch(data.type){
										case 0:
											Street street = (Street) data.obj;
											if(data.scrapped){
												street.scrap_count++;										
											}else{
												street.scrap_count--;	
											}
											street.scrapped=data.scrapped;
											data.setObj(street);
											break;
										case 1:
											Fashionwall fashionwall = (Fashionwall) data.obj;
											if(data.scrapped){
												fashionwall.scrap_count++;										
											}else{
												fashionwall.scrap_count--;	
											}
											fashionwall.scrapped=data.scrapped;
											data.setObj(fashionwall);
											break;
										case 2:
											Freewall freewall = (Freewall) data.obj;
											if(data.scrapped){
												freewall.scrap_count++;										
											}else{
												freewall.scrap_count--;	
											}
											freewall.scrapped=data.scrapped;
											data.setObj(freewall);
											break;
										case 3:
											MyCoordi mycoordi = (MyCoordi) data.obj;
											if(data.scrapped){
												mycoordi.scrap_count++;										
											}else{
												mycoordi.scrap_count--;	
											}
											mycoordi.scrapped=data.scrapped;
											data.setObj(mycoordi);
											break;
										case 4:
											AvsB avsb = (AvsB) data.obj;
											if(data.scrapped){
												avsb.scrap_count++;										
											}else{
												avsb.scrap_count--;	
											}
											avsb.scrapped=data.scrapped;
											data.setObj(avsb);
											break;
										case 5:
											Market market = (Market) data.obj;
											if(data.scrapped){
												market.scrap_count++;										
											}else{
												market.scrap_count--;	
											}
											market.scrapped=data.scrapped;
											data.setObj(market);
											break;
										}
										// Writes the updated card back into the shared list at the
										// same position, so later rebinds and setData see it.
										cm.setmSharedAllCard(id, data);

										// The icon is swapped and animated only when the view
										// passed from the row is an ImageView.
										if (animationView instanceof ImageView) {
											ImageView ivImage = (ImageView) animationView;
											ivImage.setImageResource(resourceId);
											Utils.setToastAnimation(ivImage, FADE_ANIM_TIME);
										}
									}
								}else{
									Utils.ServerResponseToastMessage(getSupportActivity(), result);
								}

							}

							@Override
							public String doinbackground(String result) {
								return HttpConnect.checkServer(result);
							}
						});
				task.execute(url);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Utils.Log("onActivityResult");
		// Request code 6000 is handled before the result check and whatever the resultCode: it
		// highlights the first tab, sets "NEW" and reloads without progress. It matches no case in
		// the switch below, and every other code needs RESULT_OK.
		if (requestCode == 6000) {
			// 카드 새로고침: New 탭으로 이동
			setTabColorInvisible(tv_tabtext2, iv_underline2);
			setTabColorInvisible(tv_tabtext3, iv_underline3);
			setTabColorVisible(tv_tabtext1, iv_underline1);
			cm.mCategory="NEW";
			new AllCardAsyncTask(false).execute();
		}else{
			if (resultCode != Activity.RESULT_OK)
				return;
		}

		switch (requestCode) {
		// Back from the detail screen, the tap listener is reattached, the adapter rebuilds its
		// data, and the grid scrolls to the returned "position" 100 ms later; the extras must
		// contain that key.
		case REQUESTCODE_POSITION:
			if (mGridAdapter != null) {
				mGridAdapter.setOnTapListener(mOnTaplistener);
				mGridAdapter.setData();
				mGridAdapter.notifyDataSetChanged();
				if (data != null) {
					final int position = data.getExtras().getInt("position");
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
			
		case REQUESTCODE_WRITING:
			new AllCardAsyncTask(true).execute();
			break;
		}

	}

	/**
	 * Public View-taking variant of the topmove click handler, with the same 100 ms delayed jump
	 * to the first item.
	 */
	public void onTopMove(View v) {
		if(mGridView!=null){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mGridView.setSelection(0);
				}
			}, 100);
		}
	}
}
