/*
 * Shows market cards in a pull-to-refresh grid with three category tabs, and loads them from the
 * server through the shared ContentManager instance. Tab clicks, pull-to-refresh and activity
 * results start MarketCardAsyncTask for page 1. Reaching the last item starts
 * MarketCardMoreAsyncTask for the page held in cm.mCurrentPageforMarket. On success both tasks
 * call bindAdapter, which binds the adapter to cm's shared market list, or only notifies it if it
 * already exists. bindAdapter then syncs the list into the local database. The fragment and the
 * tasks share cm.mCategory and cm.isRefreshCategory, which tell the next load which category to
 * fetch and whether to scroll back to the top. A double tap toggles a card's scrap state with an
 * HTTP request that retries on failure.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

import kr.co.dortadex.fringej.ContentManager;
import kr.co.dortadex.fringej.ImageDetailActivity_Market;
import kr.co.dortadex.fringej.MainActivity;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.WriteActivity_Market;
import kr.co.dortadex.fringej.adapter.ThumbnailGridAdapter_Market;
import kr.co.dortadex.fringej.db.DatabaseManager;
import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.model.Market;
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

public class GridFragment_Market extends Fragment {
	
	private static final String TAG = "ThumbnailGridFragment";

	public static final int DATA_INIT = 0;
	public static final int DATA_REFRESH = 1;
	public static final int DATA_MORE = 2;

	private ThumbnailGridAdapter_Market mGridAdapter;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private DisplayMetrics outMetrics;
	private int mDisplayWidth;
	private int mDisplayHeight;
	private static final int FADE_ANIM_TIME = 800;
	private LinearLayout linear_tab1, linear_tab2, linear_tab3;
	private TextView tv_tabtext1, tv_tabtext2, tv_tabtext3;
	private ImageView iv_underline1, iv_underline2, iv_underline3;
	public String mUrlForm;
	private DatabaseManager databaseManager;
	/**
	 * Set when the writing screen returns OK, so the next bindAdapter scrolls to the top; the
	 * runnable posted there clears it.
	 */
	private boolean isWritingPosition;
	private static final int REQUESTCODE_POSITION = 1000;
	private static final int REQUESTCODE_WRITING = 2000;
	/**
	 * Captured in setArguments and forwarded unchanged to the detail screen under the "bundle"
	 * extra.
	 */
	private Bundle mBundleData;
	private ContentManager cm;
	/**
	 * Counts consecutive failed scrap requests for the retry logic in scrapupdate; reset to 0 on
	 * success, when the error dialog appears, and when the user taps retry.
	 */
	private int mServerConnCount;
	private Toast mToast;
	/**
	 * The most recently started task of each kind, recorded in onPreExecute so onDestroy can
	 * cancel it; starting another task overwrites the reference.
	 */
	private MarketCardAsyncTask mCardTask;
	private MarketCardMoreAsyncTask mMoreTask;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling with cancel(true) makes AsyncTask call onCancelled instead of onPostExecute,
		// so a late response does not bind into a destroyed fragment.
		if (mCardTask != null) {
			mCardTask.cancel(true);
		}
		if (mMoreTask != null) {
			mMoreTask.cancel(true);
		}
		// Closes the DatabaseManager that onCreate opened; the two calls bracket the fragment's
		// life.
		databaseManager.closeDB();
		mPullRefreshGridView = null;
		mGridView = null;
		outMetrics = null;
		mDisplayWidth = 0;
		mDisplayHeight = 0;
		mUrlForm = null;
		cm = null;
	}

	@Override 
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter belongs to the destroyed GridView; nulling it makes the next bindAdapter
		// build a new adapter and attach it to the new grid.
		if(mGridAdapter != null){
			mGridAdapter.recycle();
			mGridAdapter = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes screen size after rotation so the adapter can resize its cells before
		// redrawing.
		outMetrics = Utils.getDisplayMetrics(getSupportActivity());
		mDisplayWidth = outMetrics.widthPixels;
		mDisplayHeight = outMetrics.heightPixels;
		if (mGridAdapter != null) {
			mGridAdapter.setDisplaySize(mDisplayWidth, mDisplayHeight);
			mGridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		databaseManager = new DatabaseManager(getSupportActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.Log("onCreateView");				
		View view = inflater.inflate( R.layout.fragment_thumbnail_grid, container, false);
		view.findViewById(R.id.topmove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mGridView != null){
					// The scroll is delayed 100 ms and runs on the main thread's Handler.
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
		// Count badges are hidden on all three tabs; this screen shows only tab labels.
		linear_tab1.findViewById(R.id.tv_count).setVisibility(View.GONE);
		linear_tab2.findViewById(R.id.tv_count).setVisibility(View.GONE);
		linear_tab3.findViewById(R.id.tv_count).setVisibility(View.GONE);
		
		mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);		
		mPullRefreshGridView.setShowIndicator(false);
		mPullRefreshGridView.setPullToRefreshOverScrollEnabled(false);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// A pull reloads page 1 without a progress dialog, because the pull indicator
				// already shows progress; onPostExecute completes that indicator.
				new MarketCardAsyncTask(false).execute();
			}
		});
		mPullRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Each time the last item becomes visible, a new task starts for the next page
				// with a cancellable progress dialog.
				new MarketCardMoreAsyncTask().execute();
			}
		});		
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Utils.Log("onActivityCreated");			
		// The action-bar writing button and title are set only when the host is MainActivity.
		if(getSupportActivity() instanceof MainActivity){
			MainActivity activity = (MainActivity)getSupportActivity();
			TextView tv_title = activity.getActionBar_TvTitle();
			ImageView iv_writing = activity.getActionBar_IvWriting();
			iv_writing.setImageResource(R.drawable.menu_bar_writing_icon);
			iv_writing.setVisibility(View.VISIBLE);
			activity.getActionBar_IvLine2().setVisibility(View.VISIBLE);
			activity.getActionBar_Iv_pushhistory().setVisibility(View.GONE);
			activity.getActionBar_mNotificationBadgeTv().setVisibility(View.GONE);
			tv_title.setText(R.string.text_Flea_market);
			iv_writing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the slider menu so the content view is showing before the writing
					// screen opens for a result.
					getSupportActivity().<AddonSlider.AddonSliderA>addon(AddonSlider.class).openContentView();
					Intent intent = new Intent();
					intent.setClass(getSupportActivity(),WriteActivity_Market.class);
					startActivityForResult(intent,REQUESTCODE_WRITING);
					getSupportActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			});
		}
		outMetrics = Utils.getDisplayMetrics(getSupportActivity());
		mDisplayWidth = outMetrics.widthPixels;
		mDisplayHeight = outMetrics.heightPixels;
		cm = ContentManager.getInstance(getSupportActivity());
		// The category resets to NEW on every activity creation, matching the first tab
		// highlighted below.
		cm.mCategory = "NEW";
		linear_tab1.setOnClickListener(OnTabClickListener);
		linear_tab2.setOnClickListener(OnTabClickListener);
		linear_tab3.setOnClickListener(OnTabClickListener);		
		tv_tabtext1.setText(getString(R.string.text_new));
		tv_tabtext2.setText(getString(R.string.text_hot));
		tv_tabtext3.setText(getString(R.string.text_following));		
		setTabColorVisible(tv_tabtext1, iv_underline1);
		// The first load is posted to the Handler, so it runs on a later main-loop pass after
		// onActivityCreated has returned.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				new MarketCardAsyncTask(true).execute();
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
	}

	View.OnClickListener OnTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// All three tabs are dimmed first, then only the clicked one is highlighted. Setting
			// isRefreshCategory makes bindAdapter scroll to the top once the new category's page 1
			// arrives.
			setTabColorInvisible(tv_tabtext1, iv_underline1);
			setTabColorInvisible(tv_tabtext2, iv_underline2);
			setTabColorInvisible(tv_tabtext3, iv_underline3);			
			switch(v.getId()){
			case R.id.linear_tab1:
				setTabColorVisible(tv_tabtext1, iv_underline1);
				cm.mCategory = "NEW";
				cm.isRefreshCategory = true;				
				new MarketCardAsyncTask(true).execute();
				break;

			case R.id.linear_tab2:
				setTabColorVisible(tv_tabtext2, iv_underline2);
				cm.mCategory = "HOT";
				cm.isRefreshCategory = true;				
				new MarketCardAsyncTask(true).execute();
				break;

			case R.id.linear_tab3:
				setTabColorVisible(tv_tabtext3, iv_underline3);				
				cm.mCategory = "FOLLOW";
				cm.isRefreshCategory = true;				
				new MarketCardAsyncTask(true).execute();
				break;
			}
		}
	};

	private void setTabColorInvisible(TextView tv_tabtext, ImageView iv_underline){
		tv_tabtext.setTextColor(getResources().getColor(R.color.BrandAtoZ_BigIndexable_GrayFontColor));
		iv_underline.setVisibility(View.INVISIBLE);		
	}

	private void setTabColorVisible(TextView tv_tabtext, ImageView iv_underline){
		tv_tabtext.setTextColor(getResources().getColor(android.R.color.white));
		iv_underline.setVisibility(View.VISIBLE);		
	}

	/**
	 * Each bind reports a counter statistic first. The adapter reads cm.getmSharedMarketList()
	 * directly, and the data parameter feeds only DataBaseUpdate; both callers pass that same
	 * list. The first call creates the adapter and its tap handlers, where a single tap opens the
	 * detail screen at that position and a double tap toggles the scrap. Later calls only notify
	 * the adapter.
	 */
	private void bindAdapter(List<Market> data){
		CounterStatistics.serverUpdateCounterStatistics(getSupportActivity(), CounterStatistics.Status.YOURCARD);
		if (mGridAdapter == null) {
			mGridAdapter = new ThumbnailGridAdapter_Market<Market>(getSupportActivity(), cm.getmSharedMarketList(),mDisplayWidth,mDisplayHeight);
			mGridView.setAdapter(mGridAdapter);
			mGridAdapter.setOnTapListener(new TapGestureListener.OnTapListener() {
				@Override
				public void onSingleTap(View animationView,int position, View iv_scrap_jmarker) {
					Intent i = new Intent(getSupportActivity(),ImageDetailActivity_Market.class);
					i.putExtra("extra_image", position);
					i.putExtra("bundle", mBundleData);
					startActivityForResult(i, REQUESTCODE_POSITION);
					getSupportActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}				
				@Override
				public void onDoubleTap(View animationView,int position, View iv_scrap_jmarker) {
					scrapupdate(position, animationView,iv_scrap_jmarker);					
				}
			});
		} else {
			mGridAdapter.notifyDataSetChanged();
			// The check runs before MarketCardAsyncTask.onPostExecute clears isRefreshCategory;
			// the posted runnable then scrolls and resets both flags.
			if (cm.isRefreshCategory || isWritingPosition) {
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
		DataBaseUpdate(data);
	}
	
	/**
	 * For each market, a database row with the same idx but a different moddate causes its cached
	 * thumbnail and image files to be deleted and the new moddate to be stored. An equal moddate
	 * leaves everything untouched. A market with no row is inserted inside a transaction.
	 */
	private void DataBaseUpdate(List<Market> sharedSTList){
		for (int i = 0; i < sharedSTList.size(); i++) {
			Market market  = sharedSTList.get(i);
			Market dbMarket = databaseManager.SelectIntoMarket(market.idx);			
			if(dbMarket != null){
				if (!market.moddate.equals(dbMarket.moddate)) {
					Utils.getRemoveImageFile(market.thumb);
					// Example: a map with keys 0 and 2 has size 2. At k=0 the file is removed; at
					// k=1 the key is missing, so count becomes 3; at k=2 the file is removed, and
					// the loop ends with both files deleted.
					int count = market.getImageMap().size();
					// Image keys may be sparse; widen the bound for every missing index
					for(int k=0; k < count; k++){
						if(market.getImageMap().get(k) == null){
							count = count+1;
						}else{
							Utils.getRemoveImageFile(market.getImageMap().get(k));
						}						
					}
					databaseManager.updateMarketforModdate(market.idx, market.moddate);
				}
			}else{		
				databaseManager.beginTransaction();
				try { 
					databaseManager.insertMarket(market);
					databaseManager.setTransactionSuccessful();
				} catch (Exception e) {
					Log.e(TAG, "Failed to insert magazine set to database", e);
				} finally {
					databaseManager.endTransaction();
				}
			}
		}		
	}

    /**
     * Loads the next page of the current category while showing a cancellable progress dialog. The
     * retry button in its error dialog starts a fresh instance, because an AsyncTask can execute
     * only once.
     */
    private class MarketCardMoreAsyncTask extends AsyncTask<Void, Void, ContentManager.ParserResult> {	    	
    	private WebProgressDialog wd; 
    	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			new MarketCardMoreAsyncTask().execute();
    		}
    	};
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		mMoreTask = this;
    		wd = WebProgressDialog.show(getSupportActivity(),"","",true,true,null);
    		wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
    			@Override
    			public void onCancel(DialogInterface dialog) {
    				// Cancelling the dialog cancels the task and closes any pull-to-refresh
    				// indicator that was left open.
    				MarketCardMoreAsyncTask.this.cancel(true);
    				if(mPullRefreshGridView.isRefreshing()){
    					mPullRefreshGridView.onRefreshComplete();
    				}
    			}
    		});
    	}
    	@Override
    	protected ContentManager.ParserResult doInBackground(Void... params) {
    		return cm.getMarketFromServer(getSupportActivity(),String.valueOf(cm.mCurrentPageforMarket));  		
    	}
    	@Override
    	protected void onPostExecute(ContentManager.ParserResult result) {
    		super.onPostExecute(result);
    		String message = ContentManager.ServerResponseMessage(getSupportActivity(), result);
    		// Any message other than "success" shows a retry dialog. Only "network_failed" and
    		// "server_failed" are mapped to message strings.
    		if (TextUtils.isEmpty(message) || !"success".equals(message)) {
    			int text_resource = 0;
    			if("network_failed".equals(message)){
    				text_resource = R.string.text_NetworkFailed; 
    			}else if("server_failed".equals(message)){
    				text_resource = R.string.text_ServerFailed; 
    			}
    			AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActivity());
    			builder.setPositiveButton(R.string.text_re_request, onClickListener);
    			builder.setNegativeButton(android.R.string.cancel, null);
    			builder.setMessage(text_resource);
    			builder.show();    			
    		} else {
    			bindAdapter(cm.getmSharedMarketList());			
    		}
    		// The pull indicator is completed whether the load succeeded or failed.
    		if (mPullRefreshGridView.isRefreshing()) {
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
     * Always fetches page "1" of cm.mCategory. The constructor flag decides whether a progress
     * dialog is shown, and the retry button reuses the same flag.
     */
    private class MarketCardAsyncTask extends AsyncTask<Void, Void, ContentManager.ParserResult> {	    	
    	private boolean isProgressVisibiltiy;
    	private WebProgressDialog wd;  
    	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			new MarketCardAsyncTask(isProgressVisibiltiy).execute();
    		}
    	};
    	public MarketCardAsyncTask(boolean isProgressVisibiltiy){
    		this.isProgressVisibiltiy = isProgressVisibiltiy;
    	}
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		mCardTask = this;
    		// wd is created only when the flag is true, which is why each dismiss below checks the
    		// same flag.
    		if (isProgressVisibiltiy) {
    			wd = WebProgressDialog.show(getSupportActivity(),"","",true,true,null);
    			wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				@Override
    				public void onCancel(DialogInterface dialog) {
    					MarketCardAsyncTask.this.cancel(true);
    				}
    			});
    		}
    	}
    	@Override  
    	protected ContentManager.ParserResult doInBackground(Void... params) {
    		return cm.getMarketFromServer(getSupportActivity(),"1");
    	}
    	@Override
    	protected void onPostExecute(ContentManager.ParserResult result) {
    		super.onPostExecute(result);
    		String message = ContentManager.ServerResponseMessage(getSupportActivity(), result);
    		if (TextUtils.isEmpty(message) || !"success".equals(message)) {
    			int text_resource = 0;
    			if("server_failed".equals(message)){
    				text_resource = R.string.text_ServerFailed; 
    			}else if("network_failed".equals(message)){
    				text_resource = R.string.text_NetworkFailed; 
    			}
    			AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActivity());
    			builder.setPositiveButton(R.string.text_re_request, onClickListener);
    			builder.setNegativeButton(android.R.string.cancel, null);
    			builder.setMessage(text_resource);
    			builder.show();
    		} else {
    			bindAdapter(cm.getmSharedMarketList());
    		}
    		if (mPullRefreshGridView.isRefreshing()) {
    			mPullRefreshGridView.onRefreshComplete();
    		}        
    		// Cleared after bindAdapter has already read it, so a later pull-to-refresh does not
    		// jump to the top.
    		cm.isRefreshCategory = false;
    		if(isProgressVisibiltiy){
    			wd.dismiss();    
    		}
    	}
    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    		if(isProgressVisibiltiy){
    			wd.dismiss();  
    		}
    	}       
    }   

    /**
     * id is the adapter position of the double-tapped card. Cards with idx -1 are ignored.
     * Scrapping one's own card shows a toast that is created once and reused. Otherwise the
     * request drops or inserts the scrap depending on the card's current scrapped flag, using
     * category "003".
     */
    private void scrapupdate(final int id,final View animationView,final View iv_scrap_jmarker) {
		final UserInfo userInfo = UserSession.restore(getSupportActivity());
		final Market data = (Market)mGridAdapter.getItem(id);
    	if(data.idx != -1){
    		if(data.mid.equals(userInfo.mid)){
    			if(mToast == null){
    				mToast = Toast.makeText(getSupportActivity(), R.string.text_not_scrap_mymid, Toast.LENGTH_SHORT);
    			}
    			else{
    				mToast.setText(R.string.text_not_scrap_mymid);
    			}
    			mToast.show();
    		}
    		else{
    			String mid = userInfo.mid;
    			String cid = String.valueOf(data.idx);
    			String cate = "003";
    			String url = null;
    			if(data.scrapped){
    				url = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=DROP_SCRAP&CATE=%s&MID=%s&CID=%s",cate, mid,cid);
    				Utils.Log("UNSCRAP_UPDATE_URL = "+url);
    			}else{
    				url = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=INS_SCRAP&CATE=%s&MID=%s&CID=%s",cate, mid,cid);
    				Utils.Log("SCRAP_UPDATE_URL = "+url);
    			}
    			RequestAsyncTask task = new RequestAsyncTask(getSupportActivity(), new RequestAsyncTask.PostexcuteListener() {
    				private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						mServerConnCount = 0;
    						scrapupdate(id, animationView,iv_scrap_jmarker);
    					}
    				};
    				@Override
    				public void postexcute(String result) {
    					Utils.Log("LIKE UPDATE RESP=" + result);
    					String message = Utils.ServerResponseToastMessage(getSupportActivity(), result);
    					// "RESP_003" counts as success. The flag and count are flipped locally,
    					// written back into the shared list at the same position, and the heart
    					// icon and marker are animated to match.
    					if (message.equals("RESP_003")) {
    						mServerConnCount = 0;
    						synchronized(data){
    							data.scrapped = !data.scrapped;
    							int resourceId;
    							if(data.scrapped){
    								data.scrap_count =(data.scrap_count + 1);
    								resourceId = R.drawable.scrapped_p;
    								Utils.setVisibleAnimation(iv_scrap_jmarker, 500);
    							}
    							else{
    								data.scrap_count =(data.scrap_count - 1);
    								resourceId = R.drawable.scrapped_n;
    								Utils.setGoneAnimation(iv_scrap_jmarker, 500);
    							}
    							cm.setmSharedMarket(id, data);        
    							if(animationView instanceof ImageView){
    								ImageView ivImage = (ImageView)animationView;				
    								ivImage.setImageResource(resourceId);
    								Utils.setToastAnimation(ivImage, 800);
    							}
    						}
    					}else{
    						Utils.Log("mServerConnCount = "+mServerConnCount);
    						// Failures retry recursively until the counter reaches 3. Trace:
    						// failure 1 moves the count from 0 to 1, failure 2 to 2, failure 3 to
    						// 3, and failure 4 shows the dialog, so four requests are made in
    						// total. The retry button resets the counter and starts over.
    						if (mServerConnCount == 3) {
    							mServerConnCount = 0;
    							// When no network is available, the server message is replaced
    							// with the network-failure text.
    							if(!NetworkCheck.IsNetworkAvailable(getSupportActivity())){
    								message = getSupportActivity().getString(R.string.text_NetworkFailed);
    							}
    							AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActivity());
    							builder.setPositiveButton(R.string.text_re_request, OkListener);
    							builder.setNegativeButton(android.R.string.cancel, null);
    							builder.setMessage(message);
    							builder.show();
    						}else{
    							mServerConnCount++;
    							scrapupdate(id, animationView,iv_scrap_jmarker);        
    						}
    					}
    				}
    				@Override
    				public void onpreexecute() {							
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utils.Log("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled screens change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_POSITION:
                    if (mGridAdapter != null) {
                        mGridAdapter.notifyDataSetChanged();
                        if(data !=null){
	                		// A card marked sold out or modified in the detail screen forces a
	                		// page-1 reload. Otherwise the grid scrolls to the position the detail
	                		// screen returns, which requires that result intent to carry extras.
	                		if(data.getBooleanExtra("soldout", false) || data.getBooleanExtra("modify", false)){
	                			new MarketCardAsyncTask(true).execute();
	                		}else{
		            			final int position = data.getExtras().getInt("position");
		            			Utils.Log("pos="+position);
		            			new Handler().postDelayed(new Runnable() {
		    						@Override
		    						public void run() {
		        	                    mGridView.setSelection(position);
		    						}
		    					}, 100);
	                		}
                        }
                    }
                    
                    break;
                case REQUESTCODE_WRITING:
                	// After a post is written, the screen switches to the NEW tab and reloads.
                	// isWritingPosition, not isRefreshCategory, makes the following bind scroll to
                	// the top.
                	isWritingPosition = true;                   
                	setTabColorInvisible(tv_tabtext2, iv_underline2);
                    setTabColorInvisible(tv_tabtext3, iv_underline3);
                    setTabColorVisible(tv_tabtext1, iv_underline1);
            		cm.mCategory = "NEW";
            		new MarketCardAsyncTask(true).execute();
                break;
            }
        }        
    }

    /**
     * Performs the same 100 ms delayed scroll to the first item as the topmove button, and does
     * nothing before the grid exists or after onDestroy.
     */
    public void onTopMove(View v){
    	if(mGridView != null){
			new Handler().postDelayed(new Runnable() {						
				@Override
				public void run() {
					mGridView.setSelection(0);
				}
			}, 100);
    	}
	}			
}
